/*
 * Reminder dialog created by CreateRemindDialog from remind_dialog; a click on the inflated view
 * or a touch outside closes it.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelrorix.module_utils.R;

public class RemindDialog extends Dialog {
    public RemindDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    public static Dialog CreateRemindDialog(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Created first so that the click listener below can capture it.
        final Dialog dialog = new Dialog(context);

        // 得到加载view
        View v = inflater.inflate(R.layout.remind_dialog, null);

        // 加载布局
        LinearLayout content = v.findViewById(R.id.remind_id);// 加载布局
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, dismiss fires no cancel listener.
                dialog.dismiss();
            }
        });


        // Requested before setContentView, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.dialog_style);//自定义动画效果
        dialog.setContentView(content);//设置布局
        dialog.setCanceledOnTouchOutside(true);//触摸不能消失 false，可以消失 true
        return dialog;

    }


    //拦截所有触摸事件
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Returning true claims every touch, so the base handling that cancels the dialog on an
        // outside touch is not reached. This affects RemindDialog instances only, not the plain
        // Dialog that CreateRemindDialog returns.
        return true;
    }
}
