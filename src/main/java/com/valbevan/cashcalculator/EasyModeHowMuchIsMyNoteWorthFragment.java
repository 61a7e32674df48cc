package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

/**
 * Values a note as today's worth of its remaining monthly payments plus an optional balloon at the
 * end.
 */
public class EasyModeHowMuchIsMyNoteWorthFragment extends EasyModeBaseFragment {

    protected RadioButton radioBalloonYes, radioBalloonNo;
    protected boolean balloonPayment;     // that's true iff the user has a very large payment at the end
    /**
     * Kept from the last calculate() so the email body reports the same month count.
     */
    protected int numMonths;
    protected String resultString;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The required fields are: PMT (the monthly payment), N, IYR and FV.
        // IYR, I assert, will always be annual even though it's a monthly rate, since it's
        // customary to discuss interest rate in determining the value of a loan.
        addRequiredField(fieldPMT);
        addRequiredField(fieldN);
        addRequiredField(fieldIYR);
        addRequiredField(fieldFV);

        // The radio buttons control whether "fv" is entered or 0.
        radioBalloonYes = (RadioButton) view.findViewById(R.id.radioBalloonYes);
        radioBalloonNo = (RadioButton) view.findViewById(R.id.radioBalloonNo);
        // The layout may lack these buttons; FV then stays editable and no listener is attached.
        if (radioBalloonYes != null && radioBalloonNo != null) {

            final EasyModeHowMuchIsMyNoteWorthFragment fragment = this;

            View.OnClickListener radioListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;

                    // Allow the user to type "fv" only if "yes" is checked.
                    if (rb == radioBalloonYes) {
                        fragment.fieldFV.setEnabled(true);
                        // Cleared so the user must type the balloon amount; "0" keeps the required
                        // FV field filled when there is none.
                        fragment.fieldFV.setText("");
                    }
                    else {  // The radio button might be radioNo.
                        fragment.fieldFV.setEnabled(false);
                        fragment.fieldFV.setText("0");
                    }
                }
            };
            radioBalloonYes.setOnClickListener(radioListener);
            radioBalloonNo.setOnClickListener(radioListener);
        }


        bindRequiredFieldWatchers();

        return view;
    }		// close onCreateView

    @Override
    protected void calculate() {
        super.calculate();

        // Set the number of periods per year to 12.
        calculator.setNumPeriodsPerYear(12D);

        // Get and convert N to MONTHS.
        numMonths = Integer.parseInt(fieldN.getText().toString());
        if (isNTypeYears()) numMonths *= 12;

        double pmt = doubleValue(fieldPMT);
        double iyr = doubleValue(fieldIYR);
        double fv = doubleValue(fieldFV);
        // Payment and balloon are negated as money coming in, so the result is what the note is
        // worth now.
        double pv = calculator.calculatePresentValue(numMonths, iyr, -1 * pmt, -1 * fv);

        // Display the results.
        resultString = String.format(getString(R.string.howmuchismynoteworth_result),
                formatCurrency(pv));
        revealResultString(resultString);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_howmuchismynoteworth;
    }

    @Override
    protected String getEmailResultsBody() {
        String scenarioDetails = String.format(getString(R.string.howmuchismynoteworth_scenario_details),
                numMonths,
                formatCurrency(fieldPMT),
                formatCurrency(doubleValue(fieldFV)),
                fieldIYR.getText().toString());
        String body = scenarioDetails +
                      resultString;
        return body;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_howmuchismynoteworth);
    }

}
