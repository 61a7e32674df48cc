/*
 * Subclass of SettingsFragment that supplies the view lookups and click wiring its annotated
 * fields and methods depend on. onCreate registers this fragment with its own
 * OnViewChangedNotifier. Once the view exists, onViewCreated fires that notifier, and
 * onViewChanged looks up each view by id, attaches click listeners that forward to the matching
 * handlers, and then calls setupViews. The inflated view is kept in contentView_ between
 * onCreateView and onDestroyView so findViewById can search it. FragmentBuilder_ creates instances
 * of this subclass with arguments attached.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_ extends SettingsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; null before it and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this fragment's own while init_ registers the
        // listener, then the previous one is put back. Registration therefore lands on
        // onViewChangedNotifier_ rather than on whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no view created yet, or after it was destroyed, there is nothing to search, so
        // lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference lets the old view hierarchy be released and makes findViewById
        // return null from here on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so the view is in place when onViewChanged runs its lookups.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsFragment_.FragmentBuilder_ builder() {
        return new SettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through findViewById above, so an id missing from the layout leaves its
        // field null.
        calculatorSwitch = ((Switch) hasViews.findViewById(R.id.calculatorSwitch));
        row10biiplus = ((LinearLayout) hasViews.findViewById(R.id.row10biiplus));
        hapticFeedbackSwitch = ((Switch) hasViews.findViewById(R.id.hapticFeedbackSwitch));
        clickSoundsSwitch = ((Switch) hasViews.findViewById(R.id.clickSoundsSwitch));
        buttonOpenRegionConfiguration = ((Button) hasViews.findViewById(R.id.buttonOpenRegionConfiguration));
        beginEndSwitch = ((Switch) hasViews.findViewById(R.id.beginEndSwitch));
        fieldPYR = ((EditText) hasViews.findViewById(R.id.fieldPYR));
        // Listeners are set only on views that were found, each forwarding to its click handler;
        // fieldPYR gets none here because setupViews attaches its TextWatcher.
        if (buttonOpenRegionConfiguration != null) {
            buttonOpenRegionConfiguration.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.clickedOpenRegionButton(view);
                }

            });
        }
        if (clickSoundsSwitch != null) {
            clickSoundsSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.clickSoundsSwitch(view);
                }
            });
        }
        if (calculatorSwitch != null) {
            calculatorSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.changed10biiPlus(view);
                }
            });
        }
        if (beginEndSwitch != null) {
            beginEndSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.changedBeginEnd(view);
                }
            });
        }
        if (hapticFeedbackSwitch != null) {
            hapticFeedbackSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.hapticFeedbackSwitch(view);
                }
            });
        }
        // Runs last so every field above is already bound when it reads them.
        setupViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment> {


        @Override
        public SettingsFragment build() {
            // Builds this subclass rather than SettingsFragment itself, so the lookups and wiring
            // above take effect; args is the bundle collected by FragmentBuilder.
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
