/*
 * Shows the recents layout under an action bar titled "Recents" whose up arrow closes the screen;
 * @EActivity lets AndroidAnnotations generate a subclass of it.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;

@EActivity
public class RecentsActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recents);
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Recents");
	 }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnval = false;

    	// The up arrow arrives as android.R.id.home; finishing returns to whatever activity lies
    	// below on the back stack instead of starting a parent.
    	if (android.R.id.home == item.getItemId()) {
    		this.finish();
    		returnval = true;
    	}
    	else {
    	   returnval = super.onOptionsItemSelected(item);
    	}
    	return returnval;
    }

}
