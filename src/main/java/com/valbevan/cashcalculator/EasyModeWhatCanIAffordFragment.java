/*
 * Works out the highest price affordable from a monthly payment, rate, term and down payment.
 * calculate turns the payment into a loan amount with the calculator, adds the down payment and
 * reveals the text. It also stores the three formatted amounts, which getEmailResultsBody reuses
 * after the input summary, so the email needs a prior calculate run.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EasyModeWhatCanIAffordFragment extends EasyModeBaseFragment {
	
	private String totalPrice;
	private String downPayment;
	private String loanAmount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

        addRequiredField(fieldN);
        addRequiredField(fieldDownPayment);
		addRequiredField(fieldIYR);
		addRequiredField(fieldPMT);
		
		bindRequiredFieldWatchers();

        return view;
	}

    @Override
    protected void calculate() {
        super.calculate();

        double n   = getRealN();
        double iyr = getIYR();
        double pmt = getPMTNegative();
        double fv  = getFV();
        double downPaymentValue = getDownPayment();

        // Payments are treated as monthly here, so the calculator's per-year setting is fixed at
        // 12 before solving.
        calculator.setNumPeriodsPerYear(12);
        double pv = calculator.calculatePresentValue(n, iyr, pmt, fv);

        downPaymentValue = calculateDownPaymentFromValue(downPaymentValue, pv);

        double youCanAfford = pv + downPaymentValue;

        totalPrice  = formatter.getCurrencyStringFromNumber(youCanAfford);
        downPayment = formatter.getCurrencyStringFromNumber(downPaymentValue);
        loanAmount  = formatter.getCurrencyStringFromNumber(pv);

        String resultString = String.format(getString(R.string.whatcaniaffordtobuy_result), totalPrice, downPayment, loanAmount);

        revealResultString(resultString);
	}

    /**
     * For a percentage, the down payment is that share of the total price, not of the loan. With a
     * loan of 80,000 and 20%, total = 100 / 80 * 80,000 = 100,000, so the down payment is 20,000.
     * A cash value passes through unchanged.
     */
    private double calculateDownPaymentFromValue(double downPaymentValue, double pv) {
        if (!isDownPaymentTypeCash()) {
            // If is a percentage, calculate the amount from the percentage
            // The percentage is of the total price, not of the loan amount.
            double totalAmount = (100d / (100d - downPaymentValue)) * pv;
            downPaymentValue = totalAmount - pv;
        }
        return downPaymentValue;
    }

    @Override
	protected int getLayoutId() {
		return R.layout.fragment_easymode_whatcaniaffordtobuy;
	}

    @Override
    protected String getEmailResultsBody() {
        String loanDetails = String.format(
                getString(R.string.whatcaniaffordtobuy_loan_details),
                formatCurrencyPMT(),
                fieldIYR.getText().toString(),
                isDownPaymentTypeCash() ? formatCurrencyDownPayment() : fieldDownPayment.getText() + "%",
                fieldN.getText().toString(), (isNTypeYears() ? "Years" : "Months")
        );
        // The result line is rebuilt from the strings stored by calculate, so it matches what was
        // shown on screen.
        String resultString = String.format(getString(R.string.whatcaniaffordtobuy_result), totalPrice, downPayment, loanAmount);
        String body = loanDetails + resultString;
        return body;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_whatcaniaffordtobuy);
    }
}
