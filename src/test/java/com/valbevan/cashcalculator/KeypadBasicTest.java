/*
 * Drives the keypad as a user would: each test starts the app, presses keys in order and checks
 * the display text, the annunciators and the rows written to the Recents database. The orange and
 * blue helpers put a shift key ahead of the key pressed. switchToPlus turns on the Plus keypad
 * through an owned purchase and the drawer's restore entry. recents polls the database that a
 * background save fills. Within a test, each step depends on the state earlier steps left behind,
 * such as the display format, the angle mode or a pending operator, so reordering steps changes
 * what later assertions see.
 */
package com.valbevan.cashcalculator;

import static com.valbevan.cashcalculator.R.id.*;
import static com.valbevan.cashcalculator.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valbevan.billing.IabHelper;
import com.valbevan.billing.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Keypad jobs 1-4 (arithmetic, scientific, memory/registers, display format) pressed as a user would. */
@RunWith(RobolectricTestRunner.class)
public class KeypadBasicTest {


    /**
     * Reaches a key's orange second function by handing TestApp.press the orange shift first and
     * then the key.
     */
    static void orange(DrawerRootActivity a, int key) {
        TestApp.press(a, buttonOrangeShift, key);
    }

    /**
     * Works like orange, but goes through the blue shift.
     */
    static void blue(DrawerRootActivity a, int key) {
        TestApp.press(a, buttonBlueShift, key);
    }

    /** Unlocks the Plus keypad the way the app does it for an owned purchase: drawer "Restore unlocked purchases". */
    static void switchToPlus(DrawerRootActivity a) {
        // The purchase goes into IabHelper.ownedPurchases before the restore entry is chosen, so
        // the restore finds the Plus product id among the owned purchases.
        IabHelper.ownedPurchases.add(new Purchase(a.getString(R.string.sku_10biiplus)));
        a.switchToFragmentWithName(a.getString(R.string.drawer_restore_unlocked_purchases));
        // Runs the work that the drawer switch posted to the main looper, so the keypad change has
        // happened before the check below.
        ShadowLooper.idleMainLooper();
        assertTrue(FinancialCalculator.getInstance().isUsing10biiPlus());
    }

    /**
     * Reads a plain TextView; the tests use it for annunciators such as Deg/Rad and Begin/End
     * mode.
     */
    static String text(DrawerRootActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the save thread and returns the Recents rows. */
    static List<SavedCalculation> recents(DrawerRootActivity a) throws InterruptedException {
        List<SavedCalculation> rows = null;
        // Polls up to 50 times with 100 ms sleeps, about five seconds in all, because the save
        // runs on another thread; each pass opens and closes its own read-only adapter.
        for (int i = 0; i < 50; i++) {
            DBAdapter db = new DBAdapter(a);
            db.openReadonly();
            rows = db.fetchSavedCalculations();
            db.close();
            // Stops as soon as any row exists, which need not be the row the caller wants, so
            // callers search the list and may poll again; after the last pass an empty list is
            // returned.
            if (!rows.isEmpty()) break;
            Thread.sleep(100);
        }
        return rows;
    }

    @Test
    public void arithmeticAlgebraicAndSavedToRecents() throws Exception {
        DrawerRootActivity a = TestApp.start();
        type(a, "125");
        // Backspace drops the last typed 5, leaving 12, and ".5" then makes 12.5; the sign key
        // turns it into -12.5 before the divide.
        TestApp.press(a, buttonBackspace_PROFIT_RND);
        type(a, ".5");
        TestApp.press(a, buttonPlusMinus_SL_E, buttonDivide_SIN_OneOverX);
        type(a, "5");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("-2.50", TestApp.display(a));           // -12.5 / 5

        type(a, "2");
        // A fresh start is algebraic, so x binds tighter than +: 2 + 3 x 4 gives 14, not the 20
        // that left-to-right order would give.
        TestApp.press(a, buttonPlus_DegRad_XSquared);
        type(a, "3");
        TestApp.press(a, buttonMultiply_COS_YToTheX);
        type(a, "4");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("14.00", TestApp.display(a));           // algebraic: 2 + (3 x 4)

        // 1.005 has no exact binary double, and the nearest one lies just below it, so half-up
        // rounding of the double would show 1.00; the expected 1.01 shows the rounding works from
        // the typed digits.
        type(a, "1.005");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("1.01", TestApp.display(a));            // rounded half up as typed
        type(a, "0");
        orange(a, buttonRM_HYP_OpenParen);                   // a lone 0 before "("
        type(a, "3");
        orange(a, buttonMPlus_INV_CloseParen);
        // The lone 0 typed before "(" does not enter the result, so = shows the bracketed 3.
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("3.00", TestApp.display(a));

        orange(a, buttonRM_HYP_OpenParen);
        type(a, "2");
        TestApp.press(a, buttonPlus_DegRad_XSquared);
        type(a, "3");
        orange(a, buttonMPlus_INV_CloseParen);
        TestApp.press(a, buttonMultiply_COS_YToTheX);
        type(a, "4");
        TestApp.press(a, buttonMinus_TAN_SquareRootX);
        type(a, "1");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("19.00", TestApp.display(a));           // (2 + 3) x 4 - 1

        // Scans every row for an equation whose completed value is exactly 14.0; an exact double
        // compare holds because 2 + 3 x 4 has no rounding.
        SavedEquation saved = null;
        for (SavedCalculation row : recents(a)) {
            if (row instanceof SavedEquation && ((SavedEquation) row).getCompletedValue() == 14.0) saved = (SavedEquation) row;
        }
        assertTrue("2+3x4 saved to Recents", saved != null);
    }

    @Test
    public void chainModeOnPlusKeypad() throws Exception {
        DrawerRootActivity a = TestApp.start();
        // Chain mode sits on a blue key, so the Plus keypad is switched on first.
        switchToPlus(a);
        blue(a, buttonHELP_AlgChain_MUTE);
        assertEquals("Chain", TestApp.display(a));
        // Polls up to 100 times at 50 ms, running the main looper each time, until the "Chain"
        // message is replaced by the value.
        for (int i = 0; i < 100 && TestApp.display(a).equals("Chain"); i++) {   // the message gives way to the value
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("0.00", TestApp.display(a));
        type(a, "2");
        TestApp.press(a, buttonPlus_DegRad_XSquared);
        type(a, "3");
        TestApp.press(a, buttonMultiply_COS_YToTheX);
        type(a, "4");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("20.00", TestApp.display(a));           // chain: (2 + 3) x 4

        type(a, "200");
        TestApp.press(a, buttonPlus_DegRad_XSquared);
        // Even in chain mode, a percent inside "(" takes 10 % of the 200 before it: 200 + 20 =
        // 220.
        orange(a, buttonRM_HYP_OpenParen);
        type(a, "10");
        TestApp.press(a, buttonPercent_SP_PercentCHG);
        orange(a, buttonMPlus_INV_CloseParen);
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("220.00", TestApp.display(a));          // 10% of 200 inside "(", as in algebraic mode
    }

    @Test
    public void percentAndConstant() {
        DrawerRootActivity a = TestApp.start();
        // 200 - 10 % subtracts 10 % of 200, which is 20, leaving 180.
        type(a, "200");
        TestApp.press(a, buttonMinus_TAN_SquareRootX);
        type(a, "10");
        TestApp.press(a, buttonPercent_SP_PercentCHG, buttonEquals_RAND_DISP);
        assertEquals("180.00", TestApp.display(a));          // 200 - 10% of 200
        type(a, "50");
        TestApp.press(a, buttonPlus_DegRad_XSquared);
        type(a, "80");
        TestApp.press(a, buttonMultiply_COS_YToTheX);
        type(a, "15");
        TestApp.press(a, buttonPercent_SP_PercentCHG, buttonEquals_RAND_DISP);
        assertEquals("62.00", TestApp.display(a));           // 50 + 80 x 0.15: % belongs to the x

        type(a, "5");
        TestApp.press(a, buttonMultiply_COS_YToTheX);
        type(a, "3");
        // K after 5 x 3 holds "x 3" as a constant: = gives 15, and typing 4 then = applies x 3
        // again to give 12.
        TestApp.press(a, buttonK_UNITS_SWAP, buttonEquals_RAND_DISP);
        assertEquals("15.00", TestApp.display(a));
        type(a, "4");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("12.00", TestApp.display(a));           // K keeps "x 3"
    }

    @Test
    public void keysTypedDuringTheModeMessageAreKept() throws Exception {
        DrawerRootActivity a = TestApp.start();
        switchToPlus(a);
        // The keys go in while "Chain" is still showing; the wait lets the message's delayed
        // redraw arrive, and 4 + 5 must still total 9 rather than losing the typed digits to that
        // redraw.
        blue(a, buttonHELP_AlgChain_MUTE);
        type(a, "4");
        TestApp.press(a, buttonPlus_DegRad_XSquared);
        type(a, "5");
        Thread.sleep(2000);                                  // the message's redraw would have come by now
        ShadowLooper.idleMainLooper();
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("9.00", TestApp.display(a));
    }

    @Test
    public void scientificKeys() {
        DrawerRootActivity a = TestApp.start();
        type(a, "2");
        // Orange on the multiply key is y^x: 2 y^x 10 = gives 1024, shown with a thousands
        // separator.
        orange(a, buttonMultiply_COS_YToTheX);
        type(a, "10");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("1,024.00", TestApp.display(a));        // 2^10
        type(a, "1");
        orange(a, button1_REGR_EToTheX);
        assertEquals("2.72", TestApp.display(a));            // e^1
        // ln acts on the full value from e^x (2.718...), giving 1.00.
        orange(a, button2_dftP_LN);
        assertEquals("1.00", TestApp.display(a));            // ln e
        type(a, "9");
        orange(a, buttonPlus_DegRad_XSquared);
        assertEquals("81.00", TestApp.display(a));
        // The square root of the 81 brings back 9.
        orange(a, buttonMinus_TAN_SquareRootX);
        assertEquals("9.00", TestApp.display(a));
        type(a, "4");
        orange(a, buttonDivide_SIN_OneOverX);
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("0.25", TestApp.display(a));
        type(a, "5");
        orange(a, button3_ZP_NFactorial);
        assertEquals("120.00", TestApp.display(a));
        type(a, "1.5");
        // A non-integer 1.5 is refused on this keypad with the error message rather than given a
        // gamma value.
        orange(a, button3_ZP_NFactorial);
        assertEquals("Error: Needs Positive Integer", TestApp.display(a));
        TestApp.press(a, buttonPlusMinus_SL_E);              // on the empty entry after the message
        orange(a, buttonDivide_SIN_OneOverX);
        assertEquals("0.00", TestApp.display(a));
        // The orange sign key starts the exponent, so 1.5 E 3 = gives 1500.
        type(a, "1.5");
        orange(a, buttonPlusMinus_SL_E);
        type(a, "3");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("1,500.00", TestApp.display(a));        // 1.5E3
        type(a, "2.346");
        // RND rounds the held value to the two places shown, so 2.35 x 1000 gives 2350, not 2346.
        orange(a, buttonBackspace_PROFIT_RND);
        TestApp.press(a, buttonMultiply_COS_YToTheX);
        type(a, "1000");
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("2,350.00", TestApp.display(a));        // RND keeps the shown 2.35
    }

    @Test
    public void trigonometryOnPlusKeypad() {
        DrawerRootActivity a = TestApp.start();
        switchToPlus(a);
        // The Plus keypad starts in degrees.
        assertEquals("Deg", text(a, annunciatorRadDeg));
        orange(a, button0_nPr_Pi);
        assertEquals("3.14", TestApp.display(a));
        type(a, "30");
        blue(a, buttonDivide_SIN_OneOverX);
        assertEquals("0.50", TestApp.display(a));            // sin 30 deg
        type(a, "60");
        blue(a, buttonMultiply_COS_YToTheX);
        assertEquals("0.50", TestApp.display(a));            // cos 60 deg
        type(a, "1");
        // One blue shift covers both INV and the key after it: the minus key still acts as TAN,
        // giving atan 1 = 45 degrees.
        TestApp.press(a, buttonBlueShift, buttonMPlus_INV_CloseParen, buttonMinus_TAN_SquareRootX);
        assertEquals("45.00", TestApp.display(a));           // atan 1 in degrees
        type(a, "1");
        // Likewise HYP then SIN under one blue shift gives sinh 1.
        TestApp.press(a, buttonBlueShift, buttonRM_HYP_OpenParen, buttonDivide_SIN_OneOverX);
        assertEquals("1.18", TestApp.display(a));            // sinh 1 = 1.1752
        // Blue on + toggles Deg to Rad, which cos pi then uses.
        blue(a, buttonPlus_DegRad_XSquared);
        assertEquals("Rad", text(a, annunciatorRadDeg));
        orange(a, button0_nPr_Pi);
        blue(a, buttonMultiply_COS_YToTheX);
        assertEquals("-1.00", TestApp.display(a));           // cos pi rad
    }

    @Test
    public void memoryAndRegisters() {
        DrawerRootActivity a = TestApp.start();
        type(a, "7");
        TestApp.press(a, buttonStoreM_DB_CSTAT);             // M = 7
        type(a, "3");
        TestApp.press(a, buttonMPlus_INV_CloseParen);        // M = 10
        // C clears the entry but not M, so RM recalls the 10.
        TestApp.press(a, buttonC_CMEM_C_ALL, buttonRM_HYP_OpenParen);
        assertEquals("10.00", TestApp.display(a));

        type(a, "42");
        orange(a, buttonRCL_SOYD_STO);
        // After STO, a decimal point and then 5 picks register 15, while a lone digit, as in "STO
        // 3" below, picks a one-digit register.
        TestApp.press(a, buttonDecimalPoint_nCr_PeriodComma, button5_SigmaX_YM);   // STO 15
        type(a, "8");
        orange(a, buttonRCL_SOYD_STO);
        type(a, "3");                                        // STO 3
        TestApp.press(a, buttonC_CMEM_C_ALL);
        type(a, "1");
        // RCL inside a pending sum supplies the stored 42 as the second operand: 1 + 42 = 43.
        TestApp.press(a, buttonPlus_DegRad_XSquared, buttonRCL_SOYD_STO, buttonDecimalPoint_nCr_PeriodComma, button5_SigmaX_YM);
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("43.00", TestApp.display(a));           // 1 + RCL 15
        // RCL followed by 3 recalls the 8 as soon as the digit is pressed, with no =.
        TestApp.press(a, buttonRCL_SOYD_STO);
        type(a, "3");
        assertEquals("8.00", TestApp.display(a));

        type(a, "8");
        TestApp.press(a, buttonDivide_SIN_OneOverX);
        type(a, "2");
        // SWAP exchanges the entry 2 with the 8 waiting before /, so = computes 2 / 8.
        orange(a, buttonK_UNITS_SWAP);
        TestApp.press(a, buttonEquals_RAND_DISP);
        assertEquals("0.25", TestApp.display(a));            // SWAP makes it 2 / 8

        type(a, "6");
        // INPUT stores the entry in the calculator's input register, which is read straight from
        // the FinancialCalculator singleton.
        TestApp.press(a, buttonINPUT_DMYMDY_DATE);
        assertEquals(6.0, FinancialCalculator.getInstance().getRegisterInput(), 0);
    }

    @Test
    public void displayFormat() {
        DrawerRootActivity a = TestApp.start();
        type(a, "2");
        orange(a, buttonDivide_SIN_OneOverX);                // 0.5
        // DISP followed by a digit sets that many decimal places, here 4.
        orange(a, buttonEquals_RAND_DISP);
        type(a, "4");
        assertEquals("0.5000", TestApp.display(a));
        orange(a, buttonEquals_RAND_DISP);
        TestApp.press(a, buttonDecimalPoint_nCr_PeriodComma);  // floating
        assertEquals("0.5", TestApp.display(a));
        orange(a, buttonEquals_RAND_DISP);
        // RCL after DISP selects 10 places.
        TestApp.press(a, buttonRCL_SOYD_STO);                // 10 digits
        assertEquals("0.5000000000", TestApp.display(a));

        type(a, "3");
        // 1/3 gives a long fraction, so the hold below has many more digits to show than the two
        // set with DISP 2.
        orange(a, buttonDivide_SIN_OneOverX);
        orange(a, buttonEquals_RAND_DISP);
        type(a, "2");                                        // back to 2 digits
        orange(a, buttonEquals_RAND_DISP);
        View equals = a.findViewById(buttonEquals_RAND_DISP);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so = counts as held and the full-precision value stays on
        // screen until the matching ACTION_UP; after that, running the looper brings back the
        // two-place format.
        equals.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("0.3333333333333", TestApp.display(a));  // hold = shows all digits
        equals.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("0.33", TestApp.display(a));

        type(a, "1234.5");
        TestApp.press(a, buttonEquals_RAND_DISP);
        // Orange decimal point swaps the decimal and grouping marks; pressing it a second time
        // restores the period.
        orange(a, buttonDecimalPoint_nCr_PeriodComma);
        assertEquals("1.234,50", TestApp.display(a));
        orange(a, buttonDecimalPoint_nCr_PeriodComma);
        assertEquals("1,234.50", TestApp.display(a));

        type(a, "1");
        TestApp.press(a, buttonDivide_SIN_OneOverX);
        type(a, "8");
        TestApp.press(a, buttonEquals_RAND_DISP);
        orange(a, buttonEquals_RAND_DISP);
        // After 1 / 8 = and DISP . (floating), a further DISP followed by a plain = must keep
        // floating format rather than reading = as a request for 0 places.
        TestApp.press(a, buttonDecimalPoint_nCr_PeriodComma);  // floating
        orange(a, buttonEquals_RAND_DISP);
        TestApp.press(a, buttonEquals_RAND_DISP);            // hold = and release
        assertEquals("0.125", TestApp.display(a));            // floating again, not 0
    }
}
