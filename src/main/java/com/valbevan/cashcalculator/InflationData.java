/*
 * Holds one year's consumer price index record read from a JSON object. Every value is kept as
 * text, and numbers are parsed only when a Double getter is called.
 */
package com.valbevan.cashcalculator;

import org.json.JSONException;
import org.json.JSONObject;

public class InflationData {

    private String year;
    private String cpiIndex;
    private String changeToPreviousYear;
    private String changeToNextYear;

    /**
     * year and cpiIndex are required: getString throws JSONException when either is missing, and
     * it turns numeric JSON values into strings. The two change fields are optional and stay null
     * when absent.
     */
    public InflationData(JSONObject iteratedObject) throws JSONException {
        setYear(iteratedObject.getString("year"));
        setCPIIndex(iteratedObject.getString("cpiIndex"));
        if (iteratedObject.has("changeToPreviousYear")) {
            setChangeToPreviousYear(iteratedObject.getString("changeToPreviousYear"));
        }
        if (iteratedObject.has("changeToNextYear")) {
            setChangeToNextYear(iteratedObject.getString("changeToNextYear"));
        }
    }

    /**
     * Parses on every call. It throws NumberFormatException for non-numeric text, and
     * NullPointerException when the key was absent, so check getChangeToPreviousYear for null
     * first.
     */
    public double getChangeToPreviousYearDouble() {
        return Double.parseDouble(changeToPreviousYear);
    }

    public String getChangeToPreviousYear() {
        return changeToPreviousYear;
    }

    public void setChangeToPreviousYear(String changeToPreviousYear) {
        this.changeToPreviousYear = changeToPreviousYear;
    }

    /**
     * The constructor always sets this text, but the parse still throws unless the text is
     * numeric.
     */
    public double getCPIIndexDouble() {
        return Double.parseDouble(cpiIndex);
    }

    public String getCPIIndex() {
        return cpiIndex;
    }

    public void setCPIIndex(String cPIIndex) {
        cpiIndex = cPIIndex;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Same rules as the previous-year parser: the field is null when the key was absent, so check
     * getChangeToNextYear first.
     */
    public double getChangeToNextYearDouble() {
        return Double.parseDouble(changeToNextYear);
    }

    public String getChangeToNextYear() {
        return changeToNextYear;
    }

    public void setChangeToNextYear(String changeToNextYear) {
        this.changeToNextYear = changeToNextYear;
    }
}
