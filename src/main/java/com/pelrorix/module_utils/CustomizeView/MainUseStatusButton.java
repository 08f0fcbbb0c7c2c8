/*
 * Status tile with two overlapping areas plus a left image. The data area holds event and data
 * text; the hint area holds a title and body text. Each switch makes one area VISIBLE and the
 * other INVISIBLE, so both keep their layout space, and showData records which area is showing.
 * The inflating constructor picks the area from the eye_use_show_data attribute, defaulting to
 * data, and setShowData or setEyeUseShowData switch it later.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * Shows either a data area or a hint area. The (Context, AttributeSet) constructor inflates
 * main_use_status_button and reads attributes, and the (Context) one goes through it; the
 * three-argument one leaves the fields null.
 */
public class MainUseStatusButton extends LinearLayout {
    //定义控件
    private ImageView leftImg;
    private TextView eyeUseEvent;
    private TextView eyeUseData;
    private TextView eyeUseHintTille;
    private TextView eyeUseHintContext;
    private RelativeLayout eyeUseShowData;
    private RelativeLayout eyeUseShowHint;
    /**
     * Boxed. It is null on a view from the three-argument constructor; otherwise the inflating
     * constructor sets it.
     */
    private Boolean showData;

    public Boolean getShowData() {
        return showData;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed in the test below.
     */
    public void setShowData(Boolean showData) {
        this.showData = showData;
        if (showData) {
            eyeUseShowData.setVisibility(View.VISIBLE);
            eyeUseShowHint.setVisibility(View.INVISIBLE);
        } else {

            eyeUseShowData.setVisibility(View.INVISIBLE);
            eyeUseShowHint.setVisibility(View.VISIBLE);
        }
    }

    public MainUseStatusButton(Context context) {
        this(context, null);
    }

    public void setLeftImg(int img) {
        leftImg.setImageResource(img);
    }

    public void setEyeUseEvent(String eyeUseEvent) {
        this.eyeUseEvent.setText(eyeUseEvent);
    }

    public void setEyeUseData(String eyeUseData) {
        this.eyeUseData.setText(eyeUseData);
    }

    public void setEyeUseHintTille(String eyeUseHintTille) {
        this.eyeUseHintTille.setText(eyeUseHintTille);
    }

    public void setEyeUseHintContext(String eyeUseHintContext) {
        this.eyeUseHintContext.setText(eyeUseHintContext);
    }

    /**
     * Same effect as setShowData: both write showData and flip the two areas.
     */
    public void setEyeUseShowData(Boolean eyeUseShowData) {
        this.showData = eyeUseShowData;
        if (eyeUseShowData) {
            this.eyeUseShowData.setVisibility(View.VISIBLE);
            this.eyeUseShowHint.setVisibility(View.INVISIBLE);
        } else {

            this.eyeUseShowData.setVisibility(View.INVISIBLE);
            this.eyeUseShowHint.setVisibility(View.VISIBLE);
        }
    }

    public MainUseStatusButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //根据itm布局，将所有控件入到自定义的控件里面
        View view = LayoutInflater.from(context).inflate(R.layout.main_use_status_button, this, true);
        leftImg = view.findViewById(R.id.eye_use_left_img);
        eyeUseEvent = view.findViewById(R.id.item_eye_use_event);
        eyeUseData = view.findViewById(R.id.item_eye_use_data);
        eyeUseHintTille = view.findViewById(R.id.eye_use_hint_title);
        eyeUseHintContext = view.findViewById(R.id.eye_use_hint_context);
        eyeUseShowData = view.findViewById(R.id.eye_use_show_data);
        eyeUseShowHint = view.findViewById(R.id.eye_use_show_hint);
        // Reads the MainEyeUseButton styleable. A null attrs from the one-argument constructor
        // yields defaults for every index.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainEyeUseButton);
        //通过以上的attrs找到对应的TypedArray
        CharSequence UseEvent = typedArray.getText(R.styleable.MainEyeUseButton_item_eye_use_event);
        CharSequence UseData = typedArray.getText(R.styleable.MainEyeUseButton_item_eye_use_data);
        CharSequence UseHintTitle = typedArray.getText(R.styleable.MainEyeUseButton_eye_use_hint_title);
        CharSequence UseHintContext = typedArray.getText(R.styleable.MainEyeUseButton_eye_use_hint_context);
        // Defaults to true, so without the attribute the data area is shown.
        showData = typedArray.getBoolean(R.styleable.MainEyeUseButton_eye_use_show_data, true);
        int img = typedArray.getResourceId(R.styleable.MainEyeUseButton_button_img_left, 0);


        // Attribute texts override the layout text only when given; getText returns null
        // otherwise.
        if (UseEvent != null) {
            eyeUseEvent.setText(UseEvent);
        }
        if (UseData != null) {
            eyeUseData.setText(UseData);
        }
        if (UseHintTitle != null) {
            eyeUseHintTille.setText(UseHintTitle);
        }
        if (UseHintContext != null) {
            eyeUseHintContext.setText(UseHintContext);
        }

        // Same flip as setShowData, done inline on the attribute value.
        if (showData) {
            eyeUseShowData.setVisibility(View.VISIBLE);
            eyeUseShowHint.setVisibility(View.INVISIBLE);
        } else {

            eyeUseShowData.setVisibility(View.INVISIBLE);
            eyeUseShowHint.setVisibility(View.VISIBLE);
        }


        // img is 0 when button_img_left is absent; it is passed on either way.
        leftImg.setImageResource(img);
        //获取完TypedArray要调用recycle方法
        typedArray.recycle();

    }

    public MainUseStatusButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // No inflation, so every view field and showData stay null.
        super(context, attrs, defStyleAttr);
    }
}
