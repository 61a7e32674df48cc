/*
 * Works out how long a card or loan balance takes to pay down after a purchase is added, and what
 * the purchase really costs once interest is included. onCreateView wires the purchase and extra
 * payment fields into the base fragment's checkbox map and required-field list. calculate reads
 * the base inputs and the purchase amount. It picks one of three outcomes: no solution, an
 * interest-only warning, or a period count. When an extra payment is entered, it adds a second run
 * that shows the interest saved. The final text is kept in resultsString so that
 * getEmailResultsBody can append it.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

public class EasyModeRealCostFragment extends EasyModeBaseFragment
{
	protected EditText fieldPurchaseAmount;
	protected ImageView checkboxPurchaseAmount;
	
	protected EditText fieldExtraPMT;
	protected ImageView checkboxExtraPMT;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		
		fieldPurchaseAmount = (EditText) view.findViewById(R.id.fieldPurchaseAmount);
		checkboxPurchaseAmount = (ImageView) view.findViewById(R.id.checkboxPurchaseAmount);
		
		fieldExtraPMT = (EditText) view.findViewById(R.id.fieldExtraPMT);
		checkboxExtraPMT = (ImageView) view.findViewById(R.id.checkboxExtraPMT);
		
		checkboxesForTextFields.put(fieldPurchaseAmount, checkboxPurchaseAmount);
		checkboxesForTextFields.put(fieldExtraPMT, checkboxExtraPMT);

		// Only these four fields gate the calculate button; the extra payment field stays optional
		// and is checked for text inside calculate.
		addRequiredField(fieldIYR);
		addRequiredField(fieldPV);
		addRequiredField(fieldPMT);
		addRequiredField(fieldPurchaseAmount);
		
		bindRequiredFieldWatchers();
		
		return view;
	}
	
	@Override
	protected void calculate()
	{
		super.calculate();

		double iyr = getIYR();
		double currentBalance = getPV();
		double pmt = getPMTNegative();
		// The current balance is passed with its sign flipped as the future value, so the period
		// count is measured against the balance that existed before the purchase.
		double fv = -1.0 * currentBalance;
		double purchaseAmount = getPurchaseAmount();
	
		String resultString;
		
		// A payment larger in size than the purchase itself gives the no-solution message and
		// skips every calculation below.
		if (Math.abs(pmt) > purchaseAmount)
		{
			resultString = getString(R.string.realcost_no_solution);
		}
		else
		{
			// balance owed once the purchase is added
			double balanceAfterPurchase = currentBalance + purchaseAmount;

			// Monthly interest on the new balance: at 6% on 12000 this gives 6/100*12000/12 = 60,
			// so a payment of 60 or less never reduces the balance.
			double interestOnlyPayment = iyr / 100.0 * balanceAfterPurchase / 12.0;
			
			if (Math.abs(pmt) > interestOnlyPayment)
			{
				double n = calculator.calculateNumPeriods(iyr, balanceAfterPurchase, pmt, fv);
				// Rounded up only to choose the plural: n = 0.4 gives 1 and no "s", while n = 1.2
				// gives 2 and "s".
				int nInt = (int)Math.ceil(n);
				
				String yearsString =  formatter.getFloatStringFromNumber(n / 12.0d);
				
				double realAmountPaid = Math.abs(n * pmt);
				// This is a fraction, not a percentage: paying 1200 for a 1000 purchase gives
				// 1200/1000 - 1 = 0.2.
				double realPercentagePaid = (realAmountPaid / purchaseAmount) - 1;

				double interestPaid = realAmountPaid - purchaseAmount;
				
				String resultFormat = getString(R.string.realcost_basic);
				
				resultString = String.format(resultFormat,
						formatter.getFloatStringFromNumber(n),
						(nInt == 1) ? "" : "s",
						yearsString,
						formatCurrency(currentBalance),
						formatCurrency(interestPaid),
						formatCurrency(realAmountPaid),
						formatCurrency(purchaseAmount),
						formatPercent(realPercentagePaid));
				
				// add extra payment info if required.
				if (fieldExtraPMT.length() > 0)
				{
					// The extra amount is read as a negative number. It is flipped back to a
					// positive value for display and added to the negative base payment, so the
					// combined payment is larger in size.
					double pmtAdditional = -1.0 * getExtraPMTNegative();
					double pmtExtra = getExtraPMTNegative() + pmt;
					
					double nExtra = calculator.calculateNumPeriods(iyr, balanceAfterPurchase, pmtExtra, fv);
					int nExtraInt = (int)Math.ceil(nExtra);
				
					String yearsExtraString =  formatter.getFloatStringFromNumber(nExtra / 12.0d);
					
					double realAmountPaidExtra = Math.abs(nExtra * pmtExtra);
					double realPercentagePaidExtra = (realAmountPaidExtra / purchaseAmount) - 1;
					
					double interestPaidExtra = realAmountPaidExtra - purchaseAmount;
					
					double interestSaved = interestPaid - interestPaidExtra;
		
					String extraResultFormat = getString(R.string.realcost_advanced);
					
					resultString = String.format(extraResultFormat,
							resultString,
							formatCurrency(pmtAdditional),
							formatter.getFloatStringFromNumber(nExtra),
							(nExtraInt == 1) ? "" : "s",
							yearsExtraString,
							formatCurrency(currentBalance),
							formatCurrency(interestPaidExtra),
							formatCurrency(realAmountPaidExtra),
							formatCurrency(purchaseAmount),
							formatPercent(realPercentagePaidExtra),
							formatCurrency(interestSaved));
				}
			}
			else
			{
				String resultFormat = getString(R.string.realcost_interest_only);
				resultString = String.format(resultFormat, formatCurrency(interestOnlyPayment));
			}

		}
				
		// Kept in the field because getEmailResultsBody appends it after the loan details.
		resultsString = resultString;
		revealResultString(resultString);
	}
	
	public double getPurchaseAmount()
	{
		// Returns 0 before onCreateView has looked up the field.
		return (fieldPurchaseAmount != null) ? doubleValue(fieldPurchaseAmount) : 0.0;
	}
	
	public double getExtraPMTNegative()
	{
		return (fieldExtraPMT != null) ? -1.0 * doubleValue(fieldExtraPMT) : 0.0;
	}


	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_easymode_realcost;
	}


	@Override
	protected String getEmailResultsBody()
	{
		// The PV and PMT texts go straight to Double.parseDouble, so an empty or non-numeric field
		// throws NumberFormatException here.
		String loanDetails = String.format(getString(R.string.howlongtorepay_loan_details),
				formatter.getCurrencyStringFromNumber(Double.parseDouble(fieldPV.getText().toString())),
				fieldIYR.getText().toString(),
				formatter.getCurrencyStringFromNumber(Double.parseDouble(fieldPMT.getText().toString())));

		String body = loanDetails + resultsString;
		
		return body;
	}
	
	@Override
	protected String getEasyMoneyPlannerTitle()
	{
		return getString(R.string.planner_realcost);
	}

}
