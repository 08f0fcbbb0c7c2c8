/*
 * Bar chart over a list of TrendBean entries. The width is split into equal slots, one per entry,
 * and each bar fills the middle 60% of its slot. Heights are scaled against the largest readTime,
 * with a floor of 60, and each bar is at least 2 dp tall. Bars with a positive judge reason or
 * problem count are red and the rest green. Every bar except selectIndex is drawn at half alpha. A
 * release picks the slot under the finger, selects it and reports its index to getNumberListener.
 */
package com.pelrorix.module_utils.CustomizeView.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelrorix.module_utils.CustomizeView.TrendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 每小时一根柱子的柱状图：柱高为该小时阅读分钟数，有问题的小时标红，选中的柱子高亮，点击柱子回调其序号
 */
public class SingleView extends View {
    private List<TrendBean> list = new ArrayList<>();
    /**
     * -1 means nothing is selected, so every bar is drawn dimmed.
     */
    private int selectIndex = -1;
    private getNumberListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface getNumberListener {
        void getNumber(int number);
    }

    public SingleView(Context context) {
        this(context, null);
    }

    public SingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.parseColor("#888888"));
        textPaint.setTextSize(dp(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * list must be non-null, because onDraw and onTouchEvent call isEmpty on it.
     */
    public void setList(List<TrendBean> list) {
        this.list = list;
        invalidate();
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        invalidate();
    }

    public void setListener(getNumberListener listener) {
        this.listener = listener;
    }

    private float dp(int v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Equal share of the inner width; for example, 24 entries across 720 px gives 30 px per slot.
     */
    private float slotWidth() {
        return list.isEmpty() ? 0 : (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / list.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) dp(140) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (list.isEmpty()) {
            return;
        }
        // The scale never drops below 60. With a largest readTime of 30, that bar reaches half the
        // chart height; with 90, the 90 bar fills it.
        int max = 60;
        for (TrendBean bean : list) {
            max = Math.max(max, bean.getReadTime());
        }
        float slot = slotWidth();
        // The bottom 16 dp above the padding is kept free for the index labels.
        float bottom = getHeight() - getPaddingBottom() - dp(16);
        float chartHeight = bottom - getPaddingTop();
        for (int i = 0; i < list.size(); i++) {
            TrendBean bean = list.get(i);
            float left = getPaddingLeft() + slot * i + slot * 0.2f;
            // The 2 dp floor keeps an entry with zero readTime visible as a thin line.
            float barHeight = Math.max(dp(2), chartHeight * bean.getReadTime() / max);
            boolean warn = bean.getJudgeReason() > 0 || bean.getProblemCnt() > 0;
            int color = warn ? Color.parseColor("#E05A47") : Color.parseColor("#47B65A");
            if (i != selectIndex) {
                // Keeps the RGB value and sets alpha to 0x80, so unselected bars are drawn at
                // about half opacity.
                color = (color & 0x00FFFFFF) | 0x80000000;
            }
            barPaint.setColor(color);
            canvas.drawRect(left, bottom - barHeight, left + slot * 0.6f, bottom, barPaint);
            // Labels every sixth slot with its index, so 24 entries are labelled 0, 6, 12 and 18.
            if (i % 6 == 0) {
                canvas.drawText(String.valueOf(i), getPaddingLeft() + slot * i + slot / 2, getHeight() - getPaddingBottom() - dp(2), textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list.isEmpty()) {
            return false;
        }
        // Only the release selects a bar, but true is returned for every event so the rest of the
        // gesture keeps arriving.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Truncates toward the slot: x=95 with no padding and 30 px slots gives index 3.
            int index = (int) ((event.getX() - getPaddingLeft()) / slotWidth());
            // Clamped so touches in the padding or past the last slot select an end bar.
            index = Math.max(0, Math.min(list.size() - 1, index));
            setSelectIndex(index);
            if (listener != null) {
                listener.getNumber(index);
            }
        }
        return true;
    }
}
