package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TVM worksheet, opened from the drawer: fields tied to the calculator's TVM registers. */
@RunWith(RobolectricTestRunner.class)
public class WorksheetsTVMTest {
    private static TVMActivity open() {
        DrawerRootActivity a = WorksheetsKeys.startWithLoan();
        TestApp.chooseInDrawer(a, R.string.drawer_open_tvm_worksheet);
        return WorksheetsKeys.follow(a, TVMActivity_.class);
    }

    private static String field(TVMActivity w, int id) {
        return ((EditText) w.findViewById(id)).getText().toString();
    }

    @Test
    public void worksheetSolvesFromTheRegistersAndWritesThemBack() {
        TVMActivity w = open();
        assertEquals("3.00", field(w, R.id.fieldN));
        assertEquals("12.00", field(w, R.id.fieldIYR));
        // the field's watcher keeps digits, the point and the minus: the grouping comma goes
        assertEquals("1000.00", field(w, R.id.fieldPV));
        assertEquals("12", field(w, R.id.fieldPYR));

        // 1000 x 0.01 / (1 - 1.01^-3) = 340.02 a month
        w.findViewById(R.id.buttonPMT).performClick();
        assertEquals("-340.02", field(w, R.id.fieldPMT));
        // the solved value goes to the register, and the field's text then writes back what it shows
        FinancialCalculator calculator = FinancialCalculator.getInstance();
        assertEquals(-340.02, calculator.getRegisterPMT(), 0);

        // paid at the beginning, each payment earns one month less: 340.0221 / 1.01
        w.findViewById(R.id.beginModeRadioButton).performClick();
        assertEquals(1, calculator.getPaymentAtBeginningOrEndOfPeriod());
        w.findViewById(R.id.buttonPMT).performClick();
        assertEquals("-336.66", field(w, R.id.fieldPMT));

        // a typed value goes straight to its register; solving FV then uses it: 6 payments of 336.66 at the start
        ((EditText) w.findViewById(R.id.fieldN)).setText("6");
        assertEquals(6.0, calculator.getRegisterN(), 0);
        w.findViewById(R.id.buttonFV).performClick();
        // FV = -(1000 x 1.01^6 - 336.66 x 1.01 x (1.01^6 - 1) / 0.01) = -(1061.52 - 2091.85)
        assertEquals("1030.33", field(w, R.id.fieldFV));
    }

    @Test
    public void emptyFieldDisablesTheSolveButtonsThatNeedIt() {
        TVMActivity w = open();
        assertTrue(w.findViewById(R.id.buttonPMT).isEnabled());
        ((EditText) w.findViewById(R.id.fieldIYR)).setText("");
        assertFalse(w.findViewById(R.id.buttonPMT).isEnabled());
        assertFalse(w.findViewById(R.id.buttonN).isEnabled());
        assertTrue(w.findViewById(R.id.buttonIYR).isEnabled());
        assertEquals(0.0, FinancialCalculator.getInstance().getRegisterIYR(), 0);
    }
}
