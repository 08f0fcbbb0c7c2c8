/*
 * A BaseChartView subclass that sets up white data and text paints and a maxY of 50. Its drawYAxis
 * lets the base class draw first, then writes the labels 10 to 50 on the left edge.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class RemindTimesChart : BaseChartView {

    private var YAxis:Paint? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init()
    }
    private fun init(){
        mDataPaint = Paint()
        mDataPaint!!.color = Color.parseColor("#FFFFFF")
        mDataPaint!!.isAntiAlias = true
        mDataPaint!!.strokeWidth = 3f
        mDataPaint!!.style = Paint.Style.STROKE

        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#FFFFFF")
        mTextPaint!!.isAntiAlias = true
        mTextPaint!!.textSize = sp2px(12).toFloat()
        mTextPaint!!.style = Paint.Style.STROKE


        maxY = 50

    }
    override fun drawYAxis(canvas: Canvas?) {
        super.drawYAxis(canvas)
        val textH = getTextHeight("0", xAxisTextPaint)
        // The plot height is the view height minus titleH and 4.5 text heights; the baseline sits
        // 2 text heights above the bottom.
        mChartHeight = ((this.height -titleH)-textH*4.5).toFloat()
        mStartHeight = this.height-textH*2
        for (i in 1..5){
            // Each label rises in proportion to its value; with maxY 50, the label "50" is drawn a
            // full mChartHeight above mStartHeight.
            canvas!!.drawText("${i*10}",0f,mStartHeight -(mChartHeight*10*i/maxY),mTextPaint)
        }
    }
}
