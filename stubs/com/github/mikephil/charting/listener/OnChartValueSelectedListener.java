// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told about taps on a chart: on an entry, or beside all entries. */
public interface OnChartValueSelectedListener {

    /** A tap landed on e, the very Entry object that was put into the chart's data. */
    void onValueSelected(Entry e, Highlight h);

    /** A tap landed beside every entry. */
    void onNothingSelected();
}
