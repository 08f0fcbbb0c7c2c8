/*
 * Draws an angle chart on top of the base chart. It adds two white full-width reference lines with
 * degree labels after the base Y axis. init sets the paints and fixes maxY at 60 before any
 * drawing.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class DailyAngleChart : BaseChartView {
    private var YAxis: Paint? = null

    private fun init() {
        YAxis = Paint()
        YAxis!!.color = Color.parseColor("#FFFFFF")
        YAxis!!.isAntiAlias = true
        YAxis!!.strokeWidth = 3f
        YAxis!!.style = Paint.Style.STROKE

        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#FFFFFF")
        mTextPaint!!.isAntiAlias = true
        mTextPaint!!.textSize = sp2px(12).toFloat()
        mTextPaint!!.style = Paint.Style.STROKE
        maxY = 60

    }

    /**
     * Delegates to the two-argument constructor so init always runs.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    override fun drawYAxis(canvas: Canvas?) {
        super.drawYAxis(canvas)
        // h lifts each label one text height above its line.
        val h = getTextHeight("0", xAxisTextPaint)
        // Value 45 of maxY 60 sits three quarters of mChartHeight above mStartHeight. The labels
        // read as the plotted value minus 30, so 45 is labelled "15°" and 15 is labelled "-15°".
        canvas!!.drawLine(
            0f,
            mStartHeight - mChartHeight * 45 / maxY,
            width.toFloat(),
            mStartHeight - mChartHeight * 45 / maxY,
            YAxis
        )
        canvas.drawText(
            "15°",
            0f,
            mStartHeight - mChartHeight * 45 / maxY - h,
            mTextPaint
        )
        canvas.drawLine(
            0f,
            mStartHeight - mChartHeight * 15 / maxY,
            width.toFloat(),
            mStartHeight - mChartHeight * 15 / maxY,
            YAxis
        )
        canvas.drawText("-15°",
            0f,
            mStartHeight - mChartHeight * 15 / maxY - h,
            mTextPaint
        )
    }
}
