/*
 * An activity that shows the purchase screen for one in-app product. On first creation it builds
 * EasyModeInAppPurchaseInfo from string resources and hands it to a newly added
 * EasyModePurchaseFragment_. The Up button closes the activity, and activity results go to
 * PurchaseManager before the superclass.
 */
package com.valbevan.cashcalculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;

@EActivity
public class Purchase10biiPlusActivity extends ActionBarActivity 
{	
	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_10bii);
		
		 // Show the Action Bar's back button
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The fragment is added only when the layout provides the container view.
		if (findViewById(R.id.fragment_container) != null) 
		{
			// On recreation the fragment manager restores the existing fragment, so adding another
			// one here would stack a duplicate.
			if(savedInstanceState == null) 
			{	
				EasyModeInAppPurchaseInfo easyModeInAppPurchaseInfo = new EasyModeInAppPurchaseInfo();		
				easyModeInAppPurchaseInfo.setTitle("Unlock 10bii+ Features!");
				easyModeInAppPurchaseInfo.setProductIdentifier(getString(R.string.sku_10biiplus));
				easyModeInAppPurchaseInfo.setYoutubeVideoIdPhone("HhrKa2ei4H0");
				easyModeInAppPurchaseInfo.setDescription(getString(R.string.calc10biiplus_purchase_description));
				
				EasyModePurchaseFragment firstFragment = new EasyModePurchaseFragment_();
				firstFragment.setEasyModeInAppPurchaseInfo(easyModeInAppPurchaseInfo);
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean output;
		
		// Up navigation simply finishes this activity instead of building a parent task.
		if (android.R.id.home == item.getItemId())
		{
			finish();
			output = true;
		}
		else
		{
			output = super.onOptionsItemSelected(item);
		}
		
		return output;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("DRA", String.format("onActivityResult(%d, %d, data", requestCode, resultCode));
		// PurchaseManager gets the first chance to consume the result; the superclass sees it only
		// when PurchaseManager reports that it did not handle it.
		if (!PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data)) 
		{
			Log.d("DRA", "calling super.onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
}
