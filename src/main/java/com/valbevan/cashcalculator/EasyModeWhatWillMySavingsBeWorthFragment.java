/*
 * Drives a savings screen that solves for the future value of a starting amount plus a regular
 * payment at a given rate. calculate splits that value into money put in and growth. The three
 * formatted amounts are kept in fields, and the email body rebuilds the result text from them.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EasyModeWhatWillMySavingsBeWorthFragment extends
		EasyModeBaseFragment {

	/**
	 * Set only by calculate; if it has not run, these are still null when the email is built.
	 */
	protected String savedString;
	protected String contributionString;
	protected String earnedString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// deal with required fields
		addRequiredField(fieldN);
		addRequiredField(fieldIYR);
		addRequiredField(fieldPV);
		addRequiredField(fieldPMT);
		bindRequiredFieldWatchers();

		return view;
	}

	@Override
	protected void calculate() {
		super.calculate();


		double n = getRealN();
		double iyr = getIYR();
		// Sign flipped to show the starting amount as money paid in.
		double pv = getPV() * -1.0d; // pv still invested
		double pmt = getPMTNegative();
		double fv = calculator.calculateFutureValue(n, iyr, pv, pmt); // solve for fv of investment
		// Uses absolute values so signs cancel; for example, n 10, pmt -100 and pv -1000 give
		// 100*10 + 1000 = 2100.
		double contribution = (Math.abs(pmt) * n) + Math.abs(pv); // initial pv + contribution amounts
		double earned = fv - contribution ;

		// save strings so that our emailer method can access formatted strings to put in email
		contributionString = formatCurrency(contribution);
		earnedString = formatCurrency(earned);
		savedString = formatCurrency(fv);

		String resultString = String.format(
				getString(R.string.whatwillmysavingsbeworth_result),
				savedString, contributionString, earnedString);

		this.revealResultString(resultString);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_easymode_whatwillmysavingsbeworth;
	}

	@Override
	protected String getEmailResultsBody() {
		String loanDetails = String.format(
				getString(R.string.whatwillmysavingsbeworth_loan_details),
				formatCurrencyPV(), formatCurrencyPMT(),
				fieldIYR.getText().toString(), fieldN.getText().toString());
		// Rebuilt from the saved strings rather than recomputed, so it matches the last shown
		// result.
		String resultString = String.format(
				getString(R.string.whatwillmysavingsbeworth_result),
				savedString, contributionString, earnedString);
		String body = loanDetails + resultString;
		return body;
	}
	@Override
	protected String getEasyMoneyPlannerTitle() {
		return getString(R.string.planner_whatwillmysavingsbeworth);
	}
}
