/*
 * Passes the amount field's cleaned text to the attached CashFlow as a string. Empty text, or text
 * whose setter call throws, is stored as null instead. setCashFlow must be called before any text
 * change reaches updateDataModel.
 */
package com.valbevan.cashcalculator.textwatchers;

import com.valbevan.cashcalculator.CashFlow;

public class AmountTextWatcher extends NumberTextWatcher{

    private CashFlow cashFlow;

    @Override
    public void updateDataModel(String fieldContent) {

        if(fieldContent == null || fieldContent.length() == 0) {
            cashFlow.setAmountText(null);
        } else {
            try {
                cashFlow.setAmountText(fieldContent);
            } catch (Exception e) {
                cashFlow.setAmountText(null);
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
