/*
 * A device-selection screen that gets Bluetooth and coarse location enabled, lists scanned BLE
 * devices from EventBus BleResult events, and on a tap chooses, by device name and reported
 * version, whether to bind at once, fetch calibration data from the network and reconnect, or
 * offer a firmware upgrade. Control is event-driven: the screen posts BluetoothMsg actions on
 * EventBus and reacts to actions posted back (bind success or failure, write success or failure,
 * DFU init, DFU update). Handler timeouts (dialogRunnable, dfuFailureRunnable, intentHandle)
 * report failure or navigate when no reply comes. Shared state lives in boolean fields and in
 * SPUtil keys such as ADDRESS, TYPE, FIRMWARE_VERSION and NEED_DFU_NINT. Upgrades run through the
 * Nordic DFU service, whose progress listener is registered only between onResume and onPause.
 */
package com.pelrorix.module_main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.FragmentTransaction
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_ble.DfuService
import com.pelrorix.module_network.Bean.FwGetBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomDialog
import com.pelrorix.module_utils.CustomizeView.DfuDialogFragment
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BleResult
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_switch_equipment.*

import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ARouter registers this activity under the path below, so other screens open it by that path
 * rather than by class.
 */
@Route(path = "/main/switchDevice")
class SwitchEquipmentActivity : BaseActivity() {
    /**
     * The activity's own copy of scan results. ACTION_DEVICE_LIST replaces it with a new filtered
     * list each time, and the adapter receives a separately sorted copy, so this list and the
     * adapter's list are different objects.
     */
    private var deviceList: MutableList<BleResult>? = null
    /**
     * Assigned in initView, which builds a new adapter each time it runs.
     */
    private lateinit var deviceAdapter: DeviceAdapter
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; they only need to
     * differ from other codes this activity uses.
     */
    private val REQUEST_CODE_BLUETOOTH_ON = 1314
    private val PERMISSION_REQUEST_COARSE_LOCATION = 1
    /**
     * A FragmentTransaction can be committed only once, so showDfuDialog replaces this with a
     * fresh transaction before each show.
     */
    private var fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
    private var dfuDialogFragment: DfuDialogFragment? = null
    /**
     * Passed to getFwData to select what happens after the firmware data arrives: TOCONNECT
     * reconnects, TODFU shows the upgrade prompt.
     */
    private val TOCONNECT = 5
    private val TODFU = 6
    /**
     * Set to true only in the upgrade prompt's positive button. The failure and success paths
     * check it before dismissing the fragment.
     */
    private var isDfuDialogShown = false
    /**
     * Armed by the first back press in exitBy2Click and reset by a Timer thread 2 s later.
     */
    private var isExit: Boolean? = false
    /**
     * Set once intentHandle is queued and never cleared here, so repeated bind-success events
     * queue only one navigation.
     */
    private var hasToMain = false //用于防止多次操作
    private var myDialog: ProgressDialog? = null
    /**
     * Set on the first device tap. From then on, BluetoothMsg ACTION_CLEAR_LIST stops pruning the
     * list.
     */
    private var isClick = false
    /**
     * Keeps more than one connection-failure alert from stacking while one is open.
     */
    private var isDialogShow = false
    /**
     * Set when ACTION_DFU_UPDATA starts the DFU service and cleared by abortDfu, so repeated
     * update events start only one upgrade.
     */
    private var isDfu = false
    /**
     * True from ACTION_DFU_INIT until a write result arrives or the 30 s watchdog fires. It tells
     * ACTION_WRITE_SUCCESS and ACTION_WRITE_FAILE whether the init sequence is in progress.
     */
    private var isNotify = false
    /**
     * Address of the tapped device. The init and write-success paths write it back into ADDRESS.
     */
    private var mDeviceAddress:String? = null
    /**
     * Throttle timestamp for list updates. It starts at onCreate time, so device events in the
     * first 1100 ms are dropped.
     */
    private var time = 0L
    /**
     * The named runnables are posted through this one handler because removeCallbacks only cancels
     * posts made on the same handler. One-off delays elsewhere use throwaway Handler instances and
     * cannot be cancelled.
     */
    @SuppressLint("HandlerLeak")
    private val handle = object :Handler(){
        override fun handleMessage(msg: Message?) {

            // No messages are handled; the handler is used only to post and cancel runnables.
            super.handleMessage(msg)
        }
    }

    /**
     * Connection timeout, posted with a 15 s or 35 s delay. It acts only if the progress dialog is
     * still up: it clears ADDRESS and posts bind failure, and the failure handler then dismisses
     * the dialog and shows the alert. Bind success, bind failure and the network callbacks remove
     * it.
     */
    internal var dialogRunnable = Runnable {
        if(myDialog!!.isShowing){
            SPUtil.put(baseContext,"ADDRESS","")
            EventBus.getDefault().post(BluetoothMsg("ACTION_BIND_CONNECT_BLE_FAILD"))
        }
    }

    /**
     * Receives DFU progress while the activity is resumed. Most callbacks only log. Progress is
     * forwarded to the fragment, completion stops the service and starts the second connect, and
     * an error stops the service and closes the fragment.
     */
    private val mDfuProgressListener = object : DfuProgressListener{
        override fun onDeviceConnecting(deviceAddress: String) {
            Log.e("dfu","onDeviceConnecting")
        }
        override fun onDeviceConnected(deviceAddress: String) {
            Log.e("dfu","onDeviceConnected")
        }
        override fun onDfuProcessStarting(deviceAddress: String) {
            Log.e("dfu","onDfuProcessStarting")
        }
        override fun onDfuProcessStarted(deviceAddress: String) {
            Log.e("dfu","onDfuProcessStarted")
        }
        override fun onEnablingDfuMode(deviceAddress: String) {
            Log.e("dfu","onEnablingDfuMode")
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            // dfuDialogFragment is created in onCreate, before any upgrade can start, so it is set
            // here. Percent is passed through unchanged.
            dfuDialogFragment!!.setProgress(percent)

        }

        override fun onFirmwareValidating(deviceAddress: String) {
            Log.e("dfu","onFirmwareValidating")
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
            Log.e("dfu","onDeviceDisconnecting")
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
            Log.e("dfu","onDeviceDisconnected")
        }

        override fun onDfuCompleted(deviceAddress: String) {
            Log.e("dfu","onDfuCompleted")
            // Clears isDfu so a later ACTION_DFU_UPDATA can start a new upgrade, and stops
            // DfuService.
            abortDfu()
            // The fragment stays open with indeterminate progress while the device is reconnected
            // after the upgrade.
            dfuDialogFragment!!.progressBar.setIndeterminate(true)
            // The second connect is posted 1 s after completion, on an uncancellable handler, so
            // it fires even if the screen changes in between.
            Handler().postDelayed({
                EventBus.getDefault().post(BluetoothMsg("ACTION_DFU_COONNECT_SECOND"))//第二次连接
            },1000)
        }
        override fun onDfuAborted(deviceAddress: String) {
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            Log.e("dfu","onError")
            // Same cleanup as completion, but the fragment is closed and the user must tap upgrade
            // again.
            abortDfu()
            dfuDialogFragment!!.dismiss()
            Toast.makeText(this@SwitchEquipmentActivity,"升级失败，请重新点击升级。",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 30 s watchdog armed by ACTION_DFU_INIT. It does anything only while isNotify is still true,
     * that is, when neither ACTION_WRITE_SUCCESS nor ACTION_WRITE_FAILE has cleared the flag. A
     * write failure while the flag is set runs it at once.
     */
    val dfuFailureRunnable = Runnable {
        // The flag is cleared first, so if the runnable runs again, the second run does nothing.
        if(isNotify){
            isNotify = false
            if(isDfuDialogShown){
                dfuDialogFragment!!.dismiss()
            }
            if(myDialog!!.isShowing){
                myDialog!!.dismiss()
            }
            // Clearing ADDRESS keeps the failed device from being used as the saved address.
            SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS","")
            Toast.makeText(this@SwitchEquipmentActivity,"升级失败，请重新点击升级。",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Upgrade prompt. NEED_DFU_NINT is set before the user answers. The positive button shows a
     * non-cancelable progress fragment and sets isDfuDialogShown, so later failure paths know to
     * dismiss it. The negative button ends the process.
     */
    private fun showDfuDialog(result:BleResult){
        SPUtil.put(this@SwitchEquipmentActivity,"NEED_DFU_NINT",true)
        val builder =  CustomDialog.Builder(this@SwitchEquipmentActivity)
        builder.setMessage(getString(R.string.toast_dfu_dialog_tip))
        builder.setTitle(getString(R.string.toast_dfu_dialog_title))

        //设置你的操作事项
        builder.setPositiveButton(getString(R.string.upata_now)
        ) { dialog, which ->
            isDfuDialogShown = true
            // DialogFragment.show commits the transaction it is given, so each show needs a new
            // one.
            fragmentTransaction = fragmentManager.beginTransaction()
            dfuDialogFragment!!.show(fragmentTransaction, "EditDialog")
            dfuDialogFragment!!.isCancelable = false
            // The fragment is made non-cancelable before the first DFU connect is posted, so back
            // cannot close it while the upgrade runs.
            EventBus.getDefault().post(BluetoothMsg(result,"ACTION_DFU_COONNECT_FIRST"))//第一次连接
            dialog.cancel()
        }
        builder.setNegativeButton(getString(R.string.exit_app))
        {
            dialog, which ->
            dialog.cancel()
            // Declining the upgrade ends the whole process, not just this screen.
            System.exit(0)

        }
        builder.create().show()
    }


    /**
     * Navigation after a successful bind, posted 2 s after ACTION_BIND_CONNECT_BLE_SUCCES.
     * HAS_FIRSTMAIN defaults to true, so while the key is unset the guide screen opens. Otherwise
     * TYPE 2 opens MainActivity and any other TYPE opens MainP1Activity.
     */
    var intentHandle:Runnable = Runnable {
        myDialog!!.dismiss()
        val hasFristMain = SPUtil[this@SwitchEquipmentActivity,"HAS_FIRSTMAIN",true] as Boolean
        if (hasFristMain){
            ARouter.getInstance().build("/guide/mainGuide").navigation()
            finish()
        } else {
            val type = SPUtil[this@SwitchEquipmentActivity,"TYPE",1] as Int
            if (type ==2){
                intent2Activity(MainActivity::class.java)
            }else{
                intent2Activity(MainP1Activity::class.java)
            }
            finish()
        }
    }




    /**
     * Receives only adapter state changes (see makeGattUpdateIntentFilter). isEnabled is true only
     * in the on state, so every other reported state, including the turning states, sends the user
     * to NoBleActivity. Nothing happens while BluetoothLeService has no adapter.
     */
    private val bleServiceReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    if (BluetoothLeService.mBluetoothAdapter != null){
                        if (BluetoothLeService.mBluetoothAdapter!!.isEnabled){
                            // When Bluetooth comes back on, the pending upgrade watchdog is
                            // cancelled and a new scan starts.
                            handle.removeCallbacks(dfuFailureRunnable)
                            EventBus.getDefault().post(BluetoothMsg("ACTION_SCAN_BLE_DEVICE"))
                        }else{
                            intent2Activity(NoBleActivity::class.java)
                            finish()
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onPause() {
        // While paused, DFU progress and completion are not delivered to this listener. onResume
        // registers it again.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener)
        super.onPause()
    }

    /**
     * Used by both the completion and the error callback. It does not dismiss the fragment; each
     * caller handles that.
     */
    private fun abortDfu() {
        isDfu = false
        baseContext.stopService(Intent(baseContext,DfuService::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_equipment)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The receiver and EventBus subscription are registered before the enable request, so
        // results of the request are not missed. onDestroy undoes both.
        registerReceiver(bleServiceReceiver, makeGattUpdateIntentFilter())
        EventBus.getDefault().register(this@SwitchEquipmentActivity)
        time = System.currentTimeMillis()
        //自开开蓝牙
        val requestBluetoothOn = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Shows the system enable-Bluetooth prompt. If the user cancels, onActivityResult sends
        // them to NoBleActivity.
        startActivityForResult(requestBluetoothOn, REQUEST_CODE_BLUETOOTH_ON)
        initView()
        // initDialog must run here, before any tap, because the tap and network paths use myDialog
        // with !!.
        initDialog()
        dfuDialogFragment = DfuDialogFragment.newInstance(getString(R.string.dfu_dialog_title),getString(R.string.dfu_dialog_tip))
        // deviceList is created after initView, so the first setDeviceList call in initView
        // receives null and later updates supply real lists.
        deviceList = ArrayList()
        // Runtime location permission is requested only on API 23 and above. Older versions grant
        // it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions,
                        PERMISSION_REQUEST_COARSE_LOCATION)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled enable request is acted on. An accepted one is left to the state
        // receiver and the scan posted in onResume.
        when(resultCode){
            Activity.RESULT_CANCELED -> {
                when(requestCode){
                    REQUEST_CODE_BLUETOOTH_ON -> {
                        intent2Activity(NoBleActivity::class.java)
                        finish()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            PERMISSION_REQUEST_COARSE_LOCATION -> {
                // Neither outcome of the location request changes anything in this handler.
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //TODO 定位权限成功后进行的事件
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("st1234","ACTION_SCAN_BLE_DEVICE")
        // Each resume, including the return from the enable prompt, posts a scan request 500 ms
        // later on an uncancellable handler.
        Handler().postDelayed({
            EventBus.getDefault().post(BluetoothMsg("ACTION_SCAN_BLE_DEVICE"))
        },500)

        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener)
    }

    private fun initDialog() {
        // A single non-cancelable progress dialog is shared by every connect path. The back key
        // cannot close it, so a timeout, result or error has to dismiss it.
        myDialog = ProgressDialog(this)
        myDialog!!.setTitle(R.string.choose_device)
        myDialog!!.setMessage(getString(R.string.conecting_device))
        myDialog!!.setCancelable(false)
    }

    /**
     * Unregisters the receiver and the EventBus subscription added in onCreate.
     */
    override fun onDestroy() {
        // 解绑
        unregisterReceiver(bleServiceReceiver)
        // 反注册EventBus
        EventBus.getDefault().unregister(this@SwitchEquipmentActivity)
        super.onDestroy()
    }



    /**
     * Resets the screen to its scanning state and installs a new adapter with a new click
     * listener. The bind-failure alert calls it again to restart selection.
     */
    private fun initView() {
        text1.setText(R.string.scaning_device)
        text2.visibility = View.GONE
        img_x.visibility = View.VISIBLE
        img_x.setImageResource(R.mipmap.img_x)
        initAnimation()
        activity_main_device_lv.visibility = View.INVISIBLE
        activity_main_device_lv.layoutManager = LinearLayoutManager(this)
        deviceAdapter = DeviceAdapter(this)
        deviceAdapter.setDeviceList(deviceList)
        deviceAdapter.setOnItemClickListener(object : DeviceAdapter.OnItemClickListener {
            @SuppressLint("MissingPermission")
            override fun onItemClick(view: View, position: Int) {
                // The position is read from the adapter's own list, which is the sorted copy on
                // screen, so it matches the row that was tapped.
                val bleResult = deviceAdapter.deviceList!![position]
                isClick =true
                // The dialog is shown before branching. Each no-network branch dismisses it again.
                myDialog!!.show()
                if (bleResult.result.address != null) {
                    // FIRMWARE_VERSION later selects the DFU image in ACTION_DFU_UPDATA.
                    SPUtil.put(this@SwitchEquipmentActivity, "FIRMWARE_VERSION", bleResult.version)
                }
                mDeviceAddress = bleResult.result.address
                // A device named "Pelrorix" is stored as TYPE 1 and anything else as TYPE 2. TYPE
                // later picks the main screen (2 goes to MainActivity, otherwise MainP1Activity)
                // and the DFU image.
                if (bleResult.result.name == "Pelrorix") {
                    SPUtil.put(baseContext, "TYPE", 1)
                    //定制版处理
                    SPUtil.put(this@SwitchEquipmentActivity, "KIND_VERSION", bleResult.custdow)
                    // Version threshold for this name. For example, version 6 takes the else
                    // branch, fetches data with TODFU and reaches showDfuDialog, while version 7
                    // connects.
                    if (bleResult.version >= 7) {
                        SPUtil.put(this@SwitchEquipmentActivity, "ADDRESS", bleResult.result.address)
                        Log.e("zhijian_tag",bleResult.zhijian_tag.toString())
                        // With tag 10, the device is bound without network access: a 15 s timeout
                        // is armed and the bind request is posted right away.
                        if (bleResult.zhijian_tag == 10){
                            SPUtil.put(this@SwitchEquipmentActivity,"TAG_ZHIJIAN",10)
                            handle.postDelayed(dialogRunnable, 15000)
                            SPUtil.put(this@SwitchEquipmentActivity,"NEED_DFU_NINT",false)
                            EventBus.getDefault().post(BleResult(bleResult.result, "ACTION_BIND_CONNECT_BLE_DEVICE"))
                        }
                        else{
                            // Other tags need the server's calibration values first. With
                            // TOCONNECT, getFwData stores them and starts the connect.
                            if(isOpenNetwork()){
                                getFwData(bleResult,TOCONNECT)
                            }
                            else{
                                myDialog!!.dismiss()
                                Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT)
                                        .show()
                            }
                        }
                    } else {
                        if(isOpenNetwork()){
                            getFwData(bleResult,TODFU)
                        }
                        else{
                            myDialog!!.dismiss()
                            Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT)
                                    .show()
                        }
                    }
                } else {
                    SPUtil.put(baseContext, "TYPE", 2)
                    //2.0自动连接处理
                    if (bleResult.version >= 2) {
                        SPUtil.put(this@SwitchEquipmentActivity, "ADDRESS", bleResult.result.address)
                        Log.e("ADDRESS",bleResult.result.address)
                        if (bleResult.zhijian_tag == 10){
                            SPUtil.put(this@SwitchEquipmentActivity,"TAG_ZHIJIAN",10)
                            handle.postDelayed(dialogRunnable, 15000)
                            SPUtil.put(this@SwitchEquipmentActivity,"NEED_DFU_NINT",false)
                            myDialog!!.show()
                            // The timeout is posted twice here. removeCallbacks drops every
                            // pending post of the runnable, so one cancel clears both.
                            handle.postDelayed(dialogRunnable, 15000)
                            EventBus.getDefault().post(BleResult(bleResult.result, "ACTION_BIND_CONNECT_BLE_DEVICE"))
                        }
                        else{
                            if(isOpenNetwork()){
                                getFwData(bleResult,TOCONNECT)

                            }
                            else{
                                myDialog!!.dismiss()
                                Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT)
                                        .show()
                            }

                        }
                    } else {
                        if(isOpenNetwork()){
                            getFwData(bleResult,TODFU)
                        }
                        else{
                            myDialog!!.dismiss()
                            Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT)
                                    .show()
                        }
                    }
                }
            }
        })

        // Attaching the adapter after the listener is set means rows are clickable from their
        // first display.
        activity_main_device_lv.adapter = deviceAdapter


    }

    /**
     * The ripple animation shows that a scan is running. afterScanView stops it once devices
     * appear.
     */
    private fun initAnimation() {
        water_ripple.visibility = View.VISIBLE
        water_ripple.startRippleAnimation()
        water_ripple.postInvalidateOnAnimation()
    }

    /**
     * Back presses go to the double-press exit. super is not called, and false is returned for
     * every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false

    }

    /**
     * Switches from the scanning ripple to the device list once results arrive.
     */
    private fun afterScanView() {
        water_ripple.visibility = View.GONE
        water_ripple.stopRippleAnimation()
        img_x.visibility = View.VISIBLE
        img_x.setImageResource(R.mipmap.findimg)
        text1.setText(R.string.choose_device)
        text2.visibility = View.VISIBLE
        activity_main_device_lv.visibility = View.VISIBLE
    }

    /**
     * The first press arms a 2 s window on a Timer thread. A second press inside that window
     * closes the GATT connection, finishes every collected activity and ends the process.
     */
    private fun exitBy2Click() {
        if (isExit!!.not()) {
            isExit = true // 准备退出
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false // 取消退出
                    tExit.cancel()
                }
            }, 2000) // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            BluetoothLeService.bleManager.closeBluetoothGatt()
            ActivityCollector.finishAll() // 退出程序
            finish()
            System.exit(0)
        }
    }

    /**
     * Delivered on the main thread, so the list and adapter are changed only from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: BleResult) {
        when (event.msg) {
            "ACTION_DEVICE_LIST" -> {
                if (event.result != null){
                    // At most one update is accepted per 1100 ms, and events in between are
                    // dropped, not queued. For example, with time at 10000, an event at 10900 is
                    // ignored and one at 11200 is accepted, which sets time to 11200.
                    if (time < System.currentTimeMillis() - 1100){
                        time = System.currentTimeMillis()
                        // Removes the older entry for the same address and any entry whose own
                        // time is more than 6 s old, then appends the new event, so each address
                        // appears once.
                        deviceList = deviceList!!.filter { it.result.address != event.result.address }.toMutableList()
                        deviceList = deviceList!!.filter { it.time > System.currentTimeMillis() - 6000 }.toMutableList()
                        deviceList!!.add(event)
                        // Sorting by absolute RSSI puts the strongest signal first. For example,
                        // -45 sorts before -80.
                        deviceAdapter.setDeviceList(deviceList!!.sortedBy { Math.abs(it.rssi) }.toMutableList())
                        if (deviceList != null) {
                            afterScanView()
                        } else {
                            initView()
                        }
                        deviceAdapter.notifyDataSetChanged()
                    }
                }
            }
            "ACTION_CLEAR_LIST"->{
                // Clears only the activity's list. The adapter keeps its own sorted copy until the
                // next update.
                deviceList?.clear()
                deviceAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The receiver needs only adapter on/off changes.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return intentFilter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_CLEAR_LIST" -> {
                // Before any tap, entries older than 8 s are pruned. After a tap, the list is
                // frozen so the chosen row stays in place.
                if(isClick.not()){
                    deviceList = deviceList!!.filter { it.time > System.currentTimeMillis() - 8000 }.toMutableList()
                    deviceAdapter.setDeviceList(deviceList)
                    deviceAdapter.notifyDataSetChanged()
                }
            }
            "ACTION_DFU_COONNECT_FAILD" -> {
                // Only the fragment and a toast are handled here. isDfu keeps whatever value it
                // had.
                dfuDialogFragment!!.dismiss()
                Toast.makeText(this@SwitchEquipmentActivity, "连接失败，请重新点击升级。", Toast.LENGTH_SHORT).show()
            }
            "ACTION_BIND_CONNECT_BLE_SUCCES"->{
                // Cancels the connect timeout, then queues navigation once, 2 s later.
                handle.removeCallbacks(dialogRunnable)
                if(hasToMain.not()){
                    handle.postDelayed(intentHandle,2000)
                    hasToMain = true
                }
            }
            "ACTION_BIND_CONNECT_BLE_FAILD"->{
                // Dismisses the progress dialog and cancels both the pending navigation and the
                // timeout, so a late success timer cannot leave the screen after a failure.
                myDialog!!.dismiss()
                handle.removeCallbacks(intentHandle)
                handle.removeCallbacks(dialogRunnable)
                // 创建构建器
                if (isDialogShow.not()){
                    isDialogShow = true
                    val builder = AlertDialog.Builder(this@SwitchEquipmentActivity)
                    builder.setTitle(R.string.connect_failed)
                    builder.setMessage(R.string.connect_failed_msg)
                    // Cancelling the alert only re-enables future alerts. Only the positive button
                    // clears ADDRESS and restarts selection.
                    builder.setOnCancelListener { isDialogShow = false }
                    builder.setPositiveButton(R.string.sure
                    ) { dialog, which ->
                        SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS","")
                        isDialogShow = false
                        deviceList!!.clear()
                        initView()
                    }
                    builder.show()
                }
            }
            "ACTION_WRITE_SUCCESS"->{
                // Runs only after ACTION_DFU_INIT. Removing dfuFailureRunnable and clearing isNotify
                // stops the watchdog from also reporting failure.
                if(isNotify){
                    // Both device types restore ADDRESS from mDeviceAddress after a delay: 2.5 s
                    // with ACTION_INDECADE_ON for TYPE 1, and 4.5 s with a scan-and-connect for
                    // any other TYPE.
                    handle.removeCallbacks(dfuFailureRunnable)
                    isNotify = false
                    val type = SPUtil[this@SwitchEquipmentActivity,"TYPE",1] as Int
                    if (type ==1){
                        Log.e("ADDRESS","ACTION_INDECADE_ON")
                        Handler().postDelayed({
                            SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS",mDeviceAddress)
                            SPUtil.put(this@SwitchEquipmentActivity,"NEED_DFU_NINT",false)
                            EventBus.getDefault().post(BluetoothMsg("ACTION_INDECADE_ON"))//连接的第二次写入
                            SPUtil.put(this@SwitchEquipmentActivity,"TAG_ZHIJIAN",10)
                        },2500)
                    }else{
                        Handler().postDelayed({
                            SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS",mDeviceAddress)
                            SPUtil.put(this@SwitchEquipmentActivity,"NEED_DFU_NINT",false)
                            SPUtil.put(this@SwitchEquipmentActivity,"TAG_ZHIJIAN",10)
                            EventBus.getDefault().post(BluetoothMsg("ACTION_SCAN_AND_CONNECT_BLE_DEVICE"))//连接的第二次写入
                        },4500)
                    }
                    // Leaves the screen 4 s after the write succeeded. isDfuDialogShown is true only
                    // if the upgrade dialog was shown, so dismiss is called only in that case.
                    Handler().postDelayed({
                        if(isDfuDialogShown){
                            dfuDialogFragment!!.dismiss()
                        }
                        if(myDialog!!.isShowing){
                            myDialog!!.dismiss()
                        }
                        // At 4 s, ADDRESS is set to STATE_DFU_ADDRESS, which the TOCONNECT path
                        // stores. For TYPE 1, this overwrites the value written at 2.5 s. For
                        // other types, the 4.5 s post writes mDeviceAddress again after this.
                        SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS",SPUtil[this@SwitchEquipmentActivity,"STATE_DFU_ADDRESS",""] as String)
                        val hasFristMain = SPUtil[this@SwitchEquipmentActivity,"HAS_FIRSTMAIN",true] as Boolean
                        if (hasFristMain){
                            ARouter.getInstance().build("/guide/mainGuide").navigation()
                            finish()
                        }else{
                            val type = SPUtil[this@SwitchEquipmentActivity,"TYPE",1] as Int
                            if (type == 2){
                                intent2Activity(MainActivity::class.java)
                            }else{
                                intent2Activity(MainP1Activity::class.java)
                            }
                            finish()
                        }
                    },4000)
                }
            }
            "ACTION_DFU_UPDATA"->{
                Log.e("ACTION_DFU_UPDATE", "HAVE_NEED_PUSH_PROX")
                // isDfu keeps repeated update events from starting a second DFU until abortDfu
                // clears it.
                if (isDfu.not()){
                    isDfu = true
                    val kindVersion =SPUtil[this@SwitchEquipmentActivity,"KIND_VERSION",0] as Int
                    val type = SPUtil[this@SwitchEquipmentActivity,"TYPE",1] as Int
                    // Image choice. For TYPE 1, firmware 6 or above gets pelrorix_cd_8. Below 6,
                    // KIND_VERSION 1 gets pelrorix_cd_7 and any other value gets pelrorix_ncd_7.
                    // TYPE 2 always gets pelrorix_p2_2. The target address is read from
                    // HAVE_NEED_PUSH_PROX.
                    if(type ==1){
                        val firmwareVersion = SPUtil[this@SwitchEquipmentActivity,"FIRMWARE_VERSION",0] as Int
                        if(firmwareVersion>=6){
                            Log.e("ACTION_DFU_UPDATE", "Pelrorix>6")
                            val address =  SPUtil[baseContext,"HAVE_NEED_PUSH_PROX",""] as String
                            // setDisableNotification(true) turns off the DFU service's progress
                            // notification, so the dialog fragment is the only progress display.
                            // start launches DfuService, and its progress reaches
                            // mDfuProgressListener.
                            val starter =  DfuServiceInitiator(address)
                                    .setDisableNotification(true)
                                    .setZip(R.raw.pelrorix_cd_8)
                            starter.start(baseContext, DfuService::class.java)
                        }
                        else{
                            if(kindVersion==1){
                                Log.e("ACTION_DFU_UPDATE", "custdown")
                                val address =  SPUtil[baseContext,"HAVE_NEED_PUSH_PROX",""] as String
                                val starter =  DfuServiceInitiator(address)
                                        .setDisableNotification(true)
                                        .setZip(R.raw.pelrorix_cd_7)
                                starter.start(baseContext, DfuService::class.java)
                            }
                            else{
                                Log.e("ACTION_DFU_UPDATE", "nocustdown")
                                val address =  SPUtil[baseContext,"HAVE_NEED_PUSH_PROX",""] as String
                                val starter =  DfuServiceInitiator(address)
                                        .setDisableNotification(true)
                                        .setZip(R.raw.pelrorix_ncd_7)
                                starter.start(baseContext, DfuService::class.java)
                            }
                        }
                    }
                    else{
                        //2.0升级
                        val address =  SPUtil[baseContext,"HAVE_NEED_PUSH_PROX",""] as String
                        val starter =  DfuServiceInitiator(address)
                                .setDisableNotification(true)
                                .setZip(R.raw.pelrorix_p2_2)
                        starter.start(baseContext, DfuService::class.java)
                    }
                }
            }
            "ACTION_WRITE_FAILE" -> {
                // The adapter list is always cleared. The bind failure report runs only when the
                // init sequence was not active. While it was active, the watchdog's upgrade failure
                // report runs at once instead of waiting out its 30 s.
                deviceAdapter.deviceList!!.clear()
                deviceAdapter.notifyDataSetChanged()
                if(isNotify.not()){
                    handle.removeCallbacks(dfuFailureRunnable)
                    if(isDfuDialogShown){
                        dfuDialogFragment!!.dismiss()
                    }
                    // FIRMWARE_VERSION is reset along with ADDRESS, so the next tap stores a new
                    // version.
                    SPUtil.put(this@SwitchEquipmentActivity,"FIRMWARE_VERSION",0)
                    SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS","")
                    EventBus.getDefault().post(BluetoothMsg("ACTION_BIND_CONNECT_BLE_FAILD"))
                }else{
                    handle.removeCallbacks(dfuFailureRunnable)
                    dfuFailureRunnable.run()
                }
                // Clears the flag on both branches; on the else branch, dfuFailureRunnable has
                // already cleared it.
                isNotify= false
            }
            "ACTION_DFU_INIT" ->{
                Log.e("ACTION_DFU_INIT","ACTION_DFU_INIT")
                // Marks the init sequence as in progress so a write result ends it and the
                // watchdog fires only if no result arrives.
                isNotify = true
                // ADDRESS is restored 1 s later, together with the first push; the 01 payload is
                // sent as it stands.
                Handler().postDelayed({
                    SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS",mDeviceAddress)

                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_INIT","01"))
                },1000)

                val type = SPUtil[this@SwitchEquipmentActivity,"TYPE",1] as Int
                // TYPE 1 devices also get the calibration string from getCalibrationCfg at 2 s and
                // the FE push at 2.5 s. These posts cannot be cancelled.
                if (type ==1){
                    Handler().postDelayed({
                        EventBus.getDefault().post(BluetoothMsg("ACTION_SET_NUM_CALIBRATION",getCalibrationCfg()))//连接的第二次写入
                    },2000)
                    Handler().postDelayed({
                        EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_CALIBRATION","FE"))//连接的第二次写入
                        SPUtil.put(this@SwitchEquipmentActivity,"TAG_ZHIJIAN",10)
                    },2500)
                }
                // Posted on handle so a write result, or Bluetooth turning back on, can cancel it.
                handle.postDelayed(dfuFailureRunnable, 30000)
            }
        }
    }

    /**
     * Pads the hex form of value with leading zeros to len bytes (two hex digits per byte) and
     * upper-cases it. For example, value = 300 and len = 2 give "12c", padLength = 4 - 3 = 1, so the result is
     * "012C". A value already longer than 2 * len digits is returned unpadded and is never cut
     * short.
     */
    private fun intToHexString(value: Int, len: Int): String {
        var hexString = Integer.toHexString(value)

        // pad with leading zeros up to len bytes (2 hex chars per byte)
        val padLength = (len shl 1) - hexString.length
        // A negative value becomes eight two's-complement digits, so -1 gives "ffffffff", which is
        // longer than 4 and is returned as "FFFFFFFF".
        if (padLength > 0) {
            for (i in 0 until padLength) {
                hexString = "0" + hexString
            }
        }

        return hexString.toUpperCase()
    }

    /**
     * Fetches server data for the tapped address, then either prompts an upgrade or starts the
     * calibration connect, depending on action. Every failure path dismisses the progress dialog
     * and cancels the connect timeout.
     */
    private fun getFwData(bleResult:BleResult,action:Int){
        NetworkMethods.FwDataGet(bleResult.result.address, object : Observer<FwGetBean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            // A failed request is reported as a network problem, whatever the cause.
            override fun onError(e: Throwable) {
                myDialog!!.dismiss()
                handle.removeCallbacks(dialogRunnable)
                Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
            }

            override fun onNext(t: FwGetBean) {
                when (t.ret){
                    // Only ret 0 counts as success. Any other ret shows the server's msg.
                    0 -> {
                        SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_20_NUM",t.data.aux20)
                        SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_30_NUM",t.data.aux30)
                        SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_40_NUM",t.data.aux40)
                        SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_50_NUM",t.data.aux50)
                        SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_60_NUM",t.data.aux60)
                        // REAL is only ever set to true here; a false value leaves the stored key
                        // unchanged.
                        if(t.data.real){
                            SPUtil.put(this@SwitchEquipmentActivity,"REAL",true)
                        }
                        if(action ==TODFU){
                            myDialog!!.dismiss()
                            handle.removeCallbacks(dialogRunnable)
                            showDfuDialog(bleResult)
                        }
                        else if(action == TOCONNECT){
                            // The TOCONNECT path gets a longer 35 s timeout. STATE_DFU_ADDRESS
                            // saves the address that the write-success path later restores.
                            handle.postDelayed(dialogRunnable, 35000)
                            SPUtil.put(this@SwitchEquipmentActivity,"STATE_DFU_ADDRESS",bleResult.result.address)
                            SPUtil.put(this@SwitchEquipmentActivity,"NEED_DFU_NINT",true)
                            EventBus.getDefault().post(BluetoothMsg("ACTION_DFU_COONNECT_SECOND"))
                        }
                    }
                    else->{
                        myDialog!!.dismiss()
                        handle.removeCallbacks(dialogRunnable)
                        Toast.makeText(this@SwitchEquipmentActivity,t.msg, Toast.LENGTH_SHORT).show()
                    }

                }
            }
        })

    }

    /**
     * Builds the calibration payload from the five values stored by getFwData; a missing key
     * yields "0000". For example, 300, 400, 500, 600 and 700 give "012C019001F4025802BC". A value
     * above 65535 gives more than four digits and lengthens the string.
     */
    private fun getCalibrationCfg(): String {
        val num_20 = SPUtil[this, "BACK_TO_CHECK_PROXY_20_NUM", 0] as Int
        val num_30 = SPUtil[this, "BACK_TO_CHECK_PROXY_30_NUM", 0] as Int
        val num_40 = SPUtil[this, "BACK_TO_CHECK_PROXY_40_NUM", 0] as Int
        val num_50 = SPUtil[this, "BACK_TO_CHECK_PROXY_50_NUM", 0] as Int
        val num_60 = SPUtil[this, "BACK_TO_CHECK_PROXY_60_NUM", 0] as Int
        val numsend_20 = intToHexString(num_20, 2)
        val numsend_30 = intToHexString(num_30, 2)
        val numsend_40 = intToHexString(num_40, 2)
        val numsend_50 = intToHexString(num_50, 2)
        val numsend_60 = intToHexString(num_60, 2)
        val result = numsend_20 + numsend_30 + numsend_40 + numsend_50 + numsend_60  //10个byte
        Log.e("cfgresult",result)
        return result
    }




}
