package com.valbevan.cashcalculator;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Handles the calculator's key presses. Every touched handler ends by calling toggleOrangeButtons.
 */
@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    /**
     * Records which key is waiting for a follow-up key press. The pending annunciator is shown
     * while a wait is active.
     */
    public enum WaitingForAction {
        None,
        DisplayDigits,
        StoreRegisterNumber,
        RecallRegisterNumber,
        DateAddition,
        DeltaDays,
        RegressionModel,
        NCR,
        NPR,
        Hyperbolic,
        Inverse,
        HyperbolicInverse,
        ZP,
        ZPInverse,
        DFTP,
        DFTPInverse,
        PercentCHG
    }


    /**
     * The family of the most recent calculation, set by each key handler.
     */
    public enum CalculationType {
        GeneralMath,
        TVM,
        CF,
        Stat,
        Breakeven,
        Date,
        Bond,
        Retail
    }

    public static AmortizationSchedule amortizationSchedule;

    @ViewById
    protected TextView annunciatorPending;

    @ViewById
    protected TextView annunciatorY;

    @ViewById
    protected TextView annunciatorX;

    protected FinancialCalculator calculator;
    protected Formatter formatter;

    protected WaitingForAction waitingForAction;
    protected CalculationType mostRecentCalculationTypeAction;
    protected int pendingRegisterNumber;
    protected boolean shouldShowDelayedUpdateDisplay;
    protected boolean startedSubActivity;

    /**
     * Each entry is the open-paren count recorded when E was pressed in non-chain mode.
     * numLevelsOfScientificNotation counts those entries.
     */
    protected List<Integer> listNumParensForScientificNotation = new LinkedList<>();
    protected int numLevelsOfScientificNotation = 0;


    public void touchedNOM() {

        mostRecentCalculationTypeAction = CalculationType.TVM;

        // After RCL, this key recalls the nominal rate into the equation. Otherwise the new rate
        // comes, in order, from typed input, from the pending equation, or from converting the
        // effective rate.
        if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            double value = calculator.getRegisterIYR();

            addValueToEquation(value);

        } else if (calculator.getRegisterInput() != null) {
            double nominalPercentage = calculator.getRegisterInput();
            setIYR(nominalPercentage);

            clearInput();

        } else if (calculator.hasEquationToEvaluate()) {
            calculator.evaluateAllTerms();

            double nominalPercentage = calculator.getCurrentTerm().getNumber();
            setIYR(nominalPercentage);

        } else {
            double nominalPercentage = calculator.calculateNominalYearlyRate();
            setIYR(nominalPercentage);
        }


        updateDisplayWithCompleteValue(calculator.getRegisterIYR());
        toggleOrangeButtons();
    }


    public void touchedEFF() {

        mostRecentCalculationTypeAction = CalculationType.TVM;

        // After RCL, this key recalls the effective rate. Otherwise the rate comes from typed
        // input, from the pending equation, or from the nominal rate.
        if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            double value = calculator.getRegisterEffectiveIYR();

            addValueToEquation(value);

        } else if (calculator.getRegisterInput() != null) {
            Double effectivePercentage = calculator.getRegisterInput();
            calculator.setRegisterEffectiveIYR(effectivePercentage);

            clearInput();

        } else if (calculator.hasEquationToEvaluate()) {

            calculator.evaluateAllTermsIfNeeded();
            Double effectivePercentage = calculator.getCurrentTerm().getNumber();
            calculator.setRegisterEffectiveIYR(effectivePercentage);

        } else {

            double effectivePercentage = calculator.calculateEffectiveYearlyRate();
            setEffectiveIYR(effectivePercentage);
        }


        updateDisplayWithCompleteValue(calculator.getRegisterEffectiveIYR());
        toggleOrangeButtons();
    }



    public void touchedPYR() {
        mostRecentCalculationTypeAction = CalculationType.TVM;

        // After RCL, this key recalls P/YR into the equation instead of setting it.
        if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            double value = calculator.getNumPeriodsPerYear();

            addValueToEquation(value);

        } else {

            // Get the raw input from the current term
            double pyr = calculator.getCurrentTerm().getNumber();

            // This runs before the range check. For a value of zero or below, updatePYR keeps the
            // old P/YR, and the only visible result is the toast.
            updatePYR(pyr);

            if (pyr > 0) {
                updateDisplayWithCompleteTVMValue(pyr);

                setTermDouble(pyr);

            } else {
                showToast("Error: P/YR must be greater than zero", 5);
            }

        }

        toggleOrangeButtons();
    }


    /**
     * A P/YR of zero or below is ignored, but the annunciator is still refreshed. When a cash flow
     * series exists, it is kept on the same P/YR as the TVM registers.
     */
    public void updatePYR(double newPYR) {

        if (newPYR > 0) {
            calculator.setNumPeriodsPerYear(newPYR);

            if (calculator.cashFlowSeries != null) {
                calculator.cashFlowSeries.setNumPeriodsPerYear(newPYR);
            }

        }

        updatePYRAnnunciator();

    }

    private boolean prepareAmortizationSchedule() {

        AmortizationSchedule schedule;

        // If any TVM register is still empty, this returns false without a message, and the
        // schedule screen is not opened.
        if (calculator.getRegisterN() == null ||
                calculator.getRegisterIYR() == null ||
                calculator.getRegisterPV() == null ||
                calculator.getRegisterPMT() == null ||
                calculator.getRegisterFV() == null) {

            return false;
        }

        // A fractional N is rounded up to whole periods, so 30.2 gives 31 and 0.5 gives 1. An N of
        // zero or below rounds to a count under 1 and is rejected.
        int numPeriods = (int) Math.ceil(calculator.getRegisterN());

        if (numPeriods < 1) {
            showToast("Error: The Amortization Schedule needs a positive value in N", 5);
            return false;
        }

        schedule = new AmortizationSchedule(
                numPeriods,
                calculator.getRegisterIYR(),
                calculator.getRegisterPV(),
                calculator.getRegisterPMT(),
                calculator.getRegisterFV(),
                calculator.getNumPeriodsPerYear(),
                calculator.getPaymentAtBeginningOrEndOfPeriod()
        );

        schedule.setFormatterDelegate(formatter);

        schedule.generate();
        // The shared static is replaced only after generate finishes, so the screen and PDF views
        // never read a half-built schedule. Both views read this same field.
        amortizationSchedule = schedule;

        return true;
    }


    public void touchedAMORT() {

        mostRecentCalculationTypeAction = CalculationType.TVM;

        boolean shouldShowAmortization = prepareAmortizationSchedule();

        if (shouldShowAmortization) {
            showAmortization();
        }

        toggleOrangeButtons();
    }


    private void showAmortization() {

        mostRecentCalculationTypeAction = CalculationType.TVM;

        AmortizationScheduleActivity_
                .intent(getActivity())
                .schedule(amortizationSchedule).start();

        // Only the on-screen schedule sets this flag; the PDF view leaves it unchanged.
        startedSubActivity = true;
    }


    private void showPDFAmortization() {

        mostRecentCalculationTypeAction = CalculationType.TVM;

        AmortizationPDFActivity_
                .intent(getActivity())
                .schedule(amortizationSchedule).start();
    }



    public void touchedDATE() {

        waitingForAction = WaitingForAction.DateAddition;
        annunciatorPending.setVisibility(View.VISIBLE);

        // With a pending equation and a typed number, that number becomes the date and the pending
        // date action completes. Otherwise the date is read from the calculator and the key keeps
        // waiting for the next one.
        if (calculator.hasEquationToEvaluate() && calculator.getRegisterInput() != null) {

            // Get a date object from the register input
            Date date = calculator.dateWithDouble(calculator.getRegisterInput());

            // Set the date in the register
            calculator.setRegisterDate(date);

            // Update the display
            updateDisplayWithCalculatedDate();
            clearInput();


        } else {

            boolean hadEquation = calculator.hasEquationToEvaluate();

            // Get the date from the calculator and the current term text
            Date date = calculator.dateFromCalculator();

            // Without a date the wait is cancelled. The message appears only when an equation was
            // pending; otherwise the key does nothing visible.
            if (date == null) {

                waitingForAction = WaitingForAction.None;
                annunciatorPending.setVisibility(View.INVISIBLE);

                if (hadEquation) {
                    updateDisplayWithMessage("Enter a number before using Date function");
                }

            } else {
                // Set the date in the register
                calculator.setRegisterDate(date);

                // Show the current term in the display
                updateDisplayWithCompleteCurrentTerm();
            }
        }


        toggleOrangeButtons();

    }


    public void touchedDeltaDAYS() {

        // On the second press, the typed number is the second date, and the result is the day
        // count between it and the current term.
        if (calculator.hasEquationToEvaluate() && calculator.getRegisterInput() != null) {

            waitingForAction = WaitingForAction.None;

            // Get a date object from the number typed in
            Date date = calculator.dateWithDouble(calculator.getRegisterInput());

            calculator.setRegisterDate(date);

            // Calculate the number of days between the dates
            int numDays = calculator.calculateNumDaysBetweenDateRegisterAndCurrentTerm();

            updateDisplayWithCompleteValue(numDays, CalculationType.Date);

            clearInput();

        } else {

            // On the first press, the date is stored and ΔDAYS waits for the second one.
            waitingForAction = WaitingForAction.DeltaDays;

            // Get the date from the calculator and the current term text
            Date date = calculator.dateFromCalculator();

            calculator.setRegisterDate(date);

            // Show the current term in the display
            updateDisplayWithCompleteCurrentTerm();

        }

        annunciatorPending.setVisibility(View.VISIBLE);

        toggleOrangeButtons();
    }


    final Handler uiHandler = new Handler();

    public void touchedIRRYR() {
        mostRecentCalculationTypeAction = CalculationType.CF;

        if (calculator.cashFlowSeries != null) {

            updateDisplayWithMessage("Calculating...");

            calculateIRRYR();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    calculateIRRYR();
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
        }


        toggleOrangeButtons();
    }


    public void calculateIRRYR() {

        // Call the IRR function on the calculator, and find the periodic rate
        final IRRResult irrResult = calculator.cashFlowSeries.calculatePeriodicIRRWithGuess(calculator.getRegisterIYR());


        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (irrResult.getStatus() == IRRResult.Status.NO_SOLUTION) {
                    updateDisplayWithMessage("No Possible IRR/YR");
                } else if (irrResult.getStatus() == IRRResult.Status.SOLUTION_NOT_FOUND) {
                    updateDisplayWithMessage("No Solution found");
                } else {
                    // Use the number of periods per year in the calculator to get an IRR/YR
                    double irrYR = irrResult.getPeriodicIRR() * calculator.getNumPeriodsPerYear();

                    updateDisplayWithCompleteValue(irrYR);

                    setIYR(irrYR);
                }

            }
        };

        // The handler was created on the thread that constructed the fragment. Posting here keeps
        // the display and register updates on that thread even when the IRR search runs on a
        // worker thread.
        uiHandler.post(runnable);
    }


    public void touchedNPV() {
        mostRecentCalculationTypeAction = CalculationType.CF;

        if (calculator.cashFlowSeries != null && calculator.getRegisterIYR() != null) {
            // The NPV call takes the periodic rate as a percentage, while the NFV call below
            // divides it by 100 first. For example, an IYR of 12 with 12 periods per year gives 1
            // for NPV and 0.01 for NFV.
            double periodicRate = calculator.getRegisterIYR() / calculator.getNumPeriodsPerYear();
            double npv = calculator.cashFlowSeries.calculateNPVWithPeriodicRate(periodicRate);

            // Update the display with the value
            updateDisplayWithCompleteValue(npv);

            clearTVMRegisterLabels();


            // Put the rate back into the TVM IYR register
            setIYR(calculator.getRegisterIYR(), false);


            // Put the value into the Present Value register
            setPV(npv, false);

            // When a 10bII+ calculator is being emulated, update the SWAP register
            if (calculator.isUsing10biiPlus()) {

                // Net future value of the cash flows
                double nfv = calculator.cashFlowSeries.calculateNFVWithPeriodicRate(periodicRate / 100, calculator);
                setSwap(nfv);
            }
        }

        toggleOrangeButtons();
    }




    public void touchedBegEnd() {
        calculator.togglePaymentBeginningOrEnd();
        updateBeginEndModeAnnunciator();

        toggleOrangeButtons();
    }


    public void touchedSWAP() {

        if (!calculator.hasCompletedValue()) {

            // There isn't a completed value in the current term. We want to swap the current
            // term with the most recent identifier, in a chain mode compatible way
            EquationTerm mostRecentCalculationTerm = null;
            int foundIndex = -1;

            // The search runs from the end so that the nearest identifier is the one swapped. If
            // there is none, nothing changes and the display is not redrawn.
            for (int i = calculator.getCalculationTerms().size() - 1; i >= 0; i--) {

                EquationTerm calculationTerm = calculator.getCalculationTerms().get(i);

                if (calculationTerm.isIdentifier()) {
                    mostRecentCalculationTerm = calculationTerm;
                    foundIndex = i;
                    break;
                }
            }

            if (mostRecentCalculationTerm != null) {

                // Move the current term to where it belongs in the calculation terms
                calculator.getCalculationTerms().set(foundIndex, calculator.getCurrentTerm());

                // Set the most recent calculation term to the current term
                calculator.setCurrentTerm(mostRecentCalculationTerm);

                updateDisplay();
            }

        } else {

            // There is a completed value in the current term. Do a normal swap, where the value
            // in the Y register and the value in the X register are swapped.

            if (calculator.getRegisterSwap() != null) {

                // The displayed value is saved before setTermDouble overwrites it, so the two
                // values really trade places.
                double currentValue = calculator.getCurrentTerm().getNumber();

                setTermDouble(calculator.getRegisterSwap());

                calculator.setRegisterSwap(currentValue);

                // On a 10bII+ the X and Y annunciators flip together to show which value of the
                // pair is now displayed.
                if (calculator.isUsing10biiPlus()) {

                    if (annunciatorX.getVisibility() == View.VISIBLE) {
                        annunciatorX.setVisibility(View.INVISIBLE);
                    } else {
                        annunciatorX.setVisibility(View.VISIBLE);
                    }

                    if (annunciatorY.getVisibility() == View.VISIBLE) {
                        annunciatorY.setVisibility(View.INVISIBLE);
                    } else {
                        annunciatorY.setVisibility(View.VISIBLE);
                    }
                }

                updateDisplayWithCompleteCurrentTerm();

            }
        }

        toggleOrangeButtons();
    }


    public double calculatePercentCHG() {

        // Terms are evaluated only when there is something to evaluate. The old value is the one
        // stored by the first %CHG press.
        if (calculator.getCurrentTerm().hasValue() || calculator.getCalculationTerms().size() > 0) {
            calculator.evaluateAllTerms();
        }

        double oldValue = calculator.getRegisterInput();
        double newValue = calculator.getCurrentTerm().getNumber();

        double percentChange = calculator.calculatePercentChangeBetweenValue(oldValue, newValue);

        return percentChange;
    }


    /**
     * %CHG takes two presses. The first stores the current value as input and waits, and the
     * second reports the change from that stored value to the current one.
     */
    public void touchedPercentCHG() {

        if (calculator.getRegisterInput() != null) {

            double percentChange = calculatePercentCHG();

            updateDisplayWithCompleteValue(percentChange, CalculationType.GeneralMath);

            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            clearInput();

        } else {

            calculator.evaluateAllTerms();
            double value = calculator.getCurrentTerm().getNumber();
            setInput(value);

            waitingForAction = WaitingForAction.PercentCHG;
            updateDisplayWithCompleteValue(value, CalculationType.GeneralMath);
        }

        toggleOrangeButtons();
    }




    /**
     * Shares the CFj handler.
     */
    public void touchedNj() {

        touchedCFj();

        toggleOrangeButtons();
    }



    public void touchedSigmaMinus() {

        // The sigma minus button removes the last sigma plus input
        touchedSigmaPlus();

        toggleOrangeButtons();
    }


    public void touchedRND() {

        // Get the string for the current term at the current number of digits after the decimal
        String numberString = formatter.getFloatStringFromNumber(calculator.getCurrentTerm().getNumber());

        // Apply the number formatting and return a double with the rounded value
        double roundedValue = formatter.getFloatNumberFromString(numberString);

        updateDisplayWithCompleteValue(roundedValue);

        toggleOrangeButtons();
    }


    public void touchedE() {

        EquationTerm term = calculator.latestTerm();

        // E needs a preceding value, identifier or parenthesis, and does nothing after an
        // operator. The opened paren makes the exponent apply to that whole value.
        if (term != null && !term.isOperator()) {

            // Implicitly open parens, so the exponent is applied to the whole
            // value / identifier / parenthesis
            calculator.openParen();

            // Check if the number is blank
            if (calculator.getCurrentTerm().getNumber() == null &&
                    calculator.getCurrentTerm().getString().length() == 0) {

                // Set the term to 1
                setTermDouble(1);
            }

            if (calculator.isUsingChainMode()) {
                calculator.getCurrentTerm().appendString("E");

            } else {
                // Append x 10^ to the equation, in order to set up for the exponent entry

                pushTermAndOperator("x");
                pushTermAndOperator("10", "^");

                numLevelsOfScientificNotation++;
                listNumParensForScientificNotation.add(calculator.getNumCurrentlyOpenParens());
            }

            updateDisplay();
        }

        toggleOrangeButtons();
    }

    public void touchedSTO() {

        waitingForAction = WaitingForAction.StoreRegisterNumber;
        // STO starts with register number 0 before any digit keys are read.
        pendingRegisterNumber = 0;
        annunciatorPending.setVisibility(View.VISIBLE);

        toggleOrangeButtons();
    }



    public void touchedCSTAT() {

        calculator.clearStatistical();
        annunciatorX.setVisibility(View.INVISIBLE);
        annunciatorY.setVisibility(View.INVISIBLE);

        updateDisplayWithMessage("Stats Cleared");
        // The worker posts the refresh only while this flag is still set. Clearing the flag before
        // the worker runs cancels the refresh.
        shouldShowDelayedUpdateDisplay = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (shouldShowDelayedUpdateDisplay) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            updateDisplayWithCompleteCurrentTerm();
                        }
                    };

                    uiHandler.post(runnable);

                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();

        toggleOrangeButtons();
    }




    public void touchedOpenParen() {

        calculator.openParen();
        updateDisplay();

        toggleOrangeButtons();
    }


    public void touchedParenClose() {

        calculator.closeParen();
        updateDisplay();

        toggleOrangeButtons();
    }





    public void touchedXBarYBar() {

        if (calculator.statisticalSeries != null) {

            double meanX = calculator.statisticalSeries.calculateMeanX();
            double meanY = calculator.statisticalSeries.calculateMeanY();

            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.VISIBLE);
            }

            // The paired Y result waits in the swap register while X is displayed. On a 10bII+ the
            // X annunciator marks the displayed value as the x result.
            calculator.setRegisterSwap(meanY);

            updateDisplayWithCompleteValue(meanX);
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleOrangeButtons();
    }



    public void touchedSxSy() {

        if (calculator.statisticalSeries != null) {

            double resultX = calculator.statisticalSeries.calculateSampleStandardDeviationX();
            double resultY = calculator.statisticalSeries.calculateSampleStandardDeviationY();

            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.VISIBLE);
            }

            calculator.setRegisterSwap(resultY);

            updateDisplayWithCompleteValue(resultX);
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleOrangeButtons();
    }


    public void touchedPopXPopY() {

        if (calculator.statisticalSeries != null) {

            double resultX = calculator.statisticalSeries.calculatePopulationStandardDeviationX();
            double resultY = calculator.statisticalSeries.calculatePopulationStandardDeviationY();

            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.VISIBLE);
            }

            calculator.setRegisterSwap(resultY);

            updateDisplayWithCompleteValue(resultX);
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleOrangeButtons();
    }


    public void touchedOneOverX() {

        boolean success = calculator.oneOverX();

        if (!success) {

            // Work out why 1/x could not be applied and report it
            EquationTerm latestTerm = calculator.latestTerm();

            if (latestTerm != null) {
                if (latestTerm.isIdentifier()) {
                    // Values within 1e-15 of zero count as zero. Any other identifier failure
                    // shows no message.
                    if (Math.abs(latestTerm.getNumber()) < 1e-15) {

                        showToast("Error: Cannot divide by zero");
                    }

                } else if (!latestTerm.canBeFollowedByOperator()) {

                    showToast("Error: 1/x needs a value or an equation ending with a " +
                            "value or closed parenthesis");
                }
            }
        }

        updateDisplay();
        toggleOrangeButtons();
    }


    public void touchedXR() {

        if (calculator.statisticalSeries != null) {

            double y = calculator.getCurrentTerm().getNumber();

            // Use the calculator's regression model, replaced below when it is best fit
            boolean isShowingBestFitModelName = false;
            FinancialCalculator.StatRegressionModel model = calculator.getStatRegressionModel();


            // If the user is emulating a 10bII+ calculator, and the model is best fit,
            // then determine the best fit model, and show its name
            if (calculator.isUsing10biiPlus() && model.equals(FinancialCalculator.StatRegressionModel.BestFit)) {

                model = calculator.statisticalSeries.determineBestFitModel();
                // The chosen model replaces BestFit in the calculator. Later XR, YM and xw presses
                // therefore use it directly and do not show the model name again.
                calculator.setStatRegressionModel(model);
                isShowingBestFitModelName = true;
                updateDisplayWithRegressionModel(model);

            }


            final double x = calculator.statisticalSeries.calculateXEstimateForYWithRegressionModel(y, model);
            double r = calculator.statisticalSeries.calculateCorrelationCoefficientForRegressionModel(model);

            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.VISIBLE);
            }

            // The correlation coefficient goes to the swap register, so SWAP brings it up after
            // the x estimate.
            calculator.setRegisterSwap(r);


            if (calculator.isUsing10biiPlus() && isShowingBestFitModelName) {

                // The estimate goes into the current term straight away, so following keys use it.
                // The display keeps showing the model name until the delayed refresh.
                setCompleteCurrentTerm(x);

                shouldShowDelayedUpdateDisplay = true;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // Keep the model name visible for a moment
                        try {
                            // The sleep happens on the worker thread so the UI thread is not
                            // blocked. The redraw itself is posted back through uiHandler.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {}

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                updateDisplayWithCompleteValue(x);
                            }
                        };

                        uiHandler.post(runnable);

                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();

            } else {
                updateDisplayWithCompleteValue(x);
            }

        } else {
            showToast("Error: false Statistical Series");
        }

        toggleOrangeButtons();
    }


    public void touchedYM() {

        if (calculator.statisticalSeries != null) {

            double x = calculator.getCurrentTerm().getNumber();


            // Use the calculator's regression model, replaced below when it is best fit
            boolean isShowingBestFitModelName = false;
            FinancialCalculator.StatRegressionModel model = calculator.getStatRegressionModel();


            // If the user is emulating a 10bII+ calculator, and the model is best fit,
            // then determine the best fit model, and show its name
            if (calculator.isUsing10biiPlus() && model.equals(FinancialCalculator.StatRegressionModel.BestFit)) {

                model = calculator.statisticalSeries.determineBestFitModel();
                calculator.setStatRegressionModel(model);
                isShowingBestFitModelName = true;
                updateDisplayWithRegressionModel(model);

            }


            final double y = calculator.statisticalSeries.calculateYEstimateForXWithRegressionModel(x, model);
            double m = calculator.statisticalSeries.calculateSlopeForRegressionModel(model);

            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.VISIBLE);
            }

            // The slope goes to the swap register, so SWAP brings it up after the y estimate.
            calculator.setRegisterSwap(m);

            if (calculator.isUsing10biiPlus() && isShowingBestFitModelName) {

                setCompleteCurrentTerm(y);

                shouldShowDelayedUpdateDisplay = true;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // Keep the model name visible for a moment
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {}

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                updateDisplayWithCompleteValue(y);
                            }
                        };

                        uiHandler.post(runnable);

                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();

            } else {
                updateDisplayWithCompleteValue(y);
            }

        } else {
            showToast("Error: false Statistical Series");
        }

        toggleOrangeButtons();
    }



    public void touchedXWB() {

        if (calculator.statisticalSeries != null) {


            // Use the calculator's regression model, replaced below when it is best fit
            boolean isShowingBestFitModelName = false;
            FinancialCalculator.StatRegressionModel model = calculator.getStatRegressionModel();


            // If the user is emulating a 10bII+ calculator, and the model is best fit,
            // then determine the best fit model, and show its name
            if (calculator.isUsing10biiPlus() && model.equals(FinancialCalculator.StatRegressionModel.BestFit)) {

                model = calculator.statisticalSeries.determineBestFitModel();
                calculator.setStatRegressionModel(model);
                isShowingBestFitModelName = true;
                updateDisplayWithRegressionModel(model);

            }


            final double xw = calculator.statisticalSeries.calculateMeanXWeightedByY();
            double b = calculator.statisticalSeries.calculateYInterceptForRegressionModel(model);

            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.VISIBLE);
            }

            // The y intercept goes to the swap register, so SWAP brings it up after the weighted
            // mean.
            calculator.setRegisterSwap(b);

            if (calculator.isUsing10biiPlus() && isShowingBestFitModelName) {

                setCompleteCurrentTerm(xw);

                shouldShowDelayedUpdateDisplay = true;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // Keep the model name visible for a moment
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {}

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                updateDisplayWithCompleteValue(xw);
                            }
                        };

                        uiHandler.post(runnable);

                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();

            } else {
                updateDisplayWithCompleteValue(xw);
            }

        } else {
            showToast("Error: false Statistical Series");
        }

        toggleOrangeButtons();
    }


}
