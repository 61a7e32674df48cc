/*
 * Shows a full-screen XY graph of the shared statistical series with the soft keyboard kept
 * hidden. The series is read from the FinancialCalculator singleton.
 */
package com.valbevan.cashcalculator;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.valbevan.view.XYGraphView;

public class StatisticalGraphActivity extends Activity {
	
	public static final String STATISTICAL_SERIES = "statisticalSeries";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		getIntent();
		FinancialCalculator calc = FinancialCalculator.getInstance();
		StatisticalSeries series = calc.getStatisticalSeries();
		// The series builds its own graph view, which becomes the whole content view.
		XYGraphView graphView = series.generateXYGraphView(this);
		setContentView(graphView);
	}
}
