// Stand-in for MPAndroidChart's Description (charting library, not available here): only the
// enabled switch for the chart's description text, which this stand-in never draws.
package com.github.mikephil.charting.components;

/**
 * Whether the chart's description text is shown.
 */
public class Description {

    /** Does nothing; this stand-in never draws it. */
    public void setEnabled(boolean enabled) {
    }
}
