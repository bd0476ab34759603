// Stand-in for achartengine's org.achartengine.ChartFactory (library not served).
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /** A line chart whose lines are smoothed into curves; smoothness is about 0.1..0.5. */
    public static GraphicalView getCubeLineChartView(Context context,
            XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, dataset, renderer, smoothness);
    }
}
