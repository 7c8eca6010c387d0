// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The stand-in draws straight segments without circles or highlights, so those settings are
 * accepted only; the line width is used.
 */
public class LineDataSet extends DataSet<Entry> {

    /**
     * This defaults to 1, whereas MPAndroidChart defaults to 2.5 and clamps widths to 0.2 to 10.
     */
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawCubic(boolean enabled) {
    }

    public void setDrawHighlightIndicators(boolean enabled) {
    }
}
