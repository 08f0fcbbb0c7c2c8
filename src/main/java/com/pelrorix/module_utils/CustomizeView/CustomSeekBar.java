/*
 * Draws a stepped slider on a canvas with one stop per title, spread evenly between two 24 dp
 * insets. indexAt maps a touch x to the nearest stop. onTouchEvent moves progress on down and
 * move, and reports it to ResponseOnTouch only on release. onDraw paints a grey track, a coloured
 * segment up to progress, a dot at each stop with a larger one at progress, and the titles
 * beneath. setIsEnable(false) greys the drawing and makes touches pass through.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 分档拖动条：档位数等于标签数，松手时吸附到最近的档位并回调其序号
 */
public class CustomSeekBar extends View {
    private List<String> titles = new ArrayList<>();
    /**
     * Index of the selected stop. setProgress does no range check, so callers must keep it within
     * 0..titles.size()-1.
     */
    private int progress = 0;
    private boolean isEnable = true;
    private ResponseOnTouch responseOnTouch;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface ResponseOnTouch {
        void onTouchResponse(int index);
    }

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(dp(3));
        textPaint.setTextSize(dp(13));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * titles must be non-null. A progress that no longer fits the new list is reset to 0.
     */
    public void initData(List<String> titles) {
        this.titles = titles;
        if (progress >= titles.size()) {
            progress = 0;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
        invalidate();
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }

    private float dp(int v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * X position of the first stop, 24 dp inside the left padding.
     */
    private float left() {
        return getPaddingLeft() + dp(24);
    }

    /**
     * Gap between stops is the usable width divided by n-1. For example, width 1000 px at density
     * 2 with no padding and 5 titles gives (1000-48-48)/4 = 226 px; fewer than 2 titles gives 0.
     */
    private float step() {
        int n = titles.size();
        return n < 2 ? 0 : (getWidth() - getPaddingRight() - dp(24) - left()) / (n - 1);
    }

    /** 触点横坐标对应的最近档位 */
    int indexAt(float x) {
        float step = step();
        // A zero step, from 0 or 1 titles or a zero width, always maps to stop 0.
        if (step <= 0) {
            return 0;
        }
        // Rounds to the nearest stop: with left 48 and step 226, x=300 gives 252/226 ≈ 1.12, which
        // rounds to 1.
        int index = Math.round((x - left()) / step);
        // Clamped so touches before the first stop or past the last land on the end stops.
        return Math.max(0, Math.min(titles.size() - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 56 dp plus vertical padding; resolveSize lets an exact spec, or a smaller at-most
        // spec, override this.
        int h = (int) dp(56) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = titles.size();
        if (n == 0) {
            return;
        }
        int color = isEnable ? Color.parseColor("#2E7D9A") : Color.parseColor("#BBBBBB");
        // The track runs 16 dp below the top padding, and the titles sit 32 dp below the track.
        float y = getPaddingTop() + dp(16);
        float step = step();
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(left(), y, left() + step * (n - 1), y, linePaint);
        linePaint.setColor(color);
        canvas.drawLine(left(), y, left() + step * progress, y, linePaint);
        for (int i = 0; i < n; i++) {
            float x = left() + step * i;
            // Stops up to and including progress are filled with the active colour; the current
            // stop has a 10 dp radius and the others 5 dp.
            thumbPaint.setColor(i <= progress ? color : Color.parseColor("#DDDDDD"));
            canvas.drawCircle(x, y, i == progress ? dp(10) : dp(5), thumbPaint);
            textPaint.setColor(i == progress ? color : Color.parseColor("#888888"));
            canvas.drawText(titles.get(i), x, y + dp(32), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or empty declines the gesture, so no further events
        // arrive for it.
        if (!isEnable || titles.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setProgress(indexAt(event.getX()));
                return true;
            // Moving only redraws; the listener hears once per gesture, on release. A cancelled
            // gesture falls to default and keeps the last moved stop without a callback.
            case MotionEvent.ACTION_UP:
                setProgress(indexAt(event.getX()));
                if (responseOnTouch != null) {
                    responseOnTouch.onTouchResponse(progress);
                }
                return true;
            default:
                return true;
        }
    }
}
