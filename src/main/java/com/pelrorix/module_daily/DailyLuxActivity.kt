/*
 * Shows one day of lux readings as a chart and a list, and steps through days one at a time. The
 * day comes from SPUtil at start, and each request asks NetworkMethods for the trend at selectTime
 * plus an offset. Only a reply with ret 0 moves selectTime and stores it back. The two toggle
 * buttons set showAll, which picks whether the list shows every reading or only the filtered ones,
 * and each new reply keeps that choice.
 */
package com.pelrorix.module_daily

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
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

import kotlinx.android.synthetic.main.activity_daily_lux.*

class DailyLuxActivity : BaseActivity() {


    private lateinit var token: String
    private lateinit var userName: String
    // Start of the shown day in milliseconds, read from and written back to SPUtil under
    // SELECTED_TIME; it changes only after a successful reply.
    private var selectTime: Long = 0
    // True when the list shows every reading; false, the default, keeps the filtered view, which
    // onNext applies again to each new day.
    var showAll = false
    private lateinit var luxAdapter: LuxAdapter
    // Null until initView sets an empty list, so the button handlers rely on initView having run
    // first.
    private var trendList: MutableList<TrendBean>? = null
    private var chartTrendList: MutableList<TrendBean>? = null
    private var customProgressDialog: CustomProgressDialog? = null
    // Each request's subscription, disposed in onDestroy so no reply reaches a finished screen.
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_lux)
        initView()
    }
    private fun initView() {
        selectTime = SPUtil.get(this@DailyLuxActivity, "SELECTED_TIME", 0L) as Long
        userName = SPUtil.get(this@DailyLuxActivity, "USERNAME", "") as String
        token = SPUtil.get(this@DailyLuxActivity, "TOKEN", "") as String
        // The day buttons pass one day in milliseconds (24 × 3600 × 1000 = 86400000), positive for
        // the next day and negative for the previous one.
        lux_next_day.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getLuxData(86400000)
        }
        lux_before_day.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getLuxData(-86400000)
        }
        lux_unhealthy_button.setOnClickListener {
            lux_unhealthy_button.setTextColor(Color.WHITE)
            lux_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_select)
            lux_all_button.setTextColor(Color.parseColor("#3BCF7B"))
            lux_all_button.setBackgroundResource(R.drawable.choose_right_button_up)
            showAll = false
            // With nothing loaded the list is left as it was, and only the button styles and
            // showAll change.
            if (trendList!!.isNotEmpty()) {
                // keep readings under 200 lux, skipping -1 entries
                luxAdapter.setDataList(trendList!!.filter { it.value < 200 && it.value != -1 }.toMutableList())
                if (luxAdapter.dataList!!.size == 0) {
                    lux_no_unhealthy_data.visibility = View.VISIBLE
                }
                luxAdapter.notifyDataSetChanged()
            }
        }
        lux_all_button.setOnClickListener {
            lux_no_unhealthy_data.visibility = View.GONE
            lux_all_button.setTextColor(Color.WHITE)
            lux_all_button.setBackgroundResource(R.drawable.choose_right_button_select)
            lux_unhealthy_button.setTextColor(Color.parseColor("#3BCF7B"))
            lux_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_up)
            showAll = true
            if (trendList!!.isNotEmpty()) {
                luxAdapter.setDataList(trendList)
                luxAdapter.notifyDataSetChanged()
            }
        }
        lux_back.setOnClickListener {finish() }

        // The first request closes this dialog in either onNext or onError.
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        lux_date_tv.text = TimeChangeUtil.stampToDate2(selectTime)
        luxAdapter = LuxAdapter(this)
        trendList = mutableListOf()
        chartTrendList = mutableListOf()
        dailyLuxChart.setTitle("光照(Lux)")
        lux_list.adapter = luxAdapter
        lux_list.layoutManager = LinearLayoutManager(this)
        getLuxData(0)
    }

    // Builds the request time without moving selectTime first, so a failed or rejected request
    // leaves the shown date unchanged. Example: selectTime 1,000,000,000 ms and offset -86,400,000
    // give start 913,600 seconds.
    private fun getLuxData(offset:Int) {
        val start = ((selectTime + offset) / 1000)
        NetworkMethods.TrendChartGet(userName, "lux", start, token, object : Observer<TrendChartBean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(t: TrendChartBean) {
                if (customProgressDialog != null) {
                    // The dialog closes 500 ms after the reply, whatever its result.
                    Handler().postDelayed({ customProgressDialog!!.dismiss() }, 500)
                }
                when (t.ret) {
                    0 -> {
                        lux_no_unhealthy_data.visibility = View.GONE
                        // Without valid data the chart is cleared and redrawn empty, but trendList
                        // is still replaced further down.
                        if (!t.data.isHasValidData) {
                            lux_no_data.visibility = View.VISIBLE
                            lux_list.visibility = View.GONE
                            dailyLuxChart.dataList!!.clear()
                            dailyLuxChart.drawChart()
                        } else {
                            lux_no_data.visibility = View.GONE
                            lux_list.visibility = View.VISIBLE
                            // The chart draws autoCompletedTrendList, while the list below is
                            // filled from trendList.
                            chartTrendList = t.data.autoCompletedTrendList
                            dailyLuxChart.setDataList(chartTrendList)
                            dailyLuxChart.drawChart()
                        }
                        // Reached only for ret 0, so the day step is committed here, after the
                        // server accepted it, and saved for the next start.
                        selectTime += offset
                        lux_date_tv.text = TimeChangeUtil.stampToDate2(selectTime)
                        SPUtil.put(this@DailyLuxActivity, "SELECTED_TIME", selectTime)
                        trendList = t.data.trendList
                        // These flags decide whether the user can step further. INVISIBLE keeps
                        // the button's space, so the date row does not shift.
                        if (t.data.hasPreDay == 0){
                            lux_before_day.visibility = View.INVISIBLE
                        }else{
                            lux_before_day.visibility = View.VISIBLE
                        }
                        if (t.data.hasNextDay == 0){
                            lux_next_day.visibility = View.INVISIBLE
                        }else{
                            lux_next_day.visibility = View.VISIBLE
                        }
                        // trendList was just replaced, so the filter runs on the new day using the
                        // toggle the user last picked.
                        if (showAll) {
                            luxAdapter.setDataList(trendList)
                        }else{
                            luxAdapter.setDataList(trendList!!.filter { it.value < 200 && it.value != -1 }.toMutableList())
                            if (luxAdapter.dataList!!.size == 0){
                                lux_no_unhealthy_data.visibility = View.VISIBLE
                            }else{
                                lux_no_unhealthy_data.visibility = View.GONE
                            }
                        }
                        luxAdapter.notifyDataSetChanged()
                    }
                    // This return code opens showTokenOverdueDialog, and selectTime stays as it
                    // was.
                    100003 -> {
                        showTokenOverdueDialog()
                    }
                    else -> {
                        Toast.makeText(this@DailyLuxActivity, t.msg, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // On a network failure the dialog still closes and selectTime does not move, so
            // pressing the same button again retries the same day.
            override fun onError(e: Throwable) {
                if (customProgressDialog != null) {
                    Handler().postDelayed({ customProgressDialog!!.dismiss() }, 500)
                }
                Toast.makeText(this@DailyLuxActivity,getString(R.string.no_network_top),Toast.LENGTH_LONG).show()
            }

        })
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
