// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// only the members the app calls.
package com.github.mikephil.charting.components;

/**
 * The x axis, drawn at the bottom with every (labelsToSkip + 1)-th label. Label clipping and
 * limit lines don't exist in the stand-in, so those settings are accepted only.
 */
public class XAxis extends AxisBase {

    /**
     * Only BOTTOM exists here; MPAndroidChart also has TOP, BOTH_SIDED, TOP_INSIDE and
     * BOTTOM_INSIDE.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    private int labelsToSkip = 0;

    public void setPosition(XAxisPosition pos) {
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(count, 0);
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }
}
