/*
 * PDF preview screen for the current TVM data, built on PDFPreviewActivity's hooks. configureViews
 * fetches the shared calculator and turns on the edge stroke of the cash-flow diagram;
 * showPDFPreview then builds a first-page preview around that diagram, adds it to the flipper and
 * finishes the preview. generatePDF delegates to that preview, so it needs showPDFPreview to have
 * run, and the file name is built from the calculator's five registers.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;

import com.pdfjet.PDF;

import java.io.FileOutputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TVMPDFActivity extends PDFPreviewActivity {
    @ViewById
    CashFlowDiagramView cashFlowDiagram;

    private TVMPrintPreviewFirstPage preview;
    private FinancialCalculator calculator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tvm_pdf_activity);
    }

    @AfterViews
    @Override
    protected void configureViews() {
        super.configureViews();
        this.calculator = FinancialCalculator.getInstance();
        this.cashFlowDiagram.setShouldDrawEdgeStroke(true);
    }

    @Override
    protected String generatePDFFilename() {
        Formatter formatter = Formatter.getInstance();
        // Five formatted register values followed by the current time in milliseconds, so exports
        // of the same values get different names unless made in the same millisecond.
        String filename = String.format("TVM %s %s %s %s %s %d.pdf",
                formatter.getFloatStringFromNumber(this.calculator.getRegisterN().doubleValue()),
                formatter.getInterestRateStringFromNumber(this.calculator.getRegisterIYR().doubleValue()),
                formatter.getFloatStringFromNumber(this.calculator.getRegisterPV().doubleValue()),
                formatter.getFloatStringFromNumber(this.calculator.getRegisterPMT().doubleValue()),
                formatter.getFloatStringFromNumber(this.calculator.getRegisterFV().doubleValue()),
                System.currentTimeMillis());
        return filename;
    }

    @Override
    protected void showPDFPreview() {
        super.showPDFPreview();
        this.preview = new TVMPrintPreviewFirstPage(this);
        this.preview.setCashflowDiagram(this.cashFlowDiagram);
        // The preview takes the layout of the inherited generatingView so it fills the same space
        // in the flipper.
        this.preview.setLayoutParams(this.generatingView.getLayoutParams());
        this.flipper.addView(this.preview);
        this.finishPDFPreview();
    }

    @Override
    protected PDF generatePDF(FileOutputStream outputStream) throws Exception {
        PDF pdf = this.preview.generatePDF(outputStream);
        return pdf;
    }
}
