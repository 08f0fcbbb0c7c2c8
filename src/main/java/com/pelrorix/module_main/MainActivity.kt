/*
 * Shows one day's eye-use summary from the server for a selected millisecond timestamp and shows
 * the device battery state kept in SPUtil. onCreate registers with EventBus, wires clicks through
 * initView and builds dialogs in initDialog. onResume restores SELECTED_TIME and calls
 * HomeDataGet, which starts a two-minute reload loop on the shared handler. That handler also runs
 * the charging animation, the delayed progress dismissals and the staggered slide-in of up to
 * three problem items. Bluetooth connect and disconnect events re-run initBattery. Pressing back
 * twice within two seconds closes the GATT connection and ends the process.
 */
package com.pelrorix.module_main

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_network.Bean.HomeDataGetBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomDialog
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.MainEyeUseItem
import com.pelrorix.module_utils.CustomizeView.MainUseStatusButton
import com.pelrorix.module_utils.CustomizeView.ReasonDialog
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The class itself is the click listener, so every view wired in initView goes through the single
 * onClick dispatch below.
 */
@Route(path = "/main/main")
class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Compared in initBattery with the integer stored under BATTERY_STATE; any other stored value
     * leaves the battery text as it was.
     */
    private val BATTERY_STATE_FULL = 4//电池满
    private val BATTERY_STATE_CHARGE = 3//充电
    private var BATTERY_STATE_NORMAL = 0//非充电状态
    private val BATTERY_STATE_LOW = 1//电池低电量
    /**
     * Compared in setItemData with each problem item's mode; a mode outside these four leaves that
     * item's icon and texts unchanged.
     */
    private val MODE_DIS = 1001//距离
    private val MODE_ANGLE = 1002//角度
    private val MODE_LUX = 1003//亮度
    private val MODE_READTIME = 1004//用眼时长

    /**
     * True only during the two seconds after a first back press; a Timer thread sets it back to
     * false.
     */
    private var isExit: Boolean? = false
    /**
     * Created unshown in initDialog and later replaced by the instance returned from
     * CustomProgressDialog.show in onResume and the day arrows; each server response dismisses
     * whichever instance is current, 500 ms later.
     */
    internal var customProgressDialog: CustomProgressDialog? = null

    /**
     * Built in initDialog during onCreate and shown by the question-mark click.
     */
    private lateinit var dialog: Dialog
    private var upload_app_dialog: CustomDialog? = null

    /**
     * Set by the Bluetooth disconnect event and cleared by the real-time battery event; the
     * charging animation stops reposting itself while it is true.
     */
    var isDisconnect: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must happen before any event is posted to this screen; onDestroy is the matching
        // unregister.
        EventBus.getDefault().register(this@MainActivity)
        SPUtil.put(this@MainActivity, "HAS_FIRSTMAIN", false)
        Log.e("onCreate", SPUtil.get(this@MainActivity, "ADDRESS", "") as String)
        // initView runs initBattery, which already uses handler; this works because handler is a
        // property, set up when the activity is constructed.
        initView()
        initDialog()
    }

    override fun onResume() {
        super.onResume()

        // The stored value is in milliseconds and reads as 0 when nothing has been saved yet; only
        // a successful load writes it back.
        selectTime = SPUtil.get(this@MainActivity, "SELECTED_TIME", 0L)as Long
        findViewById<TextView>(R.id.tv_show_select_time).setText(TimeChangeUtil.stampToDate2(selectTime))
        // 数据刷新之前  先显示进度
        if (customProgressDialog != null) {
            // Shows a new dialog only if none is showing, so a dialog opened by a day arrow is not
            // stacked with a second one.
            if (!customProgressDialog!!.isShowing) {
                customProgressDialog = CustomProgressDialog.show(this@MainActivity, getString(R.string.loading))
            }
            Log.e("showLog", "111")
        }

        // Also restarts the two-minute reload, which onPause cancelled.
        HomeDataGet(selectTime)
        initBattery()

        // A null bleManager is treated like a disconnected one. initBattery skips its own
        // connection check when the manager is null, so this else branch is what resets the text
        // in that case.
        if (BluetoothLeService.bleManager != null) {
            if (!BluetoothLeService.bleManager.isConnected) {
                handler.removeCallbacks(ele_animRunnable)
                findViewById<TextView>(R.id.main_battery_life).setText(R.string.default_battery_life)
            }
        } else {
            handler.removeCallbacks(ele_animRunnable)
            findViewById<TextView>(R.id.main_battery_life).setText(R.string.default_battery_life)
        }
    }

    override fun onPause() {
        // Stops both self-reposting loops while the screen is hidden. onResume starts the refresh
        // again through HomeDataGet and the charging loop through initBattery.
        handler.removeCallbacks(refresh)
        handler.removeCallbacks(ele_animRunnable)
        super.onPause()
    }

    /**
     * Millisecond timestamp of the day on screen. It changes only when the server answers with ret
     * 0, so a failed or rejected request keeps the previous day.
     */
    var selectTime: Long = 0

    /**
     * Reads selectTime when it fires, not when it was created, so the periodic reload follows
     * whichever day last loaded.
     */
    var refresh: Runnable = Runnable { HomeDataGet(selectTime) }

    /**
     * Fetches and renders the summary for the given day. Every call re-arms the reload timer, so
     * it also restarts the periodic refresh. The Observer callbacks update views directly.
     */
    private fun HomeDataGet(time: Long) {
        // Removing first keeps at most one reload pending; 2 * 60 * 1000 is 120000 ms, two minutes
        // after this call.
        handler.removeCallbacks(refresh)
        handler.postDelayed(refresh, 2 * 60 * 1000L)
        Log.e(
            "main",
            System.currentTimeMillis().toString()
        )
        // The server receives seconds: time / 1000, so 86,400,000 ms is sent as 86,400.
        NetworkMethods.HomeDataGet(SPUtil.get(this@MainActivity, "USERNAME", "").toString(),
            time / 1000,
            SPUtil.get(this@MainActivity, "TOKEN", "").toString(),
            object : Observer<HomeDataGetBean> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: HomeDataGetBean) {

                    // 数据刷新之后
                    if (customProgressDialog != null) {
                        // Runs through handler after 500 ms, whichever of the branches below is
                        // taken.
                        handler.postDelayed({
                            customProgressDialog!!.dismiss()
                        }, 500)
                    }
                    // A null ret throws here; only 0 renders data, and 100003 and every other code
                    // take the branches further down.
                    when (t.ret!!) {
                        0 -> {
                            // The requested day becomes the current one only here, after the
                            // server accepted it.
                            selectTime=time
                            findViewById<TextView>(R.id.tv_show_select_time).setText(TimeChangeUtil.stampToDate2(time))
                            SPUtil.put(this@MainActivity, "SELECTED_TIME", time)
                            // INVISIBLE keeps the arrow's space in the layout, so the date text
                            // does not shift when a neighbouring day is missing.
                            if (t.data.hasPreDay==0){
                                findViewById<ImageView>(R.id.img_select_yesterday).setVisibility(View.INVISIBLE)
                            }else{
                                findViewById<ImageView>(R.id.img_select_yesterday).setVisibility(View.VISIBLE)
                            }
                            if (t.data.hasNextDay==0){
                                findViewById<ImageView>(R.id.img_select_nextday).setVisibility(View.INVISIBLE)
                            }else{
                                findViewById<ImageView>(R.id.img_select_nextday).setVisibility(View.VISIBLE)
                            }
                            // lastUpdateTime is in seconds; the value 0 is then replaced by the
                            // no-data text just below.
                            findViewById<TextView>(R.id.main_sync_time).text =
                                TimeChangeUtil.stampToDate(t.data.lastUpdateTime!! * 1000)
                            // 最后同步的时间为0 说明未同步
                            if (t.data.lastUpdateTime!!.toInt() == 0) {
                                findViewById<TextView>(R.id.main_sync_time_tip).visibility = View.GONE
                                findViewById<TextView>(R.id.main_sync_time).text =
                                    getString(R.string.sync_no_data)
                            } else {
                                findViewById<TextView>(R.id.main_sync_time_tip).visibility = View.VISIBLE
                            }

                            //state为-1 和 overview 为2的时候 都表示暂无数据
                            when (t.data.state) {
                                -1 -> {
                                    // A state outside -1 to 2 matches no branch and leaves the
                                    // previous status text and background.
                                    findViewById<TextView>(R.id.main_tv_use_eye_status).setText(R.string.no_data)
                                    findViewById<RelativeLayout>(R.id.main_rl_has_background).setBackgroundResource(R.mipmap.excellent)

                                }
                                0 -> {
                                    findViewById<TextView>(R.id.main_tv_use_eye_status).setText(R.string.excellent)
                                    findViewById<RelativeLayout>(R.id.main_rl_has_background).setBackgroundResource(R.mipmap.excellent)
                                }
                                1 -> {
                                    findViewById<TextView>(R.id.main_tv_use_eye_status).setText(R.string.good)
                                    findViewById<RelativeLayout>(R.id.main_rl_has_background).setBackgroundResource(R.mipmap.good)
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.main_tv_use_eye_status).setText(R.string.bad)
                                    findViewById<RelativeLayout>(R.id.main_rl_has_background).setBackgroundResource(R.mipmap.bad)
                                }
                            }

                            // overview        0-优秀  1-存在问题  2-暂无数据
                            when (t.data.overview) {
                                -1 -> {//暂无数据
                                    // The -1 and 2 cases differ only here: -1 shows main_text and
                                    // hides main_text_one, and 2 does the reverse. Both show the
                                    // no-data panel.
                                    findViewById<TextView>(R.id.main_text).setVisibility(View.VISIBLE)
                                    findViewById<LinearLayout>(R.id.main_text_one).setVisibility(View.INVISIBLE)
                                    findViewById<RelativeLayout>(R.id.main_today_important_no_data).visibility = View.VISIBLE
                                    findViewById<RelativeLayout>(R.id.main_today_important_excellent).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_1).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_2).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.main_today_status).visibility = View.GONE
                                }
                                // Shows the status row with the day's lux and reading minutes, and
                                // hides all three problem items.
                                0 -> {
                                    findViewById<RelativeLayout>(R.id.main_today_important_no_data).visibility = View.GONE
                                    findViewById<RelativeLayout>(R.id.main_today_important_excellent).visibility = View.VISIBLE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_1).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_2).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.main_today_status).visibility = View.VISIBLE
                                    findViewById<MainUseStatusButton>(R.id.excellent_lux).setEyeUseData(t.data.lux.toString() + " lux")
                                    findViewById<MainUseStatusButton>(R.id.excellent_time).setEyeUseData(t.data.readTime.toString() + " min")
                                }
                                // Everything is hidden first; the items become visible only when
                                // the handler messages below arrive, each with its slide-in
                                // animation.
                                1 -> {
                                    findViewById<RelativeLayout>(R.id.main_today_important_no_data).visibility = View.GONE
                                    findViewById<RelativeLayout>(R.id.main_today_important_excellent).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_1).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_2).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.main_today_status).visibility = View.GONE

                                    // A null problemList throws. Only the first three entries are
                                    // shown; for example, five entries still fill items 1 to 3
                                    // only.
                                    if (t.data.problemList!!.isNotEmpty()) {
                                        setItemData(
                                            findViewById(R.id.main_eye_use_item_1), t.data.problemList!![0].mode,
                                            t.data.problemList!![0].startTime!!, t.data.problemList!![0].endTime!!
                                        )
                                        // Messages 0, 1 and 2 go out at 0, 500 and 1000 ms, so the
                                        // items slide in one after another.
                                        handler.sendEmptyMessage(0)
                                    }
                                    if (t.data.problemList!!.size >= 2) {
                                        setItemData(
                                            findViewById(R.id.main_eye_use_item_2), t.data.problemList!![1].mode,
                                            t.data.problemList!![1].startTime!!, t.data.problemList!![1].endTime!!
                                        )
                                        handler.sendEmptyMessageDelayed(1, 500L)
                                    }
                                    if (t.data.problemList!!.size >= 3) {
                                        setItemData(
                                            findViewById(R.id.main_eye_use_item_3), t.data.problemList!![2].mode,
                                            t.data.problemList!![2].startTime!!, t.data.problemList!![2].endTime!!
                                        )
                                        handler.sendEmptyMessageDelayed(2, 1000L)
                                    }
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.main_text).setVisibility(View.INVISIBLE)
                                    findViewById<LinearLayout>(R.id.main_text_one).setVisibility(View.VISIBLE)
                                    findViewById<RelativeLayout>(R.id.main_today_important_no_data).visibility = View.VISIBLE
                                    findViewById<RelativeLayout>(R.id.main_today_important_excellent).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_1).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_2).visibility = View.GONE
                                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.main_today_status).visibility = View.GONE
                                }
                            }
                        }

                        // Only posts ACTION_TOKEN_NOUSE to other EventBus subscribers; no view on
                        // this screen changes.
                        100003 -> EventBus.getDefault().post(BluetoothMsg("ACTION_TOKEN_NOUSE"))

                        else -> {
                            if (customProgressDialog != null) {
                                handler.postDelayed({
                                    customProgressDialog!!.dismiss()
                                }, 500)
                            }
                            // Shows the server's own message text for any other ret value.
                            Toast.makeText(this@MainActivity, t.msg, Toast.LENGTH_LONG).show()
                        }
                    }

                }

                // selectTime is not changed, and the reload posted at the start of HomeDataGet
                // stays pending, so the same day is tried again two minutes later.
                override fun onError(e: Throwable) {
                    if (customProgressDialog != null) {
                        handler.postDelayed({
                            customProgressDialog!!.dismiss()
                        }, 500)
                    }
                    findViewById<TextView>(R.id.main_tv_use_eye_status).setText(R.string.no_data)
                    findViewById<RelativeLayout>(R.id.main_rl_has_background).setBackgroundResource(R.mipmap.excellent)
                    findViewById<RelativeLayout>(R.id.main_today_important_no_data).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.main_today_important_excellent).visibility = View.GONE
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_1).visibility = View.GONE
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_2).visibility = View.GONE
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_3).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.main_today_status).visibility = View.GONE
                    Toast.makeText(this@MainActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Unregisters first, so this activity receives none of the events that follow, then posts the
     * request to drop the Bluetooth device connection.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this@MainActivity)
        EventBus.getDefault().post(BluetoothMsg("ACTION_TO_DISCONNECT_BLE_DEVICE"))
        super.onDestroy()
    }

    /**
     * Wires every clickable view to onClick. selectTime is still 0 here, so the date text shows
     * stampToDate2(0) until onResume sets the stored day.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.main_dailyReport_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.main_question_mark).setOnClickListener(this)
        findViewById<ImageView>(R.id.main_shake_setting).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.main_toolbox).setOnClickListener(this)
        findViewById<ImageView>(R.id.main_left_menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_select_nextday).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_select_yesterday).setOnClickListener(this)
        findViewById<MainUseStatusButton>(R.id.excellent_time).setOnClickListener(this)
        findViewById<MainUseStatusButton>(R.id.excellent_lux).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.health_title).setOnClickListener(this)

        initBattery()
        findViewById<TextView>(R.id.tv_show_select_time).setText(TimeChangeUtil.stampToDate2(selectTime))
    }

    /**
     * Charging animation, one frame per second. It reposts itself before drawing, and it stops
     * only when removed from handler or when isDisconnect is true.
     */
    private var ele_animRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isDisconnect) {
                handler.postDelayed(this, 1000)
                eleNum++
                if (eleNum % 3 == 0) {
                    findViewById<TextView>(R.id.main_battery_life).setText("充电中.")
                } else if (eleNum % 3 == 1) {
                    findViewById<TextView>(R.id.main_battery_life).setText("充电中..")
                } else {
                    findViewById<TextView>(R.id.main_battery_life).setText("充电中...")
                }
            }
        }
    }

    /**
     * Never reset; only its remainder mod 3 matters.
     */
    private var eleNum = 0
    /**
     * Renders the battery text from the last values saved in SPUtil, not from the device directly.
     * It starts the charging animation only in the charging state and ends by showing the default
     * text whenever a non-null manager reports no connection.
     */
    private fun initBattery() {
        // If nothing is stored yet, the state reads as charging and the percent as 0.
        val ele_state = SPUtil.get(this@MainActivity, "BATTERY_STATE", BATTERY_STATE_CHARGE)as Int
        val ele_percent = SPUtil.get(this@MainActivity, "BATTERY_PERCENT", 0)as Int
        Log.e("initBattery", ele_state.toString() + "---" + ele_percent.toString())

        if (ele_state == BATTERY_STATE_FULL) {
            handler.removeCallbacks(ele_animRunnable)
            findViewById<TextView>(R.id.main_battery_life).setText(R.string.full_battery_life)
        } else if (ele_state == BATTERY_STATE_CHARGE) {
            handler.removeCallbacks(ele_animRunnable)
            // Removing and then reposting keeps a single animation loop; its first frame is drawn
            // 1 s later, over the charge text set on the next line.
            handler.postDelayed(ele_animRunnable, 1000)
            findViewById<TextView>(R.id.main_battery_life).setText(R.string.charge_battery_life)
            // The text colour is set only in the charging and low branches, so the full and normal
            // states keep whatever colour was set last.
            findViewById<TextView>(R.id.main_battery_life).setTextColor(Color.parseColor("#FFFFFF"))
        } else if (ele_state == BATTERY_STATE_NORMAL) {
            handler.removeCallbacks(ele_animRunnable)
            findViewById<TextView>(R.id.main_battery_life).setText("$ele_percent%")
        } else if (ele_state == BATTERY_STATE_LOW) {
            handler.removeCallbacks(ele_animRunnable)
            findViewById<TextView>(R.id.main_battery_life).setText(R.string.low_battery_life)
            findViewById<TextView>(R.id.main_battery_life).setTextColor(Color.parseColor("#D0021B"))
        }

        // 如果没有连接蓝牙 恢复显示默认的内容
        if (BluetoothLeService.bleManager != null && !BluetoothLeService.bleManager.isConnected) {
            handler.removeCallbacks(ele_animRunnable)
            findViewById<TextView>(R.id.main_battery_life).setText(R.string.default_battery_life)
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates it, which is the main
     * thread for an activity property. It carries the reload, the charging loop, the dialog
     * dismissals and these item messages.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The what codes 0, 1 and 2 match the three problem items posted from onNext.
            when (msg.what) {
                0 -> {
                    val mAnimation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.button_right_into)
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_1).startAnimation(mAnimation)
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_1).setVisibility(View.VISIBLE)
                }
                1 -> {
                    val mAnimation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.button_right_into)
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_2).startAnimation(mAnimation)
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_2).setVisibility(View.VISIBLE)
                }
                2 -> {
                    val mAnimation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.button_right_into)
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_3).visibility = View.VISIBLE
                    findViewById<MainEyeUseItem>(R.id.main_eye_use_item_3).startAnimation(mAnimation)
                }
            }
        }
    }

    /**
     * Must run before the question mark is clicked, since dialog is lateinit.
     */
    private fun initDialog() {
        dialog = ReasonDialog.createDailyDialog(this)
        customProgressDialog = CustomProgressDialog(this)
    }

    //蓝牙数据回调监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_BLE_DEVICE_DISCONNECTED" -> {
                // Stops the charging loop at its next tick. initBattery then shows the default
                // text if the manager reports no connection.
                isDisconnect = true
                initBattery()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataEvent(event: BleDataEvent) {
        when (event.action) {
            BleDataEvent.ACTION_REAL_TIME_ELE_STATE -> {//设备已连接
                // Lets the charging loop run again, and initBattery starts it if the stored state
                // is charging.
                isDisconnect = false
                initBattery()
            }
        }
    }

    /**
     * Dispatches by view id; v is assumed non-null.
     */
    override fun onClick(v: View?) {
        when {
            v!!.id == R.id.main_dailyReport_img -> {//查看日报
                // The flag defaults to true, so the guide opens instead of the daily report until
                // another screen stores false. DAILY_TIME is reset to 0 before opening the report.
                val has_first_daily = SPUtil.get(this@MainActivity, "HAS_FIRSTDAILY", true)as Boolean
                if (has_first_daily) {
                    ARouter.getInstance().build("/guide/guideDaily").navigation()
                } else {
                    ARouter.getInstance().build("/daily/daily")
                        .withString("key", "dime").navigation()
                    SPUtil.put(this@MainActivity, "DAILY_TIME", 0)
                }
            }
            v.id == R.id.main_question_mark -> {//今日重要事项的 问号
                dialog.show()
            }
            v.id == R.id.main_toolbox -> {//进入工具箱
                ARouter.getInstance().build("/toolbox/toolbox").navigation()
            }
            v.id == R.id.main_left_menu -> {//进入设置
                ARouter.getInstance().build("/setting/setting").navigation()
            }
            v.id == R.id.img_select_nextday -> {//明天数据
                // Replaces the dialog reference, so the dismissal in HomeDataGet acts on this new
                // dialog.
                customProgressDialog = CustomProgressDialog.show(this@MainActivity, getString(R.string.loading))
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an Int before it is added to
                // the Long. selectTime itself moves only if the server accepts that day.
                HomeDataGet(selectTime+24 * 60 * 60 * 1000)
            }
            v.id == R.id.img_select_yesterday -> {//昨天数据
                customProgressDialog = CustomProgressDialog.show(this@MainActivity, getString(R.string.loading))
                HomeDataGet(selectTime-24 * 60 * 60 * 1000)
            }
            v.id == R.id.excellent_lux -> {//点击亮度入口
                // Opening one button's data forces the other to show data as true, while the
                // clicked one toggles its own state.
                findViewById<MainUseStatusButton>(R.id.excellent_time).setEyeUseShowData(true)
                findViewById<MainUseStatusButton>(R.id.excellent_lux).setEyeUseShowData(!findViewById<MainUseStatusButton>(R.id.excellent_lux).showData)
            }
            v.id == R.id.excellent_time -> {//点击用眼时长
                findViewById<MainUseStatusButton>(R.id.excellent_lux).setEyeUseShowData(true)
                findViewById<MainUseStatusButton>(R.id.excellent_time).setEyeUseShowData(!findViewById<MainUseStatusButton>(R.id.excellent_time).showData)
            }
            v.id == R.id.main_shake_setting -> {//进入设置提醒
                ARouter.getInstance().build("/daily/shake").navigation()
            }
            // Same daily-report entry as the report image above.
            v.id == R.id.health_title -> {//查看日报
                val has_first_daily = SPUtil.get(this@MainActivity, "HAS_FIRSTDAILY", true)as Boolean
                if (has_first_daily) {
                    ARouter.getInstance().build("/guide/guideDaily").navigation()
                } else {
                    ARouter.getInstance().build("/daily/daily")
                        .withString("key", "dime").navigation()
                    SPUtil.put(this@MainActivity, "DAILY_TIME", 0)
                }
            }
        }
    }

    /**
     * Fills one problem item from the server's start and end times in seconds. A click on it opens
     * the guide, or the daily report keyed to the hour of startTime.
     */
    fun setItemData(item: MainEyeUseItem, mode: Int, startTime: Long, endTime: Long) {
        // Times are multiplied by 1000 because the formatter takes milliseconds.
        item.setItemTime(TimeChangeUtil.stampToDateHM(startTime * 1000) + "-" + TimeChangeUtil.stampToDateHM(endTime * 1000))
        item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val has_first_daily = SPUtil.get(this@MainActivity, "HAS_FIRSTDAILY", true)as Boolean
                if (has_first_daily) {
                    ARouter.getInstance().build("/guide/guideDaily").navigation()
                } else {
                    ARouter.getInstance().build("/daily/daily")
                        .withString("key", "time").navigation()
                    // Date.hours gives the start's hour in the device's local time zone, 0 to 23,
                    // which the daily screen reads from DAILY_TIME.
                    SPUtil.put(this@MainActivity, "DAILY_TIME", Date(startTime * 1000).hours)
                }
            }
        })
        if (mode == MODE_DIS) {//距离
            item.setLeft_img(R.mipmap.distance)
            item.setTextRightReasonTitle(getString(R.string.eye_distance))
            item.setTextRightReason(getString(R.string.eye_distance_reason))
        } else if (mode == MODE_ANGLE) {//角度
            item.setLeft_img(R.mipmap.angle)
            item.setTextRightReasonTitle(getString(R.string.eye_angle))
            item.setTextRightReason(getString(R.string.eye_angle_reason))

        } else if (mode == MODE_LUX) {//亮度
            item.setLeft_img(R.mipmap.illumination)
            item.setTextRightReasonTitle(getString(R.string.eye_lux))
            item.setTextRightReason(getString(R.string.eye_lux_reason))

        } else if (mode == MODE_READTIME) {//时长
            item.setLeft_img(R.mipmap.time)
            item.setTextRightReasonTitle(getString(R.string.eye_time))
            item.setTextRightReason(getString(R.string.eye_time_reason))
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    /**
     * The first press arms a two-second window and shows a toast. A second press inside that
     * window closes GATT, finishes every collected activity and ends the process.
     */
    private fun exitBy2Click() {
        if (!isExit!!) {
            isExit = true // 准备退出
            Toast.makeText(this@MainActivity, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            // A new Timer is created for each first press; cancelling it inside its own task ends
            // that Timer's thread after it resets the flag.
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                    tExit.cancel()
                }
            }, 2000)
        } else {
            // The safe call skips closing GATT when no bleManager exists.
            BluetoothLeService.bleManager?.closeBluetoothGatt()
            ActivityCollector.finishAll()
            this@MainActivity.finish()
            System.exit(0)
        }
    }
}
