/*
 * Switches between two large, centred white TextViews, so each setText can animate the old number
 * out and the new one in.
 */
package com.pelrorix.module_main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 滚动数字：previous() 让下一次 setText 的文字从上方滑入、旧文字向下滑出。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory is installed in the constructor because ViewSwitcher calls makeView twice at
        // that moment, creating the pair of views it alternates between.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(48);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    public void previous() {
        setInAnimation(slide(-1f, 0f));
        setOutAnimation(slide(0f, 1f));
    }

    private Animation slide(float fromY, float toY) {
        // Offsets are fractions of the view's own height: -1 starts one full height above and 1
        // ends one height below. Only Y moves.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(80);
        return animation;
    }
}
