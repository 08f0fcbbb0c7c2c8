/*
 * Builds plain Dialog instances from the daily_dialog layout through two static factories; neither
 * factory uses the DailyDialog constructor. The first factory shows the daily_id section with a
 * close button, a custom window animation and no title bar. The second shows the dialog_view
 * section in the loading_dialog style at wrap-content size. Both block the back key but let a
 * touch outside the dialog cancel it.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * @Describe 日常建议显示
 */

public class DailyDialog extends Dialog {
    private Context mContext;
    /**
     * Static, so it holds the close button from the most recent call of the one-argument factory
     * only.
     */
    private static ImageView closeView;
    private static TextView  tipTextView;
    public DailyDialog(Context context) {
        super(context, R.style.theme_customer_progress_dialog);
        mContext = context;
    }
    public static Dialog createDailyDialog(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.daily_dialog, null);// 得到加载view
        LinearLayout content = v.findViewById(R.id.daily_id);
        closeView = v.findViewById(R.id.close_id);// 关闭按钮
        // 创建自定义样式dialog
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView; requesting one after content is
        // set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        dialog.getWindow().setWindowAnimations(R.style.dialog_style);
        // The back key no longer cancels, but the next line still lets an outside touch cancel.
        dialog.setCancelable(false);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is captured as final so the listener can cancel it; cancel also
                // dismisses it.
                dialog.cancel();

            }
        });
        return dialog;
    }
    /**
     * Unlike the other factory, this one wires no close button, so an outside touch is the only
     * way the user can cancel it.
     */
    public static Dialog createDailyDialog(Context context, String tip) {
        // 首先得到整个View，获得视图
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.daily_dialog, null);// 得到加载view
        LinearLayout content = v.findViewById(R.id.dialog_view);
        // 创建自定义样式dialog
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.setContentView(content, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;

    }

}
