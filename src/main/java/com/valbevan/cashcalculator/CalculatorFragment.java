package com.valbevan.cashcalculator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.view.TextLabel;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Calculator screen: it restores state, lays out buttons and annunciators, and turns equation
 * terms from FinancialCalculator into display strings.
 */
@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    private static final String TAG = "CalculatorFragment";
    public static final String PREFERENCE_SILENT_MODE = "silentMode";
    public static final String PREFERENCE_VIBRATE_MODE = "vibrateMode";
    public static final String PREFERENCE_LOCALE = "locale";

    public final static String ERROR_GENERIC = "Error";
    public final static String ERROR_RESULT_TOO_LARGE = "Error: Number too Large";
    public final static String ERROR_PYR_GREATER_THAN_ZERO_STRING = "Error: P/YR must be greater than zero";
    public final static String ERROR_POSITIVE_INTEGER_NEEDED = "Error: Needs Positive Integer";
    public final static String ERROR_DEPRECIATION_REQUIRES_VALUES_N_PV_FV = "Requires values in N, PV, and FV";
    public final static String ERROR_DEPRECIATION_REQUIRES_VALUES_N_IYR_PV_FV = "Requires values in N, I/YR, PV, and FV";
    public final static String ERROR_AMORT_SCHEDULE_NEEDS_POSITIVE_N = "Error: The Amortization Schedule needs a positive value in N";
    public final static String ERROR_NO_STATISTICAL_SERIES_STRING = "Error: false Statistical Series";
    public final static String ERROR_CANNOT_DIVIDE_BY_ZERO_STRING = "Error: Cannot divide by zero";
    public final static String ERROR_E_FLOAT_STRING = "Error: e^x requires a number, not an operator";
    public static final String ERROR_YTOX_MISSING_VALUE = "Error: y^x requires a number, not an operator";
    public final static String ERROR_SQUAREROOT_MISSING_VALUE = "Error: Square Root requires a number, not an operator";
    public final static String ERROR_SQUARE_ROOT_NEEDS_POSITIVE_VALUE = "Error: Square Root needs a positive value";
    public final static String ERROR_XSQUARED_MISSING_VALUE = "Error: x^2 requires a number, not an operator";
    public final static String ERROR_LN_FLOAT_STRING = "Error: LN requires a number, not an operator";
    public final static String ERROR_ONE_OVER_X_NEEDS_VALUE_OR_EQUATION = "Error: 1/x needs a value or an equation ending with a value or closed parenthesis";
    public final static String ERROR_DATE_FORMAT = "Error: Invalid Date Format";
    public final static String ERROR_NO_SOLUTION = "No Solution";
    public final static String ERROR_NO_POSSIBLE_IYR_SOLUTION = "Error: PV, PMT and FV should have both + and - values.";
    public final static String MESSAGE_STATS_CLEARED = "Stats Cleared";
    public final static String CALCULATING_STRING = "Calculating...";
    public final static String _10BII_PREFERENCES_NAME = "10biiPreferences";

    public static AmortizationSchedule amortizationSchedule;
    public static CalculatorFragment globalCalculatorFragment;

    private DynamicButton[] buttons;
    protected FinancialCalculator calculator;
    protected Formatter formatter;
    private int realNumDisplayDigits;

    /**
     * The action a key press is still waiting on. None means nothing is pending; date addition
     * resets it to None when it finishes.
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
        PercentCHG,
    }

    /**
     * On the 10bii+ layout, the most recent calculation type decides which label set is shown.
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

    public static CashFlowSeries globalCashFlowSeries;
    public static StatisticalSeries globalStatisticalSeries;


    private Vibrator vibrator;

    @ViewById
    protected CalculatorDisplayView displayView;

    protected int pendingRegisterNumber;

    @ViewById
    protected TextView annunciatorRadDeg;

    @ViewById
    protected TextView annunciatorTVM;
    @ViewById
    protected TextView annunciatorPYR;
    @ViewById
    protected TextView annunciator360Act;
    @ViewById
    protected TextView annunciatorBeginEndMode;
    @ViewById
    protected TextView annunciatorDMYMDY;
    @ViewById
    protected TextView annunciatorPending;

    @ViewById
    protected TextView annunciatorSemiAnn;

    @ViewById
    protected ViewGroup labelContainerRegisters;
    @ViewById
    protected ViewGroup labelContainerTVM;
    @ViewById
    protected ViewGroup labelContainerBreakeven;
    @ViewById
    protected ViewGroup labelContainerBond;
    @ViewById
    protected ViewGroup labelContainerBondRow1;
    @ViewById
    protected ViewGroup labelContainerBondRow2;

    @ViewById
    protected TextLabel labelN;
    @ViewById
    protected TextLabel labelIYR;
    @ViewById
    protected TextLabel labelPV;
    @ViewById
    protected TextLabel labelPMT;

    @ViewById
    protected TextLabel labelFV;
    @ViewById
    protected TextLabel labelCPN;
    @ViewById
    protected TextLabel labelFC;
    @ViewById
    protected TextLabel labelCALL;
    @ViewById
    protected TextLabel labelYTM;
    @ViewById
    protected TextLabel labelPRICE;
    @ViewById
    protected TextLabel labelVC;
    @ViewById
    protected TextLabel labelUNITS;
    @ViewById
    protected TextLabel labelSP;
    @ViewById
    protected TextLabel labelPROFIT;

    @ViewById
    protected TextLabel labelSetDate;
    @ViewById
    protected TextLabel labelMatDate;
    @ViewById
    protected TextLabel labelAccInt;

    @ViewById
    protected LinearLayout layoutAnnunciatorXY;
    @ViewById
    protected ViewGroup rootView;
    @ViewById
    protected TextView annunciatorINV;
    @ViewById
    protected TextView annunciatorX;
    @ViewById
    protected TextView annunciatorY;

    protected Double originalKValue;

    protected WaitingForAction waitingForAction;
    protected boolean shouldShowDelayedUpdateDisplay;
    protected boolean startedSubActivity;

    protected boolean holdingDownButtonHelp = false;
    protected boolean holdingDownButtonN = false;
    protected boolean holdingDownButtonFV = false;

    protected boolean clickSoundsAreOn = true;
    protected boolean hapticFeedbackOn = false;

    protected boolean showingOrange;
    protected boolean showingBlue;
    protected boolean showingBlueSide;

    protected List<Integer> listNumParensForScientificNotation = new LinkedList<Integer>();
    protected int numLevelsOfScientificNotation = 0;

    protected CalculationType mostRecentCalculationTypeAction;
    protected boolean lastMARMUActionWasMAR;
    protected boolean bondIsDirty;
    protected boolean breakevenIsDirty;
    protected boolean tvmIsDirty;
    protected CalculationType completedValueIsOfCalculationType;

    final Handler uiHandler = new Handler();

    /**
     * These runnables update views, so they must run on the looper of uiHandler. That Handler is
     * bound to the thread that constructed this fragment.
     */
    final Runnable updateIYRResults = new Runnable() {
        @Override
        public void run() {
            setIYR(calculator.getRegisterIYR());
            updateTVMLabels();
            updateDisplayWithCompleteValue(calculator.getRegisterIYR());
        }
    };

    final Runnable updateBondYTMResults = new Runnable() {
        @Override
        public void run() {

            setBondYTM(calculator.getRegisterBondYTM(), false);
            updateDisplayWithCompleteValue(calculator.getRegisterBondYTM(), CalculationType.Bond);
            updateBondLabels();
            // The bond is saved only if it changed, but the dirty flag is cleared either way.
            if (bondIsDirty) {
                saveBond();
            }
            bondIsDirty = false;
        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("CF", "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_calculator, container, false);

        // This static reference is replaced each time a view is created, so it always points to
        // the most recently created fragment.
        globalCalculatorFragment = this;

        calculator = FinancialCalculator.getInstance();

        formatter = Formatter.getInstance();

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        PurchaseManager.getInstance().addListener(this);

        return rootView;

    }

    @AfterViews
    public void setupViews() {

        Log.d("CF", "setupViews");

        try {

            DBAdapter dbAdapter = new DBAdapter(getActivity());
            dbAdapter.openReadonly();
            // State is restored before the buttons are set up, because the choice between the
            // 10bii and 10bii+ layouts below reads the restored calculator mode.
            dbAdapter.restoreState(calculator, this);
            dbAdapter.close();

        } catch (RuntimeException e) {
            // The error is reported and then rethrown, so a failed restore still stops setup
            // instead of running on partial state.
            ZOMG.reportError(getActivity(), "setupViews", e);
            throw e;
        }

        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // A fresh purchase is applied before the button setup below picks a layout. It is marked
        // handled afterwards so it is applied only once.
        if (PurchaseManager.getInstance().justPurchased10biPlus()) {
            calculator.setUsing10biiPlus(true);
            PurchaseManager.getInstance().handledRecent10biiPlusPurchase();
        }


        Locale locale = getPreferredLocale();
        Log.d("CF", "setupViews locale: " + locale);
        formatter.updateLocale(locale);

        // Sets the default locale for the whole process. Later String.format calls, such as the
        // P/YR annunciator, format with this locale.
        Locale.setDefault(locale);


        SharedPreferences settings = getActivity().getSharedPreferences(_10BII_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The stored flag means silent, so it is inverted. With no stored value, click sounds stay
        // on.
        clickSoundsAreOn = !settings.getBoolean(PREFERENCE_SILENT_MODE, false);
        hapticFeedbackOn = settings.getBoolean(PREFERENCE_VIBRATE_MODE, false);

        Log.d("CF", "haptic: "+ hapticFeedbackOn);

        if (calculator.isUsing10biiPlus()) {
            setupButtons10biiPlus();
            setupAnnunciators10biiPlus();
        } else {
            setupButtons10bii();
            setupAnnunciators10bii();
        }

        updateBeginEndModeAnnunciator();
        updatePYRAnnunciator();
        update360ActAnnunciator();
        updateSemiAnnAnnunciator();
        updateRadDegAnnunciator();
        updateDMYMDYAnnunciator();

        annunciatorPending.setVisibility(View.INVISIBLE);

        final Button additionalActionsButton = (Button) rootView.findViewById(R.id.buttonAdditionalActions);
        setupDrawerToggleListener(additionalActionsButton);

        startedSubActivity = false;

        updateDisplay();

        Log.d("CF", "most recent calc: " + mostRecentCalculationTypeAction);

        // Defaults to GeneralMath when restoring left no recent calculation type. The layout
        // listener below depends on this being set.
        if (mostRecentCalculationTypeAction == null) {
            mostRecentCalculationTypeAction = CalculationType.GeneralMath;
        }


        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The buttons are set up again here, after the first layout pass; setupViews
                // already set them up before any layout.
                if (calculator.isUsing10biiPlus())
                {
                    setupButtons10biiPlus();
                } else {
                    setupButtons10bii();
                }


                // Before JELLY_BEAN_MR2, the button setup runs a second time in this same pass.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    Log.d("CF", "INITIATING BRUTAL ICS HACK");

                    if (calculator.isUsing10biiPlus())
                    {
                        setupButtons10biiPlus();
                    } else {
                        setupButtons10bii();
                    }
                }

                // size the drawer button and the label containers relative to the display
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) displayView
                        .getLayoutParams();

                RelativeLayout.LayoutParams layoutParamsBurger = (RelativeLayout.LayoutParams) additionalActionsButton.getLayoutParams();
                // The drawer button is sized at 70% of the display's height, and its width is set
                // equal to keep it square. For example, a 200 px display gives a 140 x 140 button.
                layoutParamsBurger.height = (int) ((layoutParams.height * 0.7));
                layoutParamsBurger.width = layoutParamsBurger.height;
                additionalActionsButton.setLayoutParams(layoutParamsBurger);


                LinearLayout.LayoutParams layoutParamsRegisters = (LinearLayout.LayoutParams) labelContainerRegisters.getLayoutParams();
                RelativeLayout.LayoutParams layoutParamsBond = (RelativeLayout.LayoutParams) labelContainerBond.getLayoutParams();
                RelativeLayout.LayoutParams layoutParamsTVM = (RelativeLayout.LayoutParams) labelContainerTVM.getLayoutParams();
                RelativeLayout.LayoutParams layoutParamsBreakeven = (RelativeLayout.LayoutParams) labelContainerBreakeven.getLayoutParams();

                // Scales the TVM container to 70% of its layout height. The listener removes
                // itself at the end of this pass, so the scaling happens only once. The breakeven,
                // register and bond row containers all copy this scaled height.
                layoutParamsTVM.height = (int) (layoutParamsTVM.height * 0.7);
                labelContainerTVM.setLayoutParams(layoutParamsTVM);

                layoutParamsBreakeven.height = layoutParamsTVM.height;
                labelContainerBreakeven.setLayoutParams(layoutParamsBreakeven);

                // The bond container holds two label rows, each as tall as the scaled TVM
                // container, plus 4 px between them. For example, a 100 px TVM height scales to
                // 70, so the bond container becomes 144.
                layoutParamsBond.height = layoutParamsTVM.height * 2 + 4;
                labelContainerBond.setLayoutParams(layoutParamsBond);


                layoutParamsRegisters.height = layoutParamsTVM.height;
                labelContainerRegisters.setLayoutParams(layoutParamsRegisters);


                LinearLayout.LayoutParams layoutParamsLabels1 = (LinearLayout.LayoutParams) labelContainerBondRow1.getLayoutParams();
                LinearLayout.LayoutParams layoutParamsLabels2 = (LinearLayout.LayoutParams) labelContainerBondRow2.getLayoutParams();

                layoutParamsLabels1.height = layoutParamsTVM.height;
                layoutParamsLabels2.height = layoutParamsTVM.height;

                labelContainerBondRow1.setLayoutParams(layoutParamsLabels1);
                labelContainerBondRow2.setLayoutParams(layoutParamsLabels2);


                // The 10bii always shows the TVM labels. The 10bii+ shows the label set that
                // matches the most recent calculation type, with TVM as the fallback.
                if (!calculator.isUsing10biiPlus()) {
                    updateTVMLabels();
                    showLabelsTVM(false);
                } else {
                    Log.d("CF", "most recent calc: " + mostRecentCalculationTypeAction);

                    // equals() is called on this field, which relies on the GeneralMath default
                    // that setupViews assigns before registering this listener.
                    if (mostRecentCalculationTypeAction.equals(CalculationType.Breakeven)) {
                        updateBreakevenLabels();
                        showLabelsBreakeven(false);
                    }
                    else if (mostRecentCalculationTypeAction.equals(CalculationType.Bond)) {
                        updateBondLabels();
                        showLabelsBond(false);
                    } else {
                        updateTVMLabels();
                        showLabelsTVM(false);
                    }

                }

                updateDisplay();

                // Moves the display to the end of its parent's child order, so it draws above the
                // label containers resized above.
                displayView.bringToFront();

                // run this layout pass only once
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Defaults to None when restoring left no pending action.
        if (waitingForAction == null)
            waitingForAction = WaitingForAction.None;


        final TypedValue value = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, value, true);
        final int[] attribute = new int[] { android.R.attr.textSize };
        final TypedArray array = getActivity()
                .obtainStyledAttributes(value.data, attribute);
        final int indexOfAttrTextSize = 0;

        // The theme's small text size is read in pixels. The -1 default applies only if the
        // attribute is missing.
        float textSize = (float) array.getDimensionPixelSize(indexOfAttrTextSize, -1);

        final float density = getResources().getDisplayMetrics().density;

        // Pixels divided by density give a value that is then applied as SP. For example, 21 px at
        // density 1.5 gives 14.
        textSize = (textSize / density);

        Log.d("CF", "textSize: " + textSize);

        annunciatorX.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        annunciatorY.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        annunciatorTVM.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        annunciatorINV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);



    }

    public void updateSemiAnnAnnunciator() {
        if (calculator.isUsingBondSemiAnnualMode()) {
            annunciatorSemiAnn.setText("Semi");
        } else {
            annunciatorSemiAnn.setText("Ann");
        }
    }

    public void update360ActAnnunciator() {
        if (calculator.isUsingBond360Mode()) {
            annunciator360Act.setText("360");
        } else {
            annunciator360Act.setText("Act");
        }
    }

    public void updateDMYMDYAnnunciator() {
        if (calculator.isUsingDMYDateFormatMode()) {
            annunciatorDMYMDY.setText("D.MY");
        } else {
            annunciatorDMYMDY.setText("M.DY");
        }
    }

    public void updatePYRAnnunciator() {
        // %.0f needs a floating-point argument and rounds half up, so 12.0 shows as "12" and 12.5
        // as "13".
        String pyrFormat = "Payments Per Year: %.0f";

        if (calculator.isUsing10biiPlus()) {
            pyrFormat = "P/YR: %.0f";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Configuration configuration = getResources().getConfiguration();
            if (configuration.smallestScreenWidthDp < 480) {
                pyrFormat = "P/YR: %.0f";
            }
        }


        annunciatorPYR.setText(String.format(pyrFormat, calculator.getNumPeriodsPerYear()));
    }

    public void updateRadDegAnnunciator() {
        if (calculator.isUsingRadiansMode()) {
            annunciatorRadDeg.setText("Rad");
        } else {
            annunciatorRadDeg.setText("Deg");
        }
    }

    public void updateBeginEndModeAnnunciator() {
        // 0 means payments fall at the end of the period; any other value shows Begin Mode.
        if (calculator.getPaymentAtBeginningOrEndOfPeriod() == 0) {
            annunciatorBeginEndMode.setText("End Mode");
        } else {
            annunciatorBeginEndMode.setText("Begin Mode");
        }

    }


    public void updateDisplay() {

        // The checks run in priority order: a completed value wins, an empty equation shows 0, and
        // otherwise the pending terms are shown.
        if (calculator.hasCompletedValue()) {
            updateDisplayWithCompleteCurrentTerm();
            return;
        }

        if (!calculator.hasEquationToEvaluate()) {
            updateDisplayWithCompleteValue(0d);
            return;
        }

        List<String> formulaArray = calculator.equationTermsAsDisplayTerms();
        displayView.updateDisplayStrings(formulaArray);
    }

    public void updateDisplayWithCompleteValue(double value) {
        updateDisplayWithCompleteValue(value, true);
    }

    /**
     * When saveAsLastCompletedValue is false, only the has-completed flag is set, and the
     * previously stored completed value is kept.
     */
    public void updateDisplayWithCompleteValue(double value, boolean saveAsLastCompletedValue) {
        // NaN shows "No Solution" and returns without changing the current term or the completed
        // value.
        if (Double.isNaN(value)) {
            updateDisplayWithMessage(ERROR_NO_SOLUTION);
            return;
        }

        setTermDouble(value);
        updateDisplayWithCompleteCurrentTerm(saveAsLastCompletedValue);
    }

    public void updateDisplayWithRegressionModel(FinancialCalculator.StatRegressionModel model) {

        // The display shows the model's ordinal as its number. For example, the first model shows
        // as "0 - " followed by its name.
        updateDisplayWithMessage(String.format("%d - %s", model.ordinal(), model.toString()));
    }

    public void updateDisplayWithMessage(String message) {
        // Showing a message discards all equation terms, so the next key starts a new equation.
        calculator.clearAllEquationTerms();
        displayView.updateDisplayStrings(Collections.singletonList(message));
    }

    public void setCompleteCurrentTerm(double value) {
        setTermDouble(value);
        calculator.populateCompletedValue(value);
        annunciatorPending.setVisibility(View.INVISIBLE);
    }

    private void updateDisplayWithCompleteCurrentTerm() {
        updateDisplayWithCompleteCurrentTerm(true);
    }

    private void updateDisplayWithCompleteCurrentTerm(boolean saveAsLastCompleteValue) {
        shouldShowDelayedUpdateDisplay = false;
        // Clears the previous equation terms before the single completed value is shown.
        calculator.clearPreviousEquationTerms();

        annunciatorPending.setVisibility(View.INVISIBLE);

        double currentValue = calculator.getCurrentTerm().getNumber();

        if (saveAsLastCompleteValue)
            calculator.populateCompletedValue(currentValue);
        else
            calculator.populateHasCompletedValue(true);

        String stringValue = formatter.getFloatStringFromNumber(currentValue);
        displayView.updateDisplayStrings(Collections.singletonList(stringValue));
    }

    public void updateDisplayWithCalculatedDate() {
        shouldShowDelayedUpdateDisplay = false;
        waitingForAction = WaitingForAction.None;
        // Pending terms are evaluated first, so the day count is the result of the whole entered
        // equation.
        calculator.evaluateAllTerms();

        double numDaysToAddDouble = calculator.getCurrentTerm().getNumber();
        // Math.round rounds half up, so 2.5 becomes 3 days and -2.5 becomes -2.
        int numDaysToAdd = (int) Math.round(numDaysToAddDouble);

        Date date = calculator.calculateDateByAddingNumDays(numDaysToAdd, calculator.getRegisterDate());

        String dateStringForDisplay = calculator.stringForCalculatorDisplayFromDate(date);

        updateDisplayWithMessage(dateStringForDisplay);
    }

    public void calculateAndUpdateDisplayWithTerms(List<EquationTerm> infixTerms) {
        List<EquationTerm> rpnTerms = ReversePolishNotationCalculator.convertInfixTerms(infixTerms);
        EquationTerm result = ReversePolishNotationCalculator.evaluateRPNTerms(rpnTerms);

        // A null result from the RPN evaluator is shown as the generic error.
        if (result == null) {
            updateDisplayWithMessage(ERROR_GENERIC);
        } else {
            updateDisplayWithCompleteValue(result.getNumber());
        }
    }

    private void setTermDouble(double value) {

        calculator.getCurrentTerm().setNumber(value);
    }

    private void addTermToCalculation(EquationTerm term) {

        // Adding a term means the display no longer holds a completed value.
        calculator.populateHasCompletedValue(false);

        calculator.getCalculationTerms().add(term);

        calculator.clearCurrentTerm();
    }

    public void addCurrentTermToCalculation() {
        // A current term without a value is not added, so an empty entry adds nothing to the
        // equation.
        if (calculator.getCurrentTerm().hasValue())
            addTermToCalculation(calculator.getCurrentTerm());
    }

    private void addValueToEquation(double value) {

        // With no terms yet, the value becomes the completed value. Otherwise it is appended only
        // after a term that can be followed by a number, and in any other case it is dropped.
        if (calculator.getCalculationTerms().size() > 0) {
            EquationTerm termValue = new EquationTerm(Double.valueOf(value));
            EquationTerm latestTerm = calculator.latestTerm();
            if (latestTerm != null && latestTerm.canBeFollowedByNumber()) {
                addTermToCalculation(termValue);
                updateDisplay();
            }
        } else {
            updateDisplayWithCompleteValue(value);
        }

    }

    public void storeValue(double value, int registerNum) {
        calculator.setNumberedRegister(registerNum, value);
    }
}
