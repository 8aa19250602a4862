// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** What a chart shows at a tapped entry. */
public interface IMarker {

    /** Where the marker's top left corner goes, relative to the point it marks, in pixels. */
    MPPointF getOffset();

    /** Fills the marker for the tapped entry; the chart calls it once per tap. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker for the point (posX, posY) of the chart, in pixels. */
    void draw(Canvas canvas, float posX, float posY);
}
