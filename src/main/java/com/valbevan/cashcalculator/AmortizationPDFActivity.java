/*
 * Builds a paged print preview of an amortization schedule and writes it out as a PDF.
 * configureViews fills in missing payment bounds and sets the origination date to today.
 * showPDFPreview then turns the schedule's row data into a first page plus further pages until the
 * row list is empty, linking each extra page to the first page, whose generatePDF writes the file.
 * Picking a date from the menu's dialog rebuilds the preview, and the chosen year, month and day
 * are kept across state saving.
 */
package com.valbevan.cashcalculator;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import com.pdfjet.PDF;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AmortizationPDFActivity extends PDFPreviewActivity {
    
	@ViewById
	CashFlowDiagramView cashFlowDiagram;
	/**
	 * Filled from the launching intent's extras and may arrive null; onCreate and configureViews
	 * supply fallbacks.
	 */
	@Extra
	AmortizationSchedule schedule;
	/**
	 * When null, configureViews sets this to 1 and toPaymentNumber to schedule.getN(), so the
	 * whole schedule is shown.
	 */
	@Extra
	Integer fromPaymentNumber;
	@Extra
	Integer toPaymentNumber;
	@ViewById
	PrincipalInterestGraph principalInterestGraph;
	
	/**
	 * Passed to showDialog from the options menu and matched in onCreateDialog to build the date
	 * picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	Date originationDate;
	/**
	 * Month is zero-based here, as both Calendar and DatePickerDialog use it.
	 */
	int originationYear, originationMonth, originationDay;
	
	AmortizationSchedulePrintPreviewFirstPage amortPrintPreview;
	
	/**
	 * Stores the picked date and refreshes the title, then shows the generating view before the
	 * rebuild. The new thread only posts showPDFPreview back through handler, so the rebuild runs
	 * wherever handler delivers its messages.
	 */
	void changeLoanDate(int year, int monthOfYear, int dayOfMonth) {
		this.originationYear = year;
		this.originationMonth = monthOfYear;
		this.originationDay = dayOfMonth;
		
		updateOriginationDate();
		
        Thread generateThread = new Thread(
			new Runnable() {
				public void run() {
		            handler.post(
						new Runnable() {
							public void run() {
				        		showPDFPreview();
				        	}
						}
					);
	            }
			}
		);
        
        showGeneratingView(true);
		generateThread.start();
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Any id other than DATE_DIALOG_ID returns null.
		switch (id) {
			case DATE_DIALOG_ID: 
				dialog = new DatePickerDialog(
					this,
			        new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							changeLoanDate(year, monthOfYear, dayOfMonth);
						}
					}, 
					originationYear,
					originationMonth,
					originationDay
				);
				break;
		}
		
		return dialog;
	}

	protected void showPDFPreview() {
		super.showPDFPreview();
		
		// use the smaller iYR format for the cashflow diagram
		cashFlowDiagram.setUsingSmallIYRFormat(true);
		
		// Rows are produced only for the payment range fromPaymentNumber..toPaymentNumber, dated
		// from originationDate.
		List<AmortizationPDFRowData> rows = 
			schedule.generatePDFRowData(originationDate, fromPaymentNumber, toPaymentNumber);
		
		amortPrintPreview = new AmortizationSchedulePrintPreviewFirstPage(this);
		amortPrintPreview.setAmortizationSchedule(schedule);
		amortPrintPreview.setCashFlowDiagram(cashFlowDiagram);
		// May be null because onCreate picks between two layouts and only one of them is used when
		// isTrueAmortization is true.
		if (principalInterestGraph != null) {
			amortPrintPreview.setPrincipalInterestGraph(principalInterestGraph);
		}
		amortPrintPreview.consumePageRows(rows);
		amortPrintPreview.setOriginationDate(originationDate);
		// Reuses the generating view's layout params so every page takes the same space.
		amortPrintPreview.setLayoutParams(generatingView.getLayoutParams());
		amortPrintPreview.setPageNumber(1);
		flipper.addView(amortPrintPreview);
		
		// The loop ends only once consumePageRows calls have emptied rows; each page is numbered
		// from 2 and registered with the first page so its generatePDF can include it.
		int nextPageNumber = 2;
		while (rows.size() > 0) {
			AmortizationSchedulePrintPreviewOtherPage amortPrintPreviewOtherPage = 
				new AmortizationSchedulePrintPreviewOtherPage(this);
			amortPrintPreviewOtherPage.setAmortizationSchedule(schedule);
			amortPrintPreviewOtherPage.consumePageRows(rows);
			amortPrintPreviewOtherPage.setLayoutParams(generatingView.getLayoutParams());
			amortPrintPreviewOtherPage.setPageNumber(nextPageNumber++);
			flipper.addView(amortPrintPreviewOtherPage);
			amortPrintPreview.addPage(amortPrintPreviewOtherPage);
		}
		
		finishPDFPreview();
	}

	private void updateOriginationDate() {
		Calendar date = Calendar.getInstance();
		// Calendar.set changes only the date fields and keeps the current time of day in
		// originationDate.
		date.set(originationYear, originationMonth, originationDay);
		originationDate = date.getTime();
		
		// The title shows an abbreviated month name, a two-digit day and a four-digit year.
		String dateString = DateFormat.format("MMM dd, yyyy", originationDate).toString();
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(String.format("Loan Origination Date: %s", dateString));
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The schedule is tried in order: intent extra, then the static
		// CalculatorFragment.amortizationSchedule, then a placeholder schedule that is logged
		// through ZOMG. This keeps configureViews from calling getN on null. Any exception is
		// reported rather than rethrown.
		try {
			// ensure this.schedule isn't null
			if (this.schedule == null) {
				// see if the CalculatorFragment has a schedule we can borrow
				this.schedule = CalculatorFragment.amortizationSchedule;
				if (this.schedule == null) {
					// if it's still null, use an empty schedule
					this.schedule = new AmortizationSchedule(1, 0, 0, 0, 0, 12, 0);
					// send the error report
					ZOMG.reportError(
						this, 
						"onCreate", 
						new RuntimeException("this.schedule is still null after setting CalculatorFragment.amortizationSchedule. Creating a blank schedule to avoid a crash.")
					);
				}
			}
			
			// Schedules that are not true amortizations get the layout without
			// principalInterestGraph.
			if (this.schedule.isTrueAmortization()) {
				this.setContentView(R.layout.amortization_pdf_activity);
			} else {
				this.setContentView(R.layout.amortization_no_pi_graph_pdf_activity);
			}
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			ZOMG.reportError(this, "onCreate", e);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Only year, month and day are saved; onRestoreInstanceState rebuilds originationDate and
		// the title from them.
		Log.d( "APDF", "onSaveInstanceState: " + originationDate.getTime() );
		
		savedInstanceState.putInt("year", originationYear);
		savedInstanceState.putInt("month", originationMonth);
		savedInstanceState.putInt("day", originationDay);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restoring runs after onCreate, so these values replace the today date that
		// configureViews set.
		originationYear = savedInstanceState.getInt("year");
		originationMonth = savedInstanceState.getInt("month");
		originationDay = savedInstanceState.getInt("day");
		
		updateOriginationDate();
	}
	
	

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = this.getMenuInflater();
    	inflater.inflate(R.menu.pdf_menu_amortization, menu);
        return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean valueToReturn = true;
		
		// Only changeDate is handled here; all other items go to the superclass.
		if (R.id.changeDate == item.getItemId()) {
			showDialog(DATE_DIALOG_ID);
		} else {
			valueToReturn = super.onOptionsItemSelected(item);
		}
    	
		return valueToReturn;
	}

	@AfterViews
	protected void configureViews() {
    	super.configureViews();
    	
		// set this.schedule before calling its methods
		if (this.schedule == null) {
			this.schedule = CalculatorFragment.amortizationSchedule;
		}
		
		if (principalInterestGraph != null) {
	    	principalInterestGraph.setSchedule(schedule);
		}
		
    	if (fromPaymentNumber == null) {
    		fromPaymentNumber = 1;
    	}
    	if (toPaymentNumber == null) {
    		toPaymentNumber = schedule.getN();
    	}
    	
    	Calendar date = Calendar.getInstance();
		originationYear = date.get(Calendar.YEAR);
		originationMonth = date.get(Calendar.MONTH);
		originationDay = date.get(Calendar.DAY_OF_MONTH);
    	
    	updateOriginationDate();
    }
    
	/**
	 * The current time in milliseconds keeps names distinct when the same loan is exported
	 * repeatedly.
	 */
	protected String generatePDFFilename() {
		Formatter f = Formatter.getInstance();
		String filename =
			String.format(
				"AmortizationSchedule %s @ %s %d.pdf", 
				f.getCurrencyStringFromNumber(schedule.getPV()),
				f.getInterestRateStringFromNumber(schedule.getIYR()),
				System.currentTimeMillis()
			);
		return filename;
	}

	/**
	 * amortPrintPreview exists only after showPDFPreview has run, so generatePDF depends on that
	 * step having come first.
	 */
	protected PDF generatePDF(FileOutputStream fos) throws Exception {
		PDF pdf = amortPrintPreview.generatePDF(fos);
		return pdf;
	}

	public AmortizationSchedulePrintPreviewFirstPage getAmortPrintPreview() {
		return amortPrintPreview;
	}

	public void setAmortPrintPreview(AmortizationSchedulePrintPreviewFirstPage amortPrintPreview) {
		this.amortPrintPreview = amortPrintPreview;
	}

	public ProgressBar getProgressBarEmail() {
		return progressBarEmail;
	}

	public void setProgressBarEmail(ProgressBar progressBarEmail) {
		this.progressBarEmail = progressBarEmail;
	}

}
