// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// only the members the app calls.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
