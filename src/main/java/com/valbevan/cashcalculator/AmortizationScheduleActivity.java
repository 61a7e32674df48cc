/*
 * Shows an amortization schedule received as an intent extra: a header with the loan inputs (N,
 * I/YR, P/YR, PV, PMT, FV), a list of payments, and the interest, principal and total paid over a
 * chosen range of payments. setupAfterExtras starts the range as the whole schedule, and
 * setupViews wires the list adapter, header labels and totals. The update button runs
 * touchedUpdatePeriodRangeButton, which corrects the typed range, writes it back to the fields,
 * passes it to the adapter and recomputes the totals. The send menu item opens the PDF screen with
 * the current range, and tapping any value label copies it.
 */
package com.valbevan.cashcalculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valbevan.view.TextLabel;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AmortizationScheduleActivity extends ActionBarActivity {
	
	/**
	 * Also names the SharedPreferences file that stores the first-use flag.
	 */
	private static final String TAG = "AmortizationScheduleActivity";
	
	@ViewById
	TextLabel labelNValue;
	@ViewById
	LinearLayout rowN_PV;
	@ViewById
	EditText fromPeriodTextField;
	@ViewById
	EditText toPeriodTextField;
	@ViewById
	Button updateButton;
	@ViewById
	TextLabel labelPYRValue;
	@ViewById
	TextLabel labelIYRValue;
	@ViewById
	TextLabel labelPVValue;
	@ViewById
	LinearLayout rowIYR_PMT; 
	@ViewById
	LinearLayout rowPYR_FV;
	@ViewById
	TextLabel labelPMTValue;
	@ViewById
	TextLabel labelFVValue;	
	@ViewById
	LinearLayout tableHeaderLayout;
	@ViewById
	LinearLayout rowTotalInterest;
	@ViewById
	LinearLayout rowTotalPrincipal;
	@ViewById
	LinearLayout rowTotalPaid;
	@ViewById
	TextLabel labelTotalInterestValue;
	@ViewById
	TextLabel labelTotalPrincipalValue;
	@ViewById
	TextLabel labelTotalPaidValue;
	/**
	 * Must be present: setupAfterExtras and setupViews dereference it with no null check.
	 */
	@Extra
	protected AmortizationSchedule schedule;
	@ViewById
	LinearLayout rowPaymentRange;
	@ViewById
	ListView tableView;
	
	private AmortizationListAdapter listAdapter;
	
	/**
	 * Current inclusive, 1-based payment range, e.g. 1..360 for a 360-payment schedule; these are
	 * the values the send menu passes to the PDF screen.
	 */
	private int displayFromPaymentNumber;
	private int displayToPaymentNumber;
	
	/**
	 * One listener shared by the list cells and the three totals labels, so every value reacts to
	 * taps the same way.
	 */
	private View.OnTouchListener textLabelTouchListener;
	private FormatterDelegate formatterDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout is inflated, because setupViews formats the header values with it.
		formatterDelegate = getFormatterDelegate();
		setContentView(R.layout.amortizationschedule);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@AfterExtras
	public void setupAfterExtras() {
		Log.d("ASA", "starting setupAfterExtras");
		displayFromPaymentNumber = 1;
		displayToPaymentNumber = schedule.getN();
	}
	
	@SuppressWarnings("deprecation")
	@AfterViews
	public void setupViews() {
		
		Log.d("ASA", "starting setupViews");
		
		listAdapter = new AmortizationListAdapter(this);
		listAdapter.setSchedule(this.schedule);
		this.listAdapter.setFormatterDelegate(formatterDelegate);
		tableView.setAdapter(listAdapter);
		
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				touchedUpdatePeriodRangeButton();
			}
		});
		
		// The cast drops the fraction, so 12.0 periods per year shows as "12".
		labelPYRValue.setText(String.valueOf((int)schedule.getNumPeriodsPerYear()));
		labelNValue.setText(String.valueOf(this.schedule.getN()));
		labelIYRValue.setText(formatterDelegate.getFloatStringFromNumber(schedule.getIYR()) + " %");
		labelPVValue.setText(this.formatMoney(schedule.getPV()));
		labelPMTValue.setText(this.formatMoney(schedule.getPMT()));
		labelFVValue.setText(this.formatMoney(schedule.getFV()));
		
		// The adapter and the text fields are set to 1..N directly here. updateTotalsLabels then
		// reads the range back from these fields, so these calls must come before it.
		this.listAdapter.setDisplayFromPaymentNumber(1);
		fromPeriodTextField.setText("1");
		this.listAdapter.setDisplayToPaymentNumber(schedule.getN());
		toPeriodTextField.setText(String.valueOf(schedule.getN()));
		
		updateTotalsLabels();
		
		this.textLabelTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextLabel label = (TextLabel)v;
				Log.d("ASA", "touching, action: " + event.getAction());
				// DOWN shows the active colour as press feedback. Any other action (move, cancel,
				// up) restores the main colour, and only UP copies the value.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					label.switchToActiveTextColor();
				} else {
					label.switchToMainTextColor();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A cell holds the bare value, without the "label: " that copyStringAndDoubleValue
						// copies after, so the text as shown goes to the clipboard here.
						((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label.getText(), label.getText()));
						DrawerRootActivity.copyStringAndDoubleValue(AmortizationScheduleActivity.this, label.getText(), label.getDoubleValue());
					}
				}
				// Returning true consumes the DOWN, which keeps the later MOVE and UP events of
				// the same gesture coming to this listener.
				return true;
			}
		};
		listAdapter.setTextLabelOnTouchListener(this.textLabelTouchListener);
		this.labelTotalInterestValue.setOnTouchListener(textLabelTouchListener);
		this.labelTotalPrincipalValue.setOnTouchListener(textLabelTouchListener);
		this.labelTotalPaidValue.setOnTouchListener(textLabelTouchListener);		
		
		
    	// Mode 0 is MODE_PRIVATE. The flag is written as soon as the hint is shown, so the hint
    	// appears only the first time this screen opens.
    	SharedPreferences settings = getSharedPreferences(TAG, 0);
    	boolean usedBefore = settings.getBoolean(AMORTIZATION_USED_BEFORE, false);
    	if (!usedBefore) {
	        AlertDialogFragment dialog = new AlertDialogFragment();
	        dialog.setTitle("Amortization Schedule");
	        dialog.setMessage("Tap a value in the table to copy it!");
	        dialog.show(this.getSupportFragmentManager(), AMORTIZATION_USED_BEFORE);
	        
	        SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(AMORTIZATION_USED_BEFORE, true);
			editor.apply();
    	}
    	
    	// get the standard height of each row for this version of Android and make them all 70% of that value
    	TypedValue typedValue = new TypedValue();
    	getTheme().resolveAttribute(android.R.attr.listPreferredItemHeightSmall, typedValue, true);
    	int[] sizeAttribute = new int[] { android.R.attr.listPreferredItemHeightSmall };
    	int indexOfAttrSize = 0; // index of attribute Size in sizeAttribute
    	TypedArray a = obtainStyledAttributes(typedValue.data, sizeAttribute);
    	// -1 is the fallback if the size can't be read. The compound multiply truncates back to
    	// int: 48 px becomes 33 (33.6), and a fallback of -1 becomes 0.
    	int h = a.getDimensionPixelSize(indexOfAttrSize, -1);
    	h *= 0.7;
    	// resize all rows
    	setRowHeight(rowN_PV, h);
    	setRowHeight(rowIYR_PMT, h);
    	setRowHeight(rowPYR_FV, h);
    	setRowHeight(rowTotalInterest, h);
    	setRowHeight(rowTotalPrincipal, h);
    	setRowHeight(rowTotalPaid, h);
    	setRowHeight(rowPaymentRange, h);
    	setRowHeight(tableHeaderLayout, h);
	}
	
	// support method to re-size rows dynamically
	public void setRowHeight(LinearLayout rowLayout, int height) {
		// The cast only holds while each row's parent is a LinearLayout; any other parent gives a
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rowLayout.getLayoutParams();
		params.height = height;
		// Setting the params again is what makes the next layout pass apply the new height.
		rowLayout.setLayoutParams(params); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pdf_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (R.id.send == item.getItemId()) {
			
			// Any exception from building or starting the intent goes to ZOMG.reportError with
			// this tag instead of propagating.
			try {
				// start the AmortizationPDFActivity
				AmortizationPDFActivity_.intent(this).fromPaymentNumber(displayFromPaymentNumber).toPaymentNumber(displayToPaymentNumber).schedule(schedule).start();
				
			} catch (Exception e) {
				ZOMG.reportError(this, "onOptionsItemSelected(share)", e);
			}
			
		}
		else if (android.R.id.home == item.getItemId()) {
			finish();
		} 
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Out-of-range start values reset to 1, not to N, and out-of-range end values reset to N.
	 * Example with N=360: from "400" and to "10" gives 1..10. From "50" and to "20" is swapped to
	 * 20..50. A non-number start stays 1, and an end of "0" becomes 360.
	 */
	public void touchedUpdatePeriodRangeButton() {
		// hide the keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fromPeriodTextField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(toPeriodTextField.getWindowToken(), 0);
		// Records whether any value was corrected, so the fields can be rewritten to show what is
		// actually used.
		boolean updateFixedValues = false;
		
		displayFromPaymentNumber = 1;
		try {
			int periodInt = Integer.parseInt(fromPeriodTextField.getText().toString());
			if (periodInt > schedule.getN()) {
				periodInt = 1;
				updateFixedValues = true;
			} else if (periodInt < 1) {
				periodInt = 1;
				updateFixedValues = true;
			}
			displayFromPaymentNumber = periodInt;
		} catch (NumberFormatException fce) {
			updateFixedValues = true;
		}
		
		displayToPaymentNumber = this.schedule.getN();
		try {
			int periodInt = Integer.parseInt(toPeriodTextField.getText().toString());
			if (periodInt > schedule.getN()) {
				periodInt = schedule.getN();
				updateFixedValues = true;
			} else if (periodInt < 1) {
				periodInt = schedule.getN();
				updateFixedValues = true;
			}
			displayToPaymentNumber = periodInt;
		} catch (NumberFormatException fce) {
			updateFixedValues = true;
		}
		
		if (displayFromPaymentNumber > displayToPaymentNumber) {
			// swap them
			int temp = displayToPaymentNumber;
			displayToPaymentNumber = displayFromPaymentNumber;
			displayFromPaymentNumber = temp;
			updateFixedValues = true;
		}
		
		// fix values if necessary
		if (updateFixedValues) {
			String fromPeriodText = String.valueOf(displayFromPaymentNumber);
			fromPeriodTextField.setText(fromPeriodText);
			String toPeriodText = String.valueOf(displayToPaymentNumber);
			toPeriodTextField.setText(toPeriodText);
		}
		
		this.listAdapter.setDisplayFromPaymentNumber(displayFromPaymentNumber);
		this.listAdapter.setDisplayToPaymentNumber(displayToPaymentNumber);
		this.updateTotalsLabels();
		// Without this call the list keeps showing the old range even though the adapter's bounds
		// have changed.
		this.listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Converts the 1-based inclusive range to 0-based getPayment indexes: 3..5 sums payments 2, 3
	 * and 4. If either field fails to parse, the stack trace is printed and the labels keep their
	 * previous values.
	 */
	public void updateTotalsLabels() {
		double totalInterestPaid = 0.0;
		double totalPrincipalPaid = 0.0;
		
		try {
			int startPeriod = Integer.parseInt(fromPeriodTextField.getText().toString());
			int endPeriod = Integer.parseInt(toPeriodTextField.getText().toString());
			for (int i = startPeriod - 1; i < endPeriod; i++) {
				AmortizedPayment pInfo = schedule.getPayment(i);
				totalInterestPaid += pInfo.getInterestPortionOfPayment();
				totalPrincipalPaid += pInfo.getPrincipalPortionOfPayment();
			}
			this.labelTotalInterestValue.setText(this.formatMoney(totalInterestPaid));;
			this.labelTotalPrincipalValue.setText(this.formatMoney(totalPrincipalPaid));
			this.labelTotalPaidValue.setText(this.formatMoney(totalInterestPaid + totalPrincipalPaid));
			// The raw doubles are stored beside the formatted text so a tap can copy the number as
			// well as the string.
			this.labelTotalInterestValue.setDoubleValue(totalInterestPaid);
			this.labelTotalPrincipalValue.setDoubleValue(totalPrincipalPaid);
			this.labelTotalPaidValue.setDoubleValue(totalInterestPaid + totalPrincipalPaid);
		} catch (NumberFormatException fce) {
			fce.printStackTrace();
		}
			
	}
	
	public String formatMoney(double value) {
		String moneyString = formatterDelegate.getCurrencyStringFromNumber(value);
        return moneyString;
	}
	
	/**
	 * Protected so a subclass can supply another formatter; by default it is the shared Formatter
	 * instance.
	 */
	protected FormatterDelegate getFormatterDelegate() {
		return Formatter.getInstance();
	}

    /**
     * Used both as the preference key and as the tag of the hint dialog fragment.
     */
    public static final String AMORTIZATION_USED_BEFORE = "AmortizationUsedBefore";


}
