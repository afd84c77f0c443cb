// Stand-in for MPAndroidChart's PercentFormatter (charting library, not available here): writes
// a percent value with one decimal and a percent sign.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.util.Locale;

/**
 * Formats percent values, e.g. 75 as "75.0 %".
 */
public class PercentFormatter {

    /** The chart is accepted to match the caller; the values it draws are already percents. */
    public PercentFormatter(PieChart chart) {
    }

    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
