/*
 * Two static helpers: one reads a whole asset file into a UTF-8 string, and the other hides the
 * soft keyboard for whichever view currently has focus in an activity.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    /** 读出 assets 下的文本文件,读不到时返回 "" */
    public static String readAsset(Context context, String fileName) {
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // All bytes are decoded at once, so multi-byte characters split across 4096-byte reads
            // still come out whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the call is skipped.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
