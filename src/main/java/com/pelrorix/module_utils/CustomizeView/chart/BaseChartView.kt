/*
 * Custom Android View that draws a title, x-axis number labels and a curve through TrendBean
 * values. onMeasure supplies default sizes for wrap_content. onLayout computes the horizontal
 * start. onDraw runs drawXAxis first, which sets the vertical baseline and chart height that
 * drawData then uses. Callers fill in the title, maxY, chartLength and data through the setters,
 * then call drawChart to repaint. drawYAxis and the drawing methods are open hooks for subclasses.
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
import android.util.TypedValue
import android.view.View

import com.pelrorix.module_utils.CustomizeView.TrendBean

open class BaseChartView : View {
    /**
     * Number of horizontal data slots; each segment spans width*0.9/dataSize pixels, e.g. 648/72 =
     * 9 px on a 720 px view.
     */
    var dataSize: Int = 72

    @JvmField var chartLength = 24//图表坐标长度
    @JvmField var title: String = "" //图表标题
    /**
     * Starts empty from initXAxis; setDataList replaces it with a copy.
     */
    @JvmField var dataList: MutableList<TrendBean>? = null//数据表
    var xAxis: Paint? = null
    var mDataPaint: Paint? = null
    var pathEffectDataPaint: Paint? = null
    var xAxisTextPaint: Paint? = null
    var mTextPaint: Paint? = null
    var titleTextPaint: Paint? = null
    var mStartWidth: Int = 0//起点横坐标
    /**
     * Derived in onLayout and used only there to shrink mChartWidth.
     */
    private var mSize: Int = 0
    var mStartHeight: Int = 0//起点纵坐标
    var viewWidth: Float = 0.toFloat()
    var viewHeight: Float = 0.toFloat()
    /**
     * drawData clamps values to 0..maxY and scales them by mChartHeight/maxY.
     */
    @JvmField var maxY: Int = 0 //y轴最大值
    var mChartWidth: Float = 0.toFloat()
    var mChartHeight: Float = 0.toFloat()
    var titleH: Int = 0 //标题高度

    /**
     * Delegates so the paints are created whichever constructor inflates the view.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initXAxis()
    }

    /**
     * Builds every paint and an empty dataList; the constructor calls it before any draw can use
     * them.
     */
    fun initXAxis() {
        xAxis = Paint()
        xAxis!!.color = Color.parseColor("#FFFFFF")
        xAxis!!.textSize = sp2px(10)
        xAxis!!.isAntiAlias = true
        xAxis!!.strokeWidth = 3f
        xAxis!!.style = Paint.Style.STROKE
        xAxisTextPaint = Paint()
        xAxisTextPaint!!.color = Color.parseColor("#FFFFFF")
        xAxisTextPaint!!.textSize = sp2px(10)
        xAxisTextPaint!!.isAntiAlias = true
        titleTextPaint = Paint()
        titleTextPaint!!.color = Color.parseColor("#FFFFFF")
        titleTextPaint!!.textSize = sp2px(12)
        titleTextPaint!!.isAntiAlias = true
        mDataPaint = Paint()
        mDataPaint!!.color = Color.parseColor("#FFFFFF")
        mDataPaint!!.isAntiAlias = true
        mDataPaint!!.strokeWidth = 3f
        mDataPaint!!.style = Paint.Style.STROKE
        pathEffectDataPaint = Paint()
        pathEffectDataPaint!!.color = Color.parseColor("#FFFFFF")
        pathEffectDataPaint!!.isAntiAlias = true
        pathEffectDataPaint!!.strokeWidth = 3f
        pathEffectDataPaint!!.style = Paint.Style.STROKE
        // Dashes of 5 px drawn, 4 px skipped, used for segments leading to invalid points.
        val pathEffect = DashPathEffect(floatArrayOf(5.toFloat(), 4.toFloat()), 0f)
        pathEffectDataPaint!!.pathEffect = pathEffect
        dataList = ArrayList()

    }

    /**
     * With width 1000 and chartLength 24: mSize = 17, mStartWidth = 34.6+50 → 84, mChartWidth =
     * 34.6+100-8 = 126.6 (17*1/2 is integer division).
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mSize = (width * 0.9 / 52).toInt()
        mStartWidth = (width * 0.9 / (chartLength + 2) + width * 0.1 / 2).toInt()
        mChartWidth = (width * 0.9 / (chartLength + 2) + width * 0.1 - mSize * 1 / 2).toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        // Only a wrap_content side gets a default (400 wide, 600 high); exact or unspecified sides
        // keep the size super measured.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {//宽高为wrap_content时使用默认尺寸
            setMeasuredDimension(400, 600)
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, heightSpecSize)
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, 600)
        }

        // width and height here are the current laid-out size, not the dimensions just measured.
        viewWidth = (width * 0.9).toFloat()
        viewHeight = (height * 0.8).toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //绘制标题及x轴坐标
        if (chartLength != 0) {
            drawXAxis(canvas)
        }
        //绘制y轴
        drawYAxis(canvas)
        //绘制曲线数据
        drawData(canvas)
    }

    /**
     * Draws one segment for each neighbouring pair i, i+1. y = mStartHeight -
     * value*mChartHeight/maxY, e.g. maxY 100, height 400, start 500, value 25 → 400.
     */
    open fun drawData(canvas: Canvas?) {
        getTextHeight("0", xAxisTextPaint)
        val dataPath = Path()
        var dataSpace = 0
        // With fewer than two points nothing is drawn.
        if (dataList!!.size > 1) {
            for (i in 0 until dataList!!.size - 1) {
                val pointX = mStartWidth + dataSpace
                // 将当前点和下一点的数值限制在0到maxY之间
                if (dataList!![i].value > maxY) {
                    dataList!![i].value = maxY
                } else if (dataList!![i].value < 0) {
                    dataList!![i].value = 0
                }
                if (dataList!![i + 1].value > maxY) {
                    dataList!![i + 1].value = maxY
                } else if (dataList!![i + 1].value < 0) {
                    dataList!![i + 1].value = 0
                }
                val pointY = mStartHeight - dataList!![i].value * (mChartHeight / maxY)
                // Both control points sit half a step right; they take the start and end y, giving
                // flat tangents at each end.
                val controlPointX = (pointX + width * 0.9 / dataSize / 2).toFloat()
                val nextPointY = mStartHeight - dataList!![i + 1].value * (mChartHeight / maxY)
                // The next point's valid flag picks a solid cubic or a dashed straight line.
                if (dataList!![i + 1].valid) {
                    // 有效数据用实线曲线连接
                    dataPath.reset()
                    dataPath.moveTo(pointX.toFloat(), pointY)
                    dataPath.cubicTo(controlPointX, pointY, controlPointX, nextPointY,
                            (pointX + width * 0.9 / dataSize).toFloat(), nextPointY)
                    canvas!!.drawPath(dataPath, mDataPaint)
                } else {
                    // 无效数据用虚线直线连接
                    dataPath.reset()
                    dataPath.moveTo(pointX.toFloat(), pointY)
                    dataPath.lineTo((pointX + width * 0.9 / dataSize).toFloat(), nextPointY)
                    canvas!!.drawPath(dataPath, pathEffectDataPaint)
                }
                // The step is truncated each time: at width 1000 and dataSize 72, 12.5 becomes 12.
                // Segment ends use the unrounded 12.5.
                dataSpace += (width * 0.9 / dataSize).toInt()
            }
        }
    }

    /**
     * Empty hook; subclasses draw their own y axis.
     */
    open fun drawYAxis(canvas: Canvas?) {

    }

    // Java-style accessors: the activities call these by name, which Kotlin allows only on methods
    fun setDataList(list: List<TrendBean>?) { dataList = list?.toMutableList() }
    fun getDataList() = dataList
    fun setTitle(title: String) { this.title = title }
    fun setMaxY(maxY: Int) { this.maxY = maxY }
    fun setChartLength(chartLength: Int) { this.chartLength = chartLength }

    // 刷新图表：
    fun drawChart() {
        // The setters do not invalidate, so call this after changing data or settings.
        invalidate()
    }

    /**
     * 绘制标题及X轴坐标
     */
    open fun drawXAxis(canvas: Canvas?) {
        // Height 600, text 20, title 24 gives mChartHeight = 600-24-90 = 486, a baseline of 560
        // and labels at 590.
        val textH = getTextHeight("0", xAxisTextPaint)
        titleH = getTextHeight(title, titleTextPaint)
        mChartHeight = (height - titleH - textH * 4.5).toFloat()
        mStartHeight = (height - textH * 2.toDouble()).toInt()
        // The title's baseline sits titleH below the top padding, starting at the left padding.
        canvas!!.drawText(title, paddingStart.toFloat(), paddingTop + titleH.toFloat(), titleTextPaint!!)
        var xAxisSpace = 0
        // The range is inclusive and labels every third index; chartLength 24 gives 0,3,…,24. The
        // spacing is width*0.9/(chartLength+1), truncated: 900/25 = 36.
        for (i in 0..chartLength) {
            if (i % 3 == 0) {
                canvas.drawText(i.toString(), mStartWidth.toFloat() + xAxisSpace, (mStartHeight + textH * 1.5).toFloat(), xAxisTextPaint)
            }
            xAxisSpace += (width * .9 / (chartLength + 1)).toInt()

        }
    }


    /**
     * Scaled pixels follow the user's font-size setting through the display metrics.
     */
    fun sp2px(value: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics)
    }

    /**
     * Returns the bounds height plus rect.bottom, the descent below the baseline: bounds -15..3
     * give 18+3 = 21.
     */
    fun getTextHeight(text: String, paint: Paint?): Int {
        val rect = Rect()
        paint!!.getTextBounds(text, 0, text.length, rect)
        return rect.height() + rect.bottom
    }

}
