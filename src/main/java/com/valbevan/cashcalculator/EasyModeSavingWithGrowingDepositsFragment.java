/*
 * Projects the value of savings whose regular deposit grows at a fixed interval, by a cash amount
 * or by a percentage. A radio pair picks whether that interval is counted in years or months.
 * calculate splits the whole periods into blocks, one block per deposit size. It compounds each
 * block's deposits to the end of the term and adds them to the grown starting balance. Each block
 * also produces a schedule line. The summary text is stored in resultsString for the email body.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

public class EasyModeSavingWithGrowingDepositsFragment extends EasyModeBaseFragment
{
	protected EditText fieldNIncrease;
	protected ImageView checkboxNIncrease;
	
	protected RadioButton radioNIncreaseYears;
	protected RadioButton radioNIncreaseMonths;
	/**
	 * Set from the radio buttons: true when the interval is counted in years, false for months.
	 */
	private boolean nIncreaseTypeYears;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		
		fieldNIncrease = (EditText) view.findViewById(R.id.fieldNIncrease);
		checkboxNIncrease = (ImageView) view.findViewById(R.id.checkboxNIncrease);
		
		radioNIncreaseYears = (RadioButton) view.findViewById(R.id.radioNIncreaseYears);
		radioNIncreaseMonths = (RadioButton) view.findViewById(R.id.radioNIncreaseMonths);
		// Starts from whichever radio the layout has checked, because the click listener only
		// fires on later taps.
		setNIncreaseTypeYears(radioNIncreaseYears.isChecked());
		
		View.OnClickListener radioListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RadioButton rb = (RadioButton)v;
				// Any click other than the years button counts as months.
				setNIncreaseTypeYears(rb.equals(radioNIncreaseYears));
			}
		};
		
		radioNIncreaseYears.setOnClickListener(radioListener);
		radioNIncreaseMonths.setOnClickListener(radioListener);
		
		checkboxesForTextFields.put(fieldNIncrease, checkboxNIncrease);
		
		addRequiredField(fieldN);
		addRequiredField(fieldIYR);
		addRequiredField(fieldPV);
		addRequiredField(fieldPMT);
		// The down payment field and its cash flag are reused here as the size of each deposit
		// increase.
		addRequiredField(fieldNIncrease);
		addRequiredField(fieldDownPayment);

		bindRequiredFieldWatchers();
		
		return view;
	}
	
	@Override
	protected void calculate()
	{
		super.calculate();
		
		double n = getRealN();
		double iyr = getIYR();
		double pv = getPV();
		double originalPMT = getPMTNegative() *-1;	// Cases below use positive numbers; always need to add the sign back in calculations below.
		boolean nIncreaseIsInYears = nIncreaseTypeYears;
		int periodMultiplier = nIncreaseIsInYears ? 12 : 1;
		
		double nIncrease = doubleValue(fieldNIncrease);
		
		// A 1.5-year interval gives floor(12*1.5) = 18 periods; a 2.5-month interval gives 2.
		int numRealPeriodsIncrease = (int) Math.floor(periodMultiplier * nIncrease);
		
		double pmtIncrease = doubleValue(fieldDownPayment);

		boolean pmtIncreaseIsMoney = downPaymentTypeCash;

		double currentPMT = originalPMT;
		
		// Deposits run only over whole periods, while the starting balance below grows over the
		// unfloored n.
		int realN = (int) Math.floor(n);
		
		// An interval that floors to zero periods, such as 0.5 months, means no increase: one block spans
		// every period.
		if (numRealPeriodsIncrease == 0)
		{
			numRealPeriodsIncrease = realN;
		}
		
		// The starting balance grown over the full term with no deposits; deposit blocks are added
		// to this.
		double netFV = calculator.calculateFutureValue(n, iyr, -1.0*pv, 0);
		double contributedTotal = pv;
		
		int currentN = 0;
		
		// create text for each line representing the contribution 
		StringBuilder contributionLines = new StringBuilder();
		String lineFormat = getString(R.string.savingwithgrowingdeposits_contribution_line);
		// With 24 periods, an interval of 1 year and a 100 deposit with a +10 cash increase, the
		// loop runs twice: 12 deposits of 100, then 12 deposits of 110.
		while (currentN < realN)
		{
			int nForCurrentPMT = numRealPeriodsIncrease;
			
			// if we are adding more periods for the current PMT than exist, trim it down.
			if (currentN + numRealPeriodsIncrease > realN)
			{
				// The last block is cut short so the count never exceeds realN; a 10-month
				// interval over 24 periods gives blocks of 10, 10 and 4.
				nForCurrentPMT = realN - currentN;
			}
			
			// Value of this block's deposits at the end of the block.
			double fvOfPMTs = calculator.calculateFutureValue(nForCurrentPMT, iyr, 0, -1*currentPMT);
			
			// bump up amount paid by x amount of periods * the PMT for that period
			contributedTotal += nForCurrentPMT * currentPMT;
			
			// Periods left after a full-length block. When this is positive, the block's value
			// keeps compounding to the end of the term; a last block that was cut short gives zero
			// or less and is added as is.
			int remainingN = realN - (currentN + numRealPeriodsIncrease);
			
			if (remainingN > 0)
			{
				double agedFVofPMTs = calculator.calculateFutureValue(remainingN, iyr, -1*fvOfPMTs, 0);
				netFV += agedFVofPMTs;
			}
			else
			{
				netFV += fvOfPMTs;
			}
			
			// The count is turned into a string because the line format takes text.
			String contributionLine = String.format(lineFormat,
					nForCurrentPMT + "",
					formatCurrency(currentPMT));
			
			contributionLines.append(contributionLine).append("\n");
			
			// The cash increase adds the same amount each time, while the percent increase
			// compounds: 100 with 5% becomes 105 and then 110.25.
			if (pmtIncreaseIsMoney)
			{
				currentPMT += pmtIncrease;
			}
			else
			{
				currentPMT = currentPMT * (1+(pmtIncrease/100.0));
			}
			
			currentN += nForCurrentPMT;
		}
		
		String resultsFormat = getString(R.string.savingwithgrowingdeposits_results);
		resultsString = String.format(resultsFormat,
				formatCurrency(netFV),
				formatCurrency(contributedTotal),
				formatCurrency(netFV - contributedTotal),
				contributionLines.toString());
		
		revealResultString(resultsString);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_easymode_savingwithgrowingdeposits;
	}
	
	
	@Override
	protected String getEmailResultsBody()
	{
		String format = getString(R.string.savingwithgrowingdeposits_details);
		
		String pmtIncreaseString;
		
		if (isDownPaymentTypeCash())
		{
			pmtIncreaseString = formatCurrency(fieldDownPayment);
		}
		else
		{
			pmtIncreaseString = fieldDownPayment.getText() + "%";
		}
		
		// The plural "s" is chosen by value, so 1 gives "Year" and 2 gives "Years".
		String details = String.format(format,
				formatCurrency(getPV()),
				formatCurrency(getPMTNegative() *-1),
				fieldNIncrease.getText(),
				nIncreaseTypeYears ? "Year" : "Month",
				(doubleValue(fieldNIncrease) > 1.5) ? "s" : "",
				pmtIncreaseString,
				formatPercent(getIYR()/100.0, 3),
				fieldN.getText(),
				nTypeYears ? "Year" : "Month",
				(doubleValue(fieldN) > 1.5) ? "s" : "");
		
		
		return details + resultsString;
	}
	
	@Override
	protected String getEasyMoneyPlannerTitle()
	{
		return getString(R.string.planner_savingwithgrowingdeposits);
	}
	
	public boolean isNIncreaseTypeYears()
	{
		return nIncreaseTypeYears;
	}
	
	public void setNIncreaseTypeYears(boolean nIncreaseTypeYears)
	{
		this.nIncreaseTypeYears = nIncreaseTypeYears;
	}

}
