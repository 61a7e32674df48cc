/*
 * Holds the outcome of an internal-rate-of-return calculation: a per-period rate that may be null,
 * plus a status saying whether and how a solution was found.
 */
package com.valbevan.cashcalculator;

/**
 * Result of an IRR calculation, with its status
 *
 */

public class IRRResult {

    /**
     * Left null when no rate was found, and toString then prints "null" in its place.
     */
    private Double periodicIRR; // nullable
    private Status status;

    public enum Status {
        SUCCESS,
        NO_SOLUTION,
        FOUND_NEGATIVE_RESULT_POSITIVE_ALSO_EXISTS,
        FOUND_NEGATIVE_RESULT_POSITIVE_MIGHT_ALSO_EXIST,
        SOLUTION_NOT_FOUND
    }

    public IRRResult() {}

    @Override
    public String toString() {
        // Example: a rate of 0.05 with SUCCESS prints "(0.050000, SUCCESS)", since %f gives six
        // decimals.
        return periodicIRR == null ? String.format("(null, %s)", status.toString()) :
                String.format("(%f, %s)", periodicIRR, status.toString());
    }

    //
    // Getter / Setter
    //

    public Double getPeriodicIRR() {
        return periodicIRR;
    }

    public void setPeriodicIRR(Double periodicIRR) {
        this.periodicIRR = periodicIRR;
    }
    
    public Status getStatus() {
        return status;
    }
    
    public void setStatus(Status status) {
    	this.status = status;
    }
    

}
