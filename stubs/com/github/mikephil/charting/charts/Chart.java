// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart view of data T. It draws the chart, the legend under it and, after a tap on an entry,
 * the marker at that entry. A tap is an ACTION_UP within the touch slop of its ACTION_DOWN.
 */
public abstract class Chart<T> extends View {
    final float density;
    T data;
    /** The entry the last tap landed on, or null. */
    Entry selected;

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final int touchSlop;
    private final List<String> legendLabels = new ArrayList<>();
    private final List<Integer> legendColors = new ArrayList<>();
    private IMarker marker;
    private OnChartValueSelectedListener listener;
    private boolean highlightPerTap = true;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private float downX;
    private float downY;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** Shows data from the next drawing on; any selection is dropped. */
    public void setData(T data) {
        this.data = data;
        selected = null;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    /** Space kept free around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    /** Nothing here can be dragged or flung, so there is nothing for this to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** When off, taps select nothing. */
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** The entry drawn at (x, y), in view pixels, or null when (x, y) is beside all entries. */
    public abstract Entry getEntryAt(float x, float y);

    /** Where the marker for e points, in view pixels. */
    abstract MPPointF markerPosition(Entry e);

    abstract void drawChart(Canvas canvas);

    /** Adds a label and a colour per legend item. */
    abstract void addLegendItems(List<String> labels, List<Integer> colors);

    /** The view less the extra offsets and the room the legend takes, in pixels. */
    RectF contentArea() {
        collectLegendItems();
        RectF area = new RectF(offsetLeft * density, offsetTop * density,
                getWidth() - offsetRight * density, getHeight() - offsetBottom * density);
        area.bottom -= legend.getNeededHeight(legendLabels, area.width(), density);
        return area;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            // Without data this stub draws nothing; the library writes its no-data text instead.
            return;
        }
        drawChart(canvas);
        collectLegendItems();
        legend.draw(canvas, legendLabels, legendColors, offsetLeft * density,
                getWidth() - offsetRight * density, getHeight() - offsetBottom * density, density);
        if (selected != null && marker != null) {
            MPPointF point = markerPosition(selected);
            marker.draw(canvas, point.x, point.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (highlightPerTap && data != null
                        && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                    // Tapping the selected entry again selects it again; the library clears the
                    // selection then.
                    select(getEntryAt(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    private void select(Entry e) {
        selected = e;
        if (e == null) {
            if (listener != null) {
                listener.onNothingSelected();
            }
        } else {
            // Has no x, y or data set index, unlike the library's highlights.
            Highlight highlight = new Highlight();
            if (marker != null) {
                // Called once per tap; the library refreshes the marker before every draw.
                marker.refreshContent(e, highlight);
            }
            if (listener != null) {
                listener.onValueSelected(e, highlight);
            }
        }
        invalidate();
    }

    private void collectLegendItems() {
        legendLabels.clear();
        legendColors.clear();
        if (data != null) {
            addLegendItems(legendLabels, legendColors);
        }
    }
}
