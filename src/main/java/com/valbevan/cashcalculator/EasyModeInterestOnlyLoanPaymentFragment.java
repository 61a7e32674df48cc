package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reuses the loan payment calculation with FV equal to PV, so the principal never amortizes and
 * the payment covers interest only.
 */
public class EasyModeInterestOnlyLoanPaymentFragment extends EasyModeLoanPaymentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Adds IYR, PV and PYR to the required fields of the superclass.
        addRequiredField(fieldIYR);
        addRequiredField(fieldPV);
        addRequiredField(fieldPYR);

        bindRequiredFieldWatchers();

        return view;
    }


    @Override
    protected void calculate() {



        // Set fv.  This screen uses interest-only loans, so FV is the same thing as PV.
        // The PMT that the user is going to make will not be part of the equation.

        fieldFV.setText( fieldPV.getText().toString() );

        super.calculate();

        // I want to display the results in the customary "...your loan with FOO payments..."
        // format, not use the standard "loan paid off" + blah format.

        String resultString = String.format(getString(R.string.interestonlyloanpayment_result),
                paymentString,
                formatCurrencyPV());

        revealResultString(resultString);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_interestonlyloanpayment;
    }


    @Override
    protected String getEmailResultsBody() {
        String loanDetails = String.format(getString(R.string.interestonlyloanpayment_loan_details),
                            formatCurrencyPV(),
                            fieldIYR.getText().toString(),
                            fieldPYR.getText().toString());
        // Rebuilt the same way as on screen, so the email matches the shown result.
        String resultString = String.format(getString(R.string.interestonlyloanpayment_result),
                paymentString,
                formatCurrencyPV());
        String body = loanDetails + resultString;
        return body;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_interestonlyloanpayment);
    }

}
