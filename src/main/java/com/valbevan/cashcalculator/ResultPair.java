/*
 * Groups two public, mutable doubles, x and y, into one object.
 */
package com.valbevan.cashcalculator;

public class ResultPair {
	public double x;
	public double y;

}
