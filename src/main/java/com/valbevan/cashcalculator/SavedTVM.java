/*
 * Saved state of a TVM calculation: five boxed Double values that stay null when unset, plus the
 * begin/end mode and PYR as plain ints. isTVM() returns true to mark the kind.
 */
package com.valbevan.cashcalculator;

public class SavedTVM extends SavedCalculation {

    private Double n;
    private Double iyr;
    private Double pv;
    private Double pmt;
    private Double fv;

    /**
     * Unlike the Doubles these cannot record "unset"; a record never given them reads back 0.
     */
    private int beginEndMode;
    private int pyr;

    @Override
    public boolean isTVM() { return true; }

    public void setN(Double num) { n = num; }
    public Double getN() { return n; }
    public void setIYR(Double num) { iyr = num; }
    public Double getIYR() { return iyr; }
    public void setPV(Double num) { pv = num; }
    public Double getPV() { return pv; }
    public void setPMT(Double num) { pmt = num; }
    public Double getPMT() { return pmt; }
    public void setFV(Double num) { fv = num; }
    public Double getFV() { return fv; }
    public void setBeginEndMode(int mode) { beginEndMode = mode; }
    public int getBeginEndMode() { return beginEndMode; }
    public void setPYR(int i) { pyr = i; }
    public int getPYR() { return pyr; }

}
