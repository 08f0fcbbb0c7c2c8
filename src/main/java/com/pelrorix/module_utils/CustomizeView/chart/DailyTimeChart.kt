/*
 * Draws a dashed line chart of TrendBean values under a fixed title, one column per entry, with
 * each entry's time as an x-axis label. Callers set dataList and hasValidData; onDraw always draws
 * the title and labels, and adds points, dashed segments and value text only when hasValidData is
 * true. drawXAxis must run before drawData on each frame, because it recomputes titleH and
 * mChartHeight, which drawData reads. mStartWidth comes from onLayout. Values are scaled linearly
 * between the list's own minimum and maximum, so the chart has no fixed y range.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.pelrorix.module_utils.CustomizeView.TrendBean

class DailyTimeChart : View {
    var pathEffectDataPaint: Paint ?= null
    var circlePaint: Paint ?= null
    var circleBackgroundPaint: Paint ?= null
    var circleNoDataPaint: Paint ?= null
    /**
     * Entries are drawn left to right in list order. init sets it to an empty list, and onDraw
     * dereferences it with !!, so it must not be null when the view draws.
     */
    @JvmField var dataList: List<TrendBean>? = null

    /**
     * Vertical pixel band the values are spread over; drawXAxis recomputes it from the current
     * height on every draw.
     */
    var mChartHeight: Float = 0.toFloat()
    var mStartWidth: Int = 0
    var mStartHeight: Int = 0
    var maxY: Int = 0
    var minY: Int = 0
    private var titleTextPaint: Paint ?= null
    var xAxisTextPaint: Paint? = null
    private var dataTextPaint: Paint? = null
    var titleH: Int = 0
    var mChartWidth: Float = 0.toFloat()
    /**
     * When false, only the title and x labels are drawn, even if dataList has entries.
     */
    @JvmField var hasValidData: Boolean = false

    // Java-style accessors: DailyTimeActivity calls these by name
    fun setDataList(list: List<TrendBean>?) { dataList = list }
    fun setHasValidData(valid: Boolean) { hasValidData = valid }


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * When a dimension is wrap_content (AT_MOST), it falls back to 400 or 600 px. EXACTLY and
     * UNSPECIFIED specs keep the size already set by super.onMeasure.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)

        var heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(400, 600)
        }else if(widthSpecMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(400, heightSpecSize)
        }else if(heightSpecMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(widthSpecSize, 600)
        }
    }

    private fun init(){
        xAxisTextPaint = Paint()
        xAxisTextPaint!!.color = Color.parseColor("#FFFFFF")
        xAxisTextPaint!!.textSize = sp2px(10)
        xAxisTextPaint!!.isAntiAlias = true

        titleTextPaint = Paint()
        titleTextPaint!!.color = Color.parseColor("#FFFFFF")
        titleTextPaint!!.textSize = sp2px(13)
        titleTextPaint!!.isAntiAlias = true

        dataTextPaint = Paint()
        dataTextPaint!!.color = Color.parseColor("#FFFFFF")
        dataTextPaint!!.textSize = sp2px(13)
        dataTextPaint!!.isAntiAlias = true

        pathEffectDataPaint = Paint()
        pathEffectDataPaint!!.color = Color.parseColor("#FFFFFF")
        pathEffectDataPaint!!.isAntiAlias = true
        pathEffectDataPaint!!.strokeWidth = 3f
        pathEffectDataPaint!!.style = Paint.Style.STROKE
        val pathEffect: PathEffect = DashPathEffect(floatArrayOf(7f, 7f), 0f)
        pathEffectDataPaint!!.pathEffect = pathEffect

        circleBackgroundPaint = Paint()
        circleBackgroundPaint!!.color = Color.parseColor("#4DFFFFFF")
        circleBackgroundPaint!!.isAntiAlias = true
        circleBackgroundPaint!!.strokeWidth = 3f
        circleBackgroundPaint!!.style = Paint.Style.FILL

        circleNoDataPaint = Paint()
        circleNoDataPaint!!.color = Color.parseColor("#FFFFFF")
        circleNoDataPaint!!.isAntiAlias = true
        circleNoDataPaint!!.strokeWidth = 3f
        circleNoDataPaint!!.style = Paint.Style.FILL

        circlePaint = Paint()
        circlePaint!!.color = Color.parseColor("#999999")
        circlePaint!!.isAntiAlias = true
        circlePaint!!.strokeWidth = 3f
        circlePaint!!.style = Paint.Style.FILL

        dataList = mutableListOf()

    }

    override fun onDraw(canvas: Canvas?) {
        drawXAxis(canvas)
        if (hasValidData) {
            drawData(canvas)
        }
    }

    private fun drawData(canvas: Canvas?) {
        var xAxisSpace = 0
        var hSpace: Float = 0.0f
        if (dataList!!.size > 0){
            // maxBy and minBy are non-null here because the list was just checked to be non-empty.
            maxY = dataList!!.maxBy { bean -> bean.value }!!.value
            minY = dataList!!.minBy { bean -> bean.value }!!.value
            // If every value is equal, maxY - minY is zero; hSpace stays 0 and every point sits on
            // the bottom line, as the smallest value does.
            hSpace = if (maxY > minY) (mChartHeight/(maxY - minY)) else 0f
        }
        var path = Path()
        for (i in 0 until dataList!!.size){
            // Columns step by (width * 0.9 / 7) truncated to Int. For example, a width of 1000
            // gives mStartWidth 50 and a step of 128, so entry 2 sits at x = 50 + 256 + 8sp.
            var pointX = mStartWidth + xAxisSpace + sp2px(8)
            var pointY = mChartHeight
            // Larger values sit higher. With mChartHeight 300, min 10 and max 40, hSpace is 10,
            // and a value of 25 lands at 300 - 150 = 150, shifted down by titleH + 8sp.
            pointY = (pointY  - (dataList!![i].value - minY) * hSpace )+ titleH + sp2px(8)
            // Each point except the last draws the segment to its successor first, so the circles
            // drawn afterwards cover the dash ends.
            if (i < dataList!!.size - 1) {

                var nextPointX = pointX + (width * 0.9 / 7).toInt()
                var nextPointY =
                    mChartHeight - (dataList!![i + 1].value - minY) * hSpace + titleH + sp2px(8)

                // The single Path is reused; without reset, earlier segments would accumulate and
                // be stroked again.
                path.reset()
                path.moveTo(pointX.toFloat(), pointY)
                path.lineTo(nextPointX.toFloat(), nextPointY)
                canvas!!.drawPath(path, pathEffectDataPaint)
                canvas.drawCircle(pointX.toFloat(), pointY, sp2px(8), circleBackgroundPaint)
                // Valid entries show a grey dot and their number. Invalid ones show a white dot
                // and the fixed label. In both cases the text is centred under the point, 8sp +
                // titleH below it.
                if (dataList!![i].valid) {
                    canvas.drawCircle(pointX.toFloat(), pointY, sp2px(4), circlePaint)
                    canvas.drawText(
                        dataList!![i].value.toString(),
                        (pointX - dataTextPaint!!.measureText(dataList!![i].value.toString()) / 2),
                        pointY + sp2px(8) + titleH,
                        dataTextPaint!!
                    )
                }else{
                    canvas.drawCircle(pointX.toFloat(), pointY, sp2px(4), circleNoDataPaint)
                    canvas.drawText(
                        "无数据",
                        (pointX - dataTextPaint!!.measureText("无数据") / 2),
                        pointY + sp2px(8) + titleH,
                        dataTextPaint!!
                    )
                }
            }else{
                canvas!!.drawCircle(pointX.toFloat(), pointY, sp2px(8), circleBackgroundPaint)
                if (dataList!![i].valid) {
                    canvas.drawCircle(pointX.toFloat(), pointY, sp2px(4), circlePaint)
                    canvas.drawText(
                        dataList!![i].value.toString(),
                        (pointX - dataTextPaint!!.measureText(dataList!![i].value.toString()) / 2),
                        pointY + sp2px(8) + titleH,
                        dataTextPaint!!
                    )
                }else{
                    canvas.drawCircle(pointX.toFloat(), pointY, sp2px(4), circleNoDataPaint)
                    canvas.drawText(
                        "无数据",
                        (pointX - dataTextPaint!!.measureText("无数据") / 2),
                        pointY + sp2px(8) + titleH,
                        dataTextPaint!!
                    )
                }
            }
            // This uses the same step as drawXAxis, so each point stays in the column of its time
            // label.
            xAxisSpace += (width * 0.9 / 7).toInt()
        }
    }

    private fun drawXAxis(canvas: Canvas?){
        var h = getTextHeight("0" ,xAxisTextPaint)
        titleH = getTextHeight("近七日阅读用眼时长" ,titleTextPaint)
        // Reserves the title height, eight "0" text heights and 8sp for the label and value text,
        // leaving the rest of the height for the data band.
        mChartHeight = height - titleH - h * 8 - sp2px(8)
        // The x-axis label baseline sits two "0" text heights above the bottom edge.
        mStartHeight = height - h * 2
        var startTitleW = paddingStart.toFloat()
        var startTitleH =  paddingTop.toFloat() + titleH
        canvas!!.drawText("近七日阅读用眼时长(分钟)" ,startTitleW, startTitleH, titleTextPaint!!)
        var xAxisSpace = 0
        for (i in 0 until dataList!!.size){
            canvas.drawText(dataList!![i].time ,mStartWidth + xAxisSpace.toFloat(), mStartHeight.toFloat(), xAxisTextPaint)
            xAxisSpace += (width * 0.9 / 7).toInt()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Leaves a 5% left margin; with seven steps of 0.9/7 width, the columns span the middle of
        // the view.
        mStartWidth = (width * 0.1 / 2).toInt()
    }

    /**
     * Converts sp to pixels with the display metrics, so sizes also follow the user's font scale.
     */
    fun sp2px(value: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            value.toFloat(), resources.displayMetrics
        )
    }

    /**
     * Returns the text bounds' height plus how far they reach below the baseline, as an Int in
     * pixels.
     */
    fun getTextHeight(text: String,paint: Paint?): Int {
        val rect = Rect()
        paint!!.getTextBounds(text, 0, text.length, rect)
        return rect.bottom + rect.height()
    }

}
