/*
 * Turns the cleaned field text into a number with the shared Formatter for the calculator's PV
 * register. Empty or unparsable text sets that register to null.
 */
package com.valbevan.cashcalculator.textwatchers;

public class PVTextWatcher extends TVMNumberTextWatcher {
    @Override
    public void updateDataModel(String fieldContent) {

        if(fieldContent == null || fieldContent.length() == 0) {
            getCalculator().setRegisterPV(null);
        } else {
            try {
                getCalculator().setRegisterPV(formatter.getFloatNumberFromString(fieldContent));
            } catch (Exception e) {
                getCalculator().setRegisterPV(null);
            }
        }
    }
}
