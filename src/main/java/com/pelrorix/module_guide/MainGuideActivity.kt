/*
 * Hosts the guide as a list of fragments, swapping one at a time into main_guide_fragment.
 * Fragments and MyOnGestureListener post GuideMsgEvent over EventBus; getMsgEvent moves nextPager
 * forward or back within the list bounds and replaces the shown fragment, or on FINISH routes to a
 * main screen by TYPE and closes. Registration with EventBus happens in onCreate and is undone in
 * onDestroy. The back key needs two presses within two seconds to close the app.
 */
package com.pelrorix.module_guide

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/guide/mainGuide")
class MainGuideActivity : BaseActivity() {

    /**
     * Built once in initView; its order is the page order that nextPager indexes.
     */
    private lateinit var fragments: MutableList<Fragment>
    /**
     * Index of the shown fragment, kept between 0 and fragments.size - 1 by getMsgEvent.
     */
    var nextPager = 0
    /**
     * True for two seconds after the first back press; a second press in that window exits.
     */
    private var isExit: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_guide)
        EventBus.getDefault().register(this)
        initView()

    }

    private fun initView() {
        findViewById<View>(R.id.main_view)
            .setOnClickListener {
                // Swallows clicks while the overlay is shown during page changes
            }
        fragments = ArrayList()
        // A stored 2 gives the four MainGuide pages; any other value, including the default 1,
        // gives the five MainP1 pages.
        val type = SPUtil.get(this, "TYPE", 1) as Int
        if (type == 2) {
            fragments.add(MainGuideFragment())
            fragments.add(MainGuideFragmentTwo())
            fragments.add(MainGuideFragmentThree())
            fragments.add(MainGuideFragmentFour())
        } else {
            fragments.add(MainP1GuideFragment())
            fragments.add(MainP1GuideFragmentTwo())
            fragments.add(MainP1GuideFragmentThree())
            fragments.add(MainP1GuideFragmentFour())
            fragments.add(MainP1GuideFragmentFive())
        }
        var fm = fragmentManager
        var transaction = fm.beginTransaction()
        transaction.replace(R.id.main_guide_fragment, fragments[nextPager])
        transaction.commit()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: GuideMsgEvent) {
        val action = event.action
        if (action == GuideMsgEvent.NEXT) {
            Log.e("MainMove", "next")
            // With five pages, NEXT from index 4 does nothing, while from index 3 it moves to 4.
            if (nextPager < (fragments.size - 1)) {
                // The overlay is shown for 500 ms so clicks on it are swallowed while the page
                // animates.
                findViewById<View>(R.id.main_view)
                    .visibility = View.VISIBLE
                Handler().postDelayed({
                    findViewById<View>(R.id.main_view)
                        .visibility = View.GONE
                }, 500)

                nextPager++
                var fm = fragmentManager
                var transaction = fm.beginTransaction()
                // No enter animation; the leaving fragment slides out to the left.
                transaction.setCustomAnimations(
                    0,
                    R.animator.slide_out_left
                )
                transaction.replace(R.id.main_guide_fragment, fragments[nextPager])
                transaction.commit()
            }
        } else if (action == GuideMsgEvent.BACK) {
            Log.e("MainMove", "back")
            // At index 0 BACK is ignored, so nextPager never goes negative.
            if (nextPager >= 1) {
                findViewById<View>(R.id.main_view)
                    .visibility = View.VISIBLE
                Handler().postDelayed({
                    findViewById<View>(R.id.main_view)
                        .visibility = View.GONE
                }, 500)
                nextPager--
                var fm = fragmentManager
                var transaction = fm.beginTransaction()
                transaction.setCustomAnimations(
                    0,
                    R.animator.slide_out_right
                )
                transaction.replace(R.id.main_guide_fragment, fragments[nextPager])
                transaction.commit()
            }
        } else if (action == GuideMsgEvent.FINISH) {
            // The same TYPE rule as initView picks the route: 2 goes to /main/main, anything else
            // to /main/mainp1.
            val type = SPUtil.get(this, "TYPE", 1) as Int
            if (type == 2) {
                ARouter.getInstance().build("/main/main").navigation()
            } else {
                ARouter.getInstance().build("/main/mainp1").navigation()
            }
            finish()
        }
    }

    /**
     * super.onKeyDown is never called, and false is returned for every key, including back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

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
            // Closes the Bluetooth GATT connection, finishes every collected activity, then ends
            // the process.
            BluetoothLeService.bleManager.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }
}
