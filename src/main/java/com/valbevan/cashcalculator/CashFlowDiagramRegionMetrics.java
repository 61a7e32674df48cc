/*
 * Plain holder for two float layout values, the spacing between periods and how many periods to
 * draw; the setters store values as given, with no checks.
 */
package com.valbevan.cashcalculator;

public class CashFlowDiagramRegionMetrics {
    private float spacingBetweenPeriods;
    private float numPeriodsToDraw;

    public float getSpacingBetweenPeriods() {
        return spacingBetweenPeriods;
    }

    public void setSpacingBetweenPeriods(float spacingBetweenPeriods) {
        this.spacingBetweenPeriods = spacingBetweenPeriods;
    }

    public float getNumPeriodsToDraw() {
        return numPeriodsToDraw;
    }

    public void setNumPeriodsToDraw(float numPeriodsToDraw) {
        this.numPeriodsToDraw = numPeriodsToDraw;
    }
}
