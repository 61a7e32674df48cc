package com.valbevan.cashcalculator;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CalculatorFragment extends NavDrawerFragment
        implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    @ViewById
    protected TextView annunciator360Act;
    @ViewById
    protected TextView annunciatorDMYMDY;
    @ViewById
    protected TextView annunciatorINV;
    @ViewById
    protected TextView annunciatorPending;
    @ViewById
    protected TextView annunciatorRadDeg;
    @ViewById
    protected TextView annunciatorSemiAnn;
    @ViewById
    protected TextView annunciatorTVM;
    @ViewById
    protected TextView annunciatorX;
    @ViewById
    protected TextView annunciatorY;
    @ViewById
    protected LinearLayout layoutAnnunciatorXY;

    private DynamicButton[] buttons;
    protected Formatter formatter;
    protected boolean showingBlue;
    protected boolean showingBlueSide;
    protected boolean showingOrange;

    protected FinancialCalculator calculator;
    protected boolean breakevenIsDirty;
    protected CalculationType mostRecentCalculationTypeAction;

    /**
     * This is the prefix key whose second keystroke is still awaited. None means the next key acts
     * on its own.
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

    protected WaitingForAction waitingForAction;


    /**
     * This is the kind of work a key belongs to. It tags completed values and records the most
     * recent action.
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

    /**
     * Built while the fragment is created on the main thread, so it is bound to that looper and
     * anything posted to it runs on the UI thread.
     */
    final Handler uiHandler = new Handler();
    protected boolean shouldShowDelayedUpdateDisplay;


    public void touchedPROFIT() {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;

        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() ||
                mostRecentCalculationTypeAction == CalculationType.Breakeven)) {
            // Profit is computed from the four stored breakeven registers. A null result is shown
            // as 0.
            if (calculator.hasCompletedValue() && mostRecentCalculationTypeAction == CalculationType.Breakeven) {
                Double value = calculator.calculateBreakevenProfitForUnits(calculator.getRegisterBreakevenUnits(), calculator.getRegisterBreakevenSalesPrice(), calculator.getRegisterBreakevenVariableCost(), calculator.getRegisterBreakevenFixedCost());
                double profit = 0.0;
                if (value != null)
                    profit = value;

                setBreakevenPROFIT(profit, false);
                updateBreakevenLabels();

                // The breakeven set is written back only after a change, and the flag is reset
                // either way.
                if (breakevenIsDirty)
                    saveBreakeven();

                breakevenIsDirty = false;
            } else if (calculator.getCurrentTerm().hasValue()) {
                setBreakevenPROFIT(calculator.getCurrentTerm().getNumber());

            }
        } else {
            // The pending equation is evaluated first, so the stored profit is its result and not
            // the last operand typed.
            calculator.evaluateAllTerms();
            setBreakevenPROFIT(calculator.getCurrentTerm().getNumber(), true);
        }

        updateDisplayWithCompleteValue(calculator.getRegisterBreakevenProfit(), CalculationType.Breakeven);

        toggleBlueButtons();
    }

    public void touchedSL() {
        saveState();

        ResultPair result;
        calculator.evaluateAllTermsIfNeeded();
        result = calculator.calculateDepreciationStraightLine();

        // A null result means the registers listed in the message are not all set.
        if (result != null) {
            annunciatorX.setVisibility(View.VISIBLE);
            annunciatorTVM.setVisibility(View.VISIBLE);

            updateDisplayWithCompleteTVMValue(result.x);
        } else
            updateDisplayWithMessage(("Requires values in N, PV, and FV"));

        toggleBlueButtons();
    }

    public void touchedSOYD() {
        saveState();

        ResultPair result;
        calculator.evaluateAllTermsIfNeeded();
        result = calculator.calculateDepreciationSumOfYears();

        if (result != null) {
            annunciatorX.setVisibility(View.VISIBLE);
            annunciatorTVM.setVisibility(View.VISIBLE);

            updateDisplayWithCompleteTVMValue(result.x);
        } else
            updateDisplayWithMessage(("Requires values in N, PV, and FV"));

        toggleBlueButtons();
    }

    public void touchedDB() {
        saveState();

        ResultPair result;
        calculator.evaluateAllTermsIfNeeded();
        result = calculator.calculateDepreciationDecliningBalance();

        if (result != null) {
            annunciatorX.setVisibility(View.VISIBLE);
            annunciatorTVM.setVisibility(View.VISIBLE);

            updateDisplayWithCompleteTVMValue(result.x);
        } else
            updateDisplayWithMessage(("Requires values in N, I/YR, PV, and FV"));

        toggleBlueButtons();
    }


    /**
     * GONE removes these annunciators from the layout entirely.
     */
    private void setupAnnunciators10bii() {
        annunciator360Act.setVisibility(View.GONE);
        annunciatorDMYMDY.setVisibility(View.GONE);
        annunciatorRadDeg.setVisibility(View.GONE);
        annunciatorSemiAnn.setVisibility(View.GONE);
        layoutAnnunciatorXY.setVisibility(View.GONE);
        annunciatorTVM.setVisibility(View.GONE);
        annunciatorX.setVisibility(View.GONE);
        annunciatorY.setVisibility(View.GONE);
        annunciatorINV.setVisibility(View.GONE);
    }

    private void setupAnnunciators10biiPlus() {
        annunciator360Act.setVisibility(View.VISIBLE);
        annunciatorDMYMDY.setVisibility(View.VISIBLE);
        annunciatorRadDeg.setVisibility(View.VISIBLE);
        annunciatorSemiAnn.setVisibility(View.VISIBLE);
        layoutAnnunciatorXY.setVisibility(View.VISIBLE);
        // INVISIBLE keeps their space, so showing them later does not shift the other
        // annunciators.
        annunciatorTVM.setVisibility(View.INVISIBLE);
        annunciatorX.setVisibility(View.INVISIBLE);
        annunciatorY.setVisibility(View.INVISIBLE);
        annunciatorINV.setVisibility(View.INVISIBLE);
    }

    public void touchedHYP() {
        // HYP and INV may be pressed in either order. Either combination ends as
        // HyperbolicInverse.
        if (waitingForAction == WaitingForAction.Inverse)
            waitingForAction = WaitingForAction.HyperbolicInverse;
        else
            waitingForAction = WaitingForAction.Hyperbolic;
    }

    public void touchedINV() {
        if (waitingForAction == WaitingForAction.Hyperbolic)
            waitingForAction = WaitingForAction.HyperbolicInverse;
        else
            waitingForAction = WaitingForAction.Inverse;

        // Only INV lights this annunciator. HYP alone shows nothing.
        annunciatorINV.setVisibility(View.VISIBLE);
    }

    public void touchedSigmaXSquared() {
        if (calculator.statisticalSeries != null) {
            double value = calculator.statisticalSeries.calculateSumOfXSquares();

            // Inside a pending multi-term equation, the sum is inserted as the next operand.
            // Otherwise it replaces the display as a finished value.
            if (calculator.hasMultiTermEquationToEvaluate()) {
                addValueToEquation(value);
            } else {
                updateDisplayWithCompleteValue(value);
            }
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleBlueButtons();
    }

    public void touchedSigmaYSquared() {
        if (calculator.statisticalSeries != null) {
            double value = calculator.statisticalSeries.calculateSumOfYSquares();

            if (calculator.hasMultiTermEquationToEvaluate()) {
                addValueToEquation(value);
            } else {
                updateDisplayWithCompleteValue(value);
            }
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleBlueButtons();
    }

    public void touchedSigmaXY() {
        if (calculator.statisticalSeries != null) {
            double value = calculator.statisticalSeries.calculateSumOfXYProducts();

            if (calculator.hasMultiTermEquationToEvaluate()) {
                addValueToEquation(value);
            } else {
                updateDisplayWithCompleteValue(value);
            }
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleBlueButtons();
    }

    public void touchedSIN() {
        calculator.evaluateAllTerms();

        double value = calculator.getCurrentTerm().getNumber();
        double answer = 0.0;
        if (waitingForAction == WaitingForAction.HyperbolicInverse)
            answer = FinancialCalculator.asinh(value);
        else if (waitingForAction == WaitingForAction.Hyperbolic)
            answer = Math.sinh(value);
        else if (waitingForAction == WaitingForAction.Inverse) {

            answer = Math.asin(value);

            // Inverse results come out in radians and are turned into degrees unless radians mode
            // is on; hyperbolic results are never converted. For example, asin(0.5) = 0.5236 rad,
            // which becomes 30.
            if (!calculator.isUsingRadiansMode())
                answer = answer * 180.0 / Math.PI;
        } else {
            // convert degrees to radians when not in radians mode
            if (!calculator.isUsingRadiansMode())
                value = value * Math.PI / 180.0;

            // In degrees mode an input of 30 becomes 0.5236 rad, and its sine is 0.5.
            answer = Math.sin(value);
        }

        // asin of a value outside [-1, 1] is NaN, which is shown as Error.
        if (Double.isNaN(answer))
            updateDisplayWithMessage("Error");
        else
            updateDisplayWithCompleteValue(answer);

        // The pending prefix is consumed by this key whichever branch ran.
        waitingForAction = WaitingForAction.None;
        annunciatorINV.setVisibility(View.INVISIBLE);

        toggleBlueButtons();
    }

    public void touchedStatsN() {
        double value;
        if (calculator.statisticalSeries != null) {
            value = calculator.statisticalSeries.size();

            if (calculator.hasMultiTermEquationToEvaluate()) {
                addValueToEquation(value);
            } else {
                updateDisplayWithCompleteValue(value);
            }
        } else {
            // With no series, the count is shown as 0 rather than as an error, unlike the sums.
            updateDisplayWithCompleteValue(0.0);
        }
        toggleBlueButtons();
    }

    public void touchedSigmaX() {
        if (calculator.statisticalSeries != null) {
            double value = calculator.statisticalSeries.calculateSumOfX();

            if (calculator.hasMultiTermEquationToEvaluate()) {
                addValueToEquation(value);
            } else {
                updateDisplayWithCompleteValue(value);
            }
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleBlueButtons();
    }

    public void touchedSigmaY() {
        if (calculator.statisticalSeries != null) {
            double value = calculator.statisticalSeries.calculateSumOfY();

            if (calculator.hasMultiTermEquationToEvaluate()) {
                addValueToEquation(value);
            } else {
                updateDisplayWithCompleteValue(value);
            }
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleBlueButtons();
    }

    public void touchedCOS() {
        calculator.evaluateAllTerms();

        double value = calculator.getCurrentTerm().getNumber();
        double answer = 0.0;
        if (waitingForAction == WaitingForAction.HyperbolicInverse)
            answer = FinancialCalculator.acosh(value);
        else if (waitingForAction == WaitingForAction.Hyperbolic)
            answer = Math.cosh(value);
        else if (waitingForAction == WaitingForAction.Inverse) {
            answer = Math.acos(value);

            if (!calculator.isUsingRadiansMode())
                answer = answer * 180.0 / Math.PI;
        } else {
            // convert degrees to radians when not in radians mode
            if (!calculator.isUsingRadiansMode())
                value = value * Math.PI / 180.0;

            answer = Math.cos(value);
        }


        // acos of a value outside [-1, 1] is NaN and is reported as Error.
        if (Double.isNaN(answer))
            updateDisplayWithMessage("Error");
        else
            updateDisplayWithCompleteValue(answer);

        waitingForAction = WaitingForAction.None;
        annunciatorINV.setVisibility(View.INVISIBLE);

        toggleBlueButtons();
    }


    public void toggleBlueSideButtons() {
        for (int i = 0; i < buttons.length; i++) {
            // Only buttons that have a blue-side face take part. The others keep whatever face
            // they show.
            if (buttons[i].getBlueSidePath() != null) {


                // This tests the state before it is flipped below. While the blue side is showing,
                // buttons go back to the blue face.
                if (showingBlueSide) {
                    buttons[i].switchToBlue(true);

                } else {
                    buttons[i].switchToBlueSide(true);

                }
            }
        }

        showingBlueSide = !showingBlueSide;
        // Either way, the blue shift stays active and orange is turned off.
        showingBlue = true;
        showingOrange = false;
    }

    public void touchedREGR() {
        waitingForAction = WaitingForAction.RegressionModel;
        annunciatorPending.setVisibility(View.VISIBLE);
        // The REGR prefix stays pending and the current regression model is shown while the next
        // key is awaited.
        updateDisplayWithRegressionModel(calculator.getStatRegressionModel());
        toggleBlueButtons();
    }

    public double calculate_dftPFromInputAndCurrentTerm() {
        // The register is read before clearInput empties it. Its getter returns a boxed value, so
        // callers must have checked that it is not null.
        double degreesOfFreedom = calculator.getRegisterInput();
        clearInput();
        annunciatorPending.setVisibility(View.INVISIBLE);

        waitingForAction = WaitingForAction.None;

        calculator.evaluateAllTerms();
        double t = calculator.getCurrentTerm().getNumber();
        double probability = calculator.calculateStudentsTDistributionProbabilityWithDegreesOfFreedom(degreesOfFreedom, t);

        return probability;
    }

    public double calculate_dftPInverseFromInputAndCurrentTerm() {
        double degreesOfFreedom = calculator.getRegisterInput();
        clearInput();
        annunciatorPending.setVisibility(View.INVISIBLE);
        waitingForAction = WaitingForAction.None;
        calculator.evaluateAllTerms();
        double p = calculator.getCurrentTerm().getNumber();

        double t = calculator.calculateStudentsTDistributionTWithDegreesOfFreedom(degreesOfFreedom, p);
        return t;
    }


    public void toucheddftP() {
        // This is a two-step key. The first press stores the degrees of freedom from the current
        // term in Input. The second press reads t, or a probability for the inverse, from the
        // current term.
        if (calculator.getRegisterInput() != null) {
            if (waitingForAction == WaitingForAction.Inverse) {
                double t = calculate_dftPInverseFromInputAndCurrentTerm();
                updateDisplayWithCompleteValue(t);
            } else {
                double probability = calculate_dftPFromInputAndCurrentTerm();
                updateDisplayWithCompleteValue(probability);
            }

        } else {
            calculator.evaluateAllTerms();
            double degreesOfFreedom = calculator.getCurrentTerm().getNumber();
            setInput(degreesOfFreedom);
            annunciatorPending.setVisibility(View.VISIBLE);
            if (waitingForAction == WaitingForAction.Inverse)
                waitingForAction = WaitingForAction.DFTPInverse;
            else
                waitingForAction = WaitingForAction.DFTP;
        }
        toggleBlueButtons();
    }

    public void touchedZP() {
        double lowercasez;
        // Only the inverse path consumes the pending prefix and hides INV. The forward path leaves
        // waitingForAction unchanged.
        if (waitingForAction != WaitingForAction.Inverse) {
            // The current term is used as it stands. No pending equation is evaluated first.
            lowercasez = calculator.getCurrentTerm().getNumber();
            double uppercaseZ = calculator.calculateCumulativeNormalProbabilityLeftOfSmallZ(lowercasez);
            updateDisplayWithCompleteValue(uppercaseZ);
        } else {
            waitingForAction = WaitingForAction.None;
            annunciatorINV.setVisibility(View.INVISIBLE);

            double cumulativeNormalProbability = calculator.getCurrentTerm().getNumber();
            lowercasez = calculator.calculateSmallZForCumulativeNormalProbability(cumulativeNormalProbability);
            updateDisplayWithCompleteValue(lowercasez);
        }

        toggleBlueButtons();
    }

    public void touchedTAN() {

        calculator.evaluateAllTerms();

        double value = calculator.getCurrentTerm().getNumber();
        double answer = 0.0;
        if (waitingForAction == WaitingForAction.HyperbolicInverse)
            answer = FinancialCalculator.atanh(value);
        else if (waitingForAction == WaitingForAction.Hyperbolic)
            answer = Math.tanh(value);
        else if (waitingForAction == WaitingForAction.Inverse) {

            answer = Math.atan(value);

            if (!calculator.isUsingRadiansMode())
                answer = answer * 180.0 / Math.PI;
        } else {
            // convert degrees to radians when not in radians mode
            if (!calculator.isUsingRadiansMode())
                value = value * Math.PI / 180.0;

            // In degrees mode, 90 converts to a value just short of π/2. tan then returns a very
            // large finite number, not NaN, so no error is shown.
            answer = Math.tan(value);
        }

        if (Double.isNaN(answer))
            updateDisplayWithMessage("Error");
        else
            updateDisplayWithCompleteValue(answer);

        waitingForAction = WaitingForAction.None;
        annunciatorINV.setVisibility(View.INVISIBLE);

        toggleBlueButtons();
    }


    public void touchedAlgChain() {
        // While a recall is pending, the key does not switch modes and only reports the current
        // one. A real switch also clears the calculator.
        if (!WaitingForAction.RecallRegisterNumber.equals(waitingForAction)) {
            calculator.toggleAlgebraicVsChainMode();
            clear();
        }

        waitingForAction = WaitingForAction.None;
        if (calculator.isUsingChainMode())
            displayMessageAndUpdateCompleteCurrentTermDelayed("Chain");
        else
            displayMessageAndUpdateCompleteCurrentTermDelayed("Algebraic");

        toggleBlueButtons();
    }

    public void touchednPr() {
        // This is a two-step key. The first press stores n in the Input register and marks the
        // operation pending. The second press takes r from the current term and computes.
        if (calculator.getRegisterInput() != null) {
            calculator.evaluateAllTerms();

            double n = calculator.getRegisterInput();
            double r = calculator.getCurrentTerm().getNumber();

            // Negative operands are rejected here, before the calculator is called.
            if (n < 0 || r < 0) {
                updateDisplayWithMessage("Error: Needs Positive Integer");
            } else {
                // Calculate P(n,r)
                try {
                    double answer = calculator.calculateNpermuteR(n, r);
                    updateDisplayWithCompleteValue(answer);
                    // Input is cleared only on success. After an error the stored n stays, so the
                    // next press retries with it and a new r. For example, n = 5 and r = 2 give P
                    // = 20.
                    clearInput();
                } catch (NeedsPositiveIntegerException e) {
                    updateDisplayWithMessage("Error: Needs Positive Integer");
                } catch (FactorialTooLargeException e) {
                    updateDisplayWithMessage("Error: Number too Large");
                } catch (CalculatorException e) {
                    updateDisplayWithMessage("Error");
                }
            }

        } else {
            calculator.evaluateAllTerms();

            // take the current value, put it in the Input register and display it and display that message
            double n = calculator.getCurrentTerm().getNumber();
            setInput(n);

            waitingForAction = WaitingForAction.NPR;
            annunciatorPending.setVisibility(View.VISIBLE);

            updateDisplayWithCompleteCurrentTerm();
        }

        toggleBlueButtons();
    }

    public void touchednCr() {
        if (calculator.getRegisterInput() != null) {
            calculator.evaluateAllTerms();

            double n = calculator.getRegisterInput();
            double r = calculator.getCurrentTerm().getNumber();
            if (n < 0 || r < 0) {
                updateDisplayWithMessage("Error: Needs Positive Integer");
            } else {
                // Calculate C(n,r)
                try {
                    double answer = calculator.calculateNchooseR(n, r);
                    updateDisplayWithCompleteValue(answer);
                    // As with nPr, a failed attempt keeps n in Input. For example, n = 5 and r = 2
                    // give C = 10.
                    clearInput();
                } catch (NeedsPositiveIntegerException e) {
                    updateDisplayWithMessage("Error: Needs Positive Integer");
                } catch (FactorialTooLargeException e) {
                    updateDisplayWithMessage("Error: Number too Large");
                } catch (CalculatorException e) {
                    updateDisplayWithMessage("Error");
                }
            }

        } else {
            calculator.evaluateAllTerms();

            // take the current value, put it in the Input register and display it and display that message
            double n = calculator.getCurrentTerm().getNumber();
            setInput(n);

            waitingForAction = WaitingForAction.NCR;
            annunciatorPending.setVisibility(View.VISIBLE);

            updateDisplayWithCompleteCurrentTerm();
        }

        toggleBlueButtons();
    }

    public void touchedRAND() {
        // we can either seed the generator or just generate a random number
        if (waitingForAction == WaitingForAction.StoreRegisterNumber) {
            waitingForAction = WaitingForAction.None;
            calculator.evaluateAllTerms();
            double seed = calculator.getCurrentTerm().getNumber();
            calculator.seedRandom(seed);
            updateDisplayWithCompleteValue(seed);
        } else {
            double rand = calculator.generateRandom();
            updateDisplayWithCompleteValue(rand);
        }

        toggleBlueButtons();
    }

    public void touchedRadDeg() {
        calculator.setUsingRadiansMode(!calculator.isUsingRadiansMode());

        updateRadDegAnnunciator();
        toggleBlueButtons();
    }

    private int realNumDisplayDigits;

    public void touchedDownEqualsButton() {
        // The 13-digit preview happens only for a plain = with no shift active while DISP is
        // pending. The previous digit count is kept in realNumDisplayDigits.
        if (!showingBlue && !showingOrange && waitingForAction.equals(WaitingForAction.DisplayDigits)) {
            realNumDisplayDigits = formatter.getMinNumFractionalDigits();
            formatter.setNumFractionalDigits(13);
            updateTVMLabels();
            updateDisplay();
        }
    }


    // Reset the calc if they hold down 3 things

    protected boolean holdingDownButtonHelp = false;

    public void touchedDownHELPButton() {
        holdingDownButtonHelp = true;
        askResetFullCalculatorIfAllResetButtonsAreDown();
    }

    protected boolean holdingDownButtonN = false;

    public void touchedDownNButton() {
        holdingDownButtonN = true;
        askResetFullCalculatorIfAllResetButtonsAreDown();
    }

    protected boolean holdingDownButtonFV = false;

    public void touchedDownFVButton() {
        holdingDownButtonFV = true;
        askResetFullCalculatorIfAllResetButtonsAreDown();
    }

    public void askResetFullCalculatorIfAllResetButtonsAreDown() {
        // The reset prompt needs HELP, N and FV held together. The flags are cleared before the
        // dialog, so one further press cannot open a second one.
        if (holdingDownButtonHelp && holdingDownButtonN && holdingDownButtonFV) {
            holdingDownButtonHelp = false;
            holdingDownButtonN = false;
            holdingDownButtonFV = false;

            YesNoDialogFragment dialog = new YesNoDialogFragment();
            dialog.setTitle("Reset Calculator?");
            dialog.setMessage("Do you want to reset your calculator to default settings?\n\n(12 P/YR, End Mode, and Display 2 Decimal Digits)");
            dialog.setYesStringListener("Reset", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    threeFingerSaluteReset();
                }
            });
            dialog.setNoString("Cancel");

            dialog.show(getActivity().getSupportFragmentManager(), "FactoryReset");
        }
    }

    public void threeFingerSaluteReset() {
        // 12 P/Y
        // END mode
        // set digit display to 2

        updatePYR(12.0);

        updateDigitDisplay(2);

        // This restores "." as the decimal point and "," as the grouping separator.
        updateDecimalSeparator(".", ",");

        // 0 selects End mode, matching the text shown in the reset dialog.
        calculator.setPaymentAtBeginningOrEndOfPeriod(0);

        updateBeginEndModeAnnunciator();

        clearAll();
    }

    public void displayMessageAndUpdateCompleteCurrentTermDelayed(final String message) {
        updateDisplayWithMessage(message);

        // The worker thread reads this flag after its 1.5-second sleep. If something has cleared
        // it by then, the current term is not redrawn and the message stays on screen.
        shouldShowDelayedUpdateDisplay = true;

        // create a Runnable that delays 1.5 secs
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait runs on its own thread so the UI thread is not blocked. An
                    // interruption only ends the wait early.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }

                if (shouldShowDelayedUpdateDisplay) {
                    Runnable uiRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateDisplayWithCompleteCurrentTerm();
                        }
                    };
                    // Views may only be touched on the UI thread, so the redraw is posted to
                    // uiHandler rather than run here.
                    uiHandler.post(uiRunnable);
                }
            }
        };
        // run the thread
        Thread thread = new Thread(runnable);
        thread.start();
    }


    public void touchedCMEM_BOND() {
        // The registers are cleared and the labels refreshed before the message, so the labels
        // already show the cleared values.
        calculator.clearBondRegisters();
        updateBondLabels();
        displayMessageAndUpdateCompleteCurrentTermDelayed("Bond Registers Cleared");
        toggleBlueButtons();
    }

    public void touchedCMEM_BRK() {
        calculator.clearBreakevenRegisters();
        updateBreakevenLabels();
        displayMessageAndUpdateCompleteCurrentTermDelayed("Breakeven Registers Cleared");
        toggleBlueButtons();
    }

    public void touchedCMEM_TVM() {
        clearTVMRegisters();
        displayMessageAndUpdateCompleteCurrentTermDelayed("TVM Registers Cleared");
        toggleBlueButtons();
    }

    public void touchedCMEM_CFLO() {
        calculator.clearCashflowRegisters();
        displayMessageAndUpdateCompleteCurrentTermDelayed("Cashflow Registers Cleared");
        toggleBlueButtons();
    }
}
