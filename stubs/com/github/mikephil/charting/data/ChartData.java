// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The data sets of one kind that a chart draws. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<T> dataSets = new ArrayList<T>();

    public void addDataSet(T set) {
        // A null set is added too, whereas MPAndroidChart ignores it.
        dataSets.add(set);
    }

    public List<T> getDataSets() {
        return dataSets;
    }
}
