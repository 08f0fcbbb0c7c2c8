/*
 * Builds a menu dialog pinned to the bottom of the screen at full width. builder() must be called
 * first, because it inflates the layout and creates the Dialog that every other method uses. After
 * that, setTitle, the two cancel flags and addSheetItem can be called in any order, and show()
 * displays the result. Each added row reports its 1-based position to its own listener and then
 * dismisses the dialog, while the layout's cancel view only dismisses.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

// 底部弹出的选项菜单
public class ActionSheetDialog {
    /**
     * Colours available for rows; each constant carries a hex string that addSheetItem hands to
     * Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private TextView title;
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates the sheet, keeps the title and row container for later calls, and sizes the window
     * to full width with a height that wraps its content; calling it again replaces the previous
     * dialog.
     */
    public ActionSheetDialog builder() {
        View view = View.inflate(context, R.layout.view_action_sheet, null);
        title = view.findViewById(R.id.sheet_title);
        items = view.findViewById(R.id.sheet_items);
        dialog = new Dialog(context);
        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        view.findViewById(R.id.sheet_cancel).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String text) {
        title.setText(text);
        // The title view is made visible only here, so a sheet that never gets setTitle keeps
        // whatever visibility the layout gives it.
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The position is computed before the row is added, so the first row gets 1 and the third
        // gets 3; it is captured so each click reports its own row.
        final int which = items.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(17);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        item.setTextColor(Color.parseColor(color.color));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density));
        lp.topMargin = 1;
        items.addView(item, lp);
        // listener must be non-null, since it is called unconditionally, and it runs before the
        // dialog is dismissed.
        item.setOnClickListener(v -> {
            listener.onClick(which);
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
