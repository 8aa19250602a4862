// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

/** An entry with a high value; the app only tests for it with instanceof. */
public class CandleEntry extends Entry {
    private final float high;

    CandleEntry(float x, float high) {
        super(x, high);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
