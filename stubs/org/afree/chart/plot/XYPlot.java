// Stand-in for the AFreeChart charting library (org.afree, not served by any registry):
// the plot of an XY line chart, which scales every series of its dataset into the plot area
// and draws it with the renderer's per-series settings. Own code, only what
// com.valbevan.view.XYGraphView uses.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.DefaultXYDataset;

public class XYPlot {
    private static final float SHAPE_SIZE = 6f;
    /** Share of the data span left free on each side of the plotted values. */
    private static final double MARGIN = 0.05;

    private final DefaultXYDataset dataset;
    private XYLineAndShapeRenderer renderer;

    public XYPlot(DefaultXYDataset dataset, XYLineAndShapeRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public void setRenderer(XYLineAndShapeRenderer renderer) {
        this.renderer = renderer;
    }

    /** Draws the outline and every series into area. */
    public void draw(Canvas canvas, RectF area) {
        Paint outline = new Paint();
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.GRAY);
        outline.setStrokeWidth(1f);
        canvas.drawRect(area, outline);

        if (dataset == null || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        double[] domain = bounds(true);
        double[] range = bounds(false);

        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            drawSeries(canvas, area, s, domain, range);
        }
    }

    private void drawSeries(Canvas canvas, RectF area, int series, double[] domain, double[] range) {
        float stroke = renderer.getSeriesStroke(series);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(renderer.getSeriesColor(series));
        paint.setStrokeWidth(stroke);
        paint.setStrokeJoin(Paint.Join.ROUND);

        int count = dataset.getItemCount(series);
        float[] xs = new float[count];
        float[] ys = new float[count];
        boolean[] valid = new boolean[count];
        for (int i = 0; i < count; i++) {
            double d = dataset.getXValue(series, i);
            double r = dataset.getYValue(series, i);
            valid[i] = isFinite(d) && isFinite(r);
            if (valid[i]) {
                float d01 = (float) ((d - domain[0]) / (domain[1] - domain[0]));
                float r01 = (float) ((r - range[0]) / (range[1] - range[0]));
                // HORIZONTAL: the domain runs up the vertical axis, the range along the horizontal one
                xs[i] = area.left + r01 * area.width();
                ys[i] = area.bottom - d01 * area.height();
            }
        }

        canvas.save();
        canvas.clipRect(area);
        if (renderer.getSeriesLinesVisible(series)) {
            paint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            boolean open = false;
            for (int i = 0; i < count; i++) {
                if (!valid[i]) {
                    open = false;
                } else if (open) {
                    path.lineTo(xs[i], ys[i]);
                } else {
                    path.moveTo(xs[i], ys[i]);
                    open = true;
                }
            }
            canvas.drawPath(path, paint);
        }
        if (renderer.getSeriesShapesVisible(series)) {
            paint.setStyle(Paint.Style.FILL);
            float half = Math.max(SHAPE_SIZE, 3 * stroke) / 2;
            for (int i = 0; i < count; i++) {
                if (!valid[i]) {
                    continue;
                }
                // series take squares and circles in turn
                if (series % 2 == 0) {
                    canvas.drawRect(xs[i] - half, ys[i] - half, xs[i] + half, ys[i] + half, paint);
                } else {
                    canvas.drawCircle(xs[i], ys[i], half, paint);
                }
            }
        }
        canvas.restore();
    }

    /** Lowest and highest finite value over all series, widened by the margin; never an empty span. */
    private double[] bounds(boolean domainValues) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            for (int i = 0; i < dataset.getItemCount(s); i++) {
                double d = dataset.getXValue(s, i);
                double r = dataset.getYValue(s, i);
                if (!isFinite(d) || !isFinite(r)) {
                    continue;
                }
                double v = domainValues ? d : r;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (min > max) {
            return new double[] {0, 1};
        }
        double span = max - min;
        if (span == 0) {
            span = min == 0 ? 1 : Math.abs(min);
            return new double[] {min - span / 2, max + span / 2};
        }
        return new double[] {min - span * MARGIN, max + span * MARGIN};
    }

    private static boolean isFinite(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }
}
