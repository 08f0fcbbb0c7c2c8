/*
 * Application subclass that, after the base setup, logs a marker and starts BluetoothLeService as
 * soon as the app process starts.
 */
package com.pelrorix.module_main.debug

import android.content.Intent
import android.util.Log
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.BaseApplication

class MainApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        Log.e("st1234", "application")
        startService(Intent(this, BluetoothLeService::class.java))
    }
}
