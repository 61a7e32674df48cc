/*
 * Draws the first printed page of a cash-flow report: the diagram across the top, a line with the
 * annual IRR and payments per year, then every usable cash flow listed in two side-by-side columns
 * with gray bands, and a footer. setSeries and setCashflowDiagram must both be called before
 * drawing, because onTranslatedScaledDraw reads the series and the diagram view, and setSeries
 * precomputes the IRR text. The generatingPDF flag chooses the path. In PDF mode the diagram is
 * turned into a PNG and embedded through PDFjet. Otherwise it is painted straight onto the preview
 * canvas at half scale.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.pdfjet.Box;
import com.pdfjet.Image;
import com.pdfjet.PDF;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CashflowPrintPreviewFirstPage extends PrintPreviewView {

	private CashFlowSeries series;
	
	// CashFlow Diagram
	private CashFlowDiagramView cashflowDiagram;

	/**
	 * Filled only by setSeries: "n/a", "Not Found", an annual percentage, or empty when the series
	 * is null.
	 */
	private String irrResultString;

	// Constructors
	public CashflowPrintPreviewFirstPage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CashflowPrintPreviewFirstPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CashflowPrintPreviewFirstPage(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The diagram image spans the page minus a margin on each side, and drawCashflowDiagram
		// scales the PDF bitmap to exactly this width.
		imageWidth = pageWidth - 2 * edgeMargin;
	}
	
	public CashFlowDiagramView getCashflowDiagram() {
		return cashflowDiagram;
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
			
			// The first text line sits below the diagram, leaving a gap of half a margin.
			float y = edgeMargin + imageHeight + (edgeMargin/2.0f);
			
			// Draw IRR, PYR
			float xIRRLabel = 2 * edgeMargin;
			float widthIRRLabel = 150;
			float xIRR = xIRRLabel + widthIRRLabel + 10;
			float widthIRR = 70;
		
			float xPYRLabel = 400;
			float widthPYRLabel = 150;
			float xPYR = xPYRLabel + widthPYRLabel + 10;
			float widthPYR = 30;
			
			// Column offsets are measured from a column's left edge, which lets the same values
			// serve both columns: x1 = 10, x2 = 10 + 30 = 40, x3 = 40 + 126 = 166.
			float x1,widthCashflowNum;
			{
				x1 = 10;
				widthCashflowNum = 30;
			}
			
			float x2;
			float widthAmount;
			{
				x2 = x1 + widthCashflowNum;
				widthAmount = 126;
			}
			
			float x3;
			float widthNumTimes;
			{
				x3 = x2 + widthAmount;
				widthNumTimes = 95;
			}
			drawTextBox("Internal Rate of Return:", xIRRLabel, y, widthIRRLabel, standardHeight, TextAlign.RIGHT);
			
			// Bold is switched on only for the IRR value and turned off again right after it.
			blackPaint.setFakeBoldText(true);
			drawTextBox(irrResultString, xIRR, y, widthIRR, standardHeight, TextAlign.LEFT);	
			blackPaint.setFakeBoldText(false);
			
			drawTextBox("Payments per Year:", xPYRLabel, y, widthPYRLabel, standardHeight, TextAlign.RIGHT);
			// The %.0f format needs a floating-point argument; it prints a value such as 12.0 as
			// "12".
			drawTextBox(String.format("%.0f", series.getNumPeriodsPerYear()), xPYR, y, widthPYR, standardHeight, TextAlign.LEFT);
		
			
			// Draw List Header
			y += standardHeight;
			// The header band is 1.5 rows tall, and the 0.25-row offset below centres one row of
			// text in it (0.25 + 1 + 0.25 = 1.5).
			drawBox(edgeMargin, y, pageWidth - 2*edgeMargin, 1.5f*standardHeight, PaintColor.GRAYLIGHT, PaintColor.GRAYLIGHT, 0f, 0f, 0f, 0f);
			
			{ // Column headers for both columns
				y += 0.25f * standardHeight;
				drawTextBox("#", edgeMargin + x1, y, widthCashflowNum, standardHeight, TextAlign.CENTER);
				// The headers are shifted 30 right and narrowed by 30 so they sit over the
				// right-aligned values underneath.
				drawTextBox("Amount", edgeMargin + x2 + 30, y, widthAmount - 30, standardHeight, TextAlign.CENTER);
				drawTextBox("Num Times", edgeMargin + x3 + 30, y, widthNumTimes - 30, standardHeight, TextAlign.CENTER);
				
				// The right column repeats the same offsets, starting at the middle of the page.
				drawTextBox("#", pageWidth/2.0f + x1, y, widthCashflowNum, standardHeight, TextAlign.CENTER);
				drawTextBox("Amount", pageWidth/2.0f + x2 + 30, y, widthAmount - 30, standardHeight, TextAlign.CENTER);
				drawTextBox("Num Times", pageWidth/2.0f + x3 + 30, y, widthNumTimes - 30, standardHeight, TextAlign.CENTER);
			}
			
			// Draw Cashflow List
			y += 1.5f * standardHeight;
			
			int i = 0;
			int numValidCashflow = 0;
			
			float leftPadding = edgeMargin;
			float firstLineY = y;
			
			boolean backgroundIsWhite = true;
			boolean drawingInRightColumn = false;
			
			while(i < series.size()) {
				CashFlow cashflow = series.getCashFlow(i);
				
				// Rows with an empty amount or repetition string are skipped completely: they are
				// neither drawn nor numbered.
				if(cashflow.getAmountString().length() > 0 && cashflow.getNumRepetitionsString().length() > 0) {
					// The band colour flips every third valid row, and a gray box three rows tall
					// is drawn when it flips to gray. Rows 1–3 are white, 4–6 gray, 7–9 white. If
					// row 0 was skipped, the check also passes at count 0, so the first group is
					// gray.
					if((numValidCashflow % 3) == 0 && i > 0) {
						if(backgroundIsWhite) {
							backgroundIsWhite = false;
							drawBox(leftPadding + 4, y, (pageWidth/2.0f) - edgeMargin - 8, 3.0f * standardHeight, PaintColor.GRAYLIGHT, PaintColor.GRAYLIGHT, 0f, 0f, 0f, 0f);
						} else {
							backgroundIsWhite = true;
						}
					}
					
					// The count is incremented before drawing, so the visible numbering starts at
					// 1.
					++numValidCashflow;
					
					drawTextBox(""+(numValidCashflow), leftPadding + x1, y, widthCashflowNum, standardHeight, TextAlign.CENTER);
					drawTextBox(formatter.getCurrencyStringFromNumber(cashflow.getAmountDouble()), leftPadding + x2, y, widthAmount, standardHeight, TextAlign.RIGHT);

					// This tests the series index rather than the valid count, so the label
					// appears only when index 0 itself is valid.
					if(i == 0) {
						drawTextBox("Initial Cash Flow", leftPadding + x3 + 15, y, widthNumTimes, standardHeight, TextAlign.RIGHT);
					} else {
						drawTextBox(cashflow.getNumRepetitionsString(), leftPadding + x3, y, widthNumTimes, standardHeight, TextAlign.RIGHT);
					}
					
					// After the 24th valid row, drawing jumps to the top of the right column. This
					// happens only once; later rows keep stacking down the right column.
					if(numValidCashflow > 23 && drawingInRightColumn == false) {
						y = firstLineY;
						leftPadding = pageWidth / 2.0f;
						drawingInRightColumn = true;
					} else {
						y += standardHeight;
					}
				}
				
				++i;
			}
			
			// Divider between the two columns
			drawBox((pageWidth/2.0f) - 2, firstLineY, 4, pageHeight - firstLineY - 40, PaintColor.GRAYLIGHT, PaintColor.GRAYLIGHT, 0f, 0f, 0f, 0f);
			
			drawFooter();
			
			
		} catch(Exception e) {
			// In preview mode a failure is only logged and the page stays partly drawn. While
			// building a PDF it is rethrown, so the caller sees the failure.
			e.printStackTrace();
			if(generatingPDF) {
				throw new RuntimeException(e);
			}
		}
	}
	
	  /**
     * Draw a bitmap of the cashflow diagram if we are creating a PDF
     * @throws Exception 
     */
    private void drawCashflowDiagram(Canvas canvas) throws Exception {
    	if(generatingPDF) {
    		// The drawing cache supplies the view's current bitmap, and it is switched off again
    		// once the PDF image is drawn.
    		cashflowDiagram.setDrawingCacheEnabled(true);
            Bitmap bitmap = cashflowDiagram.getDrawingCache();
            
            // The bitmap goes through an app-private file because the PDFjet Image is built from
            // an input stream. Each call overwrites the same file.
            String filename = "cashflowdiagram.png";
            FileOutputStream fos = getContext().openFileOutput(filename, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
            fos.close();
            
            FileInputStream fis = getContext().openFileInput(filename);
            Image cashflowDiagramImage;
            try {
                cashflowDiagramImage = new Image(pdf, fis, 1);
            } finally {
                fis.close();
            }
            cashflowDiagramImage.setPosition(edgeMargin, edgeMargin);
            // The factor makes the image width equal imageWidth, and the height scales in
            // proportion.
            cashflowDiagramImage.scaleBy(imageWidth/cashflowDiagramImage.getWidth());
            cashflowDiagramImage.drawOn(page);
            
            // Draw black outline around the diagram image
            Box cashflowBox = new Box(edgeMargin, edgeMargin,
            		pageWidth - 2*edgeMargin, imageHeight);
            cashflowBox.setLineWidth(1.5);
            cashflowBox.setColor(0);
            cashflowBox.drawOn(page);
            cashflowDiagram.setDrawingCacheEnabled(false);
    		
    	} else {
    		// save/restore keeps the translate and half-scale from affecting anything drawn after
    		// the diagram.
    		canvas.save();
			canvas.translate(edgeMargin, edgeMargin);
			canvas.scale(0.5f, 0.5f);
			cashflowDiagram.draw(canvas);
			canvas.restore();
    	}
    }
	
    
    // PDF Generation
    public CashFlowSeries getSeries() {
		return series;
	}

	public void setSeries(CashFlowSeries series) {
		this.series = series;
		
		if(series != null) {
			IRRResult result = this.series.calculatePeriodicIRRWithGuess(null);
			
			if(result.getStatus().equals(IRRResult.Status.NO_SOLUTION))
				irrResultString = "n/a";
			else if(result.getStatus().equals(IRRResult.Status.SOLUTION_NOT_FOUND))
				irrResultString = "Not Found";
			else {
				// The periodic rate is annualised by multiplying by the periods per year. For
				// example, a periodic 0.01 with 12 periods passes 0.12 to the formatter.
				irrResultString = formatter.getInterestRateStringFromNumber(result.getPeriodicIRR() * this.series.getNumPeriodsPerYear()) + "%";
			}
		} else {
			irrResultString = "";
		}
	}
	
	/** Creates a PDF on the given stream and draws this page into it */
    public PDF generatePDF(FileOutputStream fos) throws Exception {
    	// The stream is wrapped in a buffer, and the PDF object goes back to the caller after this
    	// page is generated into it.
    	PDF pdf = new PDF(new BufferedOutputStream(fos), 1);
    	
    	generatePDFPage(pdf);
    	
    	return pdf;
    }
}
