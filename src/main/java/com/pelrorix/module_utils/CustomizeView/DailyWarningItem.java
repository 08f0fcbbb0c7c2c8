/*
 * One row of a health warning, showing a title, a value and a reason. The layout is inflated into
 * the row itself, and the three setters write straight into its text views.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * @Describe 健康ITEM
 */

public class DailyWarningItem extends LinearLayout {
    /***************卡片显示状态***************/
    private TextView warningTitle;
    private TextView warningData;
    private TextView warningReason;

    public void setWarnningTitle(String title){
        this.warningTitle.setText(title);
    }
    public void setWarniongData(String data){
        this.warningData.setText(data);
    }
    public void setWarniongReason(String reason){
        this.warningReason.setText(reason);
    }

    /**
     * Every constructor inflates the layout through the three-argument one, so an item from code
     * or from a layout file has its text views.
     */
    public DailyWarningItem(Context context) {
        this(context, null);
    }

    public DailyWarningItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyWarningItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes the inflated layout its child, so the lookups below find
        // the row's own text views.
        View view = LayoutInflater.from(context).inflate(R.layout.daily_warning_item,this,true);
        warningTitle=view.findViewById(R.id.warning_title);
        warningData=view.findViewById(R.id.warning_data);
        warningReason=view.findViewById(R.id.warning_reason);
    }
}
