package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.pdfjet.Box;
import com.pdfjet.Image;
import com.pdfjet.PDF;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The TVM report page: the cash-flow diagram across the top, then the TVM registers of the
 * FinancialCalculator (N, I/YR, PV, PMT, FV, P/YR and Begin/End mode). Drawn on screen as a
 * preview, or into a PDF by generatePDF.
 */
public class TVMPrintPreviewFirstPage extends PrintPreviewView {

	// CashFlow Diagram
	private CashFlowDiagramView cashflowDiagram;

	private String[] registerLabels;
	private String[] registerValues;

	// Constructors
	public TVMPrintPreviewFirstPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TVMPrintPreviewFirstPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TVMPrintPreviewFirstPage(Context context) {
		super(context);
		init();
	}

	/**
	 * The register values are read and formatted once, when the page is made.
	 */
	private void init() {
		imageWidth = pageWidth - 2 * edgeMargin;

		FinancialCalculator calculator = FinancialCalculator.getInstance();
		registerLabels = new String[] { "Number of Periods (N):", "Interest Rate per Year (I/YR):", "Present Value (PV):",
				"Payment (PMT):", "Future Value (FV):", "Payments per Year (P/YR):", "Payments at:" };
		registerValues = new String[] {
				formatter.getFloatStringFromNumber(calculator.getRegisterN().doubleValue()),
				formatter.getInterestRateStringFromNumber(calculator.getRegisterIYR().doubleValue()) + "%",
				formatter.getCurrencyStringFromNumber(calculator.getRegisterPV().doubleValue()),
				formatter.getCurrencyStringFromNumber(calculator.getRegisterPMT().doubleValue()),
				formatter.getCurrencyStringFromNumber(calculator.getRegisterFV().doubleValue()),
				// Below 1 with two decimals (0.5 prints "0.50"), otherwise whole, as the cash-flow editor shows it
				calculator.getNumPeriodsPerYear() < 1 ? String.format("%.2f", calculator.getNumPeriodsPerYear())
						: String.format("%d", (int) calculator.getNumPeriodsPerYear()),
				// 1 is Begin mode, 0 End mode
				calculator.getPaymentAtBeginningOrEndOfPeriod() == 1 ? "Beginning of Period" : "End of Period" };
	}

	public void setCashflowDiagram(CashFlowDiagramView cashflowDiagram) {
		this.cashflowDiagram = cashflowDiagram;
	}

	// Drawing
	@Override
	public void onTranslatedScaledDraw(Canvas canvas) {
		super.onTranslatedScaledDraw(canvas);

		try {
			drawCashflowDiagram(canvas);

			float y = edgeMargin + imageHeight + edgeMargin;

			// Title bar
			drawBox(edgeMargin, y, pageWidth - 2 * edgeMargin, 1.5f * standardHeight, PaintColor.GRAYLIGHT, PaintColor.BLACK, 1f, 0f, 1f, 0f);
			y += 0.25f * standardHeight;
			blackPaint.setFakeBoldText(true);
			drawTextBox("Time Value of Money", edgeMargin, y, pageWidth - 2 * edgeMargin, standardHeight, TextAlign.CENTER);
			blackPaint.setFakeBoldText(false);
			y += 1.25f * standardHeight + (standardHeight / 2.0f);

			// One register a row: label on the left half, value on the right half
			float xLabel = edgeMargin;
			float widthLabel = pageWidth / 2.0f - edgeMargin - 5;
			float xValue = pageWidth / 2.0f + 5;
			float widthValue = 200;

			for (int i = 0; i < registerLabels.length; i++) {
				if ((i % 2) == 1) {
					drawBox(edgeMargin + 4, y, pageWidth - 2 * edgeMargin - 8, standardHeight, PaintColor.GRAYLIGHT, PaintColor.GRAYLIGHT, 0f, 0f, 0f, 0f);
				}
				drawTextBox(registerLabels[i], xLabel, y, widthLabel, standardHeight, TextAlign.RIGHT);
				blackPaint.setFakeBoldText(true);
				drawTextBox(registerValues[i], xValue, y, widthValue, standardHeight, TextAlign.LEFT);
				blackPaint.setFakeBoldText(false);
				y += standardHeight;
			}

			drawFooter();

		} catch (Exception e) {
			e.printStackTrace();
			if (generatingPDF) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Draw the cash flow diagram, as an image in the PDF or scaled onto the canvas on screen.
	 */
	private void drawCashflowDiagram(Canvas canvas) throws Exception {
		if (generatingPDF) {
			cashflowDiagram.setDrawingCacheEnabled(true);
			Bitmap bitmap = cashflowDiagram.getDrawingCache();

			String filename = "tvmcashflowdiagram.png";
			FileOutputStream fos = getContext().openFileOutput(filename, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
			fos.close();

			FileInputStream fis = getContext().openFileInput(filename);
			// 1 is the pdfjet image type for PNG
			Image cashflowDiagramImage;
			try {
				cashflowDiagramImage = new Image(pdf, fis, 1);
			} finally {
				fis.close();
			}
			cashflowDiagramImage.setPosition(edgeMargin, edgeMargin);
			cashflowDiagramImage.scaleBy(imageWidth / cashflowDiagramImage.getWidth());
			cashflowDiagramImage.drawOn(page);

			// Draw black outline around the diagram image
			Box cashflowBox = new Box(edgeMargin, edgeMargin, pageWidth - 2 * edgeMargin, imageHeight);
			cashflowBox.setLineWidth(1.5);
			cashflowBox.setColor(0);
			cashflowBox.drawOn(page);
			cashflowDiagram.setDrawingCacheEnabled(false);
		} else {
			RectF stroke = new RectF(edgeMargin, edgeMargin, pageWidth - edgeMargin, edgeMargin + imageHeight);
			canvas.save();
			canvas.translate(edgeMargin, edgeMargin);
			canvas.scale(0.5f, 0.5f);
			cashflowDiagram.draw(canvas);
			canvas.restore();
			// blackPaint is shared with other drawing, so its style is restored after the stroke.
			Paint.Style style = blackPaint.getStyle();
			blackPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(stroke, blackPaint);
			blackPaint.setStyle(style);
		}
	}

	/** Creates a PDF on the given stream and draws this page into it */
	public PDF generatePDF(FileOutputStream fos) throws Exception {
		PDF pdf = new PDF(new BufferedOutputStream(fos), 1);

		generatePDFPage(pdf);

		return pdf;
	}
}
