/*
 * Passes the repetition-count field's cleaned text to the attached CashFlow as a string. Empty
 * text, or a setter call that throws, stores null. setCashFlow must be called before the watcher
 * is attached.
 */
package com.valbevan.cashcalculator.textwatchers;

import com.valbevan.cashcalculator.CashFlow;

public class NumRepetitionsTextWatcher extends NumberTextWatcher {

    private CashFlow cashFlow;

    /**
     * Disallowing decimals and negatives makes the base class strip separators and minus signs, so
     * only digits reach updateDataModel. For example, "-3.5" arrives as "35".
     */
    public NumRepetitionsTextWatcher() {
        setAllowsDecimal(false);
        setAllowsNegative(false);
    }

    @Override
    public void updateDataModel(String fieldContent) {

        if(fieldContent == null || fieldContent.length() == 0) {
            cashFlow.setNumRepetitionsText(null);
        } else {
            try {
                cashFlow.setNumRepetitionsText(fieldContent);
            } catch (Exception e) {
                cashFlow.setNumRepetitionsText(null);
            }
        }
    }

    public CashFlow getCashFlow() {
        return cashFlow;
    }

    public void setCashFlow(CashFlow cashFlow) {
        this.cashFlow = cashFlow;
    }
}
