/*
 * Android screen for solving the time-value-of-money equation, with five value fields (N, I/YR,
 * PV, PMT, FV), a P/YR field and a begin/end payment toggle. Each value field has its own watcher
 * wired to the shared FinancialCalculator singleton, plus this activity as a second watcher, whose
 * afterTextChanged enables a solve button only when the four other value fields hold parseable
 * numbers. A solve button first pushes P/YR and the begin/end choice into the calculator, then
 * computes its unknown from the calculator's registers, stores the result back and shows it. The
 * menu opens the PDF and diagram screens, or hides the keyboard and closes the screen.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbevan.cashcalculator.textwatchers.FVTextWatcher;
import com.valbevan.cashcalculator.textwatchers.IYRTextWatcher;
import com.valbevan.cashcalculator.textwatchers.NTextWatcher;
import com.valbevan.cashcalculator.textwatchers.PMTTextWatcher;
import com.valbevan.cashcalculator.textwatchers.PVTextWatcher;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;

@EActivity
@OptionsMenu(R.menu.tvm_menu)
public class TVMActivity extends ActionBarActivity implements TextWatcher {
    private static final String TAG = "TVMActivity";
    private EditText fieldN;
    private EditText fieldIYR;
    private EditText fieldPV;
    private EditText fieldPMT;
    private EditText fieldFV;
    private EditText fieldPYR;

    private ImageButton buttonN;
    private ImageButton buttonIYR;
    private ImageButton buttonPV;
    private ImageButton buttonPMT;
    private ImageButton buttonFV;

    private RadioGroup beginEndRadioGroup;

    /**
     * Shared singleton holding the registers, P/YR and begin/end mode; the PDF and diagram screens
     * and a later onCreate read their values from it.
     */
    private FinancialCalculator calculator;
    private FormatterDelegate formatter;

    /**
     * AndroidAnnotations runs this off the UI thread after a 250 ms delay, and it returns to the
     * UI thread through dismissInUIThread before finishing.
     */
    @Background(delay = 250)
    void dismissAfterDelay() {
        this.dismissInUIThread();
    }

    @UiThread
    void dismissInUIThread() {
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (R.id.send == item.getItemId()) {
            // Clears the calculator's uneven-cashflow flag before opening the PDF screen, which
            // reads its data from the same shared calculator.
            this.calculator.setLastTVMCalculationWasUnevenCashflow(false);
            // The underscore class is the AndroidAnnotations builder for the annotated PDF
            // activity.
            TVMPDFActivity_.intent(this).start();
            handled = true;
        } else if (android.R.id.home == item.getItemId()) {
            // The keyboard is hidden using fieldN's window token; any view in this window yields
            // the same token.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.fieldN.getWindowToken(), 0);
            this.dismissAfterDelay();
            handled = true;
        } else if (R.id.graph == item.getItemId()) {
            this.touchedGraphButton();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Opens the diagram with the same uneven-cashflow flag cleared as the send action.
     */
    protected void touchedGraphButton() {
        FinancialCalculator.getInstance().setLastTVMCalculationWasUnevenCashflow(false);
        Intent intent = new Intent().setClass(this, CashFlowDiagramActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup goes to ZOMG.reportError tagged "onCreate", so the screen
        // stays open with whatever was set up before the failure.
        try {
            super.onCreate(savedInstanceState);

            ActionBar ab = this.getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Easy TVM");

            this.setContentView(R.layout.tvmactivity);

            this.calculator = FinancialCalculator.getInstance();
            this.formatter = Formatter.getInstance();

            // signed decimal numbers
            int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;

            this.fieldN = (EditText) this.findViewById(R.id.fieldN);
            // setRawInputType picks the keyboard layout (signed decimal digits) but doesn't filter
            // text, so the watchers must cope with any characters.
            this.fieldN.setRawInputType(inputType);
            // The field's own watcher is added before the activity, so it is notified first on
            // each change and the button check runs after it.
            final NTextWatcher fieldNWatcher = new NTextWatcher();
            fieldNWatcher.setCalculator(this.calculator);
            this.fieldN.addTextChangedListener(fieldNWatcher);
            this.fieldN.addTextChangedListener(this);

            this.fieldIYR = (EditText) this.findViewById(R.id.fieldIYR);
            this.fieldIYR.setRawInputType(inputType);
            final IYRTextWatcher fieldIYRWatcher = new IYRTextWatcher();
            fieldIYRWatcher.setCalculator(this.calculator);
            this.fieldIYR.addTextChangedListener(fieldIYRWatcher);
            this.fieldIYR.addTextChangedListener(this);

            this.fieldPV = (EditText) this.findViewById(R.id.fieldPV);
            this.fieldPV.setRawInputType(inputType);
            final PVTextWatcher fieldPVWatcher = new PVTextWatcher();
            fieldPVWatcher.setCalculator(this.calculator);
            this.fieldPV.addTextChangedListener(fieldPVWatcher);
            this.fieldPV.addTextChangedListener(this);

            this.fieldPMT = (EditText) this.findViewById(R.id.fieldPMT);
            this.fieldPMT.setRawInputType(inputType);
            final PMTTextWatcher fieldPMTWatcher = new PMTTextWatcher();
            fieldPMTWatcher.setCalculator(this.calculator);
            this.fieldPMT.addTextChangedListener(fieldPMTWatcher);
            this.fieldPMT.addTextChangedListener(this);

            this.fieldFV = (EditText) this.findViewById(R.id.fieldFV);
            this.fieldFV.setRawInputType(inputType);
            final FVTextWatcher fieldFVWatcher = new FVTextWatcher();
            fieldFVWatcher.setCalculator(this.calculator);
            this.fieldFV.addTextChangedListener(fieldFVWatcher);
            this.fieldFV.addTextChangedListener(this);

            this.fieldPYR = (EditText) this.findViewById(R.id.fieldPYR);
            // Shown as a whole number; e.g. 12.0 periods per year appears as "12".
            String formattedNumPeriods = String.format("%.0f", this.calculator.getNumPeriodsPerYear());
            this.fieldPYR.setText(formattedNumPeriods);
            // The listener is added after setText on purpose: firing it earlier would run
            // setPYRBeginEnd and the button checks while the radio group and buttons are still
            // null.
            this.fieldPYR.addTextChangedListener(this);

            this.buttonN = (ImageButton) this.findViewById(R.id.buttonN);
            this.buttonN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    TVMActivity.this.calculateN();
                }
            });
            // Each solve button starts disabled and is only enabled by afterTextChanged once its
            // four inputs parse.
            this.buttonN.setEnabled(false);

            this.buttonIYR = (ImageButton) this.findViewById(R.id.buttonIYR);
            this.buttonIYR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    TVMActivity.this.calculateIYR();
                }
            });
            this.buttonIYR.setEnabled(false);

            this.buttonPV = (ImageButton) this.findViewById(R.id.buttonPV);
            this.buttonPV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    TVMActivity.this.calculatePV();
                }
            });
            this.buttonPV.setEnabled(false);

            this.buttonPMT = (ImageButton) this.findViewById(R.id.buttonPMT);
            this.buttonPMT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    TVMActivity.this.calculatePMT();
                }
            });
            this.buttonPMT.setEnabled(false);

            this.buttonFV = (ImageButton) this.findViewById(R.id.buttonFV);
            this.buttonFV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    TVMActivity.this.calculateFV();
                }
            });
            this.buttonFV.setEnabled(false);

            this.beginEndRadioGroup = (RadioGroup) this.findViewById(R.id.beginEndGroup);
            // Changing begin/end also re-reads P/YR, since setPYRBeginEnd pushes both into the
            // calculator.
            this.beginEndRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    TVMActivity.this.setPYRBeginEnd();
                }
            });

            // A stored mode of 1 means payments at the beginning of the period; any other value
            // selects end mode.
            int selectedRadio = R.id.endModeRadioButton;
            if (this.calculator.getPaymentAtBeginningOrEndOfPeriod() == 1) {
                selectedRadio = R.id.beginModeRadioButton;
            }
            RadioButton beginEndRadio = (RadioButton) this.findViewById(selectedRadio);
            beginEndRadio.setChecked(true);

            // widen the left padding of the radio buttons to make room for their background
            RadioButton beginModeRadioButton= (RadioButton) this.findViewById(R.id.beginModeRadioButton);
            Drawable beginModeRadioButtonBackground = beginModeRadioButton.getBackground();
            if (beginModeRadioButtonBackground != null) {
                // Left padding is 1.2 times the background's intrinsic width; e.g. a 40 px
                // background gives 48 px, applied to both radio buttons.
                double padding = beginModeRadioButtonBackground.getIntrinsicWidth() * 1.2;
                int radioButtonTopPadding = beginModeRadioButton.getPaddingTop();
                int radioButtonRightPadding = beginModeRadioButton.getPaddingRight();
                int radioButtonBottomPadding = beginModeRadioButton.getPaddingBottom();
                beginModeRadioButton.setPadding((int)padding, radioButtonTopPadding, radioButtonRightPadding, radioButtonBottomPadding);
                RadioButton endModeRadioButton = (RadioButton) this.findViewById(R.id.endModeRadioButton);
                endModeRadioButton.setPadding((int)padding, radioButtonTopPadding, radioButtonRightPadding, radioButtonBottomPadding);
            }

            // Restoring registers through setText fires each field's watchers, so afterTextChanged
            // enables the buttons whose inputs are now filled.
            if (this.calculator.tvmRegisterHaveAtLeastOneValue()) {
                Double register = this.calculator.getRegisterN();
                String registerString = this.formatter.getFloatStringFromNumber(register);
                this.fieldN.setText(registerString);

                register = this.calculator.getRegisterIYR();
                registerString = this.formatter.getFloatStringFromNumber(register);
                this.fieldIYR.setText(registerString);

                register = this.calculator.getRegisterPV();
                registerString = this.formatter.getFloatStringFromNumber(register);
                this.fieldPV.setText(registerString);

                register = this.calculator.getRegisterPMT();
                registerString = this.formatter.getFloatStringFromNumber(register);
                this.fieldPMT.setText(registerString);

                register = this.calculator.getRegisterFV();
                registerString = this.formatter.getFloatStringFromNumber(register);
                this.fieldFV.setText(registerString);
            }
        } catch (Exception e) {
            ZOMG.reportError(this, "onCreate", e);
        }
    }

    /**
     * Copies the P/YR field and the begin/end radio choice into the calculator; every solve and
     * every text change calls it first.
     */
    private void setPYRBeginEnd() {
        String pyrValue = this.fieldPYR.getText().toString();
        if (pyrValue.length() > 0) {
            // Removes every non-digit, including a decimal point, so "12.5" becomes "125" and "1
            // 2" becomes "12".
            String strippedPYRValue = pyrValue.replaceAll("[^0-9]", "");
            if (!pyrValue.equals(strippedPYRValue)) {
                pyrValue = strippedPYRValue;
                // This setText triggers afterTextChanged and so re-enters this method, but the
                // cleaned text then matches, so it recurses only one level.
                this.fieldPYR.setText(pyrValue);
            }
            // An empty field leaves the calculator's previous PYR, and so do digits beyond the
            // int range.
            if (pyrValue.length() > 0) {
                try {
                    int pyr = Integer.parseInt(pyrValue);
                    this.calculator.setNumPeriodsPerYear(pyr);
                } catch (NumberFormatException e) {
                    // keep the previous PYR
                }
            }
        }

        if (R.id.beginModeRadioButton == this.beginEndRadioGroup.getCheckedRadioButtonId()) {
            // beginning of payment period
            this.calculator.setPaymentAtBeginningOrEndOfPeriod(1);
        } else {
            // end of payment period
            this.calculator.setPaymentAtBeginningOrEndOfPeriod(0);
        }
    }

    /**
     * Inputs come from the calculator's registers, not from the field text, so they hold whatever
     * the per-field watchers last stored.
     */
    public void calculateN() {
        this.setPYRBeginEnd();
        double n = this.calculator.calculateNumPeriods(this.calculator.getRegisterIYR(), this.calculator.getRegisterPV(), this.calculator.getRegisterPMT(), this.calculator.getRegisterFV());
        this.calculator.setRegisterN(n);
        // Writing the result fires fieldN's watchers too, which re-runs the button checks.
        this.fieldN.setText(this.formatter.getFloatStringFromNumber(n));
    }

    private void calculateIYR() {
        this.setPYRBeginEnd();
        double iyr = this.calculator.calculatePercentageYearlyRate(this.calculator.getRegisterN(), this.calculator.getRegisterPV(), this.calculator.getRegisterPMT(), this.calculator.getRegisterFV());
        this.calculator.setRegisterIYR(iyr);
        this.fieldIYR.setText(this.formatter.getFloatStringFromNumber(iyr));
    }

    private void calculatePV() {
        this.setPYRBeginEnd();
        double pv = this.calculator.calculatePresentValue(this.calculator.getRegisterN(), this.calculator.getRegisterIYR(), this.calculator.getRegisterPMT(), this.calculator.getRegisterFV());
        this.calculator.setRegisterPV(pv);
        this.fieldPV.setText(this.formatter.getFloatStringFromNumber(pv));
    }

    private void calculatePMT() {
        this.setPYRBeginEnd();
        double pmt = this.calculator.calculatePayment(this.calculator.getRegisterN(), this.calculator.getRegisterIYR(), this.calculator.getRegisterPV(), this.calculator.getRegisterFV());
        this.calculator.setRegisterPMT(pmt);
        String pmtString = this.formatter.getFloatStringFromNumber(pmt);
        this.fieldPMT.setText(pmtString);
    }

    private void calculateFV() {
        this.setPYRBeginEnd();
        double fv = this.calculator.calculateFutureValue(this.calculator.getRegisterN(), this.calculator.getRegisterIYR(), this.calculator.getRegisterPV(), this.calculator.getRegisterPMT());
        this.calculator.setRegisterFV(fv);
        this.fieldFV.setText(this.formatter.getFloatStringFromNumber(fv));
    }

    /**
     * A field counts as empty when its text is empty or makes getFloatNumberFromString throw; the
     * first such field ends the loop and disables the button.
     */
    private void enableCalculateButton(ImageButton calculateButton, EditText[] requiredFields) {
        boolean anyFieldEmpty = false;
        for (EditText field : requiredFields) {
            String fieldString = field.getText().toString();
            if (fieldString == null || fieldString.length() == 0) {
                anyFieldEmpty = true;
                break;
            }
            else {
                try {
                    this.formatter.getFloatNumberFromString(fieldString);
                } catch (Exception e) {
                    anyFieldEmpty = true;
                    break;
                }
            }
        }

        if (anyFieldEmpty) {
            calculateButton.setEnabled(false);
        } else {
            calculateButton.setEnabled(true);
        }
    }

    /**
     * Each button needs the other four value fields; P/YR is not required since setPYRBeginEnd
     * keeps the previous value when it is empty.
     */
    private void enableDisableCalculateButtons() {
        setPYRBeginEnd();
        this.enableCalculateButton(this.buttonN, new EditText[]{this.fieldIYR,this.fieldPV,this.
                fieldPMT,this.fieldFV});
        this.enableCalculateButton(this.buttonIYR,new EditText[]{this.fieldN,this.fieldPV,this.fieldPMT,this.fieldFV});
        this.enableCalculateButton(this.buttonPV,new EditText[]{this.fieldN,this.fieldIYR,this.fieldPMT,this.fieldFV});
        this.enableCalculateButton(this.buttonPMT,new EditText[]{this.fieldN,this.fieldIYR,this.fieldPV,this.fieldFV});
        this.enableCalculateButton(this.buttonFV,new EditText[]{this.fieldN,this.fieldIYR,this.fieldPV,this.fieldPMT});
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.enableDisableCalculateButtons();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
