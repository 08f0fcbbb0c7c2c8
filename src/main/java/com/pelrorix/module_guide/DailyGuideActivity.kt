/*
 * Drives a three-page daily-use tutorial by replacing the fragment in daily_guide_fragment as
 * GuideMsgEvent messages arrive through EventBus on the main thread. NEXT and BACK move nextPager
 * within 0..2 with a slide-out animation. FINISH routes to one of two daily screens, chosen by the
 * stored TYPE value, and then closes. During each page switch the daily_view overlay is shown for
 * 500 ms so that taps cannot start another switch mid-animation. The activity stays registered
 * with EventBus from onCreate until onDestroy.
 */
package com.pelrorix.module_guide

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description 日常使用篇教程
 */
@Route(path = "/guide/guideDaily")
class DailyGuideActivity : BaseActivity() {
    private lateinit var fragments: MutableList<Fragment>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_guide)
        EventBus.getDefault().register(this)
        initView()
    }
    /**
     * Index of the page on screen; it starts at the first fragment.
     */
    var nextPager: Int = 0
    private fun initView() {
        // 切换页面时覆盖层拦截点击
        findViewById<View>(R.id.daily_view).setOnClickListener {
        }
        fragments = ArrayList()
        fragments.add(DailyGuideFragment())
        fragments.add(DailyGuideFragmentTwo())
        fragments.add(DailyGuideFragmentThree())
        val fm = fragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.daily_guide_fragment, fragments[nextPager])
        transaction.commit()
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: GuideMsgEvent) {
        val action = event.action
        if (action.equals(GuideMsgEvent.NEXT)) {
            // With three pages this guard allows NEXT only from index 0 or 1, so the last page
            // ignores NEXT rather than going past the list.
            if (nextPager < fragments.size - 1) {
                findViewById<View>(R.id.daily_view).visibility = View.VISIBLE
                Handler().postDelayed({ findViewById<View>(R.id.daily_view).visibility = View.GONE }, 500)
                nextPager++
                val fm = fragmentManager
                val transaction = fm.beginTransaction()
                // An enter animation of 0 means none, so only the outgoing page slides left.
                transaction.setCustomAnimations(0, R.animator.slide_out_left)
                transaction.replace(R.id.daily_guide_fragment, fragments[nextPager])
                transaction.commit()
            }
        } else if (action.equals(GuideMsgEvent.BACK)) {
            if (nextPager >= 1) {
                findViewById<View>(R.id.daily_view).visibility = View.VISIBLE
                Handler().postDelayed({ findViewById<View>(R.id.daily_view).visibility = View.GONE }, 500)
                nextPager--
                val fm = fragmentManager
                val transaction = fm.beginTransaction()
                transaction.setCustomAnimations(0, R.animator.slide_out_right)
                transaction.replace(R.id.daily_guide_fragment, fragments[nextPager])
                transaction.commit()
            }
        } else if (action.equals(GuideMsgEvent.FINISH)) {
            // TYPE is 2 when unset; only 1 selects the p1Daily screen, and every other value
            // selects the regular daily one.
            val type = SPUtil.get(this, "TYPE", 2) as Int
            if (type == 1) {
                ARouter.getInstance().build("/daily/p1Daily").navigation()
            } else {
                ARouter.getInstance().build("/daily/daily").navigation()
            }
            // Closing after routing keeps the tutorial off the back stack.
            finish()
        }
    }
}
