/*
 * Draws an outdoor timeline as semi-transparent white bars laid left to right across the view.
 * drawData recomputes mChartHeight and mStartHeight from the view height, title height and text
 * height on each call, then restyles mDataPaint before drawing.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class DailyOutDoorChart : BaseChartView {
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawData(canvas)
    }

    constructor(context: Context) : super(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun drawData(canvas: Canvas?) {
        val h = getTextHeight("0", xAxisTextPaint)
        titleH = getTextHeight(title, titleTextPaint)
        // This leaves the title height plus 4.5 text heights outside the bar area, and bars end
        // one text height above mStartHeight.
        mChartHeight = (height - titleH - h * 4.5).toFloat()
        mStartHeight = height - h * 2
        mDataPaint!!.color = Color.parseColor("#66FFFFFF")
        mDataPaint!!.isAntiAlias = true
        mDataPaint!!.strokeWidth = 3f
        mDataPaint!!.style = Paint.Style.FILL
        var xAxisSpace = 0
        val dataList = dataList
        if (dataList!!.size > 0) {
            // one bar slot per data point; only entries with value 1 are filled
            val size = (width * 0.9 / dataSize).toInt()
            for (i in dataList.indices) {
                if (dataList[i].value == 1) {
                    canvas!!.drawRect(
                        mStartWidth + xAxisSpace.toFloat(), mStartHeight - mChartHeight,
                        mStartWidth + xAxisSpace.toFloat() + size, (mStartHeight - h).toFloat(),
                        mDataPaint
                    )
                }
                // The offset advances for every entry, so an unfilled entry still leaves a gap of
                // one slot.
                xAxisSpace += size
            }
        }
    }
}
