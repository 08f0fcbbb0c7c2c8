/*
 * Shows five daily eye-use charts (distance, fatigue index, angle, light and outdoor time) and
 * refreshes them from MainMsgEvent posts on EventBus. After the layout is inflated, init sets
 * titles and draws each chart once, and then the fragment subscribes. It unsubscribes when the
 * view is destroyed, so the handler only touches a live view. Each event replaces the shared data
 * field; for FLASH_DATA the handler either loads the event's lists into the charts or empties
 * them, then redraws all five. Tapping any of the four clickable charts opens DataListActivity
 * with a numeric kind code and the latest data.
 */
package com.pelrorix.module_main

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.DailyAngleChart
import com.pelrorix.module_utils.CustomizeView.chart.DailyDisChart
import com.pelrorix.module_utils.CustomizeView.chart.DailyLuxChart
import com.pelrorix.module_utils.CustomizeView.chart.DailyOutDoorChart
import com.pelrorix.module_utils.CustomizeView.chart.MainIndexChart
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户主页用眼数据统计
 */
class UserChartFragment : Fragment(),View.OnClickListener {

    /**
     * Holds the Data from the most recent MainMsgEvent of any action; it starts as an empty Data()
     * so a tap before any event still has something to pass on.
     */
    var data:Data = Data()

    /**
     * Every branch builds the same Intent and differs only in the data_kind code. The outdoor
     * chart has no branch because init never makes it clickable. v!! throws if called with a null
     * view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.use_distance_content -> {
                val intent=Intent(activity,DataListActivity::class.java)
                intent.putExtra("data_kind",DISTANCELIST)//1 代表距离的数据
                intent.putExtra("useEyeDataList",data)
                startActivity(intent)
            }
            R.id.use_index_content -> {
                val intent=Intent(activity,DataListActivity::class.java)
                intent.putExtra("data_kind",INDEXLIST)//2 代表疲劳度数据
                intent.putExtra("useEyeDataList",data)
                startActivity(intent)
            }
            R.id.use_angle_content -> {
                val intent=Intent(activity,DataListActivity::class.java)
                intent.putExtra("data_kind",ANGLELIST)//3 代表角度的数据
                intent.putExtra("useEyeDataList",data)
                startActivity(intent)
            }
            R.id.use_lux_content -> {
                val intent=Intent(activity,DataListActivity::class.java)
                intent.putExtra("data_kind",LUXLIST)//4 代表光照强度的数据
                intent.putExtra("useEyeDataList",data)
                startActivity(intent)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //倒入布局
        return inflater!!.inflate(R.layout.user_chart_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        // init runs before register, so an event delivered on the main thread finds the titles
        // already set and each chart drawn once.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unsubscribes here rather than in onDestroy because getMsgEvent dereferences view, which
        // is null once the view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Looks each chart up by id every time it is used. The distance axis is capped at 60, and each
     * chart is drawn once with whatever list it holds before any event arrives.
     */
    private fun init() {
        view.findViewById<DailyDisChart>(R.id.use_distance_content)
            .setTitle("距离（cm）")
        view.findViewById<DailyDisChart>(R.id.use_distance_content)
            .setMaxY(60)
        val title = this.getString(R.string.fatigue_index)
        view.findViewById<MainIndexChart>(R.id.use_index_content)
            .setTitle(title)
        view.findViewById<DailyAngleChart>(R.id.use_angle_content)
            .setTitle("角度（度）")
        view.findViewById<DailyLuxChart>(R.id.use_lux_content)
            .setTitle("光照（lux）")

        view.findViewById<DailyOutDoorChart>(R.id.out_door_content)
                .setTitle("防控近视的日照时长")

        view.findViewById<DailyDisChart>(R.id.use_distance_content)
            .drawChart()
        view.findViewById<MainIndexChart>(R.id.use_index_content)
            .drawChart()
        view.findViewById<DailyAngleChart>(R.id.use_angle_content)
            .drawChart()
        view.findViewById<DailyLuxChart>(R.id.use_lux_content)
            .drawChart()

        view.findViewById<DailyOutDoorChart>(R.id.out_door_content)
                .drawChart()

        // Only these four charts get this fragment as listener, matching the four branches in
        // onClick.
        view.findViewById<DailyDisChart>(R.id.use_distance_content)
            .setOnClickListener(this)
        view.findViewById<DailyLuxChart>(R.id.use_lux_content)
            .setOnClickListener(this)
        view.findViewById<DailyAngleChart>(R.id.use_angle_content)
            .setOnClickListener(this)
        view.findViewById<MainIndexChart>(R.id.use_index_content)
            .setOnClickListener(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: MainMsgEvent) {
        // data is replaced before the action is checked, so even an event with another action
        // changes what later taps send.
        this.data = event.data
        when (event.action) {
            MainMsgEvent.FLASH_DATA -> {
                // Comparing with true treats a null flag like false, so null takes the clearing
                // branch.
                if (event.data.isHasValidData == true) {
                    // disList!! and angleList!! throw if those lists are null even when the data
                    // is flagged valid; the other lists are assigned as they are.
                    view.findViewById<DailyDisChart>(R.id.use_distance_content)
                        .dataList = event.data.disList!!
                    view.findViewById<MainIndexChart>(R.id.use_index_content)
                        .dataList = event.data.tiredList

                    //角度统一加30
                    val list = ArrayList<TrendBean>()
                    // Adds 30 to each TrendBean in place, so the same objects inside event.data,
                    // which is now also this.data, carry the shifted value; for example an angle
                    // of -10 is stored and drawn as 20.
                    event.data.angleList!!.forEach {
                        it.value += 30
                        list.add(it)
                    }

                    view.findViewById<DailyAngleChart>(R.id.use_angle_content)
                        .dataList = list.toMutableList()

                    view.findViewById<DailyLuxChart>(R.id.use_lux_content)
                        .dataList = event.data.luxList
                    view.findViewById<DailyOutDoorChart>(R.id.out_door_content)
                            .dataList = event.data.outsideList
                } else {
                    // Clears the lists the charts already hold instead of assigning new ones; the
                    // !! throws if a chart has never been given a list.
                    view.findViewById<DailyDisChart>(R.id.use_distance_content)
                        .dataList!!.clear()
                    view.findViewById<MainIndexChart>(R.id.use_index_content)
                        .dataList!!.clear()
                    view.findViewById<DailyAngleChart>(R.id.use_angle_content)
                        .dataList!!.clear()
                    view.findViewById<DailyLuxChart>(R.id.use_lux_content)
                        .dataList!!.clear()
                    view.findViewById<DailyOutDoorChart>(R.id.out_door_content)
                            .dataList!!.clear()
                }
                // All five charts are redrawn after either branch so that new or emptied data
                // becomes visible.
                view.findViewById<DailyDisChart>(R.id.use_distance_content)
                    .drawChart()
                view.findViewById<MainIndexChart>(R.id.use_index_content)
                    .drawChart()
                view.findViewById<DailyAngleChart>(R.id.use_angle_content)
                    .drawChart()
                view.findViewById<DailyLuxChart>(R.id.use_lux_content)
                    .drawChart()

                view.findViewById<DailyOutDoorChart>(R.id.out_door_content)
                        .drawChart()

            }
        }
    }

    /**
     * Kind codes sent as the data_kind extra, one per clickable chart.
     */
    companion object {
        val DISTANCELIST = 1
        val INDEXLIST = 2
        val ANGLELIST = 3
        val LUXLIST = 4
    }

}
