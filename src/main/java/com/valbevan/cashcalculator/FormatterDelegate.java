/*
 * Declares the conversions Formatter supplies: parsing and formatting floats, integers, currency
 * and interest rates, validity checks on input, and the fraction-digit precision that float
 * formatting uses.
 */
package com.valbevan.cashcalculator;

public interface FormatterDelegate {
    public String getCurrencyStringFromNumber(double revRaw);
    public String getFloatStringFromNumber(double rawNumber);
    public Double getFloatNumberFromString(String s);
    public String getFloatStringFromString(String floatString);
    public int getIntegerNumberFromString(String s);
    public String getIntegerStringFromNumber(int rawInteger);
    public String getIntegerStringFromString(String s);
    public boolean isValidDouble(String s);
    public boolean isValidPositiveInteger(String s);
    public int getMaxNumFractionalDigits();
    public void setNumFractionalDigits(int digits);
    public String getInterestRateStringFromNumber(double interestRate);
}
