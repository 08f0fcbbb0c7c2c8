/*
 * Builds a list of generated TrendBean entries and passes it to chartView, after setting a chart
 * length of 24 and a title, then draws the chart.
 */
package com.pelrorix.module_daily

import android.os.Bundle

import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.base.BaseActivity

import kotlinx.android.synthetic.main.activity_text_chart.*

class TextChartActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_chart)
        val dataList = mutableListOf<TrendBean>()
        chartView.setChartLength(24)
        for (i in 0..72){
            val data = TrendBean()
            // 0.5 + Math.random() lies in [0.5, 1.5), so toInt gives 0 or 1 and the left side is
            // -1 or 0. Both pass <= 0, so each of the 73 entries from 0..72 is marked valid.
            data.valid = (0.5 + Math.random()).toInt() - 1 <= 0
            dataList.add(data)
        }
        chartView.setTitle("距离(cm)")
        chartView.setDataList(dataList)
        chartView.drawChart()
    }
}
