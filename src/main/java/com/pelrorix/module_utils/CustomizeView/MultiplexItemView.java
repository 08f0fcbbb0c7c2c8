/*
 * Reusable row of two texts and three images, inflated from multiplex_item. Attributes give the
 * left and right text and the left and centre icons. The right image has no attribute and is set
 * only through SetImgRight. The getters return the child views, so callers can change them beyond
 * what the setters offer.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Row with left image, left text, circular icon, right text and right image. The (Context,
 * AttributeSet) constructor inflates multiplex_item, and the (Context) one goes through it.
 */
public class MultiplexItemView extends LinearLayout {
    private TextView tv_left, tv_right;
    private ImageView img_left, img_right;
    /**
     * Circular image from the de.hdodenhof circleimageview library; getImgIcon exposes it as a
     * plain ImageView.
     */
    private CircleImageView img_icon;

    public MultiplexItemView(Context context) {
        this(context, null);
    }

    public MultiplexItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //根据multiplex_item布局将所有控件加入自定义控件中
        View view = LayoutInflater.from(context).inflate(R.layout.multiplex_item, this, true);
        tv_left = view.findViewById(R.id.tv_left);
        tv_right = view.findViewById(R.id.tv_right);
        img_icon = view.findViewById(R.id.img_icon);
        img_left = view.findViewById(R.id.img_left);
        img_right = view.findViewById(R.id.img_right);

        // With null attrs every lookup falls back to its default: null text and resource id 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiplexItemView);
        //通过以上的attrs找到对应的typedArray
        CharSequence left = typedArray.getText(R.styleable.MultiplexItemView_item_text_left);
        CharSequence right = typedArray.getText(R.styleable.MultiplexItemView_item_text_right);

        // Missing texts keep whatever the layout sets.
        if (left != null) {
            tv_left.setText(left);
        }
        if (right != null) {
            tv_right.setText(right);
        }
        // Unlike the texts, both ids default to 0 and are applied whether or not the attributes
        // were given.
        int IDLeft = typedArray.getResourceId(R.styleable.MultiplexItemView_item_img_left, 0);
        int IDIcon = typedArray.getResourceId(R.styleable.MultiplexItemView_item_img_icon, 0);
        img_left.setImageResource(IDLeft);
        img_icon.setImageResource(IDIcon);
        // The array must not be read after recycle.
        typedArray.recycle();

    }

    public ImageView getImgIcon() {

        return img_icon;
    }

    public ImageView getImgLeft() {
        return img_left;
    }

    public ImageView getImgRight() {
        return img_right;
    }

    public TextView getTextViewLeft() {
        return tv_left;
    }

    public TextView getTextViewRight() {

        return tv_right;
    }

    public void SetTextViewLeft(String text) {
        tv_left.setText(text);
    }

    public void SetTextViewRight(String text) {
        tv_right.setText(text);
    }

    /**
     * ID is a drawable resource id, the same kind the constructor passes for item_img_left.
     */
    public void SetImgLeft(int ID) {
        img_left.setImageResource(ID);
    }

    public void SetImgRight(int ID) {
        img_right.setImageResource(ID);
    }


}
