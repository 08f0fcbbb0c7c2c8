/*
 * Decides, once per touch gesture, whether a parent view may steal the gesture from this
 * ScrollView. A down event records where the touch started and whether the view sits at its top.
 * Later move events then either let the parent intercept or block it, depending on that top state
 * and on a horizontal or vertical direction chosen from the first clear movement.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * @Describe 自定义ScrollView
 */

public class CustomScrollView extends ScrollView {
    private float downX;
    private float downY;
    private static final int MODE_HORIZONTAL = 0x01;
    private static final int MODE_VERTICAL = 0x02;
    private static final int MODE_IDLE = 0x00;
    private int scrollMode;
    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    boolean allowDragBottom = true;
    boolean needConsumeTouch = true;
    boolean isAtTop = true;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            // 一次Touch事件的开始， 默认需要全程接管
            needConsumeTouch = true;
            // Sampled only on the down event, so the value stays fixed for the whole gesture even
            // if the content scrolls.
            isAtTop = isAtTop();
            scrollMode = MODE_IDLE;

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            if (!isAtTop && scrollMode == MODE_VERTICAL) {
                // 不在顶部， 整个移动过程中都需要消费
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }

            // For example, a touch starting at raw y 100 and now at 103 moves 3 px down, which is
            // more than 2. The parent may then intercept, for instance for its own pull-down
            // handling.
            if (isAtTop && ev.getRawY() - downY > 2) {
                // 在顶部往下移动时，不再拦截父控件
                needConsumeTouch = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return super.dispatchTouchEvent(ev);
            }

            if (scrollMode == MODE_IDLE) {
                // 判断当前是水平还是垂直
                float deltaX=Math.abs(downX - ev.getRawX());
                float deltaY=Math.abs(downY - ev.getRawY());
                // For example, moving 5 px sideways and 3 px down picks horizontal. Equal deltas,
                // or both at 4 px or less, leave the mode idle, and the next move event tries
                // again.
                if (deltaX> deltaY && deltaX > 4) {
                    scrollMode = MODE_HORIZONTAL;
                } else if (deltaY > deltaX && deltaY > 4) {
                    scrollMode = MODE_VERTICAL;
                }
            }
        }


        // Every remaining case blocks the parent from intercepting: the down event, idle or
        // horizontal mode, and up events.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getScrollY() == 0;
    }

}
