// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.utils.Utils;

/** A value axis beside the plot, labelled at six evenly spread values from its minimum to its maximum. */
public class YAxis extends AxisBase {
    /**
     * Fixed at six here; the library defaults to six but allows setLabelCount and rounds its
     * steps.
     */
    private static final int LABEL_COUNT = 6;

    private boolean drawLabels = true;
    private Float minimum;
    private Float maximum;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    /**
     * The range the axis shows, {min, max}: the bounds set on it, else the data's widened to take
     * in 0 so bars grow from zero. An empty range (e.g. 0..0) becomes min..min+1.
     */
    public float[] range(float dataMin, float dataMax) {
        float min = minimum != null ? minimum : Math.min(0f, dataMin);
        float max = maximum != null ? maximum : Math.max(0f, dataMax);
        if (!(max > min)) {
            max = min + 1f;
        }
        return new float[] {min, max};
    }

    /** Width the labels take beside the plot, in pixels; 0 when they are off. */
    public float getNeededWidth(float min, float max, int digits, float density) {
        if (!drawLabels) {
            return 0f;
        }
        Paint p = paint(density);
        float width = 0f;
        for (int i = 0; i < LABEL_COUNT; i++) {
            width = Math.max(width, p.measureText(Utils.formatNumber(value(i, min, max), digits, false)));
        }
        return width + 2f * LABEL_PAD * density;
    }

    /** Draws grid lines, labels and axis line for min..max along the left or right edge of plot. */
    public void draw(Canvas canvas, RectF plot, boolean left, float min, float max, int digits, float density) {
        Paint p = paint(density);
        float edge = left ? plot.left : plot.right;
        p.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float labelX = left ? edge - LABEL_PAD * density : edge + LABEL_PAD * density;
        float centring = -(p.ascent() + p.descent()) / 2f;
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = value(i, min, max);
            float y = plot.bottom - (value - min) / (max - min) * plot.height();
            if (drawGridLines) {
                p.setColor(GRID_COLOR);
                canvas.drawLine(plot.left, y, plot.right, y, p);
            }
            if (drawLabels) {
                p.setColor(LABEL_COLOR);
                canvas.drawText(Utils.formatNumber(value, digits, false), labelX, y + centring, p);
            }
        }
        if (drawAxisLine) {
            p.setColor(LABEL_COLOR);
            canvas.drawLine(edge, plot.top, edge, plot.bottom, p);
        }
    }

    private static float value(int index, float min, float max) {
        return min + (max - min) * index / (LABEL_COUNT - 1);
    }
}
