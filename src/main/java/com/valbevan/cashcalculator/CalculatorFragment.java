/*
 * Drives the calculator screen. Each touched* key handler changes the shared FinancialCalculator
 * (entry terms, current term, completed value, registers) and then redraws the
 * CalculatorDisplayView and the register labels. Two-key operations park their state in
 * waitingForAction until a digit, = or function key completes them.
 * completedValueIsOfCalculationType decides whether a TVM, bond, breakeven or retail key stores
 * the entry or solves for its register. setupButtons10bii and setupButtons10biiPlus wire the same
 * DynamicButton views. Slow solves and delayed redraws run on threads and post back through
 * uiHandler. State is restored from DBAdapter in setupViews and saved on pause, stop and destroy.
 */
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
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.widget.Toast;
import android.content.Intent;
import android.content.DialogInterface;
import com.valbevan.cashcalculator.DynamicButton.ClickAction;
import com.valbevan.cashcalculator.glyphs.AllShapes;

@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    private static final String TAG = "CalculatorFragment";
    /**
     * These keys live in the SharedPreferences file _10BII_PREFERENCES_NAME. silentMode holds the
     * inverse of clickSoundsAreOn, so a missing key (false) means sounds are on. vibrateMode holds
     * hapticFeedbackOn directly and defaults to off.
     */
    public static final String PREFERENCE_SILENT_MODE = "silentMode";
    public static final String PREFERENCE_VIBRATE_MODE = "vibrateMode";
    /**
     * Key of the preferred region string. getPreferredLocale reads it only while the calculator's
     * own region is en_US.
     */
    public static final String PREFERENCE_LOCALE = "locale";

    /**
     * Texts shown on the display or in toasts. Several handlers below write the same wording as
     * string literals, so editing a constant here does not change those places; search for the
     * text as well.
     */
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
    /**
     * File name passed to getSharedPreferences. getPreferencesName returns the same literal and
     * getPreferredLocale uses it too, so all three must stay equal for the flags and the locale to
     * be read back from one file.
     */
    public final static String _10BII_PREFERENCES_NAME = "10biiPreferences";

    /**
     * Built by prepareAmortizationSchedule and handed to the schedule and PDF activities. It stays
     * set after those close and is reset to null in onDestroy.
     */
    public static AmortizationSchedule amortizationSchedule;
    /**
     * Assigned in onCreateView to the instance that created its view last, and cleared in
     * onDestroy. It is null between a destruction and the next onCreateView.
     */
    public static CalculatorFragment globalCalculatorFragment;

    /**
     * All keys of the current layout, built by whichever setupButtons method ran last; both
     * methods fill it in the same key order. The shift toggles loop over it, so they need a setup
     * call first.
     */
    private DynamicButton[] buttons;
    /**
     * Both are process-wide singletons taken in onCreateView. The handlers change calculator
     * directly and often. formatter decides the digits and separators used by the display, the
     * labels and the series text.
     */
    protected FinancialCalculator calculator;
    protected Formatter formatter;
    /**
     * Digit settings saved by touchedDownEqualsButton before it previews 13 fraction digits.
     * touchedEquals hands them back to updateDigitDisplay when DISP is still pending.
     */
    private int realNumDisplayDigits;
    private int realMaxNumDisplayDigits;

    /**
     * A prefix key stores one of these so the next key can complete it. Digits read the register,
     * DISP and REGR cases, and = reads most of the two-operand cases. SIN, COS, TAN, ZP and dftP
     * read the INV and HYP modifiers. Handlers that complete an action set it back to None.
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
     * Category of a key action or of the value on display. The TVM, bond, breakeven and retail
     * keys compare completedValueIsOfCalculationType with their own category. A matching finished
     * result makes the key solve; anything else makes it store the entry.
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
     * Static copies of calculator.cashFlowSeries and statisticalSeries. They are assigned whenever
     * this fragment creates or reloads a series, and set to null in onDestroy.
     */
    public static CashFlowSeries globalCashFlowSeries;
    public static StatisticalSeries globalStatisticalSeries;


    /**
     * Taken from the system service in onCreateView. playClickSound uses it for a 15 ms pulse when
     * hapticFeedbackOn is set.
     */
    private Vibrator vibrator;

    @ViewById
    protected CalculatorDisplayView displayView;

    /**
     * Offset added to the digit typed after RCL or STO. RCL and STO reset it to 0, and the decimal
     * point sets it to 10. Example: STO . 3 stores into register 13, while RCL 3 reads register 3.
     */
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

    /**
     * Outer container of the three label groups. The groups are switched by alpha, not by
     * visibility. This container's height follows the visible group: one row for TVM or breakeven,
     * two rows for bond.
     */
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

    /**
     * Each label mirrors one calculator register. The set* methods write register and label
     * together. updateTVMLabels, updateBondLabels and updateBreakevenLabels redraw a whole group
     * from the registers.
     */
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

    /**
     * Holds the X and Y markers. It is removed from the layout in the basic mode and shown in plus
     * mode.
     */
    @ViewById
    protected LinearLayout layoutAnnunciatorXY;
    /**
     * Injected root of the layout, bound by id; findViewById in the setup methods searches under
     * it. onCreateView's local variable of the same name is a different reference.
     */
    @ViewById
    protected ViewGroup rootView;
    @ViewById
    protected TextView annunciatorINV;
    @ViewById
    protected TextView annunciatorX;
    @ViewById
    protected TextView annunciatorY;

    /**
     * First operand captured by touchedK. The next = uses it once in place of the current term and
     * then clears it, so later presses apply the K terms to whatever is displayed.
     */
    protected Double originalKValue;
    /**
     * Current term saved by touchedREGR. After a model digit is typed, the display returns to this
     * value 1.5 s later.
     */
    protected double valueBeforeRegressionModel;

    /**
     * Null until state is restored; setupViews sets None if restoring left it null. The handlers
     * call equals on it, which needs a value.
     */
    protected WaitingForAction waitingForAction;
    /**
     * True while a message is waiting for its delayed redraw. updateDisplay and
     * updateDisplayWithCompleteCurrentTerm clear it. A key pressed within the 1.5 s therefore
     * stops a pending background redraw from overwriting the newer display.
     */
    protected boolean shouldShowDelayedUpdateDisplay;
    /**
     * Set just before another activity is launched from here, and reset in setupViews.
     */
    protected boolean startedSubActivity;

    /**
     * Set when HELP, N or FV is pressed down, and cleared by that key's click handler. When all
     * three are set together, askResetFullCalculatorIfAllResetButtonsAreDown offers a full reset.
     */
    protected boolean holdingDownButtonHelp = false;
    protected boolean holdingDownButtonN = false;
    protected boolean holdingDownButtonFV = false;

    /**
     * Defaults used until setupViews reads the preferences. touchedMute and the setters change
     * them, and saveState writes them back.
     */
    protected boolean clickSoundsAreOn = true;
    protected boolean hapticFeedbackOn = false;

    /**
     * Shift layer currently shown on the keypad. The toggles keep at most one of showingBlue and
     * showingOrange true. showingBlueSide is a sub-layer of blue used for the CMEM keys.
     */
    protected boolean showingOrange;
    protected boolean showingBlue;
    protected boolean showingBlueSide;

    /**
     * Stack of open-paren counts, with one entry per E level still open. touchedE pushes the count
     * after opening its paren. pushTermAndOperator pops the top entry and closes that paren when
     * the count is back to it. numLevelsOfScientificNotation is the stack size.
     */
    protected List<Integer> listNumParensForScientificNotation = new LinkedList<Integer>();
    protected int numLevelsOfScientificNotation = 0;

    /**
     * Register group the user worked with last. The first layout pass picks the visible label
     * group from it. touchedSetDate and touchedMatDate copy it into
     * completedValueIsOfCalculationType.
     */
    protected CalculationType mostRecentCalculationTypeAction;
    /**
     * Records which of MAR or MU was pressed last. CST and PRC use it only when both the margin
     * and the markup register hold values.
     */
    protected boolean lastMARMUActionWasMAR;
    /**
     * Dirty flags, one per register group. Setters called with updateDirtyFlag true set them.
     * After a solve the group is written to the database only if its flag is set, and the flag is
     * then cleared.
     */
    protected boolean bondIsDirty;
    protected boolean breakevenIsDirty;
    protected boolean tvmIsDirty;
    /**
     * Category of the value now on display, set with each result. A TVM, bond, breakeven or retail
     * key solves only when a finished result of its own category is showing.
     */
    protected CalculationType completedValueIsOfCalculationType;

    /**
     * Bound to the looper of the thread that creates the fragment. Worker threads post their view
     * updates through it, since Android views must be changed on the UI thread.
     */
    final Handler uiHandler = new Handler();

    /**
     * Posted from the I/YR worker after the solved rate is already in the calculator. It redraws
     * the label and the display on the UI thread. Going through setIYR also sets tvmIsDirty again.
     */
    final Runnable updateIYRResults = new Runnable() {
        @Override
        public void run() {
            setIYR(calculator.getRegisterIYR());
            updateTVMLabels();
            updateDisplayWithCompleteValue(calculator.getRegisterIYR());
        }
    };

    /**
     * Posted from the YTM worker thread. The rate is written without marking the bond dirty and
     * shown as a bond result. The bond is saved only if earlier input had marked it dirty.
     */
    final Runnable updateBondYTMResults = new Runnable() {
        @Override
        public void run() {

            setBondYTM(calculator.getRegisterBondYTM(), false);
            updateDisplayWithCompleteValue(calculator.getRegisterBondYTM(), CalculationType.Bond);
            updateBondLabels();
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

        // This local shadows the rootView field; the field is bound later by the generated
        // subclass.
        View rootView = inflater.inflate(R.layout.fragment_calculator, container, false);

        globalCalculatorFragment = this;

        calculator = FinancialCalculator.getInstance();

        formatter = Formatter.getInstance();

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        PurchaseManager.getInstance().addListener(this);

        return rootView;

    }

    /**
     * Runs after the views are bound, and the order matters. Saved state comes first, because the
     * key layout, locale and annunciators below all read it. Sounds, keys and annunciators follow.
     * Measurements that need real view sizes wait for the first layout pass.
     */
    @AfterViews
    public void setupViews() {

        Log.d("CF", "setupViews");

        try {

            // A runtime failure while restoring is reported through ZOMG.reportError and rethrown,
            // so setup stops here.
            DBAdapter dbAdapter = new DBAdapter(getActivity());
            dbAdapter.openReadonly();
            dbAdapter.restoreState(calculator, this);
            dbAdapter.close();

        } catch (RuntimeException e) {
            ZOMG.reportError(getActivity(), "setupViews", e);
            throw e;
        }

        // Hardware volume keys adjust the music stream while this activity is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // A purchase finished while this fragment had no view switches the calculator to plus mode
        // here, before the layout is chosen below. handledRecent10biiPlusPurchase then
        // acknowledges it.
        if (PurchaseManager.getInstance().justPurchased10biPlus()) {
            calculator.setUsing10biiPlus(true);
            PurchaseManager.getInstance().handledRecent10biiPlusPurchase();
        }


        // The chosen locale drives the formatter and also becomes the JVM default. Plain
        // String.format calls, such as the one in the P/YR annunciator, therefore use it too.
        Locale locale = getPreferredLocale();
        Log.d("CF", "setupViews locale: " + locale);
        formatter.updateLocale(locale);

        Locale.setDefault(locale);


        // silentMode stores the opposite of clickSoundsAreOn. Both keys default to false, so a
        // fresh install starts with sounds on and vibration off.
        SharedPreferences settings = getActivity().getSharedPreferences(_10BII_PREFERENCES_NAME, Context.MODE_PRIVATE);
        clickSoundsAreOn = !settings.getBoolean(PREFERENCE_SILENT_MODE, false);
        hapticFeedbackOn = settings.getBoolean(PREFERENCE_VIBRATE_MODE, false);

        Log.d("CF", "haptic: "+ hapticFeedbackOn);

        // Keys and annunciators follow the restored mode. The layout listener below wires the keys
        // a second time once sizes are known.
        if (calculator.isUsing10biiPlus()) {
            setupButtons10biiPlus();
            setupAnnunciators10biiPlus();
        } else {
            setupButtons10bii();
            setupAnnunciators10bii();
        }

        // Annunciators are set from the restored modes. The angle, bond and date markers are
        // updated here in both modes, but they are GONE in the basic one.
        updateBeginEndModeAnnunciator();
        updatePYRAnnunciator();
        update360ActAnnunciator();
        updateSemiAnnAnnunciator();
        updateRadDegAnnunciator();
        updateDMYMDYAnnunciator();

        // Hidden at start, whatever action was restored.
        annunciatorPending.setVisibility(View.INVISIBLE);

        // Found under the injected rootView, then hooked to the drawer toggle.
        final Button additionalActionsButton = (Button) rootView.findViewById(R.id.buttonAdditionalActions);
        setupDrawerToggleListener(additionalActionsButton);

        startedSubActivity = false;

        updateDisplay();

        Log.d("CF", "most recent calc: " + mostRecentCalculationTypeAction);

        // Defaults to GeneralMath when nothing was restored, because the layout pass below calls
        // equals on it.
        if (mostRecentCalculationTypeAction == null) {
            mostRecentCalculationTypeAction = CalculationType.GeneralMath;
        }


        // Fires on the first global layout, when view sizes are known. It rewires the keys and
        // sizes the drawer button and label groups from the display height. It then shows the
        // label group for the last calculation type and redraws, and finally removes itself so it
        // runs once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (calculator.isUsing10biiPlus())
                {
                    setupButtons10biiPlus();
                } else {
                    setupButtons10bii();
                }


                // On API levels below 18 the keys are wired once more in the same pass.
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
                // The drawer button becomes a square whose side is 70% of the display's layout
                // height. A 100 px display gives a 70 x 70 px button.
                layoutParamsBurger.height = (int) ((layoutParams.height * 0.7));
                layoutParamsBurger.width = layoutParamsBurger.height;
                additionalActionsButton.setLayoutParams(layoutParamsBurger);


                LinearLayout.LayoutParams layoutParamsRegisters = (LinearLayout.LayoutParams) labelContainerRegisters.getLayoutParams();
                RelativeLayout.LayoutParams layoutParamsBond = (RelativeLayout.LayoutParams) labelContainerBond.getLayoutParams();
                RelativeLayout.LayoutParams layoutParamsTVM = (RelativeLayout.LayoutParams) labelContainerTVM.getLayoutParams();
                RelativeLayout.LayoutParams layoutParamsBreakeven = (RelativeLayout.LayoutParams) labelContainerBreakeven.getLayoutParams();

                // The TVM group shrinks to 70% of its layout height, and the other groups derive
                // from that. Example: 60 px gives 42 for TVM, breakeven and the outer container,
                // 42 for each bond row, and 42 x 2 + 4 = 88 for the bond group.
                layoutParamsTVM.height = (int) (layoutParamsTVM.height * 0.7);
                labelContainerTVM.setLayoutParams(layoutParamsTVM);

                layoutParamsBreakeven.height = layoutParamsTVM.height;
                labelContainerBreakeven.setLayoutParams(layoutParamsBreakeven);

                layoutParamsBond.height = layoutParamsTVM.height * 2 + 4;
                labelContainerBond.setLayoutParams(layoutParamsBond);


                layoutParamsRegisters.height = layoutParamsTVM.height;
                labelContainerRegisters.setLayoutParams(layoutParamsRegisters);


                // Each of the two bond rows gets one TVM row height, matching the two rows plus 4
                // px given to the bond group.
                LinearLayout.LayoutParams layoutParamsLabels1 = (LinearLayout.LayoutParams) labelContainerBondRow1.getLayoutParams();
                LinearLayout.LayoutParams layoutParamsLabels2 = (LinearLayout.LayoutParams) labelContainerBondRow2.getLayoutParams();

                layoutParamsLabels1.height = layoutParamsTVM.height;
                layoutParamsLabels2.height = layoutParamsTVM.height;

                labelContainerBondRow1.setLayoutParams(layoutParamsLabels1);
                labelContainerBondRow2.setLayoutParams(layoutParamsLabels2);


                // Basic mode has only the TVM group. In plus mode the group follows the last
                // calculation type, with TVM as the fallback for every type other than breakeven
                // and bond. No animation is used at this point.
                if (!calculator.isUsing10biiPlus()) {
                    updateTVMLabels();
                    showLabelsTVM(false);
                } else {
                    Log.d("CF", "most recent calc: " + mostRecentCalculationTypeAction);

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

                // Redraws the display once the new sizes are set.
                updateDisplay();

                // Moves the display to the top of its parent's drawing order.
                displayView.bringToFront();

                // run this layout pass only once
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Restoring may leave the action unset. The handlers call equals on it, so it must not
        // stay null.
        if (waitingForAction == null)
            waitingForAction = WaitingForAction.None;


        // Resolves the theme's small text size in pixels (-1 if missing) and divides it by the
        // display density. The result is applied as sp to the X, Y, TVM and INV markers. Example:
        // 21 px at density 1.5 gives 14.
        final TypedValue value = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, value, true);
        final int[] attribute = new int[] { android.R.attr.textSize };
        final TypedArray array = getActivity()
                .obtainStyledAttributes(value.data, attribute);
        final int indexOfAttrTextSize = 0;

        float textSize = (float) array.getDimensionPixelSize(indexOfAttrTextSize, -1);

        final float density = getResources().getDisplayMetrics().density;

        textSize = (textSize / density);

        Log.d("CF", "textSize: " + textSize);

        annunciatorX.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        annunciatorY.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        annunciatorTVM.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        annunciatorINV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);



    }

    /**
     * Shows Semi when bond coupons are semiannual, otherwise Ann.
     */
    public void updateSemiAnnAnnunciator() {
        if (calculator.isUsingBondSemiAnnualMode()) {
            annunciatorSemiAnn.setText("Semi");
        } else {
            annunciatorSemiAnn.setText("Ann");
        }
    }

    /**
     * Shows 360 when 360 mode is on, otherwise Act.
     */
    public void update360ActAnnunciator() {
        if (calculator.isUsingBond360Mode()) {
            annunciator360Act.setText("360");
        } else {
            annunciator360Act.setText("Act");
        }
    }

    /**
     * Shows D.MY in the day-first date mode, otherwise M.DY.
     */
    public void updateDMYMDYAnnunciator() {
        if (calculator.isUsingDMYDateFormatMode()) {
            annunciatorDMYMDY.setText("D.MY");
        } else {
            annunciatorDMYMDY.setText("M.DY");
        }
    }

    /**
     * The short label is used in plus mode and, from API 13 on, on screens narrower than 480 dp.
     * Older devices in basic mode always get the long one. %.0f rounds half up, so 12 shows as 12
     * and 12.5 as 13.
     */
    public void updatePYRAnnunciator() {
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

    /**
     * Shows Rad or Deg; the trig keys read the same mode to decide whether to convert.
     */
    public void updateRadDegAnnunciator() {
        if (calculator.isUsingRadiansMode()) {
            annunciatorRadDeg.setText("Rad");
        } else {
            annunciatorRadDeg.setText("Deg");
        }
    }

    /**
     * 0 means payments at the end of each period; any other value shows Begin Mode.
     */
    public void updateBeginEndModeAnnunciator() {
        if (calculator.getPaymentAtBeginningOrEndOfPeriod() == 0) {
            annunciatorBeginEndMode.setText("End Mode");
        } else {
            annunciatorBeginEndMode.setText("Begin Mode");
        }

    }


    /**
     * Chooses between a finished result, 0 when nothing is entered, and the pending equation shown
     * term by term.
     */
    public void updateDisplay() {
        // A key that changes the entry cancels the redraw still pending after a message.
        shouldShowDelayedUpdateDisplay = false;

        if (calculator.hasCompletedValue()) {
            updateDisplayWithCompleteCurrentTerm();
            return;
        }

        // With no entry at all the display falls back to 0, drawn as a completed value, which also
        // makes 0 the last completed value.
        if (!calculator.hasEquationToEvaluate()) {
            updateDisplayWithCompleteValue(0d);
            return;
        }

        List<String> formulaArray = calculator.equationTermsAsDisplayTerms();
        displayView.updateDisplayStrings(formulaArray);
    }

    /**
     * Shows a value as a finished result and records it as the last completed value.
     */
    public void updateDisplayWithCompleteValue(double value) {
        updateDisplayWithCompleteValue(value, true);
    }

    public void updateDisplayWithCompleteValue(double value, boolean saveAsLastCompletedValue) {
        // NaN from a solver is replaced by the No Solution message, which also clears the entry.
        // Nothing is stored in that case.
        if (Double.isNaN(value)) {
            updateDisplayWithMessage(ERROR_NO_SOLUTION);
            return;
        }

        setTermDouble(value);
        updateDisplayWithCompleteCurrentTerm(saveAsLastCompletedValue);
    }

    /**
     * Shows the model's ordinal and name, e.g. '2 - ' followed by the third model's name. The
     * ordinal is the digit to type after REGR to select that model.
     */
    public void updateDisplayWithRegressionModel(FinancialCalculator.StatRegressionModel model) {

        updateDisplayWithMessage(String.format("%d - %s", model.ordinal(), model.toString()));
    }

    /**
     * Clears all equation terms first, so showing any message discards the entry in progress.
     */
    public void updateDisplayWithMessage(String message) {
        calculator.clearAllEquationTerms();
        displayView.updateDisplayStrings(Collections.singletonList(message));
    }

    /**
     * Stores a result as the completed value without drawing it. The display can then keep showing
     * a model name while later keys already work on the result.
     */
    public void setCompleteCurrentTerm(double value) {
        setTermDouble(value);
        calculator.populateCompletedValue(value);
        annunciatorPending.setVisibility(View.INVISIBLE);
    }

    private void updateDisplayWithCompleteCurrentTerm() {
        updateDisplayWithCompleteCurrentTerm(true);
    }

    /**
     * Draws the current term as a finished result. With saveAsLastCompleteValue false, the
     * completed flag is set but the last completed value keeps its old content. clear uses this,
     * so RCL then = still finds the result from before the clear.
     */
    private void updateDisplayWithCompleteCurrentTerm(boolean saveAsLastCompleteValue) {
        shouldShowDelayedUpdateDisplay = false;
        calculator.clearPreviousEquationTerms();

        annunciatorPending.setVisibility(View.INVISIBLE);

        double currentValue = calculator.getCurrentTerm().getNumber();

        if (saveAsLastCompleteValue)
            calculator.populateCompletedValue(currentValue);
        else
            calculator.populateHasCompletedValue(true);

        // Formatted with the formatter's current digits and separators. The shown text may
        // therefore be rounded while the term keeps full precision.
        String stringValue = formatter.getFloatStringFromNumber(currentValue);
        displayView.updateDisplayStrings(Collections.singletonList(stringValue));
    }

    /**
     * Completes DATE. It evaluates the entry as a day count and rounds it with Math.round (2.5
     * gives 3, -2.5 gives -2). It then adds that to the date register and shows the new date as a
     * message, which also clears the entry.
     */
    public void updateDisplayWithCalculatedDate() {
        shouldShowDelayedUpdateDisplay = false;
        waitingForAction = WaitingForAction.None;
        calculator.evaluateAllTerms();

        double numDaysToAddDouble = calculator.getCurrentTerm().getNumber();
        int numDaysToAdd = (int) Math.round(numDaysToAddDouble);

        Date date = calculator.calculateDateByAddingNumDays(numDaysToAdd, calculator.getRegisterDate());

        String dateStringForDisplay = calculator.stringForCalculatorDisplayFromDate(date);

        updateDisplayWithMessage(dateStringForDisplay);
    }

    /**
     * Reorders the infix terms into reverse Polish form and evaluates them; e.g. 2 + 3 becomes 2 3
     * + and shows 5. A null result shows the generic error.
     */
    public void calculateAndUpdateDisplayWithTerms(List<EquationTerm> infixTerms) {
        List<EquationTerm> rpnTerms = ReversePolishNotationCalculator.convertInfixTerms(infixTerms);
        EquationTerm result = ReversePolishNotationCalculator.evaluateRPNTerms(rpnTerms);

        if (result == null) {
            updateDisplayWithMessage(ERROR_GENERIC);
        } else {
            updateDisplayWithCompleteValue(result.getNumber());
        }
    }

    /**
     * Changes only the current term's number; the completed flag is left as it is.
     */
    private void setTermDouble(double value) {

        calculator.getCurrentTerm().setNumber(value);
    }

    /**
     * Appends a term and clears the current term. The completed flag is cleared first, so the next
     * redraw shows the equation instead of the previous result.
     */
    private void addTermToCalculation(EquationTerm term) {

        calculator.populateHasCompletedValue(false);

        calculator.getCalculationTerms().add(term);

        calculator.clearCurrentTerm();
    }

    /**
     * An empty current term is skipped, so no blank operand enters the equation.
     */
    public void addCurrentTermToCalculation() {
        if (calculator.getCurrentTerm().hasValue())
            addTermToCalculation(calculator.getCurrentTerm());
    }

    /**
     * Puts a recalled or computed value into the entry. With no equation terms it just becomes the
     * displayed result. Inside an equation it is appended only when the last term accepts a
     * number: after '5 +', recalling 3 gives '5 + 3', while after a number nothing is added.
     */
    private void addValueToEquation(double value) {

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

    /**
     * Writes a numbered register directly, without touching the display.
     */
    public void storeValue(double value, int registerNum) {
        calculator.setNumberedRegister(registerNum, value);
    }

    /**
     * Switches the visible label group and sets the outer container's height. When animated, both
     * fades run together for 250 ms, plus a height animation if the height changes, and end
     * listeners pin the alphas to exactly 1 and 0. Otherwise all three apply at once. A group at
     * alpha 0 still takes part in layout.
     */
    public void showHideRegisters(boolean animated, final ViewGroup viewGroupToShow, int viewGroupRegistersHeight, final ViewGroup viewGroupToHide) {
        boolean animatedValue = animated;

        if (animatedValue) {
            final long duration = 250L;
            ValueAnimator fadeAnimShow = ObjectAnimator.ofFloat(viewGroupToShow, "alpha", 0f, 1f);
            fadeAnimShow.setDuration(duration);
            fadeAnimShow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    viewGroupToShow.setAlpha(1.0f);
                }
            });

            ValueAnimator fadeAnimHide = ObjectAnimator.ofFloat(viewGroupToHide, "alpha", 1f, 0f);
            fadeAnimHide.setDuration(duration);
            fadeAnimHide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    viewGroupToHide.setAlpha(0.0f);
                }
            });

            // The start height is read from the container as laid out now. A switch begun during
            // another animation therefore starts from the intermediate height.
            final int startingHeight = this.labelContainerRegisters.getHeight();
            final int endingHeight = viewGroupRegistersHeight;
            AnimatorSet animatorSet = new AnimatorSet();
            if (startingHeight != endingHeight) {
                // Need to animate the heights
                ValueAnimator growAnim = ValueAnimator.ofInt(
                        startingHeight, endingHeight);
                growAnim.setDuration(duration);
                growAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame writes the animated height into the container's layout params
                        // and reapplies them.
                        int height = (Integer)animation.getAnimatedValue();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)CalculatorFragment.this.labelContainerRegisters.getLayoutParams();
                        params.height = height;
                        CalculatorFragment.this.labelContainerRegisters.setLayoutParams(params);
                    }
                });
                animatorSet.playTogether(fadeAnimShow, fadeAnimHide, growAnim);
            } else {
                // Only need to animate the switch between the views
                animatorSet.playTogether(fadeAnimShow, fadeAnimHide);
            }
            animatorSet.start();
        } else {
            viewGroupToShow.setAlpha(1.0f);
            viewGroupToHide.setAlpha(0.0f);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.labelContainerRegisters.getLayoutParams();
            params.height = viewGroupRegistersHeight;
            this.labelContainerRegisters.setLayoutParams(params);
        }
    }

    public void showLabelsBond() {
        showLabelsBond(true);
    }
    /**
     * Acts only when the bond group is hidden (alpha below 0.1). It hides breakeven if that is
     * showing, otherwise TVM. The container is set to twice the breakeven group's height, so a 42
     * px group gives 84 px.
     */
    public void showLabelsBond(boolean animated) {
        if (this.labelContainerBond.getAlpha() < 0.1) {
            boolean breakevenWasVisible = this.labelContainerBreakeven.getAlpha() > 0.1;
            ViewGroup group = breakevenWasVisible ? this.labelContainerBreakeven : this.labelContainerTVM;
            int height = this.labelContainerBreakeven.getHeight() * 2;
            showHideRegisters(animated, this.labelContainerBond, height, group);
        }
    }

    public void showLabelsTVM() {
        showLabelsTVM(true);
    }
    /**
     * Acts only when TVM is hidden. Coming from breakeven, the container keeps its height. Coming
     * from bond, it halves with integer division, so 84 gives 42 and 85 also gives 42.
     */
    public void showLabelsTVM(boolean animated) {
        if (this.labelContainerTVM.getAlpha() < 0.1) {
            boolean breakevenWasVisible = this.labelContainerBreakeven.getAlpha() > 0.1;
            ViewGroup group = breakevenWasVisible ? this.labelContainerBreakeven : this.labelContainerBond;
            int height = breakevenWasVisible ? this.labelContainerRegisters.getHeight() : this.labelContainerRegisters.getHeight() / 2;
            showHideRegisters(animated, this.labelContainerTVM, height, group);
        }
    }

    public void showLabelsBreakeven() {
        showLabelsBreakeven(true);
    }
    /**
     * Mirror of showLabelsTVM: it hides TVM if that is showing, otherwise bond, and halves the
     * height only when leaving bond.
     */
    public void showLabelsBreakeven(boolean animated) {
        if (this.labelContainerBreakeven.getAlpha() < 0.1) {
            boolean tvmWasVisible = this.labelContainerTVM.getAlpha() > 0.1;
            ViewGroup group = tvmWasVisible ? this.labelContainerTVM : this.labelContainerBond;
            int height = tvmWasVisible ? this.labelContainerRegisters.getHeight() : this.labelContainerRegisters.getHeight() / 2;
            showHideRegisters(animated, this.labelContainerBreakeven, height, group);
        }
    }

    /*	Breakeven labels	*/
    public void setBreakevenUNITS(double value) {
        setBreakevenUNITS(value, true);
    }
    /**
     * Breakeven setters write the register, reformat the label and bring the group into view with
     * animation. Solves pass updateDirtyFlag false, so only entered values mark the group dirty
     * and cause a database save after the next solve.
     */
    public void setBreakevenUNITS(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBreakevenUnits(value);
        this.labelUNITS.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBreakeven();
        if (updateDirtyFlag) {
            this.breakevenIsDirty = true;
        }
    }
    public void setBreakevenSP(double value) {
        setBreakevenSP(value, true);
    }
    public void setBreakevenSP(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBreakevenSalesPrice(value);
        this.labelSP.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBreakeven();
        if (updateDirtyFlag) {
            this.breakevenIsDirty = true;
        }
    }
    public void setBreakevenVC(double value) {
        setBreakevenVC(value, true);
    }
    public void setBreakevenVC(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBreakevenVariableCost(value);
        this.labelVC.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBreakeven();
        if (updateDirtyFlag) {
            this.breakevenIsDirty = true;
        }
    }
    public void setBreakevenFC(double value) {
        setBreakevenFC(value, true);
    }
    public void setBreakevenFC(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBreakevenFixedCost(value);
        this.labelFC.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBreakeven();
        if (updateDirtyFlag) {
            this.breakevenIsDirty = true;
        }
    }
    public void setBreakevenPROFIT(double value) {
        setBreakevenPROFIT(value, true);
    }
    public void setBreakevenPROFIT(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBreakevenProfit(value);
        this.labelPROFIT.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBreakeven();
        if (updateDirtyFlag) {
            this.breakevenIsDirty = true;
        }
    }

    /*	TVM labels	*/
    public void setN(double value) {
        setN(value, true);
    }
    /**
     * TVM setters follow the same pattern, using tvmIsDirty and the TVM label group.
     */
    public void setN(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterN(value);
        String displayText = this.formatter.getFloatStringFromNumber(value);
        this.labelN.setText(displayText);
        showLabelsTVM();
        if (updateDirtyFlag) {
            this.tvmIsDirty = true;
        }
    }

    public void setIYR(double value) {
        setIYR(value, true);
    }
    public void setIYR(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterIYR(value);
        String displayText = this.formatter.getFloatStringFromNumber(value);
        this.labelIYR.setText(displayText);
        showLabelsTVM();
        if (updateDirtyFlag) {
            this.tvmIsDirty = true;
        }
    }

    public void setPV(double value) {
        setPV(value, true);
    }
    public void setPV(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterPV(value);
        String displayText = this.formatter.getFloatStringFromNumber(value);
        this.labelPV.setText(displayText);
        showLabelsTVM();
        if (updateDirtyFlag) {
            this.tvmIsDirty = true;
        }
    }

    public void setPMT(double value) {
        setPMT(value, true);
    }
    public void setPMT(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterPMT(value);
        String displayText = this.formatter.getFloatStringFromNumber(value);
        this.labelPMT.setText(displayText);
        showLabelsTVM();
        if (updateDirtyFlag) {
            this.tvmIsDirty = true;
        }
    }

    public void setFV(double value) {
        setFV(value, true);
    }
    public void setFV(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterFV(value);
        String displayText = this.formatter.getFloatStringFromNumber(value);
        this.labelFV.setText(displayText);
        showLabelsTVM();
        if (updateDirtyFlag) {
            this.tvmIsDirty = true;
        }
    }

    /**
     * Takes the same encoding the annunciator reads: 0 for end, anything else for begin.
     */
    public void setBeginEndMode(int begEnd) {
        this.calculator.setPaymentAtBeginningOrEndOfPeriod(begEnd);
        updateBeginEndModeAnnunciator();
    }

    /*	Bond labels	*/
    public void setBondAccInt(double value) {
        setBondAccInt(value, true);
    }
    /**
     * Bond setters follow the same pattern, using bondIsDirty and the bond label group.
     */
    public void setBondAccInt(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBondAccInt(value);
        this.labelAccInt.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBond();
        if (updateDirtyFlag) {
            this.bondIsDirty = true;
        }
    }

    public void setBondYTM(double value) {
        setBondYTM(value, true);
    }
    public void setBondYTM(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBondYTM(value);
        this.labelYTM.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBond();
        if (updateDirtyFlag) {
            this.bondIsDirty = true;
        }
    }

    public void setBondPRICE(double value) {
        setBondPRICE(value, true);
    }
    public void setBondPRICE(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBondPrice(value);
        this.labelPRICE.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBond();
        if (updateDirtyFlag) {
            this.bondIsDirty = true;
        }
    }

    public void setBondCPN(double value) {
        setBondCPN(value, true);
    }
    public void setBondCPN(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBondCPN(value);
        this.labelCPN.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBond();
        if (updateDirtyFlag) {
            this.bondIsDirty = true;
        }
    }

    public void setBondCALL(double value) {
        setBondCALL(value, true);
    }
    public void setBondCALL(double value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBondCall(value);
        this.labelCALL.setText(this.formatter.getFloatStringFromNumber(value));
        showLabelsBond();
        if (updateDirtyFlag) {
            this.bondIsDirty = true;
        }
    }

    private void setBondSetDate(Date value) {
        setBondSetDate(value, true);
    }
    /**
     * Dates use the two-argument display form, the same one updateBondLabels uses. The label
     * therefore looks alike whether it is written here or redrawn from the register.
     */
    private void setBondSetDate(Date value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBondDateSettlement(value);
        String dateStringForDisplay = this.calculator.stringForCalculatorDisplayFromDate(value, true);
        this.labelSetDate.setText(dateStringForDisplay);
        showLabelsBond();
        if (updateDirtyFlag) {
            this.bondIsDirty = true;
        }
    }

    private void setBondMatDate(Date value) {
        setBondMatDate(value, true);
    }
    private void setBondMatDate(Date value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBondDateMaturity(value);
        String dateStringForDisplay = this.calculator.stringForCalculatorDisplayFromDate(value, true);
        this.labelMatDate.setText(dateStringForDisplay);
        showLabelsBond();
        if (updateDirtyFlag) {
            this.bondIsDirty = true;
        }
    }

    /**
     * Retail registers are written without labels or dirty flags. A null markup or margin means
     * none is stored, which CST and PRC test when choosing how to solve.
     */
    public void setMarkup(double value) {
        this.calculator.setRegisterMarkup(value);
    }
    public void clearMarkup() {
        this.calculator.setRegisterMarkup(null);
    }

    public void setMargin(double value) {
        this.calculator.setRegisterMargin(value);
    }
    public void clearMargin() {
        this.calculator.setRegisterMargin(null);
    }

    public void setCost(double value) {
        this.calculator.setRegisterCost(value);
    }

    public void setPrice(double value) {
        this.calculator.setRegisterPrice(value);
    }

    public void setM(double value) {
        this.calculator.setRegisterM(value);
    }

    public void setEffectiveIYR(double value) {
        this.calculator.setRegisterEffectiveIYR(value);
    }

    public void setSwap(double value) {

        this.calculator.setRegisterSwap(value);
    }

    /**
     * Input holds the first operand of a two-key function (nCr, nPr, dftP, %CHG), or a value
     * waiting for a TVM, bond, NOM, EFF, DATE or ΔDAYS key. Null means nothing is waiting.
     */
    public void setInput(double value) {
        this.calculator.setRegisterInput(value);
    }
    public void clearInput() {
        this.calculator.setRegisterInput(null);
    }

    /**
     * Clears the TVM registers and blanks their labels.
     */
    public void clearTVMRegisters() {
        this.calculator.clearTVMRegisters();
        clearTVMRegisterLabels();
    }
    /**
     * Labels are blanked rather than set to 0, the same way an empty register is drawn.
     */
    public void clearTVMRegisterLabels() {
        this.labelN.setText("");
        this.labelIYR.setText("");
        this.labelPV.setText("");
        this.labelPMT.setText("");
        this.labelFV.setText("");
    }
    public void clearBreakevenRegisterLabels() {
        this.labelUNITS.setText("");;
        this.labelSP.setText("");
        this.labelVC.setText("");
        this.labelFC.setText("");
        this.labelPROFIT.setText("");
    }
    public void clearBondRegisterLabels() {
        this.labelAccInt.setText("");
        this.labelYTM.setText("");
        this.labelPRICE.setText("");
        this.labelCPN.setText("");
        this.labelCALL.setText("");
        this.labelSetDate.setText("");
        this.labelMatDate.setText("");
    }

    /**
     * Replaces a message with 0 only when nothing is typed and no equation is pending; otherwise
     * the entry is kept.
     */
    public void clearDisplayMessage() {
        if (!this.calculator.getCurrentTerm().hasValue() && this.calculator.getCalculationTerms().size() == 0) {
            updateDisplayWithCompleteValue(0.0f);
        }
    }

    /**
     * Redraws every breakeven label from its register; a null register shows as blank.
     */
    public void updateBreakevenLabels() {
        if (this.calculator.getRegisterBreakevenUnits() == null) {
            this.labelUNITS.setText("");
        } else {
            this.labelUNITS.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBreakevenUnits()));
        }
        if (this.calculator.getRegisterBreakevenSalesPrice() == null) {
            this.labelSP.setText("");
        } else {
            this.labelSP.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBreakevenSalesPrice()));
        }
        if (this.calculator.getRegisterBreakevenVariableCost() == null) {
            this.labelVC.setText("");
        } else {
            this.labelVC.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBreakevenVariableCost()));
        }
        if (this.calculator.getRegisterBreakevenFixedCost() == null) {
            this.labelFC.setText("");
        } else {
            this.labelFC.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBreakevenFixedCost()));
        }
        if (this.calculator.getRegisterBreakevenProfit() == null) {
            this.labelPROFIT.setText("");
        } else {
            this.labelPROFIT.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBreakevenProfit()));
        }
    }

    /**
     * Same for the bond values, with dates drawn in their display form.
     */
    public void updateBondLabels() {
        if (this.calculator.getRegisterBondAccInt() == null) {
            this.labelAccInt.setText("");
        } else {
            this.labelAccInt.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBondAccInt()));
        }
        if (this.calculator.getRegisterBondYTM() == null) {
            this.labelYTM.setText("");
        } else {
            this.labelYTM.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBondYTM()));
        }
        if (this.calculator.getRegisterBondPrice() == null) {
            this.labelPRICE.setText("");
        } else {
            this.labelPRICE.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBondPrice()));
        }
        if (this.calculator.getRegisterBondCPN() == null) {
            this.labelCPN.setText("");
        } else {
            this.labelCPN.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBondCPN()));
        }
        if (this.calculator.getRegisterBondCall() == null) {
            this.labelCALL.setText("");
        } else {
            this.labelCALL.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterBondCall()));
        }
        if (this.calculator.getRegisterBondDateSettlement() == null) {
            this.labelSetDate.setText("");
        } else {
            this.labelSetDate.setText(this.calculator.stringForCalculatorDisplayFromDate(this.calculator.getRegisterBondDateSettlement(), true));
        }
        if (this.calculator.getRegisterBondDateMaturity() == null) {
            this.labelMatDate.setText("");
        } else {
            this.labelMatDate.setText(this.calculator.stringForCalculatorDisplayFromDate(this.calculator.getRegisterBondDateMaturity(), true));
        }
    }

    /**
     * Same for the TVM registers. It is also called after digit or separator changes, since these
     * labels use the formatter.
     */
    public void updateTVMLabels() {
        if (this.calculator.getRegisterN() == null) {
            this.labelN.setText("");
        } else {
            this.labelN.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterN()));
        }
        if (this.calculator.getRegisterIYR() == null) {
            this.labelIYR.setText("");
        } else {
            this.labelIYR.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterIYR()));
        }
        if (this.calculator.getRegisterPV() == null) {
            this.labelPV.setText("");
        } else {
            this.labelPV.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterPV()));
        }
        if (this.calculator.getRegisterPMT() == null) {
            this.labelPMT.setText("");
        } else {
            this.labelPMT.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterPMT()));
        }
        if (this.calculator.getRegisterFV() == null) {
            this.labelFV.setText("");
        } else {
            this.labelFV.setText(this.formatter.getFloatStringFromNumber(this.calculator.getRegisterFV()));
        }
    }

    /**
     * Records the category after drawing. Even when the value is NaN and only the No Solution
     * message shows, the category is still set.
     */
    private void updateDisplayWithCompleteValue(double value, CalculationType calculationType) {
        updateDisplayWithCompleteValue(value);
        this.completedValueIsOfCalculationType = calculationType;
    }
    private void updateDisplayWithCompleteTVMValue(double value) {
        updateDisplayWithCompleteValue(value, CalculationType.TVM);
    }

    /**
     * Clears the entry and shows 0 without replacing the last completed value. In plus mode it
     * also hides the INV, TVM, X and Y markers. waitingForAction is not reset here.
     */
    public void clear() {
        if (calculator.isUsing10biiPlus()) {
            this.annunciatorINV.setVisibility(View.INVISIBLE);
            this.annunciatorTVM.setVisibility(View.INVISIBLE);
            this.annunciatorX.setVisibility(View.INVISIBLE);
            this.annunciatorY.setVisibility(View.INVISIBLE);
        }
        this.calculator.clearAllEquationTerms();
        updateDisplayWithCompleteValue(0.0f, false);
    }
    /**
     * Empties every register group and blanks the bond, breakeven and TVM labels, then clears the
     * entry. It sets no mode itself; threeFingerSaluteReset sets P/YR, digits, separators and end
     * mode before calling it.
     */
    public void clearAll() {
        this.mostRecentCalculationTypeAction = CalculationType.TVM;
        this.clearTVMRegisters();
        this.calculator.clearCostPriceRegisters();
        this.calculator.clearMemoryRegister();
        this.calculator.clearCashflowRegisters();
        this.calculator.clearStatistical();
        this.calculator.clearBreakevenRegisters();
        this.clearBreakevenRegisterLabels();
        this.calculator.clearBondRegisters();
        this.clearBondRegisterLabels();
        this.calculator.clearNumberedRegisters();

        this.calculator.clearK();
        this.calculator.clearInput();
        this.calculator.clearSwap();

        this.calculator.clearDate();

        this.clear();
    }

    /**
     * Short form used for most messages. The toast is placed at the top, 35 px down.
     */
    private void showToast(String message) {
        showToast(message, 3);
    }
    /**
     * duration is passed straight to Toast.makeText.
     */
    private void showToast(String message, int duration) {
        Toast errorToast = Toast.makeText(this.getActivity(), message, duration);
        errorToast.setGravity(Gravity.TOP, 0, 35);
        errorToast.show();
    }

    /**
     * Writes an evaluated equation to the history on a new thread, so the key press does not wait
     * for the database. touchedEquals passes copies, since the calculator's lists change with the
     * next key. The try covers only creating and starting the thread; a failure inside run is not
     * caught here.
     */
    public void saveEquationWithTermsAndChainStack(final double completedValue, final List<EquationTerm> terms, final List<List<EquationTerm>> stack) {
        try {
            Runnable iyrRunner = new Runnable() {
                @Override
                public void run() {
                    DBAdapter dbAdapter = new DBAdapter(CalculatorFragment.this.getActivity());
                    dbAdapter.openWritable();
                    dbAdapter.saveEquation(completedValue, terms, stack);
                    dbAdapter.close();
                }
            };
            Thread thread = new Thread(iyrRunner);
            thread.start();
        } catch (RuntimeException e) {
            ZOMG.reportError(getActivity(), "saveEquation", e);
            throw e;
        }
    }

    /**
     * Writes the bond registers on a new thread. The worker reads calculator when it runs, so it
     * saves the values present at that moment, not at the call.
     */
    public void saveBond() {
        try {
            Runnable iyrRunner = new Runnable() {
                @Override
                public void run() {
                    DBAdapter dbAdapter = new DBAdapter(CalculatorFragment.this.getActivity());
                    dbAdapter.openWritable();
                    dbAdapter.saveBond(CalculatorFragment.this.calculator);
                    dbAdapter.close();
                }
            };
            Thread thread = new Thread(iyrRunner);
            thread.start();
        } catch (RuntimeException e) {
            ZOMG.reportError(getActivity(), "saveBond", e);
            throw e;
        }
    }


    /**
     * Note the order: the formatter takes grouping first and decimal second. Existing cash flow
     * and statistical series are reformatted with the new separators.
     */
    public void updateDecimalSeparator(String decimalSeparator, String groupingSeparator) {
        Formatter formatter = this.formatter;
        FinancialCalculator financialCalculator = this.calculator;
        formatter.setGroupingAndDecimalSeparator(groupingSeparator, decimalSeparator);

        if (financialCalculator.cashFlowSeries != null) {
            financialCalculator.cashFlowSeries.updateCashflowsWithFormatter(formatter);
        }

        if (financialCalculator.statisticalSeries != null) {
            financialCalculator.statisticalSeries.updateCashflowsWithFormatter(formatter);
        }
    }

    /**
     * Restores only the saved result, as a general math value, after clearing the entry.
     */
    public void reloadEquation(SavedEquation savedEquation) {

        clear();
        updateDisplayWithCompleteValue(savedEquation.getCompletedValue().doubleValue(), CalculationType.GeneralMath);
    }

    /**
     * Writes the registers directly instead of through the dirty-marking setters, so no save
     * follows the reload. clear comes last, leaving 0 on the display with the restored labels.
     */
    public void reloadBreakeven (SavedBreakeven savedBreakeven) {
        this.mostRecentCalculationTypeAction = CalculationType.Breakeven;

        final FinancialCalculator calculator = this.calculator;
        calculator.setRegisterBreakevenUnits(savedBreakeven.getUnits());
        calculator.setRegisterBreakevenSalesPrice(savedBreakeven.getSp());
        calculator.setRegisterBreakevenVariableCost(savedBreakeven.getVc());
        calculator.setRegisterBreakevenFixedCost(savedBreakeven.getFc());
        calculator.setRegisterBreakevenProfit(savedBreakeven.getProfit());

        updateBreakevenLabels();
        showLabelsBreakeven();

        clear();
        showToast("Reloaded Saved Breakeven", 2);
    }

    /**
     * Same as reloadBreakeven for the bond values. It also restores the 360, semiannual and
     * date-order modes saved with them.
     */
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

        calculator.setUsingBond360Mode(savedBond.isUsingBond360Mode());
        calculator.setUsingBondSemiAnnualMode(savedBond.isUsingBondSemiAnnualMode());
        calculator.setUsingDMYDateFormatMode(savedBond.isUsingDMYDateFormatMode());

        updateBondLabels();
        showLabelsBond();

        clear();
        showToast("Reloaded Saved Bond", 2);
    }

    /**
     * The saved series becomes both the calculator's series and the static copy, then is
     * reformatted with the current separators.
     */
    public void reloadStatisticalSeries(SavedStatisticalSeries savedStatisticalSeries) {
        Log.d("CF", "savedSeries: " + savedStatisticalSeries);
        Log.d("CF", "series: " + savedStatisticalSeries.getSeries());

        calculator.setStatisticalSeries(savedStatisticalSeries.getSeries());
        globalStatisticalSeries = savedStatisticalSeries.getSeries();
        calculator.statisticalSeries.updateCashflowsWithFormatter(formatter);
    }

    /**
     * The formatter is attached before the series text is reformatted with it.
     */
    public void reloadCashFlowSeries(SavedCashFlowSeries savedCashFlowSeries) {

        calculator.setCashFlowSeries(savedCashFlowSeries.getSeries());
        globalCashFlowSeries = savedCashFlowSeries.getSeries();
        calculator.cashFlowSeries.setFormatter(formatter);
        calculator.cashFlowSeries.updateCashflowsWithFormatter(formatter);
    }

    /**
     * Unlike the other reloads, this uses the dirty-marking setters, so the next TVM solve also
     * saves. Payment mode and P/YR go straight to the calculator.
     */
    public void reloadTVM(SavedTVM savedTVM) {

        final FinancialCalculator calculator = this.calculator;
        setN(savedTVM.getN());
        setIYR(savedTVM.getIYR());
        setPV(savedTVM.getPV());
        setPMT(savedTVM.getPMT());
        setFV(savedTVM.getFV());
        calculator.setPaymentAtBeginningOrEndOfPeriod(savedTVM.getBeginEndMode());
        calculator.setNumPeriodsPerYear(savedTVM.getPYR());
        updateTVMLabels();
        updatePYRAnnunciator();
    }

    /**
     * Saves the TVM registers on a new thread; the worker reads calculator when it runs.
     * calculateIYR calls this from its own worker thread, which then starts a further one.
     */
    public void saveTVM() {
        try {
            Runnable iyrRunner = new Runnable() {
                @Override
                public void run() {

                    Log.d("CF", "saving tvm");

                    DBAdapter dbAdapter = new DBAdapter(getActivity());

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

    /**
     * Handles the N key, trying each case in order. A pending RCL returns N into the equation. A
     * value from INPUT is stored. A pending equation or a non-TVM result is evaluated and stored.
     * A TVM result on display solves N from I/YR, PV, PMT and FV. Otherwise a typed number is
     * stored. Except after a recall, N is then shown as a TVM result.
     */
    public void touchedN()
    {
        // Releases the N part of the reset key combination.
        this.holdingDownButtonN = false;
        this.mostRecentCalculationTypeAction = CalculationType.TVM;

        final FinancialCalculator calculator = this.calculator;

        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            this.waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterN();
            // An empty register is recalled as 0.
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

                // evaluateAllTerms leaves the equation's result in the current term, and it is
                // stored from there.
                calculator.evaluateAllTerms();
                setN(calculator.getCurrentTerm().getNumber());
                tvmIsDirty = true;

            } else {

                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType.equals(CalculationType.TVM)) {

                    // Solves from the stored registers. setN marks the group dirty, so the save
                    // below runs after each N solve.
                    double value = calculator.calculateNumPeriods(calculator.getRegisterIYR(), calculator.getRegisterPV(), calculator.getRegisterPMT(), calculator.getRegisterFV());
                    setN(value);
                    updateTVMLabels();

                    if (tvmIsDirty) {
                        saveTVM();
                    }
                    tvmIsDirty = false;

                } else if (currentTerm.hasValue()) {

                    setN(currentTerm.getNumber());
                }
            }

            // If N is still empty, for example when nothing was typed, the display is left
            // unchanged.
            if (calculator.getRegisterN() != null) {

                // Update display
                updateDisplayWithCompleteTVMValue(calculator.getRegisterN());
            }
        }
    }

    // Runs on a background thread; results are shown on the UI thread
    private void calculateIYR() {
        final FinancialCalculator calculator = this.calculator;

        // The result goes into the register directly, not through setIYR, because labels may only
        // be changed on the UI thread. updateIYRResults redraws them after the post.
        double value = calculator.calculatePercentageYearlyRate(calculator.getRegisterN(), calculator.getRegisterPV(), calculator.getRegisterPMT(), calculator.getRegisterFV());
        calculator.setRegisterIYR(value);
        // tvmIsDirty still reflects input made before the solve; it is read and cleared on this
        // worker thread.
        if (tvmIsDirty) {
            saveTVM();
        }
        tvmIsDirty = false;
        uiHandler.post(updateIYRResults);
    }

    /**
     * Same branch order as touchedN, but the display is updated inside each branch. The solve
     * branch finishes on a worker thread and shows its own result later.
     */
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
                updateDisplayWithCompleteTVMValue(calculator.getRegisterIYR());

            } else if (calculator.hasEquationToEvaluate() || (calculator.hasCompletedValue() && !completedValueIsOfCalculationType.equals(CalculationType.TVM))) {

                calculator.evaluateAllTerms();
                setIYR(calculator.getCurrentTerm().getNumber());
                tvmIsDirty = true;

                updateDisplayWithCompleteTVMValue(calculator.getRegisterIYR());

            } else {

                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType.equals(CalculationType.TVM)) {

                    // A rate can only balance the cash flows when PV, PMT and FV include both
                    // signs. If they do not, a toast is shown and nothing is solved.
                    final boolean hasPossibleSolution = calculator.hasPossibleIYRSolution(calculator.getRegisterPV(), calculator.getRegisterPMT(), calculator.getRegisterFV());
                    if (!hasPossibleSolution) {
                        showToast("Error: PV, PMT and FV should have both + and - values.", 4);
                    } else {

                        // The message stays until updateIYRResults replaces it with the solved
                        // rate.
                        updateDisplayWithMessage("Calculating...");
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

    /**
     * Same flow as touchedN, solving PV from N, I/YR, PMT and FV.
     */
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

                    // setPV marks the group dirty, so the save runs after each PV solve.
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

    /**
     * Same flow as touchedN, solving PMT from N, I/YR, PV and FV.
     */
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

    /**
     * Same flow as touchedN, solving FV from N, I/YR, PV and PMT. It also releases FV from the
     * reset key combination.
     */
    public void touchedFV()
    {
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
     * Evaluates any pending equation and parks the result in the Input register. A key that reads
     * Input, such as N, uses it and clears it. Example: 5 INPUT then N stores 5 in N.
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

    /**
     * Handles MU. A pending RCL returns the markup. With a retail result showing and both cost and
     * price set, markup is solved from them. Otherwise the evaluated entry is stored as markup and
     * shown as a retail result, which lets a following CST, PRC or MAR solve.
     */
    public void touchedMU() {

        final FinancialCalculator calculator = this.calculator;

        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {

            this.waitingForAction = WaitingForAction.None;

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterMarkup();
            if (recalledValue == null) recalledValue = 0.0;
            addValueToEquation(recalledValue);

        } else if (this.completedValueIsOfCalculationType.equals(CalculationType.Retail) && calculator.hasCompletedValue()) {

            if (calculator.getRegisterPrice() != null && calculator.getRegisterCost() != null) {
                final double markup = calculator.calculateMarkupFromCostPrice();
                setMarkup(markup);
                calculator.clearAllEquationTerms();
                // Shown without a category, so the display keeps the Retail category from the
                // earlier entry and the next retail key still solves.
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
        // Recorded on every MU press, recall included.
        this.mostRecentCalculationTypeAction = CalculationType.Retail;
        this.lastMARMUActionWasMAR = false;
    }

    /**
     * Handles CST the same way as MU: recall, solve or store. The solve needs a price and uses
     * margin or markup, as chosen below.
     */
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

                // Only margin set uses margin, and only markup set uses markup. With both set,
                // whichever of MAR or MU was pressed last is used.
                boolean calculateFromMargin = false;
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
                setCost(result);
                calculator.clearAllEquationTerms();
                updateDisplayWithCompleteValue(result);
            }

        } else {

            calculator.evaluateAllTermsIfNeeded();

            // Store entered value as cost
            double inputValue = calculator.getCurrentTerm().getNumber();
            calculator.setRegisterCost(inputValue);

            calculator.clearAllEquationTerms();
            updateDisplayWithCompleteValue(inputValue, CalculationType.Retail);
        }
        this.mostRecentCalculationTypeAction = CalculationType.Retail;
    }

    /**
     * Mirror of touchedCST with the roles of cost and price swapped. The solve needs a cost and
     * picks margin or markup by the same rule.
     */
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

            calculator.evaluateAllTermsIfNeeded();

            // Store entered value as price
            double inputValue = calculator.getCurrentTerm().getNumber();
            setPrice(inputValue);

            calculator.clearAllEquationTerms();
            updateDisplayWithCompleteValue(inputValue, CalculationType.Retail);
        }
        this.mostRecentCalculationTypeAction = CalculationType.Retail;
    }

    /**
     * Handles MAR the same way as MU, solving margin from cost and price, and records MAR as the
     * last of MAR and MU used.
     */
    public void touchedMAR() {

        final FinancialCalculator calculator = this.calculator;
        if (this.waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {

            this.waitingForAction = WaitingForAction.None;

            // Add recalled value to the equation
            Double recalledValue = calculator.getRegisterMargin();
            if (recalledValue == null) recalledValue = 0.0;
            addValueToEquation(recalledValue);

        } else if (this.completedValueIsOfCalculationType.equals(CalculationType.Retail) && calculator.hasCompletedValue()) {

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
        this.lastMARMUActionWasMAR = true;
    }

    /**
     * The K key stores the last operator and operand (optionally followed by a percent)
     * so that they can be applied again to new values with the equals key.
     */
    public void touchedK() {
        // Needs at least an operand and an operator typed. Example: '5 x 3' gives the K terms 'x
        // 3' (the remaining equation terms plus the current term) and keeps 5 as the first
        // operand.
        if (calculator.getCalculationTerms().size() > 1) {
            List<EquationTerm> newKTerms = new LinkedList<EquationTerm>();

            // Take everything but first term, which is the initial value
            for (EquationTerm term : calculator.getCalculationTerms().subList(1, calculator.getCalculationTerms().size())) {
                newKTerms.add(new EquationTerm(term));
            }
            if (calculator.getCurrentTerm().hasValue()) {
                newKTerms.add(new EquationTerm(calculator.getCurrentTerm()));
            }

            // Only an operator followed by a value, optionally followed by %, is accepted as a K
            // operation. Tails of any other length are ignored without a message.
            if (2 <= newKTerms.size() && newKTerms.size() <= 3) {
                // We must have just an operator+value, or
                // operator+value+Percent
                if (newKTerms.get(0).isOperator() &&
                        newKTerms.get(1).isIdentifier() &&
                        (newKTerms.size() <= 2 || "%".equals(newKTerms.get(2).getString()))) {
                    // Kept so the next = starts from this first operand once.
                    originalKValue = calculator.getCalculationTerms().get(0).getNumber();

                    calculator.setEquationTermsK(newKTerms);

                    // When a value was typed after the operator, that value is shown as the
                    // result.
                    if (calculator.getCurrentTerm().hasValue()) {
                        updateDisplayWithCompleteValue(calculator.getCurrentTerm().getNumber());
                    }
                    else {
                        // If the K operation ends with an operator, then we should show the evaluation of 'x'
                        if (newKTerms.get(newKTerms.size() - 1).isOperator()) {
                            // Evaluated on a copy whose second term is replaced by the term 'x';
                            // the calculator's own terms stay as they were.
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
            // Fewer than two equation terms means there is no operator to store.
            showToast("K function needs an operator. Please refer to the Help page.", 4);
        }
    }

    /**
     * calculator.percent rewrites the entry. A multi-term equation is redrawn as an equation; a
     * single value is shown as a finished result.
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
     * The new series takes the current P/YR and formatter and becomes both the calculator's series
     * and the static copy. updatePYR keeps its P/YR in step later.
     */
    protected void createNewCashFlowSeries() {
        CashFlowSeries cashFlowSeries = new CashFlowSeries();
        cashFlowSeries.setNumPeriodsPerYear(calculator.getNumPeriodsPerYear());
        cashFlowSeries.setFormatter(formatter);
        calculator.setCashFlowSeries(cashFlowSeries);
        globalCashFlowSeries = cashFlowSeries;
    }

    /**
     * Same for statistics; this series takes the formatter through setFormatterDelegate.
     */
    protected void createNewStatisticalSeries() {
        StatisticalSeries statisticalSeries = new StatisticalSeries();
        statisticalSeries.setFormatterDelegate(formatter);
        calculator.setStatisticalSeries(statisticalSeries);
        globalStatisticalSeries = statisticalSeries;
    }

    /**
     * Opens the cash flow editor, creating a starting series first if there is none.
     */
    public void touchedCFj() {
        mostRecentCalculationTypeAction = CalculationType.CF;

        prepareUnevenCashflows();
        showUnevenCashflows();
    }

    /**
     * A series is created only when none exists, holding two cash flows: the first with the
     * repetition text '1', the second left empty. An existing series is kept. Either way, the last
     * TVM calculation is flagged as an uneven cash flow.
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

    /**
     * startedSubActivity is set before the activity starts and reset in setupViews.
     */
    private void showUnevenCashflows() {
        Intent intent = new Intent().setClass(getActivity(), CashFlowActivity.class);
        startedSubActivity = true;
        startActivity(intent);
    }

    /**
     * Opens the cash flow PDF screen; the series must already be prepared.
     */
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
     * A series is created only when none exists, holding a single empty point.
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
     * After DISP, RCL acts as the digit count 10. Otherwise it starts a recall: the register
     * number starts at 0, and the next digit, decimal point or register key completes it.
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
     * After DISP, →M acts as the digit count 11. Otherwise the evaluated entry replaces M and is
     * shown as a result.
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
     * An empty M recalls as 0. Inside an equation the value is appended if the last term accepts a
     * number; otherwise it is shown as a finished result.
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
     * Adds the evaluated entry to M, treating an empty M as 0, and shows the entry rather than the
     * new total. With M at 10 and 5 entered, M becomes 15 and the display shows 5.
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

    /**
     * The four operator keys hand the operator to the calculator, hide the pending marker and
     * redraw the equation.
     */
    public void touchedDivide() {
        calculator.divide();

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

    /**
     * Decides what = means from the current state, in this order: unclosed parentheses, a stored K
     * operation, then the action in waitingForAction. Only the None case evaluates the typed
     * equation and writes it to the history.
     */
    public void touchedEquals() {

        Log.d("CF", "touchedEquals");

        // Close all parentheses if there are precisely the number that we need, and there is at least one
        if (numLevelsOfScientificNotation == calculator.getNumCurrentlyOpenParens() && calculator.getNumCurrentlyOpenParens() > 0) {
            // Each E key opened one paren. When the number of open parens equals the number of E
            // levels, all of them are closed here, so an exponent can end with = instead of ). One
            // E level with one open paren closes one paren.
            for (int i = 0; i < numLevelsOfScientificNotation; i++) {
                calculator.closeParen();
                updateDisplay();
            }
        }

        // Any paren left open blocks the evaluation; a toast is shown and the entry stays.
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
            // The first = after K starts from the saved first operand and clears it; later presses
            // start from the current term. Example: with K terms 'x 3' and 2 entered, = evaluates
            // 2 x 3 and shows 6.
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

            // Copies of the terms, the chain stack and the chain history are taken before
            // evaluation, so the history records the equation as typed.
            List<EquationTerm> terms = new LinkedList<EquationTerm>();
            for (EquationTerm term : calculator.getCalculationTerms()) {
                terms.add(term.cloneTerm());
            }
            terms.add(calculator.getCurrentTerm().cloneTerm());

            List<List<EquationTerm>> stack = new LinkedList<List<EquationTerm>>();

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
            // In chain mode a history ending in an operator still lacks its last operand, so the
            // current term is appended. Example: '2 + 3 x' with 4 typed becomes '2 + 3 x 4'.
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

            // Read before evaluating. Only multi-term equations are saved, so '5 =' adds nothing
            // to the history.
            boolean hasMultiTermEquation = calculator.hasMultiTermEquationToEvaluate();

            if (calculator.evaluateAllTermsIfNeeded()) {

                updateDisplayWithCompleteValue(calculator.getCurrentTerm().getNumber(), CalculationType.GeneralMath);

                if (hasMultiTermEquation) {
                    // Chain mode saves the chain history in place of the term list.
                    if (calculator.isUsingChainMode()) {
                        terms = tempChainEquationTermHistory;
                    }
                    saveEquationWithTermsAndChainStack(calculator.getCurrentTerm().getNumber(), terms, stack);
                }
            }
        }
        // else if the user was waiting to enter display digit register, confirm and set display digits
        else if (waitingForAction.equals(WaitingForAction.DisplayDigits)) {
            // Pressing = down with DISP pending had shown 13 digits; on release the saved digit
            // counts come back.
            waitingForAction = WaitingForAction.None;
            updateDigitDisplay(realNumDisplayDigits, realMaxNumDisplayDigits);
        }
        // else if the user was waiting to enter a register recall register, confirm and save the value to the display
        else if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            // RCL then = recalls the last completed value. It is appended to the equation when a
            // value is being typed; otherwise it is written into the empty current term.
            waitingForAction = WaitingForAction.None;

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
            // Second step of %CHG: the entry is the new value and Input the old one. Input is
            // cleared afterwards.
            waitingForAction = WaitingForAction.None;

            double percentChange = calculatePercentCHG();

            updateDisplayWithCompleteValue(percentChange, CalculationType.GeneralMath);
            clearInput();
        } else if (waitingForAction.equals(WaitingForAction.DateAddition)) {
            // The category is set first; updateDisplayWithCalculatedDate resets waitingForAction
            // itself.
            completedValueIsOfCalculationType = CalculationType.Date;
            updateDisplayWithCalculatedDate();
        } else if (waitingForAction.equals(WaitingForAction.DeltaDays)) {
            // Second step of ΔDAYS: shows the days from the date register to the date typed now.
            waitingForAction = WaitingForAction.None;

            int numDays = calculator.calculateNumDaysBetweenDateRegisterAndCurrentTerm();
            updateDisplayWithCompleteValue(numDays, CalculationType.Date);
        }
        // else if user waiting for npr, calculate from the entered values and display them
        else if (waitingForAction.equals(WaitingForAction.NPR)) {
            // Second step of nPr: n comes from Input and r from the evaluated entry. Negative
            // values are refused before calling the calculator. Input is cleared only on success,
            // so after an error another nPr press can reuse n. The specific exceptions are caught
            // before CalculatorException.
            waitingForAction = WaitingForAction.None;

            calculator.evaluateAllTerms();
            double n = calculator.getRegisterInput();
            double r = calculator.getCurrentTerm().getNumber();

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
            // Second step of nCr, handled exactly like nPr.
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
            // Second step of dftP: the probability for the entered t, with Input as degrees of
            // freedom.
            waitingForAction = WaitingForAction.None;

            double probability = calculate_dftPFromInputAndCurrentTerm();
            updateDisplayWithCompleteValue(probability, CalculationType.GeneralMath);
        }
        // else if user waiting for DFTPInverse, calculate from the entered values and display them
        else if (waitingForAction.equals(WaitingForAction.DFTPInverse)) {
            // Second step of the inverse: t for the entered probability. The category is set
            // before the value is computed.
            waitingForAction = WaitingForAction.None;

            completedValueIsOfCalculationType = CalculationType.GeneralMath;
            double t = calculate_dftPInverseFromInputAndCurrentTerm();
            updateDisplayWithCompleteValue(t);
        }
    }

    /**
     * Has three roles. After DISP it selects a floating display of 0 to 10 fraction digits. After
     * RCL or STO it adds 10 to the register number. Otherwise it types a decimal point.
     */
    public void touchedDecimalPoint() {
        if (waitingForAction.equals(WaitingForAction.DisplayDigits)) {
            updateDigitDisplay(0, 10);
        } else if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber) || waitingForAction.equals(WaitingForAction.StoreRegisterNumber)) {
            pendingRegisterNumber = 10;
        } else {
            calculator.decimalPoint();
        }

        updateDisplay();
    }

    /**
     * Flips every key between its white and blue face and clears the other shift flags. Shifted
     * functions call this or toggleOrangeButtons at their end so the keypad returns to white;
     * touchedHYP and touchedINV make no such call.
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

    /**
     * Same as toggleBlueButtons, for the orange layer.
     */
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

    /**
     * Cancels any pending action and the held HELP flag before opening help.
     */
    public void touchedHELP() {
        waitingForAction = WaitingForAction.None;
        holdingDownButtonHelp = false;

        startedSubActivity = true;
        HelpActivity_.intent(this).start();
    }

    /**
     * Fixed display: the same count is passed as the minimum and the maximum number of fraction
     * digits.
     */
    public void updateDigitDisplay(int newDigits) {
        updateDigitDisplay(newDigits, newDigits);
    }

    /**
     * Hides the pending marker and redraws the TVM labels and the display, which both use these
     * digits.
     */
    public void updateDigitDisplay(int numMinDigits, int numMaxDigits) {
        waitingForAction = WaitingForAction.None;

        annunciatorPending.setVisibility(View.INVISIBLE);
        formatter.setNumFractionalDigits(numMinDigits, numMaxDigits);

        updateTVMLabels();
        updateDisplayWithCompleteCurrentTerm();
    }

    /**
     * A digit's meaning depends on waitingForAction. It may finish a recall or store of register
     * pendingRegisterNumber plus the digit, set the digits after DISP, pick a regression model
     * after REGR, or be typed into the entry. A runtime failure is reported with the key and
     * calculator state, then rethrown.
     */
    public void touchedKeypad(int value) {
        try {
            String valueString = String.valueOf(value);

            // In plus mode, typing hides the X, Y and TVM markers that labeled the previous
            // result.
            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.INVISIBLE);
                annunciatorY.setVisibility(View.INVISIBLE);
                annunciatorTVM.setVisibility(View.INVISIBLE);
            }

            if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
                waitingForAction = WaitingForAction.None;
                annunciatorPending.setVisibility(View.INVISIBLE);

                // RCL . 2 reads register 12; the value enters the entry through
                // addValueToEquation.
                Double registerValue = calculator.getNumberedRegister(pendingRegisterNumber + value);

                pendingRegisterNumber = 0;
                addValueToEquation(registerValue);
            } else if (waitingForAction.equals(WaitingForAction.StoreRegisterNumber)) {
                waitingForAction = WaitingForAction.None;
                annunciatorPending.setVisibility(View.INVISIBLE);
                int registerNumber = pendingRegisterNumber + value;
                pendingRegisterNumber = 0;

                // Inside an equation, STO first completes it. If no operand follows the last
                // operator, the register's own value (0 if empty) is used. Then everything is
                // evaluated and the result stored. Example: '5 +' then STO 1, with register 1
                // holding 3, stores 8.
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
                // DISP then a digit sets that many fixed fraction digits.
                updateDigitDisplay(value);
            } else if (waitingForAction.equals(WaitingForAction.RegressionModel)) {
                waitingForAction = WaitingForAction.None;

                // A digit beyond the number of models cancels the choice and just redraws.
                if (value < FinancialCalculator.StatRegressionModel.values().length) {
                    annunciatorPending.setVisibility(View.INVISIBLE);
                    // The chosen model shows for 1.5 s. The worker then posts a redraw of the
                    // value saved by REGR, unless a key has cleared the flag meanwhile.
                    shouldShowDelayedUpdateDisplay = true;

                    // Show the chosen model briefly, then the value again
                    FinancialCalculator.StatRegressionModel[] models = FinancialCalculator.StatRegressionModel.values();
                    calculator.setStatRegressionModel(models[value]);
                    updateDisplayWithRegressionModel(models[value]);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);

                                if (shouldShowDelayedUpdateDisplay) {
                                    Runnable uiRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            updateDisplayWithCompleteValue(valueBeforeRegressionModel);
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
            // Collects the key, the pending action and the calculator state for the error report.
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

    /**
     * Recall shows N in years as N / P/YR, e.g. 360 / 12 = 30. Otherwise the evaluated entry is
     * taken as years and N becomes years x P/YR, e.g. 30 x 12 = 360. Zero or negative years change
     * nothing.
     */
    public void touchedXPYR() {
        mostRecentCalculationTypeAction = CalculationType.TVM;

        if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            double numYears = calculator.getRegisterN() / calculator.getNumPeriodsPerYear();
            updateDisplayWithCompleteValue(numYears);
        } else { // Convert the entered number of years to a number of payments

            calculator.evaluateAllTermsIfNeeded();

            double numYears = calculator.getCurrentTerm().getNumber();

            if (numYears > 0) {
                double numPayments = numYears * calculator.getNumPeriodsPerYear();
                setN(numPayments);
                updateDisplayWithCompleteTVMValue(numPayments);
            }
        }

        toggleOrangeButtons();
    }


    /**
     * Recall appends I/YR. An INPUT value or a pending equation becomes I/YR. With neither, the
     * calculator's nominal rate is stored in I/YR. Every path ends by showing I/YR.
     */
    public void touchedNOM() {

        mostRecentCalculationTypeAction = CalculationType.TVM;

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


    /**
     * Same order as touchedNOM, for the effective rate register, which has no label.
     */
    public void touchedEFF() {

        mostRecentCalculationTypeAction = CalculationType.TVM;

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



    /**
     * Takes the current term as typed, without evaluating a pending equation. updatePYR ignores
     * values of 0 or less but still redraws the annunciator. Only a positive value is shown as a
     * TVM result; otherwise a toast explains.
     */
    public void touchedPYR() {
        mostRecentCalculationTypeAction = CalculationType.TVM;

        if (waitingForAction.equals(WaitingForAction.RecallRegisterNumber)) {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);

            double value = calculator.getNumPeriodsPerYear();

            addValueToEquation(value);

        } else {

            // Get the raw input from the current term
            double pyr = calculator.getCurrentTerm().getNumber();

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
     * Also copies a positive P/YR into an existing cash flow series, the same value
     * createNewCashFlowSeries gives a new one.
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

    /**
     * Needs all five TVM registers; if one is empty it returns false without a message, and each
     * caller decides what to show. N is rounded up to whole periods, so 359.2 gives 360, and less
     * than 1 period shows a toast. The schedule replaces the static one handed to the schedule and
     * PDF screens.
     */
    private boolean prepareAmortizationSchedule() {

        AmortizationSchedule schedule;

        if (calculator.getRegisterN() == null ||
                calculator.getRegisterIYR() == null ||
                calculator.getRegisterPV() == null ||
                calculator.getRegisterPMT() == null ||
                calculator.getRegisterFV() == null) {

            return false;
        }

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
        amortizationSchedule = schedule;

        return true;
    }


    /**
     * Opens the schedule when it could be built.
     */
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

        startedSubActivity = true;
    }


    private void showPDFAmortization() {

        mostRecentCalculationTypeAction = CalculationType.TVM;

        AmortizationPDFActivity_
                .intent(getActivity())
                .schedule(amortizationSchedule).start();
    }



    /**
     * Has two uses. With an INPUT date and a pending entry, DATE adds the entry in days to that
     * date at once. Otherwise the typed date is stored and DATE waits; the day count typed next
     * and = finish it in touchedEquals. An entry that gives no date cancels the wait, with a
     * message only if something had been typed.
     */
    public void touchedDATE() {

        waitingForAction = WaitingForAction.DateAddition;
        annunciatorPending.setVisibility(View.VISIBLE);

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


    /**
     * With an INPUT date and a pending entry, the days between it and the typed date are shown at
     * once. Otherwise the typed date is stored and ΔDAYS waits for the second date and =.
     */
    public void touchedDeltaDAYS() {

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

    /**
     * Solves IRR/YR only when a cash flow series exists; the Calculating message shows until a
     * result is posted.
     */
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


    /**
     * Uses the current I/YR as the starting guess and multiplies the periodic result by P/YR, so 1
     * per period at 12 P/YR shows 12. On the UI thread the result is shown and stored in I/YR,
     * which marks TVM dirty. Each failure status shows its own message instead.
     */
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

        uiHandler.post(runnable);
    }


    /**
     * Needs a cash flow series and I/YR. The periodic rate is I/YR / P/YR, e.g. 12 / 12 = 1, and
     * NFV gets it divided by 100. NPV is shown and written to PV, and I/YR is written back, both
     * without marking TVM dirty. The other TVM labels are blanked, though their registers keep
     * their values.
     */
    public void touchedNPV() {
        mostRecentCalculationTypeAction = CalculationType.CF;

        if (calculator.cashFlowSeries != null && calculator.getRegisterIYR() != null) {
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




    /**
     * Flips between end and begin mode and redraws the marker.
     */
    public void touchedBegEnd() {
        calculator.togglePaymentBeginningOrEnd();
        updateBeginEndModeAnnunciator();

        toggleOrangeButtons();
    }


    /**
     * Has two meanings. While an equation is typed, the current entry trades places with the
     * nearest number before it, so '8 - 3' becomes '3 - 8'. With a result showing, the display
     * trades with the swap register, which the statistics and NPV keys fill with a second result;
     * in plus mode the X and Y markers flip.
     */
    public void touchedSWAP() {

        if (!calculator.hasCompletedValue()) {

            // There isn't a completed value in the current term. We want to swap the current
            // term with the most recent identifier, in a chain mode compatible way
            EquationTerm mostRecentCalculationTerm = null;
            int foundIndex = -1;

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

                double currentValue = calculator.getCurrentTerm().getNumber();

                setTermDouble(calculator.getRegisterSwap());

                calculator.setRegisterSwap(currentValue);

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


    /**
     * The old value comes from the Input register and the new one from the entry. The entry is
     * evaluated only when something is typed or pending, so a displayed result is used as it is.
     */
    public double calculatePercentCHG() {

        if (calculator.getCurrentTerm().hasValue() || calculator.getCalculationTerms().size() > 0) {
            calculator.evaluateAllTerms();
        }

        double oldValue = calculator.getRegisterInput();
        double newValue = calculator.getCurrentTerm().getNumber();

        double percentChange = calculator.calculatePercentChangeBetweenValue(oldValue, newValue);

        return percentChange;
    }


    /**
     * The first press stores the evaluated entry in Input and waits. The second value can be
     * finished by %CHG again or by =, both going through calculatePercentCHG.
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
     * Opens the same cash flow editor as CFj.
     */
    public void touchedNj() {

        touchedCFj();

        toggleOrangeButtons();
    }



    /**
     * Opens the statistics editor the same way Σ+ does.
     */
    public void touchedSigmaMinus() {

        // The sigma minus button removes the last sigma plus input
        touchedSigmaPlus();

        toggleOrangeButtons();
    }


    /**
     * Rounds to the shown precision by formatting with the current digits and parsing back; with 2
     * digits, 3.14159 becomes 3.14.
     */
    public void touchedRND() {

        // Get the string for the current term at the current number of digits after the decimal
        String numberString = formatter.getFloatStringFromNumber(calculator.getCurrentTerm().getNumber());

        // Apply the number formatting and return a double with the rounded value
        double roundedValue = formatter.getFloatNumberFromString(numberString);

        updateDisplayWithCompleteValue(roundedValue);

        toggleOrangeButtons();
    }


    /**
     * Enters scientific notation after a number, identifier or closing paren, but not after an
     * operator. A paren is opened and a blank entry becomes 1. In chain mode 'E' is appended; in
     * algebraic mode 'x 10 ^' is pushed and an E level recorded. The next pushed operator or =
     * closes off the exponent, so 2 E 3 works as 2 x 10 ^ 3.
     */
    public void touchedE() {

        EquationTerm term = calculator.latestTerm();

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

    /**
     * Waits for a register digit; RAND instead uses the pending STO to seed the generator.
     */
    public void touchedSTO() {

        waitingForAction = WaitingForAction.StoreRegisterNumber;
        pendingRegisterNumber = 0;
        annunciatorPending.setVisibility(View.VISIBLE);

        toggleOrangeButtons();
    }



    /**
     * Clears the statistics and shows a message for 1.5 s. The current term then comes back unless
     * a key has cleared the flag. An interrupted sleep still goes on to that check.
     */
    public void touchedCSTAT() {

        calculator.clearStatistical();
        annunciatorX.setVisibility(View.INVISIBLE);
        annunciatorY.setVisibility(View.INVISIBLE);

        updateDisplayWithMessage("Stats Cleared");
        shouldShowDelayedUpdateDisplay = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }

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




    /**
     * Parentheses are handled by the calculator; the display is redrawn afterwards.
     */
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





    /**
     * The mean of x goes to the display and the mean of y to the swap register, so SWAP shows the
     * second mean. In plus mode the X marker labels the first one.
     */
    public void touchedXBarYBar() {

        if (calculator.statisticalSeries != null) {

            double meanX = calculator.statisticalSeries.calculateMeanX();
            double meanY = calculator.statisticalSeries.calculateMeanY();

            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.VISIBLE);
            }

            calculator.setRegisterSwap(meanY);

            updateDisplayWithCompleteValue(meanX);
        } else {
            showToast("Error: false Statistical Series");
        }

        toggleOrangeButtons();
    }



    /**
     * Sample standard deviations, split between the display and the swap register like the means.
     */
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


    /**
     * Population standard deviations, split the same way.
     */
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


    /**
     * calculator.oneOverX reports only success or failure, so the reason is worked out here. A
     * value with magnitude below 1e-15 counts as zero. A last term that cannot take an operator,
     * such as '+', gets the other message. Other failures show nothing, and the display is redrawn
     * in every case.
     */
    public void touchedOneOverX() {

        boolean success = calculator.oneOverX();

        if (!success) {

            // Work out why 1/x could not be applied and report it
            EquationTerm latestTerm = calculator.latestTerm();

            if (latestTerm != null) {
                if (latestTerm.isIdentifier()) {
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


    /**
     * Estimates x for the entered y; the correlation coefficient r goes to the swap register. In
     * plus mode with BestFit selected, the best model is chosen and stored as the selected model
     * in place of BestFit. Its name shows for 1.5 s before the estimate.
     */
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
                calculator.setStatRegressionModel(model);
                isShowingBestFitModelName = true;
                updateDisplayWithRegressionModel(model);

            }


            final double x = calculator.statisticalSeries.calculateXEstimateForYWithRegressionModel(y, model);
            double r = calculator.statisticalSeries.calculateCorrelationCoefficientForRegressionModel(model);

            if (calculator.isUsing10biiPlus()) {
                annunciatorX.setVisibility(View.VISIBLE);
            }

            calculator.setRegisterSwap(r);


            if (calculator.isUsing10biiPlus() && isShowingBestFitModelName) {

                // The estimate is already the completed value while the name shows, so keys
                // pressed meanwhile act on it.
                setCompleteCurrentTerm(x);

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


    /**
     * Same as touchedXR in the other direction: y for the entered x, with the slope m in the swap
     * register.
     */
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



    /**
     * Mean of x weighted by y, with the model's y-intercept b in the swap register; the entry is
     * not used.
     */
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
    
    /**
     * calculator.yToTheX adds the power step; false means there is no number for it to apply to.
     */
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

    /**
     * Changes the last number in place, whether it is the whole entry or the last operand, so '2 +
     * 1' becomes '2 + 2.718…'. A lone value is shown as a finished result.
     */
    public void touchedEToTheX() {
        EquationTerm latestTerm = calculator.latestTerm();

        if (latestTerm != null && latestTerm.isIdentifier()) {
            double value = latestTerm.getNumber();
            double newValue = Math.exp(value);
            latestTerm.setNumber(newValue);
            if (calculator.hasMultiTermEquationToEvaluate())
                updateDisplay();
            else
                updateDisplayWithCompleteValue(newValue);
        } else
            showToast("Error: e^x requires a number, not an operator");

        toggleOrangeButtons();
    }

    /**
     * Same in-place rule as e^x. A negative value gives NaN, which a lone value shows as No
     * Solution.
     */
    public void touchedLN() {

        EquationTerm latestTerm = calculator.latestTerm();

        if (latestTerm != null && latestTerm.isIdentifier()) {
            double value = latestTerm.getNumber();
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

    /**
     * Same in-place rule. The calculator's exceptions become error messages, with the specific
     * ones caught first.
     */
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

    /**
     * A number is replaced by its root; negatives are refused with a message. After a term that
     * takes an operator but is not a number, such as ')', '^ (1 / 2)' is appended so the root
     * applies to the whole group.
     */
    public void touchedSquareRootX() {

        EquationTerm latestTerm = calculator.latestTerm();

        if (latestTerm != null && latestTerm.isIdentifier()) {
            double value = latestTerm.getNumber();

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

    /**
     * Changes the flag in memory only; the next saveState writes it to the preferences.
     */
    public void touchedMute() {
        clickSoundsAreOn = !clickSoundsAreOn;
        String message = clickSoundsAreOn ? "Click Sounds On" : "Click Sounds Off";
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

        toggleOrangeButtons();
    }

    /**
     * Replaces the current entry with pi.
     */
    public void touchedPi() {
        calculator.getCurrentTerm().setNumber(Math.PI);

        if (calculator.hasMultiTermEquationToEvaluate())
            updateDisplay();
        else
            updateDisplayWithCompleteCurrentTerm();

        toggleOrangeButtons();
    }
    
    /**
     * Swaps the roles of '.' and ','. When the pair is exactly those two, in either order, they
     * trade places, so 1,234.5 turns into 1.234,5. With any other grouping separator only the
     * decimal flips. Series text and TVM labels are redrawn with the new separators.
     */
    public void touchedPeriodComma()
    {
        String thousandsSeparator = formatter.getThousandsSeparator();
        String decimalSeparator = formatter.getDecimalSeparator();

        String thousandsSeparatorNew;
        String decimalSeparatorNew;

        if ((thousandsSeparator.equals(".") && decimalSeparator.equals(",")) || (thousandsSeparator.equals(",") && decimalSeparator.equals("."))) {
            thousandsSeparatorNew = decimalSeparator;
            decimalSeparatorNew = thousandsSeparator;
        } else {
            thousandsSeparatorNew = thousandsSeparator;
            decimalSeparatorNew = formatter.getDecimalSeparator().equals(".") ? ",":".";
        }

        formatter.setGroupingAndDecimalSeparator(thousandsSeparatorNew, decimalSeparatorNew);

        if (calculator.getCashFlowSeries() != null)
            calculator.getCashFlowSeries().updateCashflowsWithFormatter(formatter);

        if (calculator.statisticalSeries != null)
            calculator.statisticalSeries.updateCashflowsWithFormatter(formatter);

        updateTVMLabels();
        updateDisplay();

        toggleOrangeButtons();
    }

    /**
     * Waits for a digit count: a digit, '.' for floating, RCL for 10, →M for 11, or = to preview
     * 13.
     */
    public void touchedDISP()
    {
        waitingForAction = WaitingForAction.DisplayDigits;
        annunciatorPending.setVisibility(View.VISIBLE);
        toggleOrangeButtons();
    }

    /**
     * Squares the last number in place. After a non-numeric term that takes an operator, such as
     * ')', it appends '^ 2' instead.
     */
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
            pushTermAndOperator("^");
            calculator.getCurrentTerm().appendString("2");
            updateDisplay();
        } else
            showToast("Error: x^2 requires a number, not an operator");

        toggleOrangeButtons();
    }

    /**
     * Computed only when CALL, CPN, both dates, PRICE and YTM are all set; otherwise 0 is shown
     * and the AccInt register is left alone. Inside an equation the value replaces the current
     * operand.
     */
    public void touchedAccInt()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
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
            if (calculator.getRegisterBondCall() != null && calculator.getRegisterBondCPN() != null && calculator.getRegisterBondDateMaturity() != null &&
                    calculator.getRegisterBondDateSettlement() != null && calculator.getRegisterBondPrice() != null && calculator.getRegisterBondYTM() != null) {
                accruedInterest = calculator.calculateBondAccruedInterestFromRegisters();
                setBondAccInt(accruedInterest);
            }

            if (calculator.hasMultiTermEquationToEvaluate()) {
                calculator.getCurrentTerm().setNumber(accruedInterest);
                updateDisplay();
            }
            else
                updateDisplayWithCompleteValue(accruedInterest, CalculationType.Bond);
        }

        toggleBlueButtons();
    }

    /**
     * Order: a pending RCL, then an INPUT value, then a solve when a bond result is showing, then
     * a typed value; a pending equation or other result is evaluated and stored. The solve passes
     * 2 coupons per year in semiannual mode, else 1, and actual-day counting when 360 mode is off.
     */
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
            // Cleared for the solve, so the Calculating message stays until updateBondYTMResults
            // shows the result.
            boolean shouldUpdateDisplay = true;

            if (calculator.getRegisterInput() != null)
            {
                setBondYTM(calculator.getRegisterInput());
                clearInput();
            }
            else if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || completedValueIsOfCalculationType == CalculationType.Bond))
            {
                if (calculator.hasCompletedValue() && completedValueIsOfCalculationType == CalculationType.Bond)
                {
                    shouldUpdateDisplay = false;
                    updateDisplayWithMessage("Calculating...");
                    // Compute YTM on a background thread and post the result to the UI thread
                    Runnable runner = new Runnable() {
                        @Override
                        public void run() {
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
                calculator.evaluateAllTerms();
                setBondYTM(calculator.getCurrentTerm().getNumber(), true);
            }

            if (shouldUpdateDisplay)
                updateDisplayWithCompleteValue(calculator.getRegisterBondYTM(), CalculationType.Bond);
        }

        toggleBlueButtons();
    }

    /**
     * Same order as touchedYTM, but the price solve runs on the UI thread.
     * calculateBondPriceFromRegisters fills the register, which is then shown without marking the
     * bond dirty.
     */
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

    /**
     * Always evaluates and stores the entry; coupon has no recall or solve.
     */
    public void touchedCPN()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        calculator.evaluateAllTerms();
        setBondCPN(calculator.getCurrentTerm().getNumber());
        updateDisplayWithCompleteValue(calculator.getCurrentTerm().getNumber(), CalculationType.Bond);
        toggleBlueButtons();
    }

    /**
     * Same for the call value.
     */
    public void touchedCALL()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        calculator.evaluateAllTerms();
        setBondCALL(calculator.getCurrentTerm().getNumber());
        updateDisplayWithCompleteValue(calculator.getCurrentTerm().getNumber(), CalculationType.Bond);
        toggleBlueButtons();
    }

    /**
     * Flips the date order used for date entry and redraws its marker.
     */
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

    /**
     * Recall returns the stored date in numeric form, or 0 when there is none. Otherwise the entry
     * is turned into a date. Its raw number becomes the completed value with the bond category,
     * and the formatted date is shown as a message and in the label.
     */
    public void touchedSetDate()
    {
        mostRecentCalculationTypeAction = CalculationType.Bond;
        if (waitingForAction == WaitingForAction.RecallRegisterNumber)
        {
            waitingForAction = WaitingForAction.None;
            annunciatorPending.setVisibility(View.INVISIBLE);
            if (calculator.getRegisterBondDateSettlement() != null)
            {
                Double value = calculator.doubleNumberFromDate(calculator.getRegisterBondDateSettlement());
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
                calculator.setRegisterBondDateSettlement(date);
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

    /**
     * Same as touchedSetDate, for the maturity date.
     */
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
        // As the bond keys do, the five breakeven keys solve only from a breakeven value on the
        // display; the type assigned just above would always match.
        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || completedValueIsOfCalculationType == CalculationType.Breakeven))
        {
            // Solves units from SP, VC, FC and PROFIT; a null answer is shown as 0. The solved
            // value does not mark the group dirty, so it is saved only if earlier input did.
            if (calculator.hasCompletedValue() && completedValueIsOfCalculationType == CalculationType.Breakeven)
            {
                Double value = calculator.calculateBreakevenUnitsForSalesPrice(calculator.getRegisterBreakevenSalesPrice(),
                        calculator.getRegisterBreakevenVariableCost(), calculator.getRegisterBreakevenFixedCost(), calculator.getRegisterBreakevenProfit());
                double units = value != null ? value:0.0;
                setBreakevenUNITS(units, false);
                updateBreakevenLabels();

                if (breakevenIsDirty)
                    saveBreakeven();
                breakevenIsDirty = false;
            }
            else if (calculator.getCurrentTerm().hasValue())
                setBreakevenUNITS(calculator.getCurrentTerm().getNumber());
        }
        else
        {
            calculator.evaluateAllTerms();
            setBreakevenUNITS(calculator.getCurrentTerm().getNumber(), true);
        }

        updateDisplayWithCompleteValue(calculator.getRegisterBreakevenUnits(), CalculationType.Breakeven);

        toggleBlueButtons();
    }

    /**
     * Same flow as touchedUNITS, solving sales price from units, VC, FC and PROFIT.
     */
    public void touchedSP()
    {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;
        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || completedValueIsOfCalculationType == CalculationType.Breakeven))
        {
            if (calculator.hasCompletedValue() && completedValueIsOfCalculationType == CalculationType.Breakeven)
            {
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

    /**
     * Same flow, solving variable cost.
     */
    public void touchedVC()
    {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;
        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || completedValueIsOfCalculationType == CalculationType.Breakeven))
        {
            if (calculator.hasCompletedValue() && completedValueIsOfCalculationType == CalculationType.Breakeven)
            {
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

    /**
     * Same flow, solving fixed cost.
     */
    public void touchedFC()
    {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;
        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() || completedValueIsOfCalculationType == CalculationType.Breakeven))
        {
            if (calculator.hasCompletedValue() && completedValueIsOfCalculationType == CalculationType.Breakeven)
            {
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


    /**
     * Same flow, solving profit from units, SP, VC and FC.
     */
    public void touchedPROFIT() {
        mostRecentCalculationTypeAction = CalculationType.Breakeven;

        if (!calculator.hasEquationToEvaluate() && (!calculator.hasCompletedValue() ||
                completedValueIsOfCalculationType == CalculationType.Breakeven)) {
            if (calculator.hasCompletedValue() && completedValueIsOfCalculationType == CalculationType.Breakeven) {
                Double value = calculator.calculateBreakevenProfitForUnits(calculator.getRegisterBreakevenUnits(), calculator.getRegisterBreakevenSalesPrice(), calculator.getRegisterBreakevenVariableCost(), calculator.getRegisterBreakevenFixedCost());
                double profit = 0.0;
                if (value != null)
                    profit = value;

                setBreakevenPROFIT(profit, false);
                updateBreakevenLabels();

                if (breakevenIsDirty)
                    saveBreakeven();

                breakevenIsDirty = false;
            } else if (calculator.getCurrentTerm().hasValue()) {
                setBreakevenPROFIT(calculator.getCurrentTerm().getNumber());

            }
        } else {
            calculator.evaluateAllTerms();
            setBreakevenPROFIT(calculator.getCurrentTerm().getNumber(), true);
        }

        updateDisplayWithCompleteValue(calculator.getRegisterBreakevenProfit(), CalculationType.Breakeven);

        toggleBlueButtons();
    }

    /**
     * saveState first writes the preferences and the database on this thread. The calculator
     * returns a pair whose x part is shown as a TVM result with the X and TVM markers on. Null
     * shows a message naming the registers it needs.
     */
    public void touchedSL() {
        saveState();

        ResultPair result;
        calculator.evaluateAllTermsIfNeeded();
        result = calculator.calculateDepreciationStraightLine();

        if (result != null) {
            annunciatorX.setVisibility(View.VISIBLE);
            annunciatorTVM.setVisibility(View.VISIBLE);

            updateDisplayWithCompleteTVMValue(result.x);
        } else
            updateDisplayWithMessage(("Requires values in N, PV, and FV"));

        toggleBlueButtons();
    }

    /**
     * Same for sum-of-years depreciation.
     */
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

    /**
     * Same for declining balance, whose message also names I/YR.
     */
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
     * GONE takes the bond, angle and date mode markers and the X, Y, TVM and INV markers out of
     * the layout.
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

    /**
     * Mode markers become visible. The result markers stay INVISIBLE, keeping their space, until a
     * function shows them.
     */
    private void setupAnnunciators10biiPlus() {
        annunciator360Act.setVisibility(View.VISIBLE);
        annunciatorDMYMDY.setVisibility(View.VISIBLE);
        annunciatorRadDeg.setVisibility(View.VISIBLE);
        annunciatorSemiAnn.setVisibility(View.VISIBLE);
        layoutAnnunciatorXY.setVisibility(View.VISIBLE);
        annunciatorTVM.setVisibility(View.INVISIBLE);
        annunciatorX.setVisibility(View.INVISIBLE);
        annunciatorY.setVisibility(View.INVISIBLE);
        annunciatorINV.setVisibility(View.INVISIBLE);
    }

    /**
     * Records the modifier only; HYP after INV becomes HyperbolicInverse.
     */
    public void touchedHYP() {
        if (waitingForAction == WaitingForAction.Inverse)
            waitingForAction = WaitingForAction.HyperbolicInverse;
        else
            waitingForAction = WaitingForAction.Hyperbolic;
    }

    /**
     * INV after HYP becomes HyperbolicInverse. The marker stays until SIN, COS, TAN, the inverse
     * ZP path or clear hides it.
     */
    public void touchedINV() {
        if (waitingForAction == WaitingForAction.Hyperbolic)
            waitingForAction = WaitingForAction.HyperbolicInverse;
        else
            waitingForAction = WaitingForAction.Inverse;

        annunciatorINV.setVisibility(View.VISIBLE);
    }

    /**
     * Appended into an equation when one is open, otherwise shown as a result; with no series, a
     * toast is shown.
     */
    public void touchedSigmaXSquared() {
        if (calculator.statisticalSeries != null) {
            double value = calculator.statisticalSeries.calculateSumOfXSquares();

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

    /**
     * Evaluates the entry, then applies the modifier. In degrees mode sin takes its input
     * converted to radians and asin's result is converted back, so sin 30 shows 0.5 and asin 0.5
     * shows 30; hyperbolic forms take the value as is. NaN, as from asin 2, shows Error. The
     * modifier and INV marker are reset afterwards.
     */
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

            if (!calculator.isUsingRadiansMode())
                answer = answer * 180.0 / Math.PI;
        } else {
            // convert degrees to radians when not in radians mode
            if (!calculator.isUsingRadiansMode())
                value = value * Math.PI / 180.0;

            answer = Math.sin(value);
        }

        if (Double.isNaN(answer))
            updateDisplayWithMessage("Error");
        else
            updateDisplayWithCompleteValue(answer);

        waitingForAction = WaitingForAction.None;
        annunciatorINV.setVisibility(View.INVISIBLE);

        toggleBlueButtons();
    }

    /**
     * Count of points; with no series, 0 is shown rather than an error.
     */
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

    /**
     * Same structure as touchedSIN; acos 2 gives NaN and shows Error.
     */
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


        if (Double.isNaN(answer))
            updateDisplayWithMessage("Error");
        else
            updateDisplayWithCompleteValue(answer);

        waitingForAction = WaitingForAction.None;
        annunciatorINV.setVisibility(View.INVISIBLE);

        toggleBlueButtons();
    }


    /**
     * Switches only the keys that have a blue-side face, between blue and blue-side; the rest stay
     * blue. Blue stays marked active, so the toggleBlueButtons call at the end of a CMEM function
     * returns the keypad to white.
     */
    public void toggleBlueSideButtons() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getBlueSidePath() != null) {


                if (showingBlueSide) {
                    buttons[i].switchToBlue(true);

                } else {
                    buttons[i].switchToBlueSide(true);

                }
            }
        }

        showingBlueSide = !showingBlueSide;
        showingBlue = true;
        showingOrange = false;
    }

    /**
     * Shows the current model and waits for a digit; the current term is saved for the delayed
     * return.
     */
    public void touchedREGR() {
        waitingForAction = WaitingForAction.RegressionModel;
        valueBeforeRegressionModel = calculator.getCurrentTerm().getNumber();
        annunciatorPending.setVisibility(View.VISIBLE);
        updateDisplayWithRegressionModel(calculator.getStatRegressionModel());
        toggleBlueButtons();
    }

    /**
     * Degrees of freedom come from Input, stored by the first dftP press. Input, the marker and
     * the pending action are cleared before the t value is evaluated.
     */
    public double calculate_dftPFromInputAndCurrentTerm() {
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
        // The first press stores the evaluated entry as degrees of freedom and waits, remembering
        // whether INV was active. The second press or = computes the result.
        if (calculator.getRegisterInput() != null) {
            // INV before the first press left DFTPInverse; INV before this one leaves Inverse.
            if (waitingForAction == WaitingForAction.Inverse || waitingForAction == WaitingForAction.DFTPInverse) {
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

    /**
     * Without INV, gives the normal probability left of the entered z; with INV, the z for an
     * entered probability. The entry is read as it stands, without evaluating a pending equation.
     */
    public void touchedZP() {
        double lowercasez;
        if (waitingForAction != WaitingForAction.Inverse) {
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

    /**
     * Same structure as touchedSIN, for tangent.
     */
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


    /**
     * Switching mode clears the entry. With RCL pending the mode stays and only the recall is
     * cancelled. Either way the current mode name shows for 1.5 s.
     */
    public void touchedAlgChain() {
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

    /**
     * The first press stores n in Input and waits; the second press or = computes with the entry
     * as r. Negative n or r is refused before calling the calculator, and Input is cleared only on
     * success.
     */
    public void touchednPr() {
        if (calculator.getRegisterInput() != null) {
            calculator.evaluateAllTerms();

            double n = calculator.getRegisterInput();
            double r = calculator.getCurrentTerm().getNumber();

            if (n < 0 || r < 0) {
                updateDisplayWithMessage("Error: Needs Positive Integer");
            } else {
                // Calculate P(n,r)
                try {
                    double answer = calculator.calculateNpermuteR(n, r);
                    updateDisplayWithCompleteValue(answer);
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

    /**
     * Same as touchednPr, for combinations.
     */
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
            // With STO pending, the evaluated entry seeds the generator and is shown; otherwise a
            // new random number is shown.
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

    /**
     * Flips radians and degrees; the trig keys read the mode at each press.
     */
    public void touchedRadDeg() {
        calculator.setUsingRadiansMode(!calculator.isUsingRadiansMode());

        updateRadDegAnnunciator();
        toggleBlueButtons();
    }

    public void touchedDownEqualsButton() {
        // The 13-digit preview happens only for a plain = with no shift active while DISP is
        // pending. The previous digit counts are kept in realNumDisplayDigits and
        // realMaxNumDisplayDigits.
        if (!showingBlue && !showingOrange && waitingForAction.equals(WaitingForAction.DisplayDigits)) {
            realNumDisplayDigits = formatter.getMinNumFractionalDigits();
            realMaxNumDisplayDigits = formatter.getMaxNumFractionalDigits();
            formatter.setNumFractionalDigits(13);
            updateTVMLabels();
            updateDisplay();
        }
    }

    /**
     * Down actions for the reset combination; the click handlers touchedHELP, touchedN and
     * touchedFV clear the matching flags.
     */
    public void touchedDownHELPButton() {
        holdingDownButtonHelp = true;
        askResetFullCalculatorIfAllResetButtonsAreDown();
    }

    public void touchedDownNButton() {
        holdingDownButtonN = true;
        askResetFullCalculatorIfAllResetButtonsAreDown();
    }

    public void touchedDownFVButton() {
        holdingDownButtonFV = true;
        askResetFullCalculatorIfAllResetButtonsAreDown();
    }

    /**
     * All three flags must be set. They are cleared before the dialog opens, so it is offered once
     * per press of the combination.
     */
    public void askResetFullCalculatorIfAllResetButtonsAreDown() {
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

        // Separators return to '.' for decimals and ',' for grouping; clearAll afterwards empties
        // every register.
        updateDecimalSeparator(".", ",");

        calculator.setPaymentAtBeginningOrEndOfPeriod(0);

        updateBeginEndModeAnnunciator();

        clearAll();
    }

    /**
     * Shows a message, then redraws the current term as a result 1.5 s later on the UI thread. A
     * key in between that calls updateDisplay or updateDisplayWithCompleteCurrentTerm clears the
     * flag and stops the redraw. Showing the message also clears the entry.
     */
    public void displayMessageAndUpdateCompleteCurrentTermDelayed(final String message) {
        updateDisplayWithMessage(message);

        shouldShowDelayedUpdateDisplay = true;

        // create a Runnable that delays 1.5 secs
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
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
                    uiHandler.post(uiRunnable);
                }
            }
        };
        // run the thread
        Thread thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Clears only the bond registers and labels, then shows a confirmation for 1.5 s.
     */
    public void touchedCMEM_BOND() {
        calculator.clearBondRegisters();
        updateBondLabels();
        displayMessageAndUpdateCompleteCurrentTermDelayed("Bond Registers Cleared");
        toggleBlueButtons();
    }

    /**
     * Same for the breakeven registers and labels.
     */
    public void touchedCMEM_BRK() {
        calculator.clearBreakevenRegisters();
        updateBreakevenLabels();
        displayMessageAndUpdateCompleteCurrentTermDelayed("Breakeven Registers Cleared");
        toggleBlueButtons();
    }

    /**
     * Same for the TVM registers and labels.
     */
    public void touchedCMEM_TVM() {
        clearTVMRegisters();
        displayMessageAndUpdateCompleteCurrentTermDelayed("TVM Registers Cleared");
        toggleBlueButtons();
    }

    /**
     * Same for the cash flows, which have no labels.
     */
    public void touchedCMEM_CFLO() {
        calculator.clearCashflowRegisters();
        displayMessageAndUpdateCompleteCurrentTermDelayed("Cashflow Registers Cleared");
        toggleBlueButtons();
    }


	/*
	 * ================================ SETUP BUTTONS ===========================================
	 */

	private void setupButtons10bii() {
		// Basic layout: each key gets its white and orange faces with their actions. Blue faces
		// are null except on keys 4 to 9, which keep their statistics functions, and keys with no
		// basic orange function get null orange faces. N, FV and HELP get down actions for the
		// reset combination.
		Log.d("CF", "setting up 10bii");
		DynamicButton buttonN_AccInt_XPYR = (DynamicButton) rootView.findViewById(R.id.buttonN_AccInt_XPYR);
		buttonN_AccInt_XPYR.setWhitePath(AllShapes.ShapePath_N());
		buttonN_AccInt_XPYR.setOrangePath(AllShapes.ShapePath_XPYR());
		buttonN_AccInt_XPYR.setBluePath(null);
		buttonN_AccInt_XPYR.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedN();
			}
		});
		buttonN_AccInt_XPYR.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXPYR();
			}
		});
		buttonN_AccInt_XPYR.setBlueAction(null);
		buttonN_AccInt_XPYR.setDownAction(new ClickAction() {
			@Override
			public void click() {
				touchedDownNButton();
			}
		});

		DynamicButton buttonIYR_YTM_NOM = (DynamicButton) rootView.findViewById(R.id.buttonIYR_YTM_NOM);
		buttonIYR_YTM_NOM.setWhitePath(AllShapes.ShapePath_IYR());
		buttonIYR_YTM_NOM.setOrangePath(AllShapes.ShapePath_NOM());
		buttonIYR_YTM_NOM.setBluePath(null);
		buttonIYR_YTM_NOM.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedIYR();
			}
		});
		buttonIYR_YTM_NOM.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedNOM();
			}
		});
		buttonIYR_YTM_NOM.setBlueAction(null);

		DynamicButton buttonPV_PRICE_EFF = (DynamicButton) rootView.findViewById(R.id.buttonPV_PRICE_EFF);
		buttonPV_PRICE_EFF.setWhitePath(AllShapes.ShapePath_PV());
		buttonPV_PRICE_EFF.setOrangePath(AllShapes.ShapePath_EFF());
		buttonPV_PRICE_EFF.setBluePath(null);
		buttonPV_PRICE_EFF.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPV();
			}
		});
		buttonPV_PRICE_EFF.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedEFF();
			}
		});
		buttonPV_PRICE_EFF.setBlueAction(null);

		DynamicButton buttonPMT_CPN_PYR = (DynamicButton) rootView.findViewById(R.id.buttonPMT_CPN_PYR);
		buttonPMT_CPN_PYR.setWhitePath(AllShapes.ShapePath_PMT());
		buttonPMT_CPN_PYR.setOrangePath(AllShapes.ShapePath_PYR());
		buttonPMT_CPN_PYR.setBluePath(null);
		buttonPMT_CPN_PYR.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPMT();
			}
		});
		buttonPMT_CPN_PYR.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedPYR();
			}
		});
		buttonPMT_CPN_PYR.setBlueAction(null);

		DynamicButton buttonFV_CALL_AMORT = (DynamicButton) rootView.findViewById(R.id.buttonFV_CALL_AMORT);
		buttonFV_CALL_AMORT.setWhitePath(AllShapes.ShapePath_FV());
		buttonFV_CALL_AMORT.setOrangePath(AllShapes.ShapePath_AMORT());
		buttonFV_CALL_AMORT.setBluePath(null);
		buttonFV_CALL_AMORT.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedFV();
			}
		});
		buttonFV_CALL_AMORT.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedAMORT();
			}
		});
		buttonFV_CALL_AMORT.setBlueAction(null);
		buttonFV_CALL_AMORT.setDownAction(new ClickAction() {
			@Override
			public void click() {
				touchedDownFVButton();
			}
		});

		// INPUT has no shifted function in this layout, so both shifted faces and actions are
		// null.
		DynamicButton buttonINPUT_DMYMDY_DATE = (DynamicButton) rootView.findViewById(R.id.buttonINPUT_DMYMDY_DATE);
		buttonINPUT_DMYMDY_DATE.setWhitePath(AllShapes.ShapePath_INPUT());
		buttonINPUT_DMYMDY_DATE.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedInput();
			}
		});
		buttonINPUT_DMYMDY_DATE.setBluePath(null);
		buttonINPUT_DMYMDY_DATE.setBlueAction(null);
		buttonINPUT_DMYMDY_DATE.setOrangePath(null);
		buttonINPUT_DMYMDY_DATE.setOrangeAction(null);


		// MU likewise has no shifted function here.
		DynamicButton buttonMU_360Act_DeltaDAYS = (DynamicButton) rootView.findViewById(R.id.buttonMU_360Act_DeltaDAYS);
		buttonMU_360Act_DeltaDAYS.setWhitePath(AllShapes.ShapePath_MU());
		buttonMU_360Act_DeltaDAYS.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedMU();
			}
		});
		buttonMU_360Act_DeltaDAYS.setBluePath(null);
		buttonMU_360Act_DeltaDAYS.setBlueAction(null);
		buttonMU_360Act_DeltaDAYS.setOrangePath(null);
		buttonMU_360Act_DeltaDAYS.setOrangeAction(null);


		DynamicButton buttonCST_SemiAnn_IRRYR = (DynamicButton) rootView.findViewById(R.id.buttonCST_SemiAnn_IRRYR);
		buttonCST_SemiAnn_IRRYR.setWhitePath(AllShapes.ShapePath_CST());
		buttonCST_SemiAnn_IRRYR.setOrangePath(AllShapes.ShapePath_IRRYR());
		buttonCST_SemiAnn_IRRYR.setBluePath(null);
		buttonCST_SemiAnn_IRRYR.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedCST();
			}
		});
		buttonCST_SemiAnn_IRRYR.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedIRRYR();
			}
		});
		buttonCST_SemiAnn_IRRYR.setBlueAction(null);

		DynamicButton buttonPRC_SetDate_NPV = (DynamicButton) rootView.findViewById(R.id.buttonPRC_SetDate_NPV);
		buttonPRC_SetDate_NPV.setWhitePath(AllShapes.ShapePath_PRC());
		buttonPRC_SetDate_NPV.setOrangePath(AllShapes.ShapePath_NPV());
		buttonPRC_SetDate_NPV.setBluePath(null);
		buttonPRC_SetDate_NPV.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPRC();
			}
		});
		buttonPRC_SetDate_NPV.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedNPV();
			}
		});
		buttonPRC_SetDate_NPV.setBlueAction(null);

		DynamicButton buttonMAR_MatDate_BegEnd = (DynamicButton) rootView.findViewById(R.id.buttonMAR_MatDate_BegEnd);
		buttonMAR_MatDate_BegEnd.setWhitePath(AllShapes.ShapePath_MAR());
		buttonMAR_MatDate_BegEnd.setOrangePath(AllShapes.ShapePath_BegEnd());
		buttonMAR_MatDate_BegEnd.setBluePath(null);
		buttonMAR_MatDate_BegEnd.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedMAR();
			}
		});
		buttonMAR_MatDate_BegEnd.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedBegEnd();
			}
		});
		buttonMAR_MatDate_BegEnd.setBlueAction(null);

		DynamicButton buttonK_UNITS_SWAP = (DynamicButton) rootView.findViewById(R.id.buttonK_UNITS_SWAP);
		buttonK_UNITS_SWAP.setWhitePath(AllShapes.ShapePath_K());
		buttonK_UNITS_SWAP.setOrangePath(AllShapes.ShapePath_SWAP());
		buttonK_UNITS_SWAP.setBluePath(null);
		buttonK_UNITS_SWAP.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedK();
			}
		});
		buttonK_UNITS_SWAP.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSWAP();
			}
		});
		buttonK_UNITS_SWAP.setBlueAction(null);

		DynamicButton buttonPercent_SP_PercentCHG = (DynamicButton) rootView.findViewById(R.id.buttonPercent_SP_PercentCHG);
		buttonPercent_SP_PercentCHG.setWhitePath(AllShapes.ShapePath_Percent());
		buttonPercent_SP_PercentCHG.setOrangePath(AllShapes.ShapePath_PercentCHG());
		buttonPercent_SP_PercentCHG.setBluePath(null);
		buttonPercent_SP_PercentCHG.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPercent();
			}
		});
		buttonPercent_SP_PercentCHG.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedPercentCHG();
			}
		});
		buttonPercent_SP_PercentCHG.setBlueAction(null);

		DynamicButton buttonCFj_VC_Nj = (DynamicButton) rootView.findViewById(R.id.buttonCFj_VC_Nj);
		buttonCFj_VC_Nj.setWhitePath(AllShapes.ShapePath_CFj());
		buttonCFj_VC_Nj.setOrangePath(AllShapes.ShapePath_Nj());
		buttonCFj_VC_Nj.setBluePath(null);
		buttonCFj_VC_Nj.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedCFj();
			}
		});
		buttonCFj_VC_Nj.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedNj();
			}
		});
		buttonCFj_VC_Nj.setBlueAction(null);

		DynamicButton buttonSigmaPlus_FC_SigmaMinus = (DynamicButton) rootView.findViewById(R.id.buttonSigmaPlus_FC_SigmaMinus);
		buttonSigmaPlus_FC_SigmaMinus.setWhitePath(AllShapes.ShapePath_SigmaPlus());
		buttonSigmaPlus_FC_SigmaMinus.setOrangePath(AllShapes.ShapePath_SigmaMinus());
		buttonSigmaPlus_FC_SigmaMinus.setBluePath(null);
		buttonSigmaPlus_FC_SigmaMinus.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaPlus();
			}
		});
		buttonSigmaPlus_FC_SigmaMinus.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaMinus();
			}
		});
		buttonSigmaPlus_FC_SigmaMinus.setBlueAction(null);

		DynamicButton buttonBackspace_PROFIT_RND = (DynamicButton) rootView.findViewById(R.id.buttonBackspace_PROFIT_RND);
		buttonBackspace_PROFIT_RND.setWhitePath(AllShapes.ShapePath_Backspace());
		buttonBackspace_PROFIT_RND.setOrangePath(AllShapes.ShapePath_RND());
		buttonBackspace_PROFIT_RND.setBluePath(null);
		buttonBackspace_PROFIT_RND.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedBackspace();
			}
		});
		buttonBackspace_PROFIT_RND.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedRND();
			}
		});
		buttonBackspace_PROFIT_RND.setBlueAction(null);

		DynamicButton buttonPlusMinus_SL_E = (DynamicButton) rootView.findViewById(R.id.buttonPlusMinus_SL_E);
		buttonPlusMinus_SL_E.setWhitePath(AllShapes.ShapePath_PlusMinus());
		buttonPlusMinus_SL_E.setOrangePath(AllShapes.ShapePath_E());
		buttonPlusMinus_SL_E.setBluePath(null);
		buttonPlusMinus_SL_E.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPlusMinus();
			}
		});
		buttonPlusMinus_SL_E.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedE();
			}
		});
		buttonPlusMinus_SL_E.setBlueAction(null);

		DynamicButton buttonRCL_SOYD_STO = (DynamicButton) rootView.findViewById(R.id.buttonRCL_SOYD_STO);
		buttonRCL_SOYD_STO.setWhitePath(AllShapes.ShapePath_RCL());
		buttonRCL_SOYD_STO.setOrangePath(AllShapes.ShapePath_STO());
		buttonRCL_SOYD_STO.setBluePath(null);
		buttonRCL_SOYD_STO.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedRCL();
			}
		});
		buttonRCL_SOYD_STO.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSTO();
			}
		});
		buttonRCL_SOYD_STO.setBlueAction(null);

		DynamicButton buttonStoreM_DB_CSTAT = (DynamicButton) rootView.findViewById(R.id.buttonStoreM_DB_CSTAT);
		buttonStoreM_DB_CSTAT.setWhitePath(AllShapes.ShapePath_StoreM());
		buttonStoreM_DB_CSTAT.setOrangePath(AllShapes.ShapePath_CSTAT());
		buttonStoreM_DB_CSTAT.setBluePath(null);
		buttonStoreM_DB_CSTAT.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedStoreM();
			}
		});
		buttonStoreM_DB_CSTAT.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedCSTAT();
			}
		});
		buttonStoreM_DB_CSTAT.setBlueAction(null);

		DynamicButton buttonRM_HYP_OpenParen = (DynamicButton) rootView.findViewById(R.id.buttonRM_HYP_OpenParen);
		buttonRM_HYP_OpenParen.setWhitePath(AllShapes.ShapePath_RM());
		buttonRM_HYP_OpenParen.setOrangePath(AllShapes.ShapePath_OpenParen());
		buttonRM_HYP_OpenParen.setBluePath(null);
		buttonRM_HYP_OpenParen.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedRM();
			}
		});
		buttonRM_HYP_OpenParen.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedOpenParen();
			}
		});
		buttonRM_HYP_OpenParen.setBlueAction(null);

		DynamicButton buttonMPlus_INV_CloseParen = (DynamicButton) rootView.findViewById(R.id.buttonMPlus_INV_CloseParen);
		buttonMPlus_INV_CloseParen.setWhitePath(AllShapes.ShapePath_MPlus());
		buttonMPlus_INV_CloseParen.setOrangePath(AllShapes.ShapePath_CloseParen());
		buttonMPlus_INV_CloseParen.setBluePath(null);
		buttonMPlus_INV_CloseParen.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedMPlus();
			}
		});
		buttonMPlus_INV_CloseParen.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedParenClose();
			}
		});
		buttonMPlus_INV_CloseParen.setBlueAction(null);

		// The shift keys draw their white face in the shift color and toggle the layer instead of
		// calling a key function.
		DynamicButton buttonBlueShift = (DynamicButton) rootView.findViewById(R.id.buttonBlueShift);
		buttonBlueShift.setShiftButton(true);
		buttonBlueShift.setWhiteShapeColor(DynamicButton.COLOR_BLUE, DynamicButton.COLOR_BLUE_DARKER);
		buttonBlueShift.setWhitePath(AllShapes.ShapePath_BlueShift());
		buttonBlueShift.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				toggleBlueButtons();
			}
		});

		// The digit keys 4 to 9 keep their blue statistics faces in this layout; blue-side faces
		// are cleared on 7, 4, 1 and 0.
		DynamicButton button7_SigmaXSquared_MeanXMeanY = (DynamicButton) rootView.findViewById(R.id.button7_SigmaXSquared_MeanXMeanY);
		button7_SigmaXSquared_MeanXMeanY.setWhitePath(AllShapes.ShapePath_7());
		button7_SigmaXSquared_MeanXMeanY.setBluePath(AllShapes.ShapePath_SigmaXSquared());
		button7_SigmaXSquared_MeanXMeanY.setOrangePath(AllShapes.ShapePath_XMeanYMean());
		button7_SigmaXSquared_MeanXMeanY.setBlueSidePath(null);
		button7_SigmaXSquared_MeanXMeanY.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched7();
			}
		});
		button7_SigmaXSquared_MeanXMeanY.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaXSquared();
			}
		});
		button7_SigmaXSquared_MeanXMeanY.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXBarYBar();
			}
		});
		button7_SigmaXSquared_MeanXMeanY.setBlueSideAction(null);

		DynamicButton button8_SigmaYSquared_SampleStdDev = (DynamicButton) rootView.findViewById(R.id.button8_SigmaYSquared_SampleStdDev);
		button8_SigmaYSquared_SampleStdDev.setWhitePath(AllShapes.ShapePath_8());
		button8_SigmaYSquared_SampleStdDev.setBluePath(AllShapes.ShapePath_SigmaYSquared());
		button8_SigmaYSquared_SampleStdDev.setOrangePath(AllShapes.ShapePath_SampleStdDev());
		button8_SigmaYSquared_SampleStdDev.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched8();
			}
		});
		button8_SigmaYSquared_SampleStdDev.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaYSquared();
			}
		});
		button8_SigmaYSquared_SampleStdDev.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSxSy();
			}
		});

		DynamicButton button9_SigmaXY_PopStdDev = (DynamicButton) rootView.findViewById(R.id.button9_SigmaXY_PopStdDev);
		button9_SigmaXY_PopStdDev.setWhitePath(AllShapes.ShapePath_9());
		button9_SigmaXY_PopStdDev.setBluePath(AllShapes.ShapePath_SigmaXY());
		button9_SigmaXY_PopStdDev.setOrangePath(AllShapes.ShapePath_PopStdDev());
		button9_SigmaXY_PopStdDev.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched9();
			}
		});
		button9_SigmaXY_PopStdDev.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaXY();
			}
		});
		button9_SigmaXY_PopStdDev.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedPopXPopY();
			}
		});


		DynamicButton buttonDivide_SIN_OneOverX = (DynamicButton) rootView.findViewById(R.id.buttonDivide_SIN_OneOverX);
		buttonDivide_SIN_OneOverX.setWhitePath(AllShapes.ShapePath_Divide());
		buttonDivide_SIN_OneOverX.setOrangePath(AllShapes.ShapePath_OneOverX());
		buttonDivide_SIN_OneOverX.setBluePath(null);
		buttonDivide_SIN_OneOverX.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedDivide();
			}
		});
		buttonDivide_SIN_OneOverX.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedOneOverX();
			}
		});
		buttonDivide_SIN_OneOverX.setBlueAction(null);


		DynamicButton buttonOrangeShift = (DynamicButton) rootView.findViewById(R.id.buttonOrangeShift);
		buttonOrangeShift.setShiftButton(true);
		buttonOrangeShift.setWhiteShapeColor(DynamicButton.COLOR_ORANGE, DynamicButton.COLOR_ORANGE_DARKER);
		buttonOrangeShift.setWhitePath(AllShapes.ShapePath_OrangeShift());
		buttonOrangeShift.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				toggleOrangeButtons();
			}
		});

		DynamicButton button4_StatsN_XR = (DynamicButton) rootView.findViewById(R.id.button4_StatsN_XR);
		button4_StatsN_XR.setWhitePath(AllShapes.ShapePath_4());
		button4_StatsN_XR.setBluePath(AllShapes.ShapePath_StatsN());
		button4_StatsN_XR.setOrangePath(AllShapes.ShapePath_XR());
		button4_StatsN_XR.setBlueSidePath(null);
		button4_StatsN_XR.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched4();
			}
		});
		button4_StatsN_XR.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedStatsN();
			}
		});
		button4_StatsN_XR.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXR();
			}
		});
		button4_StatsN_XR.setBlueSideAction(null);


		DynamicButton button5_SigmaX_YM = (DynamicButton) rootView.findViewById(R.id.button5_SigmaX_YM);
		button5_SigmaX_YM.setWhitePath(AllShapes.ShapePath_5());
		button5_SigmaX_YM.setBluePath(AllShapes.ShapePath_SigmaX());
		button5_SigmaX_YM.setOrangePath(AllShapes.ShapePath_YM());
		button5_SigmaX_YM.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched5();
			}
		});
		button5_SigmaX_YM.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaX();
			}
		});
		button5_SigmaX_YM.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedYM();
			}
		});

		DynamicButton button6_SigmaY_XWB = (DynamicButton) rootView.findViewById(R.id.button6_SigmaY_XWB);
		button6_SigmaY_XWB.setWhitePath(AllShapes.ShapePath_6());
		button6_SigmaY_XWB.setBluePath(AllShapes.ShapePath_SigmaY());
		button6_SigmaY_XWB.setOrangePath(AllShapes.ShapePath_XWB());
		button6_SigmaY_XWB.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched6();
			}
		});
		button6_SigmaY_XWB.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaY();
			}
		});
		button6_SigmaY_XWB.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXWB();
			}
		});


		DynamicButton buttonMultiply_COS_YToTheX = (DynamicButton) rootView.findViewById(R.id.buttonMultiply_COS_YToTheX);
		buttonMultiply_COS_YToTheX.setWhitePath(AllShapes.ShapePath_Multiply());
		buttonMultiply_COS_YToTheX.setOrangePath(AllShapes.ShapePath_YToTheX());
		buttonMultiply_COS_YToTheX.setBluePath(null);
		buttonMultiply_COS_YToTheX.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedMultiply();
			}
		});
		buttonMultiply_COS_YToTheX.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedYToTheX();
			}
		});
		buttonMultiply_COS_YToTheX.setBlueAction(null);


		DynamicButton buttonC_CMEM_C_ALL = (DynamicButton) rootView.findViewById(R.id.buttonC_CMEM_C_ALL);
		buttonC_CMEM_C_ALL.setWhitePath(AllShapes.ShapePath_C());
		buttonC_CMEM_C_ALL.setOrangePath(AllShapes.ShapePath_C_ALL());
		buttonC_CMEM_C_ALL.setBluePath(null);
		buttonC_CMEM_C_ALL.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedC();
			}
		});
		buttonC_CMEM_C_ALL.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedC_ALL();
			}
		});
		buttonC_CMEM_C_ALL.setBlueAction(null);


		DynamicButton button1_REGR_EToTheX = (DynamicButton) rootView.findViewById(R.id.button1_REGR_EToTheX);
		button1_REGR_EToTheX.setWhitePath(AllShapes.ShapePath_1());
		button1_REGR_EToTheX.setOrangePath(AllShapes.ShapePath_EToTheX());
		button1_REGR_EToTheX.setBluePath(null);
		button1_REGR_EToTheX.setBlueSidePath(null);
		button1_REGR_EToTheX.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched1();
			}
		});
		button1_REGR_EToTheX.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedEToTheX();
			}
		});
		button1_REGR_EToTheX.setBlueAction(null);
		button1_REGR_EToTheX.setBlueSideAction(null);


		DynamicButton button2_dftP_LN = (DynamicButton) rootView.findViewById(R.id.button2_dftP_LN);
		button2_dftP_LN.setWhitePath(AllShapes.ShapePath_2());
		button2_dftP_LN.setOrangePath(AllShapes.ShapePath_LN());
		button2_dftP_LN.setBluePath(null);
		button2_dftP_LN.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched2();
			}
		});
		button2_dftP_LN.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedLN();
			}
		});
		button2_dftP_LN.setBlueAction(null);


		DynamicButton button3_ZP_NFactorial = (DynamicButton) rootView.findViewById(R.id.button3_ZP_NFactorial);
		button3_ZP_NFactorial.setWhitePath(AllShapes.ShapePath_3());
		button3_ZP_NFactorial.setOrangePath(AllShapes.ShapePath_NFactorial());
		button3_ZP_NFactorial.setBluePath(null);
		button3_ZP_NFactorial.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched3();
			}
		});
		button3_ZP_NFactorial.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedNFactorial();
			}
		});
		button3_ZP_NFactorial.setBlueAction(null);

		DynamicButton buttonMinus_TAN_SquareRootX = (DynamicButton) rootView.findViewById(R.id.buttonMinus_TAN_SquareRootX);
		buttonMinus_TAN_SquareRootX.setWhitePath(AllShapes.ShapePath_Subtract());
		buttonMinus_TAN_SquareRootX.setOrangePath(AllShapes.ShapePath_SquareRootX());
		buttonMinus_TAN_SquareRootX.setBluePath(null);
		buttonMinus_TAN_SquareRootX.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedSubtract();
			}
		});
		buttonMinus_TAN_SquareRootX.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSquareRootX();
			}
		});
		buttonMinus_TAN_SquareRootX.setBlueAction(null);


		DynamicButton buttonHELP_AlgChain_MUTE = (DynamicButton) rootView.findViewById(R.id.buttonHELP_AlgChain_MUTE);
		buttonHELP_AlgChain_MUTE.setWhitePath(AllShapes.ShapePath_HELP());
		buttonHELP_AlgChain_MUTE.setOrangePath(AllShapes.ShapePath_MUTE());
		buttonHELP_AlgChain_MUTE.setBluePath(null);
		buttonHELP_AlgChain_MUTE.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedHELP();
			}
		});
		buttonHELP_AlgChain_MUTE.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedMute();
			}
		});
		buttonHELP_AlgChain_MUTE.setBlueAction(null);
		buttonHELP_AlgChain_MUTE.setDownAction(new ClickAction() {
			@Override
			public void click() {
				touchedDownHELPButton();
			}
		});


		// Zero has only its white face in this layout.
		DynamicButton button0_nPr_Pi = (DynamicButton) rootView.findViewById(R.id.button0_nPr_Pi);
		button0_nPr_Pi.setWhitePath(AllShapes.ShapePath_0());
		button0_nPr_Pi.setOrangePath(null);
		button0_nPr_Pi.setBluePath(null);
		button0_nPr_Pi.setBlueSidePath(null);
		button0_nPr_Pi.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched0();
			}
		});
		button0_nPr_Pi.setOrangeAction(null);
		button0_nPr_Pi.setBlueAction(null);
		button0_nPr_Pi.setBlueSideAction(null);


		DynamicButton buttonDecimalPoint_nCr_PeriodComma = (DynamicButton) rootView.findViewById(R.id.buttonDecimalPoint_nCr_PeriodComma);
		buttonDecimalPoint_nCr_PeriodComma.setWhitePath(AllShapes.ShapePath_DecimalPoint());
		buttonDecimalPoint_nCr_PeriodComma.setOrangePath(AllShapes.ShapePath_PeriodComma());
		buttonDecimalPoint_nCr_PeriodComma.setBluePath(null);
		buttonDecimalPoint_nCr_PeriodComma.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedDecimalPoint();
			}
		});
		buttonDecimalPoint_nCr_PeriodComma.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedPeriodComma();
			}
		});
		buttonDecimalPoint_nCr_PeriodComma.setBlueAction(null);


		// = also gets a down action, used for the 13-digit preview after DISP.
		DynamicButton buttonEquals_RAND_DISP = (DynamicButton) rootView.findViewById(R.id.buttonEquals_RAND_DISP);
		buttonEquals_RAND_DISP.setWhitePath(AllShapes.ShapePath_Equals());
		buttonEquals_RAND_DISP.setOrangePath(AllShapes.ShapePath_DISP());
		buttonEquals_RAND_DISP.setBluePath(null);
		buttonEquals_RAND_DISP.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedEquals();
			}
		});
		buttonEquals_RAND_DISP.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedDISP();
			}
		});
		buttonEquals_RAND_DISP.setBlueAction(null);
		buttonEquals_RAND_DISP.setDownAction(new ClickAction() {
			@Override
			public void click() {
				touchedDownEqualsButton();
			}
		});


		DynamicButton buttonPlus_DegRad_XSquared = (DynamicButton) rootView.findViewById(R.id.buttonPlus_DegRad_XSquared);
		buttonPlus_DegRad_XSquared.setWhitePath(AllShapes.ShapePath_Add());
		buttonPlus_DegRad_XSquared.setOrangePath(AllShapes.ShapePath_XSquared());
		buttonPlus_DegRad_XSquared.setBluePath(null);
		buttonPlus_DegRad_XSquared.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedAdd();
			}
		});
		buttonPlus_DegRad_XSquared.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXSquared();
			}
		});
		buttonPlus_DegRad_XSquared.setBlueAction(null);


		// Same order as in setupButtons10biiPlus; the toggles use this array to flip every key.
		buttons = new DynamicButton[] {
				buttonN_AccInt_XPYR,
				buttonIYR_YTM_NOM,
				buttonPV_PRICE_EFF,
				buttonPMT_CPN_PYR,
				buttonFV_CALL_AMORT,
				buttonINPUT_DMYMDY_DATE,
				buttonMU_360Act_DeltaDAYS,
				buttonCST_SemiAnn_IRRYR,
				buttonPRC_SetDate_NPV,
				buttonMAR_MatDate_BegEnd,
				buttonK_UNITS_SWAP,
				buttonPercent_SP_PercentCHG,
				buttonCFj_VC_Nj,
				buttonSigmaPlus_FC_SigmaMinus,
				buttonBackspace_PROFIT_RND,
				buttonPlusMinus_SL_E,
				buttonRCL_SOYD_STO,
				buttonStoreM_DB_CSTAT,
				buttonRM_HYP_OpenParen,
				buttonMPlus_INV_CloseParen,
				buttonBlueShift,
				button7_SigmaXSquared_MeanXMeanY,
				button8_SigmaYSquared_SampleStdDev,
				button9_SigmaXY_PopStdDev,
				buttonDivide_SIN_OneOverX,
				buttonOrangeShift,
				button4_StatsN_XR,
				button5_SigmaX_YM,
				button6_SigmaY_XWB,
				buttonMultiply_COS_YToTheX,
				buttonC_CMEM_C_ALL,
				button1_REGR_EToTheX,
				button2_dftP_LN,
				button3_ZP_NFactorial,
				buttonMinus_TAN_SquareRootX,
				buttonHELP_AlgChain_MUTE,
				button0_nPr_Pi,
				buttonDecimalPoint_nCr_PeriodComma,
				buttonEquals_RAND_DISP,
				buttonPlus_DegRad_XSquared
		};

		// Each key updates its layout rects and starts on its white face, with the flag false
		// where the shift toggles pass true.
		for (DynamicButton button: buttons) {
			button.updateLayoutRects();
			button.switchToWhite(false);
		}

	}

    // Wires the shapes and click actions of every button for the 10bii+ layout.
    private void setupButtons10biiPlus() {
        // Every key other than the two shift keys gets white, blue and orange faces; keys 7, 4, 1
        // and 0 also get a blue-side face for the CMEM clears.
        Log.d("CF", "setting up 10bii+");

        DynamicButton buttonN_AccInt_XPYR = (DynamicButton) rootView.findViewById(R.id.buttonN_AccInt_XPYR);
        buttonN_AccInt_XPYR.setWhitePath(AllShapes.ShapePath_N());
        buttonN_AccInt_XPYR.setBluePath(AllShapes.ShapePath_AccInt());
        buttonN_AccInt_XPYR.setOrangePath(AllShapes.ShapePath_XPYR());
        buttonN_AccInt_XPYR.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedN();
            }
        });
        buttonN_AccInt_XPYR.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedAccInt();
            }
        });
        buttonN_AccInt_XPYR.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXPYR();
            }
        });
        // Down action for the reset combination, as in the basic layout.
        buttonN_AccInt_XPYR.setDownAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDownNButton();
            }
        });

        DynamicButton buttonIYR_YTM_NOM = (DynamicButton) rootView.findViewById(R.id.buttonIYR_YTM_NOM);
        buttonIYR_YTM_NOM.setWhitePath(AllShapes.ShapePath_IYR());
        buttonIYR_YTM_NOM.setBluePath(AllShapes.ShapePath_YTM());
        buttonIYR_YTM_NOM.setOrangePath(AllShapes.ShapePath_NOM());
        buttonIYR_YTM_NOM.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedIYR();
            }
        });
        buttonIYR_YTM_NOM.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedYTM();
            }
        });
        buttonIYR_YTM_NOM.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedNOM();
            }
        });

        DynamicButton buttonPV_PRICE_EFF = (DynamicButton) rootView.findViewById(R.id.buttonPV_PRICE_EFF);
        buttonPV_PRICE_EFF.setWhitePath(AllShapes.ShapePath_PV());
        buttonPV_PRICE_EFF.setBluePath(AllShapes.ShapePath_PRICE());
        buttonPV_PRICE_EFF.setOrangePath(AllShapes.ShapePath_EFF());
        buttonPV_PRICE_EFF.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPV();
            }
        });
        buttonPV_PRICE_EFF.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPRICE();
            }
        });
        buttonPV_PRICE_EFF.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedEFF();
            }
        });

        DynamicButton buttonPMT_CPN_PYR = (DynamicButton) rootView.findViewById(R.id.buttonPMT_CPN_PYR);
        buttonPMT_CPN_PYR.setWhitePath(AllShapes.ShapePath_PMT());
        buttonPMT_CPN_PYR.setBluePath(AllShapes.ShapePath_CPN());
        buttonPMT_CPN_PYR.setOrangePath(AllShapes.ShapePath_PYR());
        buttonPMT_CPN_PYR.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPMT();
            }
        });
        buttonPMT_CPN_PYR.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCPN();
            }
        });
        buttonPMT_CPN_PYR.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPYR();
            }
        });

        DynamicButton buttonFV_CALL_AMORT = (DynamicButton) rootView.findViewById(R.id.buttonFV_CALL_AMORT);
        buttonFV_CALL_AMORT.setWhitePath(AllShapes.ShapePath_FV());
        buttonFV_CALL_AMORT.setBluePath(AllShapes.ShapePath_CALL());
        buttonFV_CALL_AMORT.setOrangePath(AllShapes.ShapePath_AMORT());
        buttonFV_CALL_AMORT.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedFV();
            }
        });
        buttonFV_CALL_AMORT.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCALL();
            }
        });
        buttonFV_CALL_AMORT.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedAMORT();
            }
        });
        buttonFV_CALL_AMORT.setDownAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDownFVButton();
            }
        });

        DynamicButton buttonINPUT_DMYMDY_DATE = (DynamicButton) rootView.findViewById(R.id.buttonINPUT_DMYMDY_DATE);
        buttonINPUT_DMYMDY_DATE.setWhitePath(AllShapes.ShapePath_INPUT());
        buttonINPUT_DMYMDY_DATE.setBluePath(AllShapes.ShapePath_DMYMDY());
        buttonINPUT_DMYMDY_DATE.setOrangePath(AllShapes.ShapePath_DATE());
        buttonINPUT_DMYMDY_DATE.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedInput();
            }
        });
        buttonINPUT_DMYMDY_DATE.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDMYMDY();
            }
        });
        buttonINPUT_DMYMDY_DATE.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDATE();
            }
        });

        DynamicButton buttonMU_360Act_DeltaDAYS = (DynamicButton) rootView.findViewById(R.id.buttonMU_360Act_DeltaDAYS);
        buttonMU_360Act_DeltaDAYS.setWhitePath(AllShapes.ShapePath_MU());
        buttonMU_360Act_DeltaDAYS.setBluePath(AllShapes.ShapePath_360Act());
        buttonMU_360Act_DeltaDAYS.setOrangePath(AllShapes.ShapePath_DeltaDAYS());
        buttonMU_360Act_DeltaDAYS.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMU();
            }
        });
        buttonMU_360Act_DeltaDAYS.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched360Act();
            }
        });
        buttonMU_360Act_DeltaDAYS.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDeltaDAYS();
            }
        });

        DynamicButton buttonCST_SemiAnn_IRRYR = (DynamicButton) rootView.findViewById(R.id.buttonCST_SemiAnn_IRRYR);
        buttonCST_SemiAnn_IRRYR.setWhitePath(AllShapes.ShapePath_CST());
        buttonCST_SemiAnn_IRRYR.setBluePath(AllShapes.ShapePath_SemiAnn());
        buttonCST_SemiAnn_IRRYR.setOrangePath(AllShapes.ShapePath_IRRYR());
        buttonCST_SemiAnn_IRRYR.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCST();
            }
        });
        buttonCST_SemiAnn_IRRYR.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSemiAnn();
            }
        });
        buttonCST_SemiAnn_IRRYR.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedIRRYR();
            }
        });

        DynamicButton buttonPRC_SetDate_NPV = (DynamicButton) rootView.findViewById(R.id.buttonPRC_SetDate_NPV);
        buttonPRC_SetDate_NPV.setWhitePath(AllShapes.ShapePath_PRC());
        buttonPRC_SetDate_NPV.setBluePath(AllShapes.ShapePath_SetDate());
        buttonPRC_SetDate_NPV.setOrangePath(AllShapes.ShapePath_NPV());
        buttonPRC_SetDate_NPV.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPRC();
            }
        });
        buttonPRC_SetDate_NPV.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSetDate();
            }
        });
        buttonPRC_SetDate_NPV.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedNPV();
            }
        });

        DynamicButton buttonMAR_MatDate_BegEnd = (DynamicButton) rootView.findViewById(R.id.buttonMAR_MatDate_BegEnd);
        buttonMAR_MatDate_BegEnd.setWhitePath(AllShapes.ShapePath_MAR());
        buttonMAR_MatDate_BegEnd.setBluePath(AllShapes.ShapePath_MatDate());
        buttonMAR_MatDate_BegEnd.setOrangePath(AllShapes.ShapePath_BegEnd());
        buttonMAR_MatDate_BegEnd.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMAR();
            }
        });
        buttonMAR_MatDate_BegEnd.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMatDate();
            }
        });
        buttonMAR_MatDate_BegEnd.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedBegEnd();
            }
        });

        DynamicButton buttonK_UNITS_SWAP = (DynamicButton) rootView.findViewById(R.id.buttonK_UNITS_SWAP);
        buttonK_UNITS_SWAP.setWhitePath(AllShapes.ShapePath_K());
        buttonK_UNITS_SWAP.setBluePath(AllShapes.ShapePath_UNITS());
        buttonK_UNITS_SWAP.setOrangePath(AllShapes.ShapePath_SWAP());
        buttonK_UNITS_SWAP.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedK();
            }
        });
        buttonK_UNITS_SWAP.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedUNITS();
            }
        });
        buttonK_UNITS_SWAP.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSWAP();
            }
        });

        DynamicButton buttonPercent_SP_PercentCHG = (DynamicButton) rootView.findViewById(R.id.buttonPercent_SP_PercentCHG);
        buttonPercent_SP_PercentCHG.setWhitePath(AllShapes.ShapePath_Percent());
        buttonPercent_SP_PercentCHG.setBluePath(AllShapes.ShapePath_SP());
        buttonPercent_SP_PercentCHG.setOrangePath(AllShapes.ShapePath_PercentCHG());
        buttonPercent_SP_PercentCHG.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPercent();
            }
        });
        buttonPercent_SP_PercentCHG.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSP();
            }
        });
        buttonPercent_SP_PercentCHG.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPercentCHG();
            }
        });

        DynamicButton buttonCFj_VC_Nj = (DynamicButton) rootView.findViewById(R.id.buttonCFj_VC_Nj);
        buttonCFj_VC_Nj.setWhitePath(AllShapes.ShapePath_CFj());
        buttonCFj_VC_Nj.setBluePath(AllShapes.ShapePath_VC());
        buttonCFj_VC_Nj.setOrangePath(AllShapes.ShapePath_Nj());
        buttonCFj_VC_Nj.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCFj();
            }
        });
        buttonCFj_VC_Nj.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedVC();
            }
        });
        buttonCFj_VC_Nj.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedNj();
            }
        });

        DynamicButton buttonSigmaPlus_FC_SigmaMinus = (DynamicButton) rootView.findViewById(R.id.buttonSigmaPlus_FC_SigmaMinus);
        buttonSigmaPlus_FC_SigmaMinus.setWhitePath(AllShapes.ShapePath_SigmaPlus());
        buttonSigmaPlus_FC_SigmaMinus.setBluePath(AllShapes.ShapePath_FC());
        buttonSigmaPlus_FC_SigmaMinus.setOrangePath(AllShapes.ShapePath_SigmaMinus());
        buttonSigmaPlus_FC_SigmaMinus.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaPlus();
            }
        });
        buttonSigmaPlus_FC_SigmaMinus.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedFC();
            }
        });
        buttonSigmaPlus_FC_SigmaMinus.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaMinus();
            }
        });

        DynamicButton buttonBackspace_PROFIT_RND = (DynamicButton) rootView.findViewById(R.id.buttonBackspace_PROFIT_RND);
        buttonBackspace_PROFIT_RND.setWhitePath(AllShapes.ShapePath_Backspace());
        buttonBackspace_PROFIT_RND.setBluePath(AllShapes.ShapePath_PROFIT());
        buttonBackspace_PROFIT_RND.setOrangePath(AllShapes.ShapePath_RND());
        buttonBackspace_PROFIT_RND.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedBackspace();
            }
        });
        buttonBackspace_PROFIT_RND.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPROFIT();
            }
        });
        buttonBackspace_PROFIT_RND.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRND();
            }
        });

        DynamicButton buttonPlusMinus_SL_E = (DynamicButton) rootView.findViewById(R.id.buttonPlusMinus_SL_E);
        buttonPlusMinus_SL_E.setWhitePath(AllShapes.ShapePath_PlusMinus());
        buttonPlusMinus_SL_E.setBluePath(AllShapes.ShapePath_SL());
        buttonPlusMinus_SL_E.setOrangePath(AllShapes.ShapePath_E());
        buttonPlusMinus_SL_E.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPlusMinus();
            }
        });
        buttonPlusMinus_SL_E.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSL();
            }
        });
        buttonPlusMinus_SL_E.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedE();
            }
        });

        DynamicButton buttonRCL_SOYD_STO = (DynamicButton) rootView.findViewById(R.id.buttonRCL_SOYD_STO);
        buttonRCL_SOYD_STO.setWhitePath(AllShapes.ShapePath_RCL());
        buttonRCL_SOYD_STO.setBluePath(AllShapes.ShapePath_SOYD());
        buttonRCL_SOYD_STO.setOrangePath(AllShapes.ShapePath_STO());
        buttonRCL_SOYD_STO.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRCL();
            }
        });
        buttonRCL_SOYD_STO.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSOYD();
            }
        });
        buttonRCL_SOYD_STO.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSTO();
            }
        });

        DynamicButton buttonStoreM_DB_CSTAT = (DynamicButton) rootView.findViewById(R.id.buttonStoreM_DB_CSTAT);
        buttonStoreM_DB_CSTAT.setWhitePath(AllShapes.ShapePath_StoreM());
        buttonStoreM_DB_CSTAT.setBluePath(AllShapes.ShapePath_DB());
        buttonStoreM_DB_CSTAT.setOrangePath(AllShapes.ShapePath_CSTAT());
        buttonStoreM_DB_CSTAT.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedStoreM();
            }
        });
        buttonStoreM_DB_CSTAT.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDB();
            }
        });
        buttonStoreM_DB_CSTAT.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCSTAT();
            }
        });

        DynamicButton buttonRM_HYP_OpenParen = (DynamicButton) rootView.findViewById(R.id.buttonRM_HYP_OpenParen);
        buttonRM_HYP_OpenParen.setWhitePath(AllShapes.ShapePath_RM());
        buttonRM_HYP_OpenParen.setBluePath(AllShapes.ShapePath_HYP());
        buttonRM_HYP_OpenParen.setOrangePath(AllShapes.ShapePath_OpenParen());
        buttonRM_HYP_OpenParen.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRM();
            }
        });
        buttonRM_HYP_OpenParen.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedHYP();
            }
        });
        buttonRM_HYP_OpenParen.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedOpenParen();
            }
        });

        DynamicButton buttonMPlus_INV_CloseParen = (DynamicButton) rootView.findViewById(R.id.buttonMPlus_INV_CloseParen);
        buttonMPlus_INV_CloseParen.setWhitePath(AllShapes.ShapePath_MPlus());
        buttonMPlus_INV_CloseParen.setBluePath(AllShapes.ShapePath_INV());
        buttonMPlus_INV_CloseParen.setOrangePath(AllShapes.ShapePath_CloseParen());
        buttonMPlus_INV_CloseParen.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMPlus();
            }
        });
        buttonMPlus_INV_CloseParen.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedINV();
            }
        });
        buttonMPlus_INV_CloseParen.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedParenClose();
            }
        });

        DynamicButton buttonBlueShift = (DynamicButton) rootView.findViewById(R.id.buttonBlueShift);
        buttonBlueShift.setShiftButton(true);
        buttonBlueShift.setWhiteShapeColor(DynamicButton.COLOR_BLUE, DynamicButton.COLOR_BLUE_DARKER);
        buttonBlueShift.setWhitePath(AllShapes.ShapePath_BlueShift());
        buttonBlueShift.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                toggleBlueButtons();
            }
        });

        DynamicButton button7_SigmaXSquared_MeanXMeanY = (DynamicButton) rootView.findViewById(R.id.button7_SigmaXSquared_MeanXMeanY);
        button7_SigmaXSquared_MeanXMeanY.setWhitePath(AllShapes.ShapePath_7());
        button7_SigmaXSquared_MeanXMeanY.setBluePath(AllShapes.ShapePath_SigmaXSquared());
        button7_SigmaXSquared_MeanXMeanY.setOrangePath(AllShapes.ShapePath_XMeanYMean());
        // Keys 7, 4, 1 and 0 carry a fourth, blue-side face for the CMEM clears, reached through
        // the blue face of C.
        button7_SigmaXSquared_MeanXMeanY.setBlueSidePath(AllShapes.ShapePath_CMEM_BOND());
        button7_SigmaXSquared_MeanXMeanY.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched7();
            }
        });
        button7_SigmaXSquared_MeanXMeanY.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaXSquared();
            }
        });
        button7_SigmaXSquared_MeanXMeanY.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXBarYBar();
            }
        });
        button7_SigmaXSquared_MeanXMeanY.setBlueSideAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCMEM_BOND();
            }
        });

        DynamicButton button8_SigmaYSquared_SampleStdDev = (DynamicButton) rootView.findViewById(R.id.button8_SigmaYSquared_SampleStdDev);
        button8_SigmaYSquared_SampleStdDev.setWhitePath(AllShapes.ShapePath_8());
        button8_SigmaYSquared_SampleStdDev.setBluePath(AllShapes.ShapePath_SigmaYSquared());
        button8_SigmaYSquared_SampleStdDev.setOrangePath(AllShapes.ShapePath_SampleStdDev());
        button8_SigmaYSquared_SampleStdDev.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched8();
            }
        });
        button8_SigmaYSquared_SampleStdDev.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaYSquared();
            }
        });
        button8_SigmaYSquared_SampleStdDev.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSxSy();
            }
        });

        DynamicButton button9_SigmaXY_PopStdDev = (DynamicButton) rootView.findViewById(R.id.button9_SigmaXY_PopStdDev);
        button9_SigmaXY_PopStdDev.setWhitePath(AllShapes.ShapePath_9());
        button9_SigmaXY_PopStdDev.setBluePath(AllShapes.ShapePath_SigmaXY());
        button9_SigmaXY_PopStdDev.setOrangePath(AllShapes.ShapePath_PopStdDev());
        button9_SigmaXY_PopStdDev.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched9();
            }
        });
        button9_SigmaXY_PopStdDev.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaXY();
            }
        });
        button9_SigmaXY_PopStdDev.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPopXPopY();
            }
        });

        DynamicButton buttonDivide_SIN_OneOverX = (DynamicButton) rootView.findViewById(R.id.buttonDivide_SIN_OneOverX);
        buttonDivide_SIN_OneOverX.setWhitePath(AllShapes.ShapePath_Divide());
        buttonDivide_SIN_OneOverX.setBluePath(AllShapes.ShapePath_SIN());
        buttonDivide_SIN_OneOverX.setOrangePath(AllShapes.ShapePath_OneOverX());
        buttonDivide_SIN_OneOverX.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDivide();
            }
        });
        buttonDivide_SIN_OneOverX.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSIN();
            }
        });
        buttonDivide_SIN_OneOverX.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedOneOverX();
            }
        });

        DynamicButton buttonOrangeShift = (DynamicButton) rootView.findViewById(R.id.buttonOrangeShift);
        buttonOrangeShift.setShiftButton(true);
        buttonOrangeShift.setWhiteShapeColor(DynamicButton.COLOR_ORANGE, DynamicButton.COLOR_ORANGE_DARKER);
        buttonOrangeShift.setWhitePath(AllShapes.ShapePath_OrangeShift());
        buttonOrangeShift.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                toggleOrangeButtons();
            }
        });

        DynamicButton button4_StatsN_XR = (DynamicButton) rootView.findViewById(R.id.button4_StatsN_XR);
        button4_StatsN_XR.setWhitePath(AllShapes.ShapePath_4());
        button4_StatsN_XR.setBluePath(AllShapes.ShapePath_StatsN());
        button4_StatsN_XR.setOrangePath(AllShapes.ShapePath_XR());
        button4_StatsN_XR.setBlueSidePath(AllShapes.ShapePath_CMEM_BRK());
        button4_StatsN_XR.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched4();
            }
        });
        button4_StatsN_XR.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedStatsN();
            }
        });
        button4_StatsN_XR.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXR();
            }
        });
        button4_StatsN_XR.setBlueSideAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCMEM_BRK();
            }
        });

        DynamicButton button5_SigmaX_YM = (DynamicButton) rootView.findViewById(R.id.button5_SigmaX_YM);
        button5_SigmaX_YM.setWhitePath(AllShapes.ShapePath_5());
        button5_SigmaX_YM.setBluePath(AllShapes.ShapePath_SigmaX());
        button5_SigmaX_YM.setOrangePath(AllShapes.ShapePath_YM());
        button5_SigmaX_YM.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched5();
            }
        });
        button5_SigmaX_YM.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaX();
            }
        });
        button5_SigmaX_YM.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedYM();
            }
        });

        DynamicButton button6_SigmaY_XWB = (DynamicButton) rootView.findViewById(R.id.button6_SigmaY_XWB);
        button6_SigmaY_XWB.setWhitePath(AllShapes.ShapePath_6());
        button6_SigmaY_XWB.setBluePath(AllShapes.ShapePath_SigmaY());
        button6_SigmaY_XWB.setOrangePath(AllShapes.ShapePath_XWB());
        button6_SigmaY_XWB.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched6();
            }
        });
        button6_SigmaY_XWB.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaY();
            }
        });
        button6_SigmaY_XWB.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXWB();
            }
        });

        DynamicButton buttonMultiply_COS_YToTheX = (DynamicButton) rootView.findViewById(R.id.buttonMultiply_COS_YToTheX);
        buttonMultiply_COS_YToTheX.setWhitePath(AllShapes.ShapePath_Multiply());
        buttonMultiply_COS_YToTheX.setBluePath(AllShapes.ShapePath_COS());
        buttonMultiply_COS_YToTheX.setOrangePath(AllShapes.ShapePath_YToTheX());
        buttonMultiply_COS_YToTheX.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMultiply();
            }
        });
        buttonMultiply_COS_YToTheX.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCOS();
            }
        });
        buttonMultiply_COS_YToTheX.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedYToTheX();
            }
        });

        DynamicButton buttonC_CMEM_C_ALL = (DynamicButton) rootView.findViewById(R.id.buttonC_CMEM_C_ALL);
        buttonC_CMEM_C_ALL.setWhitePath(AllShapes.ShapePath_C());
        buttonC_CMEM_C_ALL.setBluePath(AllShapes.ShapePath_CMEM());
        buttonC_CMEM_C_ALL.setOrangePath(AllShapes.ShapePath_C_ALL());
        buttonC_CMEM_C_ALL.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedC();
            }
        });
        // The blue face of C switches to the blue-side layer instead of running a function.
        buttonC_CMEM_C_ALL.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                toggleBlueSideButtons();
            }
        });
        buttonC_CMEM_C_ALL.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedC_ALL();
            }
        });

        DynamicButton button1_REGR_EToTheX = (DynamicButton) rootView.findViewById(R.id.button1_REGR_EToTheX);
        button1_REGR_EToTheX.setWhitePath(AllShapes.ShapePath_1());
        button1_REGR_EToTheX.setBluePath(AllShapes.ShapePath_REGR());
        button1_REGR_EToTheX.setOrangePath(AllShapes.ShapePath_EToTheX());
        button1_REGR_EToTheX.setBlueSidePath(AllShapes.ShapePath_CMEM_TVM());
        button1_REGR_EToTheX.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched1();
            }
        });
        button1_REGR_EToTheX.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedREGR();
            }
        });
        button1_REGR_EToTheX.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedEToTheX();
            }
        });
        button1_REGR_EToTheX.setBlueSideAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCMEM_TVM();
            }
        });

        DynamicButton button2_dftP_LN = (DynamicButton) rootView.findViewById(R.id.button2_dftP_LN);
        button2_dftP_LN.setWhitePath(AllShapes.ShapePath_2());
        button2_dftP_LN.setBluePath(AllShapes.ShapePath_dftP());
        button2_dftP_LN.setOrangePath(AllShapes.ShapePath_LN());
        button2_dftP_LN.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched2();
            }
        });
        button2_dftP_LN.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                toucheddftP();
            }
        });
        button2_dftP_LN.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedLN();
            }
        });

        DynamicButton button3_ZP_NFactorial = (DynamicButton) rootView.findViewById(R.id.button3_ZP_NFactorial);
        button3_ZP_NFactorial.setWhitePath(AllShapes.ShapePath_3());
        button3_ZP_NFactorial.setBluePath(AllShapes.ShapePath_ZP());
        button3_ZP_NFactorial.setOrangePath(AllShapes.ShapePath_NFactorial());
        button3_ZP_NFactorial.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched3();
            }
        });
        button3_ZP_NFactorial.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedZP();
            }
        });
        button3_ZP_NFactorial.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedNFactorial();
            }
        });

        DynamicButton buttonMinus_TAN_SquareRootX = (DynamicButton) rootView.findViewById(R.id.buttonMinus_TAN_SquareRootX);
        buttonMinus_TAN_SquareRootX.setWhitePath(AllShapes.ShapePath_Subtract());
        buttonMinus_TAN_SquareRootX.setBluePath(AllShapes.ShapePath_TAN());
        buttonMinus_TAN_SquareRootX.setOrangePath(AllShapes.ShapePath_SquareRootX());
        buttonMinus_TAN_SquareRootX.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSubtract();
            }
        });
        buttonMinus_TAN_SquareRootX.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedTAN();
            }
        });
        buttonMinus_TAN_SquareRootX.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSquareRootX();
            }
        });

        DynamicButton buttonHELP_AlgChain_MUTE = (DynamicButton) rootView.findViewById(R.id.buttonHELP_AlgChain_MUTE);
        buttonHELP_AlgChain_MUTE.setWhitePath(AllShapes.ShapePath_HELP());
        buttonHELP_AlgChain_MUTE.setBluePath(AllShapes.ShapePath_AlgChain());
        buttonHELP_AlgChain_MUTE.setOrangePath(AllShapes.ShapePath_MUTE());
        buttonHELP_AlgChain_MUTE.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedHELP();
            }
        });
        buttonHELP_AlgChain_MUTE.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedAlgChain();
            }
        });
        buttonHELP_AlgChain_MUTE.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMute();
            }
        });
        // HELP keeps its down action for the reset combination.
        buttonHELP_AlgChain_MUTE.setDownAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDownHELPButton();
            }
        });

        DynamicButton button0_nPr_Pi = (DynamicButton) rootView.findViewById(R.id.button0_nPr_Pi);
        button0_nPr_Pi.setWhitePath(AllShapes.ShapePath_0());
        button0_nPr_Pi.setBluePath(AllShapes.ShapePath_nPr());
        button0_nPr_Pi.setOrangePath(AllShapes.ShapePath_Pi());
        button0_nPr_Pi.setBlueSidePath(AllShapes.ShapePath_CMEM_CFLO());
        button0_nPr_Pi.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched0();
            }
        });
        button0_nPr_Pi.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchednPr();
            }
        });
        button0_nPr_Pi.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPi();
            }
        });
        button0_nPr_Pi.setBlueSideAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCMEM_CFLO();
            }
        });

        DynamicButton buttonDecimalPoint_nCr_PeriodComma = (DynamicButton) rootView.findViewById(R.id.buttonDecimalPoint_nCr_PeriodComma);
        buttonDecimalPoint_nCr_PeriodComma.setWhitePath(AllShapes.ShapePath_DecimalPoint());
        buttonDecimalPoint_nCr_PeriodComma.setBluePath(AllShapes.ShapePath_nCr());
        buttonDecimalPoint_nCr_PeriodComma.setOrangePath(AllShapes.ShapePath_PeriodComma());
        buttonDecimalPoint_nCr_PeriodComma.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDecimalPoint();
            }
        });
        buttonDecimalPoint_nCr_PeriodComma.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchednCr();
            }
        });
        buttonDecimalPoint_nCr_PeriodComma.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPeriodComma();
            }
        });


        DynamicButton buttonEquals_RAND_DISP = (DynamicButton) rootView.findViewById(R.id.buttonEquals_RAND_DISP);
        buttonEquals_RAND_DISP.setWhitePath(AllShapes.ShapePath_Equals());
        buttonEquals_RAND_DISP.setBluePath(AllShapes.ShapePath_RAND());
        buttonEquals_RAND_DISP.setOrangePath(AllShapes.ShapePath_DISP());
        buttonEquals_RAND_DISP.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedEquals();
            }
        });
        buttonEquals_RAND_DISP.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRAND();
            }
        });
        buttonEquals_RAND_DISP.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDISP();
            }
        });

        DynamicButton buttonPlus_DegRad_XSquared = (DynamicButton) rootView.findViewById(R.id.buttonPlus_DegRad_XSquared);
        buttonPlus_DegRad_XSquared.setWhitePath(AllShapes.ShapePath_Add());
        buttonPlus_DegRad_XSquared.setBluePath(AllShapes.ShapePath_RadDeg());
        buttonPlus_DegRad_XSquared.setOrangePath(AllShapes.ShapePath_XSquared());
        buttonPlus_DegRad_XSquared.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedAdd();
            }
        });
        buttonPlus_DegRad_XSquared.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRadDeg();
            }
        });
        buttonPlus_DegRad_XSquared.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXSquared();
            }
        });

        // Replaces the array built by any earlier setup; the shift toggles iterate over it.
        buttons = new DynamicButton[] {
                buttonN_AccInt_XPYR,
                buttonIYR_YTM_NOM,
                buttonPV_PRICE_EFF,
                buttonPMT_CPN_PYR,
                buttonFV_CALL_AMORT,
                buttonINPUT_DMYMDY_DATE,
                buttonMU_360Act_DeltaDAYS,
                buttonCST_SemiAnn_IRRYR,
                buttonPRC_SetDate_NPV,
                buttonMAR_MatDate_BegEnd,
                buttonK_UNITS_SWAP,
                buttonPercent_SP_PercentCHG,
                buttonCFj_VC_Nj,
                buttonSigmaPlus_FC_SigmaMinus,
                buttonBackspace_PROFIT_RND,
                buttonPlusMinus_SL_E,
                buttonRCL_SOYD_STO,
                buttonStoreM_DB_CSTAT,
                buttonRM_HYP_OpenParen,
                buttonMPlus_INV_CloseParen,
                buttonBlueShift,
                button7_SigmaXSquared_MeanXMeanY,
                button8_SigmaYSquared_SampleStdDev,
                button9_SigmaXY_PopStdDev,
                buttonDivide_SIN_OneOverX,
                buttonOrangeShift,
                button4_StatsN_XR,
                button5_SigmaX_YM,
                button6_SigmaY_XWB,
                buttonMultiply_COS_YToTheX,
                buttonC_CMEM_C_ALL,
                button1_REGR_EToTheX,
                button2_dftP_LN,
                button3_ZP_NFactorial,
                buttonMinus_TAN_SquareRootX,
                buttonHELP_AlgChain_MUTE,
                button0_nPr_Pi,
                buttonDecimalPoint_nCr_PeriodComma,
                buttonEquals_RAND_DISP,
                buttonPlus_DegRad_XSquared,
        };

        // All keys start on their white face without animation.
        for (DynamicButton button : buttons) {
            button.updateLayoutRects();
            button.switchToWhite(false);
        }

    }

    /**
     * Writes the sound and vibration flags with commit, which returns after the write, then writes
     * the whole calculator state to the database, all on the calling thread. A database failure is
     * reported and rethrown.
     */
    private void saveState() {

        SharedPreferences settings = getActivity().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("silentMode", ! clickSoundsAreOn);
        editor.putBoolean("vibrateMode", hapticFeedbackOn);
        editor.commit();

        try {
            DBAdapter dbAdapter = new DBAdapter(getActivity());
            dbAdapter.openWritable();
            dbAdapter.saveState(this.calculator, this);
            dbAdapter.close();
        } catch (RuntimeException re) {
            ZOMG.reportError(getActivity(), "saveState", re);
            throw re;
        }

    }

    /**
     * saveState failures propagate from here, whereas onPause reports them and carries on.
     */
    @Override
    public void onStop() {

        super.onStop();

        saveState();
    }

    @Override
    public void onPause() {

        super.onPause();

        try {
            saveState();
        } catch (RuntimeException re) {
            ZOMG.reportError(getActivity(), "saveState", re);
        }

    }

    /**
     * Redraws the display and the payment markers on every return; the angle and bond markers are
     * redrawn only in plus mode.
     */
    @Override
    public void onResume() {

        super.onResume();
        Log.d("CF", "onResume");

        updateDisplay();

        updateBeginEndModeAnnunciator();
        updatePYRAnnunciator();

        if (calculator.isUsing10biiPlus()) {
            update360ActAnnunciator();
            updateSemiAnnAnnunciator();
            updateRadDegAnnunciator();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The calculator's region is used unless it is en_US; then the locale preference is read and,
     * when it differs, copied into the calculator. The string is split on '_': de_DE gives
     * language de with country DE, and fr gives a language-only locale.
     */
    public Locale getPreferredLocale() {

        String defaultRegion = "en_US";
        String localeString = calculator.getRegion();
        Log.d("CF", "calc localeString: " + localeString);

        if (defaultRegion.equals(localeString)) {

            SharedPreferences sp = getActivity().getSharedPreferences("10biiPreferences", Context.MODE_PRIVATE);
            localeString = sp.getString("locale", defaultRegion);
            Log.d("CF", "pref localeString: " + localeString);

            if (! defaultRegion.equals(localeString)) {
                calculator.setRegion(localeString);
            }

        }

        String[] localeParts = localeString.split("_");
        String localeLanguage = localeParts[0];
        Locale locale;

        if (localeParts.length > 1) {
            String localeCountry = localeParts[1];
            locale = new Locale(localeLanguage, localeCountry);
        } else {
            locale = new Locale(localeLanguage);
        }

        return locale;
    }

    /**
     * Appends a literal term and an operator. With an empty term this happens only when the
     * equation already has terms, so an empty entry never starts with an operator.
     */
    public void pushTermAndOperator(String term, String operator) {

        if (term.length() > 0 || calculator.getCalculationTerms().size() > 0) {
            EquationTerm newTerm = new EquationTerm(term);
            EquationTerm newOperator = new EquationTerm(operator);
            addTermToCalculation(newTerm);
            calculator.getCalculationTerms().add(newOperator);
        }

    }

    /**
     * Moves a typed operand into the equation, then appends the operator. If an E level is open
     * and the paren count is back to that level's count, the level ends: it is popped and its
     * paren closed, unless the operator is ')' itself. So x² after 2 E 3 squares the whole 2 x 10
     * ^ 3 group.
     */
    public void pushTermAndOperator(String operator) {

        if (calculator.getCurrentTerm().hasValue()) {
            addTermToCalculation(calculator.getCurrentTerm());
        }

        // See if we're closing a scientific notation expression
        if (numLevelsOfScientificNotation > 0) {

            int numParensWhenScientificNotationStarted =
                    listNumParensForScientificNotation.get(numLevelsOfScientificNotation - 1);

            // If there are as many parens open as there were when this level of scientific notation started
            if (calculator.getNumCurrentlyOpenParens() == numParensWhenScientificNotationStarted) {
                numLevelsOfScientificNotation--;
                listNumParensForScientificNotation.remove(numLevelsOfScientificNotation);

                if (! operator.equals(")")) {
                    calculator.closeParen();
                }
            }
        }

        EquationTerm operatorTerm = new EquationTerm(operator);
        calculator.getCalculationTerms().add(operatorTerm);
        calculator.setHasCompletedValue(false);
    }

    /**
     * Same file name as _10BII_PREFERENCES_NAME.
     */
    public String getPreferencesName() {
        return "10biiPreferences";
    }

    /**
     * Volume -1.0 asks AudioManager for its default effect volume; the vibration lasts 15 ms.
     */
    public void playClickSound(View sender) {

        if(clickSoundsAreOn) {
            AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            manager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, -1.0f);
        }

        if(hapticFeedbackOn) {
            vibrator.vibrate(15);
        }

    }

    /**
     * Each show* method sets startedSubActivity before starting its activity.
     */
    private void showGraphTVM() {

        Intent intent = new Intent().setClass(getActivity(), CashFlowDiagramActivity.class);
        startedSubActivity = true;

        startActivity(intent);

    }

    private void showTVMWorksheet() {
        startedSubActivity = true;
        TVMActivity_.intent(getActivity()).start();
    }

    private void showRegionConfiguration() {
        Intent intent = new Intent().setClass(getActivity(), RegionConfigurationActivity.class);
        startedSubActivity = true;
        startActivity(intent);
    }

    public CalculatorDisplayView getDisplayView() {
        return displayView;
    }

    public void setDisplayView(CalculatorDisplayView displayView) {
        this.displayView = displayView;
    }

    public FinancialCalculator getCalculator() {
        return calculator;
    }

    public void setCalculator(FinancialCalculator calculator) {
        this.calculator = calculator;
    }

    public boolean hasCompletedValue() {
        return calculator.hasCompletedValue();
    }

    /**
     * Removes the purchase listener added in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PurchaseManager.getInstance().removeListener(this);
    }


    /**
     * Saves state once more, then clears the static fields and the view and calculator references,
     * so the static fields stop referring to this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CalculatorFragment", "onDestroy()");

        try {
            DBAdapter dbAdapter = new DBAdapter(getActivity());
            dbAdapter.openWritable();
            dbAdapter.saveState(calculator, this);
            dbAdapter.close();
        } catch (RuntimeException re) {
            ZOMG.reportError(getActivity(), "onDestroy", re);
            throw re;
        }

        globalCalculatorFragment = null;
        globalCashFlowSeries = null;
        globalStatisticalSeries = null;
        amortizationSchedule = null;

        rootView = null;

        calculator = null;
        displayView = null;
        annunciatorPending = null;
        annunciatorBeginEndMode = null;
        annunciatorPYR = null;
        labelN = null;
        labelIYR = null;
        labelPV = null;
        labelPMT = null;
        labelFV = null;
        originalKValue = null;

    }

    /**
     * Marks the last TVM calculation as not an uneven cash flow before opening the TVM report.
     * Without any nonzero TVM value an alert is shown instead.
     */
    @Override
    public void shareTVM() {
        if (shouldShowShareTVM()) {
            calculator.setLastTVMCalculationWasUnevenCashflow(false);
            TVMPDFActivity_.intent(getActivity()).start();
        } else {
            showShareTVMError();
        }
    }

    /**
     * Builds a fresh schedule first, so the report uses the current registers.
     */
    @Override
    public void shareAmortization() {

        if (prepareAmortizationSchedule()) {
            showPDFAmortization();
        } else {
            showShareAmortizationError();
        }

    }

    @Override
    public void shareCashflows() {
        if (shouldShowShareCashflows()) {
            prepareUnevenCashflows();
            showPDFUnevenCashflows();
        } else {
            showShareCashflowsError();
        }
    }

    @Override
    public void shareStats() {
        if (shouldShowShareStats()) {
            prepareStatistics();
            showPDFStatistics();
        } else {
            showShareStatsError();
        }
    }

    @Override
    public void openAmortization() {
        if (prepareAmortizationSchedule()) {
            showAmortization();
        } else {
            showOpenAmortizationError();
        }
    }

    @Override
    public void openTVMWorksheet() {
        showTVMWorksheet();
    }

    @Override
    public void openCashflowDiagram() {
        showGraphTVM();
    }

    @Override
    public void openRegionConfiguration() {
        showRegionConfiguration();
    }

    /**
     * True when any of N, I/YR, PV, PMT or FV is nonzero. Testing > 0 or < 0 makes both 0 and NaN
     * count as empty.
     */
    @Override
    public boolean shouldShowShareTVM() {
        return calculator.getRegisterN() > 0
                || calculator.getRegisterN() < 0
                || calculator.getRegisterIYR() > 0
                || calculator.getRegisterIYR() < 0
                || calculator.getRegisterPV() > 0
                || calculator.getRegisterPV() < 0
                || calculator.getRegisterPMT() > 0
                || calculator.getRegisterPMT() < 0
                || calculator.getRegisterFV() > 0
                || calculator.getRegisterFV() < 0;
    }

    /**
     * Same test as shouldShowShareTVM.
     */
    @Override
    public boolean shouldShowShareAmortization() {
        return calculator.getRegisterN() > 0
                || calculator.getRegisterN() < 0
                || calculator.getRegisterIYR() > 0
                || calculator.getRegisterIYR() < 0
                || calculator.getRegisterPV() > 0
                || calculator.getRegisterPV() < 0
                || calculator.getRegisterPMT() > 0
                || calculator.getRegisterPMT() < 0
                || calculator.getRegisterFV() > 0
                || calculator.getRegisterFV() < 0;
    }

    /**
     * True when a cash flow series exists and is not empty.
     */
    @Override
    public boolean shouldShowShareCashflows() {
        return calculator.getCashFlowSeries() != null && calculator.getCashFlowSeries().size() > 0;
    }

    @Override
    public boolean shouldShowShareStats() {
        return calculator.statisticalSeries != null && calculator.statisticalSeries.size() > 0;
    }

    /**
     * The open actions are always offered; openAmortization reports missing values when tapped.
     */
    @Override
    public boolean shouldShowOpenAmortization() {
        return true;
    }

    @Override
    public boolean shouldShowOpenTVMWorksheet() {
        return true;
    }

    @Override
    public boolean shouldShowOpenCashflowDiagram() {
        return true;
    }

    @Override
    public boolean shouldShowOpenRegionConfiguration() {
        return true;
    }

    @Override
    public void showShareTVMError() {
        showAlert("Missing Values", "Put at least one value into N, I/YR, PV, PMT or FV in order to Share.");
    }

    @Override
    public void showShareAmortizationError() {
        showAlert("Missing Values", "The Amortization Schedule will be available after you enter 4 TVM values and calculate the 5th.");
    }

    @Override
    public void showShareCashflowsError() {
        showAlert("Missing Cashflows", "To Share a set of Uneven Cashflows, tap the CFj button on the calculator.");
    }

    @Override
    public void showShareStatsError() {
        showAlert("Missing Stats", "To Share a set of Statistical Data points, tap the Σ+ button on the calculator.");
    }

    @Override
    public void showOpenAmortizationError() {
        showAlert("Missing Values", "The Amortization Schedule will be available after you enter 4 TVM values and calculate the 5th.");
    }

    /**
     * Title and message together form the fragment tag.
     */
    private void showAlert(String title, String message) {

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show(getActivity().getSupportFragmentManager(), title + message);
    }

    public CalculationType getMostRecentCalculationTypeAction() {
        return mostRecentCalculationTypeAction;
    }

    public void setMostRecentCalculationTypeAction(CalculationType mostRecentCalculationTypeAction) {
        this.mostRecentCalculationTypeAction = mostRecentCalculationTypeAction;
    }

    public WaitingForAction getWaitingForAction() {
        return waitingForAction;
    }

    public void setWaitingForAction(WaitingForAction waitingForAction) {
        this.waitingForAction = waitingForAction;
    }

    public CalculationType getCompletedValueIsOfCalculationType() {
        return completedValueIsOfCalculationType;
    }

    public void setCompletedValueIsOfCalculationType(CalculationType completedValueIsOfCalculationType) {
        this.completedValueIsOfCalculationType = completedValueIsOfCalculationType;
    }

    public boolean clickSoundsAreOn() {
        return clickSoundsAreOn;
    }

    /**
     * Saves at once through saveState, which also writes the whole calculator to the database.
     */
    public void setClickSoundsAreOn(boolean clickSoundsAreOn) {
        this.clickSoundsAreOn = clickSoundsAreOn;
        saveState();
    }

    public boolean isHapticFeedbackOn() {
        return hapticFeedbackOn;
    }

    public void setHapticFeedbackOn(boolean hapticFeedbackOn) {
        this.hapticFeedbackOn = hapticFeedbackOn;
        saveState();
    }

    @Override
    public void finishedRestoringPurchases(boolean unlockedSomeItems) {

    }

    /**
     * Acts only while the fragment is attached. For the plus SKU, the switch runs through
     * uiHandler, so the views are changed on that handler's thread, and the purchase is
     * acknowledged before switching.
     */
    @Override
    public void provideContent(String productIdentifier) {

        if (isAdded()) {

            Log.d("CF", "providing " + productIdentifier);

            if (productIdentifier.equals(getString(R.string.sku_10biiplus))) {

                Log.d("CF", "sku was 10bii+");

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseManager.getInstance().handledRecent10biiPlusPurchase();
                        switchTo10biiPlus();
                        Toast.makeText(getActivity(), "10bii+ Unlocked!", Toast.LENGTH_LONG).show();
                    }
                });

            }

        } else {
            Log.d("CF", "Unable to provide Content ");
        }

    }
    
    /**
     * Rewires the keys and annunciators, clears every register and resets the shift flags. Setup
     * leaves every key on white, matching those flags.
     */
    public void switchTo10bii() {

        Log.d("CF", "switching to 10bii");
        calculator.setUsing10biiPlus(false);

        setupButtons10bii();
        setupAnnunciators10bii();

        updateBeginEndModeAnnunciator();
        updatePYRAnnunciator();

        clearAll();

        showingOrange = false;
        showingBlue = false;
        showingBlueSide = false;

    }

    /**
     * Same for plus mode, also redrawing the angle and bond markers.
     */
    public void switchTo10biiPlus() {

        Log.d("CF", "switching to 10bii+");
        calculator.setUsing10biiPlus(true);

        setupButtons10biiPlus();
        setupAnnunciators10biiPlus();

        updateBeginEndModeAnnunciator();
        updatePYRAnnunciator();
        update360ActAnnunciator();
        updateSemiAnnAnnunciator();
        updateRadDegAnnunciator();

        clearAll();

        showingOrange = false;
        showingBlue = false;
        showingBlueSide = false;

    }
}
