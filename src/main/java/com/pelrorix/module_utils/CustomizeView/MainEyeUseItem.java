/*
 * Display row whose three texts and image come from layout attributes or from the setters.
 * Attribute text overrides the layout's text only when present, while the image id from img_left
 * is applied whether or not it was given. The setters work only after the inflating constructor
 * has filled the fields.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * Row with image, title, reason and time. The (Context, AttributeSet) constructor inflates
 * main_eye_use_item, and the (Context) one goes through it; the three-argument one leaves every
 * field null.
 */
public class MainEyeUseItem extends LinearLayout {
    private ImageView left_img;
    private TextView item_right_reason_title;
    private TextView item_text_right_reason;
    private TextView item_time;

    public void setLeft_img(int img) {
        this.left_img.setImageResource(img);
    }

    public void setTextRightReasonTitle(String text) {
        this.item_right_reason_title.setText(text);
    }

    public void setTextRightReason(String text) {
        this.item_text_right_reason.setText(text);
    }

    public void setItemTime(String time) {
        this.item_time.setText(time);
    }


    public MainEyeUseItem(Context context) {
        this(context, null);
    }

    public MainEyeUseItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        //根据itm布局，将所有控件入到自定义的控件里面
        View view = LayoutInflater.from(context).inflate(R.layout.main_eye_use_item, this, true);
        left_img = view.findViewById(R.id.eye_use_left_img);
        item_right_reason_title = view.findViewById(R.id.item_right_reason_title);
        item_text_right_reason = view.findViewById(R.id.item_text_right_reason);
        item_time = view.findViewById(R.id.item_time);


        // A null attrs, as the one-argument constructor passes, gives an array in which every
        // lookup falls back to its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainEyeUseItem);
        //通过以上的attrs找到对应的TypedArray
        CharSequence reason_title = typedArray.getText(R.styleable.MainEyeUseItem_text_right_reason_title);
        CharSequence right_reason = typedArray.getText(R.styleable.MainEyeUseItem_text_right_reason);
        CharSequence time = typedArray.getText(R.styleable.MainEyeUseItem_text_right_time);


        // getText returns null for a missing attribute, which keeps the text from the layout.
        if (reason_title != null) {
            item_right_reason_title.setText(reason_title);
        }
        if (right_reason != null) {
            item_text_right_reason.setText(right_reason);
        }
        if (time != null) {
            item_time.setText(time);
        }

        // getResourceId falls back to 0 when img_left is absent. The value is passed to
        // setImageResource whether or not the attribute was given.
        int imgResource = typedArray.getResourceId(R.styleable.MainEyeUseItem_img_left, 0);

        left_img.setImageResource(imgResource);

        //获取完TypedArray要调用recycle方法
        typedArray.recycle();
    }

    public MainEyeUseItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
