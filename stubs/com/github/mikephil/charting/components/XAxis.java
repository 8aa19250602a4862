// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

/** The axis under the plot, labelled at the x values of the entries. */
public class XAxis extends AxisBase {

    /**
     * Only BOTTOM exists here; the library also offers TOP, BOTH_SIDED, TOP_INSIDE and
     * BOTTOM_INSIDE.
     */
    public enum XAxisPosition { BOTTOM }

    private float granularity = 0f;
    private IAxisValueFormatter formatter;

    /** BOTTOM is the only position there is, and where the labels are drawn. */
    public void setPosition(XAxisPosition position) {
    }

    /** The smallest x distance between two labelled values. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** Height the labels take under the plot, in pixels. */
    public float getNeededHeight(float density) {
        Paint p = paint(density);
        return p.descent() - p.ascent() + 2f * LABEL_PAD * density;
    }

    /**
     * Draws a label under the plot for each of values (x values of entries) at the matching
     * pixel x. A value closer than the granularity to the last labelled one, or whose label
     * would run into it, gets no label. Only these values reach the formatter.
     */
    public void draw(Canvas canvas, RectF plot, float[] values, float[] pixels, float density) {
        Paint p = paint(density);
        p.setTextAlign(Paint.Align.CENTER);
        float baseline = plot.bottom + LABEL_PAD * density - p.ascent();
        boolean first = true;
        float lastValue = 0f;
        float lastRight = 0f;
        for (int i = 0; i < values.length; i++) {
            if (drawGridLines) {
                p.setColor(GRID_COLOR);
                canvas.drawLine(pixels[i], plot.top, pixels[i], plot.bottom, p);
            }
            if (!first && Math.abs(values[i] - lastValue) < granularity) {
                continue;
            }
            String label = formatter != null
                    ? formatter.getFormattedValue(values[i], this)
                    : Utils.formatNumber(values[i], 0, false);
            float half = p.measureText(label) / 2f;
            if (!first && pixels[i] - half < lastRight) {
                continue;
            }
            p.setColor(LABEL_COLOR);
            canvas.drawText(label, pixels[i], baseline, p);
            first = false;
            lastValue = values[i];
            lastRight = pixels[i] + half + LABEL_PAD * density;
        }
        if (drawAxisLine) {
            p.setColor(LABEL_COLOR);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, p);
        }
    }
}
