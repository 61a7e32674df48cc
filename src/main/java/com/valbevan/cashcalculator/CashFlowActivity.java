/*
 * Edits an uneven cash flow series as a scrolling list with one row per cash flow, and computes
 * NPV, NFV or IRR/YR from it. The series is the static one shared through CalculatorFragment. The
 * table is rebuilt from the series whenever its layout changes, with each row view followed by a
 * one-pixel stroke view in the container. The activity is the series delegate: changedCashFlow
 * marks the series dirty, and saveSeries then writes it to the database on back, up or graph.
 * Delete/reorder mode swaps editable rows for read-only rows with move and delete buttons; these
 * change the series first, animate, then redraw the whole table.
 */
package com.valbevan.cashcalculator;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.cashcalculator.textwatchers.AmountTextWatcher;
import com.valbevan.cashcalculator.textwatchers.NumRepetitionsTextWatcher;
import com.valbevan.view.TextLabel;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements the series delegate to learn of edits; the Parcelable members write plain fields and
 * the series list in a fixed order.
 */
@SuppressLint("WorldReadableFiles")
public class CashFlowActivity extends ActionBarActivity implements CashFlowSeriesDelegate, Parcelable {
    private static final String TAG = "CashFlowActivity";
    private static final int ANIMATION_DURATION = 300;
    private static final int DIALOG_NPV = 0;

    /**
     * Custom keypad that each editable amount and repetitions field is registered with as rows are
     * built; its key layout follows the decimal separator checked in onCreate.
     */
    private CashflowKeyboard mCustomKeyboard;

    /*
     * This stores which cell contains the irr button
     */

    private RelativeLayout npvirrButtons;
    private Button buttonNPV;
    private Button buttonIRR_NFV;
    private RelativeLayout toolbar;
    private LayoutInflater layoutInflater;

    // This is the view with all the cashflow cell's inside
    private LinearLayout scrollViewContents;
    /**
     * Chooses the row layouts in addCashFlowRow; the Done button and the menu item toggle it, and
     * each toggle rebuilds every row.
     */
    private boolean inDeleteReorderMode;

    private CashFlowSeries series;
    private String originalNPVIRRText;

    /**
     * Set by changedCashFlow and cleared only after a database save succeeds, so saveSeries writes
     * nothing when no edit has happened since the last save.
     */
    private boolean seriesIsDirty;
    /**
     * Numeric results behind the NPV and IRR/NFV button texts, handed along with that text to the
     * clipboard helper when a button is touched.
     */
    private double npvValue;
    private double irryr_nfv_value;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Intentionally does not restore view state; rows are rebuilt from the series.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Which menu resource is inflated depends on the calculator mode; selected items are
        // dispatched in onOptionsItemSelected, and unknown ids go to the superclass.
        MenuInflater inflater = getMenuInflater();

        FinancialCalculator calculator = FinancialCalculator.getInstance();
        if (calculator.isUsing10biiPlus()) {
            inflater.inflate(R.menu.cashflow_menu_10biiplus, menu);
        }
        else {
            inflater.inflate(R.menu.cashflow_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (R.id.add == item.getItemId()) { // add
            touchedAddCashFlowButton();
        }
        else if (R.id.calculateNPV == item.getItemId()) {
            showDialog(DIALOG_NPV);
        }
        else if (R.id.calculateIRR == item.getItemId()) {
            calculateIRR();
        }
        else if (R.id.send == item.getItemId()) {
            // Hides the soft keyboard before the PDF activity is started.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(scrollViewContents.getWindowToken(), 0);

            CashflowPDFActivity_.intent(this).start();
        }
        else if (R.id.graph == item.getItemId()) {
            touchedGraphButton();
        }
        else if (R.id.deleteReorder == item.getItemId()) {
            touchedDeleteReorderButton();
        }
        else if (android.R.id.home == item.getItemId()) {
            // Up navigation saves pending edits before closing, the same as the back key.
            saveSeries();
            finish();
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the soft keyboard whenever the activity leaves the foreground.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(scrollViewContents.getWindowToken(), 0);
    }

    /**
     * Does nothing unless an edit has marked the series dirty. Before writing, it fills in
     * half-filled rows: an amount with null repetitions gets repetitions "0", and a blank amount
     * with repetitions set gets amount "0", so a blank amount with repetitions "3" is saved as
     * amount "0" x 3.
     */
    private void saveSeries() {
        if (this.seriesIsDirty) {
            // Assume the cash flow series has been edited

            // Fill in missing values and collect the cash flows that are blank.
            List<CashFlow> cashflowsToRemove = new LinkedList<CashFlow>();
            for (CashFlow cashflow: this.series) {
                if (null != cashflow.getAmountString() && 0 != cashflow.getAmountString().length()) {
                    if (null == cashflow.getNumRepetitionsString()) {
                        cashflow.setNumRepetitionsText("0");
                    }
                }
                else {
                    if (null != cashflow.getNumRepetitionsString() && 0 != cashflow.getNumRepetitionsString().length()) {
                        cashflow.setAmountText("0");
                    }
                    else {
                        cashflowsToRemove.add(cashflow);
                    }
                }
            }

            // A failure while saving is reported and rethrown, and the dirty flag stays set.
            try {
                // Save the cash flows.
                DBAdapter dbAdapter = new DBAdapter(this);
                dbAdapter.openWritable();
                dbAdapter.saveCashFlowSeries(this.series);
                dbAdapter.close();

                this.seriesIsDirty = false;
            }
            catch (RuntimeException e) {
                ZOMG.reportError(this, "saveCashFlowSeries", e);
                throw e;
            }
        }
    }

    /**
     * Appends a blank cash flow and builds only its row at the end of the container, without
     * rebuilding the others.
     */
    public void touchedAddCashFlowButton() {
        CashFlow cashFlow = new CashFlow();

        this.series.add(cashFlow);
        addCashFlowRow(this.series.size() - 1);
    }

    public void touchedDeleteReorderButton() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);

        // Every row needs a different layout after the mode flips, so the container is cleared and
        // rebuilt from the series; the toolbar with the Done button is visible only in
        // delete/reorder mode.
        this.inDeleteReorderMode = !this.inDeleteReorderMode;
        scrollViewContents.removeAllViews();
        addAllCashFlowRows();

        if (this.inDeleteReorderMode) {
            toolbar.setVisibility(View.VISIBLE);
        }
        else {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void addAllCashFlowRows() {
        for (int i=0; i<this.series.size(); i++) {
            addCashFlowRow(i);
        }
    }

    /**
     * Returns the series held in CalculatorFragment's static field, creating it first when that
     * field is null. With no calculator fragment it builds a series of two blank flows, the
     * initial flow at index 0 and a regular flow at index 1, so a fresh table shows one row of
     * each kind.
     */
    protected CashFlowSeries getCashFlowSeries() {
        if (CalculatorFragment.globalCashFlowSeries == null) {
            if (CalculatorFragment.globalCalculatorFragment == null) {
                // Push this into the global
                CalculatorFragment.globalCashFlowSeries = new CashFlowSeries();

                CalculatorFragment.globalCashFlowSeries.add(new CashFlow());
                CalculatorFragment.globalCashFlowSeries.add(new CashFlow());
            }
            else {
                // The static field read below must be set by this call for the method to return a
                // series.
                CalculatorFragment.globalCalculatorFragment.createNewCashFlowSeries();
            }
        }

        return CalculatorFragment.globalCashFlowSeries;
    }

    protected FormatterDelegate getFormatterDelegate() {
        return Formatter.getInstance();
    }

    private void redrawEntireTable() {
        // Clear out the scroll view and re-add each cashflow row.
        scrollViewContents.removeAllViews();
        addAllCashFlowRows();
    }

    /**
     * The series drops the flow at once. The old row is then squashed vertically from full height
     * to zero about its top edge over 300 ms, and only when that ends is the table rebuilt from
     * the already updated series, which renumbers the rows that follow.
     */
    public void touchedDeleteButton(int cellIndex) {
        // Match up the index (row) to the series
        series.deleteCashFlowAtIndex(cellIndex);

        RelativeLayout cellRow = getCellRow(cellIndex);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1, 1, 1, 0, 0, 0);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        scaleAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
        Animation.AnimationListener cellDeleteListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the rebuild to a later pass of the message loop instead of
                // removing views from inside the animation callback.
                scrollViewContents.post(new Runnable() {
                    @Override
                    public void run() {
                        redrawEntireTable();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        scaleAnimation.setAnimationListener(cellDeleteListener);
        cellRow.startAnimation(scaleAnimation);
    }

    public void touchedMoveUpButton(int cellIndex) {
        /* Don't swap up if we're the initial cell or first cashflow (next to the initial cell). */
        if (cellIndex > 1) {
            // The series swap comes first; the two rows then slide past each other, and the table
            // is redrawn from the series once the upward slide ends.
            series.moveCashFlowAtIndex(cellIndex, cellIndex-1);

            moveRow(cellIndex, true);
            moveRow(cellIndex - 1, false);
        }
    }

    public void touchedMoveDownButton(int cellIndex) {
        /* Don't swap down if we're the last cashflow. */
        if (cellIndex < series.size() - 1) {
            // For example, row 3 moving down swaps with row 4: row 3 slides down and row 4 slides
            // up.
            series.moveCashFlowAtIndex(cellIndex, cellIndex + 1);

            moveRow(cellIndex, false);
            moveRow(cellIndex + 1, true);
        }
    }

    /**
     * Each cash flow takes two children of the container, its row at 2 * index and its stroke
     * right after, so row 3 is child 6 and its stroke is child 7; this holds because
     * addCashFlowRow inserts both at those positions.
     */
    private RelativeLayout getCellRow(int cellIndex) {
        RelativeLayout cellRow = (RelativeLayout)scrollViewContents.getChildAt(cellIndex * 2);
        return cellRow;
    }

    private View getBottomStroke(int cellIndex) {
        // Each cell is followed by the Bottom Stroke which will animate over correspondingly
        View bottomStroke = scrollViewContents.getChildAt(cellIndex * 2 + 1);
        return bottomStroke;
    }

    /**
     * Slides a row and its stroke together, using one animation object for both. For a 101 px row
     * with a 1 px stroke the offset is 100 px, negated to -100 when moving up. The redraw at the
     * end sets the final layout, not the translation.
     */
    private void moveRow(int cellIndex, boolean up) {
        RelativeLayout cellRow = getCellRow(cellIndex);
        View bottomStroke = getBottomStroke(cellIndex);

        // Offset by the row height minus the bottom stroke height.
        float cellRowHeight = cellRow.getHeight() - bottomStroke.getHeight();
        if (up) {
            cellRowHeight *= -1.0f;
        }

        TranslateAnimation amp = new TranslateAnimation(
                0, 0, 0, cellRowHeight);
        amp.setDuration(ANIMATION_DURATION);
        amp.setInterpolator(new AccelerateInterpolator(1.0f));

        // Register the animation listener on just one to avoid redrawing the table twice
        if (up) {
            Animation.AnimationListener cellMoveListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollViewContents.post(new Runnable() {
                        @Override
                        public void run() {
                            redrawEntireTable();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            amp.setAnimationListener(cellMoveListener);
        }

        cellRow.startAnimation(amp);
        bottomStroke.startAnimation(amp);
    }

    /**
     * Builds the row for series index cellIndex and its stroke, inserting them at children 2 *
     * cellIndex and 2 * cellIndex + 1. Row 0 always uses the initial-cell layout with only an
     * amount field, even in delete/reorder mode, so no move or delete handlers are attached to it.
     * Other rows are editable in normal mode, or read-only with move and delete buttons in
     * delete/reorder mode.
     */
    private void addCashFlowRow(int cellIndex) {
        View cell;

        // Add the cash flow cell
        if (cellIndex == 0) {
            cell = layoutInflater.inflate(R.layout.cashflowinitialcell, scrollViewContents, false);
        }
        else {
            if (this.inDeleteReorderMode) {
                cell = layoutInflater.inflate(R.layout.deletereorder_cell, scrollViewContents, false);
            }
            else {
                cell = layoutInflater.inflate(R.layout.cashflowcell, scrollViewContents, false);
            }
        }

        CashFlowCell cellView = new CashFlowCell();
        CashFlow cashFlow = this.series.getCashFlow(cellIndex);

        final int fCellIndex = cellIndex; // Have to make it final to access in the button handler.
        if (this.inDeleteReorderMode && cellIndex > 0) {
            cellView.descriptionLabel = (TextView)cell.findViewById(R.id.descriptionLabel);

            StringBuilder descriptionBuilder = new StringBuilder();
            // Shows the currency-formatted amount, then a second line with the repetitions; for
            // example, an amount of 250 repeated 4 times reads as the formatted 250 over "x 4".
            descriptionBuilder.append(this.series.getFormatter()
                    .getCurrencyStringFromNumber(cashFlow.getAmountDouble()))
                    .append("\nx ")
                    .append(cashFlow.getNumRepetitionsInt());
            cellView.descriptionLabel.setText(descriptionBuilder.toString());

            // Up
            ImageButton upButton = (ImageButton) cell.findViewById(R.id.upButton);
            // Row 1 can't move up because that would swap it with the initial flow, and the last
            // row can't move down; a disabled button gets no listener.
            if (cellIndex == 1) {
                upButton.setEnabled(false);
            }
            else { // (cellIndex > 1)
                upButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        touchedMoveUpButton(fCellIndex);
                    }
                });
            }

            // Down
            ImageButton downButton = (ImageButton) cell.findViewById(R.id.downButton);
            if (cellIndex == this.series.size() - 1) { // <- the last cash flow
                downButton.setEnabled(false);
            }
            else {
                downButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        touchedMoveDownButton(fCellIndex);
                    }
                });
            }

            Button deleteButton = (Button) cell.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    touchedDeleteButton(fCellIndex);
                }
            });
        }
        else {
            cellView.amountEditText = (EditText) cell.findViewById(R.id.amountEditText);
            cellView.amountEditText.setText(cashFlow.getAmountString());
            // Each field is registered with the custom keypad, and the watcher added below is
            // given this row's CashFlow.
            this.mCustomKeyboard.registerEditText(cellView.amountEditText);
            // Enlarges the inflated text size by 20% and rounds it to whole pixels, so 20 px
            // becomes 24 px and 15 px becomes 18 px; the repetitions field reuses this size.
            float textSize = (float) Math.round(cellView.amountEditText.getTextSize() * 1.2f);
            cellView.amountEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            AmountTextWatcher amountTextWatcher = new AmountTextWatcher();
            amountTextWatcher.setCashFlow(cashFlow);
            cellView.amountEditText.addTextChangedListener(amountTextWatcher);

            // The initial flow has no repetitions field, so index 0 gets only the amount field.
            if (0 != cellIndex) {
                cellView.numRepetitionsEditText = (EditText) cell.findViewById(R.id.numRepetitionsEditText);
                this.mCustomKeyboard.registerEditText(cellView.numRepetitionsEditText);
                cellView.numRepetitionsEditText.setText(cashFlow.getNumRepetitionsString());
                cellView.numRepetitionsEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                NumRepetitionsTextWatcher repsWatcher = new NumRepetitionsTextWatcher();
                repsWatcher.setCashFlow(cashFlow);
                cellView.numRepetitionsEditText.addTextChangedListener(repsWatcher);
            }
        }


        // Add the cell into the container
        scrollViewContents.addView(cell, cellIndex * 2);

        // Add the stroke
        View bottomStroke = new View(this);
        // A full-width view one pixel high separates rows; moveRow subtracts its height from the
        // row height.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        bottomStroke.setLayoutParams(layoutParams);
        scrollViewContents.addView(bottomStroke, cellIndex * 2 + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cashflowactivity);

        this.layoutInflater = LayoutInflater.from(this);
        // The series is fetched and given this activity as its delegate before any row is built,
        // since every row reads its flow from it.
        this.series = getCashFlowSeries();
        this.series.updateDelegate(this);

        int resourceId = R.xml.keypad_period;
        Formatter formatter = Formatter.getInstance();
        // A comma decimal separator selects the comma keypad; any other separator keeps the period
        // keypad.
        if (formatter.getDecimalSeparator().equals(",")) {
            resourceId = R.xml.keypad_comma;
        }

        mCustomKeyboard = new CashflowKeyboard(this, R.id.keyboardview, resourceId);

        this.scrollViewContents = (LinearLayout)findViewById(R.id.scrollViewContents);
        // This line runs only when CalculatorFragment.globalCalculatorFragment is set.
        if (CalculatorFragment.globalCalculatorFragment != null) {
            CalculatorFragment.globalCalculatorFragment.calculator.setLastTVMCalculationWasUnevenCashflow(true);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Cashflows");

        TextLabel textLabel =(TextLabel)findViewById(R.id.pyrLabel);

        // Fewer than one period a year is shown with two decimals, so 0.5 gives 0.50; otherwise
        // the value is cast to int, so 12.0 shows as 12 and 2.5 as 2.
        if (this.series.getNumPeriodsPerYear() < 1) {
            textLabel.setText(String.format("Number of Payments Per Year: %.2f", this.series.getNumPeriodsPerYear()));
        } else {
            textLabel.setText(String.format("Number of Payments Per Year: %d", (int) this.series.getNumPeriodsPerYear()));
        }



        this.toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        final CashFlowActivity activity = this;

        // Touching a result button copies its displayed text together with the matching number
        // kept in npvValue or irryr_nfv_value.
        this.buttonNPV = (Button) findViewById(R.id.buttonNPVLabel);
        this.buttonNPV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DrawerRootActivity.copyStringAndDoubleValue(activity, buttonNPV.getText().toString(), npvValue);
            }
        });

        this.buttonIRR_NFV = (Button) findViewById(R.id.buttonIRR_NFV);
        this.buttonIRR_NFV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DrawerRootActivity.copyStringAndDoubleValue(activity, buttonIRR_NFV.getText().toString(), irryr_nfv_value);
            }
        });

        this.npvirrButtons = (RelativeLayout) findViewById(R.id.npvirrButtons);

        // Done leaves delete/reorder mode by toggling it, the same as the menu item.
        Button done = (Button) findViewById(R.id.doneButton);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                touchedDeleteReorderButton();
            }
        });


        // Rows are built last, after the keypad, container and inflater they use are set up.
        addAllCashFlowRows();
    }

    /**
     * Saves pending edits, then hands this series to the calculator singleton and opens the
     * diagram activity.
     */
    protected void touchedGraphButton() {
        saveSeries();
        FinancialCalculator calculator = FinancialCalculator.getInstance();
        calculator.setLastTVMCalculationWasUnevenCashflow(true);
        calculator.setCashFlowSeries(this.series);

        Intent cashFlowDiagramActivity = new Intent().setClass(this, CashFlowDiagramActivity.class);
        startActivity(cashFlowDiagramActivity);
    }

    /** Create a Dialog. */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_NPV, whose value is 0, has a case; any other id returns null.
        Dialog dialog = null;

        switch(id) {
            case 0:
                dialog = makeCalculateNPVDialog(R.layout.cashflow_npv_popup, id);
                break;
        }

        return dialog;
    }

    /**
     * Divides the yearly yield by the periods per year to get a periodic rate in percent, so 12
     * with 12 periods per year gives 1.0. NPV is given that percent figure, while NFV on the
     * 10bII+ gets it divided by 100, here 0.01. Without the 10bII+ the NFV button is hidden and
     * NPV is shown alone.
     */
    public void calculateNPV(double desiredYield) {
        double desiredYieldWholePercent = desiredYield / this.series.getNumPeriodsPerYear();

        this.npvValue = this.series.calculateNPVWithPeriodicRate(desiredYieldWholePercent);

        Formatter formatter = Formatter.getInstance();
        String npvValueString = formatter.getCurrencyStringFromNumber(this.npvValue);
        Log.d(TAG, "npv=" + npvValueString);
        this.buttonNPV.setText("NPV: " + npvValueString);
        this.buttonNPV.setVisibility(View.VISIBLE);

        // Display the IRR_NFV if we're on a platform that supports it.
        FinancialCalculator calculator = FinancialCalculator.getInstance();
        if (calculator.isUsing10biiPlus()) {
            this.irryr_nfv_value = this.series.calculateNFVWithPeriodicRate(desiredYieldWholePercent / 100.0, calculator);
            String irr_nvfValueString = formatter.getCurrencyStringFromNumber(this.irryr_nfv_value);
            this.buttonIRR_NFV.setText("NFV: " + irr_nvfValueString);
        }
        else {
            this.buttonIRR_NFV.setVisibility(View.GONE); // this.buttonNPV is there by itself.
        }

        showNPVIRRButtons();
    }

    public void calculateIRR() {
        // Starts the IRR search with a null guess. A periodic IRR is scaled by the periods per
        // year, so 1.5 per period with 12 periods gives 18, shown with a percent sign. Both
        // failure statuses show a message and leave the value at 0. NPV is hidden and its value
        // zeroed, so only the IRR button remains.
        IRRResult result = this.series.calculatePeriodicIRRWithGuess(null);

        String irr_nvfValueString;
        double irryr_value = 0.0;

        if (result.getStatus() == IRRResult.Status.NO_SOLUTION) {
            irr_nvfValueString = "No Possible IRR/YR";
        }
        else if (result.getStatus() == IRRResult.Status.SOLUTION_NOT_FOUND) {
            irr_nvfValueString = "No Solution found";
        }
        else {
            // We have an answer
            irryr_value = result.getPeriodicIRR() * this.series.getNumPeriodsPerYear();

            FormatterDelegate formatter = this.getFormatterDelegate();
            String irrValueString = formatter.getFloatStringFromNumber(irryr_value);
            irr_nvfValueString = "IRR/YR: " + irrValueString + "%";
        }

        showNPVIRRButtons();

        this.buttonNPV.setVisibility(View.GONE);
        this.buttonIRR_NFV.setVisibility(View.VISIBLE);
        this.buttonIRR_NFV.setText(irr_nvfValueString);
        this.irryr_nfv_value = irryr_value;
        this.npvValue = 0.0f;
    }

    private void showNPVIRRButtons() {
        // Lets the result bar take the height of its content by setting its height to
        // WRAP_CONTENT.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.npvirrButtons.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Builds the NPV dialog from the given layout. Input that Double.parseDouble can't read,
     * including an empty field, leaves the yield at 0, and NPV is still calculated with that
     * value.
     */
    private Dialog makeCalculateNPVDialog(int dialogLayout, int dialogId) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogLayout);
        dialog.setTitle("Calculate NPV for IRR/YR");
        final EditText desiredIRRField = (EditText)dialog.findViewById(R.id.yieldField);

        Button calculateButton = (Button) dialog.findViewById(R.id.calculateButton);
        final CashFlowActivity activity = this;
        calculateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                double desiredIRR = 0.0f;

                try {
                    desiredIRR = Double.parseDouble(desiredIRRField.getText().toString());
                } catch (NumberFormatException nfe) {

                }

                activity.calculateNPV(desiredIRR);

                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Writes pending edits before the activity closes.
        saveSeries();

        super.onBackPressed();
    }

    //////////////////////
    // CashFlowSeriesDelegate:
    //////////////////////

    @Override
    public void changedCashFlow(CashFlowSeries series, CashFlow cashFlow) {
        // Any edit marks the series unsaved and clears the text of both result buttons, so no
        // result from the old values stays on screen.
        this.seriesIsDirty = true;
        this.buttonNPV.setText("");
        this.buttonIRR_NFV.setText("");
    }

    //////////////////////
    // Parcelable stuff:
    //////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields back in the same order, so a change on one
        // side must be matched on the other.
        dest.writeByte(inDeleteReorderMode ? (byte) 1 : (byte) 0);
        dest.writeList(this.series);
        dest.writeString(this.originalNPVIRRText);
        dest.writeByte(seriesIsDirty ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.npvValue);
        dest.writeDouble(this.irryr_nfv_value);
    }

    public CashFlowActivity() {
    }

    protected CashFlowActivity(Parcel in) {
        this.inDeleteReorderMode = in.readByte() != 0;
        in.readList(this.series, List.class.getClassLoader());
        this.originalNPVIRRText = in.readString();
        this.seriesIsDirty = in.readByte() != 0;
        this.npvValue = in.readDouble();
        this.irryr_nfv_value = in.readDouble();
    }

    public static final Parcelable.Creator<CashFlowActivity> CREATOR = new Parcelable.Creator<CashFlowActivity>() {
        public CashFlowActivity createFromParcel(Parcel source) {
            return new CashFlowActivity(source);
        }

        public CashFlowActivity[] newArray(int size) {
            return new CashFlowActivity[size];
        }
    };

}
