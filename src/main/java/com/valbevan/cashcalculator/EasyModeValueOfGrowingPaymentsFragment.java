/*
 * Finds the present value of monthly payments that step up at fixed intervals, either by a cash
 * amount or by a percentage. onCreateView wires the interval field, its years/months radios and
 * the required inputs. The interval unit is kept in nIncreaseTypeYears, while the increase amount
 * and its cash-or-percent type come from the base class's down-payment field and type. calculate
 * walks the term in blocks of equal payment, values each block at period 0 and sums them. It lists
 * each block's length and payment in resultsString, which getEmailResultsBody appends to a summary
 * of the inputs.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

public class EasyModeValueOfGrowingPaymentsFragment extends EasyModeBaseFragment {

	protected ImageView checkboxNIncrease;
    protected EditText fieldNIncrease;
    protected RadioButton radioNIncreaseYears, radioNIncreaseMonths;
    
    private boolean nIncreaseTypeYears;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		this.fieldNIncrease = (EditText) view.findViewById(R.id.fieldNIncrease);
		this.checkboxNIncrease = (ImageView) view.findViewById(R.id.checkboxNIncrease);

        this.radioNIncreaseYears = (RadioButton) view.findViewById(R.id.radioNIncreaseYears);
        this.radioNIncreaseMonths = (RadioButton) view.findViewById(R.id.radioNIncreaseMonths);

        // The unit flag starts from the years radio's checked state in the layout. After that,
        // each click sets it true only when the clicked button is the years radio.
        setNIncreaseTypeYears(radioNIncreaseYears.isChecked());

        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton)v;
                setNIncreaseTypeYears(rb.equals(radioNIncreaseYears));
            }
        };
        this.radioNIncreaseYears.setOnClickListener(radioListener);
        this.radioNIncreaseMonths.setOnClickListener(radioListener);
		
		checkboxesForTextFields.put(fieldNIncrease, checkboxNIncrease);

        addRequiredField(fieldN);
        addRequiredField(fieldIYR);
		addRequiredField(fieldPMT);
        addRequiredField(fieldNIncrease);
        // The down-payment field is reused here as the size of each payment increase.
        addRequiredField(fieldDownPayment);
		
		bindRequiredFieldWatchers();

		return view;
	}
	
	@Override
	protected void calculate() {
		super.calculate();
		
		double n    = getRealN();
        double iyr  = getIYR();
        double originalPMT = -1 * getPMTNegative();
        int periodMultiplier = 1;
        if (isNIncreaseTypeYears()) {
            periodMultiplier = 12;
        }
        double nIncrease = doubleValue(fieldNIncrease);
        // The interval becomes whole periods: 1.5 years gives floor(1.5 * 12) = 18, and 2.5 months
        // gives 2.
        int numRealPeriodsIncrease = (int) Math.floor(nIncrease * periodMultiplier);

        double pmtIncrease = doubleValue(fieldDownPayment);
        boolean pmtIncreaseIsMoney = isDownPaymentTypeCash();


        double currentPMT = originalPMT;
        double netPV = 0;
        int currentN = 0;

        int realN = (int) Math.floor(n);
        int nForCurrentPMT;

        // An interval that floors to 0 periods makes the whole term a single block at the
        // original payment. This also keeps the loop from advancing by 0 periods forever.
        if (numRealPeriodsIncrease == 0) {
            numRealPeriodsIncrease = realN;
        }

        StringBuilder contributionLines = new StringBuilder();

        String lineFormat = getString(R.string.valueofgrowingpayments_contribution_line);

        while (currentN < realN) {
            nForCurrentPMT = numRealPeriodsIncrease;
            // The last block is cut to the periods left: with 30 periods and a 12-period interval,
            // the blocks are 12, 12 and 6.
            if (currentN + numRealPeriodsIncrease > realN) {
                nForCurrentPMT = realN - currentN;
            }
            // Each block is valued as a level run of nForCurrentPMT payments at the current
            // amount, with no lump sum at the end.
            double pvOfPMTs = calculator.calculatePresentValue(nForCurrentPMT, iyr, -1 * currentPMT, 0d);

            if (currentN > 0) {
                // A later block's value is passed as a future value currentN periods out with no
                // payments, bringing it back to period 0 before it is added.
                double agedPVofPMTs = calculator.calculatePresentValue(currentN, iyr, 0d, -1 * pvOfPMTs);
                netPV += agedPVofPMTs;
            } else {
                netPV += pvOfPMTs;
            }

            String contributionLine = String.format(lineFormat,
                    "" + nForCurrentPMT,
                    formatCurrency(currentPMT)
            );
            contributionLines.append(contributionLine).append("\n");

            // The increase is applied after the block is recorded, so the first block always uses
            // the original payment. With 100 and 10% the next blocks pay 110, then 121; with cash
            // 10 they pay 110, then 120.
            if (pmtIncreaseIsMoney) {
                currentPMT += pmtIncrease;
            } else {
                currentPMT *= ( 1 + ( pmtIncrease / 100));
            }

            currentN+=nForCurrentPMT;
        }
        String resultsFormat = getString(R.string.valueofgrowingpayments_results);
        resultsString = String.format(resultsFormat, formatCurrency(netPV), formatPercent(iyr / 100d, 3), contributionLines.toString());
		
		revealResultString(resultsString);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_valueofgrowingpayments;
    }

    @Override
    protected String getEmailResultsBody() {
        String details = getString(R.string.valueofgrowingpayments_details);
        String pmtIncreaseString;
        if (isDownPaymentTypeCash()) {
            pmtIncreaseString = formatCurrency(fieldDownPayment);
        } else {
            pmtIncreaseString = fieldDownPayment.getText() + "%";
        }
        // A plural "s" is added when a value exceeds 1.5, so 1 reads singular and 2 plural. The
        // unit words come from the years flags.
        details = String.format(details,
                formatCurrency(getPMTNegative() * -1),
                fieldNIncrease.getText(),
                isNIncreaseTypeYears() ? "Year" : "Month",
                (doubleValue(fieldNIncrease) > 1.5) ? "s" : "",
                pmtIncreaseString,
                fieldN.getText(),
                isNTypeYears() ? "Year" : "Month",
                (doubleValue(fieldN) > 1.5) ? "s" : "",
                formatPercent(getIYR() / 100d, 3)
                );

        return details + resultsString;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_valueofgrowingpayments);
    }

    public boolean isNIncreaseTypeYears() {
        return nIncreaseTypeYears;
    }

    public void setNIncreaseTypeYears(boolean nIncreaseTypeYears) {
        this.nIncreaseTypeYears = nIncreaseTypeYears;
    }

}
