// Stand-in for the AFreeChart charting library (org.afree, not served by any registry):
// a chart holding one XY plot, drawn on a white background into a rectangle of a Canvas.
// Own code, only what com.valbevan.view.XYGraphView uses.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.plot.XYPlot;
import org.afree.graphics.geom.RectShape;

public class AFreeChart {
    /** Space between the chart's edge and the plot area, in pixels. */
    private static final float INSET = 8f;

    private final XYPlot plot;

    public AFreeChart(XYPlot plot) {
        this.plot = plot;
    }

    public XYPlot getXYPlot() {
        return plot;
    }

    public void draw(Canvas canvas, RectShape area) {
        RectF chartArea = new RectF((float) area.getX(), (float) area.getY(),
                (float) (area.getX() + area.getWidth()), (float) (area.getY() + area.getHeight()));
        Paint background = new Paint();
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        canvas.drawRect(chartArea, background);

        RectF plotArea = new RectF(chartArea.left + INSET, chartArea.top + INSET,
                chartArea.right - INSET, chartArea.bottom - INSET);
        plot.draw(canvas, plotArea);
    }
}
