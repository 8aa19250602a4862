// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

/**
 * The chart's description. No text is ever given to it, so there is never anything to draw;
 * it only keeps whether it is on.
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        // Only stored; the library draws its text when enabled.
        this.enabled = enabled;
    }
}
