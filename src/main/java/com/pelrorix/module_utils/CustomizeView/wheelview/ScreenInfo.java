/*
 * Reads the display height in pixels once, from the activity's default display, at construction;
 * later rotations do not update the stored value.
 */
package com.pelrorix.module_utils.CustomizeView.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

// 屏幕尺寸(像素)
public class ScreenInfo {
    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
