// Stand-in for achartengine's org.achartengine.model.XYSeries (library not served): a titled
// list of x/y points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final List<double[]> mPoints = new ArrayList<double[]>();

    /** The title names the series in a legend, which this stand-in does not draw. */
    public XYSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        mPoints.add(new double[] {x, y});
    }

    public synchronized void clear() {
        mPoints.clear();
    }

    public synchronized int getItemCount() {
        return mPoints.size();
    }

    public synchronized double getX(int index) {
        return mPoints.get(index)[0];
    }

    public synchronized double getY(int index) {
        return mPoints.get(index)[1];
    }
}
