/*
 * Drives a screen that projects a retirement account balance year by year from a starting amount,
 * yearly income, personal and employer contribution percentages, a yearly raise and a pay
 * frequency. onCreateView looks up the extra fields, registers all eight as required and records
 * the chosen pay frequency from radio buttons. calculate then loops once per year and feeds each
 * year's ending balance into the next year's future-value call. The result text is stored in a
 * field so that the email body, built later, can reuse it.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

public class EasyModeWhatWillMy401kBeWorthFragment extends EasyModeBaseFragment {

	/**
	 * Inputs added on top of the inherited years, rate and starting-amount fields; each is read
	 * through doubleValue in calculate.
	 */
	protected EditText fieldYearlyIncome;
	protected EditText fieldPersonalContributionPercent;
	protected EditText fieldEmployerContributionPercent;
	protected EditText fieldAnnualIncreasePercent;

	/**
	 * Each image is paired with its text field in checkboxesForTextFields.
	 */
	protected ImageView checkboxYearlyIncome;
	protected ImageView checkboxPersonalContributionPercent;
	protected ImageView checkboxEmployerContributionPercent;
	protected ImageView checkboxAnnualIncreasePercent;
	
	/**
	 * The label of the checked radio button, copied into the email details.
	 */
	private String numPaychecksPerYearString;
	/**
	 * Paychecks per year (52, 26, 24 or 12); used both as periods per year and as the divisor for
	 * each paycheck.
	 */
	private int numPaychecksPerYear;
	
	/**
	 * Set only by calculate, so getEmailResultsBody relies on calculate having run first.
	 */
	protected String resultString;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inherited fields fieldN, fieldIYR and fieldPV are used only after this call returns.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// deal with required fields
		addRequiredField(fieldN);
		addRequiredField(fieldIYR);
		addRequiredField(fieldPV);
				
		fieldYearlyIncome = (EditText) view.findViewById(R.id.fieldYearlyIncome);
		checkboxYearlyIncome = (ImageView) view.findViewById(R.id.checkboxYearlyIncome);
		checkboxesForTextFields.put(fieldYearlyIncome, checkboxYearlyIncome);
				
		fieldPersonalContributionPercent = (EditText) view.findViewById(R.id.fieldPersonalContributionPercent);
		checkboxPersonalContributionPercent = (ImageView) view.findViewById(R.id.checkboxPersonalContributionPercent);
		checkboxesForTextFields.put(fieldPersonalContributionPercent, checkboxPersonalContributionPercent);

		fieldEmployerContributionPercent = (EditText) view.findViewById(R.id.fieldEmployerContributionPercent);
		checkboxEmployerContributionPercent = (ImageView) view.findViewById(R.id.checkboxEmployerContributionPercent);
		checkboxesForTextFields.put(fieldEmployerContributionPercent, checkboxEmployerContributionPercent);

		fieldAnnualIncreasePercent = (EditText) view.findViewById(R.id.fieldAnnualIncreasePercent);
		checkboxAnnualIncreasePercent = (ImageView) view.findViewById(R.id.checkboxAnnualIncreasePercent);
		checkboxesForTextFields.put(fieldAnnualIncreasePercent, checkboxAnnualIncreasePercent);

		final RadioButton buttonWeekly = (RadioButton) view.findViewById(R.id.radioPaymentFrequencyWeekly);
		final RadioButton buttonEveryTwoWeeks = (RadioButton) view.findViewById(R.id.radioPaymentFrequencyEveryTwoWeeks);
		final RadioButton buttonTwiceMonthly = (RadioButton) view.findViewById(R.id.radioPaymentFrequencyTwiceMonthly);
		final RadioButton buttonMonthly = (RadioButton) view.findViewById(R.id.radioPaymentFrequencyMonthly);
		// One shared listener tells the buttons apart by identity and stores both the count and
		// the visible label.
		View.OnClickListener radioListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton rb = (RadioButton) v;
				numPaychecksPerYearString = rb.getText().toString();
				if( v == buttonWeekly  ) {
					numPaychecksPerYear = 52;
				} else if( v == buttonEveryTwoWeeks ) {
					numPaychecksPerYear = 26;
				} else if( v == buttonTwiceMonthly ) {
					numPaychecksPerYear = 24;
				} else if( v == buttonMonthly ) {
					numPaychecksPerYear = 12;
				} else {
					// Fallback for any view other than the four buttons, giving one period per
					// year.
					numPaychecksPerYear = 1;
				}
			}
		};
		buttonWeekly.setOnClickListener(radioListener);
		buttonEveryTwoWeeks.setOnClickListener(radioListener);
		buttonTwiceMonthly.setOnClickListener(radioListener);
		buttonMonthly.setOnClickListener(radioListener);
		
		addRequiredField(fieldYearlyIncome);
		addRequiredField(fieldPersonalContributionPercent);
		addRequiredField(fieldEmployerContributionPercent);
		addRequiredField(fieldAnnualIncreasePercent);
		
		// Called only after all eight required fields have been added.
		bindRequiredFieldWatchers();
		
		// default
		buttonWeekly.setChecked(true);
		numPaychecksPerYear = 52;
		numPaychecksPerYearString = buttonWeekly.getText().toString();
		
		return view;
	}
	
	@Override
	protected void calculate() {
		super.calculate();

		calculator.setNumPeriodsPerYear(numPaychecksPerYear);
		
		// The year count must be a whole number; parseInt throws NumberFormatException on text
		// such as "10.5".
		final int numYears = Integer.parseInt(fieldN.getText().toString());
		final double pv = doubleValue(fieldPV); // starting amount

		double rollingPV = pv;
		final double iyr = doubleValue(fieldIYR);
		double currentAnnualIncome = doubleValue(fieldYearlyIncome);
		// Percentages arrive as whole numbers, for example 6 becomes 0.06.
		final double personalContributionPercent = doubleValue(fieldPersonalContributionPercent) / 100.0d;
		final double employerContributionPercent = doubleValue(fieldEmployerContributionPercent) / 100.0d;
		// A 3 percent raise gives a factor of 1.03.
		final double annualIncomeIncreaseFactor = (doubleValue(fieldAnnualIncreasePercent) / 100.0d) + 1.0d;
		
		double totalPersonalContributionAmount = 0d;
		double totalEmployerContributionAmount = 0d;

		// Each pass models one year: its contributions, growth at iyr, then the raise for the next
		// year.
		for (int i = 0; i < numYears; i++) {
						
			// For example, 52000 a year paid weekly gives 1000 per paycheck; at 6 percent personal
			// and 3 percent employer that is 60 + 30 = 90 per paycheck.
			double currentPaycheckAmount = currentAnnualIncome / numPaychecksPerYear; // paychecks per year, dependent on frequency of paychecks
			
			double personalContributionAmount = currentPaycheckAmount * personalContributionPercent;
			double employerContributionAmount = currentPaycheckAmount * employerContributionPercent;
			double totalContributionAmount = personalContributionAmount + employerContributionAmount;

			// Yearly totals are the per-paycheck amounts times the paycheck count, for example 52
			// * 60 = 3120 personal.
			totalPersonalContributionAmount += (numPaychecksPerYear * personalContributionAmount);
			totalEmployerContributionAmount += (numPaychecksPerYear * employerContributionAmount);
			
			// calculate future value for time-period,
			// then set that value of the 401k as the new present value for calculation for the next time-period
			double fv = calculator.calculateFutureValue(numPaychecksPerYear, iyr, -1.0d * rollingPV, -1.0d * totalContributionAmount);
			rollingPV = fv;

			// calculate new yearly income for next year's calculation using the annual increase
			currentAnnualIncome = currentAnnualIncome * annualIncomeIncreaseFactor;			
		}
		
		final double finalFV = rollingPV;
		// The starting balance counts as money the user put in.
		final double contributed = totalPersonalContributionAmount + pv;
		// Growth is what remains after the employer total and the user's own money are taken out.
		final double earned = finalFV - totalEmployerContributionAmount - contributed;
		resultString = String.format(getString(R.string.whatwillmy401kbeworth_result), formatCurrency(finalFV), formatCurrency(contributed), formatCurrency(totalEmployerContributionAmount), formatCurrency(earned));
		this.revealResultString(resultString);

	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_easymode_whatwillmy401kbeworth;
	}

	@Override
	protected String getEmailResultsBody() {
		// Format arguments follow the order the string resource expects: starting amount, income,
		// frequency label, both percents, rate, raise and years.
		String loanDetails = String.format(getString(R.string.whatwillmy401kbeworth_loan_details), formatCurrencyPV(), formatCurrency(fieldYearlyIncome), numPaychecksPerYearString, fieldPersonalContributionPercent.getText().toString(), fieldEmployerContributionPercent.getText().toString(), fieldIYR.getText().toString(), fieldAnnualIncreasePercent.getText().toString(), fieldN.getText().toString());
		String body = loanDetails + resultString;
		return body;
	}

	@Override
	protected String getEasyMoneyPlannerTitle() {
		return getString(R.string.planner_whatwillmy401kbeworth);
	}
}
