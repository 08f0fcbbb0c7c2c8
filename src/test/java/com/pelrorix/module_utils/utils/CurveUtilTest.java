package com.pelrorix.module_utils.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CurveUtilTest {

    @Test
    public void splinePassesThroughEveryPointWithSmoothJoins() {
        List<Float> ys = Arrays.asList(300f, 120f, 450f, 450f, 10f, 200f, 90f);
        List<CurveUtil.Cubic> cubics = CurveUtil.calculate(ys);
        assertEquals(ys.size() - 1, cubics.size());
        float h = 1e-3f;
        for (int i = 0; i < cubics.size(); i++) {
            assertEquals(ys.get(i), cubics.get(i).eval(0f), 1e-3f);
            assertEquals(ys.get(i + 1), cubics.get(i).eval(1f), 1e-3f);
            if (i > 0) { // same slope on both sides of an inner point
                float in = (cubics.get(i - 1).eval(1f) - cubics.get(i - 1).eval(1f - h)) / h;
                float out = (cubics.get(i).eval(h) - cubics.get(i).eval(0f)) / h;
                assertEquals(in, out, 2f);
            }
        }
        // two points: the straight line between them
        List<CurveUtil.Cubic> line = CurveUtil.calculate(Arrays.asList(0f, 60f));
        assertEquals(30f, line.get(0).eval(0.5f), 1e-3f);
    }
}
