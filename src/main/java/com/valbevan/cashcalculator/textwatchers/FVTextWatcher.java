/*
 * Parses the cleaned field text with the shared Formatter and stores the result in the
 * calculator's FV register. Empty or unparsable text clears that register to null.
 */
package com.valbevan.cashcalculator.textwatchers;

public class FVTextWatcher extends TVMNumberTextWatcher {
    @Override
    public void updateDataModel(String fieldContent) {
        if(fieldContent == null || fieldContent.length() == 0) {
            getCalculator().setRegisterFV(null);
        } else {
            try {
                getCalculator().setRegisterFV(formatter.getFloatNumberFromString(fieldContent));
            } catch (Exception e) {
                getCalculator().setRegisterFV(null);
            }
        }
    }
}
