/*
 * Shows a loading dialog in the module's progress-dialog style, with its own indeterminate
 * drawable, that the back key cannot dismiss. Callers either build one and show it themselves, or
 * use the static show helper, which sets the message and shows the dialog in one call.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.pelrorix.module_utils.R;

/**
 * @Describe 加载进度框
 */

public class CustomProgressDialog extends ProgressDialog {

    private Context mContext;

    public CustomProgressDialog(Context context) {
        super(context, R.style.theme_customer_progress_dialog);
        mContext = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawable and the cancel flag are applied in onCreate, after the framework has built
        // the dialog's views. Each dialog therefore gets them whichever constructor made it.
        setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.net_progress_loading));
        setCancelable(false);
    }

    /**
     * Uses the one-argument constructor, so a dialog made here always has the module's default
     * progress theme.
     */
    public static CustomProgressDialog show(Context context, String message) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
