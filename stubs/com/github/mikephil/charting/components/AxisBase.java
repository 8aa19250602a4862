// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

/** What the x and y axes share: label size, axis line and grid lines. */
public abstract class AxisBase {
    /**
     * Library defaults are black labels and gray grid lines.
     */
    static final int LABEL_COLOR = Color.DKGRAY;
    static final int GRID_COLOR = Color.LTGRAY;
    /** Space between a label and the plot, in dp. */
    static final float LABEL_PAD = 4f;

    float textSize = 10f;
    boolean drawAxisLine = true;
    boolean drawGridLines = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** In dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** The paint for labels and lines, sized for the screen density. */
    Paint paint(float density) {
        paint.setTextSize(textSize * density);
        paint.setStrokeWidth(density);
        paint.setColor(LABEL_COLOR);
        return paint;
    }
}
