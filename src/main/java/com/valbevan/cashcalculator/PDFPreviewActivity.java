/*
 * Shared base for screens that build a PDF, preview it in a ViewFlipper whose pages turn with
 * horizontal swipes, and share it through a send intent. After the views are injected, a one-shot
 * layout listener calls showPDFPreview once the flipper has a size. That method puts up the
 * progress view, and finishPDFPreview takes it down and shows the first page. Sending writes the
 * PDF on a worker thread to a file in external storage, then posts back through handler to open
 * the share chooser or show a failure toast.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pdfjet.PDF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Abstract Class to share logics / workflows / controls for
 * previewing a generated PDF and sharing it
 *
 */
@EActivity
public abstract class PDFPreviewActivity extends ActionBarActivity {

    @ViewById
    protected ViewFlipper flipper;
    @ViewById
    protected LinearLayout generatingView;
    /**
     * Progress spinner shared by preview generation and sending; both flows toggle its visibility.
     */
    @ViewById protected
    ProgressBar progressBarEmail;

    protected GestureDetector gestureDetector;
    /**
     * The forward pair is used for left swipes with showNext, and the backward pair for right
     * swipes with showPrevious.
     */
    protected Animation animFlipInForward, animFlipOutForward;
    protected Animation animFlipInBackward, animFlipOutBackward;
    protected Uri pdfURI;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it from
     * the worker thread run on the main thread.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @AfterViews
    protected void configureViews() {

        // wait until we get a measurement to generate and display the PDF
        flipper
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // Removing the listener first keeps later layout passes from
                                // rebuilding the preview, so it runs only once.
                                flipper.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                showPDFPreview();
                            }

                        });

        // hide keyboard on load
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(flipper.getWindowToken(), 0);

        // keep the keyboard hidden
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        animFlipInForward = AnimationUtils.loadAnimation(this, R.anim.flipin);
        animFlipOutForward = AnimationUtils
                .loadAnimation(this, R.anim.flipout);

        animFlipInBackward = AnimationUtils.loadAnimation(this,
                R.anim.flipin_reverse);
        animFlipOutBackward = AnimationUtils.loadAnimation(this,
                R.anim.flipout_reverse);

        flipper.setInAnimation(animFlipInForward);
        flipper.setOutAnimation(animFlipOutForward);

        // Gesture detection - implements flipping left-right
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // A fling counts only if the horizontal speed exceeds 1000 pixels per second and
                // the finger travels more than 150 pixels. Example: moving from x 400 to x 200 at
                // 1200 pixels per second travels 200 to the left and shows the next page, while a
                // 100-pixel fling does nothing.
                final float velocityThreshold = 1000;
                if (Math.abs(velocityX) > velocityThreshold) {
                    final float sensitvity = 150;
                    if (e1.getX() - e2.getX() > sensitvity) {
                        swipeLeft();
                    } else if (e2.getX() - e1.getX() > sensitvity) {
                        swipeRight();
                    }
                }
                // Returning true marks every fling as consumed, even one that flips nothing.
                return true;
            }
        };
        gestureDetector = new GestureDetector(this, gestureListener);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pdf_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (R.id.send == item.getItemId()) {
            touchedButtonEmail();
        }
        else if (android.R.id.home == item.getItemId()) {
            finish();
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not consume are forwarded to the current page when that page is
        // a PrintPreviewView; the activity reports every event as handled.
        boolean processed = gestureDetector.onTouchEvent(event);

        if (!processed) {
            View v = this.flipper.getCurrentView();
            if (v instanceof PrintPreviewView) {
                PrintPreviewView ppv = (PrintPreviewView) v;
                ppv.onTouchEvent(event);
            }
        }

        return true;
    }

    //
    // View Control
    //

    protected void showGeneratingView(boolean show) {
        if (show) {
            // Showing the progress view first clears all pages, so earlier preview pages are
            // dropped before a new preview is generated.
            flipper.removeAllViews();
            flipper.addView(generatingView);
        } else {
            flipper.removeView(generatingView);
        }
    }

    protected void swipeRight() {
        // With one page or none there is nothing to flip to, so the animations are left unchanged.
        if (flipper.getChildCount() > 1) {
            flipper.setInAnimation(animFlipInBackward);
            flipper.setOutAnimation(animFlipOutBackward);
            flipper.showPrevious();
        }
    }

    protected void swipeLeft() {
        if (flipper.getChildCount() > 1) {
            flipper.setInAnimation(animFlipInForward);
            flipper.setOutAnimation(animFlipOutForward);
            flipper.showNext();
        }
    }

    //
    // Logging
    //

    protected void log(String mesg) {
        final String fullClassName = this.getClass().getName();
        final String packageName = this.getClass().getPackage().toString()
                .replace("package ", "");
        // Strips the package prefix to get a short log tag; for example,
        // com.valbevan.cashcalculator.Report becomes Report.
        String shortClassName = fullClassName.replace(packageName + ".", "");
        Log.d(shortClassName, mesg);
    }

    //
    // Work Flows
    //

    protected abstract String generatePDFFilename();

    /**
     * Writes the document into the given stream and returns it; the caller then closes both the
     * PDF and the stream.
     */
    protected abstract PDF generatePDF(FileOutputStream fos) throws Exception;

    protected void showPDFPreview() {
        showGeneratingView(true);
        // The spinner stays visible until finishPDFPreview hides it.
        progressBarEmail.setVisibility(View.VISIBLE);
    }

    protected void finishPDFPreview() {
        showGeneratingView(false);
        // Shows the first page once the progress view has been removed.
        flipper.setDisplayedChild(0);
        progressBarEmail.setVisibility(View.GONE);
    }

    protected void touchedButtonEmail() {
        progressBarEmail.setVisibility(View.VISIBLE);
        progressBarEmail.bringToFront();
        final PDFPreviewActivity activity = this;

        Runnable generatePDFRunnable = new Runnable() {

            @Override
            public void run() {
                final String pdfFileName = generatePDFFilename();
                final File sdCardPath = Environment
                        .getExternalStorageDirectory();
                final File pathToFile = new File(sdCardPath, pdfFileName);
                // pdfURI is set on the worker thread and read by the posted runnable, which only
                // runs after this assignment.
                pdfURI = Uri.fromFile(pathToFile);

                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(pathToFile);
                    PDF pdf = generatePDF(fileOutputStream);
                    // Closing the PDF before its stream lets it write its remaining output into
                    // the still-open file. Any exception here, including one from the subclass's
                    // generatePDF, lands in the catch and shows the toast.
                    pdf.close();
                    fileOutputStream.close();

                    // Views may only be touched on the main thread, so both the chooser and the
                    // toast are posted through handler.
                    handler.post(new Runnable() {
                        public void run() {
                            progressBarEmail.setVisibility(View.INVISIBLE);

                            // The share intent carries the file URI of the written PDF as its
                            // stream extra.
                            final Intent emailIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            emailIntent.setType("application/pdf");
                            emailIntent.putExtra(Intent.EXTRA_STREAM, pdfURI);
                            startActivity(Intent.createChooser(emailIntent,
                                    "Share PDF..."));
                        }
                    });

                } catch (Exception ex) {
                    handler.post(new Runnable() {
                        public void run() {
                            progressBarEmail.setVisibility(View.INVISIBLE);

                            Toast.makeText(activity,
                                    "Unable to save PDF for sending.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // Closes the stream again when the failure path skipped the close; closing an
                    // already closed FileOutputStream has no effect.
                    if (fileOutputStream != null) {
                        // close, regardless
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        };

        // Each tap starts its own thread, so file writing and PDF generation never block the UI
        // thread.
        Thread generatePDFThread = new Thread(generatePDFRunnable);
        generatePDFThread.start();
    }

}
