/*
 * Saved equation state: the value it finished at, its list of terms, and a stack of term lists,
 * with isEquation() true to mark the kind. The getters and setters hand over the same list
 * objects, so later edits to a list passed in or read out change the saved state.
 */
package com.valbevan.cashcalculator;

import java.util.List;

public class SavedEquation extends SavedCalculation
{
    private Double completedValue;
    private List<EquationTerm> calculationTerms;
    private List<List<EquationTerm>> chainCalculationTermsStack;

    @Override
    public boolean isEquation() {
        return true;
    }

    public Double getCompletedValue() {
        return completedValue;
    }

    public void setCompletedValue(Double completedValue) {
        this.completedValue = completedValue;
    }

    public List<EquationTerm> getCalculationTerms() {
        return calculationTerms;
    }

    public void setCalculationTerms(List<EquationTerm> calculationTerms) {
        this.calculationTerms = calculationTerms;
    }

    public List<List<EquationTerm>> getChainCalculationTermsStack() {
        return chainCalculationTermsStack;
    }

    public void setChainCalculationTermsStack(List<List<EquationTerm>> chainCalculationTermsStack) {
        this.chainCalculationTermsStack = chainCalculationTermsStack;
    }

}
