// Stand-in for the AFreeChart charting library (org.afree, not served by any registry):
// per-series drawing settings (lines / shapes visible, stroke width, colour) of a line chart.
// Own code, only what com.valbevan.view.XYGraphView uses.
package org.afree.chart.renderer.xy;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class XYLineAndShapeRenderer {
    /** Colours given to the series in turn. */
    private static final int[] SERIES_COLORS = {
        Color.rgb(204, 0, 0), Color.rgb(0, 0, 204), Color.rgb(0, 136, 0), Color.rgb(204, 136, 0)
    };
    private static final float DEFAULT_STROKE = 1f;

    private final Map<Integer, Boolean> linesVisible = new HashMap<Integer, Boolean>();
    private final Map<Integer, Boolean> shapesVisible = new HashMap<Integer, Boolean>();
    private final Map<Integer, Float> strokes = new HashMap<Integer, Float>();

    public void setSeriesLinesVisible(int series, boolean visible) {
        linesVisible.put(series, visible);
    }

    public void setSeriesShapesVisible(int series, boolean visible) {
        shapesVisible.put(series, visible);
    }

    public void setSeriesStroke(int series, float width) {
        strokes.put(series, width);
    }

    /** Lines are drawn unless set otherwise. */
    public boolean getSeriesLinesVisible(int series) {
        Boolean visible = linesVisible.get(series);
        return visible == null || visible;
    }

    /** Shapes are drawn unless set otherwise. */
    public boolean getSeriesShapesVisible(int series) {
        Boolean visible = shapesVisible.get(series);
        return visible == null || visible;
    }

    public float getSeriesStroke(int series) {
        Float width = strokes.get(series);
        return width == null ? DEFAULT_STROKE : width;
    }

    public int getSeriesColor(int series) {
        return SERIES_COLORS[series % SERIES_COLORS.length];
    }
}
