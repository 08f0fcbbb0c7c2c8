package com.pelrorix.module_toolbox

import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelrorix.module_ble.DeviceBytes
import com.pelrorix.module_ble.StandInClip
import com.pelrorix.module_utils.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RealTimeTest {
    /**
     * Taken at construction; JUnit builds a new instance for each test, so each test reads its own
     * application.
     */
    private val app = RuntimeEnvironment.getApplication()
    private var clip: StandInClip? = null

    @After
    fun tearDown() { clip?.close() }

    /**
     * Stored in the field so tearDown closes the clip even when an assertion fails.
     */
    private fun connect(type: Int) = StandInClip(type, "C0:11:22:33:44:77").connectService().also { clip = it }

    /**
     * createdFromResId is the resource id the drawable was loaded from, so pictures compare as
     * ids.
     */
    private fun img(v: ImageView) = shadowOf(v.drawable).createdFromResId

    /** One real-time sample from the clip; then the 500 ms picture swap. */
    private fun sample(c: StandInClip, proxy: Int, lux: Int, x: Int, y: Int, z: Int) {
        // In the type-1 frame, proxy and lux each go as a high part, shr 8, followed by the value
        // itself.
        c.send(if (SPUtil.get(app, "TYPE", 2) == 1) c.frame(0x09, y, z, proxy shr 8, proxy, lux shr 8, lux) else c.realTime(proxy, lux, x, y, z))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** The posture shown: distance picture, angle picture and the text on show. */
    private fun posture(a: RealSitActivity): List<Any> {
        val card = a.findViewById<View>(R.id.card_unhealthy_layout).visibility == View.VISIBLE
        val text = a.findViewById<TextView>(if (card) R.id.card_unhealthy_txt else R.id.real_proxy_tip).text
        return listOf(img(a.findViewById(R.id.proxy_img)), img(a.findViewById(R.id.angle_img)), text.toString())
    }

    private fun s(a: RealSitActivity, id: Int) = a.getString(id)

    /** The y of the lowest label a chart draws (its labels all sit at its top while it has no drawing size). */
    private fun lowestLabel(v: View) = mutableListOf<Float>().also { ys ->
        v.draw(object : Canvas() { override fun drawText(t: String, x: Float, y: Float, p: Paint) { ys += y } })
    }.maxOrNull()!!

    @Test
    fun realSitShowsDistanceAndAngleFromP2Samples() {
        val c = connect(2)
        val a = Robolectric.buildActivity(RealSitActivity::class.java).setup().get()
        sample(c, 200, 300, 1000, 0, 0)          // 20 cm, upright
        assertEquals(listOf(R.mipmap.bg_sit_proxy_2, R.mipmap.bg_sit_angle_1, s(a, R.string.real_close)), posture(a))
        sample(c, 700, 300, 1000, 0, 1000)       // 70 cm, tilted +45°
        assertEquals(listOf(R.mipmap.bg_sit_proxy_3, R.mipmap.bg_sit_angle_2, s(a, R.string.real_dis_far)), posture(a))
        sample(c, 450, 300, 1000, 0, -1000)      // 45 cm, tilted -45°
        assertEquals(listOf(R.mipmap.bg_sit_proxy_1, R.mipmap.bg_sit_angle_3, s(a, R.string.real_right)), posture(a))
        sample(c, 450, 300, 1000, 0, 100)        // upright within 15°
        assertEquals(listOf(R.mipmap.bg_sit_proxy_1, R.mipmap.bg_sit_angle_1, s(a, R.string.real_mid)), posture(a))
        // A label below the middle shows the chart laid out over its real height rather than
        // keeping every label at its top.
        for (chart in listOf(R.id.read_dis_chart, R.id.read_angle_chart)) a.findViewById<View>(chart).let { assertTrue(lowestLabel(it) > it.height / 2) }
        sample(c, 450, 300, -1000, 0, 100)       // clip not worn upright: the waiting dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        c.disconnect()                           // a lost clip: its dialog, OK leaves
        val lost = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(s(a, R.string.confirm_is_connect), lost.findViewById<TextView>(android.R.id.message)!!.text.toString())
        lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun p1PostureRulesUseTheClipCalibration() {
        val c = connect(2)
        // The clip connected as type 2 but SP says 1, so sample sends the P1 layout.
        SPUtil.put(app, "TYPE", 1)               // a P1 clip: its samples in the P1 layout
        // Raw readings rise as the distance falls, from 600 at 60 cm to 1547 at 20 cm; a sample of
        // 900 falls between the 40 and 50 cm marks, 1000 and 800.
        listOf(20 to 1547, 30 to 1200, 40 to 1000, 50 to 800, 60 to 600).forEach { (cm, raw) ->
            SPUtil.put(app, "BACK_TO_CHECK_PROXY_${cm}_NUM", raw) }
        val a = Robolectric.buildActivity(RealSitActivity::class.java).setup().get()
        sample(c, 900, 300, 0, 0, 32)            // between the 40 and 50 cm marks, 0°
        assertEquals(listOf(R.mipmap.bg_sit_proxy_1, R.mipmap.bg_sit_angle_1, s(a, R.string.real_mid)), posture(a))
        sample(c, 1700, 300, 0, 0, 53)           // nearer than the 20 cm mark, -90°: left in the P1 form
        assertEquals(listOf(R.mipmap.bg_sit_proxy_2, R.mipmap.bg_sit_angle_2, s(a, R.string.real_left_close)), posture(a))
        sample(c, 1200, 300, 0, 0, 11)           // at the 30 cm mark (not close), +90°: right
        assertEquals(listOf(R.mipmap.bg_sit_proxy_1, R.mipmap.bg_sit_angle_3, s(a, R.string.real_right)), posture(a))
        sample(c, 500, 300, 0, 0, 32)            // beyond the 60 cm mark
        assertEquals(listOf(R.mipmap.bg_sit_proxy_3, R.mipmap.bg_sit_angle_1, s(a, R.string.real_dis_far)), posture(a))
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)        // a comma as the decimal separator
        try {
            sample(c, 900, 300, 0, 0, 32)
            assertEquals(listOf(R.mipmap.bg_sit_proxy_1, R.mipmap.bg_sit_angle_1, s(a, R.string.real_mid)), posture(a))
        } finally {
            // Restored in finally so the German default never reaches later tests.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun realLuxLevelPictureAndTextFollowTheSamplesAndLeavingClosesRealTime() {
        val c = connect(2)
        val ctl = Robolectric.buildActivity(RealLuxActivity::class.java).setup()
        val a = ctl.get()
        // Each triple gives a lux sample, the picture and the tip it must produce; 400 after 600
        // checks that the level falls back as well as rises.
        for ((lux, pic, text) in listOf(Triple(100, R.mipmap.bg_lux_1, R.string.real_lux_weak),
                Triple(200, R.mipmap.bg_lux_2, R.string.real_lux_normal), Triple(600, R.mipmap.bg_lux_3, R.string.real_lux_strong),
                Triple(400, R.mipmap.bg_lux_2, R.string.real_lux_normal), Triple(1500, R.mipmap.bg_lux_3, R.string.real_lux_strong))) {
            sample(c, 450, lux, 1000, 0, 0)
            assertEquals("lux $lux", listOf(pic, a.getString(text)),
                listOf(img(a.findViewById(R.id.lux_anim_img)), a.findViewById<TextView>(R.id.lux_tip).text.toString()))
        }
        a.findViewById<View>(R.id.read_lux_chart).let { assertTrue(lowestLabel(it) > it.height / 2) }
        c.clearWritten()
        // Leaving the screen must write to the clip, and only its last write is checked.
        ctl.pause().stop().destroy()
        val last = c.written().last()
        // Only the bytes from index 13 to the end are compared.
        assertEquals("1900", DeviceBytes.byte2hex(last.copyOfRange(13, last.size)))
    }
}
