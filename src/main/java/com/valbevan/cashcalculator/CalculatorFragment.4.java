package com.valbevan.cashcalculator;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment behind the calculator keypad. Each touched* method handles one key, and
 * waitingForAction tracks key sequences that need a second key before they complete.
 */
@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    /**
     * Names the follow-up key that the next digit or equals press will complete. None means digits
     * go straight into the current term.
     */
    public enum WaitingForAction {
        None, DisplayDigits, StoreRegisterNumber, RecallRegisterNumber, DateAddition, DeltaDays, RegressionModel,
        NCR, NPR, Hyperbolic, Inverse, HyperbolicInverse, ZP, ZPInverse, DFTP, DFTPInverse, PercentCHG
    }

    @ViewById
    protected TextView annunciatorPending;
    @ViewById
    protected TextView annunciatorTVM;
    @ViewById
    protected TextView annunciatorX;
    @ViewById
    protected TextView annunciatorY;

    private DynamicButton[] buttons;

    protected FinancialCalculator calculator;

    protected boolean showingBlue;
    protected boolean showingOrange;
    protected boolean showingBlueSide;

    public static CashFlowSeries globalCashFlowSeries;
    public static StatisticalSeries globalStatisticalSeries;

    protected WaitingForAction waitingForAction;
    /**
     * Offset added to the next digit when a register is picked. The decimal point sets it to 10,
     * so ". 3" selects register 13. It is reset to 0 once a register has been chosen.
     */
    protected int pendingRegisterNumber;

    private int realNumDisplayDigits;

    protected boolean startedSubActivity;

    final Handler uiHandler = new Handler();

    protected boolean holdingDownButtonHelp = false;

    /**
     * Equals auto-closes parentheses only when the open count equals this number exactly.
     */
    protected int numLevelsOfScientificNotation = 0;

    /**
     * The first value of the equation at the moment K was pressed. The next chained equals uses it
     * once and then sets it to null, so later equals presses start from the current term.
     */
    protected Double originalKValue;

    protected Formatter formatter;

    // Kind of calculation that a displayed value belongs to
    public enum CalculationType {
        GeneralMath, TVM, CF, Stat, Breakeven, Date, Bond, Retail
    }

    protected CalculationType mostRecentCalculationTypeAction;
    protected CalculationType completedValueIsOfCalculationType;

    /**
     * Read by the background thread after its delay. Clearing it before then stops the delayed
     * redraw.
     */
    protected boolean shouldShowDelayedUpdateDisplay;

    /**
     * The K key stores the last operator and operand (optionally followed by a percent)
     * so that they can be applied again to new values with the equals key.
     */
    public void touchedK() {
        // K needs at least an initial value and an operator. With fewer terms only the help toast
        // is shown.
        if (calculator.getCalculationTerms().size() > 1) {
            List<EquationTerm> newKTerms = new LinkedList<EquationTerm>();

            // Take everything but first term, which is the initial value
            for (EquationTerm term : calculator.getCalculationTerms().subList(1, calculator.getCalculationTerms().size())) {
                newKTerms.add(new EquationTerm(term));
            }
            if (calculator.getCurrentTerm().hasValue()) {
                newKTerms.add(new EquationTerm(calculator.getCurrentTerm()));
            }

            // Accepted shapes are [operator, value], e.g. "5 × 3" gives [×, 3], and [operator,
            // value, %], e.g. "200 − 10 %" gives [−, 10, %]. Any other count does nothing and
            // shows no toast.
            if (2 <= newKTerms.size() && newKTerms.size() <= 3) {
                // We must have just an operator+value, or
                // operator+value+Percent
                if (newKTerms.get(0).isOperator() &&
                        newKTerms.get(1).isIdentifier() &&
                        (newKTerms.size() <= 2 || "%".equals(newKTerms.get(2).getString()))) {
                    // The initial value is saved before the terms are stored, so the first equals
                    // after K starts from it.
                    originalKValue = calculator.getCalculationTerms().get(0).getNumber();

                    calculator.setEquationTermsK(newKTerms);

                    if (calculator.getCurrentTerm().hasValue()) {
                        updateDisplayWithCompleteValue(calculator.getCurrentTerm().getNumber());
                    }
                    else {
                        // If the K operation ends with an operator, then we should show the evaluation of 'x'
                        if (newKTerms.get(newKTerms.size() - 1).isOperator()) {
                            // This works on a copy, so replacing the term at index 1 leaves the
                            // calculator's own terms untouched.
                            List<EquationTerm> percentTermsArray = new LinkedList<EquationTerm>(calculator.getCalculationTerms());
                            percentTermsArray.set(1, new EquationTerm("x"));

                            List<EquationTerm> rpnTerms = ReversePolishNotationCalculator.convertInfixTerms(percentTermsArray);

                            EquationTerm resultTerm = ReversePolishNotationCalculator.evaluateRPNTerms(rpnTerms);
                            updateDisplayWithCompleteValue(resultTerm.getNumber());
                        }
                        else {

                            List<EquationTerm> infixTerms = calculator.generateInfixTerms();
                            calculateAndUpdateDisplayWithTerms(infixTerms);
                        }
                    }
                } else {
                    showToast("Error: Invalid K Operation");
                }
            }

        } else {
            showToast("K function needs an operator. Please refer to the Help page.", 4);
        }
    }

    /**
     * If an equation is still pending after percent, the in-progress display is kept. Otherwise
     * the current term is shown as a finished value.
     */
    public void touchedPercent() {
        calculator.percent();

        if (calculator.hasMultiTermEquationToEvaluate()) {
            updateDisplay();
        }
        else {
            updateDisplayWithCompleteCurrentTerm();
        }
    }

    /**
     * The calculator and the static global refer to the same new series, so the activities that
     * read the global see the calculator's data. Periods per year is copied only here, when the
     * series is created.
     */
    protected void createNewCashFlowSeries() {
        CashFlowSeries cashFlowSeries = new CashFlowSeries();
        cashFlowSeries.setNumPeriodsPerYear(calculator.getNumPeriodsPerYear());
        cashFlowSeries.setFormatter(formatter);
        calculator.setCashFlowSeries(cashFlowSeries);
        globalCashFlowSeries = cashFlowSeries;
    }

    protected void createNewStatisticalSeries() {
        StatisticalSeries statisticalSeries = new StatisticalSeries();
        statisticalSeries.setFormatterDelegate(formatter);
        calculator.setStatisticalSeries(statisticalSeries);
        globalStatisticalSeries = statisticalSeries;
    }

    public void touchedCFj() {
        mostRecentCalculationTypeAction = CalculationType.CF;

        prepareUnevenCashflows();
        showUnevenCashflows();
    }

    /**
     * On first use the series starts with two cash flows: one with a repetition count of "1" and
     * one left blank. An existing series is reused unchanged. The uneven-cashflow flag is set on
     * every call.
     */
    private void prepareUnevenCashflows() {
        if (calculator.cashFlowSeries == null) {
            createNewCashFlowSeries();

            CashFlow cashFlow = new CashFlow();
            cashFlow.setNumRepetitionsText("1");
            calculator.cashFlowSeries.add(cashFlow);

            cashFlow = new CashFlow();
            calculator.cashFlowSeries.add(cashFlow);
        }

        calculator.setLastTVMCalculationWasUnevenCashflow(true);
    }

    private void showUnevenCashflows() {
        Intent intent = new Intent().setClass(getActivity(), CashFlowActivity.class);
        // This is set before starting the activity so that leaving the fragment is recognised as
        // opening a sub-activity.
        startedSubActivity = true;
        startActivity(intent);
    }

    private void showPDFUnevenCashflows() {
        mostRecentCalculationTypeAction = CalculationType.CF;
        CashflowPDFActivity_.intent(getActivity()).start();
    }

    public void touchedSigmaPlus() {
        mostRecentCalculationTypeAction = CalculationType.Stat;

        prepareStatistics();
        showStatistics();
    }

    /**
     * On first use the series starts with one empty point. An existing series is kept.
     */
    private void prepareStatistics() {
        if (calculator.statisticalSeries == null) {
            createNewStatisticalSeries();

            StatisticalPoint xyPoint = new StatisticalPoint();
            calculator.statisticalSeries.add(xyPoint);
        }
    }

    private void showStatistics() {
        Intent intent = new Intent().setClass(getActivity(), StatisticalActivity.class);
        startedSubActivity = true;
        startActivity(intent);
    }

    private void showPDFStatistics() {
        mostRecentCalculationTypeAction = CalculationType.Stat;
        StatisticalPDFActivity_.intent(getActivity()).start();
    }

    public void touchedBackspace() {
        calculator.backspace();
        updateDisplay();
    }

    public void touchedPlusMinus() {
        calculator.toggleSign();
        updateDisplay();
    }

    /**
     * While display digits are being chosen, RCL selects 10 digits. Otherwise it arms a register
     * recall and shows the pending annunciator.
     */
    public void touchedRCL() {
        if (WaitingForAction.DisplayDigits.equals(waitingForAction)) {
            waitingForAction = WaitingForAction.None;
            updateDigitDisplay(10);
        } else {
            waitingForAction = WaitingForAction.RecallRegisterNumber;
            pendingRegisterNumber = 0;
            annunciatorPending.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While display digits are being chosen, this key selects 11 digits. Otherwise the pending
     * equation is evaluated first, so M holds the result rather than the last operand entered.
     */
    public void touchedStoreM() {
        if (WaitingForAction.DisplayDigits.equals(waitingForAction)) {
            waitingForAction = WaitingForAction.None;
            updateDigitDisplay(11);
        } else {
            calculator.evaluateAllTermsIfNeeded();

            double value = calculator.getCurrentTerm().getNumber();
            calculator.setRegisterM(value);

            updateDisplayWithCompleteValue(value);
        }
    }

    /**
     * An empty M recalls as 0. Inside an equation the value becomes the next operand. Otherwise it
     * replaces the display.
     */
    public void touchedRM() {
        Double value = calculator.getRegisterM();
        if (value == null) {
            value = 0.0;
        }

        if (calculator.hasMultiTermEquationToEvaluate()) {
            addValueToEquation(value);
        }
        else {
            updateDisplayWithCompleteValue(value);
        }
    }

    /**
     * The display shows the term that was added, not the new total. With M=5 and a display of 3, M
     * becomes 8 and the display still shows 3.
     */
    public void touchedMPlus() {
        if (calculator.getRegisterM() == null) {
            calculator.setRegisterM(0.0);
        }
        calculator.evaluateAllTermsIfNeeded();

        double termValue = calculator.getCurrentTerm().getNumber();
        double newValue = termValue + calculator.getRegisterM();
        calculator.setRegisterM(newValue);

        updateDisplayWithCompleteValue(termValue);
    }

    public void touchedDivide() {
        calculator.divide();

        // Hides the pending annunciator. waitingForAction is left unchanged.
        annunciatorPending.setVisibility(View.INVISIBLE);
        updateDisplay();
    }

    public void touchedMultiply() {
        calculator.multiply();

        annunciatorPending.setVisibility(View.INVISIBLE);
        updateDisplay();
    }

    public void touchedSubtract() {
        calculator.subtract();

        annunciatorPending.setVisibility(View.INVISIBLE);
        updateDisplay();
    }

    public void touchedAdd() {
        calculator.add();

        annunciatorPending.setVisibility(View.INVISIBLE);
        updateDisplay();
    }

    public void touchedEquals() {

        Log.d("CF", "touchedEquals");

        // Close all parentheses if there are precisely the number that we need, and there is at least one
        if (numLevelsOfScientificNotation == calculator.getNumCurrentlyOpenParens() && calculator.getNumCurrentlyOpenParens() > 0) {
            for (int i = 0; i < numLevelsOfScientificNotation; i++) {
                calculator.closeParen();
                updateDisplay();
            }
        }

        if (calculator.getNumCurrentlyOpenParens() > 0) {

            // This is a parentheses error

            showToast("Error: Unclosed Parentheses");
        }
        // If K-mode equation terms are stored and no new terms were entered, apply them again
        else if (calculator.getEquationTermsK() != null
                && calculator.getCalculationTerms().size() == 0
                && (calculator.getCurrentTerm().isIdentifier() || originalKValue != null)) {

            // Do a chained k-mode operation
            List<EquationTerm> infixTerms = new LinkedList<EquationTerm>();
            // For example, a saved 5 with K terms [×, 3] evaluates 5 × 3. Without a saved value,
            // the current term is the left operand.
            if (originalKValue != null) {
                infixTerms.add(new EquationTerm(originalKValue));
                originalKValue = null;
            } else {
                infixTerms.add(calculator.getCurrentTerm());
            }
            infixTerms.addAll(calculator.getEquationTermsK());

            completedValueIsOfCalculationType = CalculationType.GeneralMath;

            calculateAndUpdateDisplayWithTerms(infixTerms);

        }
        // No pending action: evaluate the entered equation
        else if (waitingForAction.equals(WaitingForAction.None)) {

            // Copies are taken before evaluation, so the saved equation holds the terms that were
            // entered rather than the result.
            List<EquationTerm> terms = new LinkedList<EquationTerm>();
            for (EquationTerm term : calculator.getCalculationTerms()) {
                terms.add(term.cloneTerm());
            }
            terms.add(calculator.getCurrentTerm().cloneTerm());

            List<List<EquationTerm>> stack = new LinkedList<List<EquationTerm>>();
            Collections.copy(stack, calculator.getChainCalculationTermsStack());

            for (List<EquationTerm> stackFrameList : calculator.getChainCalculationTermsStack()) {
                LinkedList<EquationTerm> newTermList = new LinkedList<EquationTerm>();
                stack.add(newTermList);

                for (EquationTerm term : stackFrameList) {
                    newTermList.add(term.cloneTerm());
                }
            }

            List<EquationTerm> tempChainEquationTermHistory = new LinkedList<EquationTerm>();
            for (EquationTerm term : calculator.getChainEquationTermHistory()) {
                tempChainEquationTermHistory.add(term.cloneTerm());
            }
            // A chain history that ends in an operator is missing its last operand, so the current
            // term is appended. For example "2 + 3 ×" with 4 entered becomes "2 + 3 × 4".
            if (tempChainEquationTermHistory.size() > 0) {
                EquationTerm lastChainTerm = tempChainEquationTermHistory.get(tempChainEquationTermHistory.size() - 1);
                if (lastChainTerm.isOperator()) {
                    tempChainEquationTermHistory.add(calculator.getCurrentTerm().cloneTerm());
                }
            }

            StringBuilder eq = new StringBuilder();
            for (EquationTerm term : tempChainEquationTermHistory) {
                eq.append(term.getString());
            }

            // This is read before evaluation, because the save below depends on whether an
            // equation existed before it was evaluated.
            boolean hasMultiTermEquation = calculator.hasMultiTermEquationToEvaluate();

            if (calculator.evaluateAllTermsIfNeeded()) {

                updateDisplayWithCompleteValue(calculator.getCurrentTerm().getNumber(), CalculationType.GeneralMath);

                // Only multi-term equations are saved. An equals press on a single value records
                // nothing.
                if (hasMultiTermEquation) {
                    if (calculator.isUsingChainMode()) {
                        terms = tempChainEquationTermHistory;
                    }
                    saveEquationWithTermsAndChainStack(calculator.getCurrentTerm().getNumber(), terms, stack);
                }
            }
        }
        // else if the user was waiting to enter display digit register, confirm and set display digits
        else if (waitingForAction.equals(WaitingForAction.DisplayDigits)) {
            waitingForAction = WaitingForAction.None;
            updateDigitDisplay(realNumDisplayDigits);
        }
        // else if the user was waiting to enter a register recall register, confirm and save the value to the display
        else if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            waitingForAction = WaitingForAction.None;

            // If the current term already has a value, the recalled value is added as the next
            // operand. Otherwise it fills the empty term.
            if (calculator.getCurrentTerm().hasValue()) {
                addValueToEquation(calculator.getLastCompletedValue());
            }
            else {
                calculator.getCurrentTerm().setNumber(calculator.getLastCompletedValue());
            }
            updateDisplay();
        }
        // else if user waiting for percent change, calculate from the entered values and display them
        else if (waitingForAction.equals(WaitingForAction.PercentCHG)) {
            waitingForAction = WaitingForAction.None;

            double percentChange = calculatePercentCHG();

            updateDisplayWithCompleteValue(percentChange, CalculationType.GeneralMath);
            clearInput();
        } else if (waitingForAction.equals(WaitingForAction.DateAddition)) {
            completedValueIsOfCalculationType = CalculationType.Date;
            updateDisplayWithCalculatedDate();
        } else if (waitingForAction.equals(WaitingForAction.DeltaDays)) {
            waitingForAction = WaitingForAction.None;

            int numDays = calculator.calculateNumDaysBetweenDateRegisterAndCurrentTerm();
            updateDisplayWithCompleteValue(numDays, CalculationType.Date);
        }
        // else if user waiting for npr, calculate from the entered values and display them
        else if (waitingForAction.equals(WaitingForAction.NPR)) {
            waitingForAction = WaitingForAction.None;

            calculator.evaluateAllTerms();
            double n = calculator.getRegisterInput();
            double r = calculator.getCurrentTerm().getNumber();

            // Negative inputs are rejected here. Other invalid inputs are reported through the
            // calculator's exceptions. On any error clearInput is skipped, so the inputs remain.
            if (n < 0 || r < 0) {
                updateDisplayWithMessage("Error: Needs Positive Integer");
            } else {
                try {
                    double answer = calculator.calculateNpermuteR(n, r);
                    updateDisplayWithCompleteValue(answer, CalculationType.GeneralMath);
                    clearInput();
                } catch (NeedsPositiveIntegerException e) {
                    updateDisplayWithMessage("Error: Needs Positive Integer");
                } catch (FactorialTooLargeException e) {
                    updateDisplayWithMessage("Error: Number too Large");
                } catch (CalculatorException e) {
                    updateDisplayWithMessage("Error");
                }
            }
        }
        // else if user waiting for ncr, calculate from the entered values and display them
        else if (waitingForAction.equals(WaitingForAction.NCR)) {
            waitingForAction = WaitingForAction.None;

            calculator.evaluateAllTerms();
            double n = calculator.getRegisterInput();
            double r = calculator.getCurrentTerm().getNumber();

            if (n < 0 || r < 0) {
                updateDisplayWithMessage("Error: Needs Positive Integer");
            } else {
                try {
                    double answer = calculator.calculateNchooseR(n, r);
                    updateDisplayWithCompleteValue(answer, CalculationType.GeneralMath);
                    clearInput();
                } catch (NeedsPositiveIntegerException e) {
                    updateDisplayWithMessage("Error: Needs Positive Integer");
                } catch (FactorialTooLargeException e) {
                    updateDisplayWithMessage("Error: Number too Large");
                } catch (CalculatorException e) {
                    updateDisplayWithMessage("Error");
                }
            }
        }
        // else if user waiting for DFTP, calculate from the entered values and display them
        else if (waitingForAction.equals(WaitingForAction.DFTP)) {
            waitingForAction = WaitingForAction.None;

            double probability = calculate_dftPFromInputAndCurrentTerm();
            updateDisplayWithCompleteValue(probability, CalculationType.GeneralMath);
        }
        // else if user waiting for DFTPInverse, calculate from the entered values and display them
        else if (waitingForAction.equals(WaitingForAction.DFTPInverse)) {
            waitingForAction = WaitingForAction.None;

            completedValueIsOfCalculationType = CalculationType.GeneralMath;
            double t = calculate_dftPInverseFromInputAndCurrentTerm();
            updateDisplayWithCompleteValue(t);
        }
    }

    public void touchedDecimalPoint() {
        if (waitingForAction.equals(WaitingForAction.DisplayDigits)) {
            // A decimal point while choosing digits sets a range of 0 to 10 fractional digits.
            updateDigitDisplay(0, 10);
        } else if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber) || waitingForAction.equals(WaitingForAction.StoreRegisterNumber)) {
            // Selects the second bank of registers, 10 and up. The next digit is added to this
            // offset.
            pendingRegisterNumber = 10;
        } else {
            calculator.decimalPoint();
        }

        updateDisplay();
    }

    /**
     * Blue and orange modes exclude each other. Turning either one on clears the other flags, and
     * showingBlueSide is always cleared.
     */
    public void toggleBlueButtons() {
        for (int i = 0; i < buttons.length; i++) {
            if (showingBlue) {
                buttons[i].switchToWhite(true);
            } else {
                buttons[i].switchToBlue(true);
            }
        }

        showingBlue = !showingBlue;
        showingOrange = false;
        showingBlueSide = false;
    }

    public void toggleOrangeButtons() {
        for (int i = 0; i < buttons.length; i++) {
            if (showingOrange) {
                buttons[i].switchToWhite(true);
            } else {
                buttons[i].switchToOrange(true);
            }
        }

        showingOrange = !showingOrange;
        showingBlue = false;
        showingBlueSide = false;
    }

    public void touchedC() {
        clear();
    }

    public void touchedHELP() {
        waitingForAction = WaitingForAction.None;
        holdingDownButtonHelp = false;

        startedSubActivity = true;
        HelpActivity_.intent(this).start();
    }

    public void updateDigitDisplay(int newDigits) {
        updateDigitDisplay(newDigits, newDigits);
    }

    /**
     * Setting the digit count always cancels any pending action.
     */
    public void updateDigitDisplay(int numMinDigits, int numMaxDigits) {
        waitingForAction = WaitingForAction.None;

        annunciatorPending.setVisibility(View.INVISIBLE);
        formatter.setNumFractionalDigits(numMinDigits, numMaxDigits);

        updateTVMLabels();
        updateDisplayWithCompleteCurrentTerm();
    }

    public void touchedKeypad(int value) {
        try {
            String valueString = String.valueOf(value);

            // On the 10bii+ layout, any digit key hides the X, Y and TVM annunciators.
            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.INVISIBLE);
                annunciatorY.setVisibility(View.INVISIBLE);
                annunciatorTVM.setVisibility(View.INVISIBLE);
            }

            if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
                waitingForAction = WaitingForAction.None;
                annunciatorPending.setVisibility(View.INVISIBLE);

                // The register number is the pending offset plus the digit, e.g. 10 + 3 gives 13.
                Double registerValue = calculator.getNumberedRegister(pendingRegisterNumber + value);

                pendingRegisterNumber = 0;
                addValueToEquation(registerValue);
            } else if (waitingForAction.equals(WaitingForAction.StoreRegisterNumber)) {
                waitingForAction = WaitingForAction.None;
                annunciatorPending.setVisibility(View.INVISIBLE);
                int registerNumber = pendingRegisterNumber + value;
                pendingRegisterNumber = 0;

                // When an equation is in progress, a missing operand is taken from the chosen
                // register (0 if it is empty) and the equation is evaluated. The result is what
                // gets stored. With no terms, the current term is stored as it is.
                if (calculator.getCalculationTerms().size() > 0) {
                    // If a value has not yet been entered for the current term, get it from the register.
                    if (!calculator.getCurrentTerm().hasValue()) {

                        Double storedNumber = calculator.getNumberedRegister(registerNumber);

                        if (storedNumber == null) {
                            addValueToEquation(0.0);
                        }
                        else {
                            addTermToCalculation(new EquationTerm(storedNumber));
                        }
                    }

                    calculator.evaluateAllTerms();
                }

                Double valueToStore = calculator.getCurrentTerm().getNumber();
                calculator.setNumberedRegister(registerNumber, valueToStore);

                updateDisplayWithCompleteValue(valueToStore);

            } else if (waitingForAction.equals(WaitingForAction.DisplayDigits)) {
                updateDigitDisplay(value);
            } else if (waitingForAction.equals(WaitingForAction.RegressionModel)) {
                waitingForAction = WaitingForAction.None;

                // A digit outside the list of models cancels the choice and redraws the display.
                if (value < FinancialCalculator.StatRegressionModel.values().length) {
                    annunciatorPending.setVisibility(View.INVISIBLE);
                    shouldShowDelayedUpdateDisplay = true;

                    // Show the chosen model briefly, then the value again
                    FinancialCalculator.StatRegressionModel[] models = FinancialCalculator.StatRegressionModel.values();
                    calculator.setStatRegressionModel(models[value]);
                    updateDisplayWithRegressionModel(models[value]);

                    // The sleep runs on a worker thread so the UI thread is not blocked. The
                    // redraw is posted back through uiHandler because views may only be touched on
                    // the UI thread.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);

                                if (shouldShowDelayedUpdateDisplay) {
                                    Runnable uiRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            updateDisplayWithCompleteValue(value);
                                        }
                                    };
                                    uiHandler.post(uiRunnable);
                                }
                            } catch (InterruptedException e) {
                                // sleep was interrupted
                            }
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                } else {
                    updateDisplay();
                }
            } else { // just add this value to the calculator and update display
                calculator.addNumberString(valueString);
                updateDisplay();
            }
        } catch (RuntimeException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("argv.value=").append(value).append("\n");
            builder.append("waitingForAction=").append(waitingForAction.toString()).append("\n");
            builder.append("annunciatorPending=").append(annunciatorPending).append("\n");

            builder.append("hasCompletedValue=").append(calculator.hasCompletedValue()).append("\n");
            builder.append("calculator=").append(calculator).append("\n");
            builder.append("calculator.calculationTerms=").append(calculator.getCalculationTerms()).append("\n");
            builder.append("calculator.currentTerm=").append(calculator.getCurrentTerm().toDescriptionString()).append("\n");

            ZOMG.reportError(getActivity(), "touchedKeypad", e, builder.toString());

            throw e;
        }
    }

    public void touched9() {
        touchedKeypad(9);
    }

    public void touched8() {
        touchedKeypad(8);
    }

    public void touched7() {
        touchedKeypad(7);
    }

    public void touched6() {
        touchedKeypad(6);
    }

    public void touched5() {
        touchedKeypad(5);
    }

    public void touched4() {
        touchedKeypad(4);
    }

    public void touched3() {
        touchedKeypad(3);
    }

    public void touched2() {
        touchedKeypad(2);
    }

    public void touched1() {
        touchedKeypad(1);
    }

    public void touched0() {
        touchedKeypad(0);
    }

    public void touchedXPYR() {
        mostRecentCalculationTypeAction = CalculationType.TVM;

        if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            // Recall shows N as years. For example, N=360 with 12 periods per year gives 30.
            double numYears = calculator.getRegisterN() / calculator.getNumPeriodsPerYear();
            updateDisplayWithCompleteValue(numYears);
        } else { // Convert the entered number of years to a number of payments

            calculator.evaluateAllTermsIfNeeded();

            double numYears = calculator.getCurrentTerm().getNumber();

            // Zero or negative years leave N unchanged. For example, 30 years at 12 periods per
            // year sets N to 360.
            if (numYears > 0) {
                double numPayments = numYears * calculator.getNumPeriodsPerYear();
                setN(numPayments);
                updateDisplayWithCompleteTVMValue(numPayments);
            }
        }

        // This runs on every path, including when N was left unchanged.
        toggleOrangeButtons();
    }

}
