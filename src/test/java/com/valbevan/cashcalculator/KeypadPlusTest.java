/*
 * Covers the Plus keypad's extra functions, along with keys and screens both keypads share: retail
 * percentages, clearing, the three-key factory reset, settings switches and copying results from
 * the cash-flow editor. restorePlus unlocks Plus through an owned purchase and the drawer, then
 * runs the main looper until the calculator reports Plus; waitWhileDisplay does the same for
 * results a worker thread posts back. Local helpers repeat the shift presses and text reads, and
 * openSettings reopens the settings dialog from the drawer each time. Steps in a test rely on the
 * registers and modes set by the steps before them.
 */
package com.valbevan.cashcalculator;

import static com.valbevan.cashcalculator.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.valbevan.billing.IabHelper;
import com.valbevan.billing.Purchase;
import com.valbevan.view.TextLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Plus keypad's jobs (probability, breakeven, bond, dates, depreciation), retail, clearing, settings and copying. */
@RunWith(RobolectricTestRunner.class)
public class KeypadPlusTest {
    /**
     * Short names for the two shift keys and for the equals and sign keys.
     */
    private static final int BLUE = R.id.buttonBlueShift, ORANGE = R.id.buttonOrangeShift;
    private static final int EQUALS = R.id.buttonEquals_RAND_DISP, SIGN = R.id.buttonPlusMinus_SL_E;

    /** Starts the app, pays for the Plus keypad and restores purchases from the drawer, which switches the keypad. */
    private static DrawerRootActivity startPlus() throws InterruptedException {
        return restorePlus(TestApp.start());
    }

    /**
     * Polls up to 500 times at 10 ms, running the main looper, until isUsing10biiPlus turns true,
     * then asserts it; it also works on an activity already running, as muteHapticAndKeypadSwitch
     * uses it.
     */
    private static DrawerRootActivity restorePlus(DrawerRootActivity a) throws InterruptedException {
        IabHelper.ownedPurchases.add(new Purchase(a.getString(R.string.sku_10biiplus)));
        a.switchToFragmentWithName(a.getString(R.string.drawer_restore_unlocked_purchases));
        FinancialCalculator calculator = TestApp.calculator(a).getCalculator();
        for (int i = 0; i < 500 && !calculator.isUsing10biiPlus(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(calculator.isUsing10biiPlus());
        return a;
    }

    private static void blue(DrawerRootActivity a, int key) {
        TestApp.press(a, BLUE, key);
    }

    private static void orange(DrawerRootActivity a, int key) {
        TestApp.press(a, ORANGE, key);
    }

    private static String label(DrawerRootActivity a, int id) {
        return ((TextLabel) a.findViewById(id)).getText();
    }

    /** Waits for a result that a worker thread posts back to the main thread. */
    private static void waitWhileDisplay(DrawerRootActivity a, String shown) throws InterruptedException {
        // Makes up to 500 passes of 10 ms while the display still equals shown; it returns without
        // failing on timeout, so the caller's assertion catches a result that never came.
        for (int i = 0; i < 500 && shown.equals(TestApp.display(a)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void probabilityKeys() throws Exception {
        DrawerRootActivity a = startPlus();
        int nCr = R.id.buttonDecimalPoint_nCr_PeriodComma, zp = R.id.button3_ZP_NFactorial, dftP = R.id.button2_dftP_LN, inv = R.id.buttonMPlus_INV_CloseParen;
        // 5 nPr 2 = 5 x 4 = 20.
        type(a, "5"); blue(a, R.id.button0_nPr_Pi); type(a, "2"); TestApp.press(a, EQUALS);          // 5 nPr 2 =
        assertEquals("20.00", TestApp.display(a));
        // nCr is ended by pressing it again rather than =: 6 nCr 2 = 15.
        type(a, "6"); blue(a, nCr); type(a, "2"); blue(a, nCr);
        assertEquals("15.00", TestApp.display(a));

        // ZP gives the standard normal cumulative probability, which is one half at z = 0.
        type(a, "0"); blue(a, zp);                                                          // P(z <= 0)
        assertEquals("0.50", TestApp.display(a));
        blue(a, inv); TestApp.press(a, BLUE);                                               // INV leaves the blue keys up
        // The extra BLUE press after INV drops the shift that INV leaves up, so ".975" is typed
        // plainly, and the following zp is the inverse, giving z = 1.96.
        type(a, ".975"); blue(a, zp);
        assertEquals("1.96", TestApp.display(a));

        // Student's t with one degree of freedom is Cauchy: P(t <= 1) = 3/4, and back again.
        type(a, "1"); blue(a, dftP); type(a, "1"); blue(a, dftP);
        assertEquals("0.75", TestApp.display(a));
        blue(a, inv); TestApp.press(a, BLUE);                                               // INV before the first dftP
        // The inverse maps probability .75 back to t = 1.
        type(a, "1"); blue(a, dftP); type(a, ".75"); blue(a, dftP);
        assertEquals("1.00", TestApp.display(a));

        // RAND after STO seeds the generator: the same seed gives the same draw.
        List<String> draws = new ArrayList<String>();
        // Seeding with 7 twice must give identical draws, and the leading "0." puts the draw in
        // [0, 1).
        for (int i = 0; i < 2; i++) {
            type(a, "7"); orange(a, R.id.buttonRCL_SOYD_STO); blue(a, EQUALS);
            assertEquals("7.00", TestApp.display(a));
            blue(a, EQUALS);
            draws.add(TestApp.display(a));
        }
        assertEquals(draws.get(0), draws.get(1));
        assertTrue(draws.get(0).startsWith("0."));

        type(a, "5"); blue(a, R.id.button0_nPr_Pi); type(a, "-2"); blue(a, R.id.button0_nPr_Pi);               // negative r
        assertEquals("Error: Needs Positive Integer", TestApp.display(a));
    }

    @Test
    public void breakevenKeys() throws Exception {
        DrawerRootActivity a = startPlus();
        // A finished sum is stored as UNITS, not solved over: it is no breakeven result.
        type(a, "40"); TestApp.press(a, R.id.buttonMultiply_COS_YToTheX); type(a, "25"); TestApp.press(a, EQUALS);
        // Blue K is UNITS, so the finished 40 x 25 = 1000 goes into the UNITS register.
        blue(a, R.id.buttonK_UNITS_SWAP);
        assertEquals("1,000.00", label(a, R.id.labelUNITS));
        // 25 is stored as selling price, 15 as variable cost and 5000 as fixed cost; blue
        // Backspace then solves PROFIT.
        type(a, "25"); blue(a, R.id.buttonPercent_SP_PercentCHG);
        type(a, "15"); blue(a, R.id.buttonCFj_VC_Nj);
        type(a, "5000"); blue(a, R.id.buttonSigmaPlus_FC_SigmaMinus);
        blue(a, R.id.buttonBackspace_PROFIT_RND);                                          // (25-15)*1000-5000
        assertEquals("5,000.00", TestApp.display(a));
        assertEquals("5,000.00", label(a, R.id.labelPROFIT));

        // With PROFIT stored as 0, blue K solves UNITS: 5000 fixed cost / 10 margin per unit =
        // 500.
        type(a, "0"); blue(a, R.id.buttonBackspace_PROFIT_RND); blue(a, R.id.buttonK_UNITS_SWAP);   // 5000/10
        assertEquals("500.00", TestApp.display(a));
        // A profit of 3000 on 500 units then solves the selling price.
        type(a, "3000"); blue(a, R.id.buttonBackspace_PROFIT_RND); blue(a, R.id.buttonPercent_SP_PercentCHG);
        assertEquals("31.00", TestApp.display(a));                                         // 15+8000/500
    }

    @Test
    public void bondKeys() throws Exception {
        DrawerRootActivity a = startPlus();
        assertEquals("Ann", text(a, R.id.annunciatorSemiAnn));
        // Blue CST toggles annual to semiannual coupons, which halves each coupon payment below;
        // blue MU toggles the day count between 360 and Act.
        blue(a, R.id.buttonCST_SemiAnn_IRRYR);
        assertEquals("Semi", text(a, R.id.annunciatorSemiAnn));
        blue(a, R.id.buttonMU_360Act_DeltaDAYS);
        assertEquals("360", text(a, R.id.annunciator360Act));
        blue(a, R.id.buttonMU_360Act_DeltaDAYS);
        assertEquals("Act", text(a, R.id.annunciator360Act));

        // In the default M.DY format, 1.012024 is 1 Jan 2024; the display adds a weekday number
        // with Monday as 1.
        type(a, "1.012024"); blue(a, R.id.buttonPRC_SetDate_NPV);
        assertEquals("01-01-2024 1 (Monday)", TestApp.display(a));
        // Maturity is 1 Jan 2030, then coupon 5, call value 100 and yield 5 are stored.
        type(a, "1.012030"); blue(a, R.id.buttonMAR_MatDate_BegEnd);
        assertEquals("01-01-2030", label(a, R.id.labelMatDate));
        type(a, "5"); blue(a, R.id.buttonPMT_CPN_PYR);
        type(a, "100"); blue(a, R.id.buttonFV_CALL_AMORT);
        type(a, "5"); blue(a, R.id.buttonIYR_YTM_NOM);
        blue(a, R.id.buttonPV_PRICE_EFF);                                                  // coupon = yield on a coupon date: par
        assertEquals("100.00", TestApp.display(a));
        assertEquals("100.00", label(a, R.id.labelPRICE));
        // Settlement on a coupon date accrues no interest.
        blue(a, R.id.buttonN_AccInt_XPYR);
        assertEquals("0.00", TestApp.display(a));

        // With yield 7 and then price 100 stored, solving YTM runs on a worker thread that shows
        // "Calculating..." until it posts back; a par price gives a yield equal to the coupon.
        type(a, "7"); blue(a, R.id.buttonIYR_YTM_NOM); type(a, "100"); blue(a, R.id.buttonPV_PRICE_EFF);
        blue(a, R.id.buttonIYR_YTM_NOM);                                                   // solve YTM from price 100
        waitWhileDisplay(a, "Calculating...");
        assertEquals("5.00", TestApp.display(a));

        // Blue INPUT switches date entry to D.MY, so 1.042024 now reads as 1 April.
        blue(a, R.id.buttonINPUT_DMYMDY_DATE);                                             // D.MY
        assertEquals("D.MY", text(a, R.id.annunciatorDMYMDY));
        type(a, "1.042024"); blue(a, R.id.buttonPRC_SetDate_NPV);                          // 1 April 2024
        assertEquals("01-04-2024 1 (Monday)", TestApp.display(a));
        // A semiannual coupon of 5 pays 2.5; 1 Jan to 1 Apr 2024 is 31 + 29 + 31 = 91 days of the
        // 182 up to 1 Jul.
        blue(a, R.id.buttonN_AccInt_XPYR);                                                 // 91/182 of 2.5
        assertEquals("1.25", TestApp.display(a));

        // DISP 4 gives the four-place figures below.
        orange(a, EQUALS); type(a, "4");                                                   // 4 digits
        type(a, "16.092024"); blue(a, R.id.buttonPRC_SetDate_NPV);
        type(a, "31.082030"); blue(a, R.id.buttonMAR_MatDate_BegEnd);                      // month-end maturity
        type(a, "5"); blue(a, R.id.buttonIYR_YTM_NOM);
        // A 31 Aug maturity puts coupons at month ends, and in non-leap 2025 the February one
        // falls on the 28th: the period is 30+31+30+31+31+28 = 181 days, and 16/181 x 2.5 =
        // 0.2210.
        blue(a, R.id.buttonN_AccInt_XPYR);                                                 // 16/181 of 2.5: 31 Aug to 28 Feb
        assertEquals("0.2210", TestApp.display(a));
        blue(a, R.id.buttonPV_PRICE_EFF);
        assertEquals("99.9975", TestApp.display(a));
    }

    @Test
    public void dateKeys() throws Exception {
        DrawerRootActivity a = startPlus();
        // Orange INPUT is DATE: date, offset in days, =. 25 Dec 2023 plus 30 days is Wednesday 24
        // Jan 2024.
        type(a, "12.252023"); orange(a, R.id.buttonINPUT_DMYMDY_DATE); type(a, "30"); TestApp.press(a, EQUALS);
        assertEquals("01-24-2024 3 (Wednesday)", TestApp.display(a));
        // A negative offset counts back, so 1 Mar 2024 minus 1 day lands on the leap day.
        type(a, "3.012024"); orange(a, R.id.buttonINPUT_DMYMDY_DATE); type(a, "-1"); TestApp.press(a, EQUALS);
        assertEquals("02-29-2024 4 (Thursday)", TestApp.display(a));

        // Orange MU is ΔDAYS between two dates, counted as actual days: 1 Jan to 31 Dec 2024 is
        // 365.
        type(a, "1.012024"); orange(a, R.id.buttonMU_360Act_DeltaDAYS); type(a, "12.312024"); TestApp.press(a, EQUALS);
        assertEquals("365.00", TestApp.display(a));
        blue(a, R.id.buttonMU_360Act_DeltaDAYS);                                           // 30/360 days
        // On 30/360 the same dates give 11 x 30 + (31 - 1) = 360.
        type(a, "1.012024"); orange(a, R.id.buttonMU_360Act_DeltaDAYS); type(a, "12.312024"); TestApp.press(a, EQUALS);
        assertEquals("360.00", TestApp.display(a));
        // For 30 Jan to 31 Mar, the end day becomes 30, so 2 x 30 + 0 = 60.
        type(a, "1.302024"); orange(a, R.id.buttonMU_360Act_DeltaDAYS); type(a, "3.312024"); TestApp.press(a, EQUALS);
        assertEquals("60.00", TestApp.display(a));                                         // the 31st after a 30th counts as 30
    }

    @Test
    public void depreciationKeys() throws Exception {
        DrawerRootActivity a = startPlus();
        // Blue RCL is SOYD, which refuses with a message while N, PV and FV are empty.
        type(a, "1"); blue(a, R.id.buttonRCL_SOYD_STO);                                    // no N yet
        assertEquals("Requires values in N, PV, and FV", TestApp.display(a));

        type(a, "4"); TestApp.press(a, R.id.buttonN_AccInt_XPYR);
        type(a, "12000"); TestApp.press(a, R.id.buttonPV_PRICE_EFF);
        type(a, "0"); TestApp.press(a, R.id.buttonFV_CALL_AMORT);
        // 150 in I/YR serves as the declining-balance factor in percent for DB below.
        type(a, "150"); TestApp.press(a, R.id.buttonIYR_YTM_NOM);
        // Blue sign key is SL, straight line for year 1: 12000 / 4.
        type(a, "1"); blue(a, R.id.buttonPlusMinus_SL_E);                                  // 12000/4
        assertEquals("3,000.00", TestApp.display(a));
        // SOYD for year 2: the years 1 to 4 sum to 10, and year 2 takes 3/10.
        type(a, "2"); blue(a, R.id.buttonRCL_SOYD_STO);                                    // 12000*3/10
        assertEquals("3,600.00", TestApp.display(a));
        // DB at 150/100/4 = 0.375 a year: year 1 takes 4500, and year 2 takes 0.375 of the 7500
        // left, which is 2812.50.
        type(a, "2"); blue(a, R.id.buttonStoreM_DB_CSTAT);                                 // 4500*(1-0.375)
        assertEquals("2,812.50", TestApp.display(a));
        // Orange K (SWAP) shows the value left after year 2: 7500 - 2812.50.
        orange(a, R.id.buttonK_UNITS_SWAP);                                                // value left
        assertEquals("4,687.50", TestApp.display(a));
    }

    @Test
    public void percentAndRetailKeys() {
        DrawerRootActivity a = TestApp.start();
        // These retail keys work unshifted on the basic keypad: 80 is stored as cost and 100 as
        // price.
        type(a, "80"); TestApp.press(a, R.id.buttonCST_SemiAnn_IRRYR);
        type(a, "100"); TestApp.press(a, R.id.buttonPRC_SetDate_NPV);
        // MU solves markup on cost, (100 - 80)/80, and MAR then solves margin on price.
        TestApp.press(a, R.id.buttonMU_360Act_DeltaDAYS);                                   // 20/80
        assertEquals("25.00", TestApp.display(a));
        TestApp.press(a, R.id.buttonMAR_MatDate_BegEnd);                                    // 20/100
        assertEquals("20.00", TestApp.display(a));
        // With margin stored as 50, CST solves the cost from the stored price.
        type(a, "50"); TestApp.press(a, R.id.buttonMAR_MatDate_BegEnd); TestApp.press(a, R.id.buttonCST_SemiAnn_IRRYR);
        assertEquals("50.00", TestApp.display(a));                                          // cost at 50% margin of 100
        type(a, "60"); TestApp.press(a, R.id.buttonMU_360Act_DeltaDAYS); TestApp.press(a, R.id.buttonPRC_SetDate_NPV);
        assertEquals("80.00", TestApp.display(a));                                          // 50 marked up 60%

        // Orange % is %CHG, entered as old value, key, new value, then =: (100 - 80)/80 = 25 %.
        // Pressing %CHG again instead of = also ends it.
        type(a, "80"); orange(a, R.id.buttonPercent_SP_PercentCHG); type(a, "100"); TestApp.press(a, EQUALS);
        assertEquals("25.00", TestApp.display(a));
        type(a, "200"); orange(a, R.id.buttonPercent_SP_PercentCHG); type(a, "150"); orange(a, R.id.buttonPercent_SP_PercentCHG);
        assertEquals("-25.00", TestApp.display(a));
        type(a, "1500"); TestApp.press(a, R.id.buttonMinus_TAN_SquareRootX); type(a, "20");
        TestApp.press(a, R.id.buttonPercent_SP_PercentCHG, EQUALS);                         // 1500 less 20%
        assertEquals("1,200.00", TestApp.display(a));
    }

    @Test
    public void clearKeys() throws Exception {
        DrawerRootActivity a = startPlus();
        FinancialCalculator calculator = TestApp.calculator(a).getCalculator();
        // C clears the entry together with the pending 12 +.
        type(a, "12"); TestApp.press(a, R.id.buttonPlus_DegRad_XSquared); type(a, "3"); TestApp.press(a, R.id.buttonC_CMEM_C_ALL);
        assertEquals("0.00", TestApp.display(a));
        type(a, "4"); TestApp.press(a, EQUALS);                                             // 12 + is gone
        assertEquals("4.00", TestApp.display(a));

        type(a, "5"); TestApp.press(a, R.id.buttonN_AccInt_XPYR);
        type(a, "1000"); blue(a, R.id.buttonK_UNITS_SWAP);
        type(a, "6"); blue(a, R.id.buttonPMT_CPN_PYR);
        // Blue C is CMEM, and the digit after it picks a register group: 1 is TVM, 4 breakeven, 7
        // bond and 0 cash flows; the assertions check that the other groups are kept.
        blue(a, R.id.buttonC_CMEM_C_ALL); TestApp.press(a, R.id.button1_REGR_EToTheX);                      // CMEM TVM
        assertEquals("TVM Registers Cleared", TestApp.display(a));
        // N shows blank rather than 0.00 once cleared, while breakeven UNITS is untouched.
        assertEquals("", label(a, R.id.labelN));
        assertEquals("1,000.00", label(a, R.id.labelUNITS));
        blue(a, R.id.buttonC_CMEM_C_ALL); TestApp.press(a, R.id.button4_StatsN_XR);                      // CMEM BRK
        assertEquals("0.00", label(a, R.id.labelUNITS));
        assertEquals("6.00", label(a, R.id.labelCPN));
        blue(a, R.id.buttonC_CMEM_C_ALL); TestApp.press(a, R.id.button7_SigmaXSquared_MeanXMeanY);                      // CMEM BOND
        assertEquals("0.00", label(a, R.id.labelCPN));
        TestApp.press(a, R.id.buttonCFj_VC_Nj);                                             // makes a cash-flow series
        assertTrue(calculator.getCashFlowSeries() != null);
        blue(a, R.id.buttonC_CMEM_C_ALL); TestApp.press(a, R.id.button0_nPr_Pi);                      // CMEM CFLO
        assertNull(calculator.getCashFlowSeries());

        TestApp.press(a, R.id.buttonSigmaPlus_FC_SigmaMinus);
        // After Σ+ has made a statistics series, CSTAT leaves statisticalSeries null.
        orange(a, R.id.buttonStoreM_DB_CSTAT);
        assertNull(calculator.statisticalSeries);
        type(a, "7"); TestApp.press(a, R.id.buttonN_AccInt_XPYR);
        type(a, "9"); TestApp.press(a, R.id.buttonStoreM_DB_CSTAT);
        // C ALL clears the TVM registers and memory M together, so RM then recalls 0.
        orange(a, R.id.buttonC_CMEM_C_ALL);                                                 // C ALL
        assertEquals("", label(a, R.id.labelN));
        TestApp.press(a, R.id.buttonRM_HYP_OpenParen);
        assertEquals("0.00", TestApp.display(a));
    }

    @Test
    public void holdingHelpNAndFvResetsTheCalculator() {
        DrawerRootActivity a = TestApp.start();
        // Sets P/YR 4, Begin mode, 4 places and a comma decimal mark, all of which the reset must
        // undo.
        type(a, "4"); orange(a, R.id.buttonPMT_CPN_PYR);
        orange(a, R.id.buttonMAR_MatDate_BegEnd);
        orange(a, EQUALS); type(a, "4");                                                    // DISP 4
        orange(a, R.id.buttonDecimalPoint_nCr_PeriodComma);                                 // "," as the decimal mark
        type(a, "1234.5"); TestApp.press(a, EQUALS);
        assertEquals("1.234,5000", TestApp.display(a));
        assertEquals("Begin Mode", text(a, R.id.annunciatorBeginEndMode));

        // The three keys go down together with no up events; holding all three asks for a factory
        // reset in a YesNoDialogFragment tagged "FactoryReset".
        for (int key : new int[] {R.id.buttonHELP_AlgChain_MUTE, R.id.buttonN_AccInt_XPYR, R.id.buttonFV_CALL_AMORT}) {
            long t = SystemClock.uptimeMillis();                                            // held, not released
            a.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        }
        ShadowLooper.idleMainLooper();
        YesNoDialogFragment dialog = (YesNoDialogFragment) a.getSupportFragmentManager().findFragmentByTag("FactoryReset");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("P/YR: 12", text(a, R.id.annunciatorPYR));
        assertEquals("End Mode", text(a, R.id.annunciatorBeginEndMode));
        type(a, "1234.5"); TestApp.press(a, EQUALS);
        assertEquals("1,234.50", TestApp.display(a));
    }

    @Test
    public void muteHapticAndKeypadSwitch() throws Exception {
        DrawerRootActivity a = TestApp.start();
        CalculatorFragment cf = TestApp.calculator(a);
        // Orange HELP toggles click sounds and reports the change with a toast.
        orange(a, R.id.buttonHELP_AlgChain_MUTE);
        assertEquals("Click Sounds Off", ShadowToast.getTextOfLatestToast());
        assertFalse(cf.clickSoundsAreOn());

        View settings = openSettings(a);
        assertFalse(((Switch) settings.findViewById(R.id.clickSoundsSwitch)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.row10biiplus).getVisibility());   // unpaid: no Plus switch
        // Turns haptic feedback on and click sounds back on; the haptic choice is kept in shared
        // preferences under vibrateMode.
        settings.findViewById(R.id.hapticFeedbackSwitch).performClick();
        settings.findViewById(R.id.clickSoundsSwitch).performClick();
        assertTrue(cf.clickSoundsAreOn());
        assertTrue(a.getSharedPreferences(cf.getPreferencesName(), Context.MODE_PRIVATE).getBoolean("vibrateMode", false));
        TestApp.press(a, R.id.button5_SigmaX_YM);
        // A key press afterwards vibrates for 15 ms, as read from the Robolectric vibrator shadow.
        assertEquals(15, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        restorePlus(a);
        settings = openSettings(a);
        // Once Plus is owned, its row shows and the switch is on. Turning it off brings back the
        // basic keypad, where the 360/Act annunciator hides and blue on 2 just types the digit.
        Switch plus = (Switch) settings.findViewById(R.id.calculatorSwitch);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.row10biiplus).getVisibility());
        assertTrue(plus.isChecked());
        plus.performClick();                                                                // basic keypad: 2 has no blue dftP
        assertEquals(View.GONE, a.findViewById(R.id.annunciator360Act).getVisibility());
        blue(a, R.id.button2_dftP_LN);
        assertEquals("2_", TestApp.display(a));
        plus.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.annunciator360Act).getVisibility());
    }

    @Test
    public void tappingAResultCopiesIt() {
        DrawerRootActivity a = TestApp.start();
        // CFj opens the cash-flow editor, which is built here from its intent.
        TestApp.press(a, R.id.buttonCFj_VC_Nj);
        Intent intent = shadowOf(a).getNextStartedActivity();
        CashFlowActivity flows = (CashFlowActivity) Robolectric.buildActivity(CashFlowActivity.class, intent).setup().get();
        ViewGroup rows = (ViewGroup) flows.findViewById(R.id.scrollViewContents);
        List<EditText> fields = new ArrayList<EditText>();
        collect(rows, fields);
        fields.get(0).setText("-1000");
        fields.get(1).setText("1100");
        ((EditText) rows.findViewById(R.id.numRepetitionsEditText)).setText("1");           // once
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        // IRR at the default P/YR 12 is 1100/1000 - 1 = 10 % a period, or 120 % a year. Tapping
        // the result copies it with a percent sign, puts the number on the keypad display and
        // reports it in a toast.
        shadowOf(flows).clickMenuItem(R.id.calculateIRR);                                   // 10% a month
        flows.findViewById(R.id.buttonIRR_NFV).performClick();
        assertEquals("120.00%", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("120.00", TestApp.display(a));
        assertEquals("IRR/YR: 120.00% copied", ShadowToast.getTextOfLatestToast());

        // The NPV menu asks for a yearly yield in a dialog; 60 / 12 = 5 % a month.
        shadowOf(flows).clickMenuItem(R.id.calculateNPV);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.yieldField)).setText("60");                    // 5% a month
        dialog.findViewById(R.id.calculateButton).performClick();
        flows.findViewById(R.id.buttonNPVLabel).performClick();                              // -1000 + 1100/1.05
        // The NPV result is copied with a currency sign.
        assertEquals("$47.62", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("47.62", TestApp.display(a));

        // The same field views are still in the editor, so this makes every flow negative. The IRR
        // tap then reports that no IRR exists, and the clipboard keeps the earlier NPV text.
        fields.get(1).setText("-1100");                                                     // no sign change: no IRR
        shadowOf(flows).clickMenuItem(R.id.calculateIRR);
        flows.findViewById(R.id.buttonIRR_NFV).performClick();
        assertEquals("$47.62", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("No Possible IRR/YR copied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gathers amount fields depth first in row order; it does not search inside a matching field
     * and descends into any other group.
     */
    private static void collect(ViewGroup group, List<EditText> fields) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == R.id.amountEditText) fields.add((EditText) child);
            else if (child instanceof ViewGroup) collect((ViewGroup) child, fields);
        }
    }

    private static String text(DrawerRootActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens Settings from the drawer, as the app does, closing one left open. */
    private static View openSettings(DrawerRootActivity a) {
        // Settings opens as a dialog fragment tagged "Dialog". One left open by an earlier call is
        // dismissed before the drawer opens another, and running the looper lets the new one
        // attach before its view is read.
        SettingsFragment open = (SettingsFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog");
        if (open != null) open.dismissAllowingStateLoss();
        a.switchToFragmentWithName(a.getString(R.string.drawer_settings));
        ShadowLooper.idleMainLooper();
        return ((SettingsFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog")).getView();
    }
}
