/*
 * Wraps HelpDialog.create, pairing the shared dialog title resource with the caller's text.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;

import com.pelrorix.module_utils.R;

/**
 * 文字说明弹窗（未显示，由调用者 show）
 */
public class TipTextDialog {

    public static Dialog createTipDialog(Context context, String tip) {
        return HelpDialog.create(context, context.getString(R.string.utils_dialog_title), tip);
    }
}
