/*
 * Loads one day's reminder statistics and shows them as two counters, a chart and a list. onCreate
 * runs initView first, because it reads the user name, token and selected time from SPUtil, builds
 * the adapter and shows the progress dialog that getRemindData's request and reply depend on. A
 * successful reply keeps five lists and two counts in fields. The smart toggle and the two tab
 * buttons then switch between these lists locally, with no new request. The hasData flag keeps
 * those handlers idle until a reply with valid data has arrived.
 */
package com.pelrorix.module_daily

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.ShakeDialog
import com.pelrorix.module_utils.CustomizeView.SmartDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_daily_shake.*

@Route(path = "/daily/shake")
class DailyShakeActivity :BaseActivity() {
    private lateinit var userName :String
    private lateinit var token :String
    // Read from SPUtil with a default of 0; getRemindData divides it by 1000 before sending, so
    // 1500000000999 becomes 1500000000.
    private var selectTime :Long = 0
    @JvmField
    var customProgressDialog: CustomProgressDialog? =null
    // Each request's subscription, disposed in onDestroy so no reply reaches a finished screen.
    private val disposables = CompositeDisposable()
    private lateinit var shakeDialog :Dialog
    private lateinit var smartDialog :Dialog
    // Each of these five lists starts empty in initView and is replaced as a whole by onNext; the
    // toggle and tab handlers only choose among them.
    lateinit var overList :List<TrendBean>
    lateinit var nearListSmart :List<TrendBean>
    lateinit var shakeListSmart:List<TrendBean>
    lateinit var shakeListAll:List<TrendBean>
    lateinit var nearListAll:List<TrendBean>
    private lateinit var shakeAdapter: ShakeAdapter
    // True while the near-work tab is selected. The smart toggle swaps the list only in that case,
    // because the other tab always shows overList.
    private var IsNearWork :Boolean =true
    private var dialog : Dialog? =null
    var nearWorkWarnAll:Int =0
    var nearWorkWarnSmart:Int =0
    // Set to true only by a reply with valid data and never reset, so later empty replies leave
    // the handlers using the earlier lists.
    var hasData :Boolean =false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_shake)
        initView()
        getRemindData()
    }

    private fun getRemindData(){
        Log.e("getRemindData", selectTime.toString())
        // Integer division drops the millisecond remainder.
        val timeStamp = selectTime/1000
        NetworkMethods.TrendChartGet(userName, "shakeView", timeStamp,
                token, object : Observer<TrendChartBean> {
            // Does nothing, so closing the progress dialog depends on onNext or onError.
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            // The progress dialog is closed 500 ms later, as in onNext, and the user then sees the
            // no-network message.
            override fun onError(e: Throwable) {
                if (customProgressDialog !=null){
                    Handler().postDelayed({
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                Toast.makeText(this@DailyShakeActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
            }

            override fun onNext(t: TrendChartBean) {
                if (customProgressDialog !=null){
                    Handler().postDelayed({
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                // A ret of 0 means the data can be shown, 100003 opens the token-expired dialog,
                // and any other code shows the server's msg text.
                when(t.ret){
                    0->{
                        // With no valid data, both counters read 0, the list is swapped for the
                        // empty-state view, and the chart is cleared and redrawn.
                        if (!t.data.isHasValidData) {
                            remind_dis_data.text="0次"
                            remind_time_data.text="0次"
                            remind_data_list.visibility=View.GONE
                            remind_no_data.visibility=View.VISIBLE
                            remindTimesChart.dataList!!.clear()
                            remindTimesChart.drawChart()
                        }
                        else{
                            hasData=true
                            // This counter shows nearWorkWarnAll, and the adapter and chart below
                            // get the near-work list and the "All" series.
                            remind_dis_data.text=t.data.nearWorkWarnAll.toString()+"次"
                            remind_time_data.text=t.data.overLookWarn.toString()+"次"
                            overList=t.data.overList
                            nearListSmart=t.data.nearListSmart
                            shakeListSmart=t.data.shakeListSmart
                            shakeListAll=t.data.shakeListAll
                            nearListAll=t.data.nearListAll
                            nearWorkWarnAll=t.data.nearWorkWarnAll
                            nearWorkWarnSmart=t.data.nearWorkWarnSmart
                            shakeAdapter.setDataList(nearListAll)
                            remindTimesChart.setDataList(shakeListAll)
                            remindTimesChart.drawChart()
                            // The adapter's list is replaced first, so this refresh draws the new
                            // rows.
                            shakeAdapter.notifyDataSetChanged()
                        }

                    }
                    100003->{
                        showTokenOverdueDialog()
                    }
                    else ->{
                        Toast.makeText(this@DailyShakeActivity, t.msg, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }
    private fun initView(){
        userName=SPUtil.get(this,"USERNAME","").toString()
        token=SPUtil.get(this,"TOKEN","").toString()
        selectTime=SPUtil.get(this,"SELECTED_TIME",0L) as Long
        shakeDialog = ShakeDialog.CreateShakeDialog(this)
        smartDialog =SmartDialog.CreateSmartDialog(this)
        shake_dialog.setOnClickListener {
            shakeDialog.show()
        }
        shake_smart_dialog.setOnClickListener {
            smartDialog.show()
        }
        shake_back.setOnClickListener {
            finish()
        }
        // When checked, the distance counter and chart switch to the Smart count and series; when
        // unchecked, they switch back to All. The time counter is never changed here.
        toggle_smart_remind.setOnCheckedChangeListener{ _, isChecked ->
            if (hasData){
                if (isChecked){
                    remind_dis_data.text=nearWorkWarnSmart.toString()+"次"
                    remindTimesChart.setDataList(shakeListSmart)
                    remindTimesChart.drawChart()
                    if (IsNearWork) {
                        shakeAdapter.setDataList(nearListSmart)
                        shakeAdapter.notifyDataSetChanged()
                    }
                }
                else{
                    remindTimesChart.setDataList(shakeListAll)
                    remind_dis_data.text=nearWorkWarnAll.toString()+"次"
                    remindTimesChart.drawChart()
                    if (IsNearWork) {
                        shakeAdapter.setDataList(nearListAll)
                        shakeAdapter.notifyDataSetChanged()
                    }
                }
            }

        }
        // Marks this tab as selected and applies the toggle's current state to both the list and
        // the chart, so both stay consistent with it.
        nearwork_btn.setOnClickListener {
            remind_dis_select.visibility = View.VISIBLE
            remind_time_select.visibility = View.INVISIBLE
            IsNearWork=true
            if (hasData){
                if (toggle_smart_remind.isChecked){
                    shakeAdapter.setDataList(nearListSmart)
                    remindTimesChart.setDataList(shakeListSmart)
                    remindTimesChart.drawChart()
                    shakeAdapter.notifyDataSetChanged()
                }
                else{
                    shakeAdapter.setDataList(nearListAll)
                    remindTimesChart.setDataList(shakeListAll)
                    remindTimesChart.drawChart()
                    shakeAdapter.notifyDataSetChanged()
                }
            }

        }
        // Only the list changes, to overList; the chart and counters keep whatever they showed
        // before.
        overlook_btn.setOnClickListener {
            IsNearWork=false
            remind_dis_select.visibility = View.INVISIBLE
            remind_time_select.visibility = View.VISIBLE
            if (hasData){
                shakeAdapter.setDataList(overList)
                shakeAdapter.notifyDataSetChanged()
            }


        }
        // The adapter is created after the listeners are set, which is fine, since a listener only
        // touches it when it runs.
        shakeAdapter=ShakeAdapter(this)
        remind_data_list.layoutManager = LinearLayoutManager(this)
        remind_data_list.adapter=shakeAdapter
        remindTimesChart.setTitle("次数")
        // Empty defaults give the lateinit lists a value before any reply, so a handler that ran
        // early would not throw.
        overList=ArrayList()
        nearListSmart=ArrayList()
        shakeListSmart=ArrayList()
        shakeListAll=ArrayList()
        nearListAll=ArrayList()
        // Shown last and closed by the request callbacks.
        customProgressDialog = CustomProgressDialog.show(this, this.getString(R.string.loading))
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy cuts off any reply still in flight, so it cannot update
        // views that are being torn down.
        disposables.dispose()
        super.onDestroy()
    }
}
