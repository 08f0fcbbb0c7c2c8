/*
 * Tip dialog. The constructors build a themed instance of this class. The static createDailyDialog
 * instead builds a separate plain Dialog from health_eye_use_dialog, wires its close button, holds
 * back the back key and returns it for the caller to show.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class HealthEyeUseTipsDialog extends Dialog {
    /**
     * Set only by the one-argument constructor and not read here.
     */
    private Context mContext;
    private static TextView tipTextView;


    public HealthEyeUseTipsDialog(@NonNull Context context) {
        // Uses theme_customer_progress_dialog; the other constructors take the theme from the
        // caller.
        super(context, R.style.theme_customer_progress_dialog);
        this.mContext = context;
    }


    /**
     * The close button is held only by the dialog's own view, not past the dialog's life.
     */
    public static Dialog createDailyDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 得到加载view
        View v = inflater.inflate(R.layout.health_eye_use_dialog, null);
        // 加载布局
        LinearLayout content = v.findViewById(R.id.daily_id);// 加载布局
        ImageView closeView = v.findViewById(R.id.close_id);//关闭按钮

        //加载自定义样式dialog
        final Dialog dialog = new Dialog(context);
        // The no-title window feature has to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.dialog_style);//自定义动画效果
        dialog.setCancelable(false);//不能用“返回键”取消
        dialog.setContentView(content);//设置布局
        dialog.setCanceledOnTouchOutside(true);//触摸不能消失 false，可以消失 true
        // That made the dialog cancelable again, so the back key is kept from it here.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for back key presses, both down and up, which consumes them; other
                // keys go on to default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs any cancel listener and then dismisses the dialog.
                dialog.cancel();
            }
        });
        // Not shown yet; the caller must call show().
        return dialog;

    }

    public HealthEyeUseTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected HealthEyeUseTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
