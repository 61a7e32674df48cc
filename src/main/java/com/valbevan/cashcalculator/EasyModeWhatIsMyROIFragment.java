/*
 * Finds the yearly rate of return implied by a starting amount, a run of regular payments and an
 * end amount, each marked as paid or received. onCreateView wires three pay/receive radio pairs
 * and a payment-frequency group through click listeners that write flags and labels onto the
 * fragment. calculate uses those flags to sign the field values, sets the calculator's payments
 * per year and asks it for the rate. When every amount points the same way, it shows an error
 * instead. getEmailResultsBody repeats the inputs with their labels and appends the last
 * resultsString.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

public class EasyModeWhatIsMyROIFragment extends EasyModeBaseFragment {

    /**
     * Radios and strings that store the state of whether this is something you pay or receive.
     *
     */
    protected RadioButton radioPVPay, radioPVReceive;
    protected String pvVerbString;
    /**
     * A true flag means the amount is paid, and calculate enters it as a negative number.
     */
    protected boolean pvIsNegative;

    protected RadioButton radioPMTPay, radioPMTReceive;
    protected String pmtVerbString;
    protected boolean pmtIsNegative;

    protected RadioButton radioFVPay, radioFVReceive;
    protected String fvVerbString;
    protected boolean fvIsNegative;

    /**
     * Payments per year handed to the calculator; the matching button text is kept for the email
     * summary.
     */
    private int numPaymentsPerYear;
    private String numPaymentsPerYearString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

        addRequiredField(fieldPV);
		addRequiredField(fieldN);
		addRequiredField(fieldPMT);
        addRequiredField(fieldFV);

        // The listeners below write the flags and verb strings through this reference.
        final EasyModeWhatIsMyROIFragment fragment = this;

        final RadioButton buttonPVPay;
        final RadioButton buttonPVReceive;
        buttonPVPay = (RadioButton) view.findViewById(R.id.radioPVPay);
        buttonPVReceive = (RadioButton) view.findViewById(R.id.radioPVReceive);

        // Default PV to negative
        pvIsNegative = true;
        View.OnClickListener radioListenerPV = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == buttonPVReceive) {
                    fragment.pvIsNegative = false;
                    fragment.pvVerbString = "receive";
                } else {
                    fragment.pvIsNegative = true;
                    fragment.pvVerbString = "pay";
                }
            }
        };

        buttonPVPay.setOnClickListener(radioListenerPV);
        buttonPVReceive.setOnClickListener(radioListenerPV);

        final RadioButton buttonPMTPay;
        final RadioButton buttonPMTReceive;
        buttonPMTPay = (RadioButton) view.findViewById(R.id.radioPMTPay);
        buttonPMTReceive = (RadioButton) view.findViewById(R.id.radioPMTReceive);

        // pmtIsNegative and fvIsNegative keep Java's default false, meaning received, until one of
        // their radios is clicked; the verb strings stay null until a click.
        View.OnClickListener radioListenerPMT = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == buttonPMTReceive) {
                    fragment.pmtIsNegative = false;
                    fragment.pmtVerbString = "receive";
                } else {
                    fragment.pmtIsNegative = true;
                    fragment.pmtVerbString = "pay";
                }
            }
        };

        buttonPMTPay.setOnClickListener(radioListenerPMT);
        buttonPMTReceive.setOnClickListener(radioListenerPMT);

        final RadioButton buttonFVPay;
        final RadioButton buttonFVReceive;
        buttonFVPay = (RadioButton) view.findViewById(R.id.radioFVPay);
        buttonFVReceive = (RadioButton) view.findViewById(R.id.radioFVReceive);

        View.OnClickListener radioListenerFV = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == buttonFVReceive) {
                    fragment.fvIsNegative = false;
                    fragment.fvVerbString = "receive";
                } else {
                    fragment.fvIsNegative = true;
                    fragment.fvVerbString = "pay";
                }
            }
        };

        buttonFVPay.setOnClickListener(radioListenerFV);
        buttonFVReceive.setOnClickListener(radioListenerFV);

        final RadioButton buttonMonthly;
        final RadioButton buttonQuarterly;
        final RadioButton buttonTwiceYearly;
        final RadioButton buttonYearly;

        buttonMonthly = (RadioButton) view.findViewById(R.id.radioPaymentFrequencyMonthly);
        buttonQuarterly = (RadioButton) view.findViewById(R.id.radioPaymentFrequencyQuarterly);
        buttonTwiceYearly = (RadioButton) view.findViewById(R.id.radioPaymentFrequencyTwiceYearly);
        buttonYearly = (RadioButton) view.findViewById(R.id.radioPaymentFrequencyYearly);

        // Default monthly
        numPaymentsPerYear = 12;
        numPaymentsPerYearString = "Monthly";

        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton)v;
                // The label comes from the clicked button's text, while the count is chosen by
                // which button was clicked; any other view falls back to 12.
                fragment.numPaymentsPerYearString = rb.getText().toString();
                if (v == buttonMonthly) {
                    fragment.numPaymentsPerYear = 12;
                } else if (v == buttonQuarterly) {
                    fragment.numPaymentsPerYear = 4;
                } else if (v == buttonTwiceYearly) {
                    fragment.numPaymentsPerYear = 2;
                } else if (v == buttonYearly) {
                    fragment.numPaymentsPerYear = 1;
                } else {
                    fragment.numPaymentsPerYear = 12;
                }
            }
        };
        buttonMonthly.setOnClickListener(radioListener);
        buttonQuarterly.setOnClickListener(radioListener);
        buttonTwiceYearly.setOnClickListener(radioListener);
        buttonYearly.setOnClickListener(radioListener);
		
		bindRequiredFieldWatchers();

		return view;
	}

    private boolean hasValidPayReceiveSettings() {
        // False when all three amounts are paid or all three are received. With every cash flow of
        // the same sign, no rate can balance them, so calculate shows an error instead.
        return !((pvIsNegative && pmtIsNegative && fvIsNegative) || (!pvIsNegative && !pmtIsNegative && !fvIsNegative));
    }

	@Override
	protected void calculate() {
		super.calculate();

        if (hasValidPayReceiveSettings()) {
            calculator.setNumPeriodsPerYear(numPaymentsPerYear);

            // The period count is read with Integer.parseInt, so only whole-number text parses;
            // the other fields go through doubleValue.
            int n   = Integer.parseInt(fieldN.getText().toString());
            double pv  = doubleValue(fieldPV);
            // The fields hold magnitudes and the sign is applied here, so 500 marked paid becomes
            // -500.
            if (pvIsNegative) {
                pv *= -1d;
            }
            double pmt = doubleValue(fieldPMT);
            if (pmtIsNegative) {
                pmt *= -1d;
            }
            double fv  = doubleValue(fieldFV);
            if (fvIsNegative) {
                fv *= -1d;
            }
            // The calculator returns the rate as a percentage, so it is divided by 100 before
            // formatPercent shows it to three decimals; e.g. 5.25 becomes 0.0525.
            double iyr = calculator.calculatePercentageYearlyRate(n, pv, pmt, fv);

            resultsString = String.format(getString(R.string.whatismyroi_result), formatPercent(iyr / 100d, 3));
        } else {

            String error;
            // Invalid settings mean all three flags agree, so the PV flag alone tells whether
            // everything is pay or everything is receive.
            if (pvIsNegative) {
                error = getString(R.string.whatismyroi_error_all_values_pay);
            } else {
                error = getString(R.string.whatismyroi_error_all_values_receive);
            }
            resultsString = String.format(getString(R.string.whatismyroi_error), error);
        }
		revealResultString(resultsString);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_whatismyroi;
    }

    @Override
    protected String getEmailResultsBody() {
        // Each amount is labelled Paid or Received from its flag. The frequency label is the text
        // of the last clicked frequency button, or "Monthly" if none was clicked.
        String paid = "Paid";
        String received = "Received";
        String scenarioDetails = getString(R.string.whatismyroi_scenario_details);
        scenarioDetails = String.format(scenarioDetails,
                formatCurrency(fieldPV),
                pvIsNegative ? paid : received,
                fieldN.getText().toString(),
                formatCurrency(fieldPMT),
                pmtIsNegative ? paid : received,
                numPaymentsPerYearString,
                formatCurrency(fieldFV),
                fvIsNegative ? paid : received
                );
        String body = scenarioDetails + resultsString;
        return body;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_whatismyroi);
    }
}
