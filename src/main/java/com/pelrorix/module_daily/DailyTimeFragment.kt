/*
 * Lets the user step through a list of hourly eye-use entries and see which checks flagged the
 * selected hour. The TrendBean list arrives in a DailyMsgEvent over EventBus, which is registered
 * in onCreate and unregistered in onDestroy, and the starting hour comes from SPUtil under
 * "DAILY_TIME". initView draws the SingleView chart and the arrow buttons, then calls initReason
 * to rebuild the detail panel for the current hour. The previous and next arrows and taps on the
 * chart each change hour and redraw.
 */
package com.pelrorix.module_daily

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pelrorix.module_utils.CustomizeView.DailyWarningItem
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.SingleView
import com.pelrorix.module_utils.utils.SPUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  单日用眼选择按钮
 */
class DailyTimeFragment : Fragment() {
    /**
     * Index into trendList for the selected entry, also shown as the range hour:00 - hour+1:00.
     */
    var hour = 0
    /**
     * Kept lateinit so a list delivered before the view exists survives; onViewCreated only fills
     * in an empty list when none has arrived.
     */
    private lateinit var trendList: List<TrendBean>
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.daily_time_fragment, container, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, not with the view, lets events that arrive while there is no view
        // still update trendList.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stepping back always shows the next arrow, and the previous arrow is hidden once hour
        // reaches 0.
        getView().findViewById<ImageView>(R.id.pre_hour).setOnClickListener {
            hour--
            getView().findViewById<ImageView>(R.id.next_hour).visibility = View.VISIBLE
            if (hour == 0) {
                getView().findViewById<ImageView>(R.id.pre_hour).visibility = View.INVISIBLE
            }
            getView().findViewById<SingleView>(R.id.daily_barChart).setSelectIndex(hour)

            initReason()
        }
        // Stepping forward hides the next arrow at the last index, for example hour 23 in a
        // 24-entry list, or at once when the list is empty.
        getView().findViewById<ImageView>(R.id.next_hour).setOnClickListener {
            hour++
            getView().findViewById<ImageView>(R.id.pre_hour).visibility = View.VISIBLE
            if (trendList.isEmpty()) getView().findViewById<ImageView>(R.id.next_hour).visibility = View.INVISIBLE
            else if (hour == trendList.size - 1) {
                getView().findViewById<ImageView>(R.id.next_hour).visibility = View.INVISIBLE
            }
            initReason()
            getView().findViewById<SingleView>(R.id.daily_barChart).setSelectIndex(hour)
        }
        // The list stays empty until a FLASH_DATA event arrives. Until then initView shows only
        // the no-data text. A list that came while there was no view is kept and shown here.
        if (!::trendList.isInitialized) trendList = ArrayList()

        // The saved hour restores the selection; initView resets it to 0 when it is past the end
        // of the list.
        hour = SPUtil.get(activity, "DAILY_TIME", 0) as Int
        initView()

        // A tap on the chart reports an index, and the whole view is rebuilt around it, including
        // the arrows, not only the detail panel.
        getView().findViewById<SingleView>(R.id.daily_barChart).setListener(object : SingleView.getNumberListener {
            override fun getNumber(number: Int) {
                hour = number
                initView()
            }
        })
    }

    //显示对应小时段的详情
    private fun initReason() {
        // The label is built from hour directly, so 9 gives 9:00 - 10:00.
        getView().findViewById<TextView>(R.id.hour_text).text = "$hour:00 - ${hour + 1}:00"
        // The panel is cleared first so that repeated selections do not stack old items.
        getView().findViewById<LinearLayout>(R.id.daily_show_status).removeAllViews()
        // problemCnt picks the panel. -1 shows the no-data text, 0 shows the no-problem text, and
        // any other value lists one DailyWarningItem for each set bit of judgeReason.
        if (trendList[hour].problemCnt == -1) {
            val noDataText = TextView(activity)
            noDataText.setText(R.string.no_data)
            noDataText.setTextColor(Color.parseColor("#c6c6c6"))
            noDataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            getView().findViewById<LinearLayout>(R.id.daily_show_status).addView(noDataText)
        } else if (trendList[hour].problemCnt == 0) {
            val noProblemText = TextView(activity)
            noProblemText.setText(R.string.daily_no_problem)
            noProblemText.setTextColor(Color.parseColor("#47b65a"))
            noProblemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            getView().findViewById<LinearLayout>(R.id.daily_show_status).addView(noProblemText)
        } else {
            //lux
            if (trendList[hour].judgeReason and 1 == 1) {
                val luxWarning = DailyWarningItem(activity)
                luxWarning.setWarniongData("${trendList[hour].lux} lux")
                luxWarning.setWarnningTitle(getString(R.string.daily_lux_btn))
                luxWarning.setWarniongReason(getString(R.string.daily_lux_warning))
                getView().findViewById<LinearLayout>(R.id.daily_show_status).addView(luxWarning)
            }
            //距离
            if (trendList[hour].judgeReason shr 1 and 1 == 1) {
                val disWarning = DailyWarningItem(activity)
                disWarning.setWarniongData("${trendList[hour].dis} cm")
                disWarning.setWarnningTitle(getString(R.string.daily_distance_btn))
                disWarning.setWarniongReason(getString(R.string.daily_distance_warning))
                getView().findViewById<LinearLayout>(R.id.daily_show_status).addView(disWarning)
            }
            //角度
            if (trendList[hour].judgeReason shr 2 and 1 == 1) {
                val angleWarning = DailyWarningItem(activity)
                angleWarning.setWarniongData("${trendList[hour].angleZ} °")
                angleWarning.setWarnningTitle(getString(R.string.daily_angle_btn))
                angleWarning.setWarniongReason(getString(R.string.daily_angle_warning))
                getView().findViewById<LinearLayout>(R.id.daily_show_status).addView(angleWarning)
            }
            //户外
            if (trendList[hour].judgeReason shr 3 and 1 == 1) {
                val outdoorWarning = DailyWarningItem(activity)
                outdoorWarning.setWarniongData("${trendList[hour].outsideTime} min")
                outdoorWarning.setWarnningTitle(getString(R.string.daily_outdoor_btn))
                outdoorWarning.setWarniongReason(getString(R.string.daily_outdoor_warning))
                getView().findViewById<LinearLayout>(R.id.daily_show_status).addView(outdoorWarning)
            }

            //时长
            if (trendList[hour].judgeReason shr 4 and 1 == 1) {
                val timeWarning = DailyWarningItem(activity)
                timeWarning.setWarniongData("${trendList[hour].readTime} min")
                timeWarning.setWarnningTitle(getString(R.string.daily_time_btn))
                timeWarning.setWarniongReason(getString(R.string.daily_time_warning))
                getView().findViewById<LinearLayout>(R.id.daily_show_status).addView(timeWarning)
            }
        }
    }

    //初始化界面
    private fun initView() {
        // The label is set even when the list is empty, so it still shows the saved hour.
        getView().findViewById<TextView>(R.id.hour_text).text = "$hour:00 - ${hour + 1}:00"
        if (trendList.isNotEmpty()) {
            getView().findViewById<SingleView>(R.id.daily_barChart).setList(trendList)
            // A stale saved hour is reset before it is used as an index, so 30 with 24 entries
            // becomes 0.
            if (hour >= trendList.size) hour = 0
            getView().findViewById<SingleView>(R.id.daily_barChart).setSelectIndex(hour)
            // Both arrows are shown first and then hidden again at whichever end hour sits on.
            getView().findViewById<ImageView>(R.id.next_hour).visibility = View.VISIBLE
            getView().findViewById<ImageView>(R.id.pre_hour).visibility = View.VISIBLE

            if (trendList.isNotEmpty()) {
                if (hour == trendList.size - 1) {
                    getView().findViewById<ImageView>(R.id.next_hour).visibility = View.INVISIBLE
                }
            } else {
                getView().findViewById<ImageView>(R.id.next_hour).visibility = View.INVISIBLE
            }
            if (hour == 0) {
                getView().findViewById<ImageView>(R.id.pre_hour).visibility = View.INVISIBLE
            }
            initReason()
        } else {
            // With an empty list only the no-data text replaces the panel; the chart and arrows
            // keep whatever state they already had.
            val noDataText = TextView(activity)
            noDataText.setText(R.string.no_data)
            noDataText.setTextColor(resources.getColor(R.color.Gray))
            noDataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            getView().findViewById<LinearLayout>(R.id.daily_show_status).removeAllViews()
            getView().findViewById<LinearLayout>(R.id.daily_show_status).addView(noDataText)
        }
    }


    /**
     * EventBus delivers this on the main thread, so the handler may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: DailyMsgEvent) {
        if (event.action == DailyMsgEvent.FLASH_DATA) {
            // The non-null assertion throws if the event carries a null trendList.
            trendList = event.data.trendList!!
            Log.e("dailytime", hour.toString())
            // Without a view (not yet created, or on the back stack) onViewCreated shows the list.
            if (view != null) initView()
            // The saved hour is reset to 0 after each refresh, so a later onViewCreated starts at
            // the first entry while the in-memory hour is kept.
            SPUtil.put(activity,"DAILY_TIME",0)
        }
    }
}
