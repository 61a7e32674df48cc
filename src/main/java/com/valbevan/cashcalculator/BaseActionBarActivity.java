package com.valbevan.cashcalculator;

import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

/**
 * An activity that provides common action bar functionality
 */
public class BaseActionBarActivity extends ActionBarActivity {
    
    /**
     * Home/up finishes this activity, returning to whatever is below it in the back stack rather
     * than to a declared parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        
        // Override home button to remove from back stack
        if (android.R.id.home == item.getItemId()) {
            // Override the "up" / "home" button behavior to just pop from
            // back stack (like normal back button press does)
            finish();            
            // Returning true marks the item as handled, so the base class does not act on it too.
            returnValue = true;                            
        } 
        else {
            // Let base class handle it
            returnValue = super.onOptionsItemSelected(item);
        }
        
        return returnValue;        
    }
}
