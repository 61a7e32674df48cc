/*
 * Callback the series invokes after a point is added, inserted or removed.
 */
package com.valbevan.cashcalculator;

public interface StatisticalSeriesDelegate {
	public void changedPoint(StatisticalSeries aStatSeries, StatisticalPoint aPoint);
}
