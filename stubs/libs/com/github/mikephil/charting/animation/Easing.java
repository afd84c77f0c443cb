// Stand-in for MPAndroidChart's Easing (charting library, not available here): names the easing
// curve of a chart animation, only the bounce curve that the app names; none is ever applied.
package com.github.mikephil.charting.animation;

/**
 * Easing curves named for {@link com.github.mikephil.charting.charts.PieChart#animateY}.
 */
public final class Easing {

    /** An easing curve. */
    public interface EasingFunction {
    }

    /** The bounce curve. */
    public static final EasingFunction EaseOutBounce = new EasingFunction() { };

    private Easing() {
    }
}
