// Stand-in for the AFreeChart charting library (org.afree, not served by any registry):
// plot orientation. Own code, only what com.valbevan.view.XYGraphView uses.
package org.afree.chart.plot;

public enum PlotOrientation {
    /** The domain axis runs vertically (upwards) and the range axis horizontally (rightwards). */
    HORIZONTAL
}
