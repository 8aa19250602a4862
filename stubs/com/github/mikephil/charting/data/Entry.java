// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

/** One value of a chart: x places it, y is its size. */
public class Entry {
    private final float x;
    private final float y;

    Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
