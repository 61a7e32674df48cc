/*
 * Parses the cleaned field text with the shared Formatter into the calculator's IYR register.
 * Empty text, or a parse or setter failure, resets the register to null.
 */
package com.valbevan.cashcalculator.textwatchers;

public class IYRTextWatcher extends TVMNumberTextWatcher {
    @Override
    public void updateDataModel(String fieldContent) {
        if(fieldContent == null || fieldContent.length() == 0) {
            getCalculator().setRegisterIYR(null);
        } else {
            try {
                getCalculator().setRegisterIYR(formatter.getFloatNumberFromString(fieldContent));
            } catch (Exception e) {
                getCalculator().setRegisterIYR(null);
            }
        }
    }
}
