package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

/**
 * Easy-mode screen that moves an amount across N years of inflation, in the direction chosen by
 * two radio buttons.
 */
public class EasyModeFutureInflationFragment extends EasyModeBaseFragment {

    protected RadioButton radioInflationDirectionNowToThen, radioInflationDirectionThenToNow;
    /**
     * Mirrors which direction button is checked; calculate() reads it to pick the formula and the
     * result text.
     */
    private boolean inflationDirectionIsNowToThen;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Required fields: PV, IYR and N.
        addRequiredField(fieldPV);
        addRequiredField(fieldIYR);
        addRequiredField(fieldN);

        // Find and bind the radio buttons.
        radioInflationDirectionNowToThen = (RadioButton) view.findViewById(R.id.radioInflationDirectionNowToThen);
        radioInflationDirectionThenToNow = (RadioButton) view.findViewById(R.id.radioInflationDirectionThenToNow);

        // Set initial flag.
        setInflationDirectionIsNowToThen( radioInflationDirectionNowToThen.isChecked() );

        // Click behavior for the radio buttons.
        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                // Any click other than the now-to-then button counts as then-to-now.
                if (rb.equals(radioInflationDirectionNowToThen))
                    setInflationDirectionIsNowToThen(true);
                else
                    setInflationDirectionIsNowToThen(false);
            }
        };
        radioInflationDirectionNowToThen.setOnClickListener(radioListener);
        radioInflationDirectionThenToNow.setOnClickListener(radioListener);

        // Required flags for detecting form completion accordion-style.
        bindRequiredFieldWatchers();

        return view;
    }



    @Override
    protected void calculate() {
        super.calculate();

        // The user fills out present value or future value, and the number of years,
        // and enters an inflation rate.  Then, the app solves for the other one.
        // For example, the user fills out present value = $150 and iyr = 1%, due in n = 10 years.
        // The user wants to see what that $150 is worth in ten years.
        // The app calculates future value FV = $167.98.
        //
        // OR, the user fills out future value = $167.98 and iyr = 1%, due in n = 10 years.
        // The user wants to see what that $167.98 was worth ten years ago.
        // The app calculates present value PV = $150.
        //
        // No iteration! I can just calculate the single value in question.
        // N is whole years.  Everything is yearly, so period-per-year is 1.

        // Pull the data from the fields into primitives.
        double n = doubleValue(fieldN);             // years
        double iyr = getIYR();                  // inflation rate per ONE year
        double pmt = 0;
        // Saved because the calculator is shared; this yearly calculation must hand back the
        // periods-per-year it found.
        double oldPYR = calculator.getNumPeriodsPerYear();
        calculator.setNumPeriodsPerYear(1);
        if (inflationDirectionIsNowToThen)
        {   // The user puts in the present value and asks what it is worth in N years.
            double pv = -1 * getPV(); // the user enters a positive number; PV should be negative
            double fv = calculator.calculateFutureValue(n, iyr, pv, pmt);
            String format = getString(R.string.futureinflation_now_to_then);
            // Argument order must match the placeholders in this string, which differs from the
            // then-to-now string.
            resultsString = String.format(format,
                    formatCurrency(Math.abs(pv)),
                    formatCurrency(fv),
                    fieldN.getText(),
                    formatPercent(iyr / 100, 3));
        }
        else
        {   // The user puts in a FUTURE value and asks what it was worth N years ago.
            // In this direction the amount typed into the PV field is treated as the future value.
            double fv = -1 * getPV(); // the user enters a positive number; FV should be negative
            double pv = calculator.calculatePresentValue(n, iyr, pmt, fv);
            String format = getString(R.string.futureinflation_then_to_now);
            resultsString = String.format(format,
                    formatPercent(iyr / 100, 3),
                    fieldN.getText(),
                    formatCurrency(Math.abs(fv)),
                    formatCurrency(pv));
        }

        revealResultString(resultsString);
        // Put the caller's periods-per-year back only after the result is shown.
        calculator.setNumPeriodsPerYear(oldPYR);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_futureinflation;
    }

    @Override
    protected String getEmailResultsBody() {
        return resultsString;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_futureinflation);
    }

    public boolean isInflationDirectionIsNowToThen() {
        return inflationDirectionIsNowToThen;
    }

    public void setInflationDirectionIsNowToThen(boolean inflationDirectionIsNowToThen) {
        this.inflationDirectionIsNowToThen = inflationDirectionIsNowToThen;
    }
}
