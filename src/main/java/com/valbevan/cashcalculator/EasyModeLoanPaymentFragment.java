/*
 * Loan payment calculator screen built on EasyModeBaseFragment. onCreateView marks term, rate,
 * present value, future value and payments per year as required and wires two balloon radio
 * buttons that lock the future-value field at zero or free and clear it. calculate passes the
 * entered values to the shared calculator with the future value negated and shows the payment's
 * absolute value, keeping the formatted text in paymentString. getEmailResultsBody reuses that
 * text with the loan details and adds a balloon line only when the future value is positive.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

public class EasyModeLoanPaymentFragment extends EasyModeBaseFragment {
    
    /**
     * Set by calculate and read by getEmailResultsBody, so the email repeats the last computed
     * payment.
     */
    protected String paymentString;
    protected boolean balloonPayment;
    
    protected boolean alreadySetContentView;
    protected RadioButton radioBalloonYes;
    protected RadioButton radioBalloonNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addRequiredField(fieldN);
        addRequiredField(fieldIYR);
        addRequiredField(fieldPV);
        addRequiredField(fieldFV);
        addRequiredField(fieldPYR);
        // Called after all five fields are registered, so the watchers cover each one.
        bindRequiredFieldWatchers();
        
        radioBalloonYes = (RadioButton) view.findViewById(R.id.radioBalloonYes);
        radioBalloonNo = (RadioButton) view.findViewById(R.id.radioBalloonNo);
        
        // getLayoutId is protected and can be overridden, so a layout may lack these buttons; the
        // toggle is then not wired and the future-value field stays editable.
        if(radioBalloonYes != null && radioBalloonNo != null){
            EasyModeLoanPaymentFragment fragment = this;
            
            View.OnClickListener radioListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    RadioButton rb = (RadioButton)v;
                    // Choosing Yes fixes the future value at 0 and locks the field; choosing No
                    // unlocks it and clears it for a new entry.
                    if(rb == fragment.radioBalloonYes){
                        fragment.fieldFV.setEnabled(false);
                        fragment.fieldFV.setText("0");
                    }else{
                        fragment.fieldFV.setEnabled(true);
                        fragment.fieldFV.setText("");
                    }
                }
            };
                
            radioBalloonYes.setOnClickListener(radioListener);
            radioBalloonNo.setOnClickListener(radioListener);
        }
        
        return view;
    }
    
    @Override
    protected void calculate(){
        
        super.calculate();
        
        double n = getRealN();
        double iyr = getIYR();
        double pv = getPV();
        // The entered future value is sign-flipped before the call: a 2000 entry is passed as
        // -2000, alongside the present value as entered.
        double fv = getFV() * -1.0;
        double pmt = calculator.calculatePayment(n, iyr, pv, fv);
        // Math.abs drops the sign the calculator returns, so the payment always reads as a
        // positive amount.
        paymentString = formatCurrency(Math.abs(pmt));
        
        String resultString = String.format(getString(R.string.whatismyloanpayment_result), 
                paymentString
            );
        revealResultString(resultString);
            
    }

    @Override 
    protected int getLayoutId(){
        return R.layout.fragment_easymode_whatismyloanpayment;
    }

    @Override
    protected String getEmailResultsBody() {
        String emailBody;

        String balloonString = "";
        // A balloon line is added only for a positive future value; with 0 the template gets an
        // empty string in that slot.
        if(getFV() > 0.0){
            balloonString = String.format(getString(R.string.whatismyloanpayment_balloon_payment), 
                    formatCurrencyFV() 
                );
        }
        
        String loanDetails = String.format(getString(R.string.whatismyloanpayment_loan_details), 
                formatCurrencyPV(),
                fieldIYR.getText().toString(),
                fieldN.getText().toString(),
                isNTypeYears() ? "Years" : "Months",
                fieldPYR.getText().toString(),
                        balloonString
            );

        String resultString = String.format(getString(R.string.whatismyloanpayment_result), 
                paymentString
            );

        emailBody = loanDetails + resultString;
        return emailBody;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_whatismyloanpayment);
    }
}
