package com.valbevan.cashcalculator;

/**
 * A pair of periodic rates used by the IRR search: a seed range to widen, or a range known to
 * hold a root of the NPV. The two rates are kept in the order given; rate1 need not be the
 * smaller one.
 */
public class RateRange {
	private final double rate1;
	private final double rate2;

	public RateRange(double rate1, double rate2) {
		this.rate1 = rate1;
		this.rate2 = rate2;
	}

	public double getRate1() {
		return rate1;
	}

	public double getRate2() {
		return rate2;
	}
}
