/*
 * Shows an about screen with a redeem-code button, two buttons that open public profile pages in a
 * browser, and the app's version name. AndroidAnnotations injects the @ViewById fields, and
 * setupViews runs once they exist, after onCreate has set the layout. Redeeming opens
 * DialogRedeemCodeFragment with this activity as its listener. The dialog's worker thread later
 * calls one of the three callbacks, each of which hops to the main thread through the shared
 * Handler to show an alert and hide the spinner.
 */
package com.valbevan.cashcalculator;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CompanyInfoActivity extends ActionBarActivity implements DialogRedeemCodeFragment.OnRedeemListener {
	
	@ViewById Button buttonRedeem;
	@ViewById ImageButton facebookButton, twitterButton;
	@ViewById ProgressBar spinner;
	@ViewById TextView textView;
	@ViewById TextView versionLabel;
	/**
	 * Created in onCreate on the main thread, so the Runnables posted to it run where views may be
	 * touched.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyinfo);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Sample Studio");
		
		// Get a handler that can be used to post to the main thread
	    handler = new Handler();
	}
	
	
	
	@AfterViews
	public void setupViews() {
		buttonRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is hidden only by the three listener callbacks.
				spinner.setVisibility(View.VISIBLE);
				
				// Open promo code dialog to allow the user to type in a code
				DialogRedeemCodeFragment dialog = new DialogRedeemCodeFragment();
				dialog.setListener(CompanyInfoActivity.this);
				
				dialog.show(getSupportFragmentManager(), "Code");
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open the facebook page
				Uri uri = Uri.parse("http://www.facebook.com/pages/Sample-Studio/100000000000");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open the twitter page
				Uri uri = Uri.parse("http://www.twitter.com/samplestudio/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		try {
			// The version name comes from the installed package. If the package lookup fails, the
			// label keeps its layout text.
			PackageInfo pInfo = getPackageManager().getPackageInfo("com.valbevan.cashcalculator", PackageManager.GET_META_DATA);
	        String versionNumber = "v" + pInfo.versionName;
	        
	        versionLabel.setText(versionNumber);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	// Dialog Listener Callbacks
	public void onSuccess(final List<String> productIds) {
		// The redeem dialog calls this from its own background thread, so the UI work is posted to
		// the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialogFragment alert = new AlertDialogFragment();
				alert.setTitle("Easy Modes Unlocked!");
				alert.setMessage("Your Easy Modes have been unlocked!");
				alert.show(getSupportFragmentManager(), "Unlocked");
				
				spinner.setVisibility(View.INVISIBLE);
			}
		});
		
	}


	public void onFailure() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialogFragment alert = new AlertDialogFragment();
				alert.setTitle("Error");
				alert.setMessage("An error occured contacting the Sample Studio server. If this problem continues, please contact us at support@samplestudio.example");
				alert.show(getSupportFragmentManager(),"Error");
	
				spinner.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void onFailureInvalidCode() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				spinner.setVisibility(View.INVISIBLE);
				
				AlertDialogFragment alert = new AlertDialogFragment();
				alert.setTitle("Invalid Code");
				alert.setMessage("Please check your code to make sure it matches exactly.");
				alert.show(getSupportFragmentManager(),"Error");
			}
		});
	}
	
    /**
     * Override to modify how home button behaves<br>
     * Calls super method if not handling event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes this screen; any other item goes to the default
        // handling.
        boolean handled = false;
        
        int homeId = android.R.id.home;
        if(homeId == item.getItemId()) {
            finish();
            handled = true;
        }

        if(!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }
}
