/*
 * Base type for the saved calculation kinds. It carries a creation date, an integer id that
 * defaults to 0, and a set of is*() flags that all answer false here, so a subclass overrides only
 * the one for its own kind. It also offers a helper that rewrites a stored number string to the
 * current decimal separator before it is parsed or shown.
 */
package com.valbevan.cashcalculator;

import java.util.Date;

public abstract class SavedCalculation {

    private Date creationDate;
    private int id;

    public void setCreationDate(Date date) { creationDate = date; }
    public Date getCreationDate() { return creationDate; }

    public boolean isTVM() { return false; }
    public boolean isCashFlowSeries() { return false; }
    public boolean isStatisticalSeries() { return false; }
    public boolean isBond() { return false; }
    public boolean isBreakeven() { return false; }
    public boolean isEquation() { return false; }

    public void setId(int n) { id = n; }
    public int getId() { return id; }


    /**
     * Swaps '.' and ',' so a value saved under one decimal separator reads under the current one:
     * with ',' current, "1.5" becomes "1,5", and with '.', "1,5" becomes "1.5".
     */
    public String updateValueWithFormatter(String value, Formatter formatter) {
        String decimalSeparator = formatter.getDecimalSeparator();
        String separatorToReplace = decimalSeparator.equals(".") ? "," : ".";
        // Escaped because replaceAll takes a regex, where a bare '.' would match any character.
        String regexSeparatorToReplace = "\\" + separatorToReplace;
        if (value.indexOf(decimalSeparator) >= 0 || value.indexOf(separatorToReplace) < 0) {
            // if we're all set with the new decimal point, or there's no old decimal point, return the value as-is
            return value;
        }

        String newValue = value.replaceAll(regexSeparatorToReplace, decimalSeparator);
        return newValue;
    }

}
