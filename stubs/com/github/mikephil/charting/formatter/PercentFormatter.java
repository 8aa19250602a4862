// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.Utils;

/** Shows a value as a percentage with one decimal, e.g. 12.5 gives "12.5 %". */
public class PercentFormatter {

    public String getFormattedValue(float value) {
        // No thousands separators, unlike the library's grouped pattern.
        return Utils.formatNumber(value, 1, false) + " %";
    }
}
