/*
 * Subclass of CalculatorException with no members, letting callers catch this case separately.
 */
package com.valbevan.cashcalculator;

public class FactorialTooLargeException extends CalculatorException {
}
