// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

/** What a bar chart shows: one set of bars and their width. */
public class BarData {
    private final BarDataSet dataSet;
    private float barWidth = 0.85f;

    /**
     * Takes one set; the library's BarData takes several.
     */
    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** Width of each bar in x axis units, so 1 makes neighbouring bars touch. */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
