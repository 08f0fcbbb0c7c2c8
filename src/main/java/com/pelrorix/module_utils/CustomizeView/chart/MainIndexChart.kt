/*
 * Plots an efficiency index on the BaseChartView framework with a fixed y range of 0 to 100. On
 * top of the base Y-axis drawing, it adds a yellow horizontal reference line at the value 50,
 * labelled "50". maxY, mTextPaint, dataList, mStartHeight and mChartHeight come from the base
 * class.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/**
 * 效能指数曲线图
 */
class MainIndexChart : BaseChartView {
    private var YAxis: Paint? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    private fun init(){
        YAxis = Paint()
        YAxis!!.color = Color.parseColor("#F8E71C")
        YAxis!!.isAntiAlias = true
        YAxis!!.strokeWidth = 3f
        YAxis!!.style = Paint.Style.STROKE

        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#FFFFFF")
        mTextPaint!!.isAntiAlias = true
        mTextPaint!!.textSize = sp2px(12)
        mTextPaint!!.style = Paint.Style.STROKE

        maxY = 100
        dataList = mutableListOf()
    }

    override fun drawYAxis(canvas: Canvas?) {
        super.drawYAxis(canvas)
        var h = getTextHeight("0" ,xAxisTextPaint)
        // With maxY 100, the line sits halfway up the chart band. For example, mStartHeight 500
        // and mChartHeight 400 give y = 300, and the label is drawn one "0" text height above it.
        canvas!!.drawLine(0f, mStartHeight - mChartHeight * 50/maxY ,width.toFloat(), mStartHeight - mChartHeight * 50/maxY ,YAxis)
        canvas!!.drawText("50", 0f ,mStartHeight - mChartHeight * 50/maxY - h, mTextPaint)
    }
}
