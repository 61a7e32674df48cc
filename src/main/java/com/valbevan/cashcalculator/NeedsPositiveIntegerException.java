package com.valbevan.cashcalculator;

/**
 * A CalculatorException sub-type,
 * indicating the user failed to enter a positive integer where we needed one
 */
public class NeedsPositiveIntegerException extends CalculatorException {

}
