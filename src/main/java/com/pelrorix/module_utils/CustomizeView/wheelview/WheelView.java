/*
 * A NumberPicker that shows a list of strings as its displayed values, so the picker's integer
 * value is an index into items from 0 to size-1. setItems swaps the list and keeps the current
 * index when it still fits, and getCurrentText maps that index back to the string.
 */
package com.pelrorix.module_utils.CustomizeView.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

// 滚轮:在一列文字中滚动选择一项
public class WheelView extends NumberPicker {
    private String[] items = new String[0];

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setItems(List<String> list) {
        // Clamp the old index into the new range before replacing the items: a value of 5 with a
        // 3-item list keeps 2, and an empty list keeps 0.
        int keep = Math.min(getValue(), Math.max(list.size() - 1, 0));
        items = list.toArray(new String[0]);
        // Displayed values are cleared before the range changes, so the picker never indexes the
        // old array with the new bounds.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(items.length - 1, 0));
        setDisplayedValues(items.length == 0 ? null : items);
        setValue(keep);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public String getCurrentText() {
        return items.length == 0 ? "" : items[getValue()];
    }
}
