/*
 * Settings dialog that copies the calculator's current settings into its controls and sends each
 * change straight back. setupViews runs once the annotated views are bound. It fills the PYR field
 * and the switches from FinancialCalculator and the shared
 * CalculatorFragment.globalCalculatorFragment. Later edits and switch taps call setters on that
 * same shared fragment, so the fields must be bound before setupViews or any click handler runs.
 * The row for calculatorSwitch stays visible only when the purchase for sku_10biiplus is recorded.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SettingsFragment extends DialogFragment {

    // region Local Variables
    @ViewById Button buttonOpenRegionConfiguration;
    @ViewById LinearLayout row10biiplus;
    @ViewById Switch beginEndSwitch;
    @ViewById EditText fieldPYR;
    @ViewById Switch calculatorSwitch;
    @ViewById Switch clickSoundsSwitch;
    @ViewById Switch hapticFeedbackSwitch;
    // endregion

    // region Constructor and Methods
    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getDialog() is non-null only while the fragment is shown as a dialog, so this view has
        // to be opened that way.
        getDialog().setTitle("10bii Settings");
        View view = inflater.inflate(R.layout.fragment_settings, container);
        return view;
    }

    @AfterViews public void setupViews() {
        FinancialCalculator calculator = FinancialCalculator.getInstance();
        
        
        // Filled before the watcher is attached, so this initial text does not push a PYR update;
        // the cast drops any fraction, showing 12.5 as 12.
        fieldPYR.setText(String.format("%d", (int)calculator.getNumPeriodsPerYear()));
        // Every text change, each keystroke included, re-parses the field and sends the new PYR at
        // once; there is no separate save step.
        fieldPYR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pyrText = editable.toString();
                Formatter formatter = Formatter.getInstance();
                int pyr = formatter.getIntegerNumberFromString(pyrText);
                CalculatorFragment.globalCalculatorFragment.updatePYR(pyr);
            }
        });
        
        if (calculator.getPaymentAtBeginningOrEndOfPeriod() == 0)  { // "end" mode is when a cash flow at time period 10 occurs AFTER the 10th period
            // A checked switch stands for mode 0 both here and in changedBeginEnd, so reading and
            // writing stay in step.
            beginEndSwitch.setChecked(true);
        }
        else {
            beginEndSwitch.setChecked(false);
        }

        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        // Without the recorded purchase the whole row is hidden, so calculatorSwitch cannot be
        // toggled.
        if (purchaseManager.hasPurchasedContent(getString(R.string.sku_10biiplus))) {
            Log.d("SA", "has previously purchased 10bii+");
            if (calculator.isUsing10biiPlus()) {
                calculatorSwitch.setChecked(true);
            }
            else {
                calculatorSwitch.setChecked(false);
            }
        }
        else {
            Log.d("SA", "hiding 10bii+ row");
            row10biiplus.setVisibility(View.GONE);
        }

        // setChecked does not fire the OnClickListeners the handlers are wired to, so filling the
        // switches here does not echo values back to the calculator.
        if (CalculatorFragment.globalCalculatorFragment.clickSoundsAreOn()) {
            clickSoundsSwitch.setChecked(true);
        }
        else {
            clickSoundsSwitch.setChecked(false);
        }

        if (CalculatorFragment.globalCalculatorFragment.isHapticFeedbackOn()) {
            hapticFeedbackSwitch.setChecked(true);
        }
        else {
            hapticFeedbackSwitch.setChecked(false);
        }
    }
    // endregion

    // region Interface methods

    @Click(R.id.beginEndSwitch) public void changedBeginEnd(View view) {
        // Checked sets mode 0 and unchecked mode 1, the same pairing setupViews reads.
        Switch s = (Switch)view;
        boolean endMode = s.isChecked();
        if (endMode) {
            CalculatorFragment.globalCalculatorFragment.setBeginEndMode(0);
        }
        else {
            CalculatorFragment.globalCalculatorFragment.setBeginEndMode(1);        }
    }

    /**
     * Forwards the new state straight to the shared calculator fragment; nothing is kept in this
     * dialog.
     */
    @Click(R.id.clickSoundsSwitch) public void clickSoundsSwitch(View view) {
        Switch s = (Switch)view;
        boolean soundsOn = s.isChecked();
        CalculatorFragment.globalCalculatorFragment.setClickSoundsAreOn(soundsOn);
    }

    @Click(R.id.hapticFeedbackSwitch) public void hapticFeedbackSwitch(View view) {
        Switch s = (Switch)view;
        boolean feedback = s.isChecked();
        CalculatorFragment.globalCalculatorFragment.setHapticFeedbackOn(feedback);
    }


    /**
     * Switches the calculator mode at once on every tap, based on the state the tap left the
     * switch in.
     */
    @Click(R.id.calculatorSwitch) public void changed10biiPlus(View view) {
        Switch s = (Switch)view;
        boolean calc10biiPlus = s.isChecked();
        if (calc10biiPlus) {
            CalculatorFragment.globalCalculatorFragment.switchTo10biiPlus();
        }
        else {
            CalculatorFragment.globalCalculatorFragment.switchTo10bii();
        }
    }


    // region Handle Button Presses

    @Click(R.id.buttonOpenRegionConfiguration) public void clickedOpenRegionButton(View view) {
        // Opens the region configuration screen from the hosting activity through its intent
        // builder.
        RegionConfigurationActivity_.intent(getActivity()).start();
    }

    // endregion

    // endregion
}
