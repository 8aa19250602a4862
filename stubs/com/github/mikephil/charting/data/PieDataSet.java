// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie chart with their colours. */
public class PieDataSet {
    private final List<PieEntry> entries;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace = 0f;
    /**
     * 12 by default here; the library's PieDataSet starts at 18.
     */
    private float selectionShift = 12f;

    /** The label is not kept: the pie's legend names the slices, not the set. */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<PieEntry>();
        colors.add(ColorTemplate.getHoloBlue());
    }

    /** Gap between neighbouring slices, in dp. */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    /** How far the selected slice reaches beyond the others, in dp. */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    /** Slice i takes colour i, starting over when there are more slices than colours. */
    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) {
            this.colors.clear();
            this.colors.addAll(colors);
        }
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
