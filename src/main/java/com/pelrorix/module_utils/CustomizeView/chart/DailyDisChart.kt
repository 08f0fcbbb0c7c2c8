/*
 * Draws a distance chart whose Y axis shows fixed gridlines for one of two scales, chosen by
 * whether maxY is 120. init builds a yellow paint for the 30 line and a white label paint. The
 * other lines reuse xAxis, and label height comes from the base view's xAxisTextPaint.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class DailyDisChart : BaseChartView {

    private var mSize: Int = 0

    private var maxPaint: Paint? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * This is public, and each call replaces both paints with new ones.
     */
    fun init() {
        maxPaint = Paint()
        maxPaint!!.color = Color.parseColor("#F8E71C")
        maxPaint!!.textSize = sp2px(10).toFloat()
        maxPaint!!.isAntiAlias = true
        maxPaint!!.strokeWidth = 3f
        maxPaint!!.style = Paint.Style.STROKE

        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#FFFFFF")
        mTextPaint!!.textSize = sp2px(12).toFloat()
        mTextPaint!!.isAntiAlias = true
    }

    /**
     * This overrides without calling super, so the base drawYAxis body is not run and only these
     * lines and labels appear.
     */
    override fun drawYAxis(canvas: Canvas?) {
        val h = getTextHeight("0",xAxisTextPaint)
        if (maxY == 120) {
            canvas!!.drawText("30",
                0f,
                mStartHeight - mChartHeight/120*30 - h,
                mTextPaint
            )
            canvas.drawLine(
                0f,
                mStartHeight - mChartHeight/120*30,
                width.toFloat(),
                mStartHeight - mChartHeight/120*30,
                maxPaint
            )

            canvas.drawText("60",
                0f,
                mStartHeight - mChartHeight/120*60 - h,
                mTextPaint
            )
            canvas.drawLine(
                0f,
                mStartHeight - mChartHeight/120*60,
                width.toFloat(),
                mStartHeight - mChartHeight/120*60,
                xAxis
            )

            canvas.drawText("120",
                0f,
                mStartHeight - mChartHeight - h,
                mTextPaint
            )
            canvas.drawLine(
                0f,
                mStartHeight - mChartHeight,
                width.toFloat(),
                mStartHeight - mChartHeight,
                xAxis
            )
        } else {
            // Any other maxY is drawn as a 0 to 60 scale whatever its value, with 30 at half of
            // mChartHeight and 60 at the top.
            canvas!!.drawText("30",
                0f,
                mStartHeight - mChartHeight/2 - h,
                mTextPaint
            )
            // In either scale, only the 30 line uses the yellow maxPaint.
            canvas.drawLine(
                0f,
                mStartHeight - mChartHeight/2,
                width.toFloat(),
                mStartHeight - mChartHeight/2,
                maxPaint
            )
            canvas.drawText("60",
                0f,
                mStartHeight - mChartHeight - h,
                mTextPaint
            )
            canvas.drawLine(
                0f,
                mStartHeight - mChartHeight,
                width.toFloat(),
                mStartHeight - mChartHeight,
                xAxis
            )
        }
    }

}
