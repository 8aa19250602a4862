// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.utils;

/** A point, or an offset, in pixels. */
public class MPPointF {
    public final float x;
    public final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
