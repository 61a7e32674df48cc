/*
 * Turns the list of saved calculations into ListView rows, one row per calculation. Each row
 * inflates a layout chosen by the calculation's type and fills its labels with values formatted by
 * the formatter delegate. When the list is null or empty, the adapter reports a single placeholder
 * row instead, so callers must check positions against getSavedCalculations. The list and the
 * delegate are supplied through setters after construction. The list is kept by reference, so
 * callers replace it and then call notifyDataSetChanged.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevan.view.TextLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecentsListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Null until setSavedCalculations is first called; getCount and getView both treat null like
     * an empty list.
     */
    private List<SavedCalculation> savedCalculations;

    /**
     * Must be set before any TVM, bond, breakeven or equation row is drawn, because those rows
     * format every number through it.
     */
    private FormatterDelegate formatterDelegate;


    public RecentsListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The placeholder counts as one row: an empty list gives a count of 1, while a list of 3
        // gives 3.
        if (savedCalculations == null || savedCalculations.size() == 0)
            return 1;
        else
            return savedCalculations.size();
    }

    @Override
    public Object getItem(int i) {
        // The position itself is returned as the item; callers fetch the calculation from
        // getSavedCalculations by that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View mView, ViewGroup viewGroup) {
    	View view;
    	
    	// Uses the same test as getCount, so the placeholder is the only row drawn when there is
    	// no data.
    	if (savedCalculations == null || savedCalculations.size() == 0) {
    		view = layoutInflater.inflate(R.layout.recents_series_cell, null);
    		TextView textView = (TextView)view.findViewById(R.id.seriesLabel);
    		textView.setText("No Recent Calculations");
    	} else {
    		// The type checks run in the same order as in RecentsFragment, and the first match
    		// picks the layout.
    		SavedCalculation calculation = savedCalculations.get(i);
    		if (calculation.isTVM()) {
                SavedTVM tvm = (SavedTVM)calculation;
    			view = layoutInflater.inflate(R.layout.recents_tvm_cell, null);
    			// Each of the five TVM values goes through the same formatter into its own
    			// TextLabel in the inflated cell.
    			TextLabel textLabel = (TextLabel)view.findViewById(R.id.nValue);
    			String nString = formatterDelegate.getFloatStringFromNumber(tvm.getN());
    			textLabel.setText(nString);

    			textLabel = (TextLabel)view.findViewById(R.id.iyrValue);
    			String iyrString = formatterDelegate.getFloatStringFromNumber(tvm.getIYR());
    			textLabel.setText(iyrString);

    			textLabel = (TextLabel)view.findViewById(R.id.pvValue);
    			String pvString = formatterDelegate.getFloatStringFromNumber(tvm.getPV());
    			textLabel.setText(pvString);

    			textLabel = (TextLabel)view.findViewById(R.id.pmtValue);
    			String pmtString = formatterDelegate.getFloatStringFromNumber(tvm.getPMT());
    			textLabel.setText(pmtString);

    			textLabel = (TextLabel)view.findViewById(R.id.fvValue);
    			String fvString = formatterDelegate.getFloatStringFromNumber(tvm.getFV());
    			textLabel.setText(fvString);
    		} else if (calculation.isCashFlowSeries()) {
                SavedCashFlowSeries series = (SavedCashFlowSeries)calculation;
    			view = layoutInflater.inflate(R.layout.recents_series_cell, null);
    			TextView textView = (TextView)view.findViewById(R.id.seriesLabel);
    			// Cash-flow and statistical rows show whatever the saved series' toString returns,
    			// in one text label.
    			String seriesString = series.toString();
    			textView.setText(seriesString);
    		} else if (calculation.isStatisticalSeries()) {
                SavedStatisticalSeries series = (SavedStatisticalSeries)calculation;
    			view = layoutInflater.inflate(R.layout.recents_series_cell, null);
    			TextView textView = (TextView)view.findViewById(R.id.seriesLabel);
    			String seriesString = series.toString();
    			textView.setText(seriesString);
    		} else if (calculation.isBond()) {
                SavedBond bond = (SavedBond)calculation;
                view = layoutInflater.inflate(R.layout.recents_bond_cell, null);
                TextLabel textLabel = (TextLabel)view.findViewById(R.id.labelYTM);
                String ytmString = formatterDelegate.getFloatStringFromNumber(bond.getYtm());
                textLabel.setText(ytmString);

                textLabel = (TextLabel)view.findViewById(R.id.labelPRICE);
                String priceString = formatterDelegate.getFloatStringFromNumber(bond.getPrice());
                textLabel.setText(priceString);

                textLabel = (TextLabel)view.findViewById(R.id.labelCPN);
                String cpnString = formatterDelegate.getFloatStringFromNumber(bond.getCpn());
                textLabel.setText(cpnString);

                textLabel = (TextLabel)view.findViewById(R.id.labelCALL);
                String callString = formatterDelegate.getFloatStringFromNumber(bond.getCall());
                textLabel.setText(callString);

                textLabel = (TextLabel)view.findViewById(R.id.labelSetDate);
                // Both bond dates share the lazily created formatter in getDateString.
                String setDate = getDateString(bond.getSetDate());
                textLabel.setText(setDate);

                textLabel = (TextLabel)view.findViewById(R.id.labelMatDate);
                String matDate = getDateString(bond.getMatDate());
                textLabel.setText(matDate);
    		} else if (calculation.isBreakeven()) {
                SavedBreakeven breakeven = (SavedBreakeven)calculation;
                view = layoutInflater.inflate(R.layout.recents_breakeven_cell, null);
                TextLabel textLabel = (TextLabel)view.findViewById(R.id.labelUNITS);
                String unitString = formatterDelegate.getFloatStringFromNumber(breakeven.getUnits());
                textLabel.setText(unitString);

                textLabel = (TextLabel)view.findViewById(R.id.labelSP);
                String spString = formatterDelegate.getFloatStringFromNumber(breakeven.getSp());
                textLabel.setText(spString);

                textLabel = (TextLabel)view.findViewById(R.id.labelFC);
                String fcString = formatterDelegate.getFloatStringFromNumber(breakeven.getFc());
                textLabel.setText(fcString);

                textLabel = (TextLabel)view.findViewById(R.id.labelVC);
                String vcString = formatterDelegate.getFloatStringFromNumber(breakeven.getVc());
                textLabel.setText(vcString);

                textLabel = (TextLabel)view.findViewById(R.id.labelPR);
                String profitString = formatterDelegate.getFloatStringFromNumber(breakeven.getProfit());
                textLabel.setText(profitString);
    		} else if (calculation.isEquation()) {
                SavedEquation savedEquation = (SavedEquation)calculation;

                // Without a completed value, the equation cannot be shown with a result, so the
                // else branch shows the record id instead.
                if (savedEquation.getCompletedValue() != null) {
                    view = layoutInflater.inflate(R.layout.recents_series_cell, null);

                    // Operators are padded with one space on each side, numeric terms go through
                    // the formatter, and other terms are appended as their stored string. For
                    // terms 2, +, 3 with result 5, and a formatter that renders these as 2, 3 and
                    // 5, the text becomes 2 + 3 = <em><strong>5</strong></em>.
                    StringBuffer equation = new StringBuffer();
                    for (EquationTerm term : savedEquation.getCalculationTerms()) {
                        if (term.isOperator()) {
                            equation.append(" ").append(term.getString()).append(" ");
                        } else {
                            if (term.hasNumber()) {
                                equation.append(formatterDelegate.getFloatStringFromNumber(term.getNumber().doubleValue()));
                            } else {
                                equation.append(term.getString());
                            }
                        }
                    }
                    String completedValueString = formatterDelegate.getFloatStringFromNumber(savedEquation.getCompletedValue());
                    equation.append(" = <em><strong>").append(completedValueString).append("</strong></em>");

                    TextView label = (TextView)view.findViewById(R.id.seriesLabel);
                    // Html.fromHtml turns the em and strong tags into italic bold styling, so the
                    // result stands out in the label.
                    label.setText(Html.fromHtml(equation.toString()));
                } else {
                    view = layoutInflater.inflate(R.layout.recents_series_cell, null);
                    TextView label = (TextView)view.findViewById(R.id.seriesLabel);
                    label.setText("broken equation record: " + calculation.getId());
                }
            } else {
                // A calculation that matches none of the type checks gets a plain label naming its
                // id.
                view = layoutInflater.inflate(R.layout.recents_series_cell, null);
                TextView label = (TextView)view.findViewById(R.id.seriesLabel);
                label.setText("Unknown calculation type: " + calculation.getId());
            }
    	}

        return view;
    }


	/**
	 * Created on the first call and reused for every later date.
	 */
	private SimpleDateFormat dateFormatter;
    public String getDateString(Date date) {
        if (dateFormatter == null)
            dateFormatter = new SimpleDateFormat("MMM d, yyy");
        
        return dateFormatter.format(date);
    }

	/**
	 * Stores the caller's list itself. The rows only reflect the change once notifyDataSetChanged
	 * is called, which RecentsFragment does right after.
	 */
	public void setSavedCalculations(List<SavedCalculation> savedCalculations) {
		this.savedCalculations = savedCalculations;
	}

	public List<SavedCalculation> getSavedCalculations() {
		return savedCalculations;
	}

	public void setFormatterDelegate(FormatterDelegate formatterDelegate) {
		this.formatterDelegate = formatterDelegate;
	}

	public FormatterDelegate getFormatterDelegate() {
		return formatterDelegate;
	}
}
