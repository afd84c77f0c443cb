// Stand-in for MPAndroidChart's PieEntry (charting library, not available here): one slice value.
package com.github.mikephil.charting.data;

/**
 * The value of one pie slice.
 */
public class PieEntry {

    private final float value;

    public PieEntry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
