// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

/** One bar: x is its place on the x axis, y its height. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
