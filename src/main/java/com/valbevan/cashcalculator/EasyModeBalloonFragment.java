/*
 * Works out a balloon loan: the payment that clears the loan over its full term, and the balance
 * still owed at an earlier balloon point. It adds a balloon-term field with its own year/month
 * radios to the shared easy-mode form. After the base view is built it registers five required
 * fields. On Calculate it converts both terms to payment periods, gets the payment and the
 * remaining value from the financial calculator, and picks one of three result messages.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

public class EasyModeBalloonFragment extends EasyModeBaseFragment {

    private EditText fieldNBalloon;
    protected RadioButton radioNBalloonYears;
    protected RadioButton radioNBalloonMonths;
    /**
     * True when the balloon term is in years. It is set from the years radio when the view is
     * created and again on each radio click.
     */
    private boolean nBalloonTypeYears;

    private ImageView checkboxNBalloon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        fieldNBalloon = (EditText) view.findViewById(R.id.fieldNBalloon);
        checkboxNBalloon = (ImageView) view.findViewById(R.id.checkboxNBalloon);

        radioNBalloonYears = (RadioButton) view.findViewById(R.id.radioNBalloonYears);
        radioNBalloonMonths = (RadioButton) view.findViewById(R.id.radioNBalloonMonths);
        // Seeds the flag from the layout's initial radio state, because no click has happened yet.
        setNBalloonTypeYears(radioNBalloonYears.isChecked());
        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                setNBalloonTypeYears(rb.equals(radioNBalloonYears));
            }
        };
        radioNBalloonYears.setOnClickListener(radioListener);
        radioNBalloonMonths.setOnClickListener(radioListener);
        // The balloon field is not part of EasyModeBaseFragment creation, must be added here
        checkboxesForTextFields.put(fieldNBalloon, checkboxNBalloon);

        // The balloon checkbox must already be in the map when bindRequiredFieldWatchers runs, or
        // the watcher for that field is built with a null checkbox.
        addRequiredField(fieldN);
        addRequiredField(fieldIYR);
        addRequiredField(fieldPV);
        addRequiredField(fieldPYR);
        addRequiredField(fieldNBalloon);
        bindRequiredFieldWatchers();

        return view;
    }

    /**
     * Converts the balloon term to payment periods the same way getRealN does for the loan term:
     * years become months, then months scale by payments per year over 12. For 7 years at 12 a
     * year: 7 × 12 = 84, and 84 × 12 / 12 = 84. At 26 a year it is 84 × 26 / 12 = 182. An empty
     * PYR field reads as 0 and gives 0 periods.
     */
    public double getRealNBalloon() {
        double n = doubleValue(fieldNBalloon);
        double pyr = 12.0;
        if(fieldPYR != null) {
            pyr = doubleValue(fieldPYR);
        }
        if(isNBalloonTypeYears()) {
            n *= 12.0;
        }

        return n * pyr / 12.0;
    }

    @Override
    protected void calculate() {
        super.calculate();

        double n = getRealN();
        double iYR = getIYR();
        double pv = -1 * getPV(); //tvm financial calculator uses negative cash amounts
        double fv = 0;
        double nBalloon = getRealNBalloon();
        // The payment covers the full term with nothing left at the end (fv 0). That same payment
        // is then run for only nBalloon periods, and the value left over is the balloon amount,
        // shown as a positive number.
        double pmt = calculator.calculatePayment(n, iYR, pv, fv);
        double futureValue = Math.abs(calculator.calculateFutureValue(nBalloon, iYR, pv, pmt));

        // Terms are compared as whole periods, so 360 and 360.4 both floor to 360 and count as a
        // balloon at the full term, which leaves nothing owed. A balloon past the term has no
        // result, and only an earlier balloon shows the payment and balance.
        int nInt = (int) Math.floor(n);
        int nBalloonInt = (int) Math.floor(nBalloon);
        if(nInt == nBalloonInt) {
            String zeroAmount = getString(R.string.balloon_zeroresult);
            String zeroStr = formatCurrency(0);
            resultsString = String.format(zeroAmount, zeroStr);
        } else if(nBalloon > n) {
            String zeroAmount = getString(R.string.balloon_noresult);
            String zeroStr = formatCurrency(0);
            resultsString = String.format(zeroAmount, zeroStr);
        } else {
            // The plural suffix follows the balloon field's raw number, so 1 year reads singular
            // and 1.5 years plural. The loan term gets no suffix in this message.
            String results = getString(R.string.balloon_results);
            resultsString = String.format(results,
                    fieldN.getText(),
                    (nTypeYears ? "Year" : "Month"),
                    formatCurrency(pmt),
                    fieldNBalloon.getText(),
                    (nBalloonTypeYears ? "Year" : "Month"),
                    (doubleValue(fieldNBalloon) != 1.0 ? "s" : ""),
                    formatCurrency(futureValue)
            );
        }

        revealResultString(resultsString);
    }

    protected int getLayoutId() {
        return R.layout.fragment_easymode_balloon;
    }

    /**
     * The email text is the loan inputs followed by the results string from the most recent
     * Calculate.
     */
    protected String getEmailResultsBody() {
        String loanDetails = String.format(getString(R.string.balloon_details),
                formatCurrency(getPV()),
                formatPercent(getIYR() / 100, 3),
                fieldN.getText(),
                (nTypeYears ? "Year" : "Month"),
                (doubleValue(fieldN) != 1.0 ? "s" : ""),
                fieldNBalloon.getText(),
                (nBalloonTypeYears ? "Year" : "Month"),
                (doubleValue(fieldNBalloon) != 1.0 ? "s" : ""),
                fieldPYR.getText()
                );
        String body = loanDetails + resultsString;
        return body;
    }

    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_balloon);
    }

    public boolean isNBalloonTypeYears() {
        return nBalloonTypeYears;
    }

    public void setNBalloonTypeYears(boolean nBalloonTypeYears) {
        this.nBalloonTypeYears = nBalloonTypeYears;
    }

}
