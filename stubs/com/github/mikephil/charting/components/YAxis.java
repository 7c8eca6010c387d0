// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// only the members the app calls.
package com.github.mikephil.charting.components;

/** A y axis; the stand-in scales every data set by the left one. */
public class YAxis extends AxisBase {

    /**
     * Only LEFT exists here; MPAndroidChart's enum also has RIGHT.
     */
    public enum AxisDependency {
        LEFT
    }

    private boolean startAtZero = true;

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }
}
