package com.valbevan.cashcalculator;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

    public static String display(Activity activity) {
        return ((CalculatorDisplayView) activity.findViewById(R.id.displayView)).getText().toString();
    }
}
