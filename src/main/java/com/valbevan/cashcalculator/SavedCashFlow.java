/*
 * One saved cash flow entry, an amount repeated a number of times, kept as raw strings. It is
 * shown as "(amount x count)" with the amount in currency form. It overrides none of the kind
 * flags, so every flag reports false.
 */
package com.valbevan.cashcalculator;

public class SavedCashFlow extends SavedCalculation {

    private String amount;
    private String numRepetitions;

    public void setAmount(String amountStr) { amount = amountStr; }
    public String getAmount() { return amount; }
    public void setNumRepetitions(String numRepetitionsStr) { numRepetitions = numRepetitionsStr; }
    public String getNumRepetitions() { return numRepetitions; }

    @Override
    public String toString() {
        String prettyString;
        Formatter formatter = Formatter.getInstance();
        // A null or empty repetition string shows as "0".
        String numReps = "0";
        if (numRepetitions != null && numRepetitions.length() > 0) {
            numReps = numRepetitions;
        }
        // The amount is first moved to the current decimal separator so Formatter can parse it,
        // then formatted as currency; "12.50" read under ',' becomes "12,50" before parsing.
        if (amount != null && amount.length() > 0) {
            String amountStr = updateValueWithFormatter(amount, Formatter.getInstance());
            prettyString = String.format("(%s x %s)",
                    formatter.getCurrencyStringFromNumber(formatter.getFloatNumberFromString(amountStr).doubleValue()),
                    numReps);
        }
        else {
            // A null or empty amount is shown as a currency-formatted zero.
            prettyString = String.format("(%s x %s)",
                    formatter.getCurrencyStringFromNumber(formatter.getFloatNumberFromString("0").doubleValue()),
                    numReps);
        }

        return prettyString;
    }

}
