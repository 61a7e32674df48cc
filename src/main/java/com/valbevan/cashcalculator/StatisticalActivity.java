/*
 * Shows the shared statistical series as a vertical list of X/Y rows and switches between an
 * editing layout and a delete/reorder layout. The series comes from the FinancialCalculator
 * singleton, and this activity registers as its delegate so that point edits mark it dirty.
 * saveSeries writes to the database only while that flag is set. Rows sit in scrollViewContents in
 * pairs: the row view at child 2i and a one-pixel stroke at 2i+1. Delete and move actions change
 * the series first, animate, and then rebuild the whole table, so every row's captured index
 * matches the series again.
 */
package com.valbevan.cashcalculator;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.cashcalculator.textwatchers.StatisticalXNumberTextWatcher;
import com.valbevan.cashcalculator.textwatchers.StatisticalYNumberTextWatcher;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("WorldReadableFiles")
public class StatisticalActivity extends ActionBarActivity implements StatisticalSeriesDelegate {
	
	/**
	 * Holds one row's views. Only the description label is set in delete/reorder mode; only the
	 * two edit texts are set otherwise.
	 */
	private static class StatisticalCell {
		EditText xEditText;
		EditText yEditText;
		TextView descriptionLabel;
		
	}
	/**
	 * Milliseconds for both the delete-collapse and the move-slide animations.
	 */
	private static final int ANIMATION_DURATION = 300;
	
	private Button doneButton;
	private RelativeLayout toolbar;
	private LayoutInflater layoutInflater;
	/**
	 * Set by changedPoint and cleared only after a successful database save; saveSeries does
	 * nothing while it is false.
	 */
	private boolean seriesIsDirty;
	
	private StatisticalSeries series;
	private CashflowKeyboard mCustomKeyboard;
	private LinearLayout scrollViewContents;
	/**
	 * Chooses which cell layout addPointRow inflates. It starts false, so the first build produces
	 * editable rows.
	 */
	private boolean inDeleteReorderMode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statisticalactivity);
		
		layoutInflater = LayoutInflater.from(this);
		
        FinancialCalculator calc = FinancialCalculator.getInstance();
		Log.d("SA", "calc: " + calc);
        series = calc.getStatisticalSeries();
		Log.d("SA", "series: " + series);
        // Hands this activity to the series as its StatisticalSeriesDelegate; the changedPoint
        // callback here sets seriesIsDirty.
        series.updateDelegate(this);
        int keyboardLayoutId = R.xml.keypad_period;
        Formatter formatter = Formatter.getInstance();
        if (formatter.getDecimalSeparator().equals(",")) {
            keyboardLayoutId = R.xml.keypad_comma;
        }
        mCustomKeyboard = new CashflowKeyboard(this, R.id.keyboardview, keyboardLayoutId);

        scrollViewContents = (LinearLayout) findViewById(R.id.scrollViewContents);
        
    	toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
		String firstLine = "10bii Stats";
    	actionBar.setTitle(firstLine);

    	addAllPointRows();
		
		doneButton = (Button) findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// The done button toggles the mode exactly like the menu item does.
	    		touchedDeleteReorderButton();
			}
		});
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.statistical_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		if (R.id.add == item.getItemId()) {
			touchedAddStatisticalButton();
		} else if (R.id.send == item.getItemId()) {
			// Hides the soft keyboard before the PDF preview opens.
			InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(scrollViewContents.getWindowToken(), 0);

			// StatisticalPDFActivity_ is the subclass that AndroidAnnotations generates from the
			// @EActivity class.
			StatisticalPDFActivity_.intent(this).start();
		} else if (R.id.graph == item.getItemId()) {
			touchedGraphButton();
		} else if (R.id.deleteReorder == item.getItemId()) {
			touchedDeleteReorderButton();
		} else if (android.R.id.home == item.getItemId()) {
			// Up navigation saves before finishing, so edits are persisted when the user leaves
			// this way.
			saveSeries();
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	

    @Override
    protected void onPause() {
        super.onPause();
        
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }    

    /**
     * Tidies points before saving. A point with both texts blank or null is dropped; a blank X
     * with a Y becomes "0" (e.g. ("", "5") becomes ("0", "5")); a null Y beside an X becomes ""
     * (e.g. ("3", null) becomes ("3", "")).
     */
    private void saveSeries() {
        if (seriesIsDirty) {
        	// Points are collected here and removed after the loop, so the loop never changes the
        	// series it is walking.
        	List<StatisticalPoint> pointsToRemove = new LinkedList<StatisticalPoint>();
        	for (StatisticalPoint point : series) {
				if ((point.getXString() == null) || (point.getXString().length() == 0)) {
					if ((point.getYString() == null) || (point.getYString().length() == 0)) {
						pointsToRemove.add(point);
					} else {
						point.setXText("0");
					}
				} else if (point.getYString() == null) {
					point.setYText("");
				}
			}
        	series.removeAll(pointsToRemove);
        	// On a runtime failure the error is reported through ZOMG.reportError and rethrown,
        	// and seriesIsDirty stays true.
        	try {
        	    DBAdapter db = new DBAdapter(this);
        	    db.openWritable();
        	    db.saveStatisticalSeries(series);
        	    db.close();
        	    seriesIsDirty = false;
        	} catch (RuntimeException e) {
        	    ZOMG.reportError(this, "saveStatisticalSeries", e);
        	    throw e;
        	}
        }
	}

	/**
	 * Appends a point and adds only its own row, at index size-1, instead of rebuilding the table.
	 */
	public void touchedAddStatisticalButton() {
    	StatisticalPoint xyPoint = new StatisticalPoint();
		series.add(xyPoint);
		addPointRow(series.size() - 1);
	}

	/**
	 * Flips the mode and rebuilds every row in the new layout; the toolbar is visible only in
	 * delete/reorder mode.
	 */
	public void touchedDeleteReorderButton() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(scrollViewContents.getWindowToken(), 0);
		inDeleteReorderMode = !inDeleteReorderMode;
		scrollViewContents.removeAllViews();
		addAllPointRows();
		if (inDeleteReorderMode) {
			toolbar.setVisibility(View.VISIBLE);
		} else {
			toolbar.setVisibility(View.GONE);
		}
	}

	private void addAllPointRows() {
		for (int i = 0; i < series.size(); i++) {
			addPointRow(i);
		}
	}

	private void redrawEntireTable() {
		scrollViewContents.removeAllViews();
		addAllPointRows();
	}

	/**
	 * The point is removed from the series right away. Its row then collapses vertically from the
	 * top edge, and when the animation ends a full redraw is posted. Posting runs the redraw after
	 * the animation callback returns.
	 */
	public void touchedDeleteButton(int i) {
		series.removePointAtIndex(i);
		RelativeLayout cellRow = getCellRow(i);
		
		ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 0, 0, 0);
		scale.setDuration(ANIMATION_DURATION);
		scale.setInterpolator(new AccelerateInterpolator(1.0f));
		
        AnimationListener cellDeleteListener = new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				scrollViewContents.post(new Runnable() {
					@Override public void run() {
						redrawEntireTable();
					}
				});
			}
		};
		scale.setAnimationListener(cellDeleteListener);
		cellRow.startAnimation(scale);
	}

	/**
	 * Example: with i=2, the point moves to index 1, row 2 slides up and row 1 slides down. Only
	 * the upward slide triggers the redraw.
	 */
	public void touchedMoveUpButton(int i) {
		if (i > 0) {
			StatisticalPoint xyPoint = series.get(i);
			series.removePointAtIndex(i);
			series.insertPoint(xyPoint, i - 1);
			moveRow(i, true);
			moveRow(i - 1, false);
		}
	}

	public void touchedMoveDownButton(int i) {
		// The last row cannot move down; for any other row the point moves to i+1 and the two rows
		// swap visually.
		if (i < series.size() - 1) {
			StatisticalPoint xyPoint = series.get(i);
			series.removePointAtIndex(i);
			series.insertPoint(xyPoint, i + 1);
			moveRow(i, false);
			moveRow(i + 1, true);
		}
	}

	// Each point occupies two children: its row view followed by a bottom stroke.
	private RelativeLayout getCellRow(int i) {
		// Example: point 3 uses child 6 for its row and child 7 for its stroke.
		RelativeLayout cellRow = (RelativeLayout) scrollViewContents.getChildAt(i * 2);
		return cellRow;
	}

	private View getBottomStroke(int i) {
		View bottomStroke = scrollViewContents.getChildAt(i * 2 + 1);
		return bottomStroke;
	}

	private void moveRow(int i, boolean moveUp) {
		View cellRow = getCellRow(i);
		View bottomStroke = getBottomStroke(i);
		// The slide distance is the row height minus the stroke height, negated when moving up.
		float translation = cellRow.getHeight() - bottomStroke.getHeight();
		if (moveUp) {
			translation *= -1;
		}
        // Both animations in a swap share one duration and end together. So one listener, on the
        // upward-moving row, is enough to trigger the rebuild.
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, translation);
        translate.setDuration(ANIMATION_DURATION);
        translate.setInterpolator(new AccelerateInterpolator(1.0f));
        
        if (moveUp) {
	        AnimationListener cellMoveListener = new AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					scrollViewContents.post(new Runnable() {
						@Override
						public void run() {
							redrawEntireTable();
						}
					});
				}
			};
			translate.setAnimationListener(cellMoveListener);
		}
		cellRow.startAnimation(translate);
		// One animation instance is started on both the row and its stroke, so they move in step.
		bottomStroke.startAnimation(translate);
	}

	/**
	 * Builds the row for point i in the current mode and inserts it and its stroke at children 2i
	 * and 2i+1. Rows 0..i-1 must already be present.
	 */
	private void addPointRow(final int i) {
    	View v;
    	if (inDeleteReorderMode) {
    		v = layoutInflater.inflate(R.layout.deletereorder_cell, scrollViewContents, false);
    	} else {
    		v = layoutInflater.inflate(R.layout.statisticalcell, scrollViewContents, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

    	}
		final StatisticalCell cell = new StatisticalCell();
		final StatisticalPoint xyPoint = series.get(i);
		// Listeners capture this index, so it stays correct only until the series order changes.
		// That is why every change rebuilds the table.
		final int finalPosition = i;
		if (inDeleteReorderMode) {
			cell.descriptionLabel = (TextView) v.findViewById(R.id.descriptionLabel);
			
			// Produces text such as "12.5 :X" followed by "3 :Y" on the next line, with "(none)"
			// shown for a null value.
			StringBuilder sb = new StringBuilder();
			String s = xyPoint.getXString();
			if (s == null) {
				s = "(none)";
			}
			sb.append(s).append(" :X");
			sb.append("\n");
			s = xyPoint.getYString();
			if (s == null) {
				s = "(none)";
			}
			sb.append(s).append(" :Y");
			
			cell.descriptionLabel.setText(sb.toString());
			ImageButton moveUpButton = (ImageButton) v.findViewById(R.id.upButton);
			// The first row's up button is disabled and gets no listener. With a single row, both
			// its up and down buttons are disabled.
			if (i == 0) {
				moveUpButton.setEnabled(false);
			} else {
				moveUpButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						touchedMoveUpButton(finalPosition);
					}
				});
			}
			ImageButton moveDownButton = (ImageButton) v.findViewById(R.id.downButton);
			if (i == series.size() - 1) {
				moveDownButton.setEnabled(false);
			} else {
				moveDownButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						touchedMoveDownButton(finalPosition);
					}
				});
			}
			Button deleteButton = (Button) v.findViewById(R.id.deleteButton);
                deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    touchedDeleteButton(finalPosition);
                }
            });
    	} else {
    		cell.xEditText = (EditText) v.findViewById(R.id.xEditText);
            // Registering with the custom keyboard hooks this field to the app's own keypad.
            mCustomKeyboard.registerEditText(cell.xEditText);
    		cell.xEditText.setText(xyPoint.getXString());
			// The text is enlarged by 1.2 and rounded to whole pixels, e.g. 30px becomes 36px. Y
			// reuses the same size.
			float scale = 1.2f;
			float originalTextSize = cell.xEditText.getTextSize();
			float newTextSize = Math.round(originalTextSize * scale);
			cell.xEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    		// The watcher is bound to this row's point through setXyPoint.
    		StatisticalXNumberTextWatcher xTextWatcher = new StatisticalXNumberTextWatcher();
    		xTextWatcher.setXyPoint(xyPoint);
    		cell.xEditText.addTextChangedListener(xTextWatcher);
			
    		cell.yEditText = (EditText) v.findViewById(R.id.yEditText);
            mCustomKeyboard.registerEditText(cell.yEditText);
    		cell.yEditText.setText(xyPoint.getYString());
			cell.yEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    		StatisticalYNumberTextWatcher yTextWatcher = new StatisticalYNumberTextWatcher();
    		yTextWatcher.setXyPoint(xyPoint);
    		cell.yEditText.addTextChangedListener(yTextWatcher);
    	}
		scrollViewContents.addView(v, i * 2);
		View bottomStroke = new View(StatisticalActivity.this);
    	// The stroke is a full-width view one pixel tall.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
    	bottomStroke.setLayoutParams(layoutParams);
		scrollViewContents.addView(bottomStroke, i * 2 + 1);
	}
	
	protected void touchedGraphButton() {
		// Saves and hides the keyboard before opening the graph. The cast requires the series to
		// be Parcelable, or it throws ClassCastException.
		saveSeries();
	    getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    Intent graphIntent = new Intent(this, StatisticalGraphActivity.class);
	    graphIntent.putExtra(StatisticalGraphActivity.STATISTICAL_SERIES, (Parcelable) series);
	    startActivity(graphIntent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saving here runs after super.onBackPressed has started finishing the activity.
		saveSeries();
	}

	@Override
	public void changedPoint(StatisticalSeries series, StatisticalPoint point) {
		seriesIsDirty = true;
	}


}
