/*
 * Declares the callbacks behind the extra menu actions: each shouldShow check decides whether an
 * open or share action is offered, and the open, share and showError methods carry it out or
 * report failure.
 */
package com.valbevan.cashcalculator;

interface AdditionalActionsListener {

	boolean shouldShowOpenRegionConfiguration();
	boolean shouldShowOpenTVMWorksheet();
	boolean shouldShowOpenCashflowDiagram();
	boolean shouldShowOpenAmortization();
	
	boolean shouldShowShareStats();
	boolean shouldShowShareTVM();
	boolean shouldShowShareCashflows();
	boolean shouldShowShareAmortization();

	void openRegionConfiguration();
	void openTVMWorksheet();
	void openCashflowDiagram();
	void openAmortization();
	
	void showShareStatsError();
	void showShareTVMError();
	void showShareCashflowsError();
	void showShareAmortizationError();
	void showOpenAmortizationError();
	
	void shareStats();
	void shareTVM();
	void shareCashflows();
	void shareAmortization();
	
}
