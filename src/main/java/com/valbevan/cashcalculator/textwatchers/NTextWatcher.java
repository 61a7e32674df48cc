/*
 * Converts the cleaned field text to a number with the shared Formatter and writes it to the
 * calculator's N register. Empty or unparsable input stores null.
 */
package com.valbevan.cashcalculator.textwatchers;

public class NTextWatcher extends TVMNumberTextWatcher {
    @Override
    public void updateDataModel(String fieldContent) {
        if(fieldContent == null || fieldContent.length() == 0) {
            getCalculator().setRegisterN(null);
        } else {
            try {
                getCalculator().setRegisterN(formatter.getFloatNumberFromString(fieldContent));
            } catch (Exception e) {
                getCalculator().setRegisterN(null);
            }
        }
    }
}
