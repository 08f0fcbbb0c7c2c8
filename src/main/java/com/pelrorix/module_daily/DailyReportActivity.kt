/*
 * Shows one day's report and lets the user switch between a dimension fragment and a time fragment
 * and step one day back or forward. On each resume the stored day is read from SPUtil, both
 * fragments are built fresh by setDefaultFragment, and initView wires the buttons and requests
 * that day. getDailyData asks NetworkMethods for a timestamp and, only on ret 0, adopts that day,
 * saves it and sends the data out through EventBus as a DailyMsgEvent. On pause both fragments are
 * removed so the next resume can add new ones. isDimeShown is shared by the intent start state,
 * both toggle buttons and setDefaultFragment.
 */
package com.pelrorix.module_daily

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_network.Bean.DailyDataBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.HealthEyeUseTipsDialog
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_daily_report.*

import org.greenrobot.eventbus.EventBus

/**
 * Routed by ARouter at "/daily/daily"; an intent extra "key" of "time" opens on the time view.
 */
@Route(path = "/daily/daily")
class DailyReportActivity : BaseActivity() {

    //当前是否显示维度页面
    private var isDimeShown = true
    /**
     * fm and transaction are reassigned before every use, because a FragmentTransaction can be
     * committed only once.
     */
    private lateinit var transaction : FragmentTransaction
    private lateinit var fm : FragmentManager
    private lateinit var dimeFragment : DailyDimensionFragment
    private lateinit var timeFragment : DailyTimeFragment
    private lateinit var type : String
    lateinit var dialog : Dialog
    /**
     * Milliseconds since the epoch; reloaded from "SELECTED_TIME" (default 0) on each resume and
     * changed only when a request returns ret 0.
     */
    var selectTime: Long = 0
    /**
     * Replaced by a new loading dialog for each request.
     */
    var customProgressDialog : CustomProgressDialog? =null
    // Each request's subscription, disposed in onDestroy so no reply reaches a finished screen.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_report)
        SPUtil.put(this, "HAS_FIRSTDAILY", false)
        // Any value other than "time", or no extra at all, leaves the dimension view first.
        if (intent.getStringExtra("key") != null){
            type = intent.getStringExtra("key")
            isDimeShown = type != "time"
        }else{
            isDimeShown = true
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun initView(){
        daily_date_tv.text=TimeChangeUtil.stampToDate2(selectTime)
        time_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Acts only when the dimension view is showing, so repeated taps on the active tab
                // do nothing.
                if (isDimeShown){
                    fm = this@DailyReportActivity.fragmentManager
                    transaction = fm.beginTransaction()
                    time_button.setBackgroundResource(R.drawable.choose_right_button_select)
                    time_button.setTextColor(Color.WHITE)

                    dime_button.setBackgroundResource(R.drawable.choose_left_button_up)
                    dime_button.setTextColor(resources.getColor(R.color.chosen_color_green))

                    transaction.show(timeFragment)
                    transaction.hide(dimeFragment)
                    isDimeShown = false
                    transaction.commit()

                }
            }
        })
        dime_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if (!isDimeShown){
                    fm = this@DailyReportActivity.fragmentManager
                    transaction = fm.beginTransaction()
                    dime_button.setBackgroundResource(R.drawable.choose_left_button_select)
                    dime_button.setTextColor(Color.WHITE)

                    time_button.setBackgroundResource(R.drawable.choose_right_button_up)
                    time_button.setTextColor(resources.getColor(R.color.chosen_color_green))

                    transaction.hide(timeFragment)
                    transaction.show(dimeFragment)
                    isDimeShown = true
                    transaction.commit()

                }
            }
        })
        // Built anew each time initView runs, which is on every resume.
        dialog = HealthEyeUseTipsDialog.createDailyDialog(this)
        daily_show_dialog.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                dialog.show()
            }
        })
        daily_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        daily_next_day.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                customProgressDialog = CustomProgressDialog.show(this@DailyReportActivity, getString(R.string.loading))
                // 86400000 ms is one day, e.g. 1,000,000,000,000 becomes 1,000,086,400,000.
                // selectTime itself moves only if the reply succeeds, so a failed request leaves
                // the shown date as it was.
                getDailyData(selectTime+86400000)
            }
        })
        daily_before_day.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                customProgressDialog = CustomProgressDialog.show(this@DailyReportActivity, getString(R.string.loading))
                // Same as the next-day button, one day earlier.
                getDailyData(selectTime-86400000)
            }
        })
        // A dialog still showing from before the pause is closed here, as only the new one is kept.
        customProgressDialog?.dismiss()
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        // First load for the stored day, after the click handlers and fragments are in place.
        getDailyData(selectTime)
    }

    private fun getDailyData(time: Long) {
        // The server gets seconds: integer division of 1,700,000,000,123 ms gives 1,700,000,000.
        NetworkMethods.DailyDataGet(
                SPUtil.get(this, "USERNAME", "").toString(),
                SPUtil.get(this, "TOKEN", "").toString(),
                time/1000,
                object : Observer<DailyDataBean> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(dailyDataBean: DailyDataBean) {
                        if (customProgressDialog != null) {
                            // Closes after 500 ms; the lambda reads customProgressDialog when it
                            // fires, so it dismisses whatever dialog the field holds at that
                            // moment.
                            Handler().postDelayed({
                                customProgressDialog!!.dismiss()
                            }, 500)
                        }
                        // 0 is success, 100003 opens the token-expired dialog, and any other code
                        // shows the server's msg text.
                        when (dailyDataBean.ret) {
                            0 -> {
                                //更新选择时间
                                selectTime = time
                                SPUtil.put(this@DailyReportActivity, "SELECTED_TIME",
                                        selectTime)
                                daily_date_tv.text = TimeChangeUtil.stampToDate2(selectTime)
                                if (dailyDataBean.data.hasNextDay == 0) {
                                    // INVISIBLE keeps the arrow's space in the layout, so the date
                                    // text does not shift.
                                    daily_next_day.visibility = View.INVISIBLE
                                } else {
                                    daily_next_day.visibility = View.VISIBLE
                                }
                                if (dailyDataBean.data.hasPreDay == 0) {
                                    daily_before_day.visibility = View.INVISIBLE
                                } else {
                                    daily_before_day.visibility = View.VISIBLE
                                }
                                // Sends the day's data with FLASH_DATA to EventBus subscribers.
                                EventBus.getDefault().post(DailyMsgEvent(dailyDataBean.data, DailyMsgEvent.FLASH_DATA))
                            }
                            100003 -> showTokenOverdueDialog()
                            else -> Toast.makeText(this@DailyReportActivity, dailyDataBean.msg, Toast.LENGTH_LONG).show()

                        }
                    }

                    // Network failure: same delayed dismissal and a generic toast; the selected
                    // day is unchanged.
                    override fun onError(e: Throwable) {
                        if (customProgressDialog != null) {
                            Handler().postDelayed({
                                customProgressDialog!!.dismiss()
                            }, 500)
                        }
                        Toast.makeText(this@DailyReportActivity, getString(R.string.no_network_top),
                                Toast.LENGTH_LONG).show()
                    }
                }
        )
    }

    /**
     * Creates new instances of both fragments on every call, stacks them in daily_context and
     * hides the one not matching isDimeShown. Button styling is set here only for the time case.
     */
    private fun setDefaultFragment() {
        fm = this@DailyReportActivity.fragmentManager
        transaction = fm.beginTransaction()
        dimeFragment = DailyDimensionFragment()
        timeFragment = DailyTimeFragment()
        transaction.add(R.id.daily_context, dimeFragment)
        transaction.add(R.id.daily_context, timeFragment)
        if (!isDimeShown){
            transaction.hide(dimeFragment)
            time_button.setBackgroundResource(R.drawable.choose_right_button_select)
            time_button.setTextColor(Color.WHITE)
            dime_button.setBackgroundResource(R.drawable.choose_left_button_up)
            dime_button.setTextColor(resources.getColor(R.color.chosen_color_green))
        }else{
            transaction.hide(timeFragment)
        }

        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // Yields 0L when nothing has been stored yet.
        selectTime = SPUtil.get(this@DailyReportActivity, "SELECTED_TIME", 0L) as Long
        // Must run before initView, since the click handlers use dimeFragment and timeFragment,
        // which are lateinit and would throw if unset.
        setDefaultFragment()
        initView()
    }

    override fun onPause() {
        super.onPause()
        // 暂停时移除两个Fragment
        fm = this@DailyReportActivity.fragmentManager
        transaction = fm.beginTransaction()
        // Removes the instances made by the last setDefaultFragment, so the next resume does not
        // stack a second pair in the container.
        transaction.remove(dimeFragment)
        transaction.remove(timeFragment)
        transaction.commit()
    }

    override fun onDestroy() {
        // Cancels every request still pending so no reply touches this finished screen.
        disposables.dispose()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
