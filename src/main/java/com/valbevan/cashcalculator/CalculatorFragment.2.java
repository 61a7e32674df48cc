package com.valbevan.cashcalculator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.valbevan.view.TextLabel;
import java.util.Date;
import java.util.List;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Mirrors the calculator's registers into the on-screen labels and switches between the TVM,
 * breakeven and bond label panels. Equations and bonds are saved on background threads.
 */
@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    /*	---------------------- BEGIN VIEW INJECTION ------------------------	*/

    @ViewById
    protected ViewGroup labelContainerRegisters;
    @ViewById
    protected ViewGroup labelContainerTVM;
    @ViewById
    protected ViewGroup labelContainerBreakeven;
    @ViewById
    protected ViewGroup labelContainerBond;

    /*	TVM	*/		@ViewById
    protected TextLabel labelN;
    /*	TVM	*/		@ViewById
    protected TextLabel labelIYR;
    /*	TVM	*/		@ViewById
    protected TextLabel labelPV;
    /*	TVM	*/		@ViewById
    protected TextLabel labelPMT;
    /*	TVM	*/		@ViewById
    protected TextLabel labelFV;
    /*	Breakeven	*/		@ViewById
    protected TextLabel labelUNITS;
    /*	Breakeven	*/		@ViewById
    protected TextLabel labelSP;
    /*	Breakeven	*/		@ViewById
    protected TextLabel labelVC;
    /*	Breakeven	*/		@ViewById
    protected TextLabel labelFC;
    /*	Breakeven	*/		@ViewById
    protected TextLabel labelPROFIT;
    /*	Bond	*/		@ViewById
    protected TextLabel labelAccInt;
    /*	Bond	*/		@ViewById
    protected TextLabel labelYTM;
    /*	Bond	*/		@ViewById
    protected TextLabel labelPRICE;
    /*	Bond	*/		@ViewById
    protected TextLabel labelCPN;
    /*	Bond	*/		@ViewById
    protected TextLabel labelCALL;
    /*	Bond	*/		@ViewById
    protected TextLabel labelSetDate;
    /*	Bond	*/		@ViewById
    protected TextLabel labelMatDate;

    @ViewById
    protected TextView annunciatorINV;
    @ViewById
    protected TextView annunciatorX;
    @ViewById
    protected TextView annunciatorY;
    @ViewById
    protected TextView annunciatorTVM;

    /*	---------------------- END VIEW INJECTION ------------------------	*/

    protected FinancialCalculator calculator;
    protected Formatter formatter;

    /**
     * There is one flag per register group. The one-argument setters always set the flag. The
     * two-argument setters set it only when updateDirtyFlag is true, and no code here clears it.
     */
    protected boolean tvmIsDirty, breakevenIsDirty, bondIsDirty;
    protected CalculationType completedValueIsOfCalculationType;
    protected CalculationType mostRecentCalculationTypeAction;

    /**
     * Tags the kind of calculation behind a displayed value or a user action. Stored in
     * completedValueIsOfCalculationType and mostRecentCalculationTypeAction.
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
     * Cross-fades viewGroupToShow in and viewGroupToHide out while the shared register container
     * is resized to viewGroupRegistersHeight. Callers pass the panel that is currently visible as
     * viewGroupToHide.
     */
    public void showHideRegisters(boolean animated, final ViewGroup viewGroupToShow, int viewGroupRegistersHeight, final ViewGroup viewGroupToHide) {
        boolean animatedValue = animated;

        if (animatedValue) {
            // The fades and the resize share one duration, so the panel switch and the height
            // change finish together.
            final long duration = 250L;
            ValueAnimator fadeAnimShow = ObjectAnimator.ofFloat(viewGroupToShow, "alpha", 0f, 1f);
            fadeAnimShow.setDuration(duration);
            fadeAnimShow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    viewGroupToHide.setAlpha(1.0f);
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

            final int startingHeight = this.labelContainerRegisters.getHeight();
            final int endingHeight = viewGroupRegistersHeight;
            AnimatorSet animatorSet = new AnimatorSet();
            // When the container already has the target height, only the two fades run.
            if (startingHeight != endingHeight) {
                // Need to animate the heights
                ValueAnimator growAnim = ValueAnimator.ofInt(
                        startingHeight, endingHeight);
                growAnim.setDuration(duration);
                growAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int height = (Integer)animation.getAnimatedValue();
                        // The height is written into the layout params on every frame. The
                        // container's parent must be a LinearLayout, or this cast fails.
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
            // The unanimated path applies the final alphas and height at once, with no listeners
            // involved.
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
    public void showLabelsBond(boolean animated) {
        // The three panels overlap inside labelContainerRegisters, so the visible one is found by
        // its alpha, not by its visibility. The 0.1 threshold keeps a panel caught mid-fade from
        // counting as shown. If the bond panel is already showing, nothing happens, so repeated
        // setter calls do not restart the animation.
        if (this.labelContainerBond.getAlpha() < 0.1) {
            boolean breakevenWasVisible = this.labelContainerBreakeven.getAlpha() > 0.1;
            ViewGroup group = breakevenWasVisible ? this.labelContainerBreakeven : this.labelContainerTVM;
            // The bond panel needs twice the height of a breakeven panel. For example, a 60 px
            // breakeven container gives 120 px. The breakeven container's height is used even
            // while it is transparent, because alpha 0 still keeps it laid out.
            int height = this.labelContainerBreakeven.getHeight() * 2;
            showHideRegisters(animated, this.labelContainerBond, height, group);
        }
    }

    public void showLabelsTVM() {
        showLabelsTVM(true);
    }
    public void showLabelsTVM(boolean animated) {
        if (this.labelContainerTVM.getAlpha() < 0.1) {
            boolean breakevenWasVisible = this.labelContainerBreakeven.getAlpha() > 0.1;
            ViewGroup group = breakevenWasVisible ? this.labelContainerBreakeven : this.labelContainerBond;
            // TVM and breakeven share one height. Switching between them keeps the current
            // register height. Switching from the bond panel halves it, so 120 px becomes 60 px.
            int height = breakevenWasVisible ? this.labelContainerRegisters.getHeight() : this.labelContainerRegisters.getHeight() / 2;
            showHideRegisters(animated, this.labelContainerTVM, height, group);
        }
    }

    public void showLabelsBreakeven() {
        showLabelsBreakeven(true);
    }
    public void showLabelsBreakeven(boolean animated) {
        if (this.labelContainerBreakeven.getAlpha() < 0.1) {
            boolean tvmWasVisible = this.labelContainerTVM.getAlpha() > 0.1;
            ViewGroup group = tvmWasVisible ? this.labelContainerTVM : this.labelContainerBond;
            // This uses the same height rule as showLabelsTVM. Coming from TVM keeps the height,
            // and coming from bond halves it.
            int height = tvmWasVisible ? this.labelContainerRegisters.getHeight() : this.labelContainerRegisters.getHeight() / 2;
            showHideRegisters(animated, this.labelContainerBreakeven, height, group);
        }
    }

    /*	Breakeven labels	*/
    public void setBreakevenUNITS(double value) {
        setBreakevenUNITS(value, true);
    }
    /**
     * The order is: write the register, show its text, bring the breakeven panel forward, then
     * mark it dirty. Passing false lets a caller restore a value without marking the group dirty.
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
     * This follows the same pattern as the breakeven setters, but it reveals the TVM panel and
     * sets tvmIsDirty.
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
     * The annunciator is refreshed after the mode is stored, so it shows the new mode.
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
     * This follows the same pattern for the bond group: it reveals the bond panel and sets
     * bondIsDirty.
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
    private void setBondSetDate(Date value, boolean updateDirtyFlag) {
        this.calculator.setRegisterBondDateSettlement(value);
        // Dates are formatted by the calculator, not by the formatter. updateBondLabels passes the
        // same true flag, so both paths show a date identically.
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

    public void setMarkup(double value) {
        this.calculator.setRegisterMarkup(value);
    }
    /**
     * Passing null stores an empty register. The label-refresh methods display a null register as
     * empty text.
     */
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

    public void setInput(double value) {
        this.calculator.setRegisterInput(value);
    }
    public void clearInput() {
        this.calculator.setRegisterInput(null);
    }

    /**
     * Clears both the TVM registers and their labels. The breakeven and bond groups need their
     * calculator clear and their label clear called separately, as clearAll does.
     */
    public void clearTVMRegisters() {
        this.calculator.clearTVMRegisters();
        clearTVMRegisterLabels();
    }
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

    public void clearDisplayMessage() {
        // Resets the display to zero only when there is no current entry and no pending terms.
        // Otherwise the calculation in progress is left untouched.
        if (!this.calculator.getCurrentTerm().hasValue() && this.calculator.getCalculationTerms().size() == 0) {
            updateDisplayWithCompleteValue(0.0f);
        }
    }

    /**
     * Rebuilds every breakeven label from the calculator, showing empty text for null registers.
     * Unlike the setters, it neither switches panels nor sets a dirty flag.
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
     * Bond dates use the calculator's date formatting, and the numeric registers use the
     * formatter.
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
     * The type is assigned after the display call, so this type is what remains even if that call
     * changes the field.
     */
    private void updateDisplayWithCompleteValue(double value, CalculationType calculationType) {
        updateDisplayWithCompleteValue(value);
        this.completedValueIsOfCalculationType = calculationType;
    }
    private void updateDisplayWithCompleteTVMValue(double value) {
        updateDisplayWithCompleteValue(value, CalculationType.TVM);
    }

    public void clear() {
        // The annunciators are hidden only in 10bii+ mode. In other modes they are left as they
        // are.
        if (calculator.isUsing10biiPlus()) {
            this.annunciatorINV.setVisibility(View.INVISIBLE);
            this.annunciatorTVM.setVisibility(View.INVISIBLE);
            this.annunciatorX.setVisibility(View.INVISIBLE);
            this.annunciatorY.setVisibility(View.INVISIBLE);
        }
        this.calculator.clearAllEquationTerms();
        // The equation terms are cleared before the display is reset to zero.
        updateDisplayWithCompleteValue(0.0f, false);
    }
    public void clearAll() {
        // After a full clear, TVM becomes the most recent calculation type.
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

        // clear() runs last, so the display is reset after every register group has been emptied.
        this.clear();
    }

    private void showToast(String message) {
        showToast(message, 3);
    }
    private void showToast(String message, int duration) {
        Toast errorToast = Toast.makeText(this.getActivity(), message, duration);
        // The toast appears at the top of the screen, with a vertical offset of 35 pixels.
        errorToast.setGravity(Gravity.TOP, 0, 35);
        errorToast.show();
    }

    public void saveEquationWithTermsAndChainStack(final double completedValue, final List<EquationTerm> terms, final List<List<EquationTerm>> stack) {
        try {
            Runnable iyrRunner = new Runnable() {
                @Override
                public void run() {
                    // Each save opens its own writable adapter and closes it when done. No
                    // connection is shared between saves.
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
            // The error is reported and then rethrown, so the caller still sees the failure.
            throw e;
        }
    }

    public void saveBond() {
        try {
            Runnable iyrRunner = new Runnable() {
                @Override
                public void run() {
                    DBAdapter dbAdapter = new DBAdapter(CalculatorFragment.this.getActivity());
                    dbAdapter.openWritable();
                    // The worker is given the fragment's calculator reference, not a copy made
                    // here. It reads the registers as they are when this line runs on that thread.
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

}
