// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// only the members the app calls.
package com.github.mikephil.charting.data;

/** One point: the value val at the x position xIndex. */
public class Entry {

    /**
     * Both are fixed once made, whereas MPAndroidChart's Entry has setVal and setXIndex.
     */
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
