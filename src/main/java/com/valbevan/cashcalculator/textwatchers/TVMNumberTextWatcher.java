/*
 * Base class for the register watchers. It holds the FinancialCalculator that subclasses write to
 * through getCalculator. setCalculator must be called before any text change is processed.
 */
package com.valbevan.cashcalculator.textwatchers;

import com.valbevan.cashcalculator.FinancialCalculator;

public abstract class TVMNumberTextWatcher extends NumberTextWatcher {
    private FinancialCalculator calculator;

    public FinancialCalculator getCalculator() {
        return calculator;
    }

    public void setCalculator(FinancialCalculator calculator) {
        this.calculator = calculator;
    }
}
