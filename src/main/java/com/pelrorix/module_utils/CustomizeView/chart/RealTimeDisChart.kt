/*
 * Draws a line chart of integer readings over dashed, cm-labelled guide lines, with a dot on the
 * newest reading. setMaxY picks the label set and, through draw, which of two value-to-pixel
 * mappings is used. setDataList swaps in new data and asks for a redraw. Each draw maps the values
 * into dataXList and dataYList, fits cubics to them with CurveUtil, and samples those into a Path
 * held between the top guide line and a bottom limit. The guide lines and labels are then painted
 * over the curve, and all positions come from the padded width and height that onMeasure sets.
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

import com.pelrorix.module_utils.utils.CurveUtil

class RealTimeDisChart : View {
    private var mLinePaint: Paint? = null
    private var mCirclePaint: Paint? = null
    private var mAxis: Paint? = null
    private var mTextPaint: Paint? = null
    /**
     * Axis labels in top-to-bottom order; drawAxis puts index 0 on the top rule. Every vertical
     * offset in the chart uses the text height of index 0 alone, which the data drawing reads
     * unguarded, and setMaxY always leaves two or three entries.
     */
    private var mList: MutableList<String>? = null
    /**
     * Pixel coordinates of the points, rebuilt on each draw and handed to CurveUtil.calculate;
     * both lists stay the same length because each loop pass appends to both.
     */
    private lateinit var dataYList: MutableList<Float>
    private lateinit var dataXList: MutableList<Float>
    private lateinit var dataList: List<Int>
    /**
     * Selects the scale: exactly 120 uses drawData with three labels, and any other value uses
     * drawDataTo60 with two labels.
     */
    private var  maxY=120
    /**
     * Replaces the labels in place, so mList must already exist; init creates it before its own
     * call here. For example setMaxY(90) shows the 60cm and 30cm rules and draws on the 60 scale.
     */
    fun setMaxY(value: Int) {
        maxY= value
        if(value==120){
            mList!!.clear()
            mList!!.add("120cm")
            mList!!.add("60cm")
            mList!!.add("30cm")
        }else{
            mList!!.clear()
            mList!!.add("60cm")
            mList!!.add("30cm")
        }
        invalidate()
    }
   /**
    * Content size in pixels with padding removed, set in onMeasure and 0 before the first measure;
    * the data mapping uses these, while drawAxis uses the full getWidth() for the right end of
    * each rule.
    */
   internal var width:Int=0
   internal var height:Int=0

    /**
     * Number of line pieces each cubic is sampled into, at t = 1/12, 2/12 up to 1.
     */
    private val STEPS = 12

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * dataXList and dataYList are cleared here and then refilled inside draw, so they hold one
     * entry per dataList item only after a draw has run. Each draw clears them before it appends.
     */
    fun setDataList(data: List<Int>) {
        // The list is kept by reference, so later changes to the caller's list show up on the next
        // draw.
        dataList = data
        dataYList.clear()
        dataXList.clear()
        invalidate()
    }

    /**
     * Builds the paints and lists once per instance. mList has to be created before setMaxY runs
     * because setMaxY dereferences it. Only mAxis gets the dash effect, so the rules are dashed
     * and the curve is solid.
     */
    private fun init() {
        //画曲线

        mLinePaint = Paint()
        mLinePaint!!.color = Color.parseColor("#3BCF7B")
        mLinePaint!!.isAntiAlias = true
        mLinePaint!!.strokeWidth = 3f
        mLinePaint!!.style = Paint.Style.STROKE

        //画圆点
        mCirclePaint = Paint()
        mCirclePaint!!.color = Color.parseColor("#3BCF7B")
        mCirclePaint!!.isAntiAlias = true
        mCirclePaint!!.strokeWidth = 3f
        mCirclePaint!!.style = Paint.Style.FILL
        //虚线方式呈现路径
        val effects = DashPathEffect(floatArrayOf(15f, 7f), 1f)
        //坐标轴
        mAxis = Paint()
        mAxis!!.color = Color.parseColor("#3BCF7B")
        mAxis!!.textSize = sp2px(13)
        mAxis!!.isAntiAlias = true
        mAxis!!.pathEffect = effects
        mAxis!!.strokeWidth = 5f
        mAxis!!.style = Paint.Style.STROKE

        //画文字
        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#8F8F8F")
        mTextPaint!!.textSize = sp2px(13)
        mTextPaint!!.isAntiAlias = true

        mList = ArrayList()
        setMaxY(maxY) // the labels of the range maxY starts with
        dataList = ArrayList()
        dataXList = ArrayList()
        dataYList = ArrayList()

    }


    /**
     * specMode
     * AT_MOST  对应于WRAP_CONTENT
     * EXACTLY  对应于MATCH_PARENT 或精确值
     * UNSPECIFIED 系统使用
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only AT_MOST dimensions are overridden, with fixed pixel sizes of 400 wide and 600 high,
        // and an EXACTLY or UNSPECIFIED dimension keeps what super set. For example a wrap_content
        // width with an exact 300px height measures 400 by 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, 600)
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, heightSpecSize)
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, 600)
        }

        //控件的宽高
        this.width = measuredWidth- paddingLeft -paddingRight
        this.height =  measuredHeight -paddingTop-paddingBottom

    }

    /**
     * super.draw paints the background and onDraw first, then the curve is drawn, and the rules
     * and labels go last so they sit over the curve.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if(maxY==120){
            drawData(canvas)
        }else{
            drawDataTo60(canvas)

        }
        drawAxis(canvas)

    }

    /**
     * 画数据
     */
    private fun drawDataTo60(canvas: Canvas) {

        // With fewer than two values neither curve nor dot is drawn, and the scratch lists keep
        // whatever setDataList left.
        if (dataList.size > 1) {
            dataXList.clear()
            dataYList.clear()
            //画曲线
            val path = Path()
            val bottomHeight =
                (height - this.getTextHeight(mList!![0], mTextPaint) - 10).toFloat()

            // Same value as bottomHeight, used as the lowest y a point may take. With height 500
            // and bottomHeight 470, values 0 to 3 map below 470 and are raised to it.
            val minHeight = (height-this.getTextHeight(mList!![0], mTextPaint) - 10).toFloat()
            path.moveTo(0f, bottomHeight)

            for (i in 0 until dataList.size) {
                val y2: Float
                val x2: Float
                // width / 6 is integer division before the multiply, so width 605 gives 100px
                // steps and index 6 lands at x 600.
                x2 = (width / 6 * i).toFloat()
                // With maxY 60 the value maps linearly so that 60 lands at height - bottomHeight. For
                // example, with height 500 and bottomHeight 470, a value of 30 gives y = 265.
                y2 = (height-dataList[i].toFloat()*bottomHeight/60)
                dataXList.add(x2)
                dataYList.add(y2)
                // Only the newest value gets a dot, shifted 7px left and held in the same band as
                // the curve. The dot is painted before the path, so the curve passes over it.
                if (i == dataList.size - 1) {
                    if (y2 < this.getTextHeight(mList!![0], mTextPaint) + 10) {
                        canvas.drawCircle(x2 - 7, (this.getTextHeight(mList!![0], mTextPaint) + 10).toFloat(), 7f, mCirclePaint)
                    } else if (y2 > minHeight) {
                        canvas.drawCircle(x2 - 7, bottomHeight, 7f, mCirclePaint)
                    } else {
                        canvas.drawCircle(x2 - 7, y2, 7f, mCirclePaint)
                    }
                }
            }
            // x and y are fitted separately and evaluated at the same t, giving a parametric
            // curve. The loop below reads tFunctionsY at every index of tFunctionsX, so it needs
            // at least as many entries.
            val tFunctionsY: List<CurveUtil.Cubic> = CurveUtil.calculate(dataYList)
            val tFunctionsX: List<CurveUtil.Cubic> = CurveUtil.calculate(dataXList)
            // The start point is clamped like the samples: a y smaller than text height + 10 is
            // set to it (the top rule when paddingTop is 0), and a y past minHeight is raised to
            // bottomHeight.
            if (tFunctionsY[0].eval(0f) < this.getTextHeight(mList!![0], mTextPaint) + 10) {
                path.moveTo(tFunctionsX[0].eval(0f), (this.getTextHeight(mList!![0], mTextPaint) + 10).toFloat())
            } else if (tFunctionsY[0].eval(0f) > minHeight) {
                path.moveTo(tFunctionsX[0].eval(0f), bottomHeight)
            } else {
                path.moveTo(tFunctionsX[0].eval(0f), tFunctionsY[0].eval(0f))
            }
            var i = 0
            // t starts at 1/12 because the moveTo above already covers t = 0 of the first cubic.
            while (i < tFunctionsX.size) {
                for (k in 1..STEPS) {
                    val t = k.toFloat() / STEPS
                    if (tFunctionsY[i].eval(t) < this.getTextHeight(mList!![0], mTextPaint) + 10) {
                        path.lineTo(tFunctionsX[i].eval(t), (this.getTextHeight(mList!![0], mTextPaint) + 10).toFloat())
                    } else if (tFunctionsY[i].eval(t) > minHeight) {
                        path.lineTo(tFunctionsX[i].eval(t), bottomHeight)
                    } else {
                        path.lineTo(tFunctionsX[i].eval(t), tFunctionsY[i].eval(t))
                    }
                }
                ++i
            }
            canvas.drawPath(path, mLinePaint!!)
        }
    }

    /**
     * 画x•y轴
     */
    private fun drawAxis(canvas: Canvas) {
        // Rows are spaced by the height less one label height, divided by the label count. With
        // height 500, a 20px label and three labels that is 160, so with no padding the rules sit
        // at y 30, 190 and 350.
        if (mList!!.size > 0) {
            val averageHeight =
                ((height - this.getTextHeight(mList!![0], mTextPaint)).toFloat() / mList!!.size).toFloat()
            val size: Int = mList!!.size
            for (i in 0 until size) {
                // The last and lowest label and its rule are green, the others grey. The colour is
                // set on the shared paints, so they keep the last colour after drawing.
                if (i == mList!!.size - 1) {
                    mAxis!!.color = Color.parseColor("#3ba96d")
                    mTextPaint!!.color = Color.parseColor("#3ba96d")
                } else {
                    mAxis!!.color = Color.parseColor("#8F8F8F")
                    mTextPaint!!.color = Color.parseColor("#8F8F8F")
                }
                val textX = paddingLeft.toFloat()
                // textY is the baseline, one label height below the row top, and the rule is drawn
                // 10px under that baseline.
                val textY = averageHeight * i + paddingTop + this.getTextHeight(mList!![0], mTextPaint)
                canvas.drawText(mList!![i], textX, textY, mTextPaint!!)
                val path = Path()
                path.moveTo(paddingLeft.toFloat(), (averageHeight * i + paddingTop).toFloat() + 10+this.getTextHeight(mList!![0], mTextPaint))
                path.lineTo((getWidth() - paddingRight).toFloat(), (averageHeight * i + paddingTop).toFloat() + 10+this.getTextHeight(mList!![0],mTextPaint))
                canvas.drawPath(path, mAxis!!)
            }
        }

    }
    /**
     * 画数据
     */
    private fun drawData(canvas: Canvas) {

        // Same flow as drawDataTo60, but with the two-part 120 scale, and a dot that falls below
        // bottomHeight is drawn 3px above it.
        if (dataList.size > 1) {
            dataXList.clear()
            dataYList.clear()
            //画曲线
            val path = Path()
            val bottomHeight =
                height -this.getTextHeight(mList!![0], mTextPaint) - 10

            path.moveTo(0f, bottomHeight.toFloat())
            for (i in 0 until dataList.size) {
                val y2: Float
                val x2: Float
                // Values below 60 are scaled by bottomHeight/90, so 60 reaches two thirds of
                // bottomHeight, and values from 60 to 120 climb the last third at half that scale,
                // as the 30cm, 60cm and 120cm rules are spaced. Values above 120 are pinned to the
                // top line. With bottomHeight 470 and height 500, a value of 30 gives y ≈ 343.
                if (dataList[i] < 60) {
                    x2 = (width / 6 * i).toFloat()
                    y2 = (height.toFloat()-dataList[i].toFloat()*bottomHeight/90)
                } else if (dataList[i] > 120) {

                    x2 = (width / 6 * i).toFloat()
                    y2 = (this.getTextHeight(mList!![0], mTextPaint) + 10).toFloat()


                } else {

                    x2 = (width / 6 * i).toFloat()
                    y2 = (height.toFloat()-(dataList[i].toFloat()+60)*bottomHeight/180)
                }

                dataXList.add(x2)
                dataYList.add(y2)
                if (i == dataList.size - 1) {
                    if (y2 < this.getTextHeight(mList!![0], mTextPaint) + 10) {
                        canvas.drawCircle(x2 - 7, (this.getTextHeight(mList!![0], mTextPaint) + 10).toFloat(), 7f, mCirclePaint)
                    } else if (y2 > bottomHeight) {
                        canvas.drawCircle(x2 - 7, bottomHeight - 3f, 7f, mCirclePaint)
                    } else {
                        canvas.drawCircle(x2 - 7, y2, 7f, mCirclePaint)
                    }
                }
            }
            val tFunctionsY: List<CurveUtil.Cubic> = CurveUtil.calculate(dataYList)
            val tFunctionsX: List<CurveUtil.Cubic> = CurveUtil.calculate(dataXList)
            if (tFunctionsY[0].eval(0f) < this.getTextHeight(mList!![0], mTextPaint) + 10) {
                path.moveTo(tFunctionsX[0].eval(0f), (this.getTextHeight(mList!![0], mTextPaint) + 10).toFloat())
            } else if (tFunctionsY[0].eval(0f) > bottomHeight) {
                path.moveTo(tFunctionsX[0].eval(0f), bottomHeight.toFloat())
            } else {
                path.moveTo(tFunctionsX[0].eval(0f), tFunctionsY[0].eval(0f) )
            }
            var i = 0
            while (i < tFunctionsX.size) {
                for (k in 1..STEPS) {
                    val t = k.toFloat() / STEPS
                    if (tFunctionsY[i].eval(t) < this.getTextHeight(mList!![0], mTextPaint) + 10) {
                        path.lineTo(tFunctionsX[i].eval(t), (this.getTextHeight(mList!![0], mTextPaint) + 10).toFloat())
                    } else if (tFunctionsY[i].eval(t) > bottomHeight) {
                        path.lineTo(tFunctionsX[i].eval(t), bottomHeight.toFloat())
                    } else {
                        path.lineTo(tFunctionsX[i].eval(t), tFunctionsY[i].eval(t) )
                    }
                }
                ++i
            }
            canvas.drawPath(path, mLinePaint!!)
        }
    }
    /**
     * Returns the bounds height plus bottom. For glyphs that sit on the baseline, bottom is about
     * 0, so this is roughly the ink height above the baseline. The colour changes drawAxis makes
     * do not affect it.
     */
    fun getTextHeight(text: String, paint: Paint?): Int {
        val bound = Rect()
        paint!!.getTextBounds(text, 0, text.length, bound)
        return bound.height() + bound.bottom
    }

    /**
     * width plus left equals the right edge of the bounds, the x where the ink ends measured from
     * the drawing origin.
     */
    fun getTextWidth(text:String,paint:Paint):Int{
        val bound = Rect()
        paint.getTextBounds(text, 0, text.length, bound)
        return bound.width() + bound.left;
    }

    /**
     * Converts sp to pixels with the display metrics, so the 13sp label size follows the device
     * density and the user's font scale.
     */
    fun sp2px(value: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics)
    }

}
