/*
 * Draws a line chart of two series with AFreeChart: data points with markers and a thicker line,
 * and a best-fit line without markers. The points come from the constructor or updateDataPoints.
 * When none are given, they come from the calculator's statistical series, with a fitted value
 * computed for each x. In each array, row 0 holds the dataset's x values and row 1 its y values.
 * init puts the points' y values in row 0 and their x values in row 1, then plots with horizontal
 * orientation, so the statistical x runs along the horizontal axis. init rebuilds the dataset and
 * chart on every call, and onMeasure sizes the rectangle that onDraw paints the chart into.
 */
package com.valbevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.valbevan.cashcalculator.FinancialCalculator;
import com.valbevan.cashcalculator.StatisticalPoint;
import com.valbevan.cashcalculator.StatisticalSeries;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.DefaultXYDataset;
import org.afree.graphics.geom.RectShape;

public class XYGraphView extends View {
	private AFreeChart chart;
	/**
	 * Rows 0 and 1 must be the same length, as DefaultXYDataset requires.
	 */
	private double[][] dataPoints;
	private double[][] bestfitPoints;
	private DefaultXYDataset dataset;
	/**
	 * Area the chart draws into. init builds it from the current size, which is 0 before layout,
	 * and onMeasure resizes it.
	 */
	private RectShape drawableRect;

	public XYGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public XYGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XYGraphView(Context context) {
		super(context);
		init();
	}

	public XYGraphView(Context context, double[][] dataPoints, double[][] bestfitPoints) {
		super(context);
		this.dataPoints = dataPoints;
		this.bestfitPoints = bestfitPoints;
		init();
	}

	private void init() {
		drawableRect = new RectShape(0,0,getWidth(),getHeight());
		if (dataPoints == null) {
			// Without given points, plot the calculator's statistical series and its best-fit line
			FinancialCalculator financialCalculator = FinancialCalculator.getInstance();
			StatisticalSeries ss = financialCalculator.getStatisticalSeries();
			StatisticalSeries cleanSeries = ss.makeOrderedCleanedSeries();
			// One column per point: a series of 5 points gives two 2x5 arrays.
			dataPoints = new double[2][cleanSeries.size()];
			bestfitPoints = new double[2][cleanSeries.size()];
			for (int x=0; x<cleanSeries.size(); x++) {
				StatisticalPoint s = cleanSeries.get(x);
				dataPoints[1][x] = s.xDoubleValue();
				dataPoints[0][x] = s.yDoubleValue();
				bestfitPoints[1][x] = s.xDoubleValue();
				// The best-fit series uses the same x values as the data, so the line passes the
				// same positions.
				bestfitPoints[0][x] = cleanSeries.calculateYEstimateForX(bestfitPoints[1][x]);
			}
		}
		dataset = new DefaultXYDataset();
		dataset.addSeries("Points", dataPoints);
		dataset.addSeries("Best Fit", bestfitPoints);
		boolean legend = false ;// true/false for showing the legend
		boolean tooltip = false ;// true/false enabling tool tips
		boolean urls = false ;// true/false to create the chart URLs for HTML
		String chartTitle = "";
		String xAxisTitle = "";
		String yAxisTitle = "";
		// Empty titles, and no legend, tooltips or URLs, leave the whole area to the lines.
		chart = ChartFactory.createXYLineChart(chartTitle, xAxisTitle, yAxisTitle, dataset, PlotOrientation.HORIZONTAL, legend, tooltip, urls);

		// Index 0 is the data series with markers and stroke width 2, and index 1 is the best fit
		// with width 1 and no markers; the indexes follow the addSeries order.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, true);
		renderer.setSeriesStroke(0, (float) 2);
		renderer.setSeriesLinesVisible(1, true);
		renderer.setSeriesShapesVisible(1, false);
		renderer.setSeriesStroke(1, (float) 1);
		chart.getXYPlot().setRenderer(renderer);
	}

	public void updateDataPoints(double[][] dataPoints, double[][] bestfitPoints) {
		this.dataPoints = dataPoints;
		this.bestfitPoints = bestfitPoints;
		// init builds a new dataset, chart and rectangle, replacing the old chart rather than
		// updating it; invalidate then requests a redraw.
		init();
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, drawableRect);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size sets the chart's area before onDraw uses it.
		drawableRect.setWidth(getMeasuredWidth());
		drawableRect.setHeight(getMeasuredHeight());
	}
}
