/*
 * Creates the dialog with the progress theme, shows it and returns it so the caller can dismiss it
 * later. Only touches outside are disabled, so the back key still cancels it.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.pelrorix.module_utils.R;

/**
 * 等待设备数据（未佩戴时）的加载框，创建即显示：RealLuxActivity 在收到第一个数据时关闭它
 */
public class NoWareProgressDialog {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.theme_customer_progress_dialog);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.utils_no_ware_dialog, null));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
