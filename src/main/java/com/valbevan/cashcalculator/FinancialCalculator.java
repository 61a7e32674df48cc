/*
 * Keeps the state of a keypad calculator and carries out its arithmetic, money, bond, date and
 * statistics math. Key methods build an infix list of EquationTerm objects in calculationTerms,
 * while the number being typed sits in currentTerm. evaluateAllTerms turns that list into RPN
 * through ReversePolishNotationCalculator and puts the numeric result back in currentTerm. In
 * chain mode an operator first evaluates what is pending, and an open parenthesis saves the outer
 * list on chainCalculationTermsStack until closeParen restores it. The hasCompletedValue flag, set
 * through populateCompletedValue, makes the next digit or parenthesis start a new equation.
 * Time-value, depreciation and bond methods read the register fields, and some of them write their
 * results back into registers such as registerSwap, registerBondPrice and registerBondAccInt.
 */
package com.valbevan.cashcalculator;

import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.analysis.function.Acosh;
import org.apache.commons.math3.analysis.function.Asinh;
import org.apache.commons.math3.analysis.function.Atanh;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.special.Gamma;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class FinancialCalculator {

    /**
     * Tolerance for isDoubleValueEqualTo: two doubles closer than 0.0000001 count as equal. The
     * TVM code uses this test to decide whether a rate, payment or period count is zero.
     */
    public static final double DOUBLE_EQUALITY_DELTA = 0.0000001;
    /**
     * The timing values act as a multiplier in the formulas. The factor (1 + periodicRate *
     * timing) is 1 for end-of-period payments and 1 + periodicRate for beginning-of-period
     * payments.
     */
    public static final int PAYMENT_END_OF_PERIOD = 0;
    public static final int PAYMENT_BEGINNING_OF_PERIOD = 1;
    public static final double DOUBLE_PV_TOLERANCE = .0001;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static FinancialCalculator instance;
    /**
     * Compounding periods per year, used by the overloads that take no pyr argument. With 12
     * periods, a yearly rate of 12 becomes a periodic rate of 0.01.
     */
    private double numPeriodsPerYear = 12;
    /**
     * Holds PAYMENT_END_OF_PERIOD or PAYMENT_BEGINNING_OF_PERIOD; togglePaymentBeginningOrEnd
     * flips between them.
     */
    private int paymentAtBeginningOrEndOfPeriod = PAYMENT_END_OF_PERIOD;
    private Double registerN;              // left side register - number of payments
    private Double registerIYR;             // left side register - nominal interest rate per year
    private Double registerPV;             // left side register - current value, assume a loan; money out is negative
    private Double registerPMT;            // left side register - each payment is this amount
    private Double registerFV;             // left side register - future value
    /**
     * Read by calculateNominalYearlyRate, which treats null as 0.
     */
    private Double registerEffectiveIYR;   // right side register
    /**
     * The three depreciation methods store the remaining depreciable value here.
     */
    private Double registerSwap;           // right side register
    /**
     * First date for calculateNumDaysBetweenDateRegisterAndCurrentTerm; the second date comes from
     * the number on the display.
     */
    private Date registerDate;
    /**
     * The breakeven registers start null, and clearBreakevenRegisters sets the five of them to
     * 0.0.
     */
    private Double registerBreakevenUnits;
    private Double registerBreakevenSalesPrice;
    private Double registerBreakevenVariableCost;
    private Double registerBreakevenFixedCost;
    private Double registerBreakevenProfit;
    private Double registerInput;

    /**
     * Redemption value per 100 of face used in bond pricing; clearBondRegisters resets it to 100.
     */
    private Double registerBondCall;
    private Double registerBondCPN; // coupon rate
    /**
     * Maturity and settlement dates drive the coupon schedule. Bond pricing and yield return 0
     * when either date is null.
     */
    private Date registerBondDateMaturity;
    private Date registerBondDateSettlement;
    private Double registerBondPrice;
    private Double registerBondYTM;
    /**
     * Written as a side effect whenever accrued interest is computed, including from inside each
     * bond price computation.
     */
    private Double registerBondAccInt;

    /**
     * Cost/price registers. The markup and margin formulas unbox them, so they need values before
     * a calculation runs; clearMargin and clearMarkup set null, while clearCostPriceRegisters sets
     * 0.0.
     */
    private Double registerMarkup;
    private Double registerMargin;
    private Double registerCost;
    private Double registerPrice;

    /**
     * Twenty numbered registers after initNumberedRegisters. setNumberedRegisters may install a
     * list of another length.
     */
    private List<Double> numberedRegisters;

    /**
     * Stored and returned unchanged by its getter and setter; clearK sets it to null.
     */
    private List<EquationTerm> equationTermsK;

    /**
     * Created lazily by seedRandom or generateRandom, so a draw made before any seed uses the
     * Random default seed.
     */
    private Random random;
    private Double registerRandomSeed;

    /**
     * Period count above which the I/Y and YTM searches treat N as infinite and switch to a limit
     * formula. This applies when the value at both ends of a bracket comes out infinite.
     */
    private static final double N_IS_INFINITY_LIMIT = 1500;
    /**
     * Set through setCashFlowSeries, which also marks the last TVM calculation as uneven cash
     * flow; clearCashflowRegisters sets it to null.
     */
    protected CashFlowSeries cashFlowSeries;
    /**
     * Null after clearStatistical; getStatisticalSeries recreates it with one empty point.
     */
    protected StatisticalSeries statisticalSeries;
    private Double registerM;
    /**
     * Committed infix terms of the equation being entered: numbers, operators and, in algebraic
     * mode, parentheses. The number still being typed stays in currentTerm until an operator
     * pushes it here.
     */
    private List<EquationTerm> calculationTerms;
    /**
     * Chain mode only. Each entry is an outer term list saved by addOpenParen and popped by
     * closeParen, with the innermost list last.
     */
    private List<List<EquationTerm>> chainCalculationTermsStack;
    /**
     * Term under entry. latestTerm prefers it over the end of the list whenever it has a value.
     */
    private EquationTerm currentTerm;
    /**
     * Count of '(' not yet closed. closeParen does nothing while the count is 0, and backspace
     * raises or lowers it when a parenthesis is erased.
     */
    private int numCurrentlyOpenParens;
    /**
     * Newton iteration count from the last I/Y solve that reached the Newton stage.
     */
    private int numCalculationIterations;
    /**
     * Set true by setRegisterIRR and setCashFlowSeries, and false by the five TVM register
     * setters.
     */
    private boolean lastTVMCalculationWasUnevenCashflow;
    /**
     * While true, the display shows a finished result. The next digit clears the equation,
     * hasEquationToEvaluate is false, and the display list gets no trailing '_' cursor.
     */
    private boolean hasCompletedValue;
    /**
     * Chain-mode record of typed numbers, operators and parentheses, appended and trimmed by the
     * key methods. Evaluation reads calculationTerms, not this list.
     */
    private List<EquationTerm> chainEquationTermHistory;

    // settings flags
    private boolean isUsing10biiPlus;
    private boolean isUsingOldMode;
    private boolean isUsingRadiansMode;
    /**
     * Selects chain behaviour in the operator, parenthesis, percent, backspace and display
     * methods, instead of collecting the whole algebraic list for one evaluation.
     */
    private boolean isUsingChainMode;
    private boolean isUsingBond360Mode; // true=360, false=actual
    /**
     * Makes the bond register methods use two coupons a year instead of one.
     */
    private boolean isUsingBondSemiAnnualMode;
    /**
     * Chooses day-month or month-day order for both parsing and formatting calculator dates.
     */
    private boolean isUsingDMYDateFormatMode;

    /**
     * Turns term numbers and partial number strings into display strings.
     */
    private Formatter formatter;
    private String region; // defaults to US format
    /**
     * Regression model choice, Linear by default; it is only stored and returned here.
     */
    private StatRegressionModel statRegressionModel;

    /**
     * Formats with exactly nine fraction digits, so areRoundedDoublesEqual can compare Newton
     * guesses to nine decimals.
     */
    private NumberFormat precisionFormatter;
    /**
     * Value passed to populateCompletedValue. populateCompletedValueIsInTVMRegister sets the flag
     * without changing this value.
     */
    private double lastCompletedValue;

    /**
     * Sets up empty term lists, an empty current term, twenty zeroed numbered registers and zeroed
     * TVM registers. Bond, breakeven, cost/price, memory and date registers stay null until a
     * clear method or setter fills them.
     */
    public FinancialCalculator() {
        calculationTerms = new LinkedList<>();
        chainCalculationTermsStack = new LinkedList<>();
        formatter = Formatter.getInstance();
        region = "en_US";
        statRegressionModel = StatRegressionModel.Linear;

        currentTerm = new EquationTerm("");

        // Uses the default locale. The symbols do not matter here, because only strings from this
        // same formatter are compared with each other.
        precisionFormatter = DecimalFormat.getNumberInstance();
        precisionFormatter.setMaximumFractionDigits(9);
        precisionFormatter.setMinimumFractionDigits(9);
        initNumberedRegisters();

        clearTVMRegisters();
        lastTVMCalculationWasUnevenCashflow = false;

        chainEquationTermHistory = new LinkedList<>();
    }

    /**
     * Creates the shared instance lazily; the public constructor still allows separate instances.
     */
    public static FinancialCalculator getInstance() {
        if (FinancialCalculator.instance == null) {
            FinancialCalculator.instance = new FinancialCalculator();
        }
        return FinancialCalculator.instance;
    }

    /**
     * Builds a fresh list rather than zeroing in place, so a list obtained earlier keeps its old
     * values.
     */
    public void clearNumberedRegisters() {
        initNumberedRegisters();
    }

    /**
     * Sets the register to null, whereas clearCostPriceRegisters sets it to 0.0.
     */
    public void clearMargin() {
        setRegisterMargin(null);
    }

    public void clearMarkup() {
        setRegisterMarkup(null);
    }

    public void clearEffectivePercent() {
        setRegisterEffectiveIYR(null);
    }

    public void clearInput() {
        setRegisterInput(null);
    }

    public void clearSwap() {
        setRegisterSwap(null);
    }

    public void clearDate() {
        setRegisterDate(null);
    }

    /**
     * (x > 0 || x < 0) is true for any non-zero value and false for 0 and NaN, so a register
     * counts only when it holds a real non-zero number. For example, N = 0 with PV = -1000 gives
     * true.
     */
    public boolean tvmRegisterHaveAtLeastOneValue() {
        return (registerN != null && (registerN > 0 || registerN < 0)) ||
                (registerIYR != null && (registerIYR > 0 || registerIYR < 0)) ||
                (registerPV != null && (registerPV > 0 || registerPV < 0)) ||
                (registerPMT != null && (registerPMT > 0 || registerPMT < 0)) ||
                (registerFV != null && (registerFV > 0 || registerFV < 0));
    }

    /**
     * Adds a decimal point to the displayed number. Should only be used once
     * per number.
     */
    public void decimalPoint() {
        // The check reads the typed string, so a second '.' in the same number is ignored.
        if (currentTerm.getString().indexOf(".") < 0) {
            addNumberString(".");
        }
    }

    /**
     * Adds a number to the currently displayed number.
     */
    public void addNumberString(String numberString) {
        // a completed value starts a new equation
        if (hasCompletedValue) {
            // A finished result is discarded rather than extended, so typing 7 after a result of
            // 12 starts a new number 7.
            clearAllEquationTerms();
        }
        hasCompletedValue = false;

        boolean allowedToEnterDigit = true;
        // Only committed terms are checked here. In algebraic mode ')' is pushed into
        // calculationTerms and currentTerm is emptied, so the last list term shows whether a
        // parenthesis was just closed.
        if (calculationTerms.size() > 0) {
            EquationTerm lastEquationTerm = getLastCalculationTerm();
            // disallow entering numbers directly after a closing parenthesis
            if (lastEquationTerm.getString().equals(")")) {
                allowedToEnterDigit = false;
            }
        }
        if (allowedToEnterDigit) {
            // Digits accumulate as a string, so '1', '2', '.', '5' build '12.5' before any
            // conversion to a number.
            currentTerm.appendString(numberString);
        }
    }

    /**
     * @return whether the postfix calculation list seems valid.
     */
    public boolean multiply() {
        // The tokens 'x', '/', '+' and '-' are stored as term strings and interpreted by the RPN
        // conversion in evaluateAllTerms.
        return addOperator("x");
    }

    /**
     * @return whether the postfix calculation list seems valid.
     */

    public boolean divide() {
        return addOperator("/");
    }

    /**
     * @return whether the postfix calculation list seems valid.
     */
    public boolean add() {
        return addOperator("+");
    }

    /**
     * @return whether the postfix calculation list seems valid.
     */
    public boolean subtract() {
        return addOperator("-");
    }

    /**
     * Adds a left parenthesis to the displayed number.
     *
     * @return whether the postfix calculation list seems valid.
     */
    public boolean openParen() {
        // addOpenParen returns true on every path, so this method returns true as well. A refused
        // parenthesis shows only as an unchanged term list.
        boolean addedOpenParen = true;
        // After a result, the parenthesis begins a new equation instead of following the result.
        if (hasCompletedValue) {
            clearAllEquationTerms();
            addedOpenParen = addOpenParen();
        } else if (calculationTerms.size() == 0 && !currentTerm.hasValue()) {
            addedOpenParen = addOpenParen();
        } else {
            EquationTerm latestTerm = latestTerm();
            // A lone '0' directly after '^' is discarded so the exponent becomes a group, turning
            // 2 ^ 0 ( into 2 ^ (. A '0' in any other position gets no parenthesis.
            if ("0".equals(latestTerm.getString())) {
                if (calculationTerms.size() > 0 && "^".equals(calculationTerms.get(calculationTerms.size() - 1).getString())) {
                    currentTerm.clear();
                    addedOpenParen = addOpenParen();
                }
            } else if (latestTerm.canBeFollowedByOpenParen()) {
                addedOpenParen = addOpenParen();
            }
        }
        return addedOpenParen;
    }

    /**
     * Adds a right parenthesis around the number. There should be a left
     * parenthesis entered previously.
     *
     * @return whether the postfix calculation list seems valid.
     */
    public boolean closeParen() {
        // With no '(' open the key is ignored and true is returned.
        if (numCurrentlyOpenParens > 0) {
            if (isUsingChainMode) {
                // The typed term is copied before evaluation, because evaluateAllTerms replaces
                // currentTerm with the result.
                EquationTerm previousCurrentTerm = currentTerm.cloneTerm();
                // The inner group is evaluated at once. For 2 + ( 3 x 4 ), the result 12 stays in
                // currentTerm and the saved outer list [2, +] becomes the working list again.
                if (evaluateAllTermsIfNeeded()) {
                    chainEquationTermHistory.add(previousCurrentTerm);
                    chainEquationTermHistory.add(new EquationTerm(")"));
                    numCurrentlyOpenParens--;
                    // The stack is empty when '(' was pressed before any outer term, because
                    // addOpenParen saves a list only when it is non-empty. In that case the
                    // cleared list stays in use.
                    if (chainCalculationTermsStack.size() > 0) {
                        calculationTerms = chainCalculationTermsStack.get(chainCalculationTermsStack.size() - 1);
                        chainCalculationTermsStack.remove(chainCalculationTermsStack.size() - 1);
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                // In algebraic mode ')' is added only after a term whose canBeFollowedByCloseParen
                // allows it; otherwise true is returned with nothing added.
                EquationTerm latestTerm = latestTerm();
                if (latestTerm.canBeFollowedByCloseParen()) {
                    return addCloseParen();
                }
            }
        }
        return true;
    }

    /**
     * Raises the currently displayed number to an exponent, which is set also
     * as the displayed number. The current number can be used as the base for
     * another operation, if desired.
     *
     * @return whether the postfix calculation list seems valid.
     */
    public boolean yToTheX() {
        // Returns false without change when there is no term or the latest term may not precede an
        // operator.
        boolean didAddYToTheX = false;
        EquationTerm latestTerm = latestTerm();
        if (latestTerm != null && latestTerm.canBeFollowedByOperator()) {
            // Chain mode records the base and evaluates the pending list first, so 2 + 3 followed
            // by this key uses 5 as the base.
            if (isUsingChainMode) {
                chainEquationTermHistory.add(currentTerm.cloneTerm());
                evaluateAllTermsIfNeeded();
            }
            // Pushes the base, when it has a value, and then '^'. In chain mode pushOperator also
            // records '^' in the history.
            pushCurrentTermAndOperator("^");
            currentTerm.appendString("");
            didAddYToTheX = true;
        }
        return didAddYToTheX;
    }

    /**
     * Deletes the last entered key.
     */
    public void backspace() {
        // After a result, backspace resets the whole entry to a numeric 0 and empties the chain
        // history.
        if (hasCompletedValue) {
            clearAllEquationTerms();
            currentTerm = new EquationTerm(0.0);
            if (isUsingChainMode) {
                chainEquationTermHistory.clear();
            }
        } else if (currentTerm.hasNumber()) {
            // A numeric term, such as an evaluated result, is edited through its formatted string:
            // if the formatter renders it as '125', the term becomes the string '12'.
            String numberString = formatter.getFloatStringFromNumber(currentTerm.getNumber());
            StringBuffer termString = new StringBuffer(numberString);
            termString.deleteCharAt(termString.length() - 1);
            currentTerm.setString(termString.toString());
            // The last history entry is swapped for a copy of the shortened term, so the two stay
            // in step.
            if (isUsingChainMode && chainEquationTermHistory.size() > 0) {
                chainEquationTermHistory.remove(chainEquationTermHistory.size() - 1);
                chainEquationTermHistory.add(currentTerm.cloneTerm());
            }

        } else if (currentTerm.getString().length() == 0) {
            // Nothing is typed and nothing is committed, so the entry resets to a numeric 0.
            if (calculationTerms.size() == 0) {
                clearAllEquationTerms();
                currentTerm = new EquationTerm(0.0);
                if (isUsingChainMode) {
                    chainEquationTermHistory.clear();
                }
            } else {
                EquationTerm lastTerm = calculationTerms.get(calculationTerms.size() - 1);
                // Erasing a committed ')' reopens a group and erasing '(' closes one, so the count
                // moves opposite to entry.
                if (lastTerm.getString().equals(")")) {
                    numCurrentlyOpenParens++;
                } else if (lastTerm.getString().equals("(")) {
                    numCurrentlyOpenParens--;
                }

                if (isUsingChainMode && chainEquationTermHistory.size() > 0) {
                    chainEquationTermHistory.remove(chainEquationTermHistory.size() - 1);
                }

                // A committed term longer than one character, such as 123, is trimmed to 12 and
                // moved back into currentTerm for further editing. A one-character term, such as
                // an operator, is simply removed.
                if (lastTerm.getString() != null && lastTerm.getString().length() > 1) {
                    lastTerm.deleteCharacters(lastTerm.getString().length() - 1, lastTerm.getString().length());
                    currentTerm = lastTerm;

                    if (isUsingChainMode) {
                        chainEquationTermHistory.add(currentTerm.cloneTerm());
                    }

                }
                // Removes the term that was just trimmed into currentTerm or dropped.
                if (calculationTerms.size() > 0) {
                    calculationTerms.remove(calculationTerms.size() - 1);
                }
            }
        } else {
            // backspace from output terms and lastTerm
            if (currentTerm.getString().equals(")")) {
                numCurrentlyOpenParens++;
            } else if (currentTerm.getString().equals("(")) {
                numCurrentlyOpenParens--;
            }
            // Deletes the last character of the typed string, so '12.' becomes '12'.
            currentTerm.deleteCharacters(currentTerm.getString().length() - 1, currentTerm.getString().length());
            if (isUsingChainMode && chainEquationTermHistory.size() > 0) {
                chainEquationTermHistory.remove(chainEquationTermHistory.size() - 1);
                chainEquationTermHistory.add(currentTerm.cloneTerm());
            }
        }
        // When the edit leaves currentTerm empty and the list ends in a number, that number
        // becomes editable again. With 12 + committed and nothing typed, the earlier branch
        // removes '+', and this step moves 12 back into currentTerm and leaves the list empty.
        if (!currentTerm.hasValue() && calculationTerms.size() > 0) {
            EquationTerm lastTerm = calculationTerms.get(calculationTerms.size() - 1);
            if (lastTerm.isIdentifier()) {
                // if we have a number before our operation terms, backspace that out too
                currentTerm = lastTerm;
                calculationTerms.remove(calculationTerms.size() - 1);
            }
        }
        // After a backspace the entry counts as unfinished, so the next digit extends it rather
        // than replacing it.
        hasCompletedValue = false;
    }

    /**
     * 1/x.
     *
     * @return whether the postfix calculation list seems valid.
     */
    public boolean oneOverX() {
        // Inverts the latest number in place, whether it is the typed term or the last committed
        // one, so 4 becomes 0.25. Non-number terms and values within 1e-15 of zero return false
        // with no change.
        boolean result = false;
        EquationTerm latestTerm = latestTerm();
        if (latestTerm != null && latestTerm.isIdentifier() && !(Math.abs(latestTerm.getNumber()) < 1e-15)) {
            // disallow oneOverX(0)
            double value = latestTerm.getNumber();
            double newValue = 1 / value;
            latestTerm.setNumber(newValue);
            result = true;
        }
        return result;
    }

    /**
     * Chain mode with pending terms turns the entry into that percentage of the last number: 200 +
     * 10 % makes the entry 20, so = gives 220. Without pending terms, either mode divides the
     * entry by 100, so 50 becomes 0.5. Algebraic mode with pending terms pushes the entry and a
     * '%' operator for the evaluator to apply.
     */
    public void percent() {
        if (isUsingChainMode) {
            if (hasMultiTermEquationToEvaluate()) {
                EquationTerm lastNumberTerm = lastNumberTermInList(calculationTerms);
                // Just inside "(" the list is empty, so the number comes from the saved outer lists.
                for (int i = chainCalculationTermsStack.size() - 1; lastNumberTerm == null && i >= 0; i--) {
                    lastNumberTerm = lastNumberTermInList(chainCalculationTermsStack.get(i));
                }
                double currentValue = currentTerm.getNumber();
                double percentage = currentValue / 100.0;
                double percentOfLastNumber = lastNumberTerm.getNumber() * percentage;
                currentTerm.setNumber(percentOfLastNumber);
            } else {
                double currentValue = currentTerm.getNumber();
                double percentage = currentValue / 100.0;
                currentTerm.setNumber(percentage);
            }
        } else {
            if (hasMultiTermEquationToEvaluate()) {
                // evaluateAllTerms keeps a trailing '%' when it strips a dangling operator, so
                // this token reaches the evaluator.
                pushCurrentTermAndOperator("%");
            } else {
                double currentValue = currentTerm.getNumber();
                double percentage = currentValue / 100.0;
                currentTerm = new EquationTerm(percentage);
            }
        }
    }

    /**
     * Negates the latest number term. A numeric term is multiplied by -1, while a string still
     * being typed gains or loses a leading '-', which generateInfixTerms later rewrites as (0 -
     * n). Operators and an empty entry are left alone.
     */
    public void toggleSign() {
        EquationTerm latestTerm = latestTerm();
        if (latestTerm != null && latestTerm.isIdentifier()) {
            hasCompletedValue = false;
            if (latestTerm.hasNumber()) {
                double value = latestTerm.getNumber() * -1;
                latestTerm.setNumber(value);
            } else {
                if (latestTerm.getString().startsWith("-")) {
                    latestTerm.deleteCharacters(0, 1);
                } else {
                    latestTerm.insertCharacters("-", 0);
                }
            }
        }

    }

    /**
     * Computes n!/(n - r)! with calculateFactorial, so its exceptions pass through: 5 and 2 give
     * 120 / 6 = 20. With r greater than n, n - r is negative and fails the integer check unless
     * isUsing10biiPlus is set.
     */
    public double calculateNpermuteR(double n, double r) throws CalculatorException {
        double nFactorial = calculateFactorial(n);
        double nrFactorial = calculateFactorial((n - r));
        double nPr = nFactorial / nrFactorial;
        return nPr;
    }

    /**
     * Computes n!/((n - r)! r!): 5 and 2 give 120 / (6 x 2) = 10. The three factorials are
     * computed separately, so one that overflows throws even when the ratio would fit.
     */
    public double calculateNchooseR(double n, double r) throws CalculatorException {
        double nFactorial = calculateFactorial(n);
        double nrFactorial = calculateFactorial((n - r));
        double rFactorial = calculateFactorial(r);
        double nCr = nFactorial / (nrFactorial * rFactorial);
        return nCr;
    }

    /**
     * The seed is cast to long, dropping the fraction, so 3.9 seeds as 3. Equal seeds then repeat
     * the same sequence from generateRandom.
     */
    public void seedRandom(double seed) {
        if (random == null) {
            random = new Random((long) seed);
        } else {
            random.setSeed((long) seed);
        }
    }

    /**
     * Creates an unseeded Random on first use; nextDouble returns a value in [0, 1).
     */
    public double generateRandom() {
        if (random == null) {
            random = new Random();
        }
        return random.nextDouble();
    }

    /**
     * Opens a parenthetical expression if the latest term allows it.
     *
     * @return whether the postfix calculation list seems valid.
     */
    public boolean addOpenParen() {
        EquationTerm latestTerm = latestTerm();
        // Allowed in three cases: after a term that accepts '(', at the very start, or when
        // nothing is typed and the last committed term accepts '('. The third test reaches the end
        // of the list only after the second test failed with an empty current term, so the list
        // cannot be empty there.
        if ((latestTerm != null && latestTerm.canBeFollowedByOpenParen()) ||
                (!currentTerm.hasValue() && calculationTerms.size() == 0) ||
                (!currentTerm.hasValue() && calculationTerms.get(calculationTerms.size() - 1) != null &&
                        calculationTerms.get(calculationTerms.size() - 1).canBeFollowedByOpenParen())) {

            numCurrentlyOpenParens++;
            hasCompletedValue = false;
            // Chain mode keeps no '(' token. The current list, when non-empty, is saved on the
            // stack, and a fresh list collects the inner group, which closeParen evaluates on its
            // own.
            if (isUsingChainMode) {
                chainEquationTermHistory.add(new EquationTerm("("));
                if (calculationTerms.size() > 0) {
                    chainCalculationTermsStack.add(calculationTerms);
                    calculationTerms = new LinkedList<>();
                }
            } else {
                calculationTerms.add(new EquationTerm("("));
            }
        }
        return true;
    }

    /**
     * Closes a parenthetical expression if the latest term allows it.
     *
     * @return whether the postfix calculation list seems valid.
     */
    public boolean addCloseParen() {
        // In chain mode only the history gains ')'; the count and the list restore are handled in
        // closeParen, which does not send chain mode here. In algebraic mode the typed term and
        // ')' are pushed and the count drops by one. True is returned in all cases.
        if (latestTerm().canBeFollowedByCloseParen()) {
            if (isUsingChainMode) {
                chainEquationTermHistory.add(new EquationTerm(")"));
            } else {
                pushCurrentTermAndOperator(")");
                numCurrentlyOpenParens--;
            }
        }
        return true;
    }

    public boolean addOperator(String operator) {
        // Returns false without change when there is no term or the latest one may not precede an
        // operator. In chain mode it also returns false when evaluating the pending list fails.
        boolean result = true;
        if (latestTerm() != null && latestTerm().canBeFollowedByOperator()) {
            // Chain mode evaluates the pending list before adding the operator, so 2 + 3 x 4 runs
            // as 5 x 4 = 20 rather than 14.
            if (isUsingChainMode) {
                // Copied first because evaluation replaces currentTerm with the result.
                EquationTerm previousCurrentTerm = currentTerm.cloneTerm();
                if (evaluateAllTermsIfNeeded()) {
                    if (chainEquationTermHistory.size() > 0) {
                        EquationTerm lastChainTerm = chainEquationTermHistory.get(chainEquationTermHistory.size() - 1);
                        Log.d("FC", "lastChainTerm: " + lastChainTerm + " chainEquationTermHistory: " + chainEquationTermHistory);
                        // After ')', closeParen has already recorded the typed term and ')', so
                        // the bracketed result is not recorded a second time.
                        if (!lastChainTerm.getString().equals(")")) {
                            Log.d("FC", "added '" + lastChainTerm + "' to chainEqTermHistory");
                            chainEquationTermHistory.add(previousCurrentTerm);
                        }
                    } else {
                        chainEquationTermHistory.add(previousCurrentTerm);
                    }
                    // currentTerm now holds the evaluated value, which becomes the first operand
                    // of the new list.
                    pushCurrentTerm();
                    pushOperator(operator);

                    Log.d("FC", "chainEqTermHistory: " + chainEquationTermHistory);
                } else {
                    result = false;
                }
            } else {
                pushCurrentTermAndOperator(operator);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Polynomial approximation of the standard normal probability left of z. K = 1/(1 +
     * 0.2316419|z|) feeds a fifth-degree polynomial, and the product with the density is the tail
     * beyond |z|, so positive z takes its complement. At z = 0, K = 1 and A1 + ... + A5 =
     * 1.253314136, and multiplied by 0.39894228 this gives 0.5.
     */
    public double calculateCumulativeNormalProbabilityLeftOfSmallZ(double z) {
        double A1 = 0.31938153;
        double A2 = -0.356563782;
        double A3 = 1.781477937;
        double A4 = -1.821255978;
        double A5 = 1.330274429;
        double RSQRT2PI = 0.3989422804014327;

        double K = 1.0 / (1.0 + 0.2316419 * Math.abs(z));

        // RSQRT2PI times exp(-z²/2) is the standard normal density at z.
        double cnd = RSQRT2PI * Math.exp(-0.5 * z * z) * (K * (A1 + K * (A2 + K * (A3 + K * (A4 + K * A5)))));

        if (z > 0) {
            cnd = 1 - cnd;
        }
        return cnd;
    }

    /**
     * Inverse of the normal distribution by rational approximation, split into three regions. For
     * p below 0.02425 the tail formula in q = sqrt(-2 ln p) is used; above 0.97575 the same
     * formula runs on 1 - p and is negated. Between those points a ratio of polynomials in r = (p
     * - 0.5)², times (p - 0.5), is used, so p = 0.5 gives z = 0. p is expected to lie strictly
     * between 0 and 1.
     */
    public double calculateSmallZForCumulativeNormalProbability(double p) {
        double a0 = -3.969683028665376e+01;
        double a1 = 2.209460984245205e+02;
        double a2 = -2.759285104469687e+02;
        double a3 = 1.383577518672690e+02;
        double a4 = -3.066479806614716e+01;
        double a5 = 2.506628277459239e+00;

        double b0 = -5.447609879822406e+01;
        double b1 = 1.615858368580409e+02;
        double b2 = -1.556989798598866e+02;
        double b3 = 6.680131188771972e+01;
        double b4 = -1.328068155288572e+01;

        double c0 = -7.784894002430293e-03;
        double c1 = -3.223964580411365e-01;
        double c2 = -2.400758277161838e+00;
        double c3 = -2.549732539343734e+00;
        double c4 = 4.374664141464968e+00;
        double c5 = 2.938163982698783e+00;

        double d0 = 7.784695709041462e-03;
        double d1 = 3.224671290700398e-01;
        double d2 = 2.445134137142996e+00;
        double d3 = 3.754408661907416e+00;

        double q, r;
        double plow = 0.02425;
        double phigh = 1 - plow;
        double result = 0d;

        if (p < plow) {
            q = Math.sqrt(-2 * Math.log(p));
            result = (((((c0 * q + c1) * q + c2) * q + c3) * q + c4) * q + c5) /
                    ((((d0 * q + d1) * q + d2) * q + d3) * q + 1);
        } else if (phigh < p) {
            q = Math.sqrt(-2 * Math.log(1 - p));
            result = -(((((c0 * q + c1) * q + c2) * q + c3) * q + c4) * q + c5) /
                    ((((d0 * q + d1) * q + d2) * q + d3) * q + 1);
        } else {
            q = p - 0.5;
            r = q * q;
            result = (((((a0 * r + a1) * r + a2) * r + a3) * r + a4) * r + a5) * q /
                    (((((b0 * r + b1) * r + b2) * r + b3) * r + b4) * r + 1);
        }

        return result;
    }

    /**
     * Cumulative probability P(T ≤ t) from Apache Commons Math. A new distribution is built on
     * each call, and degrees of freedom that are not positive make its constructor throw.
     */
    public double calculateStudentsTDistributionProbabilityWithDegreesOfFreedom(double degreesOfFreedom, double t) {
        TDistribution tdist = new TDistribution(degreesOfFreedom);
        double value = tdist.cumulativeProbability(t);
        return value;
    }

    /**
     * Returns the t for which P(T ≤ t) = p; Commons Math rejects p outside [0, 1] with an
     * exception.
     */
    public double calculateStudentsTDistributionTWithDegreesOfFreedom(double degreesOfFreedom, double p) {
        TDistribution tdist = new TDistribution(degreesOfFreedom);
        double value = tdist.inverseCumulativeProbability(p);
        return value;
    }

    /**
     * Replaces the term with a new empty object instead of clearing it, because
     * addTermToCalculation has just stored the old object in the list.
     */
    public void clearCurrentTerm() {
        setCurrentTerm(new EquationTerm());
    }

    /**
     * An empty current term is skipped, so pressing an operator right after ')' pushes only the
     * operator.
     */
    public void pushCurrentTerm() {
        if (getCurrentTerm().hasValue()) {
            addTermToCalculation(currentTerm);
        }
    }

    /**
     * Chain mode also records a separate copy of the operator in the history.
     */
    public void pushOperator(String operator) {
        EquationTerm operatorTerm = new EquationTerm(operator);
        calculationTerms.add(operatorTerm);
        if (isUsingChainMode) {
            chainEquationTermHistory.add(new EquationTerm(operator));
        }
    }

    public void pushCurrentTermAndOperator(String operator) {
        pushCurrentTerm();
        pushOperator(operator);
    }

    /**
     * Marks the entry as unfinished and stores the term object itself. It then gives currentTerm a
     * fresh empty term, so later typing cannot alter the stored term.
     */
    public void addTermToCalculation(EquationTerm term) {
        populateHasCompletedValue(false);
        calculationTerms.add(term);
        clearCurrentTerm();
    }

    /**
     * Discards committed terms and saved chain lists but keeps currentTerm; a current term of '('
     * counts as one open group.
     */
    public void clearPreviousEquationTerms() {
        calculationTerms = new LinkedList<>();
        chainCalculationTermsStack = new LinkedList<>();
        if ("(".equals(getCurrentTerm().getString())) {
            numCurrentlyOpenParens = 1;
        } else {
            numCurrentlyOpenParens = 0;
        }
    }

    /**
     * Clears the chain history first, then the lists and the current term. It finally forces the
     * open-paren count to 0, because the now-empty current term can no longer be a '('.
     */
    public void clearAllEquationTerms() {
        if (isUsingChainMode) {
            chainEquationTermHistory.clear();
        }
        clearPreviousEquationTerms();
        clearCurrentTerm();
        this.setNumCurrentlyOpenParens(0);
    }

    /**
     * Marks a finished result and stores it for getLastCompletedValue; the next digit then starts
     * a new equation.
     */
    public void populateCompletedValue(double value) {
        populateHasCompletedValue(true);
        this.lastCompletedValue = value;
    }

    public void populateHasCompletedValue(boolean hasCompletedValue) {
        this.hasCompletedValue = hasCompletedValue;
    }

    /**
     * Marks a finished result without recording a value, for results that were written to a TVM
     * register.
     */
    public void populateCompletedValueIsInTVMRegister() {
        populateHasCompletedValue(true);
    }

    /**
     * Searches in this order: the current term if it is a number, then the end of
     * calculationTerms, then the saved chain lists from innermost to outermost.
     */
    public EquationTerm latestNumberTerm() {
        // a number term could either be the current term or in the calculationTerms list
        EquationTerm term = latestTerm();
        if (term == null || !term.isIdentifier()) {
            // get term from end of list
            term = lastNumberTermInList(calculationTerms);
            if (term == null) {
                // get term from chainStack list
                if (chainCalculationTermsStack != null && chainCalculationTermsStack.size() > 0) {
                    for (int i = chainCalculationTermsStack.size() - 1; i >= 0; i--) {
                        List<EquationTerm> terms = chainCalculationTermsStack.get(i);
                        term = lastNumberTermInList(terms);
                        if (term != null) {
                            break;
                        }
                    }
                }
            }
        }
        return term;
    }

    /**
     * Walks back from the end and stops at the first identifier. If the list holds no identifier,
     * the loop ends on index 0 and returns that term; null comes back only for an empty list.
     */
    public EquationTerm lastNumberTermInList(List<EquationTerm> termsToSearch) {
        EquationTerm term = null;
        for (int i = termsToSearch.size() - 1; i >= 0; i--) {
            term = termsToSearch.get(i);
            if (term.isIdentifier()) break;
        }
        return term;
    }

    /**
     * Returns currentTerm when it has a value, otherwise the last committed term, otherwise null
     * for a blank entry.
     */
    public EquationTerm latestTerm() {
        EquationTerm latestTerm = null;
        if (currentTerm.hasValue()) {
            latestTerm = currentTerm;
        } else if (calculationTerms.size() > 0) {
            latestTerm = calculationTerms.get(calculationTerms.size() - 1);
        }
        return latestTerm;
    }

    /**
     * Builds the strings the display shows. Chain mode shows only the running number, while
     * algebraic mode shows every committed term followed by the current one. A trailing '_' cursor
     * marks unfinished entry.
     */
    public List<String> equationTermsAsDisplayTerms() {
        List<String> formulaArray = new LinkedList<>();

        if (isUsingChainMode) {
            EquationTerm latestTerm = latestNumberTerm();
            if (latestTerm != null && latestTerm.hasValue()) {
                // A numeric term is formatted as a number and gets no cursor in chain mode.
                if (latestTerm.hasNumber()) {
                    String numberString = formatter.getFloatStringFromNumber(latestTerm.getNumber());
                    formulaArray.add(numberString);
                } else {
                    // A string in scientific form is split at 'E' into mantissa, 'E' and exponent,
                    // so '1.5E3' shows as three pieces. A side that is still empty is left out.
                    if (latestTerm.isScientificNotationNumber()) {
                        String[] termParts = latestTerm.getString().split("E");
                        if (termParts.length > 0 && termParts[0].length() > 0) {
                            formulaArray.add(formatter.getIncompleteFloatStringFromString(termParts[0]));
                        }
                        formulaArray.add("E");
                        if (termParts.length > 1 && termParts[1].length() > 0) {
                            formulaArray.add(formatter.getIncompleteFloatStringFromString(termParts[1]));
                        }
                    } else if (latestTerm.isIdentifier()) {
                        formulaArray.add(formatter.getIncompleteFloatStringFromString(latestTerm.getString()));
                    } else {
                        formulaArray.add(latestTerm.getString());
                    }

                    if (!hasCompletedValue) {
                        formulaArray.add("_");
                    }
                }
            }
        } else {
            // Numeric terms go through getFloatStringFromNumber and typed number strings through
            // getIncompleteFloatStringFromString; operators and parentheses are shown as they are.
            for (EquationTerm term : calculationTerms) {
                if (term.hasNumber()) {
                    String number = formatter.getFloatStringFromNumber(term.getNumber());
                    formulaArray.add(number);
                } else if (term.isIdentifier()) {
                    formulaArray.add(formatter.getIncompleteFloatStringFromString(term.getString()));
                } else {
                    formulaArray.add(term.getString());
                }
            }
            if (currentTerm.hasValue()) {
                if (currentTerm.hasNumber()) {
                    String numberString = formatter.getFloatStringFromNumber(currentTerm.getNumber());
                    formulaArray.add(numberString);
                } else if (currentTerm.isIdentifier()) {
                    formulaArray.add(formatter.getIncompleteFloatStringFromString(currentTerm.getString()));
                } else {
                    formulaArray.add(currentTerm.getString());
                }
            }
            if (!hasCompletedValue) {
                formulaArray.add("_");
            }
        }
        return formulaArray;
    }

    /**
     * Returns true when there is nothing to evaluate, so chain-mode callers can go ahead;
     * otherwise it returns the result of evaluateAllTerms.
     */
    public boolean evaluateAllTermsIfNeeded() {
        if (hasEquationToEvaluate()) {
            return evaluateAllTerms();
        } else {
            return true;
        }
    }

    /**
     * True when committed terms or saved outer lists exist, whether or not anything is typed.
     */
    public boolean hasMultiTermEquationToEvaluate() {
        return calculationTerms.size() > 0 || chainCalculationTermsStack.size() > 0;
    }

    /**
     * False once a result is finished, even though the result sits in currentTerm, so pressing an
     * operator after a result does not evaluate it again.
     */
    public boolean hasEquationToEvaluate() {
        return !hasCompletedValue && (currentTerm.hasValue() || calculationTerms.size() > 0 || chainCalculationTermsStack.size() > 0);
    }

    /**
     * Pushes the typed term, drops a dangling operator other than '%', then converts the infix
     * list to RPN and evaluates it. On success currentTerm becomes the numeric result, the list is
     * emptied and true is returned. hasCompletedValue is not set here; populateCompletedValue sets
     * it.
     */
    public boolean evaluateAllTerms() {
        boolean result = false;
        Log.d("FC", "currentTerm: " + currentTerm.toString() + " calcTerms.size: " + calculationTerms.size());
        pushCurrentTerm();
        // With nothing committed and nothing typed there is nothing to evaluate, and false is
        // returned.
        if (calculationTerms.size() != 0) {
            EquationTerm term = calculationTerms.get(calculationTerms.size() - 1);
            // A trailing operator such as '+' in 3 + is removed from calculationTerms itself, even
            // if evaluation then fails; '%' stays as a postfix operator.
            if (term.isOperator() && !term.getString().equals("%")) {
                calculationTerms.remove(calculationTerms.size() - 1);
            }
            List<EquationTerm> infixTerms = generateInfixTerms();
            List<EquationTerm> rpnTerms = ReversePolishNotationCalculator.convertInfixTerms(infixTerms);
            EquationTerm evaluated = ReversePolishNotationCalculator.evaluateRPNTerms(rpnTerms);

            // A null result means the list could not be evaluated. If the last committed term is a
            // number, it returns to currentTerm so entry can continue, and false is returned.
            if (evaluated == null) {
                EquationTerm lastCalculationTerm = getLastCalculationTerm();
                if (lastCalculationTerm.isIdentifier()) {
                    currentTerm = lastCalculationTerm;
                    calculationTerms.remove(calculationTerms.size() - 1);
                }
            } else {
                currentTerm = new EquationTerm(evaluated.getNumber());
                calculationTerms.clear();
                result = true;
            }

        }
        return result;
    }

    /**
     * Prepare the calculationTerms to be easily converted to Reverse Polish Notation,
     * i.e. turn negatives into subtractions from zero.
     *
     * @return the equation terms in a Reverse Polish Notation-friendly format.
     */
    public List<EquationTerm> generateInfixTerms() {
        // Numeric terms pass through unchanged. A string term that starts with '-' but is not the
        // minus operator becomes ( 0 - rest ), so 3 x -5 becomes 3 x ( 0 - 5 ) = -15. Empty
        // strings are dropped.
        List<EquationTerm> infixTerms = new LinkedList<>();

        for (EquationTerm term : getCalculationTerms()) {
            if (term.hasNumber()) {
                infixTerms.add(term);
            } else {
                if (!"-".equals(term.getString())) {
                    if (term.getString().startsWith("-")) {
                        infixTerms.add(new EquationTerm("("));
                        infixTerms.add(new EquationTerm("0"));
                        infixTerms.add(new EquationTerm("-"));
                        EquationTerm positiveTerm = new EquationTerm(term.getString().substring(1));
                        infixTerms.add(positiveTerm);
                        infixTerms.add(new EquationTerm(")"));
                        continue;
                    }
                }
                if (term.getString().length() > 0) {
                    infixTerms.add(term);
                }
            }
        }
        return infixTerms;
    }

    /**
     * Used by the bond register methods: two coupons a year when on, one when off.
     */
    public void toggleSemiAnnualvsAnnualMode() {
        isUsingBondSemiAnnualMode = !isUsingBondSemiAnnualMode;
    }

    public void toggleDMYvsMDYMode() {
        isUsingDMYDateFormatMode = !isUsingDMYDateFormatMode;
    }

    /**
     * When on, bond math and calculateNumDaysBetween(Date, Date) use 30/360 day counts instead of
     * actual days.
     */
    public void toggle360vsActualMode() {
        isUsingBond360Mode = !isUsingBond360Mode;
    }

    public void toggleAlgebraicVsChainMode() {
        if (isUsingChainMode) {
            switchToAlgebraicMode();
        } else {
            switchToChainMode();
        }
    }

    /**
     * Resets the saved outer lists but keeps calculationTerms, the current term and the history;
     * setUsingChainMode changes the flag without this reset.
     */
    public void switchToChainMode() {
        chainCalculationTermsStack = new LinkedList<>();
        isUsingChainMode = true;
    }

    public void switchToAlgebraicMode() {
        chainCalculationTermsStack = new LinkedList<>();
        isUsingChainMode = false;
    }

    // Begin clear methods

    // clear methods for registers
    public void clearCostPriceRegisters() {
        // Zeroes the registers rather than nulling them, so the cost/price formulas can unbox them
        // afterwards. With cost or price at 0, the double divisions give infinity or NaN rather
        // than an exception.
        setRegisterCost(0.0);
        setRegisterPrice(0.0);
        setRegisterMargin(0.0);
        setRegisterMarkup(0.0);
    }

    /**
     * getCashFlowSeries returns null until setCashFlowSeries runs again.
     */
    public void clearCashflowRegisters() {
        this.cashFlowSeries = null;
    }

    /**
     * The memory register starts null and becomes 0.0 here.
     */
    public void clearMemoryRegister() {
        this.registerM = 0.0;
    }

    /**
     * After this, getStatisticalSeries rebuilds the series with one empty point.
     */
    public void clearStatistical() {
        this.statisticalSeries = null;
    }

    public void clearBreakevenRegisters() {
        this.registerBreakevenUnits = 0.0;
        this.registerBreakevenSalesPrice = 0.0;
        this.registerBreakevenVariableCost = 0.0;
        this.registerBreakevenFixedCost = 0.0;
        this.registerBreakevenProfit = 0.0;
    }

    /**
     * Resets to a redemption value of 100, zero coupon, price, yield and accrued interest, and
     * equal settlement and maturity dates. With equal dates, couponDaysSurroundingSettlementDate
     * finds zero coupon periods.
     */
    public void clearBondRegisters() {
        this.registerBondCall = 100.0;
        this.registerBondCPN = 0.0;
        // Parsed through the current date mode, so the result is null if the string does not match
        // the pattern. Settlement then shares the same Date object.
        this.registerBondDateMaturity = dateFromCalculatorDateString("1.012010");
        this.registerBondDateSettlement = this.registerBondDateMaturity;
        this.registerBondPrice = 0.0;
        this.registerBondYTM = 0.0;
        this.registerBondAccInt = 0.0;
    }

    public void clearK() {
        setEquationTermsK(null);
    }

    /**
     * Fills only the null TVM registers with 0.0 and leaves set values untouched.
     */
    public void updateNilRegistersToZero() {
        Double zero = 0.0D;
        if (registerN == null) registerN = zero;
        if (registerIYR == null) registerIYR = zero;
        if (registerPV == null) registerPV = zero;
        if (registerPMT == null) registerPMT = zero;
        if (registerFV == null) registerFV = zero;
    }

    /**
     * Plain assignments that, unlike setRegisterN and the other register setters, leave the
     * uneven-cash-flow flag unchanged.
     */
    public void updateN(Double value) {
        registerN = value;
    }

    public void updateIYR(Double value) {
        registerIYR = value;
    }

    public void updatePV(Double value) {
        registerPV = value;
    }

    public void updatePMT(Double value) {
        registerPMT = value;
    }

    public void updateFV(Double value) {
        registerFV = value;
    }

    /**
     * Zeroes the five TVM registers and the effective rate; periods per year and payment timing
     * are kept.
     */
    public void clearTVMRegisters() {
        registerN = 0.0;
        registerIYR = 0.0;
        registerPV = 0.0;
        registerPMT = 0.0;
        registerFV = 0.0;

        registerEffectiveIYR = 0.0;
    }

    /**
     * Replaces the list with twenty 0.0 entries and returns it, so valid indexes are then 0 to 19.
     */
    public List<Double> initNumberedRegisters() {
        final int numRegisters = 20;
        numberedRegisters = new ArrayList<>(numRegisters);
        for (int i = 0; i < numRegisters; i++) {
            numberedRegisters.add(0d);
        }
        return numberedRegisters;
    }

    /**
     * Reflects setNumberedRegisters, which may install a list of another length.
     */
    public int countOfNumberedRegisters() {
        return this.numberedRegisters.size();
    }

    public Double objectInNumberedRegistersAtIndex(int index) {
        return this.numberedRegisters.get(index);
    }

    // End clearMethods

    // Begin statistics methods

    public double calculatePercentChangeBetweenValue(double oldValue, double newValue) {
        // Percent change relative to the old value: 80 to 100 gives 25, and 100 to 80 gives -20.
        // An old value of 0 gives infinity or NaN, since the division is done in doubles.
        double percentChange = ((newValue - oldValue) / oldValue) * 100;
        return percentChange;
    }

    // End statistics methods

    // Begin cost/markup methods

    public double calculateMarkupFromCostPrice() {
        // Markup is profit over cost: cost 80 and price 100 give 25. The registers are unboxed, so
        // a null register throws NullPointerException.
        double price = registerPrice;
        double cost = registerCost;
        double markUp = ((price - cost) / cost) * 100;
        return markUp;
    }

    /**
     * Margin is profit over price: cost 80 and price 100 give 20.
     */
    public double calculateMarginFromCostPrice() {
        double price = registerPrice;
        double cost = registerCost;
        double margin = ((price - cost) / price) * 100;
        return margin;
    }

    /**
     * Inverse of the margin formula: price 100 and margin 20 give 100 - 20 = 80.
     */
    public double calculateCostFromMarginPrice() {
        double price = registerPrice;
        double margin = registerMargin;
        double cost = price - ((margin * price) / 100);
        return cost;
    }

    /**
     * Inverse of the markup formula: price 100 and markup 25 give 10000 / 125 = 80.
     */
    public double calculateCostFromMarkupPrice() {
        double price = registerPrice;
        double markup = registerMarkup;
        double cost = (100 * price) / (100 + markup);
        return cost;
    }

    /**
     * Solves margin = (price - cost)/price for price: cost 80 and margin 20 give -80 / (0.2 - 1) =
     * 100. A margin of 100 divides by zero.
     */
    public double calculatePriceFromMarginCost() {
        double cost = registerCost;
        double margin = registerMargin;
        double price = -1 * cost / ((margin / 100.) - 1);
        return price;
    }

    /**
     * Cost 80 and markup 25 give 80 x 1.25 = 100.
     */
    public double calculatePriceFromMarkupCost() {
        double cost = registerCost;
        double price = cost * ((registerMarkup / 100.) + 1);
        return price;
    }

    // End cost/markup methods

    // Begin TVM methods

    public double calculateEffectiveYearlyRate() {
        // Compounds the nominal rate over the periods per year: 12% with 12 periods gives 1.01^12
        // - 1 = 12.6825%. A null I/Y register counts as 0.
        double nominalPercentage = 0;
        if (registerIYR != null) nominalPercentage = registerIYR;
        double periodicPercentage = nominalPercentage / (100 * numPeriodsPerYear);
        double effectivePercentage = (Math.pow((1 + periodicPercentage), numPeriodsPerYear) - 1) * 100;

        return effectivePercentage;
    }

    /**
     * Inverse of calculateEffectiveYearlyRate. With 12 periods, 12.6825% effective gives
     * 1.126825^(1/12) = 1.01, which is 12% nominal. A null effective register counts as 0.
     */
    public double calculateNominalYearlyRate() {
        double effectivePercentage = 0;
        if (registerEffectiveIYR != null) effectivePercentage = registerEffectiveIYR;
        double exponent = 1 / numPeriodsPerYear;
        double termA = Math.pow((effectivePercentage / 100.) + 1, exponent);
        double nominalPercentage = numPeriodsPerYear * 100 * (termA - 1);

        return nominalPercentage;
    }

    /**
     * Flips between the two timing values; any other value set through the setter becomes 0, the
     * end of period.
     */
    public void togglePaymentBeginningOrEnd() {
        if (paymentAtBeginningOrEndOfPeriod == 0) {
            paymentAtBeginningOrEndOfPeriod = 1;
        } else {
            paymentAtBeginningOrEndOfPeriod = 0;
        }
    }

    /**
     * Solves the TVM equation for N, with i the periodic rate and T the timing value: N =
     * ln((PMT(1 + iT) - FV i) / (PMT(1 + iT) + PV i)) / ln(1 + i). Take 12% with 12 periods a
     * year, PV 1000, PMT -100, FV 0 and end timing: ln(-100 / -90) / ln(1.01) = 10.59. A negative
     * ratio makes the log NaN.
     */
    public double calculateNumPeriods(double percentageYearlyRate, double presentValue, double payment, double futureValue) {

        double yearlyRate = percentageYearlyRate / 100.;
        double periodicRate = yearlyRate / numPeriodsPerYear;
        double numPeriods = 0;

        // At a zero rate, N is the amount to cover divided by the payment: PV 1000 and PMT -100
        // give 10. A zero payment leaves N at 0.
        if (isDoubleValueEqualTo(percentageYearlyRate, 0)) {
            if (!isDoubleValueEqualTo(payment, 0)) {
                numPeriods = -(futureValue + presentValue) / payment;
            }
        } else {
            double termA = (-1 * futureValue * periodicRate + payment + periodicRate * payment *
                    paymentAtBeginningOrEndOfPeriod);
            double interestAmount = periodicRate * presentValue;
            double termB = payment + interestAmount + payment * periodicRate *
                    paymentAtBeginningOrEndOfPeriod;
            double numerator = termA / termB;
            double logOfNumerator = Math.log(numerator);
            double denominator = Math.log(1 + periodicRate);

            numPeriods = logOfNumerator / denominator;
        }
        return numPeriods;
    }

    /**
     * Guesses which side of zero the rate lies on by comparing money in with money out. With PV
     * effectively 0, payments larger than FV mean a negative rate: N 10, PMT -100 and FV 900 give
     * 1000 - 900 > 0, so -1. Otherwise |PV| is compared with |N x PMT + FV|: PV 1000, N 10 and PMT
     * -110 give 1100 > 1000, so +1, and an equal total gives 0.
     */
    private int determineSignOfIYR(double numPeriods, double presentValue, double payment, double futureValue) {
        final double pv0Delta = 1e-8;

        double absolutePresentValue = Math.abs(presentValue);
        int sign;
        if (pv0Delta > absolutePresentValue) {
            double difference = Math.abs(numPeriods * payment) - Math.abs(futureValue);
            if (difference > pv0Delta) {
                sign = -1;
            } else if (difference < -pv0Delta) {
                sign = 1;
            } else {
                sign = 0; // PV=0 -- calculated limit of IYR goes to zero as n approaches infinity
            }
        } else { // presentValue is non-zero
            // if moneyIn > moneyOut, then we have a positive IYR, otherwise negative IYR
            double allFutureMoney = Math.abs(numPeriods * payment + futureValue);
            if (absolutePresentValue < allFutureMoney) {
                sign = 1;
            } else if (absolutePresentValue > allFutureMoney) {
                sign = -1;
            } else {
                sign = 0;
            }
        }
        return sign;
    }

    /**
     * Finds an I/Y window that brackets the target PV and then narrows it. The window [current,
     * current + increment] moves in the direction from determineSignOfIYR, and a zero or negative
     * sign searches downward. While the PVs at the two ends do not straddle the target, the window
     * slides to its top and doubles: starting from 0 with width 40 it covers [0, 40], then [40,
     * 120], then [120, 280]. After at most 50 passes the last guess is returned, and only the
     * infinite-N limit sets isSolution.
     */
    private IYRBisectionResult findIYRWithBisection(double precision, final double startingGuessIYR,
                                                    final double startingBracketWidth, double numPeriods,
                                                    double presentValue, double payment, double futureValue,
                                                    double pyr, double pmtAtBeginningOrEnd) {
        IYRBisectionResult result = new IYRBisectionResult();

        result.isSolution = false;
        boolean foundGoodApproximation = false;
        double currentGuessIYR = startingGuessIYR;
        double incrementIYR = startingBracketWidth;
        int signOfIYR = determineSignOfIYR(numPeriods, presentValue, payment, futureValue);
        boolean iyrIsAboveZero;
        if (signOfIYR == 1) {
            iyrIsAboveZero = true;
        } else {
            iyrIsAboveZero = false;
            incrementIYR *= -1;
        }

        int count = 0;
        while (!foundGoodApproximation && count < 50) {
            count++;

            double guessAtTopIYR = currentGuessIYR + incrementIYR;
            double guessAtTopPeriodicIYR = guessAtTopIYR / (100 * pyr);

            // IYR must be greater than -100 * PYR (numPeriods per year)
            if (guessAtTopPeriodicIYR < -1) {
                // IYR = -100% means periodic interest = -1
                guessAtTopIYR = -100 * pyr; // set periodic interest rate to -1
                // When the clamped top is within precision/10 of the bottom there is no window
                // left to search, so the result is NaN.
                if (isDoubleValueEqualToWithinDelta(guessAtTopIYR, currentGuessIYR, precision / 10.)) {
                    result.iyr = Double.NaN;
                    return result;
                }
            }

            // PV at both ends of the window, using the same period count, payment, FV and timing
            // as the target.
            double pvAtBottom = calculatePresentValue(numPeriods, currentGuessIYR, payment, futureValue,
                    pyr, pmtAtBeginningOrEnd);
            double pvAtTop = calculatePresentValue(numPeriods, guessAtTopIYR, payment, futureValue,
                    pyr, pmtAtBeginningOrEnd);

            // check if n is at effective infinity
            if (Double.isInfinite(pvAtBottom) && Double.isInfinite(pvAtTop)) {
                // Both ends are infinite and N is above N_IS_INFINITY_LIMIT. A positive rate then
                // takes the closed-form limit and reports it as a solution, while a negative one
                // gives NaN. With a smaller N, the loop goes on to the bracket test.
                if (numPeriods > N_IS_INFINITY_LIMIT) {
                    if (iyrIsAboveZero) {
                        // IRR = periodic limit annualized
                        result.isSolution = true;

                        double periodicRateLimit = calculatePeriodicRateAsNApproachesInfinity(presentValue, payment,
                                futureValue, signOfIYR, pmtAtBeginningOrEnd);

                        result.iyr = periodicRateLimit * 100 * pyr;
                        return result;
                    } else {
                        result.iyr = Double.NaN;
                        return result;
                    }
                }
            } else if (Double.isNaN(pvAtBottom) && Double.isNaN(pvAtTop)) {
                // can't search anymore
                result.iyr = Double.NaN;
                return result;
            } else if (Double.isNaN(pvAtBottom) || Double.isNaN(pvAtTop)) {
                // move away from the undefined side
                if (Double.isNaN(pvAtBottom)) {
                    // Only one end is NaN. If it is the bottom, the bottom moves up half a step;
                    // in either case the step halves and the loop retries.
                    currentGuessIYR = incrementIYR / 2 + currentGuessIYR;
                }
                incrementIYR /= 2.0;
                continue;
            }

            // check if pv is bounded by pvAtBottom and pvAtTop
            if ((pvAtBottom <= presentValue && presentValue <= pvAtTop) ||
                    (pvAtBottom >= presentValue && presentValue >= pvAtTop)) {
                // we found a good window to start bisecting
                double guessAtHalf = incrementIYR / 2.0 + currentGuessIYR;
                // The target lies between the two end values in one order or the other, since PV
                // may rise or fall with the rate. The midpoint PV decides which half to keep.
                double pvAtHalf = calculatePresentValue(numPeriods, guessAtHalf, payment, futureValue,
                        pyr, pmtAtBeginningOrEnd);

                // Once the window is narrower than precision (10 points from the caller), the
                // midpoint is taken and the search stops.
                if (Math.abs(incrementIYR) < precision) {
                    // converged on a good approx. tolerance size window
                    currentGuessIYR = guessAtHalf;
                    foundGoodApproximation = true;
                }

                // else bisect into the window
                incrementIYR /= 2.0;

                // The bottom moves to the midpoint when the target lies between the midpoint and
                // top values; otherwise the halved window keeps its bottom.
                if (pvAtHalf <= presentValue && presentValue <= pvAtTop) {
                    currentGuessIYR = guessAtHalf;
                }
            } else {
                // shift the window and double the bracket length
                currentGuessIYR = guessAtTopIYR;
                incrementIYR *= 2.0;
            }
        }

        // Reached on convergence or after 50 passes; the caller uses the value as the starting
        // guess for Newton steps.
        result.iyr = currentGuessIYR;
        return result;
    }

    /**
     * Determines if it's possible to calculate an annualized periodic interest rate,
     * i.e. if there is both incoming and outgoing money.
     */
    public boolean hasPossibleIYRSolution(double pv, double pmt, double fv) {
        // if all inputs are positive or all are negative, then interest % would be infinite
        boolean result;

        // Needs at least one strictly negative and one strictly positive amount among PV, PMT and
        // FV, and zeros count as neither. PV -1000, PMT 0, FV 1200 gives true; PV 1000, PMT 100,
        // FV 0 gives false.
        boolean hasNegative;
        if (pv < 0 || pmt < 0 || fv < 0) {
            hasNegative = true;
        } else {
            hasNegative = false;
        }
        boolean hasPositive;
        if (pv > 0 || pmt > 0 || fv > 0) {
            hasPositive = true;
        } else {
            hasPositive = false;
        }
        if (!hasNegative || !hasPositive) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Fills in the stored periods per year and payment timing.
     */
    public Double calculatePercentageYearlyRate(double numPeriods, double targetPV,
                                                double payment, double futureValue) {
        return calculatePercentageYearlyRate(numPeriods, targetPV, payment, futureValue,
                numPeriodsPerYear, paymentAtBeginningOrEndOfPeriod);
    }

    public Double calculatePercentageYearlyRate(double numPeriods, double targetPV,
                                                double payment, double futureValue, double pyr,
                                                double pmtAtBeginningOrEnd) {
        /*
         * Find the annualized periodic rate that gets PV.
         *
         *   (1) If PV and FV = 0, no money is exchanged, so the rate is undefined.
         *   (2) If |FV| = |PV| and there is no payment, no interest accrues, so IYR=0%.
         */

        Double result;

        if (isDoubleValueEqualTo(futureValue, 0) && isDoubleValueEqualTo(targetPV, 0))
            // (1) undefined for no PV and no FV
            result = Double.NaN;
        else if (isDoubleValueEqualTo(Math.abs(futureValue) - Math.abs(targetPV), 0) &&
                isDoubleValueEqualTo(payment, 0))
            // (2) no interest accumulated, IYR=0%
            result = 0.0;
        else {
            // First tries the limit rate for infinite N, which is accepted when PV at that rate
            // matches the target within 1e-7. For PV 1000, PMT -110, FV 0 and end timing, the
            // limit is 0.11 a period, or 132% a year at 12 periods.
            int signOfIYR = determineSignOfIYR(numPeriods, targetPV, payment, futureValue);
            Double periodicLimit = calculatePeriodicRateAsNApproachesInfinity(targetPV, payment,
                    futureValue, signOfIYR,
                    pmtAtBeginningOrEnd);
            double iyrLimit = periodicLimit * 100 * pyr;

            Double pvAtLimitOfIYR = calculatePresentValue(numPeriods, iyrLimit, payment, futureValue,
                    pyr, pmtAtBeginningOrEnd);

            if (isDoubleValueEqualTo(pvAtLimitOfIYR, targetPV)) {
                result = iyrLimit;
            } else {
                // must do something iterative
                int numDefaultIterations = 100;
                int iterationIndex = 0;

                double currentPV = 0;

                boolean solutionIsAcceptable = false;
                // The bracket search stops once its window is narrower than 10 percentage points,
                // and Newton steps then refine the rate.
                double bisectionGuessingPrecision = 10;

                // A) Find a good starting point for Newton's method using bisection
                IYRBisectionResult startingGuessIYRResult = findIYRWithBisection(bisectionGuessingPrecision,
                        0, 40, numPeriods, targetPV, payment,
                        futureValue, pyr, pmtAtBeginningOrEnd);
                boolean resultIsSolution = startingGuessIYRResult.isSolution;
                final double startingGuessIYR = startingGuessIYRResult.iyr;
                // NaN from the search ends the solve, and an infinite-N solution is returned as it
                // is.
                if (Double.isNaN(startingGuessIYR)) {
                    result = Double.NaN;
                } else if (resultIsSolution) {
                    result = startingGuessIYR;
                } else {
                    // B) use Newton's method to converge on the guess
                    double guessLowerBoundIYR = startingGuessIYR - bisectionGuessingPrecision;
                    // Newton guesses are kept within 10 points either side of the bracket result,
                    // so a step that overshoots lands on a bound.
                    double guessUpperBoundIYR = startingGuessIYR + bisectionGuessingPrecision;
                    // The solve is accepted when PV lies within 0.0001 of the target.
                    double pvTolerance = .0001;
                    double guessPeriodic = startingGuessIYR / (100 * pyr);

                    // Up to 100 Newton steps on the periodic rate. The loop ends early once PV is
                    // within tolerance or two successive annual rates agree to nine decimals.
                    for (iterationIndex = 0; iterationIndex < numDefaultIterations &&
                            !solutionIsAcceptable;
                         iterationIndex++) {
                        double guessIYR = guessPeriodic * 100 * pyr;
                        // present value is undefined at a periodic rate of 0
                        if (!isDoubleValueEqualTo(guessPeriodic, 0)) {
                            currentPV = calculatePresentValue(numPeriods, guessIYR, payment, futureValue, pyr,
                                    pmtAtBeginningOrEnd);
                        }
                        // At a zero guess, currentPV keeps the value from the previous step, which
                        // is 0 on the first step.
                        if (isDoubleValueEqualToWithinDelta(currentPV, targetPV, pvTolerance)) {
                            solutionIsAcceptable = true;
                        }
                        // first derivative of pv at guessIYR
                        double slopeTangentToPVGraph = calculateDerivativePresentValue(numPeriods, guessPeriodic,
                                payment, futureValue, pmtAtBeginningOrEnd);
                        // Newton step: next = guess - (PV(guess) - target) / slope.
                        double nextGuessPeriodic = calculateNextPeriodicRateGuess(slopeTangentToPVGraph, guessPeriodic,
                                currentPV, targetPV);
                        double nextGuessIYR = nextGuessPeriodic * 100 * pyr;
                        // keep the next guess within the bisection bounds
                        if (Double.isNaN(nextGuessPeriodic) || nextGuessIYR < guessLowerBoundIYR) {
                            // out of bounds
                            nextGuessPeriodic = guessLowerBoundIYR / (100 * pyr);
                        } else if (nextGuessIYR > guessUpperBoundIYR) {
                            nextGuessPeriodic = guessUpperBoundIYR / (100 * pyr);
                        }
                        // Agreement to nine decimals also counts as convergence, which includes a
                        // guess that stays pinned at the same bound.
                        if (areRoundedDoublesEqual(guessIYR, nextGuessIYR)) {
                            solutionIsAcceptable = true;
                        }
                        guessPeriodic = nextGuessPeriodic;
                    }

                    // Kept for getNumCalculationIterations.
                    numCalculationIterations = iterationIndex;

                    if (solutionIsAcceptable) {
                        double foundInterestRate = guessPeriodic;
                        // Converts the periodic rate back to an annual percent: 0.01 with 12
                        // periods gives 12.
                        result = 100 * foundInterestRate * pyr;
                    } else {
                        result = Double.NaN;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Compares at nine decimals: 12.0000000004 and 12.0000000001 both format as 12.000000000 and
     * count as equal.
     */
    private boolean areRoundedDoublesEqual(double value, double otherValue) {
        String valueString = this.precisionFormatter.format(value);
        String otherValueString = this.precisionFormatter.format(otherValue);
        return valueString.equals(otherValueString);
    }

    /**
     * Limit of the periodic rate as N grows without bound. For a positive sign it is -PMT / (T x
     * PMT + PV), so PV 1000, PMT -110 and end timing give 0.11. A negative sign uses FV in place
     * of PV, and a zero sign gives 0.
     */
    private double calculatePeriodicRateAsNApproachesInfinity(final double presentValue, final double payment,
                                                              final double futureValue, int signOfIYR,
                                                              final double pmtAtBeginningOrEndOfPeriod) {
        // as N->infinity, IRR->-payment/(pmtTimingFactor*payment + PV)
        double periodicRate;
        if (signOfIYR == 1) {
            periodicRate = -1 * payment / (pmtAtBeginningOrEndOfPeriod * payment + presentValue);
        } else if (signOfIYR == -1) {
            periodicRate = -1 * payment / (pmtAtBeginningOrEndOfPeriod * payment + futureValue);
        } else {
            periodicRate = 0;
        }
        return periodicRate;
    }

    /**
     * Fills in the stored periods per year and payment timing.
     */
    public double calculatePresentValue(double numPeriods, double percentageYearlyRate, double payment,
                                        double futureValue) {
        return calculatePresentValue(numPeriods, percentageYearlyRate, payment, futureValue,
                numPeriodsPerYear, paymentAtBeginningOrEndOfPeriod);
    }

    /**
     * PV = -(1 + i)^-N ( PMT (1 + iT) ((1 + i)^N - 1) / i + FV ), so inflows and outflows carry
     * opposite signs. For N 10, i 0.01, PMT -100, FV 0 and end timing: 1.01^10 = 1.104622, the
     * bracket is -1046.22, and PV = 947.13.
     */
    public double calculatePresentValue(double numPeriods, double percentageYearlyRate, double payment,
                                        double futureValue, final double pyr, final double pmtAtBeginningOrEnd) {

        double periodicRate = periodicRateFromYearlyPercentageRate(percentageYearlyRate, pyr);
        double presentValue;
        // At a zero rate PV is the plain sum: N 10, PMT -100 and FV 0 give 1000.
        if (isDoubleValueEqualTo(percentageYearlyRate, 0)) {
            presentValue = -1 * futureValue - numPeriods * payment;
        } else {
            double rateToPowerNegNumPeriods = Math.pow(1 + periodicRate, -1 * numPeriods);
            double rateToPowerNumPeriods = Math.pow(1 + periodicRate, numPeriods);

            presentValue = -1 * rateToPowerNegNumPeriods *
                    ((-1 + rateToPowerNumPeriods) *
                            payment * (1 + periodicRate * pmtAtBeginningOrEnd) / periodicRate + futureValue);
        }
        return presentValue;
    }

    /**
     * Fills in the stored periods per year and payment timing.
     */
    public double calculatePayment(double numPeriods, double percentageYearlyRate,
                                   double presentValue, double futureValue) {
        return calculatePayment(numPeriods, percentageYearlyRate, presentValue, futureValue,
                numPeriodsPerYear, paymentAtBeginningOrEndOfPeriod);
    }

    /**
     * PMT = -i (FV + q PV) / ((q - 1)(1 + iT)) with q = (1 + i)^N. For N 12, i 0.01, PV 1000 and
     * FV 0: q = 1.126825 and PMT = -11.26825 / 0.126825 = -88.85.
     */
    public double calculatePayment(double numPeriods, double percentageYearlyRate,
                                   double presentValue, double futureValue, double pyr,
                                   double pmtAtBeginningOrEnd) {
        double periodicRate = periodicRateFromYearlyPercentageRate(percentageYearlyRate, pyr);
        double payment = 0.0;

        // At a zero rate the payment spreads PV + FV evenly, so PV 1200 over N 12 gives -100. N of
        // 0 leaves the payment at 0.
        if (isDoubleValueEqualTo(percentageYearlyRate, 0)) {
            if (!isDoubleValueEqualTo(numPeriods, 0)) {
                payment = -(futureValue + presentValue) / numPeriods;
            }
        } else {
            double q = Math.pow(1 + periodicRate, numPeriods);
            double qPV = q * presentValue;
            double fvPlusQPV = futureValue + qPV;
            double interestFVPlusQPV = periodicRate * fvPlusQPV;
            payment = -1 * interestFVPlusQPV /
                    ((-1 + q) * (1 + periodicRate * pmtAtBeginningOrEnd));
        }
        return payment;
    }

    /**
     * Fills in the stored periods per year and payment timing.
     */
    public double calculateFutureValue(double numPeriods, double percentageYearlyRate,
                                       double presentValue, double payment) {
        return calculateFutureValue(numPeriods, percentageYearlyRate, presentValue, payment, numPeriodsPerYear,
                paymentAtBeginningOrEndOfPeriod);
    }

    /**
     * Converts the yearly percent to a periodic rate and delegates.
     */
    public double calculateFutureValue(double numPeriods, double percentageYearlyRate,
                                       double presentValue, double payment, double pyr,
                                       double pmtAtBeginningOrEnd) {
        double periodicRate = periodicRateFromYearlyPercentageRate(percentageYearlyRate, pyr);
        return calculateFutureValueWithPeriodicRate(numPeriods, periodicRate, presentValue, payment, pyr,
                pmtAtBeginningOrEnd);

    }

    public double calculateFutureValueWithPeriodicRate(double numPeriods, double periodicRate,
                                                       double presentValue, double payment) {
        return calculateFutureValueWithPeriodicRate(numPeriods, periodicRate, presentValue, payment,
                numPeriodsPerYear, paymentAtBeginningOrEndOfPeriod);
    }

    public double calculateFutureValueWithPeriodicRate(double numPeriods, double periodicRate,
                                                       double presentValue, double payment,
                                                       double pyr, double pmtAtBeginningOrEnd) {

        double futureValue;
        // FV = -q PV - (q - 1) PMT (1 + iT) / i with q = (1 + i)^N, so PV -1000, N 12, i 0.01 and
        // PMT 0 give 1126.83. At a zero periodic rate FV is -N x PMT - PV.
        if (isDoubleValueEqualTo(periodicRate, 0)) {
            futureValue = -1 * numPeriods * payment - presentValue;
        } else {
            double q = Math.pow(1 + periodicRate, numPeriods);
            double negQPV = -1 * q * presentValue;
            double minusOnePlusQ = -1 + q;
            double beginOrEndPaymentPrincipalInterest = (1 + periodicRate * pmtAtBeginningOrEnd);
            futureValue = negQPV - minusOnePlusQ * payment * beginOrEndPaymentPrincipalInterest / (periodicRate);
        }
        return futureValue;
    }

    /**
     * returns the slope for the line tangent to the curve that results when graphing periodicRate vs PV
     *
     * @param periodicRate the guess for the periodic rate
     * @return the slope for the line tangent to the curve that results when graphing periodicRate vs PV
     */
    private double calculateDerivativePresentValue(double numPeriods, double periodicRate, double payment,
                                                   double futureValue,
                                                   final double pmtAtBeginningOrEnd) {
        // Derivative of calculatePresentValue with respect to the periodic rate, taken term by
        // term. pmtTermA comes from the timing factor (1 + iT), pmtTermB from 1/i, pmtTermC from
        // (1 + i)^-N in the payment part, and fvTerm from FV (1 + i)^-N. A rate of 0 makes 1/i
        // infinite.
        double oneOverRate = 1 / periodicRate;
        double oneOverRateSquared = 1 / Math.pow(periodicRate, 2);
        double oneOverRateTerm = 1 / Math.pow((1 + periodicRate), numPeriods);
        double oneOverRateNPlusOne = 1 / Math.pow((1 + periodicRate), (1 + numPeriods));
        double beginOrEndPaymentPrincipalInterest = 1 + periodicRate * pmtAtBeginningOrEnd;
        double pmtTermA = pmtAtBeginningOrEnd * payment * oneOverRate * (1 - oneOverRateTerm);
        double pmtTermB = beginOrEndPaymentPrincipalInterest * payment * -1 * oneOverRateSquared *
                (1 - oneOverRateTerm);
        double pmtTermC = beginOrEndPaymentPrincipalInterest * payment * oneOverRate *
                numPeriods * oneOverRateNPlusOne;
        double fvTerm = futureValue * numPeriods * oneOverRateNPlusOne;

        double derivative = -1 * (pmtTermA + pmtTermB + pmtTermC) + fvTerm;

        return derivative;
    }

    /**
     * A zero slope gives an infinite or NaN guess. The caller moves NaN and out-of-range guesses
     * onto its bounds.
     */
    private Double calculateNextPeriodicRateGuess(double slope, double oldGuess,
                                                  double calculatedPV, double desiredPV) {
        // Newton's method
        double betterGuess = oldGuess - (calculatedPV - desiredPV) / slope;
        return betterGuess;
    }

    /**
     * Takes the year from the latest number term and returns null when there is none. In the
     * result, x is that year's depreciation and y the remaining depreciable value.
     */
    public ResultPair calculateDepreciationStraightLine() {
        final ResultPair resultPair;
        EquationTerm term = latestNumberTerm();
        if (term != null) {
            resultPair = calculateDepreciationStraightLineForYear(term.getNumber());
        } else {
            resultPair = null;
        }
        return resultPair;
    }

    public ResultPair calculateDepreciationStraightLineForYear(double year) {
        // Reads the N, PV and FV registers, unboxed, and copies the remaining value into
        // registerSwap.
        ResultPair resultPair = calculateDepreciationStraightLineForYear(year, this.registerN, this.registerPV, this.registerFV);
        if (resultPair != null) {
            registerSwap = resultPair.y;
        }
        return resultPair;
    }

    /**
     * Straight-line: (PV - FV)/N a year, with a remaining value that excludes the salvage FV. PV
     * 10000, FV 1000 and N 5 give 1800 a year, and year 2 leaves 9000 - 3600 = 5400. A fractional
     * year is truncated, a year past N gives (0, 0), and N ≤ 0 gives null.
     */
    public ResultPair calculateDepreciationStraightLineForYear(double year, double n, double pv, double fv) {
        final ResultPair pair;
        if (year > n) {
            pair = new ResultPair();
            pair.x = 0d;
            pair.y = 0d;
        } else if (n > 0) {
            // straight line depreciation
            double depreciation = (pv - fv) / n;
            int yearNum = (int) year;
            double remainingDepreciableValue = pv - fv - (yearNum * depreciation);
            // If the remainder goes negative, the year takes only what was left after the previous
            // year, and the remainder becomes 0.
            if (remainingDepreciableValue < 0D) {
                double remainingDepreciableValueLastYear = pv - fv - ((yearNum - 1) * depreciation);
                depreciation = remainingDepreciableValueLastYear;
                remainingDepreciableValue = 0D;
            }
            pair = new ResultPair();
            pair.x = depreciation;
            pair.y = remainingDepreciableValue;
        } else {
            pair = null;
        }
        return pair;
    }

    /**
     * Takes the year from the latest number term and returns null when there is none.
     */
    public ResultPair calculateDepreciationSumOfYears() {
        ResultPair resultPair = null;
        EquationTerm term = latestNumberTerm();
        if (term != null) {
            resultPair = calculateDepreciationSumOfYearsForYear(term.getNumber());
        }
        return resultPair;
    }

    public ResultPair calculateDepreciationSumOfYearsForYear(double year) {
        ResultPair resultPair = calculateDepreciationSumOfYearsForYear(year, this.registerN, this.registerPV, this.registerFV);
        if (resultPair != null) {
            registerSwap = resultPair.y;
        }
        return resultPair;
    }

    /**
     * Sum-of-years'-digits: year k takes (PV - FV)(N - k + 1) / (N(N + 1)/2). For PV 10000, FV
     * 1000 and N 5, the sum is 15, so year 1 takes 3000 and year 2 takes 2400, leaving 3600. N ≤ 0
     * gives null.
     */
    public ResultPair calculateDepreciationSumOfYearsForYear(double year, double n, double pv, double fv) {
        final ResultPair pair;
        if (n > 0) {
            int finalYearNum = (int) year;
            // Years past N are capped at N + 1, where the factor N - k + 1 is 0 for a whole N, so
            // that year's depreciation is 0.
            if (finalYearNum > n) {
                finalYearNum = (int) n + 1;
            }

            double sumOfYears = n * ((1 + n) / 2.0);
            double depreciation = 0D;
            double remainingDepreciableValue = pv - fv;

            // Replays each year up to the target so the remainder is correct for that year, and
            // clamps a year that would overshoot.
            for (int yearNum = 1; yearNum <= finalYearNum; yearNum++) {
                depreciation = ((pv - fv) / sumOfYears) * (n - yearNum + 1d);
                double remainingDepreciableValueAfterThisYear = remainingDepreciableValue - depreciation;
                if (remainingDepreciableValueAfterThisYear < 0D) {
                    depreciation = remainingDepreciableValue;
                    remainingDepreciableValueAfterThisYear = 0D;
                }
                Log.d("FC", String.format("depreciation: %.2f\tbalance: %.2f", depreciation, remainingDepreciableValueAfterThisYear));
                remainingDepreciableValue = remainingDepreciableValueAfterThisYear;
            }
            pair = new ResultPair();
            pair.x = depreciation;
            pair.y = remainingDepreciableValue;
        } else {
            pair = null;
        }
        return pair;
    }

    /**
     * Takes the year from the latest number term and returns null when there is none.
     */
    public ResultPair calculateDepreciationDecliningBalance() {
        EquationTerm term = latestNumberTerm();
        Log.d("FC", "DB: term: " + term);
        final ResultPair resultPair;
        if (term != null) {
            Log.d("FB", "DB: Term not null: " + term.getNumber());
            resultPair = calculateDepreciationDecliningBalanceForYear(term.getNumber());
        } else {
            resultPair = null;
        }
        return resultPair;
    }

    public ResultPair calculateDepreciationDecliningBalanceForYear(double year) {
        Log.d("FB", String.format("DB: year=%f n=%s iyr=%s pv=%s fv=%s",
                year, registerN.toString(), registerIYR.toString(), registerPV.toString(), registerFV.toString()));

        // The I/Y register serves as the declining-balance factor; 200, for example, gives a rate
        // of 2/N.
        final ResultPair resultPair = calculateDepreciationDecliningBalanceForYear(year, this.registerN, this.registerIYR, this.registerPV, this.registerFV);

        if (resultPair != null) {
            registerSwap = resultPair.y;
        }

        return resultPair;
    }

    /**
     * Declining balance from the original PV: year k takes (factor/100) PV / N x (1 -
     * factor/100/N)^(k-1), and year N takes whatever remains. For PV 10000, FV 1000, N 5 and
     * factor 200, the rate of 0.4 gives 4000, 2400, 1440, 864, then 296 in year 5, leaving 0.
     * Later years give 0 because the remainder is already 0.
     */
    public ResultPair calculateDepreciationDecliningBalanceForYear(double year, double n, double factor,
                                                                   double pv, double fv) {
        final ResultPair pair;
        if (n > 0) {
            int finalYearOfDepreciation = (int) n;

            int targetYearNum = (int) year;

            double depreciation = 0;
            double remainingDepreciableValue = pv - fv;

            for (int yearNum = 1; yearNum <= targetYearNum; yearNum++) {
                depreciation = ((factor / 100.) * pv / n) *
                        Math.pow(1 - ((factor / 100.) / n), yearNum - 1);
                if (yearNum == finalYearOfDepreciation) {
                    // the final year depreciates whatever value remains
                    depreciation = remainingDepreciableValue;
                }

                // set out of bounds equal to remaining depreciation value, which makes next iteration depreciation 0
                double remainingDepreciableValueAfterThisYear = remainingDepreciableValue - depreciation;
                if (remainingDepreciableValueAfterThisYear < 0) {
                    depreciation = remainingDepreciableValue;
                    remainingDepreciableValueAfterThisYear = 0D;
                }

                Log.d("FC", String.format("depreciation: %.2f   remaining value: %.2f", depreciation, remainingDepreciableValueAfterThisYear));

                remainingDepreciableValue = remainingDepreciableValueAfterThisYear;
            }

            pair = new ResultPair();
            pair.x = depreciation;
            pair.y = remainingDepreciableValue;
        } else {
            pair = null;
        }
        return pair;
    }

    /**
     * Semi-annual mode sets two coupons a year and 360 mode switches to 30/360 counting. The price
     * is also stored in registerBondPrice.
     */
    public double calculateBondPriceFromRegisters() {
        int couponPYR = isUsingBondSemiAnnualMode ? 2 : 1;
        double price = calculateBondPriceForAnnualYield(registerBondYTM, registerBondCPN, registerBondCall,
                couponPYR, registerBondDateSettlement, registerBondDateMaturity,
                !isUsingBond360Mode);
        registerBondPrice = price;
        return price;
    }

    /**
     * Uses the same mode mapping as the price; the called method stores the result in
     * registerBondAccInt.
     */
    public double calculateBondAccruedInterestFromRegisters() {
        int couponPYR = isUsingBondSemiAnnualMode ? 2 : 1;
        double accruedInterest = calculateBondAccruedInterestForAnnualCouponRate(registerBondCPN, registerBondCall,
                couponPYR, registerBondDateSettlement, registerBondDateMaturity,
                !isUsingBond360Mode);
        return accruedInterest;
    }

    /**
     * Accrued interest per 100 face is (A/E)(100 CPN / m). A is the days from the previous coupon
     * to settlement, and E is the days in that coupon period. With a 6% coupon paid twice a year,
     * 60 of 180 days gives (60/180) x 3 = 1. callPrice is not used in this formula.
     */
    public double calculateBondAccruedInterestForAnnualCouponRate(double couponRate,
                                                                  double callPrice, int couponPYR,
                                                                  Date settlementDate, Date maturityDate,
                                                                  boolean usingActualYear) {

        CouponDateResult result = couponDaysSurroundingSettlementDate(settlementDate, maturityDate,
                couponPYR, usingActualYear);
        Date couponDateBeforeSettlement = result.couponDateBefore;
        Date couponDateAfterSettlement = result.couponDateAfter;

        // Definition of accrued interest:
        // (a/e)(CPN/m)

        // a
        double numDaysFromBeginningOfCouponPeriodToSettlementDate =
                calculateNumDaysBetween(couponDateBeforeSettlement, settlementDate, usingActualYear);
        // e
        double numDaysInCouponBracketingSettlementDate = numDaysInCouponPeriodUsingActualYear(usingActualYear, couponPYR, couponDateBeforeSettlement, couponDateAfterSettlement);
        double couponRateReal = couponRate / 100.0;
        double aOverETimesCPNOverM = (numDaysFromBeginningOfCouponPeriodToSettlementDate /
                numDaysInCouponBracketingSettlementDate) *
                (100 * couponRateReal / couponPYR);
        registerBondAccInt = aOverETimesCPNOverM;
        return aOverETimesCPNOverM;
    }

    public CouponDateResult couponDaysSurroundingSettlementDate(Date settlementDate, Date maturityDate,
                                                                int couponPYR, boolean usingActualYear) {
        // step back from maturity one coupon period at a time until reaching the settlement date
        Date couponDate = maturityDate;
        Date previousDate = couponDate;
        // Counts coupon dates after settlement up to maturity. With annual coupons and settlement
        // 14 months before maturity, the loop passes maturity and the date a year before it, and
        // stops two years before maturity. The bracket is then those two earlier dates, and
        // numPeriods is 2. Settlement on or after maturity gives 0 periods, with both dates equal
        // to maturity.
        int numPeriods = 0;
        while (couponDate.after(settlementDate)) {
            previousDate = couponDate;
            numPeriods++;
            // Each coupon date is counted back from maturity itself, so a day of month clamped in
            // a shorter month (28 Feb for a maturity on the 31st) does not carry to earlier coupons.
            couponDate = dateForCouponBeforeDate(maturityDate, couponPYR, usingActualYear, numPeriods);
        }
        CouponDateResult result = new CouponDateResult();
        result.couponDateBefore = couponDate;
        result.couponDateAfter = previousDate;
        result.numPeriods = numPeriods;
        return result;
    }

    /**
     * E is the actual days between the two coupon dates, or 360/m in 30/360 mode, which is 180 for
     * semi-annual coupons.
     */
    public double numDaysInCouponPeriodUsingActualYear(boolean usingActualYear, int couponPYR, Date couponDate1,
                                                       Date couponDate2) {
        // e
        double numDaysInCouponBracketingSettlementDate;
        if (usingActualYear) {
            numDaysInCouponBracketingSettlementDate =
                    calculateNumDaysBetween(couponDate1, couponDate2, usingActualYear);
        } else {
            numDaysInCouponBracketingSettlementDate = 360.0 / couponPYR;
        }
        return numDaysInCouponBracketingSettlementDate;
    }

    /**
     * Clean price per 100 face from an annual yield. It finds A, E and the days to the next coupon
     * DSC = E - A, then discounts by periods of (1 + y/m). It returns 0 when either date is null.
     */
    public double calculateBondPriceForAnnualYield(double yield, double couponRate,
                                                   double callPrice, int couponPYR, Date settlementDate,
                                                   Date maturityDate, boolean usingActualYear) {
        if (settlementDate == null || maturityDate == null) return 0d;

        final double bondPrice;

        CouponDateResult couponResult =
                couponDaysSurroundingSettlementDate(settlementDate, maturityDate, couponPYR, usingActualYear);
        Date couponDateBeforeSettlement = couponResult.couponDateBefore;
        Date couponDateAfterSettlement = couponResult.couponDateAfter;

        double numDaysFromBeginningOfCouponPeriodToSettlementDate =
                calculateNumDaysBetween(couponDateBeforeSettlement, settlementDate, usingActualYear);
        // e
        double numDaysInCouponBracketingSettlementDate =
                numDaysInCouponPeriodUsingActualYear(usingActualYear, couponPYR,
                        couponDateBeforeSettlement, couponDateAfterSettlement);
        double numDaysFromSettlementDateToNextCouponDate =
                numDaysInCouponBracketingSettlementDate - numDaysFromBeginningOfCouponPeriodToSettlementDate;
        double numDaysBetweenSettlementAndMaturity =
                calculateNumDaysBetween(settlementDate, maturityDate, usingActualYear);
        double numCouponPeriodsBetweenSettlementAndRedemption = couponResult.numPeriods;
        double n = numCouponPeriodsBetweenSettlementAndRedemption;

        // annual percent -> fraction
        double yieldReal = yield / 100.0;
        double couponRateReal = couponRate / 100.0;
        double yieldFractionOverPYR =
                yieldReal / (couponPYR);
        double onePlusYieldFractionOverPYR = 1 + yieldFractionOverPYR;
        // CPN / m
        double couponPayment = 100 * couponRateReal / couponPYR;

        double aOverETimesCPNOverM =
                calculateBondAccruedInterestForAnnualCouponRate(couponRate, callPrice,
                        couponPYR, settlementDate, maturityDate, usingActualYear);

        // With at most one coupon left, the final coupon and redemption are discounted by simple
        // interest over DSC/E of a period; the 1.001 bound absorbs rounding in the count.
        if (numCouponPeriodsBetweenSettlementAndRedemption < 1.001) {
            // at most one coupon period left until redemption
            double onePlusDaysCalcTimesYield = 1 +
                    (numDaysFromSettlementDateToNextCouponDate /
                            numDaysInCouponBracketingSettlementDate) * ((yieldReal) / (double) couponPYR);
            // couponRate / m is the coupon per 100 face, since couponRate is in percent: 6% paid
            // twice a year gives 3.
            bondPrice = (couponRate / (double) couponPYR + callPrice) /
                    onePlusDaysCalcTimesYield - aOverETimesCPNOverM;

        } else {
            // d_sc/e
            double dscOverE = numDaysFromSettlementDateToNextCouponDate /
                    numDaysInCouponBracketingSettlementDate;

            // redemption
            double price = callPrice / Math.pow(onePlusYieldFractionOverPYR, n - 1 + dscOverE);

            // discounted coupon payments
            for (int kInt = 1; kInt <= numCouponPeriodsBetweenSettlementAndRedemption; kInt++) {
                // Redemption is discounted over N - 1 + DSC/E periods and coupon k over k - 1 +
                // DSC/E periods. Take an annual 5% coupon at a 5% yield, with two coupons left and
                // settlement on a coupon date. Then 100/1.05^2 + 5/1.05 + 5/1.05^2 = 90.703 +
                // 4.762 + 4.535 = 100, with no accrued interest.
                double k = kInt;
                double couponValue = couponPayment / Math.pow(onePlusYieldFractionOverPYR, k - 1 + dscOverE);
                price = price + couponValue;
            }

            // subtract the accrued interest to get flat price
            bondPrice = price - aOverETimesCPNOverM;
        }

        return bondPrice;
    }

    /**
     * Sign of the yield from a return ratio: redemption plus the remaining coupons, over the
     * purchase price. Take price 95, redemption 100, a 6% semi-annual coupon, 4 periods and half a
     * period left. That gives 100 + 3.5 x 3 = 110.5, and 110.5 over 95 is above 1, so the sign is
     * +1.
     */
    public int determineSignOfYTMWithPurchasePrice(double purchasePrice, double couponRate, double callPrice,
                                                   double couponPYR, Date settlementDate,
                                                   Date maturityDate, boolean usingActualYear,
                                                   int numPeriods, double partialPeriod) {
        double investment = purchasePrice;
        double couponPaymentAmount = couponRate / couponPYR;
        double returnAmount = (callPrice + (numPeriods - 1 + partialPeriod) * couponPaymentAmount);
        double roi = returnAmount / investment;
        int sign = roi < 1 ? -1 : roi > 1 ? 1 : 0;
        return sign;
    }

    /**
     * Returns the coupon rate as a fraction divided by the purchase price.
     */
    public double calculateYTMAsNApproachesInfinityWithPurchasePrice(final double purchasePrice, final double couponRate,
                                                                     final double callPrice) {
        double couponPayment = couponRate / 100.0;

        double limitOfYTM = couponPayment / purchasePrice;
        return limitOfYTM;
    }

    /**
     * Runs the same widening-then-halving search as findIYRWithBisection, with bond price in place
     * of PV. Because price falls as yield rises, the bracket test accepts the two end prices in
     * either order.
     */
    public IYRBisectionResult findYTMWithBisectionWithPrecision(double precision,
                                                                final double startingGuessYTM,
                                                                final double startingBracketWidth, double purchasePrice,
                                                                double couponRate, double callPrice,
                                                                int couponPYR, Date settlementDate,
                                                                Date maturityDate,
                                                                boolean usingActualYear) {
        IYRBisectionResult ytmResult = new IYRBisectionResult();

        ytmResult.isSolution = false;
        boolean foundGoodApproximation = false;
        double currentGuessYTM = startingGuessYTM;
        double incrementYTM = startingBracketWidth;

        // needed to determine sign
        CouponDateResult result = couponDaysSurroundingSettlementDate(settlementDate, maturityDate,
                couponPYR, usingActualYear);
        Date couponDateBeforeSettlement = result.couponDateBefore;
        Date couponDateAfterSettlement = result.couponDateAfter;
        // The coupon bracket supplies the period count and the fraction of the current period
        // left, both of which the sign test needs.
        int numPeriods = result.numPeriods;
        double numDaysFromBeginningOfCouponPeriodToSettlementDate =
                calculateNumDaysBetween(couponDateBeforeSettlement, settlementDate, usingActualYear);
        // e
        double numDaysInCouponBracketingSettlementDate =
                numDaysInCouponPeriodUsingActualYear(usingActualYear, couponPYR,
                        couponDateBeforeSettlement, couponDateAfterSettlement);
        double numDaysFromSettlementDateToNextCouponDate =
                numDaysInCouponBracketingSettlementDate - numDaysFromBeginningOfCouponPeriodToSettlementDate;
        double partialPeriod = numDaysFromSettlementDateToNextCouponDate / (double) numDaysInCouponBracketingSettlementDate;

        // daysCalcTermA = d_sc / e
        double daysCalcTermA = numDaysFromSettlementDateToNextCouponDate / (double) numDaysInCouponBracketingSettlementDate;
        int signOfYTM = determineSignOfYTMWithPurchasePrice(purchasePrice, couponRate, callPrice, couponPYR,
                settlementDate, maturityDate, usingActualYear, numPeriods,
                partialPeriod);
        boolean ytmIsAboveZero;
        if (signOfYTM == 1) {
            ytmIsAboveZero = true;
        } else {
            ytmIsAboveZero = false;
            // A zero or negative sign makes the search go downward from the start.
            incrementYTM *= -1;
        }

        double pyr = couponPYR;

        int count = 0;
        while (!foundGoodApproximation && count < 50) {
            count++;

            double guessAtTopYTM = currentGuessYTM + incrementYTM;
            double guessAtTopPeriodicIYR = guessAtTopYTM / (100 * pyr);

            // yield must be greater than -100 * PYR
            if (guessAtTopPeriodicIYR < -1) {
                guessAtTopYTM = -100 * pyr; // set periodic rate to -1
                // When the clamped top is within precision/10 of the bottom, there is nothing left
                // to search and the result is NaN.
                if (isDoubleValueEqualToWithinDelta(guessAtTopYTM, currentGuessYTM,
                        precision / 10.)) {
                    ytmResult.iyr = Double.NaN;
                    return ytmResult;
                }
            }

            double priceAtBottom = calculateBondPriceForAnnualYield(currentGuessYTM, couponRate, callPrice,
                    couponPYR, settlementDate, maturityDate, usingActualYear);
            double priceAtTop = calculateBondPriceForAnnualYield(guessAtTopYTM, couponRate, callPrice,
                    couponPYR, settlementDate, maturityDate, usingActualYear);

            // check if n is at effective infinity
            if (Double.isInfinite(priceAtBottom) && Double.isInfinite(priceAtTop)) {
                // N is over N_IS_INFINITY_LIMIT and both prices are infinite. A positive yield
                // then takes the limit and counts as a solution; otherwise the result is NaN.
                if (numPeriods > N_IS_INFINITY_LIMIT) {
                    if (ytmIsAboveZero) {
                        ytmResult.isSolution = true;

                        double periodicRateLimit = calculateYTMAsNApproachesInfinityWithPurchasePrice(
                                purchasePrice, couponRate, callPrice);

                        ytmResult.iyr = periodicRateLimit;
                        return ytmResult;
                    } else {
                        ytmResult.iyr = Double.NaN;
                        return ytmResult;
                    }
                }
            } else if (Double.isNaN(priceAtBottom) && Double.isNaN(priceAtTop)) {
                // can't search anymore
                ytmResult.iyr = Double.NaN;
                return ytmResult;
            } else if (Double.isNaN(priceAtBottom) || Double.isNaN(priceAtTop)) {
                // move away from the undefined side
                if (Double.isNaN(priceAtBottom)) {
                    // One end is NaN. If it is the bottom, the bottom moves up half a step; either
                    // way the step halves and the loop retries.
                    currentGuessYTM = incrementYTM / 2 + currentGuessYTM;
                }
                incrementYTM /= 2.0;
                continue;
            }

            // check if the purchase price is bounded by priceAtBottom and priceAtTop
            if ((priceAtBottom <= purchasePrice && purchasePrice <= priceAtTop) ||
                    (priceAtBottom >= purchasePrice && purchasePrice >= priceAtTop)) {
                // we found a good window to start bisecting
                double guessAtHalf = incrementYTM / 2.0 + currentGuessYTM;
                double priceAtHalf = calculateBondPriceForAnnualYield(guessAtHalf, couponRate,
                        callPrice, couponPYR, settlementDate, maturityDate, usingActualYear);
                if (Math.abs(incrementYTM) < precision) {
                    // converged on a good approx. tolerance size window
                    currentGuessYTM = guessAtHalf;
                    foundGoodApproximation = true;
                }

                // else bisect into the window
                incrementYTM /= 2.0;

                if (priceAtHalf <= purchasePrice && purchasePrice <= priceAtTop) {
                    currentGuessYTM = guessAtHalf;
                }
            } else {
                // shift the window and double the bracket length
                currentGuessYTM = guessAtTopYTM;
                incrementYTM *= 2.0;
            }
        }

        // Last guess after convergence or 50 passes; the caller refines it.
        ytmResult.iyr = currentGuessYTM;
        return ytmResult;
    }

    public double calculateBondYTMForPurchasePrice(double purchasePrice, double couponRate, double callPrice,
                                                   int couponPYR, Date settlementDate,
                                                   Date maturityDate, boolean usingActualYear) {
        // Returns 0 when either date is null. A bracket search to within 10 points gives the
        // start: a NaN start comes back as NaN, and an infinite-N solution is returned unchanged.
        if (settlementDate == null || maturityDate == null) return 0d;

        double startingGuessYTM = 0d;

        double bisectionGuessingPrecision = 10d;
        IYRBisectionResult bisectionResult = findYTMWithBisectionWithPrecision(bisectionGuessingPrecision,
                0d, 40d,
                purchasePrice, couponRate, callPrice, couponPYR, settlementDate, maturityDate,
                usingActualYear);
        startingGuessYTM = bisectionResult.iyr;
        if (Double.isNaN(startingGuessYTM)) {
            startingGuessYTM = Double.NaN;
        } else if (!bisectionResult.isSolution) {
            // bisect on the bond price to refine the starting guess
            double guessLowerBoundYTM = startingGuessYTM - bisectionGuessingPrecision;
            double guessUpperBoundYTM = startingGuessYTM + bisectionGuessingPrecision;
            // The window starts at the guess plus or minus 10 points and halves on each try, so
            // 100 tries reach far below the 1e-10 tolerance.
            double currentGuessingWindowLowerBound = guessLowerBoundYTM;
            double currentGuessingWindowUpperBound = guessUpperBoundYTM;
            double doublePrecisionTolerance = .0000000001;
            double guessYTM = startingGuessYTM;
            int maxTries = 100;
            boolean solved = false;
            for (int tryNumber = 0; tryNumber < maxTries && !solved; tryNumber++) {
                // currentPrice is simply the redemption value passed to the pricer.
                double currentPrice = callPrice;
                double currentPrice1 = calculateBondPriceForAnnualYield(guessYTM, couponRate, currentPrice,
                        couponPYR, settlementDate, maturityDate,
                        usingActualYear);
                Log.d("FC", String.format("guess %.6f%% -> %.6f =? %.6f", guessYTM, currentPrice1, purchasePrice));
                // Solved when the computed price matches the purchase price within 1e-10.
                if (isDoubleValueEqualToWithinDelta(currentPrice1,
                        purchasePrice, doublePrecisionTolerance)) {
                    solved = true;
                    break;
                }

                if (purchasePrice > currentPrice1) {
                    // ytm must be lower than the guess
                    currentGuessingWindowUpperBound = guessYTM;
                } else {
                    // otherwise the guess was too low
                    currentGuessingWindowLowerBound = guessYTM;
                }
                // average of the guesses
                double avgGuess = (currentGuessingWindowUpperBound +
                        currentGuessingWindowLowerBound) / 2.0;
                // Midpoints outside the original window, and NaN midpoints, are pulled back to the
                // window's edges.
                if (Double.isNaN(avgGuess) || avgGuess < guessLowerBoundYTM) {
                    // out of bounds
                    avgGuess = guessLowerBoundYTM;
                } else if (avgGuess > guessUpperBoundYTM) {
                    avgGuess = guessUpperBoundYTM;
                }

                // A guess that no longer moves by more than 1e-10 also ends the search.
                if (isDoubleValueEqualToWithinDelta(guessYTM, avgGuess, doublePrecisionTolerance)) {
                    solved = true;
                    break;
                }

                guessYTM = avgGuess;
            }
            if (solved) {
                return guessYTM;
            } else {
                // No convergence within 100 tries gives NaN.
                return Double.NaN;
            }
        }
        return startingGuessYTM;
    }


    /**
     * Steps back numPeriods coupon periods from date: couponPYR 1 steps 12 months a period; any
     * other value steps 6 months a period.
     */
    public Date dateForCouponBeforeDate(Date date, int couponPYR, boolean usingActualYear, int numPeriods) {
        // Calendar.getInstance uses the default time zone and locale, and getTime returns a new
        // Date, so the date passed in is not changed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (couponPYR == 1) {
            calendar.add(Calendar.YEAR, -numPeriods);
        } else {
            calendar.add(Calendar.MONTH, -6 * numPeriods);
        }
        Date couponDate = calendar.getTime();
        return couponDate;
    }

    // End TVM methods

    // Begin dates

    public Date dateFromCalculator() {
        // Reads the latest number as a calculator date; when there is no number, 0 is formatted
        // and parsed instead.
        EquationTerm term = latestNumberTerm();
        double termValue = 0d;
        if (term != null) {
            termValue = term.getNumber();
        }
        return dateWithDouble(termValue);
    }

    public Date dateWithDouble(double termValue) {
        // Setting a minimum of six fraction digits also raises the maximum to six. The number is
        // therefore written with exactly six decimals: trailing zeros that the date pattern needs
        // are kept, and extra digits are rounded.
        NumberFormat numberFormat = DecimalFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(6);
        // The separator is forced to '.' because the date patterns use '.', whatever the locale.
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat) numberFormat;
            DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
        }

        String dateNumberString = numberFormat.format(termValue);
        return dateFromCalculatorDateString(dateNumberString);
    }

    public Double doubleNumberFromDate(Date date) {
        Double value = null;
        // Returns null for a null date. The pattern output is read back as a double, so trailing
        // zeros drop off, and dateWithDouble pads them back.
        if (date != null) {
            DateFormat dateFormatter = makeDateFormatter();
            String dateValueString = dateFormatter.format(date);
            value = Double.valueOf(dateValueString);
        }
        return value;
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the pattern for the current date mode.
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing.
     */
    public DateFormat makeDateFormatter() {
        DateFormat dateFormatter;
        if (isUsingDMYDateFormatMode) {
            dateFormatter = new SimpleDateFormat("dd.MMyyyy");
        } else {
            dateFormatter = new SimpleDateFormat("MM.ddyyyy");
        }
        return dateFormatter;
    }

    /**
     * Returns null, after logging, when the string does not match the pattern.
     */
    public Date dateFromCalculatorDateString(String dateString) {
        DateFormat dateFormatter = makeDateFormatter();

        Date date = null;
        try {
            date = dateFormatter.parse(dateString);
        } catch (ParseException e) {
            Log.d("FinancialCalculator", "Unable to parse date string: '" + dateString + "'", e);
        }
        return date;
    }


    public String stringForCalculatorDisplayFromDate(Date date, boolean useShortForm) {
        // DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 and mapping 0 to 7 gives the
        // numbering noted below.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Monday = 1 ... Sunday = 7
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }

        DateFormat dateFormatter;
        if (isUsingDMYDateFormatMode) {
            if (useShortForm) {
                dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
            } else {
                // Digits and parentheses are not pattern letters, so SimpleDateFormat prints them
                // literally; EEEE prints the full day name in the default locale.
                dateFormatter = new SimpleDateFormat(String.format("dd-MM-yyyy %d (EEEE)", dayOfWeek));
            }
        } else {
            if (useShortForm) {
                dateFormatter = new SimpleDateFormat("MM-dd-yyyy");
            } else {
                dateFormatter = new SimpleDateFormat(String.format("MM-dd-yyyy %d (EEEE)", dayOfWeek));
            }
        }
        String dateString = dateFormatter.format(date);
        return dateString;
    }

    /**
     * Long form, with the day number and day name.
     */
    public String stringForCalculatorDisplayFromDate(Date date) {
        return stringForCalculatorDisplayFromDate(date, false);
    }

    /**
     * Adding to DAY_OF_YEAR with Calendar.add carries into months and years, and a negative count
     * moves back. A null date gives null.
     */
    public Date calculateDateByAddingNumDays(int numDays, Date date) {
        Date adjustedDate = null;

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, numDays);
            adjustedDate = calendar.getTime();
        }
        return adjustedDate;
    }

    /**
     * Days from registerDate to the date on the display, in the current day-count mode.
     */
    public int calculateNumDaysBetweenDateRegisterAndCurrentTerm() {
        Date secondDate = dateFromCalculator();
        return calculateNumDaysBetween(registerDate, secondDate);
    }

    /**
     * Calculates the number of days from firstDate to secondDate, using actual days
     * unless 30/360 mode is on.
     */
    public int calculateNumDaysBetween(Date firstDate, Date secondDate) {
        return calculateNumDaysBetween(firstDate, secondDate, !isUsingBond360Mode);
    }

    /**
     * Actual mode counts whole days, negative when secondDate is earlier. 30/360 mode counts 30
     * days a month and 360 a year: day 5 of November to day 5 of February of the next year gives
     * 360 - 270 + 0 = 90.
     */
    public int calculateNumDaysBetween(Date firstDate, Date secondDate, boolean usingActualYear) {
        Calendar cal = Calendar.getInstance();

        final int totalDifference;
        if (usingActualYear) {
            // Actual days
            final Days d = Days.daysBetween(new DateTime(firstDate), new DateTime(secondDate));
            // Joda-Time DateTime objects in the default time zone; daysBetween counts complete
            // days only.
            totalDifference = d.getDays();
        } else {
            // 30/360, i.e. 360-day year 30-day month amount of days
            Calendar firstCalendar = Calendar.getInstance();
            firstCalendar.setTime(firstDate);
            Calendar secondCalendar = Calendar.getInstance();
            secondCalendar.setTime(secondDate);

            int dayDifference;
            // take the least of "dd1" and "30"; the month difference below already counts the
            // whole months, so the day difference may be negative (31 Jan to 15 Mar is 60 − 15 = 45)
            if (secondCalendar.get(Calendar.DAY_OF_MONTH) < firstCalendar.get(Calendar.DAY_OF_MONTH)) {
                int firstDay = firstCalendar.get(Calendar.DAY_OF_MONTH);
                if (firstDay > 30) {
                    firstDay = 30;
                }
                dayDifference = secondCalendar.get(Calendar.DAY_OF_MONTH) - firstDay;
            } else if (secondCalendar.get(Calendar.DAY_OF_MONTH) == 31 && firstCalendar.get(Calendar.DAY_OF_MONTH) == 30) {
                // an end day of 31 counts as 30 when the start day is 30 (or 31, as in the line below)
                dayDifference = 0;
            } else {
                // A start day below 30 keeps an end day of 31, so day 1 to day 31 of one month
                // gives 30.
                dayDifference = secondCalendar.get(Calendar.DAY_OF_MONTH) - firstCalendar.get(Calendar.DAY_OF_MONTH);
            }

            // Month differences may be negative across a year end, and the year term makes up for
            // it.
            int yearDifference = (secondCalendar.get(Calendar.YEAR) - firstCalendar.get(Calendar.YEAR)) * 360;
            int monthDifference = (secondCalendar.get(Calendar.MONTH) - firstCalendar.get(Calendar.MONTH)) * 30;

            totalDifference = yearDifference + monthDifference + dayDifference;
        }

        return totalDifference;
    }


    // End dates

    // Begin breakeven analysis methods

    public Double calculateBreakevenUnitsForSalesPrice(double sp, double vc, double fc, double profit) {
        // Units needed to cover fixed cost plus target profit at the per-unit margin: FC 1000,
        // profit 0, price 15 and variable cost 5 give 100. An exact zero margin gives null.
        double spMinusVC = sp - vc;
        Double result;
        if (spMinusVC != 0) {
            double units = (fc + profit) / spMinusVC;
            result = units;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Price from units: 100 units, VC 5, FC 1000 and profit 0 give (500 + 1000)/100 = 15. Zero
     * units gives null.
     */
    public Double calculateBreakevenSalesPriceForUnits(double units, double vc, double fc, double profit) {
        Double result;
        if (units != 0) {
            double sp = (units * vc + fc + profit) / units;
            result = sp;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * VC = (15 x 100 - 1000 - 0)/100 = 5 with the same figures; zero units gives null.
     */
    public Double calculateBreakevenVariableCostForUnits(double units, double sp, double fc, double profit) {
        Double result;
        if (units != 0) {
            double vc = (sp * units - fc - profit) / units;
            result = vc;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Fixed cost covered by the margin after profit: (15 - 5) x 100 - 0 = 1000.
     */
    public double calculateBreakevenFixedCostForUnits(double units, double sp, double vc, double profit) {
        double fc = (sp - vc) * units - profit;
        return fc;
    }

    /**
     * Profit after fixed cost: (15 - 5) x 100 - 1000 = 0 at breakeven.
     */
    public double calculateBreakevenProfitForUnits(double units, double sp, double vc, double fc) {
        double profit = (sp - vc) * units - fc;
        return profit;
    }

    // End breakeven analysis methods

    public EquationTerm getLastCalculationTerm() {
        return calculationTerms.size() > 0 ? calculationTerms.get(calculationTerms.size() - 1) : null;
    }

    /**
     * 12 with 12 periods gives 0.01.
     */
    public double periodicRateFromYearlyPercentageRate(double yearlyPercentageRate, double pyr) {
        return ((yearlyPercentageRate / 100.) / pyr);
    }

    /**
     * Inclusive within 1e-7; a NaN on either side makes the test false.
     */
    public boolean isDoubleValueEqualTo(double value1, double value2) {
        return isDoubleValueEqualToWithinDelta(value1, value2, DOUBLE_EQUALITY_DELTA);
    }

    /**
     * Both bounds are inclusive; a NaN value or delta makes both comparisons false.
     */
    public boolean isDoubleValueEqualToWithinDelta(double value1, double value2, double delta) {
        return value1 >= (value2 - delta) && value1 <= (value2 + delta);
    }

    /**
     * Computes n! as Gamma(1 + n), so 5 gives 120. With isUsing10biiPlus, fractional arguments
     * pass (0.5 gives about 0.8862) and only an infinite result throws. Otherwise a fraction or
     * negative value throws NeedsPositiveIntegerException before the overflow check; 171! already
     * exceeds the double range.
     */
    public double calculateFactorial(double value) throws CalculatorException {
        double factorialValue = Gamma.gamma(1 + value);
        if (this.isUsing10biiPlus) {
            if (Double.isInfinite(factorialValue)) {
                throw new FactorialTooLargeException();
            }
        } else {
            double fractionalPart = value - Math.floor(value);
            if (fractionalPart > 0 || value < 0) {
                throw new NeedsPositiveIntegerException();
            }
            if (Double.isInfinite(factorialValue)) {
                throw new FactorialTooLargeException();
            }
        }
        return factorialValue;
    }

    /**
     * Apache Commons Math function objects, created on each call.
     */
    static double asinh(double x) {
        Asinh asinh = new Asinh();
        double value = asinh.value(x);
        return value;
    }

    static double acosh(double x) {
        Acosh acosh = new Acosh();
        double value = acosh.value(x);
        return value;
    }

    static double atanh(double x) {
        Atanh atanh = new Atanh();
        double value = atanh.value(x);
        return value;
    }

    // BEGIN GETTERS AND SETTERS

    // TVM Getters and Setters

    public double getNumPeriodsPerYear() {
        return numPeriodsPerYear;
    }

    /**
     * Accepts any value; the TVM formulas divide by it.
     */
    public void setNumPeriodsPerYear(double numPeriodsPerYear) {
        this.numPeriodsPerYear = numPeriodsPerYear;
    }

    public int getPaymentAtBeginningOrEndOfPeriod() {
        return paymentAtBeginningOrEndOfPeriod;
    }

    /**
     * Expected to be one of the two timing constants, since the formulas use it as a multiplier.
     */
    public void setPaymentAtBeginningOrEndOfPeriod(int paymentAtBeginningOrEndOfPeriod) {
        this.paymentAtBeginningOrEndOfPeriod = paymentAtBeginningOrEndOfPeriod;
    }

    public Double getRegisterN() {
        // This getter replaces a null register with 0 as a side effect, whereas the cost/price
        // getters return null as it is.
        if (registerN == null) {
            registerN = 0d;
        }
        return registerN;
    }

    public void setRegisterN(Double registerN) {
        // A direct register write marks the last TVM result as not coming from uneven cash flows.
        this.registerN = registerN;
        lastTVMCalculationWasUnevenCashflow = false;
    }

    public Double getRegisterIYR() {
        if (registerIYR == null) {
            registerIYR = 0d;
        }
        return registerIYR;
    }

    public void setRegisterIYR(Double registerIYR) {
        this.registerIYR = registerIYR;
        lastTVMCalculationWasUnevenCashflow = false;
    }

    /**
     * Stores an internal rate of return in the I/Y register and marks the result as coming from
     * uneven cash flows.
     */
    public void setRegisterIRR(Double registerI) {
        this.registerIYR = registerI;
        lastTVMCalculationWasUnevenCashflow = true;
    }

    public Double getRegisterPV() {
        if (registerPV == null) {
            registerPV = 0d;
        }
        return registerPV;
    }

    public void setRegisterPV(Double registerPV) {
        this.registerPV = registerPV;
        lastTVMCalculationWasUnevenCashflow = false;

    }

    public Double getRegisterPMT() {
        if (registerPMT == null) {
            registerPMT = 0d;
        }
        return registerPMT;
    }

    public void setRegisterPMT(Double registerPMT) {
        this.registerPMT = registerPMT;
        lastTVMCalculationWasUnevenCashflow = false;

    }

    public Double getRegisterFV() {
        if (registerFV == null) {
            registerFV = 0d;
        }
        return registerFV;
    }

    public void setRegisterFV(Double registerFV) {
        this.registerFV = registerFV;
        lastTVMCalculationWasUnevenCashflow = false;

    }

    // Cost/Markup Getters and Setters

    public Double getRegisterMarkup() {
        return this.registerMarkup;
    }

    public void setRegisterMarkup(Double registerMarkup) {
        this.registerMarkup = registerMarkup;
    }

    public Double getRegisterMargin() {
        return this.registerMargin;
    }

    public void setRegisterMargin(Double registerMargin) {
        this.registerMargin = registerMargin;
    }

    public Double getRegisterCost() {
        return this.registerCost;
    }

    public void setRegisterCost(Double registerCost) {
        this.registerCost = registerCost;
    }

    public Double getRegisterPrice() {
        return this.registerPrice;
    }

    public void setRegisterPrice(Double registerPrice) {
        this.registerPrice = registerPrice;
    }

    // Other Getters and Setters

    public Double getRegisterEffectiveIYR() {
        return this.registerEffectiveIYR;
    }

    public void setRegisterEffectiveIYR(Double registerEffectiveIYR) {
        this.registerEffectiveIYR = registerEffectiveIYR;
    }

    public Double getRegisterM() {
        return this.registerM;
    }

    public void setRegisterM(Double registerM) {
        this.registerM = registerM;
    }

    public Double getRegisterSwap() {
        return this.registerSwap;
    }

    public void setRegisterSwap(Double registerSwap) {
        this.registerSwap = registerSwap;
    }

    public Double getRegisterInput() {
        return this.registerInput;
    }

    public void setRegisterInput(Double registerInput) {
        this.registerInput = registerInput;
    }

    public Double getRegisterBreakevenUnits() {
        return this.registerBreakevenUnits;
    }

    public void setRegisterBreakevenUnits(Double registerUnits) {
        this.registerBreakevenUnits = registerUnits;
    }

    public Double getRegisterBreakevenSalesPrice() {
        return this.registerBreakevenSalesPrice;
    }

    public void setRegisterBreakevenSalesPrice(Double registerSP) {
        this.registerBreakevenSalesPrice = registerSP;
    }

    public Double getRegisterBreakevenVariableCost() {
        return this.registerBreakevenVariableCost;
    }

    public void setRegisterBreakevenVariableCost(Double registerVC) {
        this.registerBreakevenVariableCost = registerVC;
    }

    public Double getRegisterBreakevenFixedCost() {
        return this.registerBreakevenFixedCost;
    }

    public void setRegisterBreakevenFixedCost(Double registerFC) {
        this.registerBreakevenFixedCost = registerFC;
    }

    public Double getRegisterBreakevenProfit() {
        return this.registerBreakevenProfit;
    }

    public void setRegisterBreakevenProfit(Double registerProfit) {
        this.registerBreakevenProfit = registerProfit;
    }

    public Date getRegisterDate() {
        return this.registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public Double getRegisterRandomSeed() {
        return this.registerRandomSeed;
    }

    public void setRegisterRandomSeed(Double registerRandomSeed) {
        this.registerRandomSeed = registerRandomSeed;
    }

    public Date getRegisterBondDateSettlement() {
        return registerBondDateSettlement;
    }

    public void setRegisterBondDateSettlement(Date registerBondDateSettlement) {
        this.registerBondDateSettlement = registerBondDateSettlement;
    }

    public Date getRegisterBondDateMaturity() {
        return registerBondDateMaturity;
    }

    public void setRegisterBondDateMaturity(Date registerBondDateMaturity) {
        this.registerBondDateMaturity = registerBondDateMaturity;
    }

    public Double getRegisterBondCall() {
        return registerBondCall;
    }

    public void setRegisterBondCall(Double registerBondCall) {
        this.registerBondCall = registerBondCall;
    }

    public Double getRegisterBondCPN() {
        return registerBondCPN;
    }

    public void setRegisterBondCPN(Double registerBondCPN) {
        this.registerBondCPN = registerBondCPN;
    }

    public Double getRegisterBondYTM() {
        return registerBondYTM;
    }

    public void setRegisterBondYTM(Double registerBondYTM) {
        this.registerBondYTM = registerBondYTM;
    }

    public Double getRegisterBondPrice() {
        return registerBondPrice;
    }

    public void setRegisterBondPrice(Double registerBondPrice) {
        this.registerBondPrice = registerBondPrice;
    }

    public Double getRegisterBondAccInt() {
        return registerBondAccInt;
    }

    public void setRegisterBondAccInt(Double registerBondAccInt) {
        this.registerBondAccInt = registerBondAccInt;
    }

    /**
     * Index 0 to 19 with the default list; an index out of range throws IndexOutOfBoundsException.
     */
    public Double getNumberedRegister(int index) {
        return numberedRegisters.get(index);
    }

    /**
     * set replaces an existing slot and cannot grow the list.
     */
    public void setNumberedRegister(int index, Double numberedRegister) {
        this.numberedRegisters.set(index, numberedRegister);
    }

    public void setNumberedRegisters(List<Double> numberedRegisters) {
        this.numberedRegisters = numberedRegisters;
    }

    public List<EquationTerm> getEquationTermsK() {
        return equationTermsK;
    }

    public void setEquationTermsK(List<EquationTerm> equationTermsK) {
        this.equationTermsK = equationTermsK;
    }

    /**
     * Does not adjust the open-paren count, unlike backspace.
     */
    public void removeLastCalculationTerm() {
        if (calculationTerms.size() > 0) {
            calculationTerms.remove(calculationTerms.size() - 1);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect the calculator.
     */
    public List<EquationTerm> getCalculationTerms() {
        return calculationTerms;
    }

    public void setCalculationTerms(List<EquationTerm> calculationTerms) {
        this.calculationTerms = calculationTerms;
    }

    public EquationTerm getCurrentTerm() {
        return currentTerm;
    }

    public void setCurrentTerm(EquationTerm currentTerm) {
        this.currentTerm = currentTerm;
    }

    public void incrementNumCurrentlyOpenParens() {
        setNumCurrentlyOpenParens(getNumCurrentlyOpenParens() + 1);
    }

    public void decrementNumCurrentlyOpenParens() {
        setNumCurrentlyOpenParens(getNumCurrentlyOpenParens() - 1);
    }

    public int getNumCurrentlyOpenParens() {
        return numCurrentlyOpenParens;
    }

    public void setNumCurrentlyOpenParens(int numCurrentlyOpenParens) {
        this.numCurrentlyOpenParens = numCurrentlyOpenParens;
    }

    /**
     * Left unchanged by solves that end before the Newton stage.
     */
    public int getNumCalculationIterations() {
        return this.numCalculationIterations;
    }

    /**
     * Marks the result as coming from uneven cash flows, as setRegisterIRR does.
     */
    public void setCashFlowSeries(CashFlowSeries cashFlowSeries) {
        this.cashFlowSeries = cashFlowSeries;
        lastTVMCalculationWasUnevenCashflow = true;
    }

    public CashFlowSeries getCashFlowSeries() {
        return cashFlowSeries;
    }


    public boolean lastTVMCalculationWasUnevenCashflow() {
        return lastTVMCalculationWasUnevenCashflow;
    }

    public void setLastTVMCalculationWasUnevenCashflow(boolean lastTVMCalculationWasUnevenCashflow) {
        this.lastTVMCalculationWasUnevenCashflow = lastTVMCalculationWasUnevenCashflow;
    }

    public boolean hasCompletedValue() {
        return hasCompletedValue;
    }

    public void setHasCompletedValue(boolean hasCompletedValue) {
        this.hasCompletedValue = hasCompletedValue;
    }

    public boolean isUsing10biiPlus() {
        return isUsing10biiPlus;
    }

    public void setUsing10biiPlus(boolean usingTBiiPlus) {
        isUsing10biiPlus = usingTBiiPlus;
    }

    public boolean isUsingOldMode() {
        return isUsingOldMode;
    }

    public void setUsingOldMode(boolean usingOldMode) {
        isUsingOldMode = usingOldMode;
    }

    public boolean isUsingRadiansMode() {
        return isUsingRadiansMode;
    }

    public void setUsingRadiansMode(boolean usingRadiansMode) {
        isUsingRadiansMode = usingRadiansMode;
    }

    public boolean isUsingChainMode() {
        return isUsingChainMode;
    }

    /**
     * Changes the flag only; switchToChainMode and switchToAlgebraicMode also reset the saved
     * lists.
     */
    public void setUsingChainMode(boolean usingChainMode) {
        isUsingChainMode = usingChainMode;
    }

    public boolean isUsingBond360Mode() {
        return isUsingBond360Mode;
    }

    public void setUsingBond360Mode(boolean usingBond360Mode) {
        isUsingBond360Mode = usingBond360Mode;
    }

    public boolean isUsingBondSemiAnnualMode() {
        return isUsingBondSemiAnnualMode;
    }

    public void setUsingBondSemiAnnualMode(boolean usingBondSemiAnnualMode) {
        isUsingBondSemiAnnualMode = usingBondSemiAnnualMode;
    }

    public boolean isUsingDMYDateFormatMode() {
        return isUsingDMYDateFormatMode;
    }

    public void setUsingDMYDateFormatMode(boolean usingDMYDateFormatMode) {
        isUsingDMYDateFormatMode = usingDMYDateFormatMode;
    }

    public StatRegressionModel getStatRegressionModel() {
        return statRegressionModel;
    }

    public void setStatRegressionModel(StatRegressionModel statRegressionModel) {
        this.statRegressionModel = statRegressionModel;
    }

    public StatisticalSeries getStatisticalSeries() {
        // Created lazily with one empty StatisticalPoint, so a cleared series comes back with one
        // point.
        if (this.statisticalSeries == null) {
            this.statisticalSeries = new StatisticalSeries();
            StatisticalPoint xyPoint = new StatisticalPoint();
            this.statisticalSeries.add(xyPoint);
        }
        return statisticalSeries;
    }

    public void setStatisticalSeries(StatisticalSeries statisticalSeries) {
        this.statisticalSeries = statisticalSeries;
    }

    public List<List<EquationTerm>> getChainCalculationTermsStack() {
        return chainCalculationTermsStack;
    }

    public void setChainCalculationTermsStack(List<List<EquationTerm>> chainCalculationTermsStack) {
        this.chainCalculationTermsStack = chainCalculationTermsStack;
    }

    public List<EquationTerm> getChainEquationTermHistory() {
        return chainEquationTermHistory;
    }

    public void setChainEquationTermHistory(List<EquationTerm> chainEquationTermHistory) {
        this.chainEquationTermHistory = chainEquationTermHistory;
    }

    public double getLastCompletedValue() {
        return lastCompletedValue;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Regression model choices; the constructor selects Linear.
     */
    public enum StatRegressionModel {
        BestFit, Linear, Logarithm, Exponential, Power, Exponent, Inverse
    }

    /*
     * Result of a bisection search; isSolution tells whether iyr is an actual solution
     * rather than a starting guess.
     */
    private class IYRBisectionResult {
        /**
         * Annual rate in percent, or NaN when the search gave up; the YTM search stores a yield
         * here.
         */
        Double iyr;
        boolean isSolution;
    }

    /**
     * Holds the coupon dates on either side of settlement and the number of coupon dates after it,
     * filled by couponDaysSurroundingSettlementDate. As a non-static inner class, each result
     * holds a reference to its calculator.
     */
    public class CouponDateResult {
        Date couponDateBefore;
        Date couponDateAfter;
        int numPeriods;
    }
}
