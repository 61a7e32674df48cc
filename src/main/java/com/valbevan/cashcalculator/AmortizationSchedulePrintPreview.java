/*
 * Lays out and draws one page of an amortization schedule, extending PrintPreviewView, for both
 * the on-screen preview and PDF generation. init chains the column x-offsets from edgeMargin, each
 * column starting where the previous one ends. Before each page, a caller passes a shared list of
 * formatted rows to consumePageRows, which moves up to one page's worth into this view's rows.
 * drawAmortizationTable then draws a grey header and each row beneath it, with summary rows in a
 * shaded band. drawPageNumber prints "Page n" near the top, positioned differently for PDF output
 * and for the preview.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AmortizationSchedulePrintPreview extends PrintPreviewView {
	
	protected FinancialCalculator calculator;
	protected SimpleDateFormat dateFormatter;
	protected AmortizationSchedule schedule;
	protected Date originationDate;
	
	protected float padding;
	
	// column x-offets
	protected float xPaymentNum;
	/**
	 * Starting from edgeMargin E, the columns begin at E, E+30, E+129, E+233, E+337 and E+441, and
	 * the balance column ends at E+571. Widening one column shifts every column to its right.
	 */
	protected float xDueDate;
	protected float xPayment;
	protected float xInterest;
	protected float xPrincipal;
	protected float xBalance;
	
	protected float widthPaymentNum;
	protected float widthDueDate;
	protected float widthPayment;
	protected float widthInterest;
	protected float widthPrincipal;
	protected float widthBalance;
	
	/**
	 * With padding 10, init puts the second summary column at E+180+10+63+10 = E+263.
	 */
	protected float summaryFirstColumnLabelWidth;
	protected float summaryFirstColumnValueWidth;
	protected float summarySecondColumnLabelWidth;
	protected float summarySecondColumnValueWidth;
	protected float xSummarySecondColumn;
	
	protected float summaryRowHeight;
	
	protected int pageNumber;
	
	/**
	 * Defaults to false. When true, the first summary row drawn on a page also gets a bottom
	 * border.
	 */
	protected boolean shouldDrawBottomBorderOnFirstSummaryRow;
	protected Paint testPaint;

	public AmortizationSchedulePrintPreview(Context context) {
		super(context);
		init(context);
	}

	public AmortizationSchedulePrintPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AmortizationSchedulePrintPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Removes the taken rows from the front of origRows, so calling this once per page with the
	 * same list pages through it. With 45 rows and 40 per page, the first call takes 40 and leaves
	 * 5, and the second takes those 5. An empty list gives an empty page.
	 */
	public void consumePageRows(List<AmortizationPDFRowData> origRows) {
		List<AmortizationPDFRowData> newRows = new LinkedList<AmortizationPDFRowData>();
		int rows = Math.min(getNumRowsPerPage(), origRows.size());
		for (int i = 0; i < rows; i++) {
			// Always index 0, because the row taken before has already been removed.
			newRows.add(origRows.get(0));
			origRows.remove(0);
		}
		// Replaces the previous page's rows rather than adding to them.
		this.rows = newRows;
	}

	private void init(Context context) {
		padding = 10;
		
		xPaymentNum = edgeMargin;
		widthPaymentNum = 30f;
		
		xDueDate = xPaymentNum + widthPaymentNum;
		widthDueDate = 99f;
		
		xPayment = xDueDate + widthDueDate;
		widthPayment = 104f;
		
		xInterest = xPayment + widthPayment;
		widthInterest = widthPayment;
		
		xPrincipal = xInterest + widthInterest;
		widthPrincipal = widthPayment;
		
		xBalance = xPrincipal + widthPrincipal;
		widthBalance = 130f;
		
		summaryFirstColumnLabelWidth = 180f;
		summaryFirstColumnValueWidth = 63f;
		
		summarySecondColumnLabelWidth = 160f;
		summarySecondColumnValueWidth = 145f;
		
		xSummarySecondColumn = edgeMargin + summaryFirstColumnLabelWidth + padding + summaryFirstColumnValueWidth + padding;
		
		summaryRowHeight = 16f;
		
		calculator = FinancialCalculator.getInstance();
		// Gives a short month name, a two-digit day and a four-digit year in the default locale.
		String dateFormat = "MMM dd, yyyy";
		dateFormatter = new SimpleDateFormat(dateFormat);
	}

	/**
	 * Returns top + 16 while the shaded header box is 28 high. Each row then adds standardHeight
	 * before it is drawn, so the first row starts below that point.
	 */
	protected float drawAmortizationTableHeader(float top) throws Exception {
		final float tableContentsHeaderHeight = 28;
		float y = top;
		if (this.generatingPDF) {
			this.drawBox(edgeMargin, y, pageWidth - (edgeMargin * 2), tableContentsHeaderHeight, PaintColor.GRAYLIGHT, PaintColor.BLACK, 1, 1, 1, 1);
			y += 8;
			this.drawTextBox("#", xPaymentNum, y, widthPaymentNum, standardHeight, TextAlign.CENTER);
			this.drawTextBox("Due Date", xDueDate, y, widthDueDate, standardHeight, TextAlign.RIGHT);
			this.drawTextBox("Payment", xPayment, y, widthPayment, standardHeight, TextAlign.RIGHT);
			this.drawTextBox("Interest", xInterest, y, widthInterest, standardHeight, TextAlign.RIGHT);
			this.drawTextBox("Principal", xPrincipal, y, widthPrincipal, standardHeight, TextAlign.RIGHT);
			this.drawTextBox("Balance", xBalance, y, widthBalance, standardHeight, TextAlign.RIGHT);
			y += 8;
		} else {
			this.drawBox(edgeMargin, y, pageWidth - (edgeMargin * 2), tableContentsHeaderHeight, PaintColor.GRAYLIGHT, PaintColor.BLACK, 1, 1, 1, 1);
			y += 8;
			this.drawTextBox("#", xPaymentNum, y, widthPaymentNum, standardHeight, TextAlign.CENTER);
			this.drawTextBox("Due Date", xDueDate, y, widthDueDate, standardHeight, TextAlign.RIGHT);
			this.drawTextBox("Payment", xPayment, y, widthPayment, standardHeight, TextAlign.RIGHT);
			this.drawTextBox("Interest", xInterest, y, widthInterest, standardHeight, TextAlign.RIGHT);
			this.drawTextBox("Principal", xPrincipal, y, widthPrincipal, standardHeight, TextAlign.RIGHT);
			this.drawTextBox("Balance", xBalance, y, widthBalance, standardHeight, TextAlign.RIGHT);
			y += 8;
		}
		return y;
	}

	public AmortizationSchedule getAmortizationSchedule() {
		return this.schedule;
	}

	public void setAmortizationSchedule(AmortizationSchedule schedule) {
		this.schedule = schedule;
	}
	
	@Override
	public void onTranslatedScaledDraw(Canvas sourceCanvas) {
		super.onTranslatedScaledDraw(sourceCanvas);
	}	

	/**
	 * Borders of summary rows: an ordinary summary row gets a top border, and a bottom one only if
	 * it is the first on the page and shouldDrawBottomBorderOnFirstSummaryRow is set. A cumulative
	 * one gets only a bottom border, so a summary row followed by a cumulative one reads as one
	 * boxed block.
	 */
	protected void drawAmortizationTable(float top) {
		try {
			float y = drawAmortizationTableHeader(top);
			boolean hasDrawnFirstSummaryRow = false;
			for (AmortizationPDFRowData row : rows) {
				
				// y advances before drawing, so each row sits one standardHeight below the one
				// before it, starting from the value the header returns.
				y += standardHeight;

				if (row.isSummaryRow()) {
					float topBorder;
					if (row.isCumulativeSummaryRow()) {
						topBorder = 0;
					} else {
						topBorder = 1;
					}
					float bottomBorder;
					
					if (row.isCumulativeSummaryRow() || (shouldDrawBottomBorderOnFirstSummaryRow && !hasDrawnFirstSummaryRow)) {
						bottomBorder = 1;
					} else {
						bottomBorder = 0;
					}
					
					this.drawBox(edgeMargin, y, pageWidth - (edgeMargin * 2), standardHeight, PaintColor.GRAYLIGHT, PaintColor.BLACK, topBorder, 0, bottomBorder, 0);
					// The date string of a summary row spans the number and date columns (129 wide
					// before E offsets), and no balance is drawn for it.
					this.drawTextBox(row.getDateString(), xPaymentNum, y, widthPaymentNum + widthDueDate, standardHeight, TextAlign.RIGHT);
					this.drawTextBox(row.getPmt(), xPayment, y, widthPayment, standardHeight, TextAlign.RIGHT);
					this.drawTextBox(row.getInterest(), xInterest, y, widthInterest, standardHeight, TextAlign.RIGHT);
					this.drawTextBox(row.getPrincipal(), xPrincipal, y, widthPrincipal, standardHeight, TextAlign.RIGHT);
					hasDrawnFirstSummaryRow = true;
				} else {
					// A NullPointerException in one ordinary row is printed and drawing goes on
					// with the next row. Any other exception reaches the outer catch and ends the
					// loop.
					try {
						this.drawTextBox(row.getPaymentNum(), xPaymentNum, y, widthPaymentNum, standardHeight, TextAlign.CENTER);
						this.drawTextBox(row.getDateString(), xDueDate, y, widthDueDate, standardHeight, TextAlign.RIGHT);
						this.drawTextBox(row.getPmt(), xPayment, y, widthPayment, standardHeight, TextAlign.RIGHT);
						this.drawTextBox(row.getInterest(), xInterest, y, widthInterest, standardHeight, TextAlign.RIGHT);
						this.drawTextBox(row.getPrincipal(), xPrincipal, y, widthPrincipal, standardHeight, TextAlign.RIGHT);
						this.drawTextBox(row.getBalance(), xBalance, y, widthBalance, standardHeight, TextAlign.RIGHT);
					} catch (NullPointerException ne) {
						ne.printStackTrace();
					}
				}
				
			}
		} catch (Exception e) {
			Log.d("PrintPreview", "Exception generating PrintPreview", e);
		}
	}

	/**
	 * For a PDF the text goes in a centred box at the top margin. For the preview it is drawn
	 * straight onto the canvas at the horizontal centre of drawableRegion.
	 */
	protected void drawPageNumber() throws Exception {
		String pageNumberText = String.format("Page %d", this.pageNumber);
		if (this.generatingPDF) {
			this.drawTextBox(PaintColor.GRAYDARK, pageNumberText, edgeMargin, edgeMargin, pageWidth - (edgeMargin * 2), standardHeight, TextAlign.CENTER);
		} else {
			float x = drawableRegion.left + (drawableRegion.width() / 2f);
			float y = drawableRegion.top + this.calculateCanvasHeight(edgeMargin * 1.25f);
			// greyDarkPaint is shared, so its alignment is saved here and restored after drawing
			// to leave other text unaffected.
			Paint.Align horizontalAlignment = greyDarkPaint.getTextAlign();
			greyDarkPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(pageNumberText, x, y, greyDarkPaint);
			greyDarkPaint.setTextAlign(horizontalAlignment);		
		}		
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
}
