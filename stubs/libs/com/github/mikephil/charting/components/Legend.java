// Stand-in for MPAndroidChart's Legend (charting library, not available here): only the
// enabled switch for the chart's legend, which this stand-in never draws.
package com.github.mikephil.charting.components;

/**
 * Whether the chart's legend is shown.
 */
public class Legend {

    /** Does nothing; this stand-in never draws it. */
    public void setEnabled(boolean enabled) {
    }
}
