/*
 * Shows the cash flow diagram layout in a full-screen window with the soft keyboard kept hidden.
 * The action bar's up button closes the screen, and other items go to the superclass.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.WindowManager;

public class CashFlowDiagramActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.cashflowdiagramactivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Up only finishes this activity, returning to whatever started it, such as the cash flow
        // editor's graph action.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
