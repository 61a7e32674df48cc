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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * View that represents a printable page and draws various data to it including a summary of the loan
 * and of course the pages of the amortization schedule.  The generatePDF method writes this view and
 * all added pages into a PDF.
 */
public class AmortizationSchedulePrintPreviewFirstPage extends AmortizationSchedulePrintPreview {

    /** List of other pages to be added following the page represented by this view - set by a call to #addPage */
    private List<AmortizationSchedulePrintPreviewOtherPage> otherPages;

    /** The Cash Flow diagram to print */
    private CashFlowDiagramView cashFlowDiagram;

    /**
     * Optional. When null, no principal/interest graph is drawn on the preview or in the PDF.
     */
    private PrincipalInterestGraph principalInterestGraph;

    // ----------------------------------------------------------------------------
    // AmortizationSchedulePrintPreviewFirstPage Object Life Cycle Methods
    // ----------------------------------------------------------------------------
    
    /**
     * Constructor
     * 
     * @param context Application context
     */
    public AmortizationSchedulePrintPreviewFirstPage(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor
     * 
     * @param context Application Context
     * @param attrs Attribute set
     * @param defStyle Style
     */
    public AmortizationSchedulePrintPreviewFirstPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Constructor
     * 
     * @param context Application Context
     * @param attrs Attribute set
     */
    public AmortizationSchedulePrintPreviewFirstPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // ----------------------------------------------------------------------------
    // AmortizationSchedulePrintPreviewFirstPage Public Methods
    // ----------------------------------------------------------------------------
    
    /**
     * Write a PDF containing our page and all the pages added by calls to {@link AmortizationSchedulePrintPreviewFirstPage#addPage(AmortizationSchedulePrintPreviewOtherPage)}.
     * 
     * @param outputStream The stream to write the pdf to
     * @return The PDF object that was written
     * @throws Exception Any exception thrown in generating the PDF
     */
    public PDF generatePDF(OutputStream outputStream) throws Exception {
        // Create PDF and write our page to it
        PDF pdf = new PDF(new BufferedOutputStream(outputStream), 1);
        // This page is written first. The other pages follow in the order they were passed to
        // addPage.
        generatePDFPage(pdf);
        
        // Append the other pages - the ones attached via calls to addPage -
        // and write them into the PDF also
        for (AmortizationSchedulePrintPreviewOtherPage otherPage : otherPages) {
            otherPage.generatePDFPage(pdf);
        }

        return pdf;
    }


    @Override
    public int getNumRowsPerPage() {
        // The table on this page starts at y = 292, below the graphs and the loan summary.
        return 24;
    }

    /**
     * Initialization code common to all constructors
     * 
     * @param context The Context
     */
    private void init(Context context) {
        // Always created here, so addPage and generatePDF never see a null list. If it stays
        // empty, the PDF holds only this page.
        otherPages = new LinkedList<AmortizationSchedulePrintPreviewOtherPage>();
        // True only on the first page; the other pages set it to false.
        shouldDrawBottomBorderOnFirstSummaryRow = true;
    }

    /**
     * Add an additional page to follow this one when generating the pdf
     * 
     * @param otherPage The page to add
     */
    public void addPage(AmortizationSchedulePrintPreviewOtherPage otherPage) {
        otherPages.add(otherPage);
    }

    /**
     * Draw the cash flow diagram, either to the PDF or to the canvas as needed
     * 
     * @param c The canvas to draw to
     * @throws Exception Any exception when creating the image from the graph
     */
    private void drawCashflowDiagram(Canvas c) throws Exception {

        // When the schedule is not a true amortization, the cash flow diagram gets twice the
        // width. For example, imageWidth 150 gives 300.
        float width = imageWidth;
        if (!schedule.isTrueAmortization()) {
            width *= 2.0;
        }

        if (generatingPDF) {
            // The bitmap comes from the view's drawing cache, so the cache is enabled only while
            // the image is being built.
            cashFlowDiagram.setDrawingCacheEnabled(true);
            Bitmap drawingCache = cashFlowDiagram.getDrawingCache();

            // Compress the diagram to PNG bytes in memory
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 95 does not change the pixels.
            drawingCache.compress(Bitmap.CompressFormat.PNG, 95, byteArrayOutputStream);

            // Create pdfjet image directly from the bytes
            ByteArrayInputStream bi = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            // Encoding into memory avoids a temp file, unlike the principal/interest graph below.
            Image cashFlowImage = new Image(pdf, bi, 1);
            log(String.format("cf image=(%.0f x %.0f)", cashFlowImage.getWidth(), cashFlowImage.getHeight()));

            // Scale it to fit our desired width
            cashFlowImage.setPosition(edgeMargin, edgeMargin);
            // The scale fits the image to the target width. For example, a 1200-wide bitmap and
            // width 300 give 0.25. The height scales by the same factor.
            double scale = width / cashFlowImage.getWidth();
            cashFlowImage.scaleBy(scale);
            cashFlowImage.drawOn(page);
            // The frame uses imageHeight, not the scaled image height, so the border and the image
            // can differ in height. Color 0 is RGB black.
            Box b = new Box(edgeMargin, edgeMargin, width, imageHeight);
            b.setLineWidth(1.5);
            b.setColor(0);
            b.drawOn(page);

            cashFlowDiagram.setDrawingCacheEnabled(false);
        } else {
            // The frame rectangle is in page coordinates, so it is built before the canvas is
            // transformed.
            RectF r = new RectF(edgeMargin, edgeMargin, edgeMargin + width, edgeMargin + imageHeight);
            c.save();
            c.translate(edgeMargin, edgeMargin);
            // On screen the diagram is drawn at a fixed quarter size. This scale does not depend
            // on width.
            c.scale(0.25f, 0.25f);
            cashFlowDiagram.draw(c);
            // Restoring first keeps the frame out of the translate and scale.
            c.restore();
            // blackPaint is shared with other drawing, so its previous style is put back after
            // stroking the frame.
            Paint.Style oldStyle = blackPaint.getStyle();
            blackPaint.setStyle(Paint.Style.STROKE);
            c.drawRect(r, blackPaint);
            blackPaint.setStyle(oldStyle);
        }
    }

    /**
     * Draw the principal interest bar graph, either to the PDF or to the canvas as needed
     * 
     * @param c The canvas to draw to
     * @throws Exception Any exception when creating the image from the graph
     */
    private void drawPrincipalInterestGraph(Canvas c) throws Exception {
        if (principalInterestGraph != null) {
            if (generatingPDF) {
                principalInterestGraph.setDrawingCacheEnabled(true);
                Bitmap drawingCache = principalInterestGraph.getDrawingCache();

                // Write the graph as a PNG to a private temp file
                String pngFileName = "principalInterestGraph.png";
                // The PNG goes to a private app file that is overwritten on each run. The stream
                // is closed before the file is read back, so the image data is complete.
                FileOutputStream fos = getContext().openFileOutput(pngFileName, Context.MODE_PRIVATE);
                drawingCache.compress(Bitmap.CompressFormat.PNG, 95, fos);
                fos.close();

                // Create pdfjet image from the temp file
                FileInputStream fi = getContext().openFileInput(pngFileName);
                Image principalInterestImage;
                try {
                    principalInterestImage = new Image(pdf, fi, 1);
                } finally {
                    fi.close();
                }

                // Scale it to fit our desired width
                principalInterestImage.setPosition(edgeMargin + imageWidth + 7.0, edgeMargin);
                // The image is scaled to imageWidth, and its height follows by the same factor.
                double scale = imageWidth / principalInterestImage.getWidth();
                principalInterestImage.scaleBy(scale);
                principalInterestImage.drawOn(page);
                Box b = new Box(edgeMargin + imageWidth + 7.0, edgeMargin, imageWidth, imageHeight);
                b.setLineWidth(1.5);
                b.setColor(0);
                b.drawOn(page);

                principalInterestGraph.setDrawingCacheEnabled(false);
            } else {
                // On screen the graph is aligned to the right edge of the page, not placed after
                // the diagram.
                float px = pageWidth - imageWidth - edgeMargin;
                float py = edgeMargin;
                // The bottom edge equals py + imageHeight because py is edgeMargin.
                RectF rF = new RectF(px, py, px + imageWidth, edgeMargin + imageHeight);
                c.save();
                c.translate(px, py);
                // The on-screen graph is drawn at half size, while the cash flow diagram is drawn
                // at a quarter.
                c.scale(0.5f, 0.5f);
                principalInterestGraph.draw(c);
                c.restore();
                Paint.Style oldStyle = blackPaint.getStyle();
                blackPaint.setStyle(Paint.Style.STROKE);
                c.drawRect(rF, blackPaint);
                blackPaint.setStyle(oldStyle);
            }
        }
    }

    // ----------------------------------------------------------------------------
    // PrintPreviewView Method Overrides
    // ----------------------------------------------------------------------------        
    /**
     * Draw the page content
     * 
     * @param canvas The canvas to draw to
     */
    @Override
    public void onTranslatedScaledDraw(Canvas canvas) {
        // The base content is drawn first, and everything below is drawn over it.
        super.onTranslatedScaledDraw(canvas);

        // Any exception stops the rest of this page's drawing: later summary rows, the table and
        // the footer are skipped.
        try {
            // Draw the cashflow diagram
            drawCashflowDiagram(canvas);

            // Draw the principal/interest graph if there is one
            if (principalInterestGraph != null) {
                drawPrincipalInterestGraph(canvas);
            }

            // Number of payments
            float y = 205.0f;
            drawTextBox(PaintColor.GRAYDARK, "Number of Payments:", edgeMargin, y, summaryFirstColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            drawTextBox(PaintColor.BLACK, String.format("%d", schedule.getN()), edgeMargin + summaryFirstColumnLabelWidth
                    + padding, y, summaryFirstColumnValueWidth, summaryRowHeight, TextAlign.LEFT);

            // Original Loan Amount
            drawTextBox(PaintColor.GRAYDARK, "Original Loan Amount:", xSummarySecondColumn, y, summarySecondColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            // Amounts are printed without sign. A PV of -100000 shows as 100000 in currency form.
            drawTextBox(PaintColor.BLACK, formatter.getCurrencyStringFromNumber(Math.abs(schedule.getPV())), xSummarySecondColumn
                    + summarySecondColumnLabelWidth + padding, y, summarySecondColumnValueWidth, summaryRowHeight, TextAlign.LEFT);

            // Advance y to next row
            y += summaryRowHeight;

            // Payments per year
            drawTextBox(PaintColor.GRAYDARK, "Payments Per Year:", edgeMargin, y, summaryFirstColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            // The periods per year value is printed with no decimals, so 12.0 prints as "12".
            drawTextBox(PaintColor.BLACK, String.format("%.0f", schedule.getNumPeriodsPerYear()), edgeMargin
                    + summaryFirstColumnLabelWidth + padding, y, summaryFirstColumnValueWidth, summaryRowHeight, TextAlign.LEFT);

            // Final Loan Amount
            drawTextBox(PaintColor.GRAYDARK, "Final Loan Amount:", xSummarySecondColumn, y, summarySecondColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            drawTextBox(PaintColor.BLACK, formatter.getCurrencyStringFromNumber(Math.abs(schedule.getFV())), xSummarySecondColumn
                    + summarySecondColumnLabelWidth + padding, y, summarySecondColumnValueWidth, summaryRowHeight, TextAlign.LEFT);

            // Advance y to next row
            y += summaryRowHeight;

            // Annual Interest Rate
            drawTextBox(PaintColor.GRAYDARK, "Annual Interest Rate:", edgeMargin, y, summaryFirstColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            drawTextBox(PaintColor.BLACK, formatter.getInterestRateStringFromNumber(schedule.getIYR()) + "%", edgeMargin
                    + summaryFirstColumnLabelWidth + padding, y, summaryFirstColumnValueWidth, summaryRowHeight, TextAlign.LEFT);

            // Payment Amount
            drawTextBox(PaintColor.GRAYDARK, "Payment Amount:", xSummarySecondColumn, y, summarySecondColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            drawTextBox(PaintColor.BLACK, formatter.getCurrencyStringFromNumber(Math.abs(schedule.getPMT())), xSummarySecondColumn
                    + summarySecondColumnLabelWidth + padding, y, summarySecondColumnValueWidth, summaryRowHeight, TextAlign.LEFT);

            // Advance y to next row
            y += summaryRowHeight;

            // Effective Interest Rate
            calculator.setNumPeriodsPerYear(schedule.getNumPeriodsPerYear());
            calculator.setRegisterIYR(schedule.getIYR());
            double effectiveRate = calculator.calculateEffectiveYearlyRate();
            drawTextBox(PaintColor.GRAYDARK, "Effective Interest Rate:", edgeMargin, y, summaryFirstColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            drawTextBox(PaintColor.BLACK, formatter.getInterestRateStringFromNumber(effectiveRate) + "%", edgeMargin
                    + summaryFirstColumnLabelWidth + padding, y, summaryFirstColumnValueWidth, summaryRowHeight, TextAlign.LEFT);

            // Loan date
            drawTextBox(PaintColor.GRAYDARK, "Loan Date:", xSummarySecondColumn, y, summarySecondColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            drawTextBox(PaintColor.BLACK, dateFormatter.format(originationDate), xSummarySecondColumn
                    + summarySecondColumnLabelWidth + padding, y, summarySecondColumnValueWidth, summaryRowHeight, TextAlign.LEFT);

            // Advance y to next row
            y += summaryRowHeight;

            // First Payment Date
            drawTextBox(PaintColor.GRAYDARK, "First Payment Date:", xSummarySecondColumn, y, summarySecondColumnLabelWidth,
                    summaryRowHeight, TextAlign.RIGHT);
            // Index 0 is the first payment, and its date is derived from originationDate.
            drawTextBox(PaintColor.BLACK, dateFormatter.format(schedule.getDateForPaymentIndex(0, originationDate)),
                    xSummarySecondColumn + summarySecondColumnLabelWidth + padding, y, summarySecondColumnValueWidth,
                    summaryRowHeight, TextAlign.LEFT);

            // The table begins below the summary
            y = 292.0f;

            // Call the base class implementation to draw table
            drawAmortizationTable(y);

            // Footer
            drawFooter();
        } catch (Exception e) {
            // Drawing errors are printed, and a PDF being generated fails with them
            e.printStackTrace();
            if (generatingPDF) {
                throw new RuntimeException(e);
            }
        } finally {
            // The stored canvas is not used beyond this method
            this.canvas = null;
        }
    }

    // ----------------------------------------------------------------------------
    // Accessors and Mutators
    // ----------------------------------------------------------------------------
    /**
     * @return the Date the loan started
     */
    public Date getOriginationDate() {
        return originationDate;
    }

    /**
     * @param originationDate the Date the loan started
     */
    public void setOriginationDate(Date originationDate) {
        this.originationDate = originationDate;
    }

    /**
     * @return the cashFlowDiagram
     */
    public CashFlowDiagramView getCashFlowDiagram() {
        return cashFlowDiagram;
    }

    /**
     * @param cashFlowDiagram the cashFlowDiagram to set
     */
    public void setCashFlowDiagram(CashFlowDiagramView cashFlowDiagram) {
        this.cashFlowDiagram = cashFlowDiagram;
    }

    /**
     * @return the principalInterestGraph
     */
    public PrincipalInterestGraph getPrincipalInterestGraph() {
        return principalInterestGraph;
    }

    /**
     * @param principalInterestGraph the principalInterestGraph to set
     */
    public void setPrincipalInterestGraph(PrincipalInterestGraph principalInterestGraph) {
        this.principalInterestGraph = principalInterestGraph;
    }
}
