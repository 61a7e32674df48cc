/*
 * Hands the cleaned text straight to the attached point's Y value. There is no empty check and no
 * exception handling, so an empty field arrives as an empty string.
 */
package com.valbevan.cashcalculator.textwatchers;

import com.valbevan.cashcalculator.StatisticalPoint;

public class StatisticalYNumberTextWatcher extends NumberTextWatcher {

    private StatisticalPoint xyPoint;

    @Override
    public void updateDataModel(String fieldContent) {
        xyPoint.setYText(fieldContent);
    }

    public StatisticalPoint getXyPoint() {
        return xyPoint;
    }

    public void setXyPoint(StatisticalPoint xyPoint) {
        this.xyPoint = xyPoint;
    }
}
