package com.valbevan.cashcalculator;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Keys in numbers on the calculator and opens the worksheet screens the way the app does, for the worksheet tests. */
final class WorksheetsKeys {
    private WorksheetsKeys() {}

    /** Starts the app and keys in a loan of 1,000 over 3 months at 12 %/yr, FV 0, leaving PMT to solve. */
    static DrawerRootActivity startWithLoan() {
        DrawerRootActivity a = TestApp.start();
        enter(a, "3", R.id.buttonN_AccInt_XPYR);
        enter(a, "12", R.id.buttonIYR_YTM_NOM);
        enter(a, "1000", R.id.buttonPV_PRICE_EFF);
        enter(a, "0", R.id.buttonFV_CALL_AMORT);
        return a;
    }

    /** Types a number (digits and '.') on the calculator, then presses the given keys. */
    static void enter(Activity a, String number, int... keys) {
        TestApp.type(a, number);
        TestApp.press(a, keys);
    }

    /** Touches a view down and up, as a finger would. */
    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Touches keys of the editors' number keypad (the KeyboardView keyboardview): digits, '.' and '-' as labelled,
     * '>' for Next.
     */
    static void keypad(Activity a, String keys) {
        KeyboardView view = (KeyboardView) a.findViewById(R.id.keyboardview);
        for (char c : keys.toCharArray()) {
            int code = c == '>' ? Keyboard.KEYCODE_DONE : c;
            Keyboard.Key key = null;
            for (Keyboard.Key k : view.getKeyboard().getKeys()) {
                if (k.codes[0] == code) {
                    key = k;
                }
            }
            float x = view.getPaddingLeft() + key.x + key.width / 2f;
            float y = view.getPaddingTop() + key.y + key.height / 2f;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the activity the calculator asked for, with the intent it built. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

}
