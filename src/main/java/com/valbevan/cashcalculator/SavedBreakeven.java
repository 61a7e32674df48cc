/*
 * Saved inputs and result of a breakeven calculation, marked by isBreakeven() returning true.
 */
package com.valbevan.cashcalculator;

public class SavedBreakeven extends SavedCalculation
{
    /**
     * All five are boxed Doubles and start as null, so any value never set reads back as null
     * rather than 0.
     */
    private Double units;
    private Double sp;
    private Double vc;
    private Double fc;
    private Double profit;

    @Override
    public boolean isBreakeven() {
        return true;
    }

    public Double getUnits() {
        return units;
    }

    public void setUnits(Double units) {
        this.units = units;
    }

    public Double getSp() {
        return sp;
    }

    public void setSp(Double sp) {
        this.sp = sp;
    }

    public Double getVc() {
        return vc;
    }

    public void setVc(Double vc) {
        this.vc = vc;
    }

    public Double getFc() {
        return fc;
    }

    public void setFc(Double fc) {
        this.fc = fc;
    }

    public Double getProfit() {
        return profit;
    }

    public void setProfit(Double profit) {
        this.profit = profit;
    }

}
