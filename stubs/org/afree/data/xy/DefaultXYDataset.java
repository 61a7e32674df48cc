// Stand-in for the AFreeChart charting library (org.afree, not served by any registry):
// a list of series, each given as double[2][n] (row 0 the domain values, row 1 the range values).
// Own code, only what com.valbevan.view.XYGraphView uses.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

public class DefaultXYDataset {
    private final List<double[][]> series = new ArrayList<double[][]>();

    public void addSeries(Comparable<?> seriesKey, double[][] data) {
        series.add(data);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public int getItemCount(int seriesIndex) {
        return series.get(seriesIndex)[0].length;
    }

    public double getXValue(int seriesIndex, int item) {
        return series.get(seriesIndex)[0][item];
    }

    public double getYValue(int seriesIndex, int item) {
        return series.get(seriesIndex)[1][item];
    }
}
