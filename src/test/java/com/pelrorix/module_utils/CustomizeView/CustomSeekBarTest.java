package com.pelrorix.module_utils.CustomizeView;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomSeekBarTest {
    private final List<Integer> touched = new ArrayList<>();

    private void tap(CustomSeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void releaseSnapsToNearestStepAndReportsIt_onlyWhenEnabled() {
        CustomSeekBar bar = new CustomSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.initData(Arrays.asList("弱", "", "中", "", "强"));
        bar.layout(0, 0, 448, 100); // density 1: steps at x = 24, 124, 224, 324, 424
        bar.setResponseOnTouch(touched::add);

        tap(bar, 300);   // nearest to step 3
        tap(bar, 60);    // nearer step 0 than step 1
        tap(bar, 440);   // past the last step
        tap(bar, 0);     // before the first step
        assertEquals(Arrays.asList(3, 0, 4, 0), touched);

        bar.setIsEnable(false);
        tap(bar, 224);
        assertEquals(4, touched.size());
    }
}
