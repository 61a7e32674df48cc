/*
 * Lays out the first page of a statistics printout, drawing either onto an Android Canvas for the
 * preview or, when generatingPDF is set, onto a pdfjet page. setSeries must run before any
 * drawing: it computes every summary statistic once and caches the formatted strings.
 * onTranslatedScaledDraw then draws the graph, a table of those strings beneath it, and finally
 * the data points in two columns. The graph comes from the XYGraphView passed to setGraphView,
 * which must also be set before drawing.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.valbevan.view.XYGraphView;
import com.pdfjet.Box;
import com.pdfjet.Image;
import com.pdfjet.PDF;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StatisticalPrintPreviewFirstPage extends PrintPreviewView {
	
	/**
	 * Dereferenced without a null check while drawing; if it is unset, the exception is caught
	 * below and is rethrown only when generating a PDF.
	 */
	private StatisticalSeries series;
	
	private XYGraphView graphView;
	
	/**
	 * Filled only by setSeries, so changes made to the series afterwards are not shown until
	 * setSeries is called again.
	 */
	private String meanXString;
	private String sumOfXString;
	private String sumOfYString;
	private String sumOfXSquaresString;
	private String sumOfYSquaresString;
	private String sumOfXYProductsString;
	private String meanYString;
	private String meanXWeightedByYString;
	private String sampleStandardDeviationXString;
	private String sampleStandardDeviationYString;
	private String populationStandardDeviationXString;
	private String populationStandardDeviationYString;
	
	public StatisticalPrintPreviewFirstPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public StatisticalPrintPreviewFirstPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StatisticalPrintPreviewFirstPage(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The graph spans the page between the two margins; its height is a fixed 180 units.
		imageWidth = pageWidth - (edgeMargin * 2);
		imageHeight = 180;
	}
	
	public void onTranslatedScaledDraw(Canvas canvas) {
		super.onTranslatedScaledDraw(canvas);
		try {
			drawGraph(canvas);
			// Starts half a margin below the graph frame, which runs from edgeMargin to edgeMargin
			// + imageHeight.
			float y = edgeMargin + imageHeight + (edgeMargin / 2);
			// Columns chain left to right with 10-unit gaps: X values start at edgeMargin + 130, Y
			// values at edgeMargin + 240, the right label at edgeMargin + 350 and its value at
			// edgeMargin + 460.
			float xLeftLabel = edgeMargin, widthLeftLabel = 120;
			float xCalculationsX = xLeftLabel + widthLeftLabel + 10, widthCalculations = 100;
			float xCalculationsY = xCalculationsX + widthCalculations + 10;
			float xRightLabel = xCalculationsY + widthCalculations + 10, widthRightLabel = 100;
			float xRightValue = xRightLabel + widthRightLabel + 10, widthRightValue = 100;
			// These point-table offsets are later added to leftPadding, so in the left column the
			// edgeMargin is counted twice (X at 2 * edgeMargin + 60).
			float xPointNum = edgeMargin, widthPointNum = 50;
			float xPointX = xPointNum + widthPointNum + 10, widthPoint = 90;
			float xPointY = xPointX + widthPoint + 10;
			
			// The headers are narrowed by 20, so the right-aligned letter ends 20 units short of
			// the numbers beneath; the underline sits 2 units above the row bottom.
			drawTextBox("X", xCalculationsX, y, widthCalculations-20, standardHeight, TextAlign.RIGHT);
			drawTextBox("Y", xCalculationsY, y, widthCalculations-20, standardHeight, TextAlign.RIGHT);
			drawLine(xCalculationsX, standardHeight + y - 2, xCalculationsX + widthCalculations, standardHeight + y - 2, 1, PaintColor.BLACK);
			drawLine(xCalculationsY, standardHeight + y - 2, xCalculationsY + widthCalculations, standardHeight + y - 2, 1, PaintColor.BLACK);
			y = y + (standardHeight * 1.5f);
			drawTextBox("Sum", xLeftLabel, y, widthLeftLabel, standardHeight, TextAlign.RIGHT);
			drawTextBox(sumOfXString, xCalculationsX, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			drawTextBox(sumOfYString, xCalculationsY, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			y = y + standardHeight;
			drawTextBox("Sum of Squares", xLeftLabel, y, widthLeftLabel, standardHeight, TextAlign.RIGHT);
			drawTextBox(sumOfXSquaresString, xCalculationsX, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			drawTextBox(sumOfYSquaresString, xCalculationsY, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			// The two statistics that combine X and Y share rows with the per-axis values, placed
			// in the right-hand label/value pair.
			drawTextBox("Sum of Products", xRightLabel, y, widthRightLabel, standardHeight, TextAlign.RIGHT);
			drawTextBox(sumOfXYProductsString, xRightValue, y, widthRightValue, standardHeight, TextAlign.RIGHT);
			y = y + standardHeight;
			drawTextBox("Mean", xLeftLabel, y, widthLeftLabel, standardHeight, TextAlign.RIGHT);
			drawTextBox(meanXString, xCalculationsX, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			drawTextBox(meanYString, xCalculationsY, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			drawTextBox("Weighted Mean", xRightLabel, y, widthRightLabel, standardHeight, TextAlign.RIGHT);
			drawTextBox(meanXWeightedByYString, xRightValue, y, widthRightValue, standardHeight, TextAlign.RIGHT);
			y = y + standardHeight;
			drawTextBox("Sample Std Dev", xLeftLabel, y, widthLeftLabel, standardHeight, TextAlign.RIGHT);
			drawTextBox(sampleStandardDeviationXString, xCalculationsX, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			drawTextBox(sampleStandardDeviationYString, xCalculationsY, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			y = y + standardHeight;
			drawTextBox("Population Std Dev", xLeftLabel, y, widthLeftLabel, standardHeight, TextAlign.RIGHT);
			drawTextBox(populationStandardDeviationXString, xCalculationsX, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			drawTextBox(populationStandardDeviationYString, xCalculationsY, y, widthCalculations, standardHeight, TextAlign.RIGHT);
			
			y = y + (standardHeight * 2);
			drawBox(edgeMargin, y, pageWidth - (edgeMargin * 2), (standardHeight * 1.5f), PaintColor.GRAYLIGHT, PaintColor.BLACK, 1, 0, 1, 0);
			// A quarter-row offset centres the header text in the 1.5-row band drawn just above.
			y = y + (standardHeight * 0.25f);
			// Shifting right by 30 and narrowing by 30 moves the centred X and Y headers over the
			// right-aligned values. Each header is drawn twice, once for each half of the page.
			float shiftHeader = 30;
			drawTextBox("#", edgeMargin + xPointNum, y, widthPointNum, standardHeight, TextAlign.CENTER);
			drawTextBox("X", edgeMargin + xPointX + shiftHeader, y, widthPoint-shiftHeader, standardHeight, TextAlign.CENTER);
			drawTextBox("Y", edgeMargin + xPointY + shiftHeader, y, widthPoint-shiftHeader, standardHeight, TextAlign.CENTER);
			drawTextBox("#", (pageWidth / 2) + xPointNum, y, widthPointNum, standardHeight, TextAlign.CENTER);
			drawTextBox("X", (pageWidth / 2) + xPointX + shiftHeader, y, widthPoint-shiftHeader, standardHeight, TextAlign.CENTER);
			drawTextBox("Y", (pageWidth / 2) + xPointY + shiftHeader, y, widthPoint-shiftHeader, standardHeight, TextAlign.CENTER);
			y = y + (standardHeight * 2);
			float firstLineY = y;
			int numValidPoint = 0;
			float leftPadding = edgeMargin;
			boolean backgroundIsWhite = true;
			boolean drawingInRightColumn = false;
			// Points whose X or Y string is null or empty are skipped, and numbering uses
			// numValidPoint, so skipped points leave no gaps in the numbers.
			for (int i = 0; i < series.size(); i++) {
				StatisticalPoint point = series.get(i);
				if (point.getXString() != null && point.getXString().length() > 0 && point.getYString() != null && point.getYString().length() > 0) {
					// Toggles the shading after every third valid point and paints a three-row
					// gray band whenever it turns gray. Points 1-3 are white, 4-6 gray, 7-9 white,
					// and so on. If the first entries are skipped, i > 0 already holds, so the
					// first group comes out gray.
					if (numValidPoint % 3 == 0 && i > 0) {
						if (backgroundIsWhite) {
							backgroundIsWhite = false;
							drawBox(leftPadding+4, y, (pageWidth / 2) - edgeMargin - 8, (standardHeight * 3), PaintColor.GRAYLIGHT, PaintColor.GRAYLIGHT, 0, 0, 0, 0);
						} else {
							backgroundIsWhite = true;
						}
					}
					numValidPoint = numValidPoint + 1;
					drawTextBox("" + (numValidPoint), leftPadding + xPointNum, y, widthPointNum, standardHeight, TextAlign.CENTER);
					drawTextBox(formatter.getFloatStringFromNumber(point.xDoubleValue()), leftPadding + xPointX, y, widthPoint, standardHeight, TextAlign.RIGHT);
					drawTextBox(formatter.getFloatStringFromNumber(point.yDoubleValue()), leftPadding + xPointY, y, widthPoint, standardHeight, TextAlign.RIGHT);
					// Once the 21st point is drawn, drawing moves back to the first row at half
					// the page width, so the left column holds 21 rows. The flag makes this switch
					// happen only once. The shading phase carries over, so points 22-24 at the top
					// of the right column are gray.
					if (numValidPoint > 20 && !drawingInRightColumn) {
						y = firstLineY;
						leftPadding = pageWidth / 2;
						drawingInRightColumn = true;
					} else {
						y = y + standardHeight;
					}
				}
			}
			// A 4-unit-wide strip on the page midline separates the columns, running from the
			// first data row to 40 units above the page bottom.
			drawBox((pageWidth / 2) - 2, firstLineY, 4, pageHeight - firstLineY - 40, PaintColor.GRAYLIGHT, PaintColor.GRAYLIGHT, 0, 0, 0, 0);
			drawFooter();
		} catch (Exception e) {
			e.printStackTrace();
			if (generatingPDF) {
				throw new RuntimeException(e);
			}
		}
	}
	
	private void drawGraph(Canvas canvas) throws Exception {
		if (generatingPDF) {
			getGraphView().setDrawingCacheEnabled(true);
			Bitmap bitmap = getGraphView().getDrawingCache();
			String pngFilename = "graph.png";
			// The bitmap is written to graph.png in app-private storage, replacing any earlier
			// copy, and then read back as a stream for the pdfjet Image.
			FileOutputStream fileoutputstream = getContext().openFileOutput(pngFilename, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 95, fileoutputstream);
			fileoutputstream.close();
			FileInputStream fileinputstream = getContext().openFileInput(pngFilename);
			// 1 is the pdfjet image type for PNG
			Image image;
			try {
				image = new Image(pdf, fileinputstream, 1);
			} finally {
				fileinputstream.close();
			}
			image.setPosition(edgeMargin, edgeMargin);
			// Scales the image to imageWidth with its aspect ratio kept, but the frame below is
			// always imageHeight tall, whatever the image's resulting height.
			image.scaleBy((imageWidth)/image.getWidth());
			image.drawOn(page);
			Box cashflowBox = new Box(edgeMargin, edgeMargin, pageWidth - (edgeMargin * 2), imageHeight);
			cashflowBox.setLineWidth(1.5);
			cashflowBox.setColor(0);
			cashflowBox.drawOn(page);
			getGraphView().setDrawingCacheEnabled(false);
		} else {
			canvas.save();
			// The frame is computed in page coordinates before the translate, and drawn after
			// restore so the half-scale transform does not apply to it.
			RectF stroke = new RectF(edgeMargin, edgeMargin, pageWidth-edgeMargin, edgeMargin + imageHeight);
			canvas.translate(edgeMargin, edgeMargin);
			canvas.scale(0.5f, 0.5f);
			getGraphView().draw(canvas);
			canvas.restore();
			// blackPaint is shared with other drawing, so its style is switched to STROKE only for
			// the frame and then put back.
			Paint.Style style = blackPaint.getStyle();
			blackPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(stroke, blackPaint);
			blackPaint.setStyle(style);
		}
	}
	
	public PDF generatePDF(FileOutputStream fileoutputstream) throws Exception {
		// Buffers the caller's stream and lets the inherited generatePDFPage draw this page into
		// the new document.
		PDF pdf = new PDF(new BufferedOutputStream(fileoutputstream), 1);
		generatePDFPage(pdf);
		return pdf;
	}
	
	public StatisticalSeries getSeries() {
		return series;
	}

	public void setSeries(StatisticalSeries series) {
		// Computes all twelve statistics at once, so the cost of calling this grows with the
		// series, while each later draw only reuses the cached strings.
		this.series = series;
		this.meanXString = formatter.getFloatStringFromNumber(this.series.calculateMeanX());
		this.sumOfXString = formatter.getFloatStringFromNumber(this.series.calculateSumOfX());
		this.sumOfYString = formatter.getFloatStringFromNumber(this.series.calculateSumOfY());
		this.sumOfXSquaresString = formatter.getFloatStringFromNumber(this.series.calculateSumOfXSquares());
		this.sumOfYSquaresString = formatter.getFloatStringFromNumber(this.series.calculateSumOfYSquares());
		this.sumOfXYProductsString = formatter.getFloatStringFromNumber(this.series.calculateSumOfXYProducts());
		this.meanYString = formatter.getFloatStringFromNumber(this.series.calculateMeanY());
		this.meanXWeightedByYString = formatter.getFloatStringFromNumber(this.series.calculateMeanXWeightedByY());
		this.sampleStandardDeviationXString = formatter.getFloatStringFromNumber(this.series.calculateSampleStandardDeviationX());
		this.sampleStandardDeviationYString = formatter.getFloatStringFromNumber(this.series.calculateSampleStandardDeviationY());
		this.populationStandardDeviationXString = formatter.getFloatStringFromNumber(this.series.calculatePopulationStandardDeviationX());
		this.populationStandardDeviationYString = formatter.getFloatStringFromNumber(this.series.calculatePopulationStandardDeviationY());
	}

	public XYGraphView getGraphView() {
		return graphView;
	}

	public void setGraphView(XYGraphView graphView) {
		this.graphView = graphView;
	}

}
