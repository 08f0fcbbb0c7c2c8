/*
 * A View that plots a list of integer angles as a smoothed curve and overlays two dashed reference
 * lines at minus and plus a settable angle. The content height covers 180 degrees, so a value v
 * sits at height - (v + 90) * pxPerDegree. setDataList and setAngle only store the value and
 * invalidate. draw then turns each value into a point, passes the x and y lists to
 * CurveUtil.calculate, and samples the returned pieces into one Path. The dashed lines and labels
 * are drawn after the curve so they sit on top of it.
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

class RealAngleChart : View {

    /** line  */
    private var mLinePaint: Paint? = null
    /** circle  */
    private var  mCirclePaint: Paint? = null
    /** axis  */
    private var mAxis: Paint? = null
    /** text  */
    private var mTextPaint: Paint? = null

    private lateinit var dataList: List<Int>

    private lateinit var dataXList: MutableList<Float>
    private lateinit var dataYList: MutableList<Float>
    /**
     * Content size with padding removed, set in onMeasure and used as the scale for both the curve
     * and the axis lines.
     */
    internal var height: Int = 0
    internal var width: Int = 0

    /**
     * Degrees from zero for the two dashed lines; the default 15 puts them at -15° and 15°.
     */
    private var angle = 15
    fun setAngle(value: Int) {
        angle = value
        invalidate()
    }

    constructor(context: Context) : super(context, null) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * The cached coordinate lists are cleared here, but drawData rebuilds them from dataList on
     * every draw anyway.
     */
    fun setDataList(dataList: List<Int>){
        this.dataList = dataList
        dataYList.clear()
        dataXList.clear()
        invalidate()
    }

    private fun init(){
        mLinePaint = Paint()
        mLinePaint!!.color = Color.parseColor("#34B8E9")
        mLinePaint!!.isAntiAlias = true
        mLinePaint!!.strokeWidth = 3f
        mLinePaint!!.style = Paint.Style.STROKE
        val effectAxis = DashPathEffect(floatArrayOf(15f, 7f), 1f)

        mCirclePaint = Paint()
        mCirclePaint!!.color = Color.parseColor("#3BCF7B")
        mCirclePaint!!.isAntiAlias = true
        mCirclePaint!!.strokeWidth = 3f
        mCirclePaint!!.style = Paint.Style.FILL

        mAxis = Paint()
        mAxis!!.color = Color.parseColor("#8F8F8F")
        mAxis!!.textSize = 30f
        mAxis!!.isAntiAlias = true
        mAxis!!.pathEffect = effectAxis
        mAxis!!.strokeWidth = 5f
        mAxis!!.style = Paint.Style.STROKE

        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#8F8F8F")
        mTextPaint!!.textSize = 30f
        mTextPaint!!.isAntiAlias = true

        dataList = ArrayList<Int>()
        dataXList = ArrayList<Float>()
        dataYList = ArrayList<Float>()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // AT_MOST (wrap_content) falls back to 400 wide and 600 tall; EXACTLY and UNSPECIFIED keep
        // the size super.onMeasure chose.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, 600)
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, heightSpecSize)
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, 600)
        }

        width = measuredWidth - paddingLeft - paddingRight
        height = measuredHeight - paddingTop - paddingBottom
    }


    /**
     * The curve is drawn first so the dashed lines and labels paint over it.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawData(canvas)
        drawAxis(canvas)
    }

    private fun drawAxis(canvas: Canvas) {
        // With a content height of 540 this is 3 px per degree, so angle 15 puts the -15° line at
        // paddingTop + 315.
        val pxPerDegree: Float = height.toFloat() / 180
        //dashed line and label for -angle
        val topText = "-" + angle.toString() + "°"
        val topTextX = paddingLeft.toFloat()
        // The -angle label sits below its line, offset by the measured text height plus 10 px.
        val topTextY = (paddingTop + (angle + 90) * pxPerDegree + getTextHeight("5",mTextPaint) + 10)
        canvas.drawText(topText, topTextX, topTextY, mTextPaint!!)

        val path = Path()

        path.moveTo(paddingLeft.toFloat(), paddingTop + (angle + 90) * pxPerDegree)
        // getWidth() is the full View width, so the line runs from the left padding to the right
        // padding edge.
        path.lineTo((getWidth() - paddingRight).toFloat(), paddingTop + (angle + 90) * pxPerDegree)
        canvas.drawPath(path, mAxis!!)
        path.reset()
        //dashed line and label for +angle
        val bottomText = angle.toString() + "°"
        val bottomTextX = paddingLeft.toFloat()
        // The +angle label sits just above its line, raised by a quarter of the text height.
        val bottomTextY = paddingTop + (90 - angle) * pxPerDegree - getTextHeight("5",mTextPaint)/4
        canvas.drawText(bottomText, bottomTextX, bottomTextY, mTextPaint!!)

        path.moveTo(paddingLeft.toFloat(), paddingTop + (90 - angle) * pxPerDegree)
        path.lineTo((getWidth() - paddingRight).toFloat(), paddingTop + (90 - angle) * pxPerDegree)
        canvas.drawPath(path, mAxis!!)
    }

    private fun drawData(canvas: Canvas) {
        // A curve needs at least two points, so an empty or one-item list draws nothing.
        if (dataList.size > 1) {
            val path = Path()
            val pxPerDegree: Float = height.toFloat() / 180

            //draw trajectory
            path.moveTo(0f, height.toFloat())
            val baseY = height.toFloat()
            dataXList.clear()
            dataYList.clear()
            for (i in 0 until dataList.size) {

                //坐标点
                val x = width / 6 * i
                // A value of v maps to height - (v + 90) * pxPerDegree. With a height of 540, v
                // = 15 gives 540 - 315 = 225.
                val y = height - (dataList[i] + 90) * pxPerDegree

                dataXList.add(x.toFloat())
                dataYList.add(y)
                //draw the circle
                if (i == dataList.size - 1) {
                    // The last point gets a radius-7 dot, with its centre shifted 7 px left of the
                    // point.
                    canvas.drawCircle(x - 7f, y, 7f, mCirclePaint)
                }
            }
            val calculate_y = CurveUtil.calculate(dataYList) //轨迹方程，y = a0 + a1*t + a2 * t^2 + a3 * t^3
            val calculate_x = CurveUtil.calculate(dataXList) //轨迹方程，x = b0 + b1*t + b2 * t^2 + b3 * t^3
            // The path starts at the first piece evaluated at t = 0. Each piece is then sampled at
            // t = 1/STEPS … 1.
            path.moveTo(calculate_x.get(0).eval(0f), calculate_y.get(0).eval(0f))
            for (i in 0 until calculate_x.size) {
                for (k in 1..STEPS) {
                    val t: Float = k / STEPS.toFloat()
                    // Sampled y is clamped to 5 px from the top and bottom, so overshoot of the
                    // smoothed curve cannot leave the view.
                    if (calculate_y.get(i).eval(t) > (height - 5)){
                        path.lineTo(calculate_x.get(i).eval(t), height.toFloat()- 5)
                    }else if (calculate_y.get(i).eval(t) < 4){
                        path.lineTo(calculate_x.get(i).eval(t), 5f)
                    }else{
                        path.lineTo(calculate_x.get(i).eval(t), calculate_y.get(i).eval(t))
                    }
                }
            }
            canvas.drawPath(path, mLinePaint!!)
        }
    }

    /**
     * The number of line segments used to approximate each curve piece between two points.
     */
    private val STEPS = 12

    fun getTextHeight(text: String, paint: Paint?): Int {
        val rect = Rect()
        paint!!.getTextBounds(text, 0, text.length, rect) // 获取文本的宽高
        // The returned height is the bounds' height plus their bottom edge below the baseline.
        return rect.bottom + rect.height()
    }


}
