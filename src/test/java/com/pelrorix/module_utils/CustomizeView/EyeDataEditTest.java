package com.pelrorix.module_utils.CustomizeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import com.pelrorix.module_utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EyeDataEditTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Types text, then leaves the field as the user does, and returns what the field shows. */
    private String leave(EditText edit, String typed) {
        edit.setText(typed);
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        return edit.getText().toString();
    }

    @Test
    public void outOfRangeIsClampedWithToast() {
        EyeDataEdit view = new EyeDataEdit(ctx, null);
        view.setMark(ctx);
        EyeLeftRightView pair = new EyeLeftRightView(ctx, null);
        pair.setMark(ctx);

        assertEquals("10000", leave(view.getEdit_eye_data(), "12000"));
        assertEquals(ctx.getString(R.string.data_correct), ShadowToast.getTextOfLatestToast());
        // more than two decimals must not undo the clamp
        assertEquals("10000", leave(view.getEdit_eye_data(), "12000.555"));
        assertEquals("-10000", leave(pair.getEditLeft(), "-20000.125"));
        assertEquals("10000", leave(pair.getEditRight(), "10000.001"));
    }

    @Test
    public void inRangeIsRoundedToTwoDecimalsWithoutToast() {
        EyeDataEdit view = new EyeDataEdit(ctx, null);
        view.setMark(ctx);
        EyeLeftRightView pair = new EyeLeftRightView(ctx, null);
        pair.setMark(ctx);

        assertEquals("1.24", leave(view.getEdit_eye_data(), "1.236"));
        assertEquals("-2.5", leave(pair.getEditLeft(), "-2.50"));
        assertEquals("0.29", leave(pair.getEditRight(), "0.29"));
        assertEquals("", leave(pair.getEditRight(), ""));
        assertNull(ShadowToast.getLatestToast());
    }
}
