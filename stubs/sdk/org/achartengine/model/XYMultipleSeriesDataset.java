// Stand-in for achartengine's org.achartengine.model.XYMultipleSeriesDataset (library not
// served): the series a chart draws, in order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public synchronized void removeSeries(XYSeries series) {
        mSeries.remove(series);
    }

    public synchronized int getSeriesCount() {
        return mSeries.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
