/*
 * Plain holder for one row's views; addCashFlowRow sets only the fields its row mode uses.
 */
package com.valbevan.cashcalculator;

import android.widget.EditText;
import android.widget.TextView;

public class CashFlowCell {
    public EditText amountEditText;
    public EditText numRepetitionsEditText;
    public TextView descriptionLabel;
}
