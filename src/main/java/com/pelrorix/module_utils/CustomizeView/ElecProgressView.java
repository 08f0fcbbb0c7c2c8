/*
 * Draws a battery-style bar of max equal blocks with gaps of the same width between them. The
 * blocks are filled in the selected colour up to a level taken from position, and the rest in the
 * default colour. Colours, position and max come from XML attributes, and setPosition updates the
 * level at run time and redraws.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrorix.module_utils.R;

/**
 * @Describe 电量进度条控件
 */
public class ElecProgressView extends View {
    private int default_color;
    private int selecolor;// 选中色块颜色
    private int lowcolor;
    private Paint paint;
    /**
     * Each block stands for 10 units: position/10 is the index of the last filled block.
     */
    private int position;//进度
    private int max; //总的进度
    private Paint paint_select;// 选中色块颜色
    private Paint paint_low;

    public ElecProgressView(Context context) {
        this(context, null);
    }

    public ElecProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public ElecProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.ElecProgressView);
        // 初始化绘制色块颜色
        default_color = mTypedArray.getColor(R.styleable.ElecProgressView_DefaultColor,
                Color.GRAY);
        selecolor = mTypedArray.getColor(R.styleable.ElecProgressView_SelectColor,
                Color.rgb(0x6D,0x77,0x6D));
        lowcolor= mTypedArray.getColor(R.styleable.ElecProgressView_lowColor,
                Color.RED);
        position = mTypedArray.getInteger(R.styleable.ElecProgressView_position, 0);
        // This is the number of blocks, 3 by default.
        max= mTypedArray.getInteger(R.styleable.ElecProgressView_max,
                3);
        paint = new Paint();
        paint.setAntiAlias(true); // 设置抗锯齿
        paint.setColor(default_color);// 未选中色块的颜色
        paint_select = new Paint();
        paint_select.setAntiAlias(true); // 设置抗锯齿
        paint_select.setColor(selecolor);// 选中的色块颜色
        paint_low = new Paint();
        paint_low.setAntiAlias(true); // 设置抗锯齿
        paint_low.setColor(lowcolor);// 低电量色块
        mTypedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        // 画格子
        int slotCount = max+max-1;
        // A max of 0 or less gives no slots, so nothing is drawn.
        if (slotCount > 0) {
            // Integer division, so up to slotCount-1 pixels on the right stay undrawn, e.g. width 100
            // with 5 slots gives 20-pixel slots.
            int slotWidth = viewWidth / slotCount;// 每格宽度

            for (int i = 0; i < slotCount; i++) {
                // Even slots are blocks and odd slots are gaps, which stay unpainted.
                if (i % 2==0){
                    // Block k sits at slot i = 2k. With max 3 and position 15, position/10 is 1,
                    // so blocks 0 and 1 are filled and block 2 is not. Any position from 0 to 9
                    // fills block 0.
                    if (position/10 >= (i/2)) {
                        canvas.drawRect(slotWidth*i, 0, slotWidth*(i+1), viewHeight,
                                paint_select);
                    } else {
                        canvas.drawRect(slotWidth*i, 0,slotWidth*(i+1), viewHeight, paint);
                    }
                }
            }

        }
    }
    public void greenLowColor(){
        paint_low.setColor(paint_select.getColor());
    }
    public void redLowColor(){
        paint_low.setColor(Color.RED);
    }

    /**
     * There is no range check. postInvalidate may be called from any thread and schedules onDraw
     * on the UI thread.
     */
    public void setPosition(int position) {
        this.position = position;
        postInvalidate();// 刷新UI
    }

}
