/*
 * Receives license check results. An allowance is only logged. A denial shows a license failure
 * dialog through the supplied handler while the activity is still alive, and an application error
 * is logged and sent to the shared error reporter.
 */
package com.valbevan.cashcalculator;

import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;

public class InADayLicenseChecker implements LicenseCheckerCallback {

    private Handler handler;
    private ActionBarActivity activity;

    public InADayLicenseChecker(ActionBarActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void allow(int reason) {
        Log.d("LCC", "Licensed Allowed");
    }

    @Override
    public void dontAllow(final int reason) {
        Log.d("LCC", "Licensed NOT allowed: " + reason);

        // Skipping a finishing activity avoids showing a fragment dialog on a host that is going
        // away.
        if (! activity.isFinishing()) {
            // Posting through the supplied handler runs the dialog work on that handler's thread
            // rather than on the thread the callback came in on.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    String reasonString = "U";
                    if (2304 == reason) {
                        reasonString = "L";
                    }
                    else if (569 == reason) {
                        reasonString = "NL";
                    }
                    else if (403 == reason) {
                        reasonString = "R";
                    }
                    // The code shown to the user is the number followed by its suffix. For
                    // example, 403 becomes "403R", and an unlisted code such as 291 becomes
                    // "291U".
                    final String reasonStringReal = reason + reasonString;

                    DialogLicenseFailFragment dialog = new DialogLicenseFailFragment();
                    dialog.setErrorCode(reasonStringReal);
                    dialog.show(activity.getSupportFragmentManager(), "LicenseFail");
                }
            });
        }

    }

    @Override
    public void applicationError(int error) {
        Log.d("LCC", "Licensed Error: " + error);

        // Wraps the numeric code in an exception so it can go through the shared error reporter.
        ZOMG.reportError(activity, "LicenseCheckerCallback.applicationError", new RuntimeException("error code: " + error));
    }


}
