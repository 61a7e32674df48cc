/*
 * Checks the keypad's finance jobs (time value of money, nominal/effective rates, cash flows and
 * statistics), and that every key is laid out and drawn. Cash-flow and statistics values go
 * through a separate editor: a keypad key starts an activity, openedEditor builds that activity
 * from the started intent, fields finds its EditTexts in row order, and finish returns to the
 * keypad, whose later keys work on what was typed. The Config qualifier fixes a screen size so the
 * keypad lays out with real sizes for checkKeys. Shift presses, the Plus switch and Recents
 * polling come from KeypadBasicTest.
 */
package com.valbevan.cashcalculator;

import static com.valbevan.cashcalculator.KeypadBasicTest.blue;
import static com.valbevan.cashcalculator.KeypadBasicTest.orange;
import static com.valbevan.cashcalculator.KeypadBasicTest.recents;
import static com.valbevan.cashcalculator.KeypadBasicTest.switchToPlus;
import static com.valbevan.cashcalculator.KeypadBasicTest.text;
import static com.valbevan.cashcalculator.TestApp.type;
import static com.valbevan.cashcalculator.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valbevan.view.TextLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Keypad jobs 5-8 (TVM, NOM/EFF, cash flows, statistics) and the keypad screen itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class KeypadFinanceTest {

    /**
     * Register labels are TextLabel views, whose own getText returns the String shown.
     */
    static String label(Activity a, int id) {
        return ((TextLabel) a.findViewById(id)).getText();
    }

    /** The editor the key opened, started from the intent the fragment sent. */
    static Activity openedEditor(DrawerRootActivity a, Class<?> expected) {
        // Takes the next intent the keypad started from the shadow activity and checks that it
        // targets the expected editor before building it.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The editor is built from that same intent, so whatever the keypad put in it reaches the
        // editor; setup takes it through its start lifecycle.
        Activity editor = Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** The EditTexts with this id in the editor's rows, top to bottom. */
    static List<EditText> fields(Activity editor, int id) {
        // Searches from scrollViewContents depth first, so list order follows the rows top to
        // bottom; the tests rely on this when they address rows by index.
        List<EditText> found = new ArrayList<EditText>();
        collect(editor.findViewById(scrollViewContents), id, found);
        return found;
    }

    /**
     * Checks each node before its children, which keeps the list in on-screen order.
     */
    private static void collect(View v, int id, List<EditText> found) {
        if (v.getId() == id && v instanceof EditText) found.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    @Test
    public void tvmStoreSolveAndSavedToRecents() throws Exception {
        DrawerRootActivity a = TestApp.start();
        // A fresh start is in End mode, which the first PMT below assumes.
        assertEquals("End Mode", text(a, annunciatorBeginEndMode));
        type(a, "360");
        TestApp.press(a, buttonN_AccInt_XPYR);
        type(a, "6");
        TestApp.press(a, buttonIYR_YTM_NOM);
        type(a, "100000");
        TestApp.press(a, buttonPV_PRICE_EFF);
        type(a, "0");
        // 0 is stored as FV, then PMT solves for 360 monthly periods at 0.5 %: 100000 x 0.005 / (1
        // - 1.005^-360) = 599.55, negative because it flows against the positive PV.
        TestApp.press(a, buttonFV_CALL_AMORT, buttonPMT_CPN_PYR);
        assertEquals("-599.55", TestApp.display(a));          // 30-year loan at 6 %, monthly
        assertEquals("360.00", label(a, labelN));
        assertEquals("100,000.00", label(a, labelPV));
        assertEquals("-599.55", label(a, labelPMT));
        // each solve saves its row on its own thread, which reads the registers when it runs: wait for this one's row
        SavedTVM saved = null;
        // recents returns the first non-empty list, which may not yet hold this solve's row, so
        // the outer loop polls up to 50 more times with 100 ms waits and matches PMT to within
        // half a cent.
        for (int i = 0; i < 50 && saved == null; i++) {
            for (SavedCalculation row : recents(a)) {
                if (row instanceof SavedTVM && Math.abs(((SavedTVM) row).getPMT() + 599.55) < 0.005) saved = (SavedTVM) row;
            }
            if (saved == null) Thread.sleep(100);
        }
        assertNotNull("the TVM row of the first solve (PMT -599.55) in Recents", saved);

        type(a, "15");
        // Orange N is xP/YR, which multiplies 15 by the default 12 payments a year.
        orange(a, buttonN_AccInt_XPYR);                       // 15 years x 12 = 180 payments
        assertEquals("180.00", label(a, labelN));
        TestApp.press(a, buttonPMT_CPN_PYR);
        // 100000 x 0.005 / (1 - 1.005^-180) = 843.86, with the other registers kept.
        assertEquals("-843.86", TestApp.display(a));
        orange(a, buttonMAR_MatDate_BegEnd);
        assertEquals("Begin Mode", text(a, annunciatorBeginEndMode));
        // In Begin mode each payment falls one period earlier, so the payment is divided by one
        // period's growth factor.
        TestApp.press(a, buttonPMT_CPN_PYR);
        assertEquals("-839.66", TestApp.display(a));          // 843.86 / 1.005
        // Solving FV from N, I/YR, PV and the PMT just solved returns 0 at two places.
        TestApp.press(a, buttonFV_CALL_AMORT);
        assertEquals("0.00", TestApp.display(a));             // solve FV back from the others

        type(a, "4");
        // Orange PMT stores P/YR, which the annunciator shows.
        orange(a, buttonPMT_CPN_PYR);
        assertEquals("P/YR: 4", text(a, annunciatorPYR));
    }

    @Test
    public void nominalAndEffectiveRates() {
        DrawerRootActivity a = TestApp.start();
        type(a, "12");
        // Orange I/YR stores 12 as the nominal rate; orange PV then converts it at the default 12
        // periods, 1 % each.
        orange(a, buttonIYR_YTM_NOM);
        orange(a, buttonPV_PRICE_EFF);
        assertEquals("12.68", TestApp.display(a));            // (1.01^12 - 1) x 100
        type(a, "4");
        orange(a, buttonPMT_CPN_PYR);                         // P/YR 4
        // 10 is stored as the effective rate and converted to nominal with P/YR 4; the result also
        // lands in the I/YR register.
        type(a, "10");
        orange(a, buttonPV_PRICE_EFF);
        orange(a, buttonIYR_YTM_NOM);
        assertEquals("9.65", TestApp.display(a));             // 4 x (1.1^(1/4) - 1) x 100
        assertEquals("9.65", label(a, labelIYR));
    }

    @Test
    public void cashFlowsNpvNfvIrr() {
        DrawerRootActivity a = TestApp.start();
        switchToPlus(a);
        type(a, "1");
        // P/YR 1 makes each cash-flow period a year, so I/YR 10 below means 10 % a period.
        orange(a, buttonPMT_CPN_PYR);                         // P/YR 1
        TestApp.press(a, buttonCFj_VC_Nj);
        Activity editor = openedEditor(a, CashFlowActivity.class);
        List<EditText> amounts = fields(editor, amountEditText);
        // Row 0 holds the initial flow; row 1 with a repetition count of 2 puts 60 at periods 1
        // and 2.
        amounts.get(0).setText("-100");
        amounts.get(1).setText("60");
        fields(editor, numRepetitionsEditText).get(0).setText("2");   // 60 twice
        // finish returns to the keypad, and the NPV key afterwards works on the flows just typed.
        editor.finish();

        type(a, "10");
        TestApp.press(a, buttonIYR_YTM_NOM);
        orange(a, buttonMAR_MatDate_BegEnd);                  // BEG mode: flows still fall at period ends
        // Orange PRC is NPV, and its result is also placed in the PV register.
        orange(a, buttonPRC_SetDate_NPV);
        assertEquals("4.13", TestApp.display(a));             // -100 + 60/1.1 + 60/1.21
        assertEquals("4.13", label(a, labelPV));
        // SWAP after NPV gives NFV, the NPV carried forward two periods.
        orange(a, buttonK_UNITS_SWAP);
        assertEquals("5.00", TestApp.display(a));             // NFV = 4.1322 x 1.21
        orange(a, buttonMAR_MatDate_BegEnd);                  // back to END
        // IRR/YR with P/YR 1: v = (-1 + sqrt(1 + 20/3)) / 2 = 0.8844, so 1/v - 1 = 13.07 %.
        orange(a, buttonCST_SemiAnn_IRRYR);
        assertEquals("13.07", TestApp.display(a));            // 60v^2 + 60v = 100, v = 1/1.1307

        orange(a, buttonCFj_VC_Nj);                           // Nj also opens the editor
        // getNextStartedActivity consumes one intent, so this reads the one Nj started, not the
        // CFj intent that openedEditor already took.
        assertEquals(CashFlowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statisticsOnTheKeypad() throws Exception {
        DrawerRootActivity a = TestApp.start();
        TestApp.press(a, buttonSigmaPlus_FC_SigmaMinus);
        // The editor opens with one row, and two add presses give the three rows for three points.
        StatisticalActivity editor = (StatisticalActivity) openedEditor(a, StatisticalActivity.class);
        editor.touchedAddStatisticalButton();
        editor.touchedAddStatisticalButton();
        String[][] points = {{"1", "2"}, {"2", "4"}, {"3", "7"}};
        for (int i = 0; i < 3; i++) {
            fields(editor, xEditText).get(i).setText(points[i][0]);
            fields(editor, yEditText).get(i).setText(points[i][1]);
        }
        editor.finish();

        // Blue digit keys show the sums: n = 3, Σx = 6, Σy = 13, Σx² = 14.
        blue(a, button4_StatsN_XR);
        assertEquals("3.00", TestApp.display(a));
        blue(a, button5_SigmaX_YM);
        assertEquals("6.00", TestApp.display(a));
        blue(a, button6_SigmaY_XWB);
        assertEquals("13.00", TestApp.display(a));
        blue(a, button7_SigmaXSquared_MeanXMeanY);
        assertEquals("14.00", TestApp.display(a));
        blue(a, button8_SigmaYSquared_SampleStdDev);
        assertEquals("69.00", TestApp.display(a));            // 4 + 16 + 49
        blue(a, button9_SigmaXY_PopStdDev);
        assertEquals("31.00", TestApp.display(a));            // 2 + 8 + 21
        orange(a, button7_SigmaXSquared_MeanXMeanY);
        assertEquals("2.00", TestApp.display(a));             // x mean
        orange(a, buttonK_UNITS_SWAP);
        assertEquals("4.33", TestApp.display(a));             // y mean
        // Sample deviation divides by n - 1: Σ(x - 2)² = 2, so Sx = sqrt(2/2) = 1.
        orange(a, button8_SigmaYSquared_SampleStdDev);
        assertEquals("1.00", TestApp.display(a));             // Sx
        orange(a, buttonK_UNITS_SWAP);
        assertEquals("2.52", TestApp.display(a));             // Sy = sqrt(38/3 / 2)
        // Population deviation divides by n instead, giving sqrt(2/3).
        orange(a, button9_SigmaXY_PopStdDev);
        assertEquals("0.82", TestApp.display(a));             // sigma x = sqrt(2/3)
        // linear fit: m = 2.5, b = -0.6667, r = 5 / sqrt(2 x 12.6667) = 0.9934
        type(a, "4");
        // The y estimate is -0.6667 + 2.5 x 4 = 9.33; SWAP then brings the slope.
        orange(a, button5_SigmaX_YM);
        assertEquals("9.33", TestApp.display(a));             // y estimate at x = 4
        orange(a, buttonK_UNITS_SWAP);
        assertEquals("2.50", TestApp.display(a));             // slope
        type(a, "9");
        // The x estimate is (9 + 0.6667) / 2.5 = 3.87; SWAP then brings r.
        orange(a, button4_StatsN_XR);
        assertEquals("3.87", TestApp.display(a));             // x estimate at y = 9
        orange(a, buttonK_UNITS_SWAP);
        assertEquals("0.99", TestApp.display(a));             // r
        orange(a, button6_SigmaY_XWB);
        assertEquals("2.38", TestApp.display(a));             // x mean weighted by y = 31 / 13
        orange(a, buttonK_UNITS_SWAP);
        assertEquals("-0.67", TestApp.display(a));            // intercept

        orange(a, buttonSigmaPlus_FC_SigmaMinus);             // Sigma- opens the editor too
        assertEquals(StatisticalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Orange on the M key is CSTAT, which clears the statistics, so n then reads 0.
        orange(a, buttonStoreM_DB_CSTAT);
        blue(a, button4_StatsN_XR);
        assertEquals("0.00", TestApp.display(a));
    }

    @Test
    public void regressionModelChoiceOnPlusKeypad() {
        DrawerRootActivity a = TestApp.start();
        switchToPlus(a);
        // Blue REGR shows the current model name, Linear on a fresh start; a digit typed next
        // picks a model by its number.
        blue(a, button1_REGR_EToTheX);
        assertEquals("1 - Linear", TestApp.display(a));
        type(a, "3");
        assertEquals("3 - Exponential", TestApp.display(a));
        assertEquals(FinancialCalculator.StatRegressionModel.Exponential,
                FinancialCalculator.getInstance().getStatRegressionModel());
    }

    @Test
    public void regressionModelChoiceKeepsTheValue() throws Exception {
        DrawerRootActivity a = TestApp.start();
        switchToPlus(a);
        TestApp.press(a, buttonSigmaPlus_FC_SigmaMinus);
        StatisticalActivity editor = (StatisticalActivity) openedEditor(a, StatisticalActivity.class);
        String[][] points = {{"2", "5.5"}, {"4", "9.1"}, {"5", "11.8"}, {"8", "17"}};
        for (int i = 0; i < 4; i++) {
            if (i > 0) editor.touchedAddStatisticalButton();
            fields(editor, xEditText).get(i).setText(points[i][0]);
            fields(editor, yEditText).get(i).setText(points[i][1]);
        }
        editor.finish();
        // 5 is on the display when REGR is pressed, and choosing model 1 must not replace it:
        // after the model name's two-second display, the 5 returns and serves as x.
        type(a, "5");
        blue(a, button1_REGR_EToTheX);
        type(a, "1");
        Thread.sleep(2000);                                   // the model's name gives way to the value
        ShadowLooper.idleMainLooper();
        assertEquals("5.00", TestApp.display(a));
        // Linear fit of the four points: slope 36.25 / 18.75 = 1.9333 and intercept 10.85 - 1.9333
        // x 4.75 = 1.6667, so y at 5 is 11.33.
        orange(a, button5_SigmaX_YM);
        assertEquals("11.33", TestApp.display(a));            // linear y estimate at x = 5
    }

    @Test
    public void keypadShowsEveryKeyOnBothLayouts() throws Exception {
        DrawerRootActivity a = TestApp.start();
        // Counts second functions on the basic layout through orange art, then on Plus through
        // blue art.
        int basicWithOrange = checkKeys(a, false);
        switchToPlus(a);
        int plusWithBlue = checkKeys(a, true);
        assertEquals(35, basicWithOrange);           // all but the shifts, INPUT, MU and 0
        assertEquals(38, plusWithBlue);               // all but the two shift keys

        type(a, "2.5");
        orange(a, button3_ZP_NFactorial);                     // 2.5! is refused on the basic keypad,
        assertEquals("3.32", TestApp.display(a));             // the Plus keypad gives gamma(3.5) = 15 sqrt(pi) / 8
    }

    /** Every key has its white art; returns how many keys also carry a second (orange, or blue on Plus) function. */
    static int checkKeys(DrawerRootActivity a, boolean plus) {
        // Walks the calculator fragment's view tree for every DynamicButton and expects 40. Each
        // key must have white art, with its resource entry name as the failure message, and a
        // laid-out size above zero.
        int withSecond = 0;
        ViewGroup root = (ViewGroup) TestApp.calculator(a).getView();
        List<DynamicButton> keys = new ArrayList<DynamicButton>();
        collectKeys(root, keys);
        assertEquals(40, keys.size());
        for (DynamicButton key : keys) {
            assertNotNull(a.getResources().getResourceEntryName(key.getId()), key.getWhitePath());
            assertTrue(key.getWidth() > 0 && key.getHeight() > 0);
            // Only the orange path counts on the basic keypad, and only the blue path on Plus.
            if ((plus ? key.getBluePath() : key.getOrangePath()) != null) withSecond++;
        }
        return withSecond;
    }

    /**
     * Collects depth first, and keeps searching below a DynamicButton that is also a ViewGroup.
     */
    private static void collectKeys(View v, List<DynamicButton> keys) {
        if (v instanceof DynamicButton) keys.add((DynamicButton) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectKeys(((ViewGroup) v).getChildAt(i), keys);
        }
    }
}
