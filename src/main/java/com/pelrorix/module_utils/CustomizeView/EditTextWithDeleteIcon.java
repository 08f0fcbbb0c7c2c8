/*
 * Extends EditText to show a clear icon in the right compound-drawable slot while the field is
 * focused and non-empty. updateIcon recomputes that state after every focus change and every text
 * change. A release over the icon's strip on the right clears the text, and the text watcher then
 * hides the icon again.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelrorix.module_utils.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除按钮，点它清空内容
 */
public class EditTextWithDeleteIcon extends EditText implements TextWatcher {
    /**
     * Its bounds are set to its intrinsic size because setCompoundDrawables uses a drawable's
     * existing bounds.
     */
    private Drawable deleteIcon;

    public EditTextWithDeleteIcon(Context context) {
        this(context, null);
    }

    public EditTextWithDeleteIcon(Context context, AttributeSet attrs) {
        // Falls back to the platform EditText style, so the field looks like a normal EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDeleteIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        deleteIcon = getResources().getDrawable(R.drawable.utils_delete_icon);
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        addTextChangedListener(this);
        updateIcon();
    }

    private void updateIcon() {
        // Keeps the left, top and bottom drawables from the layout or caller; only the right slot
        // is replaced.
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        setCompoundDrawables(d[0], d[1], show ? deleteIcon : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test: only on release, only while the icon is shown, and only within the icon's
        // width of the inner right edge. For example, width 600, right padding 20 and a 48 px icon
        // means x must be at least 532. Returning true consumes the release.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - deleteIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This guard keeps updateIcon from running while deleteIcon is still unset.
        if (deleteIcon != null) {
            updateIcon();
        }
    }
}
