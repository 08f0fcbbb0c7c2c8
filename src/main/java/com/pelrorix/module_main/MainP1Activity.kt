/*
 * Hosts two fragments for the home screen and loads one day's home data from the network at a
 * time. The day is a millisecond timestamp held in selectTime and saved under SELECTED_TIME. Every
 * load goes through getMainData, whether it comes from onResume, the previous-day or next-day
 * arrows, or the periodic refresh runnable. On a ret of 0, getMainData commits the new day, sets
 * the arrows' visibility, stores the three warning counters that ShakeActivity reads and posts a
 * MainMsgEvent for the fragments. The activity stays registered with EventBus from onCreate to
 * onDestroy, and two back presses within two seconds close the Bluetooth connection and end the
 * process.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_network.Bean.HomeDataGetBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main_p1.*

import org.greenrobot.eventbus.EventBus

/**
 * 首页Activity
 */

@Route(path = "/main/mainp1")
class MainP1Activity : BaseActivity() {

    private lateinit var mainFragment: MainFragment
    private lateinit var userChartFragment: UserChartFragment
    /**
     * Millisecond timestamp of the day on screen; it changes only after a successful response, so
     * a failed arrow click leaves the old day in place.
     */
    var selectTime: Long = 0
    var customProgressDialog: CustomProgressDialog? = null
    /**
     * Bound to the looper of the thread that constructs the activity, so the refresh and the
     * dialog dismissals run on the main thread.
     */
    var handler = Handler()
    /**
     * Reloads the current day; because getMainData reposts this runnable on each call, it keeps
     * firing every 120000 ms (two minutes) until onPause removes it.
     */
    var refresh = Runnable {
        getMainData(selectTime)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_p1)
        EventBus.getDefault().register(this)
        SPUtil.put(this, "HAS_FIRSTMAIN", false)
        initView()
    }

    //初始化布局
    @SuppressLint("CommitTransaction")
    private fun initView() {
        mainFragment = MainFragment()
        userChartFragment = UserChartFragment()
        fragmentManager.beginTransaction()
            .add(R.id.first, mainFragment)
            .add(R.id.second, userChartFragment)
            .commit()
        // Restores the last day that loaded successfully; if nothing was saved, the default 0L is
        // used.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        tv_show_select_time.text = TimeChangeUtil.stampToDateMD(selectTime)
        //左上导航菜单
        main_left_menu.setOnClickListener {
            ARouter.getInstance().build("/setting/setting").navigation()
        }
        //右上导航菜单
        main_shake_setting.setOnClickListener {

        }
        //点击切换至下一天的数据
        img_select_nextday.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            // Requests the following day, 86400000 ms (24 h) later; for example, 1000 becomes
            // 86401000, but selectTime moves only if the server answers with ret 0.
            getMainData(selectTime + 86400000)
        }
        //点击切换至上一天的数据
        img_select_yesterday.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            // Requests the previous day, 24 h earlier, under the same rule: the shown day changes
            // only on success.
            getMainData(selectTime - 86400000)
        }
        main_shake_setting.setOnClickListener {
            intent2Activity(ShakeActivity::class.java)
        }
    }

    //显示所选日期的数据
    override fun onResume() {
        super.onResume()
        // Every return to the foreground reloads the selected day, and getMainData restarts the
        // refresh timer.
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        getMainData(selectTime)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        // Stops the periodic refresh while the screen is not visible; onResume starts it again.
        handler.removeCallbacks(refresh)
        super.onPause()
    }

    //申请数据
    private fun getMainData(time: Long) {
        // Removing before posting keeps at most one pending refresh, so the two-minute wait
        // restarts from each load instead of stacking.
        handler.removeCallbacks(refresh)
        handler.postDelayed(refresh, 120000)
        // The counters are zeroed before the request, so if it fails, ShakeActivity reads zeros
        // rather than the previous day's values.
        SPUtil.put(this, "OVER_LOOK_WARN_COUNT", 0)
        SPUtil.put(this, "NEAR_WORK_WARN_COUNT", 0)
        SPUtil.put(this, "NEAR_WORK_TRUE_COUNT", 0)
        Log.e(
            "Main",
            SPUtil.get(this, "USERNAME", "").toString() + "-----" + time / 1000
        )
        // The server takes the day in seconds, hence time / 1000, together with the stored
        // username and token.
        NetworkMethods.HomeP1DataGet(
            SPUtil.get(this, "USERNAME", "").toString(), time / 1000, SPUtil.get(this, "TOKEN", "").toString(),
            object : Observer<HomeDataGetBean> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: HomeDataGetBean) {
                    // The dialog is closed 500 ms after the reply arrives, posted through handler.
                    if (customProgressDialog != null) {
                        handler.postDelayed({
                            customProgressDialog!!.dismiss()
                        }, 500)

                    }
                    when (t.ret) {
                        //状态码为0
                        0 -> {
                            // The requested day is committed to the field, the label and SPUtil
                            // only here, on ret 0.
                            selectTime = time
                            tv_show_select_time.text = TimeChangeUtil.stampToDateMD(time)
                            SPUtil.put(this@MainP1Activity, "SELECTED_TIME", time)
                            // A flag of 0 hides the arrow with INVISIBLE, which keeps its layout
                            // space so the date label does not shift.
                            if (t.data.hasPreDay == 0) {
                                img_select_yesterday.visibility = View.INVISIBLE
                            } else {
                                img_select_yesterday.visibility = View.VISIBLE
                            }
                            if (t.data.hasNextDay == 0) {
                                img_select_nextday.visibility = View.INVISIBLE
                            } else {
                                img_select_nextday.visibility = View.VISIBLE
                            }
                            SPUtil.put(this@MainP1Activity, "OVER_LOOK_WARN_COUNT", t.data.overWarnCount)
                            SPUtil.put(this@MainP1Activity, "NEAR_WORK_WARN_COUNT", t.data.nearWarnCountAll)
                            SPUtil.put(this@MainP1Activity, "NEAR_WORK_TRUE_COUNT", t.data.nearWarnCountSmart)
                            // The fragments receive the day's data through EventBus rather than
                            // through direct calls.
                            EventBus.getDefault().post(MainMsgEvent(t.data, MainMsgEvent.FLASH_DATA))
                        }
                        //token过期
                        100003 -> {
                            // An expired token is only reported as a BluetoothMsg; the response is
                            // not otherwise handled here.
                            EventBus.getDefault().post(BluetoothMsg("ACTION_TOKEN_NOUSE"))
                        }
                        else -> {
                            if (customProgressDialog != null) {
                                handler.postDelayed({
                                    customProgressDialog!!.dismiss()
                                }, 500)

                            }
                            Toast.makeText(this@MainP1Activity, t.msg, Toast.LENGTH_LONG).show()
                        }
                    }
                }

                // Network errors leave selectTime and the arrows unchanged and show a generic
                // message.
                override fun onError(e: Throwable) {
                    if (customProgressDialog != null) {
                        handler.postDelayed({
                            customProgressDialog!!.dismiss()
                        }, 500)
                    }
                    Toast.makeText(this@MainP1Activity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    /**
     * Nullable, but only ever set to true or false, so the !! in exitBy2Click does not throw.
     */
    private var isExit: Boolean? = false

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    /**
     * The first press arms a two-second window, and a Timer thread clears isExit when it ends. A
     * second press inside the window closes the GATT connection, finishes every activity that
     * ActivityCollector tracks and ends the process.
     */
    private fun exitBy2Click() {
        if (!isExit!!) {
            isExit = true
            Toast.makeText(
                this,
                R.string.exit_if_click_again, Toast.LENGTH_SHORT
            ).show()
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                    tExit.cancel()
                }
            }, 2000)
        } else {
            BluetoothLeService.bleManager.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }
}
