/*
 * Builds a centred dialog with a title, a replaceable content area and two optional buttons.
 * builder() must run first: it inflates the layout, creates the Dialog and sets the width to 85%
 * of the screen. After that, setTitle, setView and the button setters fill it in, and show()
 * displays it. Pressing a button runs the caller's listener with the clicked view and then
 * dismisses the dialog.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

// 带标题、自定义内容与左右两个按钮的对话框;按下按钮先执行回调再关闭
public class CustomAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView title;
    private FrameLayout content;
    private TextView negative;
    private TextView positive;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        View view = View.inflate(context, R.layout.view_alert_dialog, null);
        title = view.findViewById(R.id.alert_title);
        content = view.findViewById(R.id.alert_content);
        negative = view.findViewById(R.id.alert_negative);
        positive = view.findViewById(R.id.alert_positive);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The width is truncated to whole pixels, so a 1080 px wide screen gives a dialog 918 px
        // wide; the height wraps the content.
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public CustomAlertDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public CustomAlertDialog setView(View view) {
        // The content area is cleared first, so repeated setView calls leave only the last view.
        content.removeAllViews();
        content.addView(view);
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(negative, text, listener);
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return button(positive, text, listener);
    }

    /**
     * Shared by both button setters. It makes the button visible, so a button that is never set
     * keeps the layout's own visibility. listener must be non-null, because it is called before
     * dismiss on every click.
     */
    private CustomAlertDialog button(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            listener.onClick(v);
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
