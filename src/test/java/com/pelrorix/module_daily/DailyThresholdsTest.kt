/*
 * Robolectric tests that post one Data object as a FLASH_DATA DailyMsgEvent on the default
 * EventBus and read back each daily card's text and color, then bind the lux, distance and angle
 * list adapters to check that the same limits apply there. cards() posts the event, drains the
 * main looper and reads five cards, so a fragment holding those cards must already be attached.
 * The second test posts while the fragments are detached and checks that the data appears once
 * they are reattached.
 */
package com.pelrorix.module_daily

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.DailyCardView
import com.pelrorix.module_utils.CustomizeView.TrendBean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The limits the daily cards and the detail lists share: lux 200, distance 30 cm, angle ±15°, outdoor 180 min, reading 180 min. */
@RunWith(RobolectricTestRunner::class)
class DailyThresholdsTest {
    private val green = Color.parseColor("#3BCF7B")
    private val amber = Color.parseColor("#F5A623")
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun cards(json: String): List<Pair<String, Int>> {
        EventBus.getDefault().post(DailyMsgEvent(Gson().fromJson(json, Data::class.java), DailyMsgEvent.FLASH_DATA))
        // Delivery and the view updates it causes may be queued on the main thread, so the looper
        // is drained before any card is read.
        ShadowLooper.idleMainLooper()
        // This id order fixes the order of the returned pairs (outdoor, distance, reading time,
        // lux, angle), which the expected lists follow.
        return listOf(R.id.daily_outdoor_btn, R.id.daily_distance_btn, R.id.daily_time_btn, R.id.daily_lux_btn, R.id.daily_angle_btn)
            .map { activity.findViewById<DailyCardView>(it).dailyData }.map { it.text.toString() to it.currentTextColor }
    }

    @Test
    fun cardsMarkEachMeasureAtItsLimit() {
        activity.fragmentManager.beginTransaction().add(android.R.id.content, DailyDimensionFragment()).commitNow()
        // Each value sits exactly on its limit, with reading time at its 180 maximum and the angle
        // at the -15 edge, and all five stay green.
        assertEquals(listOf("180 min" to green, "30 cm" to green, "180 min" to green, "200 lux" to green, "-15 °" to green),
            cards("""{"outsideTime":180,"dis":30,"readTime":180,"lux":200,"angle":-15}"""))
        // Each value is one past its limit: 179, 29 and 199 fall below, reading time 181 goes over
        // and angle 16 leaves ±15, so every card turns amber.
        assertEquals(listOf("179 min" to amber, "29 cm" to amber, "181 min" to amber, "199 lux" to amber, "16 °" to amber),
            cards("""{"outsideTime":179,"dis":29,"readTime":181,"lux":199,"angle":16}"""))
        val gray = activity.resources.getColor(R.color.Gray)
        // -1 for the counts and -181 for the angle mean no measurement, so each card shows the
        // placeholder in gray.
        assertEquals(List(5) { "暂无数据" to gray },
            cards("""{"outsideTime":-1,"dis":-1,"readTime":-1,"lux":-1,"angle":-181}"""))
    }

    @Test
    fun dataComingWhileTheFragmentsHaveNoView_isShownWhenTheViewIsBack() {
        val fragments = listOf(DailyDimensionFragment(), DailyTimeFragment())
        val fm = activity.fragmentManager
        fm.beginTransaction().apply { fragments.forEach { add(android.R.id.content, it) } }.commitNow()
        fm.beginTransaction().apply { fragments.forEach { detach(it) } }.commitNow()   // views gone, fragments kept (as on the back stack)
        EventBus.getDefault().post(DailyMsgEvent(Gson().fromJson("""{"outsideTime":30,"trendList":[{"problemCnt":0},{"problemCnt":0}]}""",
            Data::class.java), DailyMsgEvent.FLASH_DATA))
        fm.beginTransaction().apply { fragments.forEach { attach(it) } }.commitNow()
        // An empty list means EventBus logged no failed subscriber call while the fragments had no
        // view.
        assertEquals(listOf<String>(), ShadowLog.getLogsForTag("EventBus").map { it.msg }.filter { it.startsWith("Could not dispatch") })
        assertEquals(activity.getString(R.string.daily_no_problem),
            (activity.findViewById<LinearLayout>(R.id.daily_show_status).getChildAt(0) as TextView).text.toString())
    }

    /**
     * A fresh holder is created and bound once for each position, so no row depends on recycling.
     */
    private fun <VH : RecyclerView.ViewHolder> rows(adapter: RecyclerView.Adapter<VH>): List<Pair<String, Int>> =
        (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(FrameLayout(activity), 0)
            adapter.bindViewHolder(holder, i)
            holder.itemView.findViewById<TextView>(R.id.list_data).let { it.text.toString() to it.currentTextColor }
        }

    private fun beans(vararg values: Int) = values.map { v -> TrendBean().apply { value = v } }

    @Test
    fun listRowsMarkEachMeasureAtTheSameLimit() {
        val ok = Color.parseColor("#2aa771"); val warn = Color.parseColor("#F4A210"); val unused = Color.parseColor("#808080")
        val lux = LuxAdapter(activity).apply { setDataList(beans(200, 199, -1)) }
        assertEquals(listOf("200lux" to ok, "199lux" to warn, "未佩戴" to unused), rows(lux))
        val dis = DisAdapter(activity).apply { setDataList(beans(30, 29, -1)) }
        assertEquals(listOf("30cm" to ok, "29cm" to warn, "未佩戴" to unused), rows(dis))
        // 15 and -15 are within ±15 and read as healthy; 16 and -16 give the right and left tilt
        // texts.
        val angle = AngleAdapter(activity).apply { dataList = beans(15, -15, 16, -16, -181) }
        assertEquals(listOf("健康" to ok, "健康" to ok, activity.getString(R.string.angle_right) to warn, activity.getString(R.string.angle_left) to warn, "未佩戴" to unused),
            rows(angle))
    }
}
