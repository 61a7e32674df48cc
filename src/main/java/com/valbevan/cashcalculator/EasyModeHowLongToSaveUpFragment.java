/*
 * Solves for how many periods of saving it takes to grow a starting balance plus regular payments,
 * at a yearly interest rate, into a target amount, then shows that count rounded up and divided by
 * 12. onCreateView registers four required fields whose watchers drive calculate, and calculate
 * stores its result text so the email body can append it to the entered details.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EasyModeHowLongToSaveUpFragment extends EasyModeBaseFragment {


    protected String howLongString; // save this for the email message

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Required fields are: interest rate PER YEAR, PV, PMT, FV.
        addRequiredField(fieldIYR);
        addRequiredField(fieldPV);
        addRequiredField(fieldPMT);
        addRequiredField(fieldFV);

        // Bind to detect form completion for accordion-style form expansion.
        bindRequiredFieldWatchers();

        return view;
    }


    @Override
    protected void calculate() {
        super.calculate();
        double iyr = getIYR();
        // The starting balance and deposits are negated so money paid in carries the opposite sign
        // to the positive target fv.
        double pv = -1 * getPV();
        double pmt = getPMTNegative();
        double fv = getFV();

        double n = calculator.calculateNumPeriods(iyr, pv, pmt, fv);

        // Round n up to a whole number of periods, never below zero.
        int nInt = (int) Math.ceil( n );
        // Example: n = 30.2 becomes 31 periods and 31 / 12.0 = 2.58; a negative n such as -3.5
        // ceils to -3 and is clamped to 0.
        if (nInt < 0) nInt = 0;
        double years = nInt / 12.0;

        String fvString = formatCurrency(fv);


        howLongString = String.format(getString(R.string.howlongtosaveup_result),
                nInt,
                years,
                fvString);

        revealResultString(howLongString);
    }


    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_howlongtosaveup);
    }

    @Override
    protected String getEmailResultsBody() {
        String loanDetails = String.format(getString(R.string.howlongtosaveup_loan_details),
                    formatCurrencyPV(),
                    formatCurrencyPMT(),
                    fieldIYR.getText().toString(),
                    formatCurrencyFV());
        String body = loanDetails +
                        howLongString;
        return body;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_howlongtosaveup;
    }

}
