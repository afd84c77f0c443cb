// Stand-in for MPAndroidChart's PieDataSet (charting library, not available here): the slices
// and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Slice entries with their colours; slice {@code i} uses colour {@code i}, cycling when there
 * are fewer colours than slices.
 */
public class PieDataSet {

    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /** Does nothing; slices are drawn without gaps. */
    public void setSliceSpace(float sliceSpace) {
    }

    /** Does nothing; this stand-in draws no icons. */
    public void setIconsOffset(MPPointF iconsOffset) {
    }

    /** Does nothing; this stand-in does not draw highlighted slices. */
    public void setSelectionShift(float selectionShift) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
    }

    /** Returns the colour of slice {@code index}; grey when no colours are set. */
    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
