// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

/** One slice: its value (also its y) and its label. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
