/*
 * Checked exception type for calculator errors, carrying no extra fields.
 */
package com.valbevan.cashcalculator;

public class CalculatorException extends Exception
{
}
