/*
 * Returns an unshown HelpDialog popup whose title and text come from the two shake string
 * resources.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;

import com.pelrorix.module_utils.R;

/**
 * 提醒次数说明弹窗
 */
public class ShakeDialog {

    public static Dialog CreateShakeDialog(Context context) {
        return HelpDialog.create(context, context.getString(R.string.utils_shake_title),
                context.getString(R.string.utils_shake_tip));
    }
}
