/*
 * Parses the cleaned field text with the shared Formatter and stores it in the calculator's PMT
 * register. Empty text, or any exception while parsing or setting, stores null.
 */
package com.valbevan.cashcalculator.textwatchers;

public class PMTTextWatcher extends TVMNumberTextWatcher {
    @Override
    public void updateDataModel(String fieldContent) {
        if(fieldContent == null || fieldContent.length() == 0) {
            getCalculator().setRegisterPMT(null);
        } else {
            try {
                getCalculator().setRegisterPMT(formatter.getFloatNumberFromString(fieldContent));
            } catch (Exception e) {
                getCalculator().setRegisterPMT(null);
            }
        }
    }
}
