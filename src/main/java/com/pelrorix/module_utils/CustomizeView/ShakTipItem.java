/*
 * Two-line text item whose lines come from the shake_top and shake_bottom attributes;
 * SetItemTopText and SetItemBottomText can replace them later.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * Two text lines, item_top and item_bottom. Both constructors inflate shake_tips_item through the
 * (Context, AttributeSet) one.
 */
public class ShakTipItem extends LinearLayout {

    private TextView tv_top,tv_bottom;
    public ShakTipItem(Context context) {
        this(context, null);
    }

    public ShakTipItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        //根据shake_tips_item布局将所有控件加入自定义控件中
        View view = LayoutInflater.from(context).inflate(R.layout.shake_tips_item, this, true);
        tv_top= view.findViewById(R.id.item_top);
        tv_bottom=view.findViewById(R.id.item_bottom);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShakTipItem);
        //通过以上的attrs找到对应的typedArray
        CharSequence top = typedArray.getText(R.styleable.ShakTipItem_shake_top);
        CharSequence bottom = typedArray.getText(R.styleable.ShakTipItem_shake_bottom);


        // A missing attribute yields null, and the layout's text stays.
        if (top != null) {
            tv_top.setText(top);
        }
        if (bottom != null) {
            tv_bottom.setText(bottom);
        }
        typedArray.recycle();


    }
    /**
     * Overwrites any text set from the shake_top attribute.
     */
    public void SetItemTopText(String text){
        tv_top.setText(text);
    }
    public void SetItemBottomText(String text){
        tv_bottom.setText(text);

    }

}
