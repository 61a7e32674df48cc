/*
 * Hosts the region selection screen: it sets the layout, turns on the action bar's up button and
 * titles the bar "Region Selector".
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import org.androidannotations.annotations.EActivity;

@EActivity
public class RegionConfigurationActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_configuration);

	    ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

	    actionBar.setTitle("Region Selector");

    }

}
