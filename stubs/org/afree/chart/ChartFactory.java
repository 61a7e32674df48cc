// Stand-in for the AFreeChart charting library (org.afree, not served by any registry):
// builds an XY line chart. Own code, only what com.valbevan.view.XYGraphView uses; the title,
// axis labels, legend, tool tips and URLs it is given are not drawn.
package org.afree.chart;

import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.DefaultXYDataset;

public class ChartFactory {
    public static AFreeChart createXYLineChart(String title, String xAxisLabel, String yAxisLabel,
            DefaultXYDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips,
            boolean urls) {
        return new AFreeChart(new XYPlot(dataset, new XYLineAndShapeRenderer()));
    }
}
