// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * Formats number rounded half up to digitCount decimals, with a '.' decimal point and, when
     * separateThousands is set, ',' between groups of three digits: (1234.5f, 0, false) gives
     * "1235", (1234.5f, 2, true) gives "1,234.50".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        if (Float.isNaN(number) || Float.isInfinite(number)) {
            return String.valueOf(number);
        }
        int digits = Math.max(0, digitCount);
        // Float.toString gives the shortest decimal of the float, so 2.675f rounds as 2.675.
        BigDecimal value = new BigDecimal(Float.toString(number)).setScale(digits, RoundingMode.HALF_UP);
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setGroupingUsed(separateThousands);
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(value);
    }
}
