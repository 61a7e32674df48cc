/*
 * Holds one row of an amortization table as already-formatted strings: payment number, due date,
 * payment, interest, principal and balance, plus two flags that mark summary rows. The
 * six-argument constructor fills the text fields through the setters and leaves both flags false,
 * so summary rows get their flags set afterwards. The print preview draws a summary row's date
 * string across the number and date columns, draws no balance for it, and uses the cumulative flag
 * only to pick its borders.
 */
package com.valbevan.cashcalculator;

public class AmortizationPDFRowData {
	private String paymentNum;
	private String dateString;
	private String pmt;
	private String interest;
	private String principal;
	private String balance;
	/**
	 * Read only inside the isSummaryRow branch of the drawing code, so a row with this set but
	 * isSummaryRow false is drawn as an ordinary payment row.
	 */
	private boolean isCumulativeSummaryRow;
	private boolean isSummaryRow;
	
	/**
	 * Leaves every text field null and both flags false.
	 */
	public AmortizationPDFRowData() {}

	public AmortizationPDFRowData(String paymentNum, String dateString,
			String pmt, String interest, String principal, String balance) {
		this.setPaymentNum(paymentNum);
		this.setDateString(dateString);
		this.setPmt(pmt);
		this.setInterest(interest);
		this.setPrincipal(principal);
		this.setBalance(balance);
	}

	public String getPaymentNum() {
		return paymentNum;
	}

	public void setPaymentNum(String paymentNum) {
		this.paymentNum = paymentNum;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getPmt() {
		return pmt;
	}

	public void setPmt(String pmt) {
		this.pmt = pmt;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public boolean isSummaryRow() {
		return isSummaryRow;
	}

	public void setSummaryRow(boolean isSummaryRow) {
		this.isSummaryRow = isSummaryRow;
	}

	public boolean isCumulativeSummaryRow() {
		return isCumulativeSummaryRow;
	}

	public void setCumulativeSummaryRow(boolean isCumulativeSummaryRow) {
		this.isCumulativeSummaryRow = isCumulativeSummaryRow;
	}
	
	/**
	 * Meant for logging, giving text such as "PDF Row: paymentNum:3 dateString:null ...
	 * summaryRow:false cumulativeSummaryRow:false", with null fields spelled out as null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PDF Row:")
			.append(" paymentNum:")
			.append(this.paymentNum == null ? "null" : this.paymentNum)
			.append(" dateString:")
			.append(this.dateString == null ? "null" : this.dateString)
			.append(" pmt:")
			.append(this.pmt == null ? "null" : this.pmt)
			.append(" interest:")
			.append(this.interest == null ? "null" : this.interest)
			.append(" principal:")
			.append(this.principal == null ? "null" : this.principal)
			.append(" balance:")
			.append(this.balance == null ? "null" : this.balance)
			.append(" summaryRow:")
			.append(this.isSummaryRow)
			.append(" cumulativeSummaryRow:")
			.append(this.isCumulativeSummaryRow);

		return builder.toString();
	}

}
