package com.valbevan.cashcalculator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Date;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment that turns calculator key presses into FinancialCalculator operations and display
 * updates. Each handler ends by calling toggleOrangeButtons or toggleBlueButtons.
 */
@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    public enum CalculationType {GeneralMath, TVM, CF, Stat, Breakeven, Date, Bond, Retail}
    public enum WaitingForAction {None, DisplayDigits, StoreRegisterNumber, RecallRegisterNumber, DateAddition, DeltaDays, RegressionModel, NCR, NPR, Hyperbolic, Inverse, HyperbolicInverse, ZP, ZPInverse, DFTP, DFTPInverse, PercentCHG}

    @ViewById
    protected TextView annunciatorPending;

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the fragment.
     * Results from the background YTM thread are posted through it.
     */
    final Handler uiHandler = new Handler();

    protected FinancialCalculator calculator;
    protected WaitingForAction waitingForAction;
    protected CalculationType mostRecentCalculationTypeAction;
    /**
     * Records which key family produced the value now shown as completed. Bond keys solve for a
     * value only when this is Bond.
     */
    protected CalculationType completedValueIsOfCalculationType;

    protected Formatter formatter;

    protected boolean clickSoundsAreOn = true;

    /**
     * Set when breakeven inputs change. A solve saves the set and clears the flag.
     */
    protected boolean breakevenIsDirty;
    /**
     * Set when bond inputs change. Solving PRICE saves the set and clears the flag.
     */
    protected boolean bondIsDirty;
    
    public void touchedYToTheX()
    {
        if (!calculator.yToTheX())
            showToast("Error: y^x requires a number, not an operator");
        else {
            updateDisplay();
        }

        toggleOrangeButtons();
    }

    public void touchedC_ALL() {
        clearAll();
        toggleOrangeButtons();
    }

    public void touchedEToTheX() {
        EquationTerm latestTerm = calculator.latestTerm();

        if (latestTerm != null && latestTerm.isIdentifier()) {
            double value = latestTerm.getNumber();
            // Math.exp overflows to Infinity for inputs above about 709.78.
            double newValue = Math.exp(value);
            latestTerm.setNumber(newValue);
            // Inside a longer expression only the redrawn expression is shown. A lone number is
            // shown as a finished result.
            if (calculator.hasMultiTermEquationToEvaluate())
                updateDisplay();
            else
                updateDisplayWithCompleteValue(newValue);
        } else
            showToast("Error: e^x requires a number, not an operator");

        toggleOrangeButtons();
    }

    public void touchedLN() {

        EquationTerm latestTerm = calculator.latestTerm();

        if (latestTerm != null && latestTerm.isIdentifier()) {
            double value = latestTerm.getNumber();
            // Math.log gives -Infinity for 0 and NaN for negative input. The result is stored as
            // is.
            double newValue = Math.log(value);
            latestTerm.setNumber(newValue);
            if (calculator.hasMultiTermEquationToEvaluate())
                updateDisplay();
            else
                updateDisplayWithCompleteValue(newValue);
        } else
            showToast("Error: LN requires a number, not an operator");

        toggleOrangeButtons();
    }

    public void touchedNFactorial() {

        EquationTerm latestTerm = calculator.latestTerm();

        if (latestTerm != null && latestTerm.isIdentifier()) {
            double value = latestTerm.getNumber();

            try {
                double factorialValue = calculator.calculateFactorial(value);
                latestTerm.setNumber(factorialValue);

                if (calculator.hasMultiTermEquationToEvaluate())
                    updateDisplay();
                else
                    updateDisplayWithCompleteValue(factorialValue);

            } catch (NeedsPositiveIntegerException e) {
                // Factorial errors go to the display rather than to a toast, and the term keeps
                // its old value.
                updateDisplayWithMessage("Error: Needs Positive Integer");
            } catch (FactorialTooLargeException e) {
                updateDisplayWithMessage("Error: Number too Large");
            } catch (CalculatorException ce) {
                updateDisplayWithMessage("Error");
            }
        } else
            showToast("Error: Needs Positive Integer");

        toggleOrangeButtons();
    }

    public void touchedSquareRootX() {

        EquationTerm latestTerm = calculator.latestTerm();

        if (latestTerm != null && latestTerm.isIdentifier()) {
            double value = latestTerm.getNumber();

            // Negative input is refused, and the term is left unchanged.
            if (value < 0) {
                updateDisplayWithMessage("Error: Square Root needs a positive value");
            } else {
                double newValue = Math.sqrt(value);
                latestTerm.setNumber(newValue);
                if (calculator.hasMultiTermEquationToEvaluate())
                    updateDisplay();
                else
                    updateDisplayWithCompleteValue(newValue);
            }
        } else if (latestTerm != null && latestTerm.canBeFollowedByOperator()) {
            // Append "^(1/2)" to the pending expression
            pushTermAndOperator("^");
            // The exponent is built as a bracketed 1/2, so the division is done before the power
            // is applied.
            calculator.openParen();
            addTermToCalculation(new EquationTerm("1"));
            addTermToCalculation(new EquationTerm("/"));
            addTermToCalculation(new EquationTerm("2"));
            calculator.closeParen();
            updateDisplay();
        } else
            showToast("Error: Square Root requires a number, not an operator");

        toggleOrangeButtons();
    }

    public void touchedMute() {
        // Only the flag is toggled here. A long toast confirms the new state.
        clickSoundsAreOn = !clickSoundsAreOn;
        String message = clickSoundsAreOn ? "Click Sounds On" : "Click Sounds Off";
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

        toggleOrangeButtons();
    }

    public void touchedPi() {
        // Pi replaces whatever number is being entered.
        calculator.getCurrentTerm().setNumber(Math.PI);

        if (calculator.hasMultiTermEquationToEvaluate())
            updateDisplay();
        else
            updateDisplayWithCompleteCurrentTerm();

        toggleOrangeButtons();
    }
    
    public void touchedPeriodComma()
    {
        String thousandsSeparator = formatter.getThousandsSeparator();
        String decimalSeparator = formatter.getDecimalSeparator();

        String thousandsSeparatorNew;
        String decimalSeparatorNew;

        // When the two separators are the "." and "," pair, they swap, e.g. "," and "." become "."
        // and ",". Any other thousands separator is kept, and only the decimal mark flips between
        // "." and ",".
        if ((thousandsSeparator.equals(".") && decimalSeparator.equals(",")) || (thousandsSeparator.equals(",") && decimalSeparator.equals("."))) {
            thousandsSeparatorNew = decimalSeparator;
            decimalSeparatorNew = thousandsSeparator;
        } else {
            thousandsSeparatorNew = thousandsSeparator;
            decimalSeparatorNew = formatter.getDecimalSeparator().equals(".") ? ",":".";
        }

        formatter.setGroupingAndDecimalSeparator(thousandsSeparatorNew, decimalSeparatorNew);

        // Stored series entries are reformatted as well, so they match the new separators.
        if (calculator.getCashFlowSeries() != null)
            calculator.getCashFlowSeries().updateCashflowsWithFormatter(formatter);

        if (calculator.statisticalSeries != null)
            calculator.statisticalSeries.updateCashflowsWithFormatter(formatter);

        updateTVMLabels();
        updateDisplay();

        toggleOrangeButtons();
    }

    public void touchedDISP()
    {
        // Starts a two-key sequence. The pending annunciator shows that a second key is expected.
        waitingForAction = WaitingForAction.DisplayDigits;
        annunciatorPending.setVisibility(View.VISIBLE);
        toggleOrangeButtons();
    }

    public void touchedXSquared() {
        EquationTerm latestTerm = calculator.latestTerm();

        if (latestTerm != null && latestTerm.isIdentifier()) {
            double newValue = Math.pow(latestTerm.getNumber(), 2);
            latestTerm.setNumber(newValue);

            if (calculator.hasMultiTermEquationToEvaluate())
                updateDisplay();
            else
                updateDisplayWithCompleteValue(newValue);
        } else if (latestTerm != null && latestTerm.canBeFollowedByOperator()) {
            // Turns the current number into the base of "^" and supplies 2 as the exponent. 5 then
            // reads as 5^2.
            pushTermAndOperator("^");
            calculator.getCurrentTerm().appendString("2");
            updateDisplay();
        } else
            showToast("Error: x^2 requires a number, not an operator");

        toggleOrangeButtons();
    }

    public void touchedAccInt()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        // A recall key was pressed first: this press clears that state and inserts the stored
        // value into the equation, using 0.0 when the register is empty.
        if (waitingForAction == WaitingForAction.RecallRegisterNumber)
        {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);
            Double value = calculator.getRegisterBondAccInt();
            if (value == null)
                value = 0.0;
            addValueToEquation(value);
        }
        else
        {
            double accruedInterest = 0.0;
            // Accrued interest is computed only when all six bond registers are set. Otherwise 0.0
            // is shown and the register is left as it was.
            if (calculator.getRegisterBondCall() != null && calculator.getRegisterBondCPN() != null && calculator.getRegisterBondDateMaturity() != null &&
                    calculator.getRegisterBondDateSettlement() != null && calculator.getRegisterBondPrice() != null && calculator.getRegisterBondYTM() != null) {
                accruedInterest = calculator.calculateBondAccruedInterestFromRegisters();
                setBondAccInt(accruedInterest);
            }

            // Inside a longer expression the result replaces the current term rather than ending
            // the calculation.
            if (calculator.hasMultiTermEquationToEvaluate()) {
                calculator.getCurrentTerm().setNumber(accruedInterest);
                updateDisplay();
            }
            else
                updateDisplayWithCompleteValue(accruedInterest, CalculationType.Bond);
        }

        toggleBlueButtons();
    }

    public void touchedYTM()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        if (waitingForAction == WaitingForAction.RecallRegisterNumber)
        {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);
            Double value = calculator.getRegisterBondYTM();
            if (value == null)
                value = 0.0;
            addValueToEquation(value);
        }
        else
        {
            boolean shouldUpdateDisplay = true;

            // A value waiting in the input register takes priority and is consumed, so a later
            // press does not store it again.
            if (calculator.getRegisterInput() != null)
            {
                setBondYTM(calculator.getRegisterInput());
                clearInput();
            }
            else if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || completedValueIsOfCalculationType == CalculationType.Bond))
            {
                // A completed bond value means the user wants YTM solved from the other bond
                // registers. Otherwise a plain number on the display is stored as the new YTM.
                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType == CalculationType.Bond)
                {
                    shouldUpdateDisplay = false;
                    updateDisplayWithMessage("Calculating...");
                    // Compute YTM on a background thread and post the result to the UI thread
                    Runnable runner = new Runnable() {
                        @Override
                        public void run() {
                            // Two coupons a year in semi-annual mode, otherwise one.
                            int couponPYR = calculator.isUsingBondSemiAnnualMode() ? 2:1;
                            double ytm = calculator.calculateBondYTMForPurchasePrice(calculator.getRegisterBondPrice(),
                                    calculator.getRegisterBondCPN(), calculator.getRegisterBondCall(), couponPYR,
                                    calculator.getRegisterBondDateSettlement(), calculator.getRegisterBondDateMaturity(),
                                    !calculator.isUsingBond360Mode());
                            calculator.setRegisterBondYTM(ytm);
                            uiHandler.post(updateBondYTMResults);
                        }
                    };
                    Thread thread = new Thread(runner);
                    thread.start();
                }
                else if (calculator.getCurrentTerm().hasValue())
                    setBondYTM(calculator.getCurrentTerm().getNumber());
            }
            else
            {
                // A pending expression is evaluated first, and its result becomes the YTM.
                calculator.evaluateAllTerms();
                setBondYTM(calculator.getCurrentTerm().getNumber(), true);
            }

            if (shouldUpdateDisplay)
                updateDisplayWithCompleteValue(calculator.getRegisterBondYTM(), CalculationType.Bond);
        }

        toggleBlueButtons();
    }

    public void touchedPRICE()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        if (waitingForAction == WaitingForAction.RecallRegisterNumber)
        {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);
            Double value = calculator.getRegisterBondPrice();
            if (value == null)
                value = 0.0;
            addValueToEquation(value);
        }
        else
        {
            if (calculator.getRegisterInput() != null)
            {
                setBondPRICE(calculator.getRegisterInput());
                clearInput();
            }
            else if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || completedValueIsOfCalculationType == CalculationType.Bond))
            {
                 // Unlike YTM, the price is solved on the calling thread and saved at once. It is
                 // saved only when bond inputs changed since the last save.
                 if (calculator.hasCompletedValue() && completedValueIsOfCalculationType == CalculationType.Bond)
                 {
                    calculator.calculateBondPriceFromRegisters();
                    setBondPRICE(calculator.getRegisterBondPrice(), false);
                    updateBondLabels();
                    if (bondIsDirty)
                        saveBond();
                    bondIsDirty = false;
                 }
                 else if (calculator.getCurrentTerm().hasValue())
                     setBondPRICE(calculator.getCurrentTerm().getNumber());
            }
            else
            {
                calculator.evaluateAllTerms();
                setBondPRICE(calculator.getCurrentTerm().getNumber(), true);
            }

            Log.d("CF", String.format("calc: %s price: %f", calculator, calculator == null ? "no" : calculator.getRegisterBondPrice()));
            updateDisplayWithCompleteValue(calculator.getRegisterBondPrice(), CalculationType.Bond);
        }

        toggleBlueButtons();
    }

    public void touchedCPN()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        // CPN and CALL always evaluate any pending expression and store the result, with no solve
        // path.
        calculator.evaluateAllTerms();
        setBondCPN(calculator.getCurrentTerm().getNumber());
        updateDisplayWithCompleteValue(calculator.getCurrentTerm().getNumber(), CalculationType.Bond);
        toggleBlueButtons();
    }

    public void touchedCALL()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        calculator.evaluateAllTerms();
        setBondCALL(calculator.getCurrentTerm().getNumber());
        updateDisplayWithCompleteValue(calculator.getCurrentTerm().getNumber(), CalculationType.Bond);
        toggleBlueButtons();
    }

    public void touchedDMYMDY()
    {
        Log.d("CF", "current using DMY: " + calculator.isUsingDMYDateFormatMode());
        calculator.toggleDMYvsMDYMode();
        updateDMYMDYAnnunciator();
        toggleBlueButtons();
    }

    public void touched360Act()
    {
        calculator.toggle360vsActualMode();
        update360ActAnnunciator();
        toggleBlueButtons();
    }

    public void touchedSemiAnn()
    {
        calculator.toggleSemiAnnualvsAnnualMode();
        updateSemiAnnAnnunciator();
        toggleBlueButtons();
    }

    public void touchedSetDate()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        if (waitingForAction == WaitingForAction.RecallRegisterNumber)
        {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);
            if (calculator.getRegisterBondDateSettlement() != null)
            {
                // The stored settlement date is recalled as its numeric form. An empty register or
                // a failed conversion gives 0.0.
                Double value = calculator.doubleNumberFromDate(calculator.getRegisterBondDateSettlement());
                if (value == null)
                    value = 0.0;
                addValueToEquation(value);
            }
            else
                addValueToEquation(0.0);
        }
        else {
            // The typed number is read before it is turned into a date, so the raw number can
            // become the completed value that follows.
            EquationTerm term = calculator.latestNumberTerm();
            double termValue = term.getNumber();

            Date date = calculator.dateFromCalculator();
            if (date != null) {
                calculator.setRegisterBondDateSettlement(date);
                // Marking the completed value as Bond lets the next YTM or PRICE press take the
                // solve path instead of storing the number.
                completedValueIsOfCalculationType = mostRecentCalculationTypeAction;
                calculator.populateCompletedValue(termValue);
                String dateStringForDisplay = calculator.stringForCalculatorDisplayFromDate(date);

                updateDisplayWithMessage(dateStringForDisplay);
                setBondSetDate(date);
            } else
                updateDisplayWithMessage("Error: Invalid Date Format");
        }

        toggleBlueButtons();
    }

    public void touchedMatDate()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        if (waitingForAction == WaitingForAction.RecallRegisterNumber)
        {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);
            if (calculator.getRegisterBondDateMaturity() != null)
            {
                Double value = calculator.doubleNumberFromDate(calculator.getRegisterBondDateMaturity());
                if (value == null)
                    value = 0.0;
                addValueToEquation(value);
            }
            else
                addValueToEquation(0.0);
        }
        else {
            EquationTerm term = calculator.latestNumberTerm();
            double termValue = term.getNumber();

            Date date = calculator.dateFromCalculator();
            if (date != null) {
                calculator.setRegisterBondDateMaturity(date);
                completedValueIsOfCalculationType = mostRecentCalculationTypeAction;
                calculator.populateCompletedValue(termValue);
                String dateStringForDisplay = calculator.stringForCalculatorDisplayFromDate(date);

                updateDisplayWithMessage(dateStringForDisplay);
                setBondMatDate(date);
            } else
                updateDisplayWithMessage("Error: Invalid Date Format");
        }

        toggleBlueButtons();
    }
                                                    
    public void touchedUNITS()
    {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;
        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || mostRecentCalculationTypeAction == CalculationType.Breakeven))
        {
            if (calculator.hasCompletedValue() && mostRecentCalculationTypeAction == CalculationType.Breakeven)
            {
                // Solves units from the other four breakeven registers. A null result is shown as
                // 0.0.
                Double value = calculator.calculateBreakevenUnitsForSalesPrice(calculator.getRegisterBreakevenSalesPrice(),
                        calculator.getRegisterBreakevenVariableCost(), calculator.getRegisterBreakevenFixedCost(), calculator.getRegisterBreakevenProfit());
                double units = value != null ? value:0.0;
                setBreakevenUNITS(units, false);
                updateBreakevenLabels();

                // The breakeven set is saved only when an input changed since the last save, then
                // marked clean.
                if (breakevenIsDirty)
                    saveBreakeven();
                breakevenIsDirty = false;
            }
            else if (calculator.getCurrentTerm().hasValue())
                setBreakevenUNITS(calculator.getCurrentTerm().getNumber());
        }
        else
        {
            // A pending expression is evaluated, and its result is stored as the register value.
            calculator.evaluateAllTerms();
            setBreakevenUNITS(calculator.getCurrentTerm().getNumber(), true);
        }

        updateDisplayWithCompleteValue(calculator.getRegisterBreakevenUnits(), CalculationType.Breakeven);

        toggleBlueButtons();
    }

    public void touchedSP()
    {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;
        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || mostRecentCalculationTypeAction == CalculationType.Breakeven))
        {
            if (calculator.hasCompletedValue() && mostRecentCalculationTypeAction == CalculationType.Breakeven)
            {
                // Solves sales price from units, variable cost, fixed cost and profit. A null
                // result becomes 0.0.
                Double value = calculator.calculateBreakevenSalesPriceForUnits(calculator.getRegisterBreakevenUnits(),
                        calculator.getRegisterBreakevenVariableCost(), calculator.getRegisterBreakevenFixedCost(), calculator.getRegisterBreakevenProfit());
                double sp = value != null ? value:0.0;
                setBreakevenSP(sp, false);
                updateBreakevenLabels();

                if (breakevenIsDirty)
                    saveBreakeven();
                breakevenIsDirty = false;
            }
            else if (calculator.getCurrentTerm().hasValue())
                setBreakevenSP(calculator.getCurrentTerm().getNumber());
        }
        else
        {
            calculator.evaluateAllTerms();
            setBreakevenSP(calculator.getCurrentTerm().getNumber(), true);
        }

        updateDisplayWithCompleteValue(calculator.getRegisterBreakevenSalesPrice(), CalculationType.Breakeven);

        toggleBlueButtons();
    }

    public void touchedVC()
    {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;
        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || mostRecentCalculationTypeAction == CalculationType.Breakeven))
        {
            if (calculator.hasCompletedValue() && mostRecentCalculationTypeAction == CalculationType.Breakeven)
            {
                // Solves variable cost from the other four registers. A null result becomes 0.0.
                Double value = calculator.calculateBreakevenVariableCostForUnits(calculator.getRegisterBreakevenUnits(),
                        calculator.getRegisterBreakevenSalesPrice(), calculator.getRegisterBreakevenFixedCost(), calculator.getRegisterBreakevenProfit());
                double vc = value != null ? value:0.0;
                setBreakevenVC(vc, false);
                updateBreakevenLabels();

                if (breakevenIsDirty)
                    saveBreakeven();
                breakevenIsDirty = false;
            }
            else if (calculator.getCurrentTerm().hasValue())
                setBreakevenVC(calculator.getCurrentTerm().getNumber());
        }
        else
        {
            calculator.evaluateAllTerms();
            setBreakevenVC(calculator.getCurrentTerm().getNumber(), true);
        }

        updateDisplayWithCompleteValue(calculator.getRegisterBreakevenVariableCost(), CalculationType.Breakeven);

        toggleBlueButtons();
    }

    public void touchedFC()
    {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;
        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || mostRecentCalculationTypeAction == CalculationType.Breakeven))
        {
            if (calculator.hasCompletedValue() && mostRecentCalculationTypeAction == CalculationType.Breakeven)
            {
                // Solves fixed cost from the other four registers. A null result becomes 0.0.
                Double value = calculator.calculateBreakevenFixedCostForUnits(calculator.getRegisterBreakevenUnits(),
                        calculator.getRegisterBreakevenSalesPrice(), calculator.getRegisterBreakevenVariableCost(), calculator.getRegisterBreakevenProfit());
                double fc = value != null ? value:0.0;
                setBreakevenFC(fc, false);
                updateBreakevenLabels();

                if (breakevenIsDirty)
                    saveBreakeven();
                breakevenIsDirty = false;
            }
            else if (calculator.getCurrentTerm().hasValue())
                setBreakevenFC(calculator.getCurrentTerm().getNumber());
        }
        else
        {
            calculator.evaluateAllTerms();
            setBreakevenFC(calculator.getCurrentTerm().getNumber(), true);
        }

        updateDisplayWithCompleteValue(calculator.getRegisterBreakevenFixedCost(), CalculationType.Breakeven);

        toggleBlueButtons();
    }
    
}
