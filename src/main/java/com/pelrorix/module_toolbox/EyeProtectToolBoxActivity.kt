/*
 * Offers a tool menu that leads to a real-time sitting page, a real-time light page or an eye
 * exercise page. Before either real-time page opens, a click posts ACTION_FINISH_SYNC on EventBus,
 * shows a non-cancelable progress dialog, arms a 5-second timeout on dialogHandle and records the
 * chosen page in intent_tag. updateUI handles the device reply: result 1 cancels the timeout and
 * opens the chosen page one second later, and any other result shows a not-supported dialog. A
 * battery state read from SPUtil, and later updated by events, blocks both real-time entries while
 * it is 3 or 4.
 */
package com.pelrorix.module_toolbox

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.TipTextDialog
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil
import kotlinx.android.synthetic.main.activity_eye_protect_tool_box.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/toolbox/toolbox")
class EyeProtectToolBoxActivity : BaseActivity() {
    /**
     * The tag is reset to 0 on timeout, on failure and after navigating, so a success reply
     * arriving later opens no page.
     */
    private var intent_tag = 0 //0:空置 1：跳转看坐系列 2：跳转检测光线用眼环境
    /**
     * Created in initDialog, which onCreate calls before any click can happen; the click handlers
     * and dialogHandle dereference it with !!.
     */
    private var myDialog: ProgressDialog? = null
    private var tip_dialog: Dialog? = null
    /**
     * Stays -1 until onCreate reads the saved BATTERY_STATE, which also defaults to -1; updateUI
     * overwrites it from ACTION_REAL_TIME_ELE_STATE events.
     */
    private var ele_state = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eye_protect_tool_box)
        // Registered before any click can happen so the ACTION_FINISH_SYNC_RET reply reaches
        // updateUI; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        initView()
        initDialog()

        ele_state = SPUtil.get(this@EyeProtectToolBoxActivity, "BATTERY_STATE", -1) as Int
    }

    private fun initView() {
        tool_box_turn_back.setOnClickListener { finish() }

        sitting_training_layout.setOnClickListener {
            // A null bleManager counts as no connected device, and only a toast is shown.
            if (BluetoothLeService.bleManager != null) {
                if (ele_state == 3 || ele_state == 4) {
                    if (tip_dialog == null) {
                        // Built once and reused by both real-time entries.
                        tip_dialog = TipTextDialog.createTipDialog(this@EyeProtectToolBoxActivity, getString(R.string.toolbox_open_battery))
                    }
                    if (!tip_dialog!!.isShowing) {
                        tip_dialog!!.show()
                    }
                } else {
                    // If no reply arrives within 5000 ms, message 0 fires, and dialogHandle closes
                    // real-time mode and reports failure.
                    dialogHandle.sendEmptyMessageDelayed(0, 5000)
                    if (!myDialog!!.isShowing) {
                        myDialog!!.show()
                    }
                    //进入看坐系列先关闭同步
                    EventBus.getDefault().post(BluetoothMsg("ACTION_FINISH_SYNC"))
                    intent_tag = 1
                }
            } else {
                Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()

            }
        }

        eye_exercises_layout.setOnClickListener {
            intent2Activity(EyeExercisesActivity::class.java)
        }

        lux_test_layout.setOnClickListener {
            if (BluetoothLeService.bleManager != null) {
                if (!BluetoothLeService.bleManager.isServiceDiscoered) {
                    Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()
                }
                if (ele_state == 3 || ele_state == 4) {
                    if (tip_dialog == null) {
                        tip_dialog = TipTextDialog.createTipDialog(this@EyeProtectToolBoxActivity, getString(R.string.toolbox_open_battery))
                    }
                    if (!tip_dialog!!.isShowing) {
                        tip_dialog!!.show()
                    }
                } else {
                    // Same timeout and flow as the sitting entry; only the tag value differs.
                    dialogHandle.sendEmptyMessageDelayed(0, 5000)
                    if (!myDialog!!.isShowing) {
                        myDialog!!.show()
                    }
                    //进入光线检测先关闭同步
                    EventBus.getDefault().post(BluetoothMsg("ACTION_FINISH_SYNC"))
                    intent_tag = 2
                }
            } else {
                Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()

            }
        }

    }

    /**
     * Real-time mode is closed when the menu goes away, and the event is posted before
     * unregistering.
     */
    override fun onDestroy() {
        //关闭实时模式
        EventBus.getDefault().post(BluetoothMsg("ACTION_CLOSE_REAL_TIME"))
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    private fun initDialog() {
        myDialog = ProgressDialog(this@EyeProtectToolBoxActivity)
        myDialog!!.setTitle(getString(R.string.real_open_dialog_title))
        myDialog!!.setMessage(getString(R.string.real_open_dialog_context))
        myDialog!!.setCancelable(false)
    }

    /**
     * 关闭实时模式
     */
    private var dialogHandle = object : Handler() {
        // Message 0 is the only one sent, and updateUI removes it on any ACTION_FINISH_SYNC_RET
        // reply, so this branch runs only when the device gave no reply for 5 seconds.
        override fun handleMessage(msg: Message?) {
            when (msg!!.what) {
                0 -> {
                    // Clearing the tag here stops a reply that arrives after the timeout from
                    // opening a page.
                    intent_tag = 0
                    EventBus.getDefault().post(BluetoothMsg("ACTION_CLOSE_REAL_TIME"))
                    if (myDialog!!.isShowing) {
                        myDialog!!.dismiss()
                    }
                    Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.real_open_failed), Toast.LENGTH_SHORT).show()
                }
            }

            super.handleMessage(msg)
        }
    }

    /**
     * 更新服务反馈的UI
     *
     * @param msg 传递的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(msg: BleDataEvent) {
        when (msg.action) {
            BleDataEvent.ACTION_REAL_TIME_ELE_STATE -> {
                ele_state = msg.ele_state
                Log.e("ele", "" + ele_state)
                Log.e("ele", "" + msg.ele_state)
                // Any state other than 3 dismisses an open tip dialog, but state 4 still blocks
                // the next click.
                if (ele_state != 3) {
                    if (tip_dialog != null && tip_dialog!!.isShowing) {
                        tip_dialog!!.dismiss()
                    }
                }
            }

            BleDataEvent.ACTION_FINISH_SYNC_RET -> {
                // Result 1 means success; every other value takes the not-supported path.
                when (msg.open_realTime_mode_ret) {
                    1 -> {
                        dialogHandle.removeMessages(0)
                        // The tag is read only when this delayed block runs, 1000 ms later. For
                        // example, with tag 2 it opens RealLuxActivity, posts
                        // ACTION_INTO_REAL_TIME and resets the tag to 0.
                        Handler().postDelayed({
                            if (myDialog!!.isShowing) {
                                myDialog!!.dismiss()
                            }
                            if (intent_tag == 1) {
                                intent2Activity(RealSitActivity::class.java)
                                EventBus.getDefault().post(BluetoothMsg("ACTION_INTO_REAL_TIME"))
                                intent_tag = 0
                            } else if (intent_tag == 2) {
                                intent2Activity(RealLuxActivity::class.java)
                                EventBus.getDefault().post(BluetoothMsg("ACTION_INTO_REAL_TIME"))
                                intent_tag = 0
                            }
                        }, 1000)
                    }

                    else -> {
                        // Cancelling the timeout here stops the failure toast from also appearing.
                        intent_tag = 0
                        dialogHandle.removeMessages(0)
                        if (myDialog!!.isShowing) {
                            myDialog!!.dismiss()
                        }
                        // The confirm button posts ACTION_FINISH_SYNC again, but the tag is
                        // already 0, so a success reply to it opens no page.
                        AlertDialog.Builder(this@EyeProtectToolBoxActivity)
                                .setTitle(getString(R.string.real__not_support_title))
                                .setMessage(getString(R.string.real__not_support_context))
                                .setPositiveButton(getString(R.string.sure), { _, _ ->
                                    EventBus.getDefault().post(BluetoothMsg("ACTION_FINISH_SYNC"))

                                }).setCancelable(false)
                                .show()
                    }
                }
            }
        }
    }

}
