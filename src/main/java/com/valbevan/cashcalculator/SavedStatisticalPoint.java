/*
 * Saved x and y inputs of one statistical point, kept as raw strings and shown as "(x, y)" after
 * each is moved to the current decimal separator.
 */
package com.valbevan.cashcalculator;

public class SavedStatisticalPoint extends SavedCalculation {

    private String xString;
    private String yString;

    public void setXString(String str) {
        xString = str;
    }
    public String getXString() { return xString; }
    public void setYString(String str) {
        yString = str;
    }
    public String getYString() { return yString; }

    @Override
    public String toString() {
        String formattedXString = "";
        String formattedYString = "";
        // A null or empty coordinate prints as nothing, so a point with only y set to 3 shows as
        // "(, 3)".
        if (xString != null && xString.length() > 0) {
            formattedXString = updateValueWithFormatter(xString, Formatter.getInstance());
        }
        if (yString != null && yString.length() > 0) {
            formattedYString = updateValueWithFormatter(yString, Formatter.getInstance());
        }
        return String.format("(%s, %s)", formattedXString, formattedYString);
    }

}
