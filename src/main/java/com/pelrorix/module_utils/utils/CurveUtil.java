/*
 * Fits a natural cubic spline through equally spaced values. calculate solves a tridiagonal system
 * for a slope D at each point, then builds one Cubic per gap, from point i at t=0 to point i+1 at
 * t=1. Evaluating each Cubic over t traces a smooth curve through the points.
 */
package com.pelrorix.module_utils.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自然三次样条：n 个点给出 n-1 段三次曲线，每段参数 t 从 0（本点）到 1（下一点）
 */
public class CurveUtil {

    public static class Cubic {
        private final float a, b, c, d;

        public Cubic(float a, float b, float c, float d) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
        }

        /** a + b*t + c*t^2 + d*t^3 */
        public float eval(float t) {
            // Horner form of the polynomial: three multiplies instead of computing powers of t.
            return ((d * t + c) * t + b) * t + a;
        }
    }

    public static List<Cubic> calculate(List<Float> x) {
        int n = x.size() - 1;
        List<Cubic> cubics = new ArrayList<>();
        // An empty list gives n = -1 and a single point gives n = 0; both return no segments.
        if (n < 1) {
            return cubics;
        }
        // 解三对角方程组求各点导数 D（两端二阶导为 0）
        float[] gamma = new float[n + 1];
        float[] delta = new float[n + 1];
        float[] D = new float[n + 1];
        // Forward sweep of the Thomas algorithm. The matrix has 2 on the end diagonals, 4 on the
        // inner ones and 1 beside them, so each gamma is the reciprocal of a row's reduced pivot.
        gamma[0] = 1.0f / 2.0f;
        for (int i = 1; i < n; i++) {
            gamma[i] = 1 / (4 - gamma[i - 1]);
        }
        gamma[n] = 1 / (2 - gamma[n - 1]);
        // Right-hand sides are 3 times the difference between neighbours: one-sided at the ends
        // and centred, x[i+1]-x[i-1], inside.
        delta[0] = 3 * (x.get(1) - x.get(0)) * gamma[0];
        for (int i = 1; i < n; i++) {
            delta[i] = (3 * (x.get(i + 1) - x.get(i - 1)) - delta[i - 1]) * gamma[i];
        }
        delta[n] = (3 * (x.get(n) - x.get(n - 1)) - delta[n - 1]) * gamma[n];
        D[n] = delta[n];
        // Back substitution from the last point gives each slope D[i].
        for (int i = n - 1; i >= 0; i--) {
            D[i] = delta[i] - gamma[i] * D[i + 1];
        }
        for (int i = 0; i < n; i++) {
            float p0 = x.get(i), p1 = x.get(i + 1);
            // Coefficients make the segment start at p0 with slope D[i] and end at p1 with slope
            // D[i+1]. Example with the two points 0 and 3: gamma is 0.5 and 2/3, delta is 4.5 and
            // 3, both slopes come out as 3, and the segment is 0 + 3t, a straight line.
            cubics.add(new Cubic(p0, D[i], 3 * (p1 - p0) - 2 * D[i] - D[i + 1], 2 * (p0 - p1) + D[i] + D[i + 1]));
        }
        return cubics;
    }
}
