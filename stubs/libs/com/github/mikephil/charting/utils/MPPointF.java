// Stand-in for MPAndroidChart's MPPointF (charting library, not available here): a float point.
package com.github.mikephil.charting.utils;

/**
 * An (x, y) pair of floats.
 */
public class MPPointF {

    private final float x;
    private final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
