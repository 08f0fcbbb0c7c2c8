/*
 * Runs a four-step Bluetooth binding guide in one container, swapping fragments as GuideMsgEvent
 * messages arrive through EventBus on the main thread. nextPager indexes the current step. NEXT
 * advances it and, once it passes the last step, routes to /main/switchDevice and closes; BACK
 * steps back but never below the first step. The activity is registered with EventBus from
 * onCreate until onDestroy, and pressing Back twice within two seconds closes the Bluetooth GATT
 * connection and ends the whole app.
 */
package com.pelrorix.module_guide

import android.app.Fragment
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BaseActivity

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description 蓝牙绑定页
 */
@Route(path = "/guide/bindBle")
class BindBleActivity : BaseActivity() {
    /**
     * Index into fragments of the step on screen; it equals fragments.size only once the guide is
     * done.
     */
    var nextPager: Int = 0
    private lateinit var fragments: MutableList<Fragment>
    // 标记是否经历过给跳转逻辑，防止出现两次跳转逻辑
    var isFinish: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_bind_ble)
        isFinish = false
        initView()
    }
    private fun initView() {
        fragments = ArrayList()
        fragments.add(BleGuideFragment())
        fragments.add(BleGuideTwoFragment())
        fragments.add(BleGuideThreeFragment())
        fragments.add(BleGuideFourFragment())
        val fm = fragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.ble_guide_fragment, fragments[nextPager])
        transaction.commit()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: GuideMsgEvent) {
        val action = event.action
        if (action.equals(GuideMsgEvent.NEXT)) {
            // With four steps, a NEXT on index 3 makes this 4, equal to fragments.size, which
            // triggers the single exit; isFinish stops a repeated NEXT from routing a second time.
            nextPager++
            if (nextPager == fragments.size && !isFinish) {
                ARouter.getInstance().build("/main/switchDevice").navigation()
                isFinish = true
                finish()
            } else {
                if (nextPager < fragments.size) {
                    val fm = fragmentManager
                    val transaction = fm.beginTransaction()
                    transaction.replace(R.id.ble_guide_fragment, fragments[nextPager])
                    transaction.commit()
                }
            }
        } else if (action.equals(GuideMsgEvent.BACK) && nextPager >= 1) {
            // Reached only when nextPager >= 1, so the index stays within 0..3.
            nextPager--
            val fm = fragmentManager
            val transaction = fm.beginTransaction()
            transaction.replace(R.id.ble_guide_fragment, fragments[nextPager])
            transaction.commit()
        }
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }
    private var isExit: Boolean = false

    /**
     * The first Back press sets isExit and shows a hint, and a timer clears it after 2000 ms, so
     * only a second press inside that window shuts the app down.
     */
    private fun exitBy2Click() {
        if (!isExit) {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        } else {
            // Closes the GATT connection before finishing every tracked activity and exiting the
            // process.
            BluetoothLeService.bleManager.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }
}
