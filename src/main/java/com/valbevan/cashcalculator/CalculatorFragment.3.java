package com.valbevan.cashcalculator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CalculatorFragment extends NavDrawerFragment implements
        AdditionalActionsListener, PurchaseManager.PurchaseListener {

    final Handler uiHandler = new Handler();

    @ViewById
    protected TextView annunciatorPending;

    /**
     * This is the follow-up key the calculator is waiting for. RecallRegisterNumber makes the next
     * register key push its value into the equation.
     */
    public static enum WaitingForAction {
        None, DisplayDigits, StoreRegisterNumber, RecallRegisterNumber, DateAddition, DeltaDays, RegressionModel,
        NCR, NPR, Hyperbolic, Inverse, HyperbolicInverse, ZP, ZPInverse, DFTP, DFTPInverse, PercentCHG
    }

    /**
     * This tags where the completed value came from. TVM and retail keys use it to choose between
     * storing a value and solving for it.
     */
    public static enum CalculationType {

        GeneralMath,
        TVM,
        CF,
        Stat,
        Breakeven,
        Date,
        Bond,
        Retail
    }

    protected FinancialCalculator calculator;
    protected Formatter formatter;
    protected WaitingForAction waitingForAction;
    /**
     * This is compared with equals() in every TVM and retail key, so it must be set before those
     * keys are pressed.
     */
    protected CalculationType completedValueIsOfCalculationType;

    protected CalculationType mostRecentCalculationTypeAction;

    protected boolean holdingDownButtonN = false;
    protected boolean holdingDownButtonFV = false;

    /**
     * These static fields are shared by every instance of this fragment. The reload methods point
     * them at the same series the calculator uses.
     */
    public static CashFlowSeries globalCashFlowSeries;
    public static StatisticalSeries globalStatisticalSeries;

    /**
     * This is true when a TVM register changed through equation evaluation since the last save.
     */
    protected boolean tvmIsDirty;

    /**
     * This is true when margin was entered after markup, and false when markup came last.
     */
    protected boolean lastMARMUActionWasMAR;


    /**
     * Series already loaded are re-rendered with the new separators. A null series is skipped.
     */
    public void updateDecimalSeparator(String decimalSeparator, String groupingSeparator) {
        Formatter formatter = this.formatter;
        FinancialCalculator financialCalculator = this.calculator;
        formatter.setGroupingAndDecimalSeparator(decimalSeparator, groupingSeparator);

        if (financialCalculator.cashFlowSeries != null) {
            financialCalculator.cashFlowSeries.updateCashflowsWithFormatter(formatter);
        }

        if (financialCalculator.statisticalSeries != null) {
            financialCalculator.statisticalSeries.updateCashflowsWithFormatter(formatter);
        }
    }

    public void reloadEquation(SavedEquation savedEquation) {

        clear();
        // The state is cleared first so the saved result is shown as a fresh completed value of
        // type GeneralMath.
        updateDisplayWithCompleteValue(savedEquation.getCompletedValue().doubleValue(), CalculationType.GeneralMath);
    }

    public void reloadBreakeven (SavedBreakeven savedBreakeven) {
        // This marks breakeven as the active calculation before its registers and labels are
        // loaded.
        this.mostRecentCalculationTypeAction = CalculationType.Breakeven;

        final FinancialCalculator calculator = this.calculator;
        calculator.setRegisterBreakevenUnits(savedBreakeven.getUnits());
        calculator.setRegisterBreakevenSalesPrice(savedBreakeven.getSp());
        calculator.setRegisterBreakevenVariableCost(savedBreakeven.getVc());
        calculator.setRegisterBreakevenFixedCost(savedBreakeven.getFc());
        calculator.setRegisterBreakevenProfit(savedBreakeven.getProfit());

        // The labels are built from the registers just loaded. clear() then resets the display.
        updateBreakevenLabels();
        showLabelsBreakeven();

        clear();
        showToast("Reloaded Saved Breakeven", 2);
    }

    public void reloadBond(SavedBond savedBond) {
        this.mostRecentCalculationTypeAction = CalculationType.Bond;

        final FinancialCalculator calculator = this.calculator;
        calculator.setRegisterBondAccInt(savedBond.getAccInt());
        calculator.setRegisterBondCall(savedBond.getCall());
        calculator.setRegisterBondCPN(savedBond.getCpn());
        calculator.setRegisterBondDateMaturity(savedBond.getMatDate());
        calculator.setRegisterBondDateSettlement(savedBond.getSetDate());
        calculator.setRegisterBondPrice(savedBond.getPrice());
        calculator.setRegisterBondYTM(savedBond.getYtm());

        // The day-count, coupon-frequency and date-format modes are restored along with the
        // values, so the labels reflect how the bond was saved.
        calculator.setUsingBond360Mode(savedBond.isUsingBond360Mode());
        calculator.setUsingBondSemiAnnualMode(savedBond.isUsingBondSemiAnnualMode());
        calculator.setUsingDMYDateFormatMode(savedBond.isUsingDMYDateFormatMode());

        updateBondLabels();
        showLabelsBond();

        clear();
        showToast("Reloaded Saved Bond", 2);
    }

    public void reloadStatisticalSeries(SavedStatisticalSeries savedStatisticalSeries) {
        Log.d("CF", "savedSeries: " + savedStatisticalSeries);
        Log.d("CF", "series: " + savedStatisticalSeries.getSeries());

        // The calculator and the static field share the same series object. It is reformatted
        // because the current separators may differ from those in use when it was saved.
        calculator.setStatisticalSeries(savedStatisticalSeries.getSeries());
        globalStatisticalSeries = savedStatisticalSeries.getSeries();
        calculator.statisticalSeries.updateCashflowsWithFormatter(formatter);
    }

    public void reloadCashFlowSeries(SavedCashFlowSeries savedCashFlowSeries) {

        // The calculator and the static field share the same series object. It is reformatted
        // because the current separators may differ from those in use when it was saved.
        calculator.setCashFlowSeries(savedCashFlowSeries.getSeries());
        globalCashFlowSeries = savedCashFlowSeries.getSeries();
        calculator.cashFlowSeries.updateCashflowsWithFormatter(formatter);
    }

    public void reloadTVM(SavedTVM savedTVM) {

        final FinancialCalculator calculator = this.calculator;
        setN(savedTVM.getN());
        setIYR(savedTVM.getIYR());
        setPV(savedTVM.getPV());
        setPMT(savedTVM.getPMT());
        setFV(savedTVM.getFV());
        // Begin/end mode and periods per year are restored after the five registers. The PYR
        // annunciator is then refreshed to match.
        calculator.setPaymentAtBeginningOrEndOfPeriod(savedTVM.getBeginEndMode());
        calculator.setNumPeriodsPerYear(savedTVM.getPYR());
        updateTVMLabels();
        updatePYRAnnunciator();
    }

    public void saveTVM() {
        // Only failures in creating or starting the thread reach this catch. Anything thrown
        // inside run() happens on the new thread.
        try {
            Runnable iyrRunner = new Runnable() {
                @Override
                public void run() {

                    // The calculator is read when the thread runs, not when saveTVM is called, so
                    // later register changes can end up in the saved row.
                    Log.d("CF", "saving tvm");

                    DBAdapter dbAdapter = new DBAdapter(getActivity());

                    // The DB is opened and closed within this one thread for each save.
                    dbAdapter.openWritable();
                    dbAdapter.saveTVM(calculator);
                    dbAdapter.close();
                }
            };

            Thread thread = new Thread(iyrRunner);
            thread.start();
        } catch (RuntimeException e) {
            ZOMG.reportError(getActivity(), "saveTVM", e);
            throw e;
        }
    }

    public void saveBreakeven() {
        try {
            Runnable iyrRunner = new Runnable() {
                @Override
                public void run() {

                    DBAdapter dbAdapter = new DBAdapter(getActivity());

                    dbAdapter.openWritable();
                    dbAdapter.saveBreakeven(calculator);
                    dbAdapter.close();
                }
            };

            Thread thread = new Thread(iyrRunner);
            thread.start();
        } catch (RuntimeException e) {
            ZOMG.reportError(getActivity(), "saveBreakeven", e);
            throw e;
        }
    }

    public void touchedN()
    {
        // Any touch of N ends the hold state for this button.
        this.holdingDownButtonN = false;
        this.mostRecentCalculationTypeAction = CalculationType.TVM;

        final FinancialCalculator calculator = this.calculator;

        // When recall is pending, pressing a TVM key pushes that register into the equation
        // instead of storing or solving. An unset register is pushed as 0.
        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            this.waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterN();
            if (recalledValue == null) recalledValue = (double) 0;
            addValueToEquation(recalledValue);
        } else {

            final EquationTerm currentTerm = calculator.getCurrentTerm();

            if (calculator.getRegisterInput() != null) {

                // Apply input value to N register
                setN(calculator.getRegisterInput());

                // Clear input register
                clearInput();


            } else if (calculator.hasEquationToEvaluate() || (calculator.hasCompletedValue() && !completedValueIsOfCalculationType.equals(CalculationType.TVM))) {

                calculator.evaluateAllTerms();
                setN(calculator.getCurrentTerm().getNumber());
                tvmIsDirty = true;

            } else {

                // This is reached only with no input register and no pending equation, so a
                // completed TVM value means the user pressed the key again to solve.
                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType.equals(CalculationType.TVM)) {

                    double value = calculator.calculateNumPeriods(calculator.getRegisterIYR(), calculator.getRegisterPV(), calculator.getRegisterPMT(), calculator.getRegisterFV());
                    setN(value);
                    updateTVMLabels();

                    // The TVM set is saved only when a solve follows a change that came from an
                    // evaluated equation. Setting a register from the input register or the
                    // current term does not mark it dirty here.
                    if (tvmIsDirty) {
                        saveTVM();
                    }
                    tvmIsDirty = false;

                } else if (currentTerm.hasValue()) {

                    setN(currentTerm.getNumber());
                }
            }

            // If N was never set and nothing was solved, the display is left as it was.
            if (calculator.getRegisterN() != null) {

                // Update display
                updateDisplayWithCompleteTVMValue(calculator.getRegisterN());
            }
        }
    }

    // Runs on a background thread; results are shown on the UI thread
    private void calculateIYR() {
        final FinancialCalculator calculator = this.calculator;

        // This runs on the worker thread, so it reads whatever the N, PV, PMT and FV registers
        // hold at that moment.
        double value = calculator.calculatePercentageYearlyRate(calculator.getRegisterN(), calculator.getRegisterPV(), calculator.getRegisterPMT(), calculator.getRegisterFV());
        calculator.setRegisterIYR(value);
        if (tvmIsDirty) {
            saveTVM();
        }
        // tvmIsDirty is written here from the worker thread, not the UI thread.
        tvmIsDirty = false;
        uiHandler.post(updateIYRResults);
    }

    public void touchedIYR()
    {
        this.mostRecentCalculationTypeAction = CalculationType.TVM;

        final FinancialCalculator calculator = this.calculator;

        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            this.waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterIYR();
            if (recalledValue == null) recalledValue = (double) 0;
            addValueToEquation(recalledValue);
        } else {

            final EquationTerm currentTerm = calculator.getCurrentTerm();

            if (calculator.getRegisterInput() != null) {

                // Apply input value to I/YR register
                setIYR(calculator.getRegisterInput());

                // Clear input register
                clearInput();
                // Unlike the other TVM keys, I/YR updates the display inside each branch, because
                // the solved case finishes later on another thread.
                updateDisplayWithCompleteTVMValue(calculator.getRegisterIYR());

            } else if (calculator.hasEquationToEvaluate() || (calculator.hasCompletedValue() && !completedValueIsOfCalculationType.equals(CalculationType.TVM))) {

                calculator.evaluateAllTerms();
                setIYR(calculator.getCurrentTerm().getNumber());
                tvmIsDirty = true;

                updateDisplayWithCompleteTVMValue(calculator.getRegisterIYR());

            } else {

                // A second press of a TVM key, right after a TVM value is shown, solves this
                // register from the other four instead of storing a value.
                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType.equals(CalculationType.TVM)) {

                    // A rate can only be solved when PV, PMT and FV do not all share the same
                    // sign, so this is checked before any background work starts.
                    final boolean hasPossibleSolution = calculator.hasPossibleIYRSolution(calculator.getRegisterPV(), calculator.getRegisterPMT(), calculator.getRegisterFV());
                    if (!hasPossibleSolution) {
                        showToast("Error: PV, PMT and FV should have both + and - values.", 4);
                    } else {

                        updateDisplayWithMessage("Calculating...");
                        // Solving for I/YR runs off the UI thread. The display shows
                        // "Calculating..." until calculateIYR posts updateIYRResults back through
                        // uiHandler.
                        Runnable iyrRunner = new Runnable() {
                            @Override
                            public void run() {
                                calculateIYR();
                            }
                        };

                        Thread thread = new Thread(iyrRunner);
                        thread.start();
                    }

                } else if (currentTerm.hasValue()) {

                    setIYR(currentTerm.getNumber());
                    updateDisplayWithCompleteTVMValue(calculator.getRegisterIYR());
                }
            }

        }
    }

    public void touchedPV()
    {
        this.mostRecentCalculationTypeAction = CalculationType.TVM;

        final FinancialCalculator calculator = this.calculator;

        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            this.waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterPV();
            if (recalledValue == null) recalledValue = (double) 0;
            addValueToEquation(recalledValue);
        } else {

            final EquationTerm currentTerm = calculator.getCurrentTerm();

            if (calculator.getRegisterInput() != null) {

                // Apply input value to PV register
                setPV(calculator.getRegisterInput());

                // Clear input register
                clearInput();


            } else if (calculator.hasEquationToEvaluate() || (calculator.hasCompletedValue() && !completedValueIsOfCalculationType.equals(CalculationType.TVM))) {

                calculator.evaluateAllTerms();
                setPV(calculator.getCurrentTerm().getNumber());
                tvmIsDirty = true;

            } else {

                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType.equals(CalculationType.TVM)) {

                    double value = calculator.calculatePresentValue(calculator.getRegisterN(), calculator.getRegisterIYR(), calculator.getRegisterPMT(), calculator.getRegisterFV());
                    setPV(value);
                    updateTVMLabels();

                    if (tvmIsDirty) {
                        saveTVM();
                    }
                    tvmIsDirty = false;

                } else if (currentTerm.hasValue()) {

                    setPV(currentTerm.getNumber());
                }
            }

            // Update display
            if (calculator.getRegisterPV() != null) {

                updateDisplayWithCompleteTVMValue(calculator.getRegisterPV());
            }
        }
    }

    public void touchedPMT()
    {
        this.mostRecentCalculationTypeAction = CalculationType.TVM;

        final FinancialCalculator calculator = this.calculator;
        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            this.waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterPMT();
            if (recalledValue == null) recalledValue = (double) 0;
            addValueToEquation(recalledValue);
        } else {

            final EquationTerm currentTerm = calculator.getCurrentTerm();

            if (calculator.getRegisterInput() != null) {

                // Apply input value to PMT register
                setPMT(calculator.getRegisterInput());

                // Clear input register
                clearInput();


            } else if (calculator.hasEquationToEvaluate() || (calculator.hasCompletedValue() && !completedValueIsOfCalculationType.equals(CalculationType.TVM))) {

                calculator.evaluateAllTerms();
                setPMT(calculator.getCurrentTerm().getNumber());
                tvmIsDirty = true;

            } else {

                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType.equals(CalculationType.TVM)) {

                    double value = calculator.calculatePayment(calculator.getRegisterN(), calculator.getRegisterIYR(), calculator.getRegisterPV(), calculator.getRegisterFV());
                    setPMT(value);
                    updateTVMLabels();

                    if (tvmIsDirty) {
                        saveTVM();
                    }
                    tvmIsDirty = false;

                } else if (currentTerm.hasValue()) {

                    setPMT(currentTerm.getNumber());
                }
            }

            // Update display
            if (calculator.getRegisterPMT() != null) {

                updateDisplayWithCompleteTVMValue(calculator.getRegisterPMT());
            }
        }
    }

    public void touchedFV()
    {
        // Any touch of FV ends the hold state for this button.
        this.holdingDownButtonFV = false;
        this.mostRecentCalculationTypeAction = CalculationType.TVM;

        final FinancialCalculator calculator = this.calculator;
        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            this.waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterFV();
            if (recalledValue == null) recalledValue = (double) 0;
            addValueToEquation(recalledValue);
        } else {

            final EquationTerm currentTerm = calculator.getCurrentTerm();

            if (calculator.getRegisterInput() != null) {

                // Apply input value to FV register
                setFV(calculator.getRegisterInput());

                // Clear input register
                clearInput();

            } else if (calculator.hasEquationToEvaluate() || (calculator.hasCompletedValue() && !completedValueIsOfCalculationType.equals(CalculationType.TVM))) {

                calculator.evaluateAllTerms();
                setFV(calculator.getCurrentTerm().getNumber());
                tvmIsDirty = true;

            } else {

                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType.equals(CalculationType.TVM)) {

                    double value = calculator.calculateFutureValue(calculator.getRegisterN(), calculator.getRegisterIYR(), calculator.getRegisterPV(), calculator.getRegisterPMT());
                    setFV(value);
                    updateTVMLabels();

                    if (tvmIsDirty) {
                        saveTVM();
                    }
                    tvmIsDirty = false;

                } else if (currentTerm.hasValue()) {

                    setFV(currentTerm.getNumber());
                }
            }

            // Update display
            if (calculator.getRegisterFV() != null) {

                updateDisplayWithCompleteTVMValue(calculator.getRegisterFV());
            }
        }
    }



    /**
     * The pending equation is evaluated first, so the input register holds its result. The next
     * TVM key consumes and clears it.
     */
    public void touchedInput() {

        final FinancialCalculator calculator = this.calculator;
        calculator.evaluateAllTermsIfNeeded();

        // Add input value to input register
        final double inputValue = calculator.getCurrentTerm().getNumber();
        calculator.setRegisterInput(inputValue);

        // Update display
        updateDisplayWithCompleteValue(inputValue);
    }

    public void touchedMU() {

        final FinancialCalculator calculator = this.calculator;

        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {

            this.waitingForAction = WaitingForAction.None;

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterMarkup();
            if (recalledValue == null) recalledValue = 0.0;
            addValueToEquation(recalledValue);

        } else if (this.completedValueIsOfCalculationType.equals(CalculationType.Retail) && calculator.hasCompletedValue()) {

            // Markup is solved only when price and cost are both stored. Otherwise the press
            // changes no register or display.
            if (calculator.getRegisterPrice() != null && calculator.getRegisterCost() != null) {
                final double markup = calculator.calculateMarkupFromCostPrice();
                setMarkup(markup);
                calculator.clearAllEquationTerms();
                updateDisplayWithCompleteValue(markup);
            }

        } else {

            calculator.evaluateAllTermsIfNeeded();

            // Store entered value as markup
            double inputValue = calculator.getCurrentTerm().getNumber();
            setMarkup(inputValue);

            calculator.clearAllEquationTerms();
            updateDisplayWithCompleteValue(inputValue, CalculationType.Retail);
        }
        // These flags are set on every path, including recall. A recalled markup therefore also
        // counts as the last MAR/MU action.
        this.mostRecentCalculationTypeAction = CalculationType.Retail;
        this.lastMARMUActionWasMAR = false;
    }

    public void touchedCST() {

        final FinancialCalculator calculator = this.calculator;
        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {

            this.waitingForAction = WaitingForAction.None;

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterCost();
            if (recalledValue == null) recalledValue = 0.0;
            addValueToEquation(recalledValue);

        } else if (this.completedValueIsOfCalculationType.equals(CalculationType.Retail) && calculator.hasCompletedValue()) {

            if (calculator.getRegisterPrice() != null) {

                double result = 0;

                boolean calculateFromMargin = false;
                // When both margin and markup are stored, the key pressed last decides which one
                // is used. For example, MU then MAR solves from margin, and MAR then MU solves
                // from markup.
                if (calculator.getRegisterMargin() != null && calculator.getRegisterMarkup() != null) {
                    if (this.lastMARMUActionWasMAR) calculateFromMargin = true;
                } else if (calculator.getRegisterMargin() != null) {
                    calculateFromMargin = true;
                }

                if (calculateFromMargin) {
                    result = calculator.calculateCostFromMarginPrice();
                } else if (calculator.getRegisterMarkup() != null) {
                    result = calculator.calculateCostFromMarkupPrice();
                } else {
                    showToast("Error: Cost needs Price and either Markup or Margin");
                }
                // If neither margin nor markup is stored, the toast is shown and result keeps its
                // initial 0.
                setCost(result);
                calculator.clearAllEquationTerms();
                updateDisplayWithCompleteValue(result);
            }

        } else {

            // A pending equation is evaluated first, so the stored cost is its result.
            calculator.evaluateAllTermsIfNeeded();

            // Store entered value as cost
            double inputValue = calculator.getCurrentTerm().getNumber();
            calculator.setRegisterCost(inputValue);

            calculator.clearAllEquationTerms();
            updateDisplayWithCompleteValue(inputValue, CalculationType.Retail);
        }
        this.mostRecentCalculationTypeAction = CalculationType.Retail;
    }

    public void touchedPRC() {

        final FinancialCalculator calculator = this.calculator;
        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {

            this.waitingForAction = WaitingForAction.None;

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterPrice();
            if (recalledValue == null) recalledValue = 0.0;
            addValueToEquation(recalledValue);

        } else if (this.completedValueIsOfCalculationType.equals(CalculationType.Retail) && calculator.hasCompletedValue()) {

            if (calculator.getRegisterCost() != null) {

                double result = 0;

                boolean calculateFromMargin = false;
                // This uses the same margin-or-markup rule as touchedCST, here to solve price from
                // cost.
                if (calculator.getRegisterMargin() != null && calculator.getRegisterMarkup() != null) {
                    if (this.lastMARMUActionWasMAR) calculateFromMargin = true;
                } else if (calculator.getRegisterMargin() != null) {
                    calculateFromMargin = true;
                }

                if (calculateFromMargin) {
                    result = calculator.calculatePriceFromMarginCost();
                } else if (calculator.getRegisterMarkup() != null) {
                    result = calculator.calculatePriceFromMarkupCost();
                } else {
                    showToast("Error: Price needs Cost and either Markup or Margin");
                }
                setPrice(result);
                calculator.clearAllEquationTerms();
                updateDisplayWithCompleteValue(result);
            }

        } else {

            // A pending equation is evaluated first, so the stored price is its result.
            calculator.evaluateAllTermsIfNeeded();

            // Store entered value as price
            double inputValue = calculator.getCurrentTerm().getNumber();
            setPrice(inputValue);

            calculator.clearAllEquationTerms();
            updateDisplayWithCompleteValue(inputValue, CalculationType.Retail);
        }
        this.mostRecentCalculationTypeAction = CalculationType.Retail;
    }

    public void touchedMAR() {

        final FinancialCalculator calculator = this.calculator;
        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {

            this.waitingForAction = WaitingForAction.None;

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterMargin();
            if (recalledValue == null) recalledValue = 0.0;
            addValueToEquation(recalledValue);

        } else if (this.completedValueIsOfCalculationType.equals(CalculationType.Retail) && calculator.hasCompletedValue()) {

            // Margin is solved only when price and cost are both stored.
            if (calculator.getRegisterPrice() != null && calculator.getRegisterCost() != null) {
                final double margin = calculator.calculateMarginFromCostPrice();
                setMargin(margin);
                calculator.clearAllEquationTerms();
                updateDisplayWithCompleteValue(margin);
            }

        } else {

            calculator.evaluateAllTermsIfNeeded();

            // Store entered value as margin
            double inputValue = calculator.getCurrentTerm().getNumber();
            setMargin(inputValue);

            calculator.clearAllEquationTerms();
            updateDisplayWithCompleteValue(inputValue, CalculationType.Retail);
        }
        this.mostRecentCalculationTypeAction = CalculationType.Retail;
        // This flag lets touchedCST and touchedPRC choose margin over markup when both are set.
        this.lastMARMUActionWasMAR = true;
    }

}
