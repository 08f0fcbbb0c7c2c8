/*
 * Waits for the Bluetooth adapter to be switched on and for a device connection, then moves on. On
 * creation it asks the system to enable Bluetooth and schedules a fallback button to appear after
 * 15 seconds. A state-change receiver hides the button and cancels that timer when the adapter
 * turns on, and shows the button when it turns off. A success message on EventBus opens
 * UpdateDataActivity, while the button opens one of two main screens chosen by a stored TYPE
 * value. isFinish lets only the first of these exits run.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/wait_connect")
class WaitConnectDeviceActivity : BaseActivity(){
    /**
     * Passed to startActivityForResult, although onActivityResult reacts only to resultCode.
     */
    private val REQUEST_CODE_BLUETOOTH_ON = 1313 //打开蓝牙的请求码

    // 同一个Handler负责延时显示和取消，否则removeCallbacks无效
    private val handler = Handler()

    private val bleServiceReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            //蓝牙开关状态
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Acts only when the static adapter on BluetoothLeService is non-null;
                    // otherwise state changes are ignored.
                    if (BluetoothLeService.mBluetoothAdapter != null) {
                        if (BluetoothLeService.mBluetoothAdapter!!.isEnabled) {//已开启
                            findViewById<Button>(R.id.btn_wait_connect_bluetooth).visibility = View.INVISIBLE
                            // Cancels every pending post of showBluetoothButton. This works only while
                            // the same Handler and Runnable object are used.
                            handler.removeCallbacks(showBluetoothButton)
                        } else { //蓝牙关闭
                            // On switch-off the button is shown at once and another delayed show
                            // is queued.
                            findViewById<Button>(R.id.btn_wait_connect_bluetooth).visibility = View.VISIBLE
                            handler.postDelayed(showBluetoothButton, 15000)
                        }
                    }
                }
            }
        }
    }


    var showBluetoothButton = object : Runnable {
        override fun run() {
            findViewById<Button>(R.id.btn_wait_connect_bluetooth).visibility = View.VISIBLE
        }
    }

    /**
     * Set by whichever exit runs first, the button or the success event, so a second exit does not
     * start another activity or call finish again.
     */
    var isFinish = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the layout and receiver are set up, and unregistered in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_wait_connect_device)
        this.registerReceiver(bleServiceReceiver, makeGattUpdateIntentFilter())


        //OnActivityResult将可以接到用户是否手动打开过系统蓝牙
        val requestBluetoothOn = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(requestBluetoothOn, REQUEST_CODE_BLUETOOTH_ON)
        //15s类无蓝牙打开
        handler.postDelayed(showBluetoothButton, 15000)

        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked; any result other than RESULT_CANCELED, including
        // RESULT_OK, posts a scan-and-connect request.
        when (resultCode) {
            Activity.RESULT_CANCELED -> {
                findViewById<Button>(R.id.btn_wait_connect_bluetooth).visibility = View.VISIBLE
            }
            else -> {
                // 蓝牙被打开了
                EventBus.getDefault().post(BluetoothMsg("ACTION_SCAN_AND_CONNECT_BLE_DEVICE"))
            }
        }
    }


    private fun initView() {
        findViewById<Button>(R.id.btn_wait_connect_bluetooth).setOnClickListener {
            if(!isFinish){

                // Reads the stored TYPE with default 1: a value of 2 opens MainActivity, while 1,
                // a missing value or any other number opens MainP1Activity.
                val type  = SPUtil[this,"TYPE",1] as Int
                if(type == 2){
                    intent2Activity(MainActivity::class.java)
                }else{
                    intent2Activity(MainP1Activity::class.java)
                }
                isFinish = true
                finish()
            }
        }
    }


    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return intentFilter
    }

    override fun onDestroy() {
        // Removing the pending show first keeps the Runnable from calling findViewById on a
        // destroyed activity.
        handler.removeCallbacks(showBluetoothButton)
        unregisterReceiver(bleServiceReceiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_SCAN_AND_CONNECT_SUCCES" -> {
                if(!isFinish){
                    intent2Activity(UpdateDataActivity::class.java)
                    isFinish = true
                    finish()
                }
            }
        }
    }

    /**
     * Overrides without calling super, and the only matched action has an empty body, so no token
     * event leads to any action here.
     */
    override fun getTokenEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_TOKEN_NOUSE" -> {
            }
        }
    }

}
