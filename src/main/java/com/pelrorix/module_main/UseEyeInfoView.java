/*
 * Builds its two lines in code rather than from a layout, so its only XML input is the tile_title
 * attribute. The value line shows "--" until other code writes to text_bottom.
 */
package com.pelrorix.module_main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页(P1)的数据块：上面是标题(tile_title)，下面是数值 text_bottom，由 MainFragment 填写。
 */
public class UseEyeInfoView extends LinearLayout {
    public TextView text_top;
    public TextView text_bottom;

    public UseEyeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UseEyeInfoView);
        text_top = new TextView(context);
        // getText gives null when tile_title is not set, which leaves the caption empty.
        text_top.setText(typedArray.getText(R.styleable.UseEyeInfoView_tile_title));
        text_top.setTextColor(Color.parseColor("#777777"));
        text_top.setTextSize(13);
        // The TypedArray is recycled only after its last read and must not be used afterwards.
        typedArray.recycle();
        text_bottom = new TextView(context);
        text_bottom.setTextSize(22);
        text_bottom.setText("--");
        addView(text_top);
        addView(text_bottom);
    }
}
