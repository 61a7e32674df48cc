/*
 * Subclasses CalculatorFragment to bind its view fields through the AndroidAnnotations notifier
 * and to provide a builder. During onCreate this fragment registers itself with a private
 * notifier. Once the layout exists, onViewCreated fires that notifier, and onViewChanged looks
 * each view up by id, assigns the inherited fields and then calls setupViews. findViewById
 * searches only the view returned from onCreateView and returns null before it or after
 * onDestroyView.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.view.TextLabel;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalculatorFragment_
    extends CalculatorFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Private to this fragment, so view-change callbacks registered elsewhere are not routed here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is made current only for init_ and super.onCreate, then the
        // previous one is restored, so registration lands on this fragment's notifier and not on a
        // shared one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so findViewById can search the fragment's own layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so lookups after the view is destroyed return null rather than a
        // stale view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has handled the new view, so onViewChanged sees the finished
        // layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Each field is assigned from a lookup by id with a cast to its declared type; a missing id
     * leaves the field null, and a view of another class would fail the cast. setupViews runs
     * last, so it sees every field assigned.
     */
    public void onViewChanged(HasViews hasViews) {
        layoutAnnunciatorXY = ((LinearLayout) hasViews.findViewById(R.id.layoutAnnunciatorXY));
        labelSP = ((TextLabel) hasViews.findViewById(R.id.labelSP));
        rootView = ((ViewGroup) hasViews.findViewById(R.id.rootView));
        labelYTM = ((TextLabel) hasViews.findViewById(R.id.labelYTM));
        labelSetDate = ((TextLabel) hasViews.findViewById(R.id.labelSetDate));
        labelFC = ((TextLabel) hasViews.findViewById(R.id.labelFC));
        labelContainerBond = ((ViewGroup) hasViews.findViewById(R.id.labelContainerBond));
        labelPV = ((TextLabel) hasViews.findViewById(R.id.labelPV));
        labelCALL = ((TextLabel) hasViews.findViewById(R.id.labelCALL));
        labelCPN = ((TextLabel) hasViews.findViewById(R.id.labelCPN));
        labelContainerBondRow1 = ((ViewGroup) hasViews.findViewById(R.id.labelContainerBondRow1));
        annunciatorY = ((TextView) hasViews.findViewById(R.id.annunciatorY));
        labelContainerRegisters = ((ViewGroup) hasViews.findViewById(R.id.labelContainerRegisters));
        annunciatorTVM = ((TextView) hasViews.findViewById(R.id.annunciatorTVM));
        labelVC = ((TextLabel) hasViews.findViewById(R.id.labelVC));
        labelN = ((TextLabel) hasViews.findViewById(R.id.labelN));
        annunciatorSemiAnn = ((TextView) hasViews.findViewById(R.id.annunciatorSemiAnn));
        annunciatorDMYMDY = ((TextView) hasViews.findViewById(R.id.annunciatorDMYMDY));
        annunciator360Act = ((TextView) hasViews.findViewById(R.id.annunciator360Act));
        annunciatorPending = ((TextView) hasViews.findViewById(R.id.annunciatorPending));
        labelContainerBondRow2 = ((ViewGroup) hasViews.findViewById(R.id.labelContainerBondRow2));
        labelIYR = ((TextLabel) hasViews.findViewById(R.id.labelIYR));
        labelFV = ((TextLabel) hasViews.findViewById(R.id.labelFV));
        displayView = ((CalculatorDisplayView) hasViews.findViewById(R.id.displayView));
        annunciatorX = ((TextView) hasViews.findViewById(R.id.annunciatorX));
        labelAccInt = ((TextLabel) hasViews.findViewById(R.id.labelAccInt));
        labelContainerBreakeven = ((ViewGroup) hasViews.findViewById(R.id.labelContainerBreakeven));
        annunciatorBeginEndMode = ((TextView) hasViews.findViewById(R.id.annunciatorBeginEndMode));
        labelContainerTVM = ((ViewGroup) hasViews.findViewById(R.id.labelContainerTVM));
        annunciatorINV = ((TextView) hasViews.findViewById(R.id.annunciatorINV));
        labelPRICE = ((TextLabel) hasViews.findViewById(R.id.labelPRICE));
        labelPROFIT = ((TextLabel) hasViews.findViewById(R.id.labelPROFIT));
        annunciatorPYR = ((TextView) hasViews.findViewById(R.id.annunciatorPYR));
        labelMatDate = ((TextLabel) hasViews.findViewById(R.id.labelMatDate));
        labelPMT = ((TextLabel) hasViews.findViewById(R.id.labelPMT));
        annunciatorRadDeg = ((TextView) hasViews.findViewById(R.id.annunciatorRadDeg));
        labelUNITS = ((TextLabel) hasViews.findViewById(R.id.labelUNITS));
        setupViews();
    }

    /**
     * Builds instances of this subclass, not the plain CalculatorFragment, so the binding above
     * takes place.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CalculatorFragment>
    {


        @Override
        public CalculatorFragment build() {
            CalculatorFragment_ fragment_ = new CalculatorFragment_();
            // args comes from FragmentBuilder and holds whatever arguments were set on the builder
            // before build.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
