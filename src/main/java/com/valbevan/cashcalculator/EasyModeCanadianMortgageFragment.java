/*
 * Works out a Canadian-style mortgage payment, where interest compounds cYR times a year but
 * payments are made pYR times a year. It adds a compounding-frequency field to the shared form and
 * makes six fields required. On Calculate it converts the quoted rate to an effective yearly rate
 * at the compounding frequency, then back to a nominal rate at the payment frequency, and computes
 * the payment with that rate.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

public class EasyModeCanadianMortgageFragment extends EasyModeBaseFragment {

    protected EditText fieldCYR;
    protected ImageView checkboxCYR;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_canadianmortgage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        fieldCYR = (EditText) view.findViewById(R.id.fieldCYR);
        checkboxCYR = (ImageView) view.findViewById(R.id.checkboxCYR);
        // The CYR field is not part of EasyModeBaseFragment creation, must be added here
        checkboxesForTextFields.put(fieldCYR, checkboxCYR);


        addRequiredField(fieldN);
        addRequiredField(fieldIYR);
        addRequiredField(fieldPV);
        addRequiredField(fieldFV);
        addRequiredField(fieldPYR);
        addRequiredField(fieldCYR);
        bindRequiredFieldWatchers();

        return view;
    }

    @Override
    protected void calculate() {
        super.calculate();
        double n = getRealN();
        double iYR = getIYR();
        // Here the amount owed stays positive and the future value is negated. The payment's sign
        // is dropped with Math.abs when shown.
        double pv = getPV();
        double fv = -1 * getFV();
        double pYR = getPYR();
        double cYR = doubleValue(fieldCYR);
        // Empty or zero frequencies read as 0 and take the error message instead of the
        // conversion.
        if(pYR > 0 && cYR > 0) {
            // // Canadian Mortgage Algorithm:
            // 1. calculate the effective yearly rate with the periods per year set to cYR
            calculator.setNumPeriodsPerYear(cYR);
            calculator.setRegisterIYR(iYR);
            double eIYR = calculator.calculateEffectiveYearlyRate();
            // 2. find the nominal yearly rate for that effective rate with the periods per year set to pYR
            calculator.setNumPeriodsPerYear(pYR);
            calculator.setRegisterEffectiveIYR(eIYR);
            double iYR2 = calculator.calculateNominalYearlyRate();
            // 3. calculate PMT with 1 and 2 above:
            double pmt = calculator.calculatePayment(n, iYR2, pv, fv);
            resultsString = String.format(getString(R.string.canadianmortgage_results), formatCurrency(Math.abs(pmt)));
        } else {
            resultsString = getString(R.string.canadianmortgage_errorzeros);
        }

        revealResultString(resultsString);
    }

    protected String getEmailResultsBody() {
        String details = String.format(getString(R.string.canadianmortgage_details),
                formatCurrency(getPV()),
                formatPercent(getIYR() / 100, 3),
                fieldN.getText(),
                (nTypeYears ? "Year" : "Month"),
                (doubleValue(fieldN) != 1 ? "s" : ""),
                fieldPYR.getText(),
                fieldCYR.getText(),
                formatCurrency(getFV())
        );
        // The inputs are followed by the results string from the most recent Calculate.
        return details + resultsString;
    }

    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_canadianmortgage);
    }

}
