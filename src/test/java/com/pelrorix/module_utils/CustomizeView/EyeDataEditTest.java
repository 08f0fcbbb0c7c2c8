/*
 * Robolectric tests of the eye-data input fields and of the chart views in this package. leave()
 * imitates a user who types and then leaves a field, and returns what the field then shows; the
 * first two tests use it to check clamping to ±10000 with a toast, and rounding to two decimals
 * without one. draw() lays a view out at a fixed size and records the y of each circle drawn,
 * which the chart tests compare.
 */
package com.pelrorix.module_utils.CustomizeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;

import com.pelrorix.module_utils.CustomizeView.chart.*;
import com.pelrorix.module_utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EyeDataEditTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Types text, then leaves the field as the user does, and returns what the field shows. */
    private String leave(EditText edit, String typed) {
        edit.setText(typed);
        // The listener is called by hand with hasFocus false instead of moving focus; each view
        // gets setMark before its fields are used here.
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        return edit.getText().toString();
    }

    @Test
    public void outOfRangeIsClampedWithToast() {
        EyeDataEdit view = new EyeDataEdit(ctx, null);
        view.setMark(ctx);
        EyeLeftRightView pair = new EyeLeftRightView(ctx, null);
        pair.setMark(ctx);

        // 12000 is above the top of the range, so the field shows 10000 and the data_correct toast
        // appears.
        assertEquals("10000", leave(view.getEdit_eye_data(), "12000"));
        assertEquals(ctx.getString(R.string.data_correct), ShadowToast.getTextOfLatestToast());
        // more than two decimals must not undo the clamp
        assertEquals("10000", leave(view.getEdit_eye_data(), "12000.555"));
        // -20000.125 is below the bottom of the range, so it becomes -10000, not a rounded
        // -20000.13.
        assertEquals("-10000", leave(pair.getEditLeft(), "-20000.125"));
        // 10000.001 is over the bound by a thousandth; clamped, or rounded to two decimals, it is
        // 10000, shown with no decimal part.
        assertEquals("10000", leave(pair.getEditRight(), "10000.001"));
    }

    @Test
    public void inRangeIsRoundedToTwoDecimalsWithoutToast() {
        EyeDataEdit view = new EyeDataEdit(ctx, null);
        view.setMark(ctx);
        EyeLeftRightView pair = new EyeLeftRightView(ctx, null);
        pair.setMark(ctx);

        assertEquals("1.24", leave(view.getEdit_eye_data(), "1.236"));
        // Trailing zeros are dropped: -2.50 shows as -2.5.
        assertEquals("-2.5", leave(pair.getEditLeft(), "-2.50"));
        assertEquals("0.29", leave(pair.getEditRight(), "0.29"));
        // An empty field stays empty and triggers no clamp.
        assertEquals("", leave(pair.getEditRight(), ""));
        // Robolectric resets toasts between tests, so no toast may appear during any of these
        // in-range leaves.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Lays a view out at 700 x 400, draws it and returns the y of each circle drawn. */
    private List<Float> draw(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 700, 400);
        List<Float> ys = new ArrayList<>();
        // A Canvas with no bitmap that overrides only drawCircle, so the list holds one y per
        // circle, in drawing order.
        v.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float r, Paint p) { ys.add(y); }
        });
        return ys;
    }

    @Test
    public void viewsMadeInCodeAreSetUpAsFromALayout() {
        DailyWarningItem item = new DailyWarningItem(ctx, null); // the constructor a layout file calls
        item.setWarnningTitle("光照");
        ShakTipItem tip = new ShakTipItem(ctx);
        tip.SetItemTopText("30");
        RealLuxChart lux = new RealLuxChart(ctx);
        lux.setDataList(Arrays.asList(100, 300));
        RealTimeDisChart dis = new RealTimeDisChart(ctx);
        dis.setMaxY(60);
        dis.setDataList(Arrays.asList(30, 40));
        // Each view, made with either constructor, must lay out and draw without throwing; that is
        // all this loop checks.
        for (View v : new View[]{new BaseChartView(ctx), new MainIndexChart(ctx), new DailyTimeChart(ctx),
                new DailyDisChart(ctx), new DailyAngleChart(ctx), new DailyLuxChart(ctx), lux, dis}) {
            draw(v);
        }
        // The one-argument constructors must also set these charts' maximum y: 60 for angle, 1000
        // for light.
        assertEquals(60, new DailyAngleChart(ctx).maxY);
        assertEquals(1000, new DailyLuxChart(ctx).maxY);
    }

    @Test
    public void anEvenWeekIsPlottedOnTheBottomLine() {
        List<TrendBean> week = new ArrayList<>();
        // Seven valid days, each value left at its default, make an even week.
        for (int d = 0; d < 7; d++) {
            week.add(new TrendBean());
            week.get(d).setValid(true);
        }
        DailyTimeChart chart = new DailyTimeChart(ctx, null);
        chart.setHasValidData(true);
        chart.setDataList(week);
        List<Float> even = draw(chart);
        assertFalse(even.toString(), even.contains(Float.NaN));
        // Raising day 6 to 10 leaves day 0 the lowest value, so its circle sits on the bottom
        // line; the even week's last circle must have been drawn at that same y.
        week.get(6).setValue(10);
        assertEquals(draw(chart).get(0), even.get(6));
    }

    @Test
    public void distanceChartDrawsItsDefaultRangeInTheOrderOfItsRules() {
        RealTimeDisChart chart = new RealTimeDisChart(ctx, null); // maxY left at 120
        chart.setDataList(Arrays.asList(0, 59));
        float at59 = draw(chart).get(0);
        chart.setDataList(Arrays.asList(0, 60));
        float at60 = draw(chart).get(0);
        chart.setDataList(Arrays.asList(0, 90));
        // Screen y grows downward, so with maxY at 120 the first circle's y for 59, 60 and 90 must
        // fall strictly in that order.
        assertTrue(at59 + " " + at60, at59 > at60 && at60 > draw(chart).get(0));
    }
}
