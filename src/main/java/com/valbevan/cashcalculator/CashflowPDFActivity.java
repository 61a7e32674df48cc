/*
 * Previews the shared calculator's cash flow series and exports it as a PDF. Once the views are
 * bound, configureViews takes the series from the FinancialCalculator singleton and marks the last
 * calculation as an uneven cash flow. It also has the diagram draw its edge stroke, with PV and
 * rate cleared. showPDFPreview then builds a first-page preview from the diagram and series, adds
 * it to the flipper and finishes the preview, and generatePDF depends on that preview already
 * existing.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;

import com.pdfjet.PDF;

import java.io.FileOutputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CashflowPDFActivity extends PDFPreviewActivity {
	@ViewById
	CashFlowDiagramView cashFlowDiagram;
	private CashFlowSeries series;
	private CashflowPrintPreviewFirstPage preview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashflow_pdf_activity);
	}
	
	@Override
	@AfterViews
	protected void configureViews() {
		super.configureViews();
		FinancialCalculator calculator = FinancialCalculator.getInstance();
		this.series = calculator.getCashFlowSeries();
		calculator.setLastTVMCalculationWasUnevenCashflow(true);
		
		cashFlowDiagram.setShouldDrawEdgeStroke(true);
		cashFlowDiagram.setPV(null);
		cashFlowDiagram.setIYR(null);
		
	}
	
	@Override
	protected void showPDFPreview() {
		super.showPDFPreview();
		preview = new CashflowPrintPreviewFirstPage(this);
		preview.setCashflowDiagram(cashFlowDiagram);
		preview.setSeries(series);
		// Copies the generating view's layout parameters so the preview takes the same size in the
		// flipper.
		preview.setLayoutParams(generatingView.getLayoutParams());
		flipper.addView(preview);
		
		this.finishPDFPreview();
	}
	
	@Override
	protected String generatePDFFilename() {
		// The current time in milliseconds keeps successive export names distinct.
		return String.format("CashFlowSeries%d.pdf", System.currentTimeMillis());
	}

	@Override
	protected PDF generatePDF(FileOutputStream outputStream) throws Exception {
		PDF pdf = preview.generatePDF(outputStream);
		return pdf;
	}

	public CashFlowSeries getSeries() {
		return series;
	}
	public void setSeries(CashFlowSeries series) {
		this.series = series;
	}
	
}
