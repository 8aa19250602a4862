// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.highlight;

/**
 * A selection made by a tap. It is handed to the marker and the listener beside the tapped entry;
 * the app never reads anything from it, so it carries nothing.
 */
public class Highlight {
}
