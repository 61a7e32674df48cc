/*
 * Supplies the statistical-series page to the PDF preview flow that PDFPreviewActivity drives
 * through showPDFPreview, generatePDFFilename and generatePDF. AndroidAnnotations generates the
 * runnable subclass and injects graphView from the layout. showPDFPreview builds the page, and
 * generatePDF delegates to that page, so generatePDF relies on showPDFPreview having run first.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;

import com.valbevan.view.XYGraphView;
import com.pdfjet.PDF;

import java.io.FileOutputStream;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class StatisticalPDFActivity extends PDFPreviewActivity {
	
    @ViewById XYGraphView graphView;
    
	private StatisticalSeries series;
	private StatisticalPrintPreviewFirstPage preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistical_pdf_activity);
	    
	}
	
	@Override
	protected void showPDFPreview() {
        FinancialCalculator calc = FinancialCalculator.getInstance();
        series = calc.getStatisticalSeries();
        // Cached statistics are cleared so the preview is computed from the current points.
        series.resetCachedStatsVars();
		preview = new StatisticalPrintPreviewFirstPage(this);
		preview.setSeries(series);
		preview.setGraphView(graphView);
		// The page takes generatingView's layout parameters before it is added to flipper.
		preview.setLayoutParams(generatingView.getLayoutParams());
		flipper.addView(preview);
		finishPDFPreview();
	}


	@Override
	protected String generatePDFFilename() {
    	// A millisecond timestamp keeps file names distinct across exports.
    	String filename = String.format("StatisticalSeries.%d.pdf", System.currentTimeMillis());
		return filename;
	}

	@Override
	protected PDF generatePDF(FileOutputStream fileOutputStream) throws Exception {
		PDF pdf = preview.generatePDF(fileOutputStream);
		return pdf;
	}




	
}
