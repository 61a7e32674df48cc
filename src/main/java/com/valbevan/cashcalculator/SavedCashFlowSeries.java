/*
 * Wraps one CashFlowSeries for saving; isCashFlowSeries() is true and toString() defers to the
 * series.
 */
package com.valbevan.cashcalculator;

public class SavedCashFlowSeries extends SavedCalculation {

    private CashFlowSeries series;

    @Override
    public boolean isCashFlowSeries() { return true; }

    @Override
    public String toString() {
        // A record saved without a series prints placeholder text instead of throwing.
        return series == null ? "Empty Saved Series" : series.toString();
    }

    public SavedCashFlowSeries() {
    }

    public void setSeries(CashFlowSeries s) {
        series = s;
    }
    public CashFlowSeries getSeries() {
        return series;
    }

}
