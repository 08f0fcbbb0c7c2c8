/*
 * Shows one day's angle_z trend as a chart and a list, and lets the user step a day back or
 * forward. The selected day is held in selectTime in milliseconds. It is loaded from
 * SharedPreferences in initView and written back only after a successful reply. getChartData
 * requests the day at selectTime plus an offset, and its onNext updates the date label, chart,
 * list and navigation buttons. The showAll flag, set by the two toggle buttons, decides whether
 * the list shows every reading or only those beyond ±15, both when toggling and on each new reply.
 */
package com.pelrorix.module_daily

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_daily_angle.*

class DailyAngleActivity : BaseActivity() {

    // Milliseconds of the shown day; 0 when no time has been stored.
    var selectTime:Long = 0
    // True lists every reading and false lists only unhealthy ones; it persists across day changes
    // because onNext reads it.
    var showAll = false
    // Readings from the last successful reply, reused by the toggle buttons to rebuild the list
    // without a new request.
    var trendList:MutableList<TrendBean>? = null
    var customProgressDialog: CustomProgressDialog? = null
    // Each request's subscription, disposed in onDestroy so no reply reaches a finished screen.
    private val disposables = CompositeDisposable()
    var chartDataList: MutableList<TrendBean>? = null
    private lateinit var angleAdapter: AngleAdapter
    private lateinit var userName:String
    private lateinit var token:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_angle)
        initView()
    }

    // The offset is in milliseconds: 0 reloads the current day and ±86,400,000 moves one day. For
    // example, selectTime 1,700,000,000,000 with offset 86,400,000 sends timestamp 1,700,086,400
    // in seconds. selectTime itself changes only when a reply with ret 0 arrives, so a failed
    // request leaves the shown day as it was.
    private fun getChartData(offset : Int){
        //请求数据
        val timestamp = (selectTime+offset)/1000
        NetworkMethods.TrendChartGet(userName, "angle_z", timestamp, token, object : Observer<TrendChartBean> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onError(e: Throwable) {
                //请求失败 关闭loading、
                if (customProgressDialog != null) {
                    // Dismissal is delayed by 500 ms, both here and in onNext.
                    Handler().postDelayed({
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                Toast.makeText(this@DailyAngleActivity, this@DailyAngleActivity.getString(R.string.no_network_top),Toast.LENGTH_LONG).show()
            }

            override fun onNext(t: TrendChartBean) {
                if (customProgressDialog != null) {
                    Handler().postDelayed({
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                when (t.ret) {
                    0 -> {
                        //请求成功之后 先 更新时间改变时间展示
                        angle_no_unhealthy_data.visibility = View.GONE
                        selectTime += offset
                        angle_date_tv.text = TimeChangeUtil.stampToDate2(selectTime)
                        //更新sp时间
                        SPUtil.put(this@DailyAngleActivity,"SELECTED_TIME",selectTime)

                        trendList = t.data.trendList
                        //去加30的数据
                        chartDataList = t.data.autoCompletedTrendList
                        // map changes each item in place and returns the same objects, so every
                        // chart value is raised by 30 before reaching the chart; for example, -20
                        // becomes 10.
                        chartDataList = chartDataList!!.map {
                            it.value += 30
                            it
                        }.toMutableList()

                        //折线图
                        dailyAngleChart.setDataList(chartDataList)

                        //没有角度数据的 处理
                        if (!t.data.isHasValidData){
                            angle_no_data.visibility = View.VISIBLE
                            angle_list.visibility = View.GONE
                            // Empties the list the chart was just given, so drawChart below works
                            // on no data for a day without valid readings.
                            dailyAngleChart.dataList!!.clear()
                        }else{
                            angle_no_data.visibility = View.GONE
                            angle_list.visibility = View.VISIBLE
                        }

                        //前后一天 按钮
                        if (t.data.hasPreDay == 0){
                            // A 0 flag hides the button with INVISIBLE, which keeps its space in
                            // the layout.
                            angle_before_day.visibility = View.INVISIBLE
                        }else{
                            angle_before_day.visibility = View.VISIBLE
                        }
                        if (t.data.hasNextDay == 0){
                            angle_next_day.visibility = View.INVISIBLE
                        }else{
                            angle_next_day.visibility = View.VISIBLE
                        }

                        //列表
                        if (showAll) {//全部
                            angleAdapter.dataList = trendList
                        } else {
                            //剔除健康数据的 < 15 -15
                            angleAdapter.dataList =
                                    trendList!!.filter {
                                        // Keeps readings beyond ±15 and drops ±181; for example,
                                        // 20 and -16 stay, while 10 and -181 go.
                                        Math.abs(it.value) > 15 && Math.abs(it.value) != 181 }
                                            .toMutableList()
                            if (angleAdapter.dataList!!.size == 0){
                                angle_no_unhealthy_data.visibility = View.VISIBLE
                            }
                        }
                        angleAdapter.notifyDataSetChanged()

                        dailyAngleChart.drawChart()
                    }
                    // This code is treated as an expired login.
                    100003 -> {
                        //登录过期 弹出提示框
                        showTokenOverdueDialog()
                    }
                    else -> Toast.makeText(this@DailyAngleActivity, t.msg, Toast.LENGTH_LONG).show()
                }
            }


        })
    }

    private fun initView(){
        // Defaults to 0L when no day has been stored yet.
        selectTime = SPUtil.get(this,"SELECTED_TIME",0L) as Long
        userName = SPUtil.get( this,"USERNAME", "") as String
        token = SPUtil.get( this,"TOKEN", "") as String
        angleAdapter = AngleAdapter(this)

        //下个一天
        angle_next_day.setOnClickListener {
            // The dialog is shown before each request and closed by that request's onError or
            // onNext.
            customProgressDialog = CustomProgressDialog.show(this,this.getString(R.string.loading))
            // 24*60*60*1000 is 86,400,000 ms, one day, well within Int range.
            getChartData(24*60*60*1000)
        }
        //上一天
        angle_before_day.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this,this.getString(R.string.loading))
            getChartData(-24*60*60*1000)
        }

        //加载 数据中
        customProgressDialog = CustomProgressDialog.show(this,getString(R.string.loading))
        angle_list.adapter = angleAdapter
        angle_date_tv.text = TimeChangeUtil.stampToDate2(selectTime)

        angle_back.setOnClickListener {
            this@DailyAngleActivity.finish()
        }

        //异常
        angle_unhealthy_button.setOnClickListener {
            angle_unhealthy_button.setTextColor(Color.WHITE)
            angle_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_select)
            angle_all_button.setTextColor(Color.parseColor("#3BCF7B"))
            angle_all_button.setBackgroundResource(R.drawable.choose_right_button_up)
            showAll = false
            // With no readings yet, the toggle only restyles the buttons and leaves the list
            // unchanged.
            if (trendList?.isNotEmpty()!!) {
                //剔除健康数据的 < 15 -15 最最后数据181也剔除
                angleAdapter.dataList = trendList!!
                        .filter { Math.abs(it.value) > 15 && Math.abs(it.value) != 181 }
                        .toMutableList()
                if (angleAdapter.dataList!!.size == 0){
                    angle_no_unhealthy_data.visibility = View.VISIBLE
                }
                angleAdapter.notifyDataSetChanged()
            }
        }
        //全部
        angle_all_button.setOnClickListener {
            // The full list is unfiltered, so the empty-filter message never applies here.
            angle_no_unhealthy_data.visibility = View.GONE
            angle_all_button.setTextColor(Color.WHITE)
            angle_all_button.setBackgroundResource(R.drawable.choose_right_button_select)
            angle_unhealthy_button.setTextColor(Color.parseColor("#3BCF7B"))
            angle_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_up)
            showAll = true
            if (trendList?.isNotEmpty()!!) {
                angleAdapter.dataList = trendList
                angleAdapter.notifyDataSetChanged()
            }
        }

        //初始化list
        trendList = ArrayList()
        chartDataList = ArrayList()

        //查询
        angle_list.layoutManager = LinearLayoutManager(this)

        // Offset 0 loads the stored day without moving selectTime.
        getChartData(0)

    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
