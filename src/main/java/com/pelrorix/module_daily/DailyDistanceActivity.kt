/*
 * Shows one day's distance trend for the stored user as a chart and a list, and the list can be
 * filtered to values below 30. initView reads the selected time, user name, token and type from
 * SPUtil, wires the buttons and makes the first request. Each day button calls getDisData with an
 * offset. Only a reply with ret 0 adds that offset to selectTime and saves it back, so a failed
 * request leaves the shown day as it was. trendList keeps the last reply's list, and showAll picks
 * which slice of it the adapter gets, both when a tab is tapped and after each reply.
 */
package com.pelrorix.module_daily

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_daily_distance.*

class DailyDistanceActivity : BaseActivity() {
    private lateinit var disAdapter: DisAdapter
    // Millisecond timestamp of the day on screen. It changes only inside a successful reply.
    var selectTime: Long = 0
    // Replaced by each request, so only the latest dialog is referenced when a reply dismisses it.
    var customProgressDialog: CustomProgressDialog? = null
    // Each request's subscription, disposed in onDestroy so no reply reaches a finished screen.
    private val disposables = CompositeDisposable()
    // Set to an empty list in initView, which the !! uses in the click handlers rely on.
    var trendList: List<TrendBean>? = null
    var chartTrendList: List<TrendBean>? = null
    // False at start, so the first reply fills the list with the filtered slice.
    var showAll: Boolean = false
    private lateinit var userName: String
    private lateinit var token: String
    // The value 1 is overwritten in initView by the stored TYPE, whose default is 0.
    private var pelrorixType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_distance)
        initView()
    }

    private fun initView() {
        // Each cast assumes the stored value has the same type as the default. A stored value of
        // another type makes the cast throw ClassCastException.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        userName = SPUtil.get(this, "USERNAME", "") as String
        token = SPUtil.get(this, "TOKEN", "") as String
        pelrorixType = (SPUtil.get(this, "TYPE", 0)) as Int

        dis_back.setOnClickListener {
            finish()
        }

        // Type 2 gets a y-axis maximum of 120. Every other value, including the default 0, gets
        // 60.
        if (pelrorixType == 2) {
            dailyDisChart.setMaxY(120)
        } else {
            dailyDisChart.setMaxY(60)
        }

        dailyDisChart.setTitle("距离(cm)")
        // Drawn once here, before any reply has supplied data.
        dailyDisChart.drawChart()

        dis_date_tv.text = TimeChangeUtil.stampToDate2(selectTime)

        // This dialog goes with the getDisData(0) call at the end of initView.
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))

        trendList = ArrayList<TrendBean>()
        chartTrendList = ArrayList<TrendBean>()

        disAdapter = DisAdapter(this)


        dis_next_day.setOnClickListener {
            customProgressDialog =
                CustomProgressDialog.show(this, getString(R.string.loading))
            getDisData(86400000)
        }

        dis_before_day.setOnClickListener {
            customProgressDialog =
                CustomProgressDialog.show(this, getString(R.string.loading))
            getDisData(-86400000)
        }

        dis_unhealthy_button.setOnClickListener {
            dis_unhealthy_button.setTextColor(Color.WHITE)
            dis_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_select)
            dis_all_button.setTextColor(Color.parseColor("#3BCF7B"))
            dis_all_button.setBackgroundResource(R.drawable.choose_right_button_up)
            showAll = false
            // With an empty trendList, a tab tap changes only the button styles and showAll, and
            // the list keeps its rows.
            if (trendList!!.isNotEmpty()) {
                //重新加载数据
                disAdapter.setDataList(
                    trendList!!.filter { trendBean -> trendBean.value < 30 && trendBean.value != -1 }
                        .toMutableList()
                )
                // The empty-filter notice is hidden again only by the all button or by the next
                // successful reply.
                if (disAdapter.dataList!!.size == 0) {
                    dis_no_unhealthy_data.visibility = View.VISIBLE
                }
                disAdapter.notifyDataSetChanged()
            }
        }

        dis_all_button.setOnClickListener {
            dis_no_unhealthy_data.visibility = View.GONE
            dis_all_button.setTextColor(Color.WHITE)
            dis_all_button.setBackgroundResource(R.drawable.choose_right_button_select)
            dis_unhealthy_button.setTextColor(Color.parseColor("#3BCF7B"))
            dis_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_up)
            showAll = true
            if (trendList!!.isNotEmpty()) {
                disAdapter.setDataList(trendList)
                disAdapter.notifyDataSetChanged()
            }
        }

        dis_list.layoutManager = LinearLayoutManager(this)
        dis_list.adapter = disAdapter

        // Must run after the lists are set and the adapter is attached, because the reply writes
        // to both.
        getDisData(0)

    }

    // offset is in milliseconds from selectTime: 0 reloads the current day, ±86400000 moves one
    // day. The sum is divided by 1000 because the request takes seconds.
    private fun getDisData(offset: Int) {
        Log.e("selectTime", selectTime.toString())
        NetworkMethods.TrendChartGet(
            userName,
            "dis",
            (selectTime + offset) / 1000,
            token,
            object : Observer<TrendChartBean> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so onDestroy can cut off replies that are still pending.
                    disposables.add(d)
                }

                override fun onNext(t: TrendChartBean) {
                    if (customProgressDialog != null) {
                        // Dismissal waits 500 ms whatever ret the reply carries.
                        Handler().postDelayed({
                            customProgressDialog!!.dismiss()
                        }, 500)
                    }
                    when (t.ret) {
                        0 -> {
                            dis_no_unhealthy_data.visibility = View.GONE
                            // Example: selectTime 1000000000000 with offset -86400000 becomes
                            // 999913600000, which matches the 999913600 seconds sent in the
                            // request.
                            selectTime += offset

                            dis_date_tv.text = TimeChangeUtil.stampToDate2(selectTime)

                            SPUtil.put(this@DailyDistanceActivity, "SELECTED_TIME", selectTime)

                            // Without valid data only the chart is cleared, but trendList is still
                            // replaced below and the list is rebuilt from it.
                            if (!t.data.isHasValidData) {
                                dis_no_data.visibility = View.VISIBLE
                                dis_list.visibility = View.GONE
                                dailyDisChart.getDataList()!!.clear()
                                dailyDisChart.drawChart()

                            } else {
                                dis_no_data.visibility = View.GONE
                                dis_list.visibility = View.VISIBLE
                                // The chart gets the auto-completed list, while the adapter works
                                // from t.data.trendList.
                                chartTrendList = t.data.autoCompletedTrendList
                                dailyDisChart.setDataList(chartTrendList)
                                dailyDisChart.drawChart()
                            }
                            trendList = t.data.trendList
                            // INVISIBLE hides the button but keeps its layout space, so the date
                            // text does not shift.
                            if (t.data.hasPreDay == 0) {
                                dis_before_day.visibility = View.INVISIBLE
                            } else {
                                dis_before_day.visibility = View.VISIBLE
                            }

                            if (t.data.hasNextDay == 0) {
                                dis_next_day.visibility = View.INVISIBLE
                            } else {
                                dis_next_day.visibility = View.VISIBLE
                            }
                            // showAll true means the "all" tab is selected. Otherwise only values
                            // below 30 are listed, with -1 values excluded.
                            if (showAll) {
                                disAdapter.setDataList(trendList)
                            } else {
                                disAdapter.setDataList(
                                    trendList!!.filter { trendBean -> trendBean.value < 30 && trendBean.value != -1 }
                                        .toMutableList()
                                )
                                // There is no else branch to hide the notice because it was
                                // already hidden at the top of this branch.
                                if (disAdapter.dataList!!.size == 0) {
                                    dis_no_unhealthy_data.visibility = View.VISIBLE
                                }
                            }
                            disAdapter.notifyDataSetChanged()
                        }
                        100003 -> {
                            //登录过期
                            showTokenOverdueDialog()
                        }
                        else -> {
                            // Any other ret shows the server message, and selectTime and the list
                            // stay unchanged.
                            Toast.makeText(this@DailyDistanceActivity, t.msg, Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }

                // On a transport failure the day is not moved and the previous data stays on
                // screen.
                override fun onError(e: Throwable) {
                    if (customProgressDialog != null) {
                        Handler().postDelayed({
                            customProgressDialog!!.dismiss()
                        }, 500)
                    }
                    Toast.makeText(
                        this@DailyDistanceActivity,
                        getString(R.string.no_network_top),
                        Toast.LENGTH_LONG
                    )
                        .show()

                }
            })
    }


    override fun onDestroy() {
        // Disposed before super.onDestroy so no onNext touches views after the activity is torn
        // down.
        disposables.dispose()
        super.onDestroy()
    }
}
