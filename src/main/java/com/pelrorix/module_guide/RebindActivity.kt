/*
 * Runs a two-step BLE rebind guide by swapping fragments in one container. It listens on EventBus
 * for GuideMsgEvent posts on the main thread, registering in onCreate and unregistering in
 * onDestroy. nextPager is the shared index into fragments. NEXT moves it forward, BACK moves it
 * back, and stepping past the last fragment navigates to the "/main/switchDevice" route and
 * finishes. The back key must be pressed twice within two seconds to close the GATT connection,
 * finish all collected activities and end the process.
 */
package com.pelrorix.module_guide

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BaseActivity
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/guide/reBindBle")
class RebindActivity : BaseActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_rebind)
        ActivityCollector.finishAll(this)
        initView()
    }

    private fun initView() {
        // Starts at 0 so the index matches the first fragment committed below.
        nextPager = 0
        fragments = ArrayList()
        fragments.add(ReBindThreeFragment())
        fragments.add(BleGuideFourFragment())
        val fm = fragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.re_ble_guide_fragment, fragments[nextPager])
        transaction.commit()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: GuideMsgEvent) {
        val fm: FragmentManager
        val transaction: FragmentTransaction
        if (event.action == GuideMsgEvent.NEXT) {
            // With two fragments, NEXT on index 1 makes nextPager 2, which equals the size, so the
            // code navigates instead of replacing. isFinish stops later NEXT events from
            // navigating a second time while the activity is finishing.
            nextPager++
            if (nextPager == fragments.size && !isFinish) {
                ARouter.getInstance().build("/main/switchDevice").navigation()
                isFinish = true
                finish()
            } else if (nextPager < fragments.size) {
                fm = fragmentManager
                transaction = fm.beginTransaction()
                transaction.replace(R.id.re_ble_guide_fragment, fragments[nextPager])
                transaction.commit()
            }
        } else if (event.action == GuideMsgEvent.BACK && nextPager >= 1) {
            nextPager--
            fm = fragmentManager
            transaction = fm.beginTransaction()
            transaction.replace(R.id.re_ble_guide_fragment, fragments[nextPager])
            transaction.commit()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    private var isExit = false

    private fun exitBy2Click() {
        val tExit: Timer
        // The first press arms the flag and schedules its reset after 2000 ms. A second press
        // inside that window takes the exit branch.
        if (!isExit) {
            isExit = true // 准备退出
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false // 取消退出
                }
            }, 2000)// 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // The GATT connection is closed before the activities are finished and System.exit
            // ends the process.
            BluetoothLeService.bleManager.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }

    private lateinit var fragments: MutableList<Fragment>
    var isFinish = false
    var nextPager: Int = 0
}
