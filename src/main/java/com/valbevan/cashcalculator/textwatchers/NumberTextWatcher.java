package com.valbevan.cashcalculator.textwatchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.valbevan.cashcalculator.Formatter;

/**
 * Strips disallowed characters as the user types and hands text to updateDataModel only once
 * nothing more needs removing.
 */
public abstract class NumberTextWatcher implements TextWatcher {

    private boolean allowsDecimal = true;
    private boolean allowsNegative = true;

    protected Formatter formatter = Formatter.getInstance();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not implemented
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not implemented
    }

    private String getRegex() {

        // Builds a negated class of allowed characters; with "." as separator and both flags on it
        // is [^\d\.\-].
        StringBuilder regex = new StringBuilder("[^\\d");

        if(allowsDecimal) {
            // escape the locale's decimal separator inside the character class
            String sep = formatter.getDecimalSeparator();
            regex.append("\\" + sep);
        }

        if(allowsNegative) {
            regex.append("\\-");
        }

        regex.append("]");
        return regex.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

        // remove spaces if any and symbols not matching allowed ones
        String newString = s.toString();
        StringBuilder numberString = new StringBuilder(newString.replaceAll(getRegex(), ""));

        // remove multiple decimal points (keep only first one)
        String sep = formatter.getDecimalSeparator();
        if(allowsDecimal) {

            // Keeps the first separator and deletes later ones from the end, so "1.2.3" becomes
            // "1.23".
            int indexOfDecimalPoint = numberString.indexOf(sep);
            if(indexOfDecimalPoint >= 0) {

                int lastIndexOfDecimalPoint = numberString.lastIndexOf(sep);
                while(lastIndexOfDecimalPoint > indexOfDecimalPoint) {
                    numberString.deleteCharAt(lastIndexOfDecimalPoint);
                    lastIndexOfDecimalPoint = numberString.lastIndexOf(sep);
                }
            }
        }

        // a minus typed after the start toggles the sign of the number
        if(allowsNegative && numberString.lastIndexOf("-") > 0) {
            // has extra symbols

            // find out if there was a symbol at the start
            boolean hadSymbol = false;
            // lastIndexOf above 0 means at least two characters, so charAt(0) cannot fail. "12-"
            // becomes "-12" and "-12-" becomes "12".
            if(numberString.charAt(0) == '-') {
                hadSymbol = true;
            }

            // remove all symbols, then insert one if required
            numberString.replace(0, numberString.length(), numberString.toString().replaceAll("-", ""));
            if(!hadSymbol) {
                numberString.insert(0, "-");
            }
        }

        // Replacing the text fires this watcher again; that pass finds nothing to change and
        // updates the model, so the model only sees cleaned text.
        if(!numberString.toString().equals(newString)) {
            s.replace(0, s.length(), numberString);
        } else {
            // inform the model
            updateDataModel(numberString.toString());
        }
    }

    public boolean isAllowsDecimal() {
        return allowsDecimal;
    }

    public void setAllowsDecimal(boolean allowsDecimal) {
        this.allowsDecimal = allowsDecimal;
    }

    public boolean isAllowsNegative() {
        return allowsNegative;
    }

    public void setAllowsNegative(boolean allowsNegative) {
        this.allowsNegative = allowsNegative;
    }

    abstract public void updateDataModel(String fieldContent);
}
