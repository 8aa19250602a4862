// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/** Coloured forms with labels, in rows under the chart from the left. */
public class Legend {

    public enum LegendForm { CIRCLE }

    /** Form diameter and the gap between form and label, in dp. */
    private static final float FORM_SIZE = 8f;
    private static final float FORM_GAP = 4f;

    private boolean enabled = true;
    private float textSize = 10f;
    /**
     * Defaults to CIRCLE, the only form here; the library defaults to SQUARE and offers more
     * forms.
     */
    private LegendForm form = LegendForm.CIRCLE;
    private boolean drawInside = false;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private float yOffset = 3f;
    private boolean wordWrap = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** In dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    /** CIRCLE is the only form there is. */
    public void setForm(LegendForm form) {
        this.form = form;
    }

    /** When set, the legend is drawn over the chart instead of taking room under it. */
    public void setDrawInside(boolean inside) {
        drawInside = inside;
    }

    /** Space between two items in a row, in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** Space between two rows, in dp. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    /** Space between the legend and the bottom of the chart, in dp. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    /** When set, items that do not fit in the row start a new row; otherwise all share one row. */
    public void setWordWrapEnabled(boolean enabled) {
        wordWrap = enabled;
    }

    /** Height taken away from the chart, in pixels: 0 when off, empty or drawn inside. */
    public float getNeededHeight(List<String> labels, float width, float density) {
        if (!enabled || drawInside || labels.isEmpty()) {
            return 0f;
        }
        int rows = rows(labels, width, density)[labels.size() - 1] + 1;
        return rows * rowHeight(density) + (rows - 1) * yEntrySpace * density + yOffset * density;
    }

    /** Draws label i with colour i in rows between left and right, the last row ending at bottom. */
    public void draw(Canvas canvas, List<String> labels, List<Integer> colors, float left, float right,
            float bottom, float density) {
        if (!enabled || labels.isEmpty()) {
            return;
        }
        int[] rows = rows(labels, right - left, density);
        int rowCount = rows[rows.length - 1] + 1;
        float rowHeight = rowHeight(density);
        float rowStep = rowHeight + yEntrySpace * density;
        float top = bottom - yOffset * density - rowCount * rowHeight - (rowCount - 1) * yEntrySpace * density;
        float x = left;
        for (int i = 0; i < labels.size(); i++) {
            if (i > 0 && rows[i] != rows[i - 1]) {
                x = left;
            }
            float centreY = top + rows[i] * rowStep + rowHeight / 2f;
            paint.setColor(colors.get(i));
            if (form == LegendForm.CIRCLE) {
                canvas.drawCircle(x + FORM_SIZE * density / 2f, centreY, FORM_SIZE * density / 2f, paint);
            }
            String label = labels.get(i);
            paint.setColor(Color.BLACK);
            if (label != null) {
                canvas.drawText(label, x + (FORM_SIZE + FORM_GAP) * density,
                        centreY - (paint.ascent() + paint.descent()) / 2f, paint);
            }
            x += itemWidth(label, density) + xEntrySpace * density;
        }
    }

    /** The row of each item. */
    private int[] rows(List<String> labels, float width, float density) {
        int[] rows = new int[labels.size()];
        int row = 0;
        float x = 0f;
        for (int i = 0; i < labels.size(); i++) {
            float w = itemWidth(labels.get(i), density);
            if (wordWrap && x > 0f && x + w > width) {
                row++;
                x = 0f;
            }
            rows[i] = row;
            x += w + xEntrySpace * density;
        }
        return rows;
    }

    private float itemWidth(String label, float density) {
        paint.setTextSize(textSize * density);
        float text = label != null ? paint.measureText(label) : 0f;
        return (FORM_SIZE + FORM_GAP) * density + text;
    }

    private float rowHeight(float density) {
        paint.setTextSize(textSize * density);
        return Math.max(paint.descent() - paint.ascent(), FORM_SIZE * density);
    }
}
