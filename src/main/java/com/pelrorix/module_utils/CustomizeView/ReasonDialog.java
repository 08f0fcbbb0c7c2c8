/*
 * Reason dialog built by the static createDailyDialog from reason_dialog. It is a plain Dialog,
 * not a ReasonDialog, with no title; the back key cannot close it, but its close image or a touch
 * outside can.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class ReasonDialog extends Dialog {
    private Context mContext;
    private static TextView tipTextView;


    public ReasonDialog(Context context) {
        // Applies theme_customer_progress_dialog; createDailyDialog instead builds its Dialog with
        // the context's default theme.
        super(context, R.style.theme_customer_progress_dialog);
        this.mContext = context;
    }


    public static Dialog createDailyDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 得到加载view
        View v = inflater.inflate(R.layout.reason_dialog, null);
        // 加载布局
        LinearLayout content = v.findViewById(R.id.daily_id);// 加载布局
        ImageView closeView = v.findViewById(R.id.close_id);//关闭按钮

        //加载自定义样式dialog
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.dialog_style);//自定义动画效果
        dialog.setCancelable(false);//不能用“返回键”取消
        dialog.setContentView(content);//设置布局
        dialog.setCanceledOnTouchOutside(true);//触摸不能消失 false，可以消失 true
        // That made the dialog cancelable again, so the back key is kept from it here.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back key events; any other key falls through to default
                // handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss, cancel notifies any cancel listener first.
                dialog.cancel();
            }
        });
        return dialog;

    }
}
