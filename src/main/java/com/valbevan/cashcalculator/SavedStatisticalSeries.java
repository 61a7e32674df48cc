package com.valbevan.cashcalculator;

public class SavedStatisticalSeries extends SavedCalculation {

    private StatisticalSeries series;

    @Override
    public boolean isStatisticalSeries() { return true; }

    @Override
    public String toString() {
        // There is no null check, so this throws NullPointerException before setSeries is called.
        return series.toString();
    }

    public void setSeries(StatisticalSeries s) {
        series = s;
    }
    public StatisticalSeries getSeries() {
        // setSeries must have been called first, since this loop iterates the series.
        for (StatisticalPoint point : series) {
            // restore each point's link to its series so it can format its strings again
            point.setSeries(series);
        }
        return series;
    }

}
