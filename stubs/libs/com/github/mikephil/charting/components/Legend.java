// Stand-in for MPAndroidChart's Legend (charting library, not available here): only the
// enabled switch for the chart's legend, which this stand-in never draws.
package com.github.mikephil.charting.components;

/**
 * Whether the chart's legend is shown.
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
