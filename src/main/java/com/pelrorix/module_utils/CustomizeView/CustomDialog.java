/*
 * Builds a confirmation dialog through its nested Builder. The setters only store strings and
 * listeners; create() inflates the layout, fills in the title and message, wires up the two
 * buttons and returns the dialog without showing it. The int overloads look up string resources
 * through the builder's context. A button whose text was never set is hidden. A set button calls
 * its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, or cancels the dialog when
 * no listener was given.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * 标题、内容和两个按钮的确认对话框，由 Builder 组装
 */
public class CustomDialog extends Dialog {

    /**
     * The theme goes straight to Dialog; create() always passes theme_customer_progress_dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the settings until create(). Each create() call builds a new dialog from the current
     * values, so one Builder can produce several dialogs.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Unlike the title, message and positive button, the negative button has only a String
         * overload.
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.theme_customer_progress_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.utils_custom_dialog, null);
            ((TextView) layout.findViewById(R.id.utils_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.utils_dialog_message)).setText(message);
            // The which constant is passed along so a single listener shared by both buttons can
            // tell them apart.
            bind(dialog, (Button) layout.findViewById(R.id.utils_dialog_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) layout.findViewById(R.id.utils_dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        // 没有设置的按钮不显示
        private void bind(final Dialog dialog, Button button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // Only null counts as unset; an empty string still shows the button, just with no
            // label.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, the dialog stays open unless the listener closes it;
                    // without one, cancel() closes it and also fires any cancel listener.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.cancel();
                    }
                }
            });
        }
    }
}
