/*
 * A card layout for the daily health view that inflates its own content. It fills an image, two
 * texts and an optional warning tag from XML attributes. The child views are exposed through
 * getters so callers can change them after construction, and setShowTag toggles the tag later.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * @Describe 日常健康卡片和头部卡片
 */

public class DailyCardView extends LinearLayout {
    /***************卡片显示状态***************/
    private ImageView dailyImg;
    private TextView dailyTag;
    private TextView dailyContext;
    private TextView dailyData;
    private CardView cardView;
    /**
     * Starts from the show_warning attribute, which defaults to false, and is then kept in step
     * with the tag's visibility by setShowTag.
     */
    private Boolean showTag;

    public ImageView getDailyImg() {
        return dailyImg;
    }

    public TextView getDailyTag() {
        return dailyTag;
    }

    public TextView getDailyContext() {
        return dailyContext;
    }

    public TextView getDailyData() {
        return dailyData;
    }

    public Boolean getShowTag() {
        return showTag;
    }

    /**
     * INVISIBLE rather than GONE keeps the tag's space, so the rest of the card does not shift
     * when the tag is toggled.
     */
    public void setShowTag(Boolean showTag) {
        this.showTag = showTag;
        if(showTag){
            dailyTag.setVisibility(VISIBLE);
        }
        else{
            dailyTag.setVisibility(INVISIBLE);
        }
    }

    /**
     * Every constructor inflates the layout through the three-argument one, so cards from code
     * have their child views too.
     */
    public DailyCardView(Context context) {
        this(context, null);
    }

    public DailyCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, inflate returns this view. That is why view.findViewById and the
        // plain findViewById calls below search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.daily_cardview_item, this, true);
        dailyTag = view.findViewById(R.id.warning_tag);
        cardView=view.findViewById(R.id.cardView);
        dailyImg=findViewById(R.id.type_img);
        dailyContext=findViewById(R.id.dime_context);
        dailyData=findViewById(R.id.dime_data);

        // When the card is built from code, attrs is null, so every read below falls back to its
        // default. The texts come back as null and stay as the layout sets them, and the tag is
        // hidden.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DailyCardViewItem);
        CharSequence contextText = typedArray.getText(R.styleable.DailyCardViewItem_dime_context);
        CharSequence dataText = typedArray.getText(R.styleable.DailyCardViewItem_dime_data);
        showTag = typedArray.getBoolean(R.styleable.DailyCardViewItem_show_warning, false);
        int margin=typedArray.getInt(R.styleable.DailyCardViewItem_card_margin,5);
        CharSequence warningTag = typedArray.getText(R.styleable.DailyCardViewItem_warning_tag);
        // This is 0 when the attribute is absent, which setImageResource takes as no image.
        int img= typedArray.getResourceId(R.styleable.DailyCardViewItem_type_img,0);
        /*set text view*/
        if (contextText != null) {
            dailyContext.setText(contextText);
        }
        if (dataText != null) {
            dailyData.setText(dataText);
        }
        if (warningTag != null) {
            dailyTag.setText(warningTag);
        }
        dailyImg.setImageResource(img);
        /*Set show warning**/
        if(!showTag){
            dailyTag.setVisibility(INVISIBLE);
        }

        // Every attribute has been read before this point. The TypedArray must not be touched
        // after recycle.
        typedArray.recycle();
    }

    public DailyCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
