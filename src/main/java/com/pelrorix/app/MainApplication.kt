/*
 * Initializes ARouter routing and starts BluetoothLeService when the application process is
 * created, after the base class setup in super.onCreate has run.
 */
package com.pelrorix.app

import android.app.Application
import android.content.Intent

import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.BaseApplication

class MainApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        //路由
        ARouter.init(this)
        //启动蓝牙服务
        var intent = Intent(this,BluetoothLeService::class.java)
        startService(intent)
    }

}
