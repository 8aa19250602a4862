// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * One bar per entry: centred on the entry's x, as wide as the data's bar width, from 0 (or the
 * nearest axis bound) to the entry's y, on the left axis's scale. Each value is written at its bar.
 */
public class BarChart extends Chart<BarData> {
    /** Size of the values at the bars and their gap to the bar, in dp. */
    private static final float VALUE_TEXT_SIZE = 9f;
    private static final float VALUE_PAD = 3f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fitBars = false;
    private boolean drawBorders = false;
    private boolean valueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextSize(VALUE_TEXT_SIZE * density);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** The axis whose range scales the bars. */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Labels the same range on the right. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    /** When set, the x range reaches half a bar past the outer entries, so no bar is cut. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** Nothing here zooms, so there is nothing for this to switch off. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Nothing here zooms, so there is nothing for this to switch off. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** When set, a frame is drawn around the plot. */
    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Values go above the bars when set, inside their tops otherwise. */
    public void setDrawValueAboveBar(boolean enabled) {
        valueAboveBar = enabled;
    }

    /**
     * The bar whose drawn rectangle holds (x, y); a tap above, below or between bars gets null,
     * and so does a bar of height 0.
     */
    @Override
    public Entry getEntryAt(float x, float y) {
        if (data == null) {
            return null;
        }
        Frame frame = new Frame();
        // Only a tap inside the drawn bar counts here; the library picks the bar whose x lies
        // nearest the tap, at any height.
        for (BarEntry e : data.getDataSet().getEntries()) {
            if (frame.bar(e).contains(x, y)) {
                return e;
            }
        }
        return null;
    }

    /** The middle of the bar's end away from 0. */
    @Override
    MPPointF markerPosition(Entry e) {
        RectF bar = new Frame().bar((BarEntry) e);
        return new MPPointF(bar.centerX(), e.getY() >= 0f ? bar.top : bar.bottom);
    }

    @Override
    void drawChart(Canvas canvas) {
        Frame frame = new Frame();
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();

        axisLeft.draw(canvas, frame.plot, true, frame.minY, frame.maxY, frame.digits, density);
        axisRight.draw(canvas, frame.plot, false, frame.minY, frame.maxY, frame.digits, density);
        float[] values = new float[entries.size()];
        float[] pixels = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            values[i] = entries.get(i).getX();
            pixels[i] = frame.px(values[i]);
        }
        xAxis.draw(canvas, frame.plot, values, pixels, density);

        valuePaint.setColor(set.getValueTextColor());
        float pad = VALUE_PAD * density;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            RectF bar = frame.bar(e);
            if (bar.left >= bar.right) {
                continue; // outside the x range
            }
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(set.getColor(i));
            // The selected bar is drawn like the rest; the library shades it with the highlight
            // colour.
            canvas.drawRect(bar, barPaint);
            float baseline = valueAboveBar ? bar.top - pad - valuePaint.descent() : bar.top + pad - valuePaint.ascent();
            canvas.drawText(Utils.formatNumber(e.getY(), frame.digits, false), bar.centerX(), baseline, valuePaint);
        }

        if (drawBorders) {
            barPaint.setStyle(Paint.Style.STROKE);
            barPaint.setStrokeWidth(density);
            barPaint.setColor(Color.DKGRAY);
            canvas.drawRect(frame.plot, barPaint);
        }
    }

    @Override
    void addLegendItems(List<String> labels, List<Integer> colors) {
        labels.add(data.getDataSet().getLabel());
        colors.add(data.getDataSet().getColor(0));
    }

    /** Where the plot sits and the value ranges it shows, for the current size and data. */
    private final class Frame {
        final RectF plot;
        final float minX;
        final float maxX;
        final float minY;
        final float maxY;
        /** Decimals of the axis labels and bar values. */
        final int digits;

        Frame() {
            List<BarEntry> entries = data.getDataSet().getEntries();
            float loX = 0f, hiX = 0f, loY = 0f, hiY = 0f;
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                loX = i == 0 ? e.getX() : Math.min(loX, e.getX());
                hiX = i == 0 ? e.getX() : Math.max(hiX, e.getX());
                loY = i == 0 ? e.getY() : Math.min(loY, e.getY());
                hiY = i == 0 ? e.getY() : Math.max(hiY, e.getY());
            }
            if (fitBars) {
                loX -= data.getBarWidth() / 2f;
                hiX += data.getBarWidth() / 2f;
            }
            if (!(hiX > loX)) {
                loX -= 0.5f;
                hiX += 0.5f;
            }
            float[] range = axisLeft.range(loY, hiY);
            minX = loX;
            maxX = hiX;
            minY = range[0];
            maxY = range[1];
            digits = maxY - minY >= 5f ? 0 : 2;

            plot = contentArea();
            plot.left += axisLeft.getNeededWidth(minY, maxY, digits, density);
            plot.right -= axisRight.getNeededWidth(minY, maxY, digits, density);
            plot.bottom -= xAxis.getNeededHeight(density);
            if (valueAboveBar) {
                // Room for the value over a bar that reaches the top.
                plot.top += valuePaint.descent() - valuePaint.ascent() + VALUE_PAD * density;
            }
        }

        float px(float x) {
            return plot.left + (x - minX) / (maxX - minX) * plot.width();
        }

        float py(float y) {
            return plot.bottom - (y - minY) / (maxY - minY) * plot.height();
        }

        /** The bar of e, cut to the plot; left >= right when it lies beside the x range. */
        RectF bar(BarEntry e) {
            float half = data.getBarWidth() / 2f;
            float base = Math.max(minY, Math.min(maxY, 0f));
            return new RectF(Math.max(plot.left, px(e.getX() - half)),
                    Math.max(plot.top, py(Math.max(e.getY(), base))),
                    Math.min(plot.right, px(e.getX() + half)),
                    Math.min(plot.bottom, py(Math.min(e.getY(), base))));
        }
    }
}
