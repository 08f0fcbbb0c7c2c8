/*
 * Draws a light-level chart that keeps the base Y axis and adds one yellow reference line labelled
 * 200. init fixes maxY at 1000 and starts with an empty dataList, so drawing before data is set
 * sees an empty list rather than null.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.pelrorix.module_utils.CustomizeView.TrendBean

class DailyLuxChart : BaseChartView {
    private var YAxis: Paint? = null

    private fun init() {
        YAxis = Paint()
        YAxis!!.color = Color.parseColor("#F8E71C")
        YAxis!!.isAntiAlias = true
        YAxis!!.strokeWidth = 3f
        YAxis!!.style = Paint.Style.STROKE
        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#FFFFFF")
        mTextPaint!!.isAntiAlias = true
        mTextPaint!!.textSize = sp2px(12).toFloat()
        mTextPaint!!.style = Paint.Style.STROKE
        maxY = 1000
        dataList = java.util.ArrayList<TrendBean>()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    override fun drawYAxis(canvas: Canvas?) {
        super.drawYAxis(canvas)
        val h = getTextHeight("0", xAxisTextPaint)
        // 200 of maxY 1000 is one fifth, so with a 500 px chart the line sits 100 px above
        // mStartHeight.
        canvas!!.drawLine(
            0f,
            mStartHeight - mChartHeight * 200 / maxY,
            width.toFloat(),
            mStartHeight - mChartHeight * 200 / maxY,
            YAxis
        )
        // The label sits one text height h above the line.
        canvas.drawText(
            200.toString(),
            0f,
            mStartHeight - mChartHeight * 200 / maxY - h,
            mTextPaint
        )
    }
}
