package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Offers two retirement plans: draw the fund down over the retirement years, or live on its
 * interest alone.
 */
public class EasyModeHowMuchToRetireFragment extends EasyModeBaseFragment {

    protected EditText fieldNAfterRetirement;                 // the field for how long the buffer fund should carry the user after retirement
    protected ImageView checkboxNAfterRetirement;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This custom screen has another field not present in the base form.
        fieldNAfterRetirement = (EditText) view.findViewById(R.id.fieldNAfterRetirement);
        checkboxNAfterRetirement = (ImageView) view.findViewById(R.id.checkboxNAfterRetirement);
        // Registering the extra field gives it its own completion checkmark, like the base fields.
        checkboxesForTextFields.put(fieldNAfterRetirement, checkboxNAfterRetirement);

        // The required fields are: PV, N, IYR of the portfolio of investments
        // before retirement, plus PMT and the N "after retirement."
        addRequiredField(fieldPV);
        addRequiredField(fieldN);
        addRequiredField(fieldIYR);
        addRequiredField(fieldPMT);
        addRequiredField(fieldNAfterRetirement);

        // Wait, why doesn't this screen need balloon payment radio buttons?
        //
        // I've defined the problem as follows: the user is saving up a fund now,
        // and wants to have a balloon payment when he retires.  So although the user
        // actually needs his working life filled with amortizing payments and his
        // retired life filled with interest-only payments, his problem is really a
        // balloon payment problem.

        // Bind the form fields for completion detection.
        bindRequiredFieldWatchers();

        return view;
    }


    @Override
    protected void calculate() {
        super.calculate();

        // Set the number of periods per year to 12.
        calculator.setNumPeriodsPerYear(12D);
        int numYearsBeforeRetirement = Integer.parseInt( fieldN.getText().toString() );
        int numYearsAfterRetirement = Integer.parseInt( fieldNAfterRetirement.getText().toString() );
        // Savings today are paid in, so they carry the opposite sign to the amount wanted at
        // retirement and lower the monthly saving needed.
        double pv = -1 * doubleValue(fieldPV);
        double iyr = doubleValue(fieldIYR);
        double pmt = doubleValue(fieldPMT);
        double fv = 0;


        // Years become months, so 30 years is 360 periods at 12 per year.
        double nBeforeRetirement = numYearsBeforeRetirement * 12;
        double nAfterRetirement = numYearsAfterRetirement * 12;


        // Find out how much the user's buffer fund grows.  Is it enough?
        double valueAtRetirementWithoutAdditionalPayments = Math.abs(calculator.calculateFutureValue(
                nBeforeRetirement,
                iyr,
                pv,
                0));

        // Calculate the present value of the amount of future payments, that is, how much
        // value you need to have when you finish saving.
        double valueNeededAtRetirementWithAmortization = Math.abs(calculator.calculatePresentValue(
                nAfterRetirement,
                iyr,
                pmt,
                fv));
        // The payment you need to make to reach this amount.
        double pmtBeforeRetirementWithAmortization = Math.abs(calculator.calculatePayment(
                nBeforeRetirement,
                iyr,
                pv,
                valueNeededAtRetirementWithAmortization));


        // Additional or alternate amounts, for the "nothing but interest"
        // interest-only solution.  The amount needed at retirement is PMT per month
        // times 12, divided by the IYR, since you need enough value to have the PMT
        // payment every year.  Allocate pmtBeforeRetirementInterestOnly per month
        // for this.
        double valueNeededAtRetirementInterestOnly = 12 * pmt / (iyr / 100);
        // The payment you need to make to reach this amount.
        double pmtBeforeRetirementInterestOnly = Math.abs(calculator.calculatePayment(
                nBeforeRetirement,
                iyr,
                pv,
                valueNeededAtRetirementInterestOnly));



        // Display the results.
        String resultsAmortization;

        // Strictly greater; when the growth exactly equals the need, the payment branch runs and
        // shows a payment near zero.
        if (valueAtRetirementWithoutAdditionalPayments > valueNeededAtRetirementWithAmortization)
        {   // The user has enough money in the buffer fund at retirement.
            String format = getString(R.string.howmuchtoretire_results_amortization_requires_no_payments);
            resultsAmortization = String.format(format,
                    formatCurrency(valueNeededAtRetirementWithAmortization),
                    formatCurrency(Math.abs(pmt)),
                    fieldNAfterRetirement.getText(),
                    formatCurrency(Math.abs(pv)),
                    formatPercent(iyr / 100, 3),
                    formatCurrency(valueAtRetirementWithoutAdditionalPayments)
            );

        }
        else
        {   // The user needs to make payments during his actively-employed years.
            // Argument order must match the placeholders of this string, which differs from the
            // no-payments string.
            resultsAmortization = String.format(getString(R.string.howmuchtoretire_results_amortization),
                    formatCurrency(pmtBeforeRetirementWithAmortization),
                    formatCurrency(valueNeededAtRetirementWithAmortization),
                    formatPercent(iyr / 100, 3),
                    formatCurrency(Math.abs(pmt)),
                    fieldNAfterRetirement.getText() );
        }


        // What if the user wants to have interest-only payments during retirement?
        // Find out how much we need in the buffer fund at retirement and how much he
        // needs each month.
        String resultsInterestOnly;
        if (valueAtRetirementWithoutAdditionalPayments > valueNeededAtRetirementInterestOnly)
        {   // The user has enough money in the buffer fund at retirement.
            String format = getString(R.string.howmuchtoretire_results_interestonly_requires_no_payments);
            resultsInterestOnly = String.format(format,
                    formatCurrency(valueNeededAtRetirementInterestOnly),
                    formatCurrency(Math.abs(pmt)),
                    formatPercent(iyr / 100, 3),
                    formatCurrency(Math.abs(pv)),
                    formatPercent(iyr / 100, 3),
                    formatCurrency(valueAtRetirementWithoutAdditionalPayments)
            );

        }
        else
        {   // The user needs to make payments during his working years.
            // fieldN is printed here as the saving period, in years as typed.
            resultsInterestOnly = String.format(getString(R.string.howmuchtoretire_results_interestonly),
                    formatCurrency(pmtBeforeRetirementInterestOnly),
                    fieldN.getText(),
                    formatPercent(iyr / 100, 3),
                    formatCurrency(valueNeededAtRetirementInterestOnly),
                    formatCurrency(Math.abs(pmt)),
                    formatPercent(iyr / 100, 3)
            );
        }


        // Combine both results, each under its own header.
        resultsString = getString(R.string.howmuchtoretire_results_interestonly_header) +
                        resultsInterestOnly +
                        getString(R.string.howmuchtoretire_results_amortization_header) +
                        resultsAmortization;

        revealResultString(resultsString);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_howmuchtoretire;
    }

    @Override
    protected String getEmailResultsBody() {
        return resultsString;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_howmuchtoretire);
    }

}
