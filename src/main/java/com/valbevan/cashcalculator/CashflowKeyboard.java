package com.valbevan.cashcalculator;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The number keypad of the cash-flow and statistics editors. It drives the KeyboardView found in
 * the host activity's layout with one of the keypad XMLs (digits, the decimal separator, minus,
 * delete, Next and Done) and types into whichever registered field has the focus. The system soft
 * keyboard stays hidden for registered fields; this keypad shows while one of them has the focus.
 */
public class CashflowKeyboard {
    /** Deletes the character before the cursor, or the selection. */
    private static final int CODE_DELETE = Keyboard.KEYCODE_DELETE;
    /** Moves to the next field; hides the keypad when there is none. */
    private static final int CODE_NEXT = Keyboard.KEYCODE_DONE;
    /** Hides the keypad. */
    private static final int CODE_DONE = Keyboard.KEYCODE_CANCEL;

    private final Activity hostActivity;
    private final KeyboardView keyboardView;

    private final KeyboardView.OnKeyboardActionListener onKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = hostActivity.getWindow().getCurrentFocus();
            if (!(focusCurrent instanceof EditText)) {
                return;
            }
            EditText editText = (EditText) focusCurrent;
            Editable editable = editText.getText();
            int start = Math.max(0, editText.getSelectionStart());
            int end = Math.max(0, editText.getSelectionEnd());

            if (primaryCode == CODE_DELETE) {
                if (start != end) {
                    editable.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == CODE_NEXT) {
                View next = focusCurrent.focusSearch(View.FOCUS_FORWARD);
                if (next instanceof EditText) {
                    next.requestFocus();
                } else {
                    hideCustomKeyboard();
                }
            } else if (primaryCode == CODE_DONE) {
                hideCustomKeyboard();
            } else {
                // Digits, the decimal separator and the minus sign are typed as their character;
                // the fields' text watchers clean up and toggle the sign.
                editable.replace(Math.min(start, end), Math.max(start, end), Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * @param host the activity whose layout holds the keypad view
     * @param viewid id of the KeyboardView in that layout
     * @param layoutid the keypad XML (R.xml.keypad_period or R.xml.keypad_comma)
     */
    public CashflowKeyboard(Activity host, int viewid, int layoutid) {
        hostActivity = host;
        keyboardView = (KeyboardView) hostActivity.findViewById(viewid);
        keyboardView.setKeyboard(new Keyboard(hostActivity, layoutid));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
        // The keypad stays hidden until a registered field takes the focus.
        hideCustomKeyboard();
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void hideCustomKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    private void showCustomKeyboard(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Makes the field use this keypad instead of the system soft keyboard.
     */
    public void registerEditText(EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            // Older systems have no switch for this: the touch is handled with no input type, so
            // it places the cursor without opening the soft keyboard.
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    EditText field = (EditText) v;
                    int inputType = field.getInputType();
                    field.setInputType(InputType.TYPE_NULL);
                    field.onTouchEvent(event);
                    field.setInputType(inputType);
                    return true;
                }
            });
        }
    }
}
