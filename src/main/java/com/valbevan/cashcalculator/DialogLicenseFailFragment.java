/*
 * Shows a dialog that cannot be dismissed, with an HTML error message containing an error code
 * rendered in a WebView. It offers three choices: retry the license check on the host activity,
 * open the app's store page, or close the app. setErrorCode must be called before the dialog is
 * created for a different code to appear.
 */
package com.valbevan.cashcalculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.webkit.WebView;

public class DialogLicenseFailFragment extends DialogFragment {
	private String errorCode = "314";

	// Create an instance of the dialog fragment and return it
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Log.d("DLFF","onCreateDialog");
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String errorMessage = getString(R.string.no_license_formatted);
		// The string resource is used as a format pattern, and errorCode replaces its placeholder.
		String formattedErrorMessage = String.format(errorMessage, errorCode);
		
		// Show the formatted HTML message in a web view
		WebView wv = new WebView(getActivity());
		wv.loadData(formattedErrorMessage, "text/html", "utf-8");  
		// DialogFragment applies its own cancelable flag to the dialog, so this call, not only the
		// builder's, is what stops back presses from dismissing it.
		setCancelable( false );
		
        builder.setCancelable(false).setTitle("Google Play Error")
				.setView(wv)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// Retry only works when the host activity is a DrawerRootActivity; any
                    	// other host makes this cast throw.
                    	DrawerRootActivity drawerRootActivity = (DrawerRootActivity) getActivity();
                    	drawerRootActivity.checkLicense();
                    }
                })
                .setNeutralButton("Purchase App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	openAppMarket();
                    }
                })
                .setNegativeButton("Close App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                });
        
        // Create the AlertDialog object
        return builder.create();
    }

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void openAppMarket() {
    	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valbevan.cashcalculator"));
	    getActivity().startActivity(marketIntent);
	}
    
    
}
