/*
 * Requests the reading-time trend for the saved selected time and shows it as a chart with a text
 * summary. On creation it reads the time, user name and token from SPUtil, shows a progress
 * dialog, and calls NetworkMethods.TrendChartGet with an observer that drives the screen. A ret of
 * 0 fills the DailyTimeChart and either the no-data card or two HTML summary lines. A ret of
 * 100003 goes to showTokenOverdueDialog, and any other ret or an error shows a toast. Both reply
 * paths close the dialog half a second later.
 */
package com.pelrorix.module_daily

import android.os.Bundle
import android.support.v7.widget.CardView
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.DailyTimeChart
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class DailyTimeActivity : BaseActivity() {
    private var selectTime: Long = 0
    private lateinit var userName: String
    private lateinit var token: String
    private var chartDataList: List<TrendBean>? = null
    var customProgressDialog: CustomProgressDialog? = null
    // Each request's subscription, disposed in onDestroy so no reply reaches a finished screen.
    private val disposables = CompositeDisposable()
    override fun onCreate( savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_time)
        initView()
    }

    private fun initView() {
        // Each cast assumes SPUtil returns a value of the same type as the default passed in; a
        // value of any other type makes the cast throw.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L)as Long
        userName = SPUtil.get(this, "USERNAME","") as String
        token = SPUtil.get(this, "TOKEN","") as String
        chartDataList = ArrayList()
        findViewById<ImageView>(R.id.time_back).setOnClickListener {
            finish()
        }
         // The dialog stays up until onNext or onError posts its dismissal.
         customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        getReadTimeData()
    }

    private fun getReadTimeData() {
        // selectTime is divided by 1000 with Long integer division before sending, so 1500999
        // becomes 1500.
        NetworkMethods.TrendChartGet(userName,"read_time",selectTime/1000,token,object : Observer<TrendChartBean>{
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(t: TrendChartBean) {
              // The dismissal runs 500 ms after the reply rather than at once, and the null check
              // guards against a missing dialog.
              if (customProgressDialog!=null)android.os.Handler().postDelayed({ customProgressDialog!!.dismiss() },500)
                when (t.ret) {
                    0 -> {
                        // With no valid data the chart still gets the completed list but is told
                        // it has none, and the no-data card takes the place of the summary block.
                        if (!t.data.isHasValidData) {
                            findViewById<CardView>(R.id.time_no_data).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.recent_context).visibility = View.GONE
                            findViewById<DailyTimeChart>(R.id.dailyTimeChart).setDataList(t.data.autoCompletedTrendList)
                            findViewById<DailyTimeChart>(R.id.dailyTimeChart).setHasValidData(false)
                        } else {

                            findViewById<CardView>(R.id.time_no_data).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.recent_context).visibility = View.VISIBLE
                            findViewById<DailyTimeChart>(R.id.dailyTimeChart).setDataList(t.data.autoCompletedTrendList)
                            findViewById<DailyTimeChart>(R.id.dailyTimeChart).setHasValidData(true)
                            // This needs cardList to hold at least two entries. Index 0 supplies
                            // the date and minutes of the longest day and index 1 the average, so
                            // a shorter or null list throws here.
                            val maxString=String.format("%s日是7日内持续阅读用眼最长的一天持续时间为<strong > %s </strong>分钟",t.data.cardList!![0].date,t.data.cardList!![0].value)
                            val averageString=String.format("7日的平均用眼时长为<strong> %s </strong>分钟", t.data.cardList!![1].value)
                            // From API 24 the flag form of fromHtml is used; older versions only
                            // offer the one-argument form.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                                findViewById<TextView>(R.id.recent_max_time).text =Html.fromHtml(maxString,Html.FROM_HTML_MODE_LEGACY)
                                findViewById<TextView>(R.id.recent_average_time).text =Html.fromHtml(averageString,Html.FROM_HTML_MODE_LEGACY)
                            }else {
                                findViewById<TextView>(R.id.recent_max_time).text =Html.fromHtml(maxString)
                                findViewById<TextView>(R.id.recent_average_time).text =Html.fromHtml(averageString)
                            }
                        }
                        // The chart is redrawn in both branches, after its list and valid-data
                        // flag have been set.
                        findViewById<DailyTimeChart>(R.id.dailyTimeChart).invalidate()
                    }
                    100003 -> showTokenOverdueDialog()
                    else -> Toast.makeText(this@DailyTimeActivity, t.msg, Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(e: Throwable) {
                if (customProgressDialog!=null)android.os.Handler().postDelayed({ customProgressDialog!!.dismiss() },500)
                Log.e("DailyTime",e.message)
                // Failures show a fixed message from resources, not the server's msg as the else
                // branch of onNext does.
                Toast.makeText(this@DailyTimeActivity,getString(R.string.no_network_top), Toast.LENGTH_LONG).show()

            }
        })
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
