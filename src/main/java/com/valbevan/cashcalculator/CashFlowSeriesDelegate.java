/*
 * Receives the series and entry after each add, delete or move.
 */
package com.valbevan.cashcalculator;

public interface CashFlowSeriesDelegate {
	public void	changedCashFlow(CashFlowSeries cashFlowSeries, CashFlow cashFlow);
}
