/*
 * Works out how many monthly payments it takes to clear a loan at a given rate and payment. When
 * an extra amount per payment is entered, it also shows how much sooner the loan clears and how
 * much is saved. onCreateView registers the three required inputs and the optional extra-payment
 * field. calculate reads them through the base getters, asks the calculator for the period count,
 * builds the text into resultsString and reveals it. getEmailResultsBody reuses that stored
 * resultsString, so it reflects the last calculate run.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

public class EasyModeTimeToRepayFragment extends EasyModeBaseFragment {

    protected EditText fieldExtraPMT;
    protected ImageView checkboxExtraPMT;

    private String minPaymentYears;
    private String minPaymentMonths;
    private String minPaymentInterest;
    private String minPaymentTotal;

    private String extraPaymentAmount;
    private String extraPaymentYears;
    private String extraPaymentMonths;
    private String extraPaymentInterest;
    private String extraPaymentTotal;
    private String extraPaymentSavings;
    private String extraPaymentYearsEarlier;
    private String extraPaymentMonthsEarlier;

    boolean nanSolution;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        fieldExtraPMT = (EditText) view.findViewById(R.id.fieldExtraPMT);
        checkboxExtraPMT = (ImageView) view.findViewById(R.id.checkboxExtraPMT);
        // The extra-payment field is mapped to its checkbox image like the others but is not made
        // required, so calculate can run with it empty.
        checkboxesForTextFields.put(fieldExtraPMT, checkboxExtraPMT);

        addRequiredField(fieldIYR);
        addRequiredField(fieldPV);
        addRequiredField(fieldPMT);

        bindRequiredFieldWatchers();

        return view;
    }

    @Override
    protected void calculate() {
        super.calculate();

        double iyr = getIYR();
        double pv = getPV();
        // The payment arrives as a negative cash flow, which is why the totals below multiply by
        // -1 to get a positive amount paid.
        double pmt = getPMTNegative();
        double fv = getFV();

        double n = calculator.calculateNumPeriods(iyr, pv, pmt, fv);

        // Partial periods round up to a whole payment: n = 36.2 gives 37 months, and 37 / 12 shows
        // as "3.08" years. For a NaN n the int cast yields 0, but these strings are only displayed
        // in the non-NaN branch.
        int nInt = (int) Math.ceil(n);
        minPaymentMonths = "" + nInt;
        minPaymentYears = String.format("%.2f", nInt / 12d);

        // The total uses the unrounded n, so it can be less than the payment times the rounded-up
        // month count. Interest is that total minus the amount borrowed.
        double basicTotalPaid = (-1d * pmt) * n;
        minPaymentTotal = formatter.getCurrencyStringFromNumber(basicTotalPaid);
        double basicTotalInterest = basicTotalPaid - pv;
        minPaymentInterest = formatter.getCurrencyStringFromNumber(basicTotalInterest);

        StringBuilder basicResultString = new StringBuilder();

        if (Double.isNaN(n)) {
            // No solution
            basicResultString.append(getString(R.string.howlongtorepay_result_no_solution));
        } else {
            basicResultString.append(String.format(
                    getString(R.string.howlongtorepay_result_basic),
                    minPaymentMonths, (nInt == 1 ? "" : "s"), minPaymentYears, minPaymentTotal, minPaymentInterest));

            // The extra section runs only when the field is non-empty and parses as a double;
            // otherwise the result is the basic text alone.
            if (fieldExtraPMT.getText().length() > 0 && isNumber(fieldExtraPMT.getText().toString())) {
                double pmtExtra = Double.parseDouble(fieldExtraPMT.getText().toString());
                // pmt is negative, so subtracting the extra amount enlarges the outflow: -200 with
                // 50 extra becomes -250.
                double newPMT = pmt - pmtExtra;

                double newN = calculator.calculateNumPeriods(iyr, pv, newPMT, fv);
                int newNInt = (int) Math.ceil(newN);
                extraPaymentMonths = "" + newNInt;
                extraPaymentYears = String.format("%.2f", newNInt / 12d);

                // Months saved are the difference of the rounded-up counts, e.g. 37 - 30 = 7
                // months, shown as "0.58" years.
                int nDifference = nInt - newNInt;

                extraPaymentMonthsEarlier = "" + nDifference;
                extraPaymentYearsEarlier = String.format("%.2f", nDifference / 12d);

                extraPaymentAmount = formatter.getCurrencyStringFromNumber(pmtExtra);

                double newTotalPaid = (-1d * newPMT) * newN;
                extraPaymentTotal = formatter.getCurrencyStringFromNumber(newTotalPaid);

                double newTotalInterest = newTotalPaid - pv;
                extraPaymentInterest = formatter.getCurrencyStringFromNumber(newTotalInterest);

                extraPaymentSavings = formatter.getCurrencyStringFromNumber(basicTotalPaid - newTotalPaid);
                String extraResultString = String.format(
                        getString(R.string.howlongtorepay_result_extra),
                        extraPaymentAmount,
                        extraPaymentMonths,
                        (newNInt == 1 ? "" : "s"),
                        extraPaymentYears,
                        extraPaymentTotal,
                        extraPaymentInterest,
                        extraPaymentSavings,
                        extraPaymentMonthsEarlier, (nDifference == 1 ? "" : "s"),
                        extraPaymentYearsEarlier
                );

                basicResultString.append("\n\n").append(extraResultString);
            }
        }


        resultsString = basicResultString.toString();

        revealResultString(resultsString);
    }

    /**
     * Reports whether Double.parseDouble accepts the text, so calculate skips the extra payment
     * instead of throwing on input such as "." or "-".
     */
    private boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_timetorepay;
    }

    @Override
    protected String getEmailResultsBody() {
        // PV and PMT are parsed again from the field text rather than through the getters, and
        // resultsString is appended as the last calculate left it.
        String loanDetails = String.format(getString(R.string.howlongtorepay_loan_details),
                formatter.getCurrencyStringFromNumber(Double.parseDouble(fieldPV.getText().toString())),
                fieldIYR.getText().toString(),
                formatter.getCurrencyStringFromNumber(Double.parseDouble(fieldPMT.getText().toString()))
        );

        String body = loanDetails + resultsString;
        return body;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_howlongtorepay);
    }
}
