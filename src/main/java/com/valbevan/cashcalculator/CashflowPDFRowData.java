package com.valbevan.cashcalculator;

/**
 * One row of the cash-flow PDF table, with every cell already formatted as text: the cash flow's
 * number, its amount and how many times it repeats ("Initial Cash Flow" for the first one).
 */
public class CashflowPDFRowData {
	private String paymentNum;
	private String amount;
	private String numTimes;

	public void setPaymentNum(String paymentNum) {
		this.paymentNum = paymentNum;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setNumTimes(String numTimes) {
		this.numTimes = numTimes;
	}
}
