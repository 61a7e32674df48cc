package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Compares the current loan with a refinanced one. Both monthly payments are recomputed on every
 * edit of their N, IYR and PV fields, and calculate() reads those stored payments.
 */
public class EasyModeRefinanceHelperFragment extends EasyModeBaseFragment
{
	protected EditText fieldNewN;
	protected ImageView checkboxNewN;
	
	protected EditText fieldNewIYR;
	protected ImageView checkboxNewIYR;
	
	protected EditText fieldNewPV;
	protected ImageView checkboxNewPV;
	
	protected EditText fieldNewRefiCosts;
	protected ImageView checkboxNewRefiCosts;
	
	protected TextView labelCurrentPMT;
	protected TextView labelNewPMT;
	
	protected double currentPMT, newPMT;
	
	protected String resultString;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		
		// text watcher for new payment amount update
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps labelCurrentPMT and labelNewPMT in step with the text as it is typed.
				calculatePayments();
			}
		};
		
		
		fieldNewN = (EditText) view.findViewById(R.id.fieldNewN);
		fieldNewN.addTextChangedListener(watcher);
		checkboxNewN = (ImageView) view.findViewById(R.id.checkboxNewN);
		checkboxesForTextFields.put(fieldNewN, checkboxNewN);
		
		fieldNewIYR = (EditText) view.findViewById(R.id.fieldNewIYR);
		fieldNewIYR.addTextChangedListener(watcher);
		checkboxNewIYR = (ImageView) view.findViewById(R.id.checkboxNewIYR);
		checkboxesForTextFields.put(fieldNewIYR, checkboxNewIYR);
		
		fieldNewPV = (EditText) view.findViewById(R.id.fieldNewPV);
		fieldNewPV.addTextChangedListener(watcher);
		checkboxNewPV = (ImageView) view.findViewById(R.id.checkboxNewPV);
		checkboxesForTextFields.put(fieldNewPV, checkboxNewPV);
		
		// Refinance costs get no payment watcher because neither payment depends on them.
		fieldNewRefiCosts = (EditText) view.findViewById(R.id.fieldNewRefiCosts);
		checkboxNewRefiCosts = (ImageView) view.findViewById(R.id.checkboxNewRefiCosts);
		checkboxesForTextFields.put(fieldNewRefiCosts, checkboxNewRefiCosts);
		
		labelCurrentPMT = (TextView) view.findViewById(R.id.labelCurrentPMT);
		labelNewPMT = (TextView) view.findViewById(R.id.labelNewPMT);

		// add and bind watchers for value monitoring
		fieldN.addTextChangedListener(watcher);
		// The current loan's N, IYR and PV drive currentPMT the same way the new loan's fields
		// drive newPMT.
		fieldIYR.addTextChangedListener(watcher);
		fieldPV.addTextChangedListener(watcher);
		
		addRequiredField(fieldN);
		addRequiredField(fieldIYR);
		addRequiredField(fieldPV);
		// FV is required because calculate() reads it as the current outstanding balance.
		addRequiredField(fieldFV);
		addRequiredField(fieldNewN);
		addRequiredField(fieldNewIYR);
		addRequiredField(fieldNewPV);
		addRequiredField(fieldNewRefiCosts);
		
		bindRequiredFieldWatchers();
		
		return view;
	}
	
	@Override
	protected void calculate()
	{
		super.calculate();
		
		// Changes the shared formatter, so later output also uses two fractional digits.
		formatter.setNumFractionalDigits(2);
		
		double currentIYR = getIYR();
		// PV is the original loan amount used for currentPMT. FV holds what is still owed.
		double currentLoanBalance = getFV();
		
		double newN = getRealN(fieldNewN, null);
		double newIYR = doubleValue(fieldNewIYR);
		double newPV = doubleValue(fieldNewPV);
		double refiCosts = doubleValue(fieldNewRefiCosts);
		
		// amount of money saved each month with new loan
		double monthlySavings = currentPMT - newPMT;
		
		// number of months to recoup refinancing costs, only when the new payment is lower
		double numMonthsToRecoupRefiCosts = 0.0d;
		if (monthlySavings > 0 && refiCosts > 0)
		{
			// E.g. 3,000 in costs recovered at 150 a month takes 20 months. When this stays 0, the
			// recoup sentence is left out.
			numMonthsToRecoupRefiCosts = refiCosts / monthlySavings;
		}

		// calculate number of payments needed to payoff old loan without adding refi costs
		double nUtilOrigLoanPaid = calculator.calculateNumPeriods(currentIYR, currentLoanBalance, -1.0d * currentPMT, 0.0d);
		
		// Calculate PMT for new loan to be scheduled with original payoff date (ie extra payment to payoff quicker than new loan end date)
		double pmtForNewLoanWithOrigEndDate = -1.0d * calculator.calculatePayment(nUtilOrigLoanPaid, newIYR, newPV, 0.0d);
		// How much more than the scheduled new payment is needed to finish by the original payoff
		// point.
		double extraPMTForOrigEndDate = pmtForNewLoanWithOrigEndDate - newPMT;
		double savingsWithExtraPayment = currentPMT - pmtForNewLoanWithOrigEndDate;
		
		// Start building summary string
		StringBuilder resultStringBuilder = new StringBuilder();
		
		
		// MONTHLY SAVINGS: calculate difference between monthly payments (ie difference between monthly payment, and therefore money saved every month)
		String monthlySavingsComparison = makeComparisonString(monthlySavings);
		
		// REFI RECOUP MONTHS(YEARS) TO SAVE SAME AS REFI COST
		String refiRecoupString = "";
		if (numMonthsToRecoupRefiCosts > 0)
		{
			refiRecoupString = String.format(getString(R.string.refinancehelper_refi_recoup), 
					formatter.getFloatStringFromNumber(numMonthsToRecoupRefiCosts),
					formatter.getFloatStringFromNumber(numMonthsToRecoupRefiCosts / 12.0d));
		}
		
		// LOAN COMPARISONS
		double originalTotalAmount = nUtilOrigLoanPaid * currentPMT;
		
		// Refinance costs are not part of this total.
		double newTotalAmount = newN * newPMT;
		
		String totalSavingsString = makeSavingsString(originalTotalAmount, newTotalAmount);
		
		resultStringBuilder.append(String.format(getString(R.string.refinancehelper_loan_comparison),
				monthlySavingsComparison,
				refiRecoupString,
				formatCurrency(originalTotalAmount),
				formatCurrency(newTotalAmount),
				totalSavingsString));
		
		// extra payoff on new loan if the end time is before old loan
		if (nUtilOrigLoanPaid < newN)
		{
			// Average month in seconds: 365.25 days × 86,400 / 12 = 2,629,800.
			double numSecondsInMonth = 60*60*24*365.25/12;
			
			double numSecondsUntilOrigLoanPaid = numSecondsInMonth * nUtilOrigLoanPaid;
			
			// create date when old loan would've been paid off - current time in millis plus the time in seconds in millis 
			long originalPayoffTime = System.currentTimeMillis() + ((long)numSecondsUntilOrigLoanPaid * 1000l);
			Date originalPayoffDate = new Date(originalPayoffTime);
			// Full month name and year in the default locale.
			DateFormat dateFormatter = new SimpleDateFormat("MMMM yyyy");
			String originalPayoffDateString = dateFormatter.format(originalPayoffDate);
			
			// calculate how long it takes to payoff new loan with extra payment (using the new PV and new IYR)
			double keepEndDateN = calculator.calculateNumPeriods(newIYR, newPV, -1.0d*pmtForNewLoanWithOrigEndDate, 0.0d);
			double keepEndDateTotalAmount = pmtForNewLoanWithOrigEndDate * keepEndDateN;
			
			String extraMonthlySavingsComparison = makeComparisonString(savingsWithExtraPayment);

			String extraMonthlyTotalSavings = makeSavingsString(originalTotalAmount, keepEndDateTotalAmount);
			
			resultStringBuilder.append(String.format(getString(R.string.refinancehelper_keep_end_date),
					originalPayoffDateString,
					formatCurrency(pmtForNewLoanWithOrigEndDate),
					formatCurrency(extraPMTForOrigEndDate),
					extraMonthlySavingsComparison,
					formatCurrency(originalTotalAmount),
					formatCurrency(keepEndDateTotalAmount),
					extraMonthlyTotalSavings));
		}
		
		// extra payoff on new loan when keeping the current payment
		if (newPMT < currentPMT)
		{
			double keepPaymentN = calculator.calculateNumPeriods(newIYR, newPV, -1.0d*currentPMT, 0.0d);
			
			double keepPaymentYears = keepPaymentN / 12.0d;
			
			double keepPaymentTotalAmount = keepPaymentN * currentPMT;
			
			String keepPaymentSavings = makeSavingsString(originalTotalAmount, keepPaymentTotalAmount);
			
			resultStringBuilder.append(String.format(getString(R.string.refinancehelper_keep_payment),
					formatCurrency(currentPMT),
					formatter.getIntegerStringFromNumber((int) Math.ceil(keepPaymentN)),
					formatter.getFloatStringFromNumber(keepPaymentYears),
					formatCurrency(originalTotalAmount),
					formatCurrency(keepPaymentTotalAmount),
					keepPaymentSavings));
		}
		
		resultString = resultStringBuilder.toString();
		
		revealResultString(resultString);
	}
	
	private String makeSavingsString(double origAmount, double newAmount)
	{
		// Equal totals fall through to the losses string with a zero amount.
		return (origAmount > newAmount) ? String.format(getString(R.string.refinancehelper_savings), formatCurrency(origAmount - newAmount)) : 
				String.format(getString(R.string.refinancehelper_losses), formatCurrency(newAmount - origAmount));
	}
	
	/*
	 * Make a string describing the difference between 2 totals
	 * 
	 * > 0 : x less than
	 * 0: equal to
	 * < 0 : x more than
	 */
	private String makeComparisonString(double amount)
	{
		return (amount > 0) ? formatCurrency(Math.abs(amount)) + " less than" :
				(amount < 0) ? formatCurrency(Math.abs(amount)) + " more than" :
				"equal to";
	}
	
	/**
	 * Update the PMT - updated on change of N, IYR and PV for current and new loan.
	 */
	public void calculatePayments()
	{
		// current PMT
		if (fieldN.getText().length() > 0 &&
				fieldIYR.getText().length() > 0 &&
				fieldPV.getText().length() > 0)
		{
			double n = getRealN();
			double iyr = getIYR();
			double pv = getPV();
			double fv = 0;
			// Stored as positive amounts. Callers negate them where the calculator expects an
			// outflow.
			currentPMT = Math.abs(calculator.calculatePayment(n, iyr, pv, fv));

			String pmtString = formatCurrency(currentPMT);
			labelCurrentPMT.setText(pmtString);
		}
		
		// new PMT
		if (fieldNewN.getText().length() > 0 &&
				fieldNewIYR.getText().length() > 0 &&
				fieldNewPV.getText().length() > 0)
		{
			double n = getRealN(fieldNewN, null);
			double iyr = doubleValue(fieldNewIYR);
			double pv = doubleValue(fieldNewPV);
			double fv = 0;
			newPMT = Math.abs(calculator.calculatePayment(n, iyr, pv, fv));
			
			String pmtString = formatCurrency(newPMT);
			labelNewPMT.setText(pmtString);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_easymode_refinancehelper;
	}
	
	
	@Override
	protected String getEmailResultsBody()
	{
		String loanDetails = String.format(getString(R.string.refinancehelper_loan_details),
				formatCurrency(fieldPV),
				formatCurrency(currentPMT),
				formatCurrency(fieldFV),
				fieldN.getText().toString(),
				fieldIYR.getText().toString(),
				formatCurrency(fieldNewPV),
				formatCurrency(newPMT),
				formatCurrency(fieldNewRefiCosts),
				fieldNewN.getText().toString(),
				fieldNewIYR.getText().toString());

		String body = loanDetails + resultString;
		
		return body;
	}
	
	@Override
	protected String getEasyMoneyPlannerTitle()
	{
		return getString(R.string.planner_refinancehelper);
	}

}
