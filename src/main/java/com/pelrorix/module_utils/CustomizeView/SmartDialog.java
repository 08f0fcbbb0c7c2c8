/*
 * Returns an unshown HelpDialog popup whose title and text come from the two smart string
 * resources.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;

import com.pelrorix.module_utils.R;

/**
 * 智能提醒说明弹窗
 */
public class SmartDialog {

    public static Dialog CreateSmartDialog(Context context) {
        return HelpDialog.create(context, context.getString(R.string.utils_smart_title),
                context.getString(R.string.utils_smart_tip));
    }
}
