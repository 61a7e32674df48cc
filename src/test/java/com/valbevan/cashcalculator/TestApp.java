package com.valbevan.cashcalculator;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valbevan.billing.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** Starts the app as its launcher does and presses keys as a finger would, for the tests. */
public final class TestApp {
    private TestApp() {}

    /** Clears the process-wide singletons that Robolectric's shared class loader keeps between tests. */
    public static void reset() {
        try {
            for (String[] f : new String[][] {{"FinancialCalculator", "instance"}, {"Formatter", "formatter"},
                    {"PurchaseManager", "instance"}, {"CalculatorFragment", "globalCalculatorFragment"},
                    {"CalculatorFragment", "globalCashFlowSeries"}, {"CalculatorFragment", "globalStatisticalSeries"},
                    {"CalculatorFragment", "amortizationSchedule"}}) {
                Field field = Class.forName("com.valbevan.cashcalculator." + f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        IabHelper.ownedPurchases.clear();
    }

    /** Starts the launcher activity with its calculator; the licence dialog shows over it. */
    public static DrawerRootActivity start() {
        reset();
        DrawerRootActivity activity = Robolectric.buildActivity(DrawerRootActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static CalculatorFragment calculator(DrawerRootActivity activity) {
        return (CalculatorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calculatorFragment);
    }

    /** Touches each key down and up, in order. */
    public static void press(Activity activity, int... keyIds) {
        for (int id : keyIds) {
            View key = activity.findViewById(id);
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static final int[] DIGITS = {R.id.button0_nPr_Pi, R.id.button1_REGR_EToTheX, R.id.button2_dftP_LN,
            R.id.button3_ZP_NFactorial, R.id.button4_StatsN_XR, R.id.button5_SigmaX_YM, R.id.button6_SigmaY_XWB,
            R.id.button7_SigmaXSquared_MeanXMeanY, R.id.button8_SigmaYSquared_SampleStdDev, R.id.button9_SigmaXY_PopStdDev};

    /** Types a number such as "12.5" on the digit and point keys; a leading '-' is keyed as +/- at the end. */
    public static void type(Activity activity, String number) {
        for (char c : number.replace("-", "").toCharArray()) {
            press(activity, c == '.' ? R.id.buttonDecimalPoint_nCr_PeriodComma : DIGITS[c - '0']);
        }
        if (number.startsWith("-")) {
            press(activity, R.id.buttonPlusMinus_SL_E);
        }
    }

    /** Taps the row of a list whose text is the title, as a finger would. */
    public static void tapRow(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Chooses the drawer's row by its title, which is how DrawerRootActivity dispatches it. */
    public static void chooseInDrawer(DrawerRootActivity activity, int titleId) {
        tapRow((ListView) activity.findViewById(R.id.leftDrawerList), activity.getString(titleId));
    }

    public static String display(Activity activity) {
        return ((CalculatorDisplayView) activity.findViewById(R.id.displayView)).getText().toString();
    }
}
