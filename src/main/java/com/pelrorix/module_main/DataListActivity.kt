/*
 * Shows one kind of eye-use trend data on two swipeable pages, chosen by the "data_kind" int extra
 * and a serialized Data extra. onCreate reads both extras, then initView sizes the tab indicator,
 * sets the tip and title for the kind, picks the matching list and attaches the two fragments to
 * the pager. initTab then links the radio buttons to the pager. The radio group and pager keep
 * each other in step: checking a button moves the pager, selecting a page checks its button, and
 * scrolling slides the indicator line.
 */
package com.pelrorix.module_main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup

import com.pelrorix.module_main.UserChartFragment.Companion.ANGLELIST
import com.pelrorix.module_main.UserChartFragment.Companion.DISTANCELIST
import com.pelrorix.module_main.UserChartFragment.Companion.INDEXLIST
import com.pelrorix.module_main.UserChartFragment.Companion.LUXLIST
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.base.BaseActivity

import kotlinx.android.synthetic.main.activity_data_list.*

class DataListActivity : BaseActivity() {
    var dataKind = 0
    var data = Data()
    private lateinit var mAdapter: TabAdapter
    private lateinit var dataList: List<TrendBean>
    private lateinit var mFragments: MutableList<Fragment>
    // Screen width in pixels, set in initView and read by the scroll listener to place the
    // indicator; it is 0 until initView runs.
    private var screenWidth = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_list)
        dataKind = intent.getIntExtra("data_kind", 0)
        // The extra must be present and hold a Data, otherwise this cast throws and the screen
        // never builds.
        data = intent.getSerializableExtra("useEyeDataList")as Data
        // Both extras must be read first, because initView branches on dataKind and reads lists
        // from data.
        initView()
        initTab()
    }

    private fun initTab() {
        id_radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    // Button-to-page order must match the fragment order added in initView.
                    R.id.top_unhealth -> viewPage_data_list.currentItem = 0
                    R.id.top_all_data -> viewPage_data_list.currentItem = 1
                }
            }
        })
    }

    private fun initView() {
        // Starts empty so dataList is initialised even when the kind matches no branch or its list
        // is null.
        dataList = mutableListOf()
        mFragments = mutableListOf()

        var outMetrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(outMetrics)
        screenWidth = outMetrics.widthPixels

        var layoutParams = id_tab_line.layoutParams as LinearLayout.LayoutParams
        // Two tabs share the width, so the indicator is half the screen: 1080 px wide gives a 540
        // px line.
        layoutParams.width = screenWidth / 2
        id_tab_line.layoutParams = layoutParams
        // There is no else branch: an unmatched kind keeps the layout's tip and title and leaves
        // dataList empty.
        when(dataKind) {
            DISTANCELIST -> {
                data_list_tip.setText(R.string.txt_data_list_tip_four)
                base_title_tv_center.setText("用眼距离指数")
                // A null list keeps the empty list set above.
                data.disDescribeList?.let { dataList = it }
            }
            ANGLELIST -> {
                data_list_tip.setText(R.string.txt_data_list_tip_three)
                base_title_tv_center.setText("用眼角度指数")
                data.angleDescribeList?.let { dataList = it }
            }
            INDEXLIST -> {
            data_list_tip.setText(R.string.txt_data_list_tip_one)
                base_title_tv_center.setText("近视风险指数")
                data.tiredDescribeList?.let { dataList = it }
            }
            LUXLIST -> {
                data_list_tip.setText(R.string.txt_data_list_tip_two)
                base_title_tv_center.setText("用眼光照指数")
                data.luxDescribeList?.let { dataList = it }
            }
        }
        // Index 0 is the unhealthy page and index 1 the all-data page, as initTab and
        // onPageSelected expect.
        mFragments.add(UnhealthFragment())
        mFragments.add(AllDataFragment())
        data_list_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        mAdapter = TabAdapter(supportFragmentManager, mFragments)
        viewPage_data_list.adapter = mAdapter
        viewPage_data_list.addOnPageChangeListener(TabOnPageChangeListener())
    }

    inner class TabOnPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            var layoutParams = id_tab_line.layoutParams as LinearLayout.LayoutParams
            // The line moves half a screen per page: on a 1080 px screen, position 0 with offset
            // 0.5 gives a margin of 270 px.
            layoutParams.leftMargin = ((position + positionOffset) * screenWidth / 2).toInt()
            id_tab_line.layoutParams = layoutParams
        }

        override fun onPageSelected(position: Int) {
            when (position) {
                // Checking a button also fires the listener from initTab, which sets the pager to
                // the page it already shows.
                0 -> top_unhealth.isChecked = true
                1 -> top_all_data.isChecked = true
            }
        }

    }
}
