/*
 * Shows one day's outdoor-time trend, pulling the day to show, user name and token from SPUtil and
 * fetching the day's data through NetworkMethods.TrendChartGet. Every fetch, whether on open or
 * from the day arrows, goes through getOutdoorData with a millisecond offset from selectTime. The
 * date only moves when the server answers with ret 0; after that the chart, the list of valid
 * entries and the arrows are refreshed and the new date is saved back to SPUtil. Loading dialogs
 * open before each request and close shortly after any reply or error.
 */
package com.pelrorix.module_daily

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.DailyOutDoorChart
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class DailyOutDoorActivity : BaseActivity() {

    /**
     * Holds only the entries flagged valid from the last successful reply; this list is what the
     * adapter shows.
     */
    var trendList: MutableList<TrendBean>? = null
    var customProgressDialog: CustomProgressDialog? = null
    // Each request's subscription, disposed in onDestroy so no reply reaches a finished screen.
    private val disposables = CompositeDisposable()
    /**
     * Epoch milliseconds of the day on screen; it is 0 when nothing has been saved under
     * SELECTED_TIME.
     */
    var selectTime: Long = 0
    private lateinit var token: String
    private lateinit var userName: String
    private lateinit var outdoorAdapter:OutdoorAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_out_door)
        initView()
    }

    private fun initView() {
        // The stored value must be a Long, because the cast would throw on an Int.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        userName = SPUtil.get(this, "USERNAME", "") as String
        token = SPUtil.get(this, "TOKEN", "") as String

        findViewById<ImageView>(R.id.outdoor_back).setOnClickListener {
            finish()
        }
        findViewById<DailyOutDoorChart>(R.id.dailyOutDoorChart).setTitle("防控近视的日照时长")

        findViewById<TextView>(R.id.outdoor_date_tv).text = TimeChangeUtil.stampToDate2(selectTime)

        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        trendList = ArrayList()

        // Step one day (in milliseconds) forward or backward
        findViewById<ImageView>(R.id.outdoor_next_day).setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(
                this, getString(
                    R.string.loading
                ))
            getOutdoorData(86400000)
        }
        findViewById<ImageView>(R.id.outdoor_before_day).setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getOutdoorData(-86400000)
        }

        outdoorAdapter = OutdoorAdapter(this)
        findViewById<RecyclerView>(R.id.outdoor_list).layoutManager =
        LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.outdoor_list).adapter = outdoorAdapter
        // An offset of 0 loads the saved day itself, so the date and the arrows are only correct
        // once this first reply arrives.
        getOutdoorData(0)
    }

    /**
     * offset is in milliseconds from selectTime; ±86,400,000 fits easily in an Int.
     */
    private fun getOutdoorData(offset: Int) {
        // The server is sent seconds: for example, 1,700,000,000,000 ms plus 86,400,000 gives
        // 1,700,086,400.
        NetworkMethods.TrendChartGet(
            userName, "outside_time",
            (selectTime + offset) / 1000, token,
            object : Observer<TrendChartBean> {
                override fun onComplete() {

                }

                override fun onNext(t: TrendChartBean) {
                    // The dismissal is posted to run 500 ms later rather than right away, and
                    // onError does the same.
                    if (customProgressDialog != null) Handler().postDelayed({ customProgressDialog!!.dismiss() }, 500)
                    when (t.ret) {
                        0 -> {
                            // selectTime changes only here. A failed reply, an error reply or a
                            // token reply leaves the shown date as it was, so pressing the arrow
                            // again retries the same day.
                            selectTime += offset
                            findViewById<TextView>(R.id.outdoor_date_tv).text =
                            TimeChangeUtil.stampToDate2(selectTime)
                            // Saving the date lets the next launch reopen on the day that was last
                            // loaded.
                            SPUtil.put(this@DailyOutDoorActivity, "SELECTED_TIME", selectTime)

                            if (!t.data.isHasValidData) {
                                findViewById<RelativeLayout>(R.id.outdoor_no_data).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.outdoor_list).visibility = View.GONE
                                // With no valid data the chart's list is emptied instead of
                                // replaced, so the drawChart call below draws an empty chart.
                                findViewById<DailyOutDoorChart>(R.id.dailyOutDoorChart).dataList!!.clear()
                            } else {
                                findViewById<RelativeLayout>(R.id.outdoor_no_data).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.outdoor_list).visibility = View.VISIBLE
                                findViewById<DailyOutDoorChart>(R.id.dailyOutDoorChart).setDataList(t.data.autoCompletedTrendList)
                            }

                            findViewById<DailyOutDoorChart>(R.id.dailyOutDoorChart).drawChart()
                            // The double bang makes a null trendList throw, even when
                            // isHasValidData was false.
                            trendList = t.data.trendList!!.filter { it.valid }.toMutableList()
                            if (t.data.hasPreDay == 0) {
                                // INVISIBLE, unlike GONE, keeps the arrow's space, so the date
                                // text does not shift when there is no earlier day.
                                findViewById<ImageView>(R.id.outdoor_before_day).visibility = View.INVISIBLE
                            } else {
                                findViewById<ImageView>(R.id.outdoor_before_day).visibility = View.VISIBLE
                            }
                            // Just as with hasPreDay, only a value of 0 hides the arrow, and any
                            // other value shows it.
                            if (t.data.hasNextDay == 0) {
                                findViewById<ImageView>(R.id.outdoor_next_day).visibility = View.INVISIBLE
                            } else {
                                findViewById<ImageView>(R.id.outdoor_next_day).visibility = View.VISIBLE
                            }
                            outdoorAdapter.setDataList(trendList)
                            outdoorAdapter.notifyDataSetChanged()
                        }
                        // This code is passed to showTokenOverdueDialog, and the view is left as
                        // it was.
                        100003 -> {
                            showTokenOverdueDialog()
                        }
                        else -> {
                            // Other return codes show the server's own msg text.
                            Toast.makeText(this@DailyOutDoorActivity, t.msg, Toast.LENGTH_LONG).show()
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onError(e: Throwable) {
                    if (customProgressDialog != null) Handler().postDelayed({ customProgressDialog!!.dismiss() }, 500)
                    // Errors show a fixed network message, and selectTime is not changed.
                    Toast.makeText(this@DailyOutDoorActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
                }

            }
        )
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy means callbacks stop before the views go away.
        disposables.dispose()
        super.onDestroy()
    }
}
