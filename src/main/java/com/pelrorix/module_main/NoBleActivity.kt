/*
 * Shows a ripple animation while Bluetooth is off and moves to SwitchEquipmentActivity once the
 * adapter reports STATE_ON. A receiver for adapter state changes is registered in onResume and
 * unregistered in onPause. Two back presses within two seconds exit the app, as on the home
 * screen.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BaseActivity

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_no_ble.*

/**
 * 蓝牙未开启
 */
class NoBleActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_ble)
        //开启水滴波纹
        no_ble_water_ripple.startRippleAnimation()

    }

    //注册蓝牙通讯广播接收器
    override fun onResume() {
        // Listens only for adapter state changes while this screen is resumed; a change made
        // while it was paused is read here.
        registerReceiver(bleServiceReceiver, makeGattUpdateIntentFilter())
        // The synthetic intent carries no extras; this works because the receiver reads the
        // adapter's current state instead of the broadcast's extra.
        bleServiceReceiver.onReceive(this, Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        super.onResume()
    }

    /**
     * 蓝牙通讯广播接收器
     */
    @SuppressLint("MissingPermission")
    private val bleServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Intermediate and off states leave this screen in place; on STATE_ON it calls
                    // finish() so that Back does not return here.
                    if (BluetoothLeService.mBluetoothAdapter.state == BluetoothAdapter.STATE_ON) {
                        intent2Activity(SwitchEquipmentActivity::class.java)
                        finish()
                    }
                }
            }
        }
    }

    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return intentFilter
    }
    //解绑广播接收器
    override fun onPause() {
        // Pairs with the registerReceiver call in onResume; both must stay in matching lifecycle
        // callbacks.
        unregisterReceiver(bleServiceReceiver)
        super.onPause()
    }

    private var isExit: Boolean? = false

    //双击退出
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    // The first press arms a two-second window cleared by a Timer thread; a second press inside it
    // closes GATT, finishes all tracked activities and ends the process.
    private fun exitBy2Click() {
        if (!isExit!!) {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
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
