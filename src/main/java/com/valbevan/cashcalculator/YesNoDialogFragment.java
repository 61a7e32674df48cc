package com.valbevan.cashcalculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A question dialog with a title, a message, a "yes" button that runs the given listener and a
 * "no" button that only closes the dialog. Configure it before calling show(FragmentManager,
 * String). A copy that the framework rebuilds, after a rotation for instance, has lost its listener
 * and closes at once.
 */
public class YesNoDialogFragment extends BaseDialogFragment {
    private String title;
    private String message;
    private String yesString = "Yes";
    private DialogInterface.OnClickListener yesListener;
    private String noString = "No";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        log("onCreateDialog " + title);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesString, yesListener)
                // A null listener just closes the dialog.
                .setNegativeButton(noString, null);
        return builder.create();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param yesString label of the button that confirms
     * @param yesListener run when that button is pressed
     */
    public void setYesStringListener(String yesString, DialogInterface.OnClickListener yesListener) {
        this.yesString = yesString;
        this.yesListener = yesListener;
    }

    /**
     * @param noString label of the button that closes the dialog without doing anything
     */
    public void setNoString(String noString) {
        this.noString = noString;
    }
}
