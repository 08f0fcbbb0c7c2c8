/*
 * Shows a swipeable first-launch guide with one full-screen ImageView per entry in pics, paged by
 * a ViewPager through ViewPagerAdapter. A page-change listener shows the guide_next control only
 * on the last picture. Tapping that control stores HAS_FIRSTSTART as false through SPUtil, routes
 * to /login/login and closes this activity.
 */
package com.pelrorix.module_guide

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import android.view.View

/**
 * @description app初次启动引导页
 */
@Route(path = "/guide/firstInApp")
class AppGuideActivity : BaseActivity() {
    // ViewPager适配器
    private lateinit var mAdapter: ViewPagerAdapter
    /**
     * Guide images in display order; both the page count and the index of the last page come from
     * this array's size.
     */
    private val pics = intArrayOf(R.mipmap.appguide1, R.mipmap.appguide2,
            R.mipmap.appguide3, R.mipmap.appguide4)
    /**
     * Holds the ImageViews built from pics, in the same order; it is the list the adapter pages
     * through.
     */
    private val mViewList = ArrayList<View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_guide)
        initView()
    }
    private fun initView() {
        // The flag is written before routing away, and finish() keeps this guide off the back
        // stack so Back from login does not return here.
        findViewById<RelativeLayout>(R.id.guide_next).setOnClickListener {
            SPUtil.put(this, "HAS_FIRSTSTART", false)
            ARouter.getInstance().build("/login/login").navigation()
            finish()
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val length = pics.size
        for (i in 0 until length) {
            val imageView = ImageView(this)
            imageView.layoutParams = params
            imageView.setImageResource(pics[i])
            // FIT_XY stretches each picture over the whole page, ignoring its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            mViewList.add(imageView)
            mAdapter = ViewPagerAdapter(mViewList)
            this.findViewById<ViewPager>(R.id.guide_viewPager).adapter = mAdapter
            this.findViewById<ViewPager>(R.id.guide_viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // With four pictures the last position is 3, so guide_next shows only while
                    // position 3 is the page being scrolled from; any earlier page hides it again.
                    if (position == mViewList.size - 1) {
                        this@AppGuideActivity.findViewById<RelativeLayout>(R.id.guide_next).visibility = View.VISIBLE
                    } else {
                        this@AppGuideActivity.findViewById<RelativeLayout>(R.id.guide_next).visibility = View.INVISIBLE
                    }
                }
                override fun onPageSelected(position: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }
}
