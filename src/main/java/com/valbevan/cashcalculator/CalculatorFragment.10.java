package com.valbevan.cashcalculator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.valbevan.view.TextLabel;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    public static CalculatorFragment globalCalculatorFragment;
    public static CashFlowSeries globalCashFlowSeries;
    public static StatisticalSeries globalStatisticalSeries;
    public static AmortizationSchedule amortizationSchedule;

    @ViewById
    protected ViewGroup rootView;

    @ViewById
    protected CalculatorDisplayView displayView;

    @ViewById
    protected TextView annunciatorPending;

    @ViewById
    protected TextView annunciatorBeginEndMode;

    @ViewById
    protected TextView annunciatorPYR;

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
    
    private Vibrator vibrator;

    final Handler uiHandler = new Handler(); // UI-thread Handler

    protected FinancialCalculator calculator;

    protected Double originalKValue;

    protected boolean showingBlue;
    protected boolean showingOrange;
    protected boolean showingBlueSide;
    protected boolean startedSubActivity;
    protected boolean clickSoundsAreOn = true;
    protected boolean hapticFeedbackOn = false;

    protected WaitingForAction waitingForAction;
    protected CalculationType mostRecentCalculationTypeAction;
    protected CalculationType completedValueIsOfCalculationType;

    /**
     * Stack of how many parens were open when each scientific-notation level began. Its size
     * always matches numLevelsOfScientificNotation.
     */
    protected List<Integer> listNumParensForScientificNotation = new LinkedList<Integer>();
    protected int numLevelsOfScientificNotation = 0;

    /**
     * The type of operation that the calculator is currently performing or waiting to perform in general.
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
    };

    /**
     * The action that the calculator is currently waiting for as the user defines a complex operation.
     */
    public static enum WaitingForAction {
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
    };

    /**
     * Persists the sound and vibration settings to preferences, then the calculator state to the
     * database. A database failure is reported and rethrown, so each caller decides whether it is
     * fatal.
     */
    private void saveState() {

        SharedPreferences settings = getActivity().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored inverted: the key records silence, so true means click sounds are off.
        editor.putBoolean("silentMode", ! clickSoundsAreOn);
        editor.putBoolean("vibrateMode", hapticFeedbackOn);
        // commit() writes synchronously, so the settings are on disk before the database save
        // begins.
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

    @Override
    public void onStop() {

        super.onStop();

        saveState();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Unlike onStop, a save failure here is only reported and swallowed, so pausing never
        // throws.
        try {
            saveState();
        } catch (RuntimeException re) {
            ZOMG.reportError(getActivity(), "saveState", re);
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        Log.d("CF", "onResume");

        updateDisplay();

        updateBeginEndModeAnnunciator();
        updatePYRAnnunciator();

        // The 360/Act, semi-annual and Rad/Deg annunciators exist only on the 10bii+ layout.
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

    public Locale getPreferredLocale() {

        String defaultRegion = "en_US";
        String localeString = calculator.getRegion();
        Log.d("CF", "calc localeString: " + localeString);

        // The saved "locale" preference is read only while the calculator still has the default
        // region, and is written back only if it differs.
        if (defaultRegion.equals(localeString)) {

            SharedPreferences sp = getActivity().getSharedPreferences("10biiPreferences", Context.MODE_PRIVATE);
            localeString = sp.getString("locale", defaultRegion);
            Log.d("CF", "pref localeString: " + localeString);

            if (! defaultRegion.equals(localeString)) {
                calculator.setRegion(localeString);
            }

        }

        // "fr_CA" gives Locale("fr", "CA"). A string with no underscore, e.g. "de", gives a
        // language-only Locale.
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

    public void pushTermAndOperator(String term, String operator) {

        // An operator with no term is dropped when no terms exist yet, so an expression never
        // starts with a bare operator.
        if (term.length() > 0 || calculator.getCalculationTerms().size() > 0) {
            EquationTerm newTerm = new EquationTerm(term);
            EquationTerm newOperator = new EquationTerm(operator);
            addTermToCalculation(newTerm);
            calculator.getCalculationTerms().add(newOperator);
        }

    }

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
                // remove(int) removes by index, not by value, so this pops the top of the stack.
                listNumParensForScientificNotation.remove(numLevelsOfScientificNotation);

                // A ")" operator already closes the paren, so closing it again here would close
                // one level too many.
                if (! operator.equals(")")) {
                    calculator.closeParen();
                }
            }
        }

        EquationTerm operatorTerm = new EquationTerm(operator);
        calculator.getCalculationTerms().add(operatorTerm);
        calculator.setHasCompletedValue(false);
    }

    public String getPreferencesName() {
        return "10biiPreferences";
    }

    public void playClickSound(View sender) {

        if(clickSoundsAreOn) {
            AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // A negative volume makes the sound use the default effect volume.
            manager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, -1.0f);
        }

        if(hapticFeedbackOn) {
            // A 15 ms pulse, short enough to feel like a key tap.
            vibrator.vibrate(15);
        }

    }

    private void showGraphTVM() {

        Intent intent = new Intent().setClass(getActivity(), CashFlowDiagramActivity.class);
        // Records that a sub-activity was launched before handing control to it.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so purchase callbacks stop reaching this fragment once its view is gone.
        PurchaseManager.getInstance().removeListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CalculatorFragment", "onDestroy()");

        // Must run before the fields below are nulled, because the save reads calculator and this
        // fragment.
        try {
            DBAdapter dbAdapter = new DBAdapter(getActivity());
            dbAdapter.openWritable();
            dbAdapter.saveState(calculator, this);
            dbAdapter.close();
        } catch (RuntimeException re) {
            ZOMG.reportError(getActivity(), "onDestroy", re);
            throw re;
        }

        // Clears the static references so they do not keep this fragment or its data alive after
        // it is destroyed.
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

    @Override
    public void shareTVM() {
        calculator.setLastTVMCalculationWasUnevenCashflow(false);
        TVMPDFActivity_.intent(getActivity()).start();
    }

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
        prepareUnevenCashflows();
        showPDFUnevenCashflows();
    }

    @Override
    public void shareStats() {
        prepareStatistics();
        showPDFStatistics();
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

    @Override
    public boolean shouldShowShareTVM() {
        // True when at least one of the five TVM registers is non-zero, whatever its sign.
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

    @Override
    public boolean shouldShowShareCashflows() {
        // Null and empty series both hide the share option.
        return calculator.getCashFlowSeries() != null && calculator.getCashFlowSeries().size() > 0;
    }

    @Override
    public boolean shouldShowShareStats() {
        return calculator.statisticalSeries != null && calculator.statisticalSeries.size() > 0;
    }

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

    private void showAlert(String title, String message) {

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The tag combines title and message, so identical alerts share one tag.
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

    public void setClickSoundsAreOn(boolean clickSoundsAreOn) {
        // Each toggle is persisted immediately rather than waiting for the next pause or stop.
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

    @Override
    public void provideContent(String productIdentifier) {

        // getString and getActivity need the fragment attached. A purchase delivered while
        // detached is only logged.
        if (isAdded()) {

            Log.d("CF", "providing " + productIdentifier);

            if (productIdentifier.equals(getString(R.string.sku_10biiplus))) {

                Log.d("CF", "sku was 10bii+");

                // The purchase callback may arrive off the main thread. The button and annunciator
                // changes and the Toast are posted to the UI handler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the purchase handled before switching, so the same purchase is not
                        // applied again.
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
     * Switches to the basic layout. The flag is set before the buttons and annunciators are
     * rebuilt.
     */
    public void switchTo10bii() {

        Log.d("CF", "switching to 10bii");
        calculator.setUsing10biiPlus(false);

        setupButtons10bii();
        setupAnnunciators10bii();

        updateBeginEndModeAnnunciator();
        updatePYRAnnunciator();

        // Clearing after the switch drops any pending entry made under the other layout. The shift
        // flags are reset after it.
        clearAll();

        showingOrange = false;
        showingBlue = false;
        showingBlueSide = false;

    }

    /**
     * Same sequence as switchTo10bii, plus the annunciators that only the 10bii+ layout has.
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
