// Stand-in for MPAndroidChart's MPPointF (charting library, not available here): a float point.
package com.github.mikephil.charting.utils;

/**
 * An (x, y) pair of floats.
 */
public class MPPointF {

    public MPPointF(float x, float y) {
    }
}
