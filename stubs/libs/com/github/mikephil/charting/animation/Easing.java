// Stand-in for MPAndroidChart's Easing (charting library, not available here): easing curves
// for chart animations; only the bounce curve the app uses.
package com.github.mikephil.charting.animation;

/**
 * Easing curves for {@link com.github.mikephil.charting.charts.PieChart#animateY}.
 */
public final class Easing {

    /** Maps animation progress (0..1) to drawn progress (0..1). */
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    /** Overshoots the end and bounces back, like a dropped ball. */
    public static final EasingFunction EaseOutBounce = input -> {
        float t = input;
        if (t < 1 / 2.75f) {
            return 7.5625f * t * t;
        } else if (t < 2 / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        }
        t -= 2.625f / 2.75f;
        return 7.5625f * t * t + 0.984375f;
    };

    private Easing() {
    }
}
