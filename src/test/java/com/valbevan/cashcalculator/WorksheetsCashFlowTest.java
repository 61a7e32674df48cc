/*
 * Exercises the uneven cash-flow editor that the CFj key opens. Flows are keyed on the editor's
 * own keypad, NPV is asked for through the yield dialog, and IRR through the menu. Leaving the
 * screen stores the series, which is read back through DBAdapter. In 10bII+ mode the IRR button
 * shows NFV instead. In delete/reorder mode, the main looper is advanced a second after each row
 * button before CalculatorFragment.globalCashFlowSeries is checked.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The uneven cash-flow editor, opened by the CFj key. */
@RunWith(RobolectricTestRunner.class)
public class WorksheetsCashFlowTest {
    private static LinearLayout rows(CashFlowActivity c) {
        // Each flow takes two child views here, so flow k sits at child 2k: three flows make six
        // children, and the 300 flow is child 2.
        return (LinearLayout) c.findViewById(R.id.scrollViewContents);
    }

    /** CF0 -1,000, then 300 twice and 500 once, typed on the editor's keypad. */
    private static CashFlowActivity flows(DrawerRootActivity a) {
        TestApp.press(a, R.id.buttonCFj_VC_Nj);
        CashFlowActivity c = WorksheetsKeys.follow(a, CashFlowActivity.class);
        shadowOf(c).clickMenuItem(R.id.add);
        // Keypad input goes to the focused field, so CF0's amount field must take focus first.
        rows(c).getChildAt(0).findViewById(R.id.amountEditText).requestFocus();
        // the minus typed after the digits turns the amount negative; '>' is Next
        WorksheetsKeys.keypad(c, "1000->300>2>500>1");
        return c;
    }

    private static String npv(CashFlowActivity c, String yield) {
        shadowOf(c).clickMenuItem(R.id.calculateNPV);
        // The yield dialog is found as the latest one shown, so it has to be fetched right after
        // the menu click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.yieldField)).setText(yield);
        dialog.findViewById(R.id.calculateButton).performClick();
        // The result is read from the NPV button label, not from the dialog.
        return ((Button) c.findViewById(R.id.buttonNPVLabel)).getText().toString();
    }

    @Test
    public void cfjEditsFlowsWorksOutNpvAndIrrAndSavesOnLeaving() {
        DrawerRootActivity a = TestApp.start();
        CashFlowActivity c = flows(a);
        assertEquals(6, rows(c).getChildCount());
        assertEquals("-1000", ((EditText) rows(c).getChildAt(0).findViewById(R.id.amountEditText)).getText().toString());

        // 12 %/yr over 12 periods a year is 1 % a period: -1000 + 300/1.01 + 300/1.01^2 + 500/1.01^3
        assertEquals("NPV: $76.41", npv(c, "12"));
        c.findViewById(R.id.buttonNPVLabel).performClick();
        // Tapping the NPV label sends its value to the calculator display without the dollar sign.
        assertEquals("76.41", TestApp.display(a));

        // -1000 + 300/(1+r) + 300/(1+r)^2 + 500/(1+r)^3 = 0 at r = 4.4975 % a period, x 12
        shadowOf(c).clickMenuItem(R.id.calculateIRR);
        assertEquals("IRR/YR: 53.97%", ((Button) c.findViewById(R.id.buttonIRR_NFV)).getText().toString());

        c.onBackPressed();
        // Robolectric gives each test a fresh database, so the first saved calculation is the
        // series just left.
        DBAdapter db = new DBAdapter(c).openReadonly();
        SavedCashFlowSeries saved = (SavedCashFlowSeries) db.fetchSavedCalculations().get(0);
        db.close();
        assertEquals("-1000|300x2|500x1", describe(saved.getSeries()));
    }

    /** The flows as typed: amount, and xN after CF0. */
    private static String describe(CashFlowSeries series) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < series.size(); i++) {
            CashFlow f = series.getCashFlow(i);
            b.append(i == 0 ? "" : "|").append(f.getAmountString());
            // CF0 has no repetition count, so "xN" is added only from index 1 on.
            if (i > 0) {
                b.append('x').append(f.getNumRepetitionsString());
            }
        }
        return b.toString();
    }

    @Test
    public void plusKeypadAddsNfvAndAnEmptyYieldMeansZero() {
        DrawerRootActivity a = TestApp.start();
        // Switching to the 10bII+ keypad must happen before the editor opens, since the editor is
        // opened afterwards and the test expects an NFV label.
        TestApp.calculator(a).switchTo10biiPlus();
        CashFlowActivity c = flows(a);
        // NFV: -1000 x 1.01^3 + 300 x 1.01^2 + 300 x 1.01 + 500 = 78.729
        assertEquals("NPV: $76.41", npv(c, "12"));
        // NFV is NPV carried three periods forward: 76.41 × 1.01^3 = 78.73.
        assertEquals("NFV: $78.73", ((Button) c.findViewById(R.id.buttonIRR_NFV)).getText().toString());
        // an empty yield is taken as 0 %: -1000 + 600 + 500
        assertEquals("NPV: $100.00", npv(c, ""));
        assertEquals("NFV: $100.00", ((Button) c.findViewById(R.id.buttonIRR_NFV)).getText().toString());
    }

    @Test
    public void deleteReorderMovesAndDeletesFlows() {
        DrawerRootActivity a = TestApp.start();
        CashFlowActivity c = flows(a);
        shadowOf(c).clickMenuItem(R.id.deleteReorder);
        assertEquals("$300.00\nx 2", ((TextView) rows(c).getChildAt(2).findViewById(R.id.descriptionLabel)).getText().toString());

        // Moving the 300×2 flow down swaps it with the 500 flow; CF0 at child 0 stays first.
        rows(c).getChildAt(2).findViewById(R.id.downButton).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("-1000|500x1|300x2", describe(CalculatorFragment.globalCashFlowSeries));
        assertEquals("$500.00\nx 1", ((TextView) rows(c).getChildAt(2).findViewById(R.id.descriptionLabel)).getText().toString());

        // Child 2 now holds the 500 flow, so the delete removes it and leaves two flows, or four
        // child views.
        rows(c).getChildAt(2).findViewById(R.id.deleteButton).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("-1000|300x2", describe(CalculatorFragment.globalCashFlowSeries));
        assertEquals(4, rows(c).getChildCount());

        c.findViewById(R.id.doneButton).performClick();
        // Done leaves delete/reorder mode and brings back the amount fields, so child 2 again
        // shows the 300 flow's amount.
        assertEquals("300", ((EditText) rows(c).getChildAt(2).findViewById(R.id.amountEditText)).getText().toString());
    }
}
