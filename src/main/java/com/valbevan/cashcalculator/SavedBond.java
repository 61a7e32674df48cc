/*
 * Holds the inputs and results of a saved bond calculation, with isBond() answering true to mark
 * its kind among SavedCalculation records. The number fields are boxed Doubles, so each reads back
 * null when it was never set. The three boolean flags record the mode switches in force when the
 * record was made.
 */
package com.valbevan.cashcalculator;

import java.util.Date;

public class SavedBond extends SavedCalculation
{
    /**
     * Boxed so an unset value stays null; unboxing one of these into a double throws a
     * NullPointerException when it is null.
     */
    private Double accInt;
    private Double call;
    private Double cpn;
    /**
     * The Date getters and setters store and return the same Date object, so changing a returned
     * Date changes the saved one.
     */
    private Date matDate;
    private Date setDate;
    private Double price;
    private Double ytm;

    private boolean isUsingBond360Mode;
    private boolean isUsingBondSemiAnnualMode;
    private boolean isUsingDMYDateFormatMode;

    @Override
    public boolean isBond() {
        return true;
    }

    public Double getAccInt() {
        return accInt;
    }

    public void setAccInt(Double accInt) {
        this.accInt = accInt;
    }

    public Double getCall() {
        return call;
    }

    public void setCall(Double call) {
        this.call = call;
    }

    public Double getCpn() {
        return cpn;
    }

    public void setCpn(Double cpn) {
        this.cpn = cpn;
    }

    public Date getMatDate() {
        return matDate;
    }

    public void setMatDate(Date matDate) {
        this.matDate = matDate;
    }

    public Date getSetDate() {
        return setDate;
    }

    public void setSetDate(Date setDate) {
        this.setDate = setDate;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getYtm() {
        return ytm;
    }

    public void setYtm(Double ytm) {
        this.ytm = ytm;
    }

    public boolean isUsingBond360Mode() {
        return isUsingBond360Mode;
    }

    public void setIsUsingBond360Mode(boolean usingBond360Mode) {
        isUsingBond360Mode = usingBond360Mode;
    }

    public boolean isUsingBondSemiAnnualMode() {
        return isUsingBondSemiAnnualMode;
    }

    public void setIsUsingBondSemiAnnualMode(boolean usingBondSemiAnnualMode) {
        isUsingBondSemiAnnualMode = usingBondSemiAnnualMode;
    }

    public boolean isUsingDMYDateFormatMode() {
        return isUsingDMYDateFormatMode;
    }

    public void setIsUsingDMYDateFormatMode(boolean usingDMYDateFormatMode) {
        isUsingDMYDateFormatMode = usingDMYDateFormatMode;
    }
}
