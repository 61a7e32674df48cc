/*
 * Converts between numbers and display strings for a calculator through one lazily created
 * instance, whose five NumberFormat objects are rebuilt together for a locale. Finished values are
 * rounded half-up to the configured fraction digits before formatting. Partly typed input keeps
 * its whole part regrouped and its typed fraction unchanged. Currency, integer and validity checks
 * each use their own formatter. The fraction-digit setting lives only on the completed-value
 * formatter, so a locale change reads it first, rebuilds every formatter, then restores it, and
 * interest rates widen it briefly and put it back.
 */
package com.valbevan.cashcalculator;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class Formatter implements FormatterDelegate {
	private static final String TAG = "Formatter";
	public static final String NO_SOLUTION_STRING = "No Solution";
    /**
     * Set by getInstance on its first call and returned by every later call.
     */
    private static Formatter formatter = null;
    /**
     * Formats finished results; its fraction-digit limits are the precision setting that
     * get/setNumFractionalDigits read and change.
     */
    protected NumberFormat completedValueFormatter;
    protected NumberFormat currencyValueFormatter;
    protected NumberFormat incompleteValueFormatter;
    protected NumberFormat doubleValueFormatter;
    protected NumberFormat integerValueFormatter;

    private Locale currentLocale;

    /**
     * Private so instances come only from getInstance; formatting starts in the US locale until
     * updateLocale is called.
     */
    private Formatter() {
        super();

        Locale locale = Locale.US;

        this.createFormatters(locale);
    }

    /**
     * Replaces every formatter with fresh locale defaults, which discards any fraction-digit
     * setting and any separators set through setGroupingAndDecimalSeparator.
     */
    private void createFormatters(Locale locale) {
        this.setCurrentLocale(locale);

        this.completedValueFormatter = NumberFormat.getNumberInstance(locale);

        // whole-number part only; the fraction is appended as typed
        this.incompleteValueFormatter = NumberFormat.getNumberInstance(locale);
        this.incompleteValueFormatter.setMaximumFractionDigits(0);
        this.incompleteValueFormatter.setMinimumFractionDigits(0);

        this.doubleValueFormatter = NumberFormat.getNumberInstance(locale);

        this.currencyValueFormatter = NumberFormat.getCurrencyInstance(locale);
        // negative amounts get a leading minus sign instead of parentheses
        ((DecimalFormat)this.currencyValueFormatter).applyPattern("¤#,##0.00;-¤#,##0.00");

        this.integerValueFormatter = NumberFormat.getNumberInstance(locale);
        this.integerValueFormatter.setMaximumFractionDigits(0);
        this.integerValueFormatter.setMinimumFractionDigits(0);

    }

	/**
	 * The digit limits are read before the rebuild because createFormatters resets them to the new
	 * locale's defaults.
	 */
	public void updateLocale(Locale locale) {
        int numDigitsMax = this.getMaxNumFractionalDigits();
        int numDigitsMin = this.getMinNumFractionalDigits();

        this.createFormatters(locale);

        this.setNumFractionalDigits(numDigitsMin, numDigitsMax);
	}
	
    public String getDecimalSeparator() {
        // The cast assumes getNumberInstance returned a DecimalFormat; any other subclass would
        // throw ClassCastException.
        DecimalFormatSymbols dfs = ((DecimalFormat)this.completedValueFormatter).getDecimalFormatSymbols();
        String separator = String.valueOf(dfs.getDecimalSeparator());
        return separator;
    }

    public String getThousandsSeparator() {
        DecimalFormatSymbols dfs = ((DecimalFormat)this.completedValueFormatter).getDecimalFormatSymbols();
        String separator = String.valueOf(dfs.getGroupingSeparator());
        return separator;
    }

    /**
     * lSeparator becomes the grouping separator and rSeparator the decimal separator, and only the
     * first character of each is used, so an empty string throws. DecimalFormat hands back a copy
     * of its symbols, so the edited copy must be set back on each formatter to take effect. The
     * monetary decimal separator is set too, so currency strings use rSeparator.
     */
    public void setGroupingAndDecimalSeparator(String lSeparator, String rSeparator) {
        DecimalFormatSymbols dfs = ((DecimalFormat)this.completedValueFormatter).getDecimalFormatSymbols();
        dfs.setDecimalSeparator(rSeparator.charAt(0));
        dfs.setMonetaryDecimalSeparator(rSeparator.charAt(0));
        dfs.setGroupingSeparator(lSeparator.charAt(0));

        Log.d(TAG, String.format("decimal: %c grouping: %c", dfs.getDecimalSeparator(), dfs.getGroupingSeparator()));

        ((DecimalFormat)this.doubleValueFormatter).setDecimalFormatSymbols(dfs);
        ((DecimalFormat)this.completedValueFormatter).setDecimalFormatSymbols(dfs);
        ((DecimalFormat)this.incompleteValueFormatter).setDecimalFormatSymbols(dfs);
        ((DecimalFormat)this.currencyValueFormatter).setDecimalFormatSymbols(dfs);
    }

    /**
     * Splits the raw text on a literal '.', whatever the locale separator is. The whole part is
     * parsed and regrouped, and the fraction is appended verbatim after the locale separator. For
     * example, "1234.5" gives whole part "1234", then 1234.0, then "1,234", and finally "1,234.5"
     * in the US locale. Only the segment right after the first '.' is kept, so "1.2.3" gives
     * "1.2".
     */
    public String getIncompleteFloatStringFromString(String s) {
        String[] NumberSplitByDecimal = s.split("\\.", -1);
        String outputString = NumberSplitByDecimal[0];
        Double rawNumber = this.getFloatNumberFromString(outputString);
        // A zero or unparseable whole part keeps the typed text as it is, so ".5" stays ".5"
        // rather than becoming "0.5". A nonzero part is normalised, so "007" becomes "7".
        if (Math.abs(rawNumber) > 0) {
            outputString = this.incompleteValueFormatter.format(rawNumber);
        }
        String decimalSeparatorString = this.getDecimalSeparator();
        // we need to attach the things after the decimal point
        if (NumberSplitByDecimal.length == 1) {
            // only attach if the input contains a decimal point
            if (s.indexOf(".") > 0) {
                // attach a dummy decimal separator
                outputString = outputString + decimalSeparatorString;
            }

        } else {
            // attach everything after the first decimal
            outputString = outputString + decimalSeparatorString + NumberSplitByDecimal[1];
        }
        return outputString;
    }

    /**
     * NaN yields NO_SOLUTION_STRING, and infinities yield Java's "Infinity" or "-Infinity".
     */
    @Override
    public String getFloatStringFromNumber(double rawNumber) {
        String outputString;
        if (Double.isNaN(rawNumber)) {
            outputString = NO_SOLUTION_STRING;
        } else if (Double.isInfinite(rawNumber)) {
            outputString = Double.toString(rawNumber);
        } else {
            // convert to BigDecimal first to avoid rounding errors
            BigDecimal rawNumberBigDecimalObj = BigDecimal.valueOf(rawNumber);

            // round half up to the displayed number of fraction digits
            rawNumberBigDecimalObj = rawNumberBigDecimalObj.setScale(
                    this.completedValueFormatter.getMaximumFractionDigits(), RoundingMode.HALF_UP);
            // BigDecimal.valueOf starts from the shortest decimal form of the double, so with two
            // digits 1.005 rounds to 1.01. The formatter's own HALF_EVEN rounding of the binary
            // value could give 1.00.
            rawNumber = rawNumberBigDecimalObj.doubleValue();
            outputString = this.completedValueFormatter.format(rawNumber);
        }

        return outputString;
    }

    @Override
    public Double getFloatNumberFromString(String s) {
        Double returnDouble = 0.0;
        try {
            if (s.length() > 0) {
                returnDouble = this.completedValueFormatter.parse(s).doubleValue();
            } else {
                returnDouble = 0.0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            returnDouble = 0.0;
        }
        return returnDouble;
    }
	
    @Override
    public String getCurrencyStringFromNumber(double  rawNumber) {
        String moneyString = this.currencyValueFormatter.format(rawNumber);
        return moneyString;
    }
	
    @Override
    public String getFloatStringFromString(String s) {
        Double rawDouble = this.getFloatNumberFromString(s);
        s = this.getFloatStringFromNumber(rawDouble);
        return s;
    }

    @Override
    public int getIntegerNumberFromString(String s)
    {
        int returnInteger = 0;
        try {
            returnInteger = this.integerValueFormatter.parse(s).intValue();
        } catch (ParseException e) {
            e.printStackTrace();
            returnInteger = 0;
        }
        return returnInteger;
    }
	
    @Override
    public String getIntegerStringFromNumber(int rawInteger) {
        String outputString = "";
        outputString = String.valueOf(rawInteger);
        return outputString;
    }

    @Override
    public String getIntegerStringFromString(String s) {
        String outputString = "";
        int rawInt = Integer.parseInt(s);
        outputString = String.valueOf(rawInt);
        return outputString;
    }
	
    @Override
    public boolean isValidDouble(String s) {
        boolean returnBool = false;
        if (s != null) {
            try {
                this.doubleValueFormatter.parse(s);
                returnBool = true;
            } catch (ParseException e) {
                returnBool = false;
            }
        }
        return returnBool;
    }

    @Override
    public boolean isValidPositiveInteger(String s) {
        boolean returnBool = false;
        if (s != null) {
            try {
                int val = this.integerValueFormatter.parse(s).intValue();
                // zero is not accepted
                if (val > 0) {
                    returnBool = true;
                }
            } catch (ParseException e) {
                returnBool = false;
            }
        }
        return returnBool;
    }

    @Override
    public int getMaxNumFractionalDigits() {
        return this.completedValueFormatter.getMaximumFractionDigits();
    }

    public int getMinNumFractionalDigits() {
        return this.completedValueFormatter.getMinimumFractionDigits();
    }
	
    @Override
    public void setNumFractionalDigits(int digits) {
        this.setNumFractionalDigits(digits, digits);
    }

    /**
     * The maximum is set first, so if minDigits exceeds maxDigits, setting the minimum raises the
     * maximum to match.
     */
    public void setNumFractionalDigits(int minDigits, int maxDigits) {
        this.completedValueFormatter.setMaximumFractionDigits(maxDigits);
        this.completedValueFormatter.setMinimumFractionDigits(minDigits);
    }

    @Override
    public String getInterestRateStringFromNumber(double interestRate) {
        // get the current precision setting
        int minNumDigits = this.getMinNumFractionalDigits();
        int maxNumDigits = this.getMaxNumFractionalDigits();
        // change the precision setting for interest rate
        boolean changedDigits = false;
        if (minNumDigits == 1 || minNumDigits == 2) {
            this.setNumFractionalDigits(3);
            changedDigits = true;
        }
        // get the interest rate
        String interestRateResultString = this.getFloatStringFromNumber(interestRate);

        // change the precision setting back
        if (changedDigits) {
            this.setNumFractionalDigits(minNumDigits, maxNumDigits);
        }
        return interestRateResultString;
    }

    public static Formatter getInstance() {
		if (Formatter.formatter == null) {
            Formatter.formatter = new Formatter();
        }
		
		return Formatter.formatter;
	}

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    public void setCurrentLocale(Locale currentLocale) {
        this.currentLocale = currentLocale;
    }
}
