package com.pelrorix.module_setting

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.ToggleButton
import com.pelrorix.module_ble.DeviceBytes
import com.pelrorix.module_ble.StandInClip
import com.pelrorix.module_network.TestServer
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.stub.server.Server
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The reminder screens, opened from the settings' reminder row, write their commands to the stand-in clip. */
@RunWith(RobolectricTestRunner::class)
class RemindTest {
    private lateinit var server: Server
    /**
     * Nullable because only openFromSettings connects a clip, and the leaving test closes one clip
     * and opens another.
     */
    private var clip: StandInClip? = null
    /**
     * The controller of the screen under test; it is set to null when a test destroys the screen
     * itself, so tearDown never destroys it twice.
     */
    private var screen: ActivityController<out Activity>? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestServer.start()
        Accounts.logIn(server)
    }

    @After
    fun tearDown() {
        screen?.destroy()
        clip?.close()
        server.stop()
    }

    private fun <A : Activity> openFromSettings(type: Int, expected: Class<A>): A {
        // a P1 clip (TYPE 1) is not reached by the stand-in's reconnect yet: a connected clip saved as the given TYPE
        clip = StandInClip(2, "C0:11:22:33:44:55").connectService()
        SPUtil.put(app, "TYPE", type)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<MultiplexItemView>(R.id.reminder).performClick()
        val next = shadowOf(setting).nextStartedActivity
        assertEquals(expected.name, next.component!!.className)
        // Drops the settings screen's writes so that sent and lastWritten see only what the
        // reminder screen sends.
        clip!!.clearWritten()
        // Built from the started intent, so the screen gets whatever extras settings put on it.
        screen = Robolectric.buildActivity(expected, next).setup()
        return expected.cast(screen!!.get())
    }

    /** What the clip got since the last call, as hex, after the wait dialog closed on the write result. */
    private fun sent(): String {
        val wait = ShadowDialog.getLatestDialog()
        assertTrue(wait.isShowing)
        // Two seconds of main-looper time lets the clip's write result arrive and the dialog
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(wait.isShowing)
        assertNotEquals(app.getString(R.string.setting_faile), ShadowToast.getTextOfLatestToast())
        // Each written array becomes hex, and the arrays are joined in write order before the log
        // is cleared for the next call.
        return clip!!.written().joinToString("") { DeviceBytes.byte2hex(it) }.also { clip!!.clearWritten() }
    }

    /**
     * A down then an up at the given x; on a seek bar, 0 touches its start and the view's width
     * touches its end.
     */
    private fun touch(v: View, x: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        .forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, 5f, 0)) }

    @Test
    fun remind_asksTheClip_switchOn_thenStrengthAndSensitivity_areWrittenToTheClip() {
        SPUtil.put(app, "SHAKE_OPEN_STATE", "0000")                // nothing else stored yet: a fresh phone
        val remind = openFromSettings(2, RemindActivity::class.java)
        val asking = ShadowDialog.getLatestDialog()
        assertTrue(asking.isShowing && DeviceBytes.byte2hex(clip!!.lastWritten()).endsWith("0208")) // its reminder mode

        remind.findViewById<ToggleButton>(R.id.toggle_remind).performClick()
        assertTrue(sent().contains("12" + "0001008C019000050BB8002D"))

        // strongest position: the command keeps the reminder on
        val strength = remind.findViewById<View>(R.id.strength_seekBar)
        touch(strength, strength.width.toFloat())
        assertTrue(sent().contains("12" + "000100C8019000050BB8002D"))

        // one write, whose result the stand-in clip answers before the wait dialog is up: the bytes only
        touch(remind.findViewById(R.id.sensitivity_seekBar), 0f)
        assertTrue(DeviceBytes.byte2hex(clip!!.lastWritten()).endsWith("18" + "0500"))
        // Read with a default of 3, so 5 shows the screen stored the new sensitivity.
        assertEquals(5, SPUtil.get(app, "SHAKE_TIME", 3))

        clip!!.send(clip!!.frame(0x08, 4))                          // the clip's answer: mode 4
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The asking dialog stays open until the clip's mode answer has been handled.
        assertFalse(asking.isShowing)
    }

    @Test
    fun remindP1_strengthAndTest_areWrittenToTheClip() {
        SPUtil.put(app, "SHAKE_OPEN_STATE", "0001")
        val remind = openFromSettings(1, RemindP1Activity::class.java)
        val bar = remind.findViewById<SeekBar>(R.id.seekBar)

        // Setting progress fires no stop-tracking callback, so the test calls it the way a
        // finished drag would.
        bar.progress = 0                                             // from the "008C" step on a fresh phone
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertTrue(sent().contains("12" + "00010050019000050BB8002D"))

        remind.findViewById<Button>(R.id.shake_taste).performClick()
        assertTrue(sent().contains("12" + "00010050019000050BB8002D"))
    }

    @Test
    fun remindP1_writeResultsBeforeAnySetting_changeNothing() {
        val remind = openFromSettings(1, RemindP1Activity::class.java)
        remind.getDataEvent(BluetoothMsg("ACTION_WRITE_SUCCESS"))   // results of writes this screen did not make
        remind.getDataEvent(BluetoothMsg("ACTION_WRITE_FAILE"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals(app.getString(R.string.setting_faile), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun remindScreens_leftWhileWaitingForTheClip_reportNothingAfterwards() {
        fun leaveWhileWaiting(remind: Activity) {
            remind.findViewById<ToggleButton>(R.id.toggle_remind).performClick()
            // Leaves the screen while its write is pending; screen is nulled so tearDown skips it.
            screen!!.pause().stop().destroy()
            screen = null
            // Eleven seconds runs past timers the screen left pending, and none of them may toast
            // failure after it is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            assertNotEquals(app.getString(R.string.setting_faile), ShadowToast.getTextOfLatestToast())
        }
        leaveWhileWaiting(openFromSettings(1, RemindP1Activity::class.java))
        // Closes the first clip before openFromSettings connects a new one for the second screen.
        clip!!.close()
        leaveWhileWaiting(openFromSettings(2, RemindActivity::class.java))
    }
}
