/*
 * create() inflates a title, text and close-button layout and returns the Dialog without showing
 * it. The window background is made transparent, so only the layout's own background is visible,
 * and dialog_style supplies the window animations. Tapping outside or pressing the close button
 * cancels the dialog.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * 标题 + 说明文字 + 关闭按钮的弹窗，供 TipTextDialog、ShakeDialog、SmartDialog 使用
 */
class HelpDialog {

    static Dialog create(Context context, String title, String text) {
        View v = LayoutInflater.from(context).inflate(R.layout.utils_help_dialog, null);
        ((TextView) v.findViewById(R.id.utils_help_title)).setText(title);
        ((TextView) v.findViewById(R.id.utils_help_text)).setText(text);
        final Dialog dialog = new Dialog(context);
        // This is called before setContentView, because window features cannot be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.dialog_style);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        v.findViewById(R.id.utils_help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        return dialog;
    }
}
