package com.valbevan.cashcalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the information that represents a single payment that is made
 * as part of an amortized loan (or other amortized payment series that
 * is represented by a regular amortization schedule).
 * 
 */
public class AmortizedPayment implements Serializable {

    /**
     * A fixed id keeps payments written by earlier builds readable, as long as the custom
     * write/read format stays the same.
     */
    private static final long serialVersionUID = -2791385617989393107L;

    /** The payment number for the payment, i.e. the index of this payment into the schedule of payments */
    private int paymentNumber;

    /** The portion of the payment that is interest in dollars e.g. $20 - this is the rounded interest */
    private double interestPortionOfPayment;

    /** Same as {@link #interestPortionOfPayment} but the full actual interest with all the decimal places retained */
    private double unroundedInterestPortionOfPayment;

    /** The portion of the payment to go to paying the principal in dollars e.g. $180 */
    private double principalPortionOfPayment;

    /** The balance remaining in the loan or other amount being paid off AFTER the current payment is applied */
    private double balanceAfterPayment;

    // KEY's for json - kept short to save space
    private static final String KEY_PRINCIPAL_PORTION_OF_PAYMENT = "pri";
    /**
     * These short keys are the JSON field names. Anything that stores or reads this JSON depends
     * on these exact strings.
     */
    private static final String KEY_BALANCE_AFTER_PAYMENT = "bal";
    private static final String KEY_INTEREST_PORTION_OF_PAYMENT = "int";
    private static final String KEY_PAYMENT_NUMBER = "pmtNum";

    // Delegate to perform formatting
    private FormatterDelegate formatterDelegate;

    // ----------------------------------------------------------------------------
    // AmortizedPayment Persistence Methods
    // ----------------------------------------------------------------------------    
    
    /**
     * Save the amortized payment
     * 
     * @param out ObjectOutputStream the write to
     * @throws IOException Any IO error that occurred - see ObjectOutputStream
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Fields are written by hand, and readObject must read them in exactly this order: int,
        // then interest, principal, balance, unrounded interest. formatterDelegate is not written,
        // so a deserialized payment has none until setFormatterDelegate is called.
        out.writeInt(paymentNumber);
        out.writeDouble(interestPortionOfPayment);
        out.writeDouble(principalPortionOfPayment);
        out.writeDouble(balanceAfterPayment);
        out.writeDouble(unroundedInterestPortionOfPayment);
    }

    /**
     * Load the amortized payment
     * 
     * @param in ObjectInputStream to read from
     * @throws IOException Any IO error that occurred - see ObjectInputStream
     * @throws ClassNotFoundException Likely never thrown
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The read order must mirror writeObject field for field. Any mismatch silently swaps the
        // values.
        paymentNumber = in.readInt();
        
        interestPortionOfPayment = in.readDouble();
        principalPortionOfPayment = in.readDouble();
        
        balanceAfterPayment = in.readDouble();
        unroundedInterestPortionOfPayment = in.readDouble();
    }

    // ----------------------------------------------------------------------------
    // AmortizedPayment Accessors and Mutators
    // ----------------------------------------------------------------------------    
    /**
     * @return the paymentNumber
     */
    public int getPaymentNumber() {
        return paymentNumber;
    }

    /**
     * @param paymentNumber the paymentNumber to set
     */
    public void setPaymentNumber(int paymentNumber) {
        this.paymentNumber = paymentNumber;
    }

    /**
     * @return The rounded interestPortionOfPayment
     */
    public double getInterestPortionOfPayment() {
        return interestPortionOfPayment;
    }

    /**
     * @param interestPortionOfPayment the interestPortionOfPayment to set
     */
    public void setInterestPortionOfPayment(double interestPortionOfPayment) {
        this.interestPortionOfPayment = interestPortionOfPayment;
    }

    /**
     * @return the principalPortionOfPayment
     */
    public double getPrincipalPortionOfPayment() {
        return principalPortionOfPayment;
    }

    /**
     * @param principalPortionOfPayment the principalPortionOfPayment to set
     */
    public void setPrincipalPortionOfPayment(double principalPortionOfPayment) {
        this.principalPortionOfPayment = principalPortionOfPayment;
    }

    /**
     * @return the balanceAfterPayment
     */
    public double getBalanceAfterPayment() {
        return balanceAfterPayment;
    }

    /**
     * @param balanceAfterPayment the balanceAfterPayment to set
     */
    public void setBalanceAfterPayment(double balanceAfterPayment) {
        this.balanceAfterPayment = balanceAfterPayment;
    }

    /**
     * @return This object as JSON
     * @throws JSONException Most likely thrown if values are bad
     */
    public JSONObject toJSON() throws JSONException {
        // formatterDelegate must be set first, or the first formatted value throws a
        // NullPointerException. Amounts are stored as formatted currency text, not numbers. The
        // unrounded interest is not included.
        JSONObject jsonPayment = new JSONObject();

        // Store the data as VERY abbreviated names to save space . . .

        // Payment Number
        jsonPayment.put(KEY_PAYMENT_NUMBER, "" + paymentNumber);
        // Interest portion
        jsonPayment.put(KEY_INTEREST_PORTION_OF_PAYMENT, formatterDelegate.getCurrencyStringFromNumber(interestPortionOfPayment));
        // Principal portion
        jsonPayment.put(KEY_PRINCIPAL_PORTION_OF_PAYMENT, formatterDelegate.getCurrencyStringFromNumber(principalPortionOfPayment));
        // Balance after payment
        jsonPayment.put(KEY_BALANCE_AFTER_PAYMENT, formatterDelegate.getCurrencyStringFromNumber(balanceAfterPayment));

        return jsonPayment;
    }

    /**
     * @param formatterDelegate the formatterDelegate to set
     */
    public void setFormatterDelegate(FormatterDelegate formatterDelegate) {
        this.formatterDelegate = formatterDelegate;
    }

    /**
     * @return the formatterDelegate
     */
    public FormatterDelegate getFormatterDelegate() {
        return formatterDelegate;
    }

    /**
     * @return The interestPortionOfPayment full value (not the rounded value)
     */
    public double getUnroundedInterestPortionOfPayment() {
        return unroundedInterestPortionOfPayment;
    }

    /**
     * @param unroundedInterestPortionOfPayment the unroundedInterestPortionOfPayment to set
     */
    public void setUnroundedInterestPortionOfPayment(double unroundedInterestPortionOfPayment) {
        this.unroundedInterestPortionOfPayment = unroundedInterestPortionOfPayment;
    }
}
