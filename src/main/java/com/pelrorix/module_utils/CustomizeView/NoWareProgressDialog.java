package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.pelrorix.module_utils.R;

/**
 * 设备未佩戴时的等待框（未显示，由调用者 show）
 */
public class NoWareProgressDialog {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.theme_customer_progress_dialog);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.utils_no_ware_dialog, null));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
