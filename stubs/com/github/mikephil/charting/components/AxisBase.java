// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// only the members the app calls.
package com.github.mikephil.charting.components;

/** Settings both axes share. The stand-in draws no grid lines, so that setting is accepted only. */
public abstract class AxisBase {

    private boolean enabled = true;
    private boolean drawAxisLine = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** Label text size in dp. */
    public void setTextSize(float size) {
        // The size is stored as given, whereas MPAndroidChart clamps it to 6 to 24 dp.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
