/*
 * A custom View that draws a lux chart: a smoothed green curve through the readings, under five
 * dashed guide lines labelled from "≥1000 lux" down to "200 lux". setDataList stores the readings
 * and invalidates the view. onMeasure records the padded content size, which both drawing methods
 * use for scaling. draw() paints the curve first and the guides second, so the guides lie over the
 * curve. drawData maps each reading to a point, then smooths the x and y lists separately through
 * CurveUtil and samples each returned Cubic STEPS times.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.pelrorix.module_utils.utils.CurveUtil

class RealLuxChart : View {
    private var mLinePaint: Paint? = null
    private var mCirclePaint: Paint? = null
    private var mAxis: Paint? = null

    private var mTextPaint: Paint? = null

    /**
     * These are the content size without padding, set in onMeasure; drawAxis still calls
     * getWidth() for the full view width.
     */
    internal var height: Int = 0
    internal var width: Int = 0

    private lateinit var dataList: List<Int>
    private lateinit var dataXList: MutableList<Float>
    private lateinit var dataYList: MutableList<Float>

    private var mList: MutableList<String>? = null



    /**
     * This is the number of line segments used to approximate each Cubic piece of the curve.
     */
    private val STEPS = 12


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init()
    }

    /**
     * The cached point lists are cleared here, but drawData rebuilds them on every draw anyway.
     */
    fun setDataList(data:List<Int>){
        dataList = data
        dataYList.clear()
        dataXList.clear()
        invalidate()
    }

    private fun init() {
        mLinePaint = Paint()
        mLinePaint!!.color = Color.parseColor("#3BCF7B")
        mLinePaint!!.isAntiAlias = true
        mLinePaint!!.strokeWidth = 3f
        mLinePaint!!.style = Paint.Style.STROKE

        // Dashes are 15 px on and 7 px off, and only the guide lines use this effect.
        val effects = DashPathEffect(floatArrayOf(15f, 7f), 1f)

        mCirclePaint = Paint()
        mCirclePaint!!.color = Color.parseColor("#3BCF7B")
        mCirclePaint!!.isAntiAlias = true
        mCirclePaint!!.strokeWidth = 3f
        mCirclePaint!!.style = Paint.Style.FILL

        mAxis = Paint()
        mAxis!!.color = Color.parseColor("#8F8F8F")
        mAxis!!.textSize = 30f
        mAxis!!.isAntiAlias = true
        mAxis!!.pathEffect = effects
        mAxis!!.strokeWidth = 3f
        mAxis!!.style = Paint.Style.STROKE

        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#8F8F8F")
        mTextPaint!!.textSize = 30f
        mTextPaint!!.isAntiAlias = true

        dataList = ArrayList()
        dataXList = ArrayList()
        dataYList = ArrayList()

        // Labels run from top to bottom, so there are five guide rows in total.
        mList = ArrayList()
        mList!!.add("≥1000 lux")
        mList!!.add("800 lux")
        mList!!.add("600 lux")
        mList!!.add("400 lux")
        mList!!.add("200 lux")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        // Under wrap_content the view falls back to 400×600 px; with no AT_MOST mode, super's
        // measurement stands.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, 600)
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, heightSpecSize)
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, 600)
        }
        // Width and height are read from the size just measured, so the first measure pass already
        // has them.
        width = measuredWidth - paddingLeft - paddingRight
        height = measuredHeight - paddingTop - paddingBottom
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        drawData(canvas)
        drawAxis(canvas)
    }

    private fun drawAxis(canvas: Canvas?) {
        // This is the row spacing; with height 600 and a text height of 30, h = (600 − 30) / 5 =
        // 114.
        val h = (height.toFloat() - getTextHeight("lux", mTextPaint)) / 5
        for (i in mList!!.indices) {
            // The paints are shared and mutated, so every row resets its colour, and only the 200
            // lux row turns green.
            if (mList!![i] == "200 lux") {
                mAxis!!.color = Color.parseColor("#3BCF7B")
                mTextPaint!!.color = Color.parseColor("#3BCF7B")
            } else {
                mAxis!!.color = Color.parseColor("#8F8F8F")
                mTextPaint!!.color = Color.parseColor("#8F8F8F")
            }
            canvas!!.drawText(mList!![i], 10f, i * h + getTextHeight(mList!![0], mTextPaint), mTextPaint!!)
            val path = Path()
            path.moveTo(paddingLeft.toFloat(), (paddingTop + i * h + 10 + getTextHeight(mList!![0], mTextPaint)).toFloat())
            path.lineTo((getWidth() - paddingRight).toFloat(), (paddingTop + i * h + 10 + getTextHeight(mList!![0], mTextPaint)).toFloat())
            canvas.drawPath(path, mAxis!!)
        }
    }

    private fun drawData(canvas: Canvas?) {
        if (dataList.size > 1) {
            dataXList.clear()
            dataYList.clear()
            val path = Path()
            var x1 = 0f
            var y1 = 0f
            var x2 = 0f
            var y2 = 0f

            // This is the pixel span for 1000 lux; with height 600 and a text height of 30 it is
            // 560, so a reading of 500 gives y = 600 − 280 = 320.
            val h = height - getTextHeight(mList!![0], mTextPaint) - 10


            y1 = height - dataList[0] * h.toFloat() / 1000
            path.moveTo(x1, y1)

            for (i in dataList.indices) {
                // Readings above 1000 are pinned to y = 10 + text height, which is where a reading
                // of 1000 also lands.
                if (dataList[i] > 1000) {
                    // Integer division sets the step; width 600 gives 100 px per reading, so seven
                    // readings span the width.
                    x2 = ((width / 6) * i).toFloat()
                    y2 = (10 + getTextHeight(mList!![0], mTextPaint)).toFloat()
                } else {
                    x2 = ((width / 6) * (i)).toFloat()
                    y2 = height - dataList[i] * h.toFloat() / 1000
                }
                var yi = y2
                // A reading of 0 maps to y = height, so it is lifted to height − 10 to keep the
                // line visible.
                if (yi > this.height - 10f) {
                    yi = (this.height - 10f)
                }
                dataXList.add(x2)
                dataYList.add(yi)
                if (i == dataList.size - 1) {
                    // Only the last reading gets a dot, and it is shifted 10 px left so that at x
                    // = width the circle stays inside the view.
                    canvas!!.drawCircle(x2 - 10, yi, 10f, mCirclePaint)
                }

            }
            // Smooth the points with cubic splines, clamped to the chart area
            val ys: List<CurveUtil.Cubic> = CurveUtil.calculate(dataYList)
            val xs: List<CurveUtil.Cubic> = CurveUtil.calculate(dataXList)

            // The spline may overshoot the points, so each sample is clamped between the top row
            // and height − 10.
            path.moveTo(xs[0].eval(0f), ys[0].eval(0f))
            for (i in xs.indices) {
                for (j in (1..STEPS).map { it.toFloat() / STEPS }) {
                    when {
                        ys[i].eval(j) > this.height - 10f -> {
                            path.lineTo(xs[i].eval(j), this.height - 10f)
                        }
                        ys[i].eval(j) < 10 + getTextHeight(mList!![0], mTextPaint) -> {
                            path.lineTo(xs[i].eval(j), (10 + getTextHeight(mList!![0], mTextPaint)).toFloat())
                        }
                        else -> {
                            path.lineTo(xs[i].eval(j), ys[i].eval(j))
                        }
                    }
                }
            }
            canvas!!.drawPath(path, mLinePaint!!)
        }
    }

    private fun getTextHeight(text: String, paint: Paint?): Int {
        val bounds = Rect()
        paint!!.getTextBounds(text, 0, text.length, bounds)
        // This returns the text's bound height plus its descent below the baseline, as an Int.
        return bounds.bottom + bounds.height()
    }
}
