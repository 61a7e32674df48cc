/*
 * Shows a help list built from tutorial JSON and opens each row as an email, an external link, a
 * video or an in-app web page. On creation it fills the list from JSON saved in shared
 * preferences, or from a bundled asset when none is saved. It then starts a background thread that
 * downloads fresh JSON and saves it only if it changed. That thread waits until about 1.5 seconds
 * have passed since it began, then posts a runnable to the main-thread handler, which rebuilds the
 * list and clears the adapter's checking-for-updates flag. An action-bar switch chooses videos or
 * web pages, and the choice is stored in the same preferences file.
 */
package com.valbevan.cashcalculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import com.valbevan.util.ContentServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity
public class HelpActivity extends ActionBarActivity {

    /**
     * One preferences file holds both the downloaded JSON and the chosen tutorial type.
     */
    private static final String PREFS_NAME = "HelpPreferences";
    private static final String KEY_TUTORIAL_JSON = "tutorialJSON";
    private static final String KEY_TUTORIAL_TYPE = "tutorialType";
    private static final String VALUE_VIDEOS = "videos";
    private static final String VALUE_WEB = "web";
    private static final String ASSET_TUTORIAL_JSON = "tutorial_json_default.json";
    private HelpListAdapter listAdapter;
    /**
     * True means tutorial taps play videos; false means they open the web view. Item clicks read
     * it at tap time.
     */
    private boolean showingVideos;

    /**
     * Saves the switch state and updates the flag only; the list is not rebuilt, so the choice
     * takes effect on the next tap. commit writes synchronously on the main thread.
     */
    @Click(R.id.switchForActionBar)
    public void changedTutorialType(View view) {
        boolean showVideos = ((Switch)view).isChecked();
        Log.d("HA", "showVideos: " + showVideos);
        SharedPreferences settings = HelpActivity.this.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        if (showVideos) {
            editor.putString(KEY_TUTORIAL_TYPE, VALUE_VIDEOS);
            this.setShowingVideos(true);
        } else {
            editor.putString(KEY_TUTORIAL_TYPE, VALUE_WEB);
            this.setShowingVideos(false);
        }
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.help_activity);

        ActionBar actionBar = this.getSupportActionBar();
        // The switch lives in this custom view, which is why it is looked up only after this call.
        actionBar.setCustomView(R.layout.help_actionbar_switch);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("10bii Help");

        Switch tutorialTypeSwitch = (Switch)this.findViewById(R.id.switchForActionBar);
        tutorialTypeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.changedTutorialType(v);
            }
        });

        this.listAdapter = new HelpListAdapter(this);
        ListView listView = (ListView) this.findViewById(R.id.tableView);
        listView.setAdapter(listAdapter);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // With no saved choice, videos are the default.
        String tutorialTypeString = settings.getString(KEY_TUTORIAL_TYPE, VALUE_VIDEOS);
        if (tutorialTypeString.equals(VALUE_VIDEOS)) {
            this.showingVideos = true;
        } else {
            this.showingVideos = false;
        }
        // setChecked does not fire the click listener, so restoring the state does not rewrite the
        // preference.
        tutorialTypeSwitch.setChecked(isShowingVideos());
        // The adapter must already be attached here, because this call and the later posted
        // refresh both write into it.
        this.updateListAdapter();

        final HelpActivity activity = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "checking for updates" row holds no tutorial.
                if (position == 0 && activity.listAdapter.isCheckingForUpdates()) {
                    return;
                }
                // get the item
                HelpTutorial tutorial = activity.listAdapter.getTutorial(position);
                // Header rows ignore taps. Mail rows open an email chooser, external rows go to
                // whatever handles ACTION_VIEW, and all others follow the video/web switch.
                if (!tutorial.isHeaderRow()) {
                    if (tutorial.hasMailTo()) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"team@support.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[10bii Financial Calculator-Android] ");
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } else if (tutorial.isExternalHtmlURL()) {
                        Uri uri = Uri.parse(tutorial.getHtmlURLString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        if (activity.isShowingVideos()) {
                            HelpActivity.this.startVideo(tutorial);
                        } else {
                            Intent intent = new Intent(activity, TutorialWebViewActivity.class);
                            intent.putExtra("url", tutorial.getHtmlURLString());
                            HelpActivity.this.startActivity(intent);
                        }

                    }
                }
            }
        });


        // The download runs on its own thread because Android forbids network access on the main
        // thread. A failure to start it is reported and rethrown, so onCreate still fails.
        try {
            Runnable tutorialJSONUpdater = new Runnable() {

                @Override
                public void run() {
                    //RIGHT, HERE WE BUILD THE REQUEST TO THE SERVER
                    long startTime = System.currentTimeMillis();
                    BufferedReader newReader = null;

                    try {
                        String urlString = "https://www.helpcontent.example/appcontent/10biiFinancialCalculator/helpMenu.php?platform=Android";
                        URL url = new URL(ContentServer.url(urlString));
                        newReader = new BufferedReader(new InputStreamReader(url.openStream()));
                        StringBuilder rawBuilder = new StringBuilder();
                        String aDataRow = "";
                        // readLine strips line breaks, so the stored text is the response lines
                        // joined with no separator.
                        while ((aDataRow = newReader.readLine()) != null) {
                            rawBuilder.append(aDataRow);
                        }
                        String rawText = rawBuilder.toString();
                        // store the JSON if it has changed
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                        String existingJSON = settings.getString(KEY_TUTORIAL_JSON, "");
                        if (!existingJSON.equals(rawText)) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(KEY_TUTORIAL_JSON, rawText);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        ZOMG.reportError(HelpActivity.this, "onCreate.tutorialJSONUpdater.run", e);
                    } finally {
                        if (newReader != null) {
                            try {
                                newReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        //RIGHT, WE NEED TO DEFINITELY UPDATE UI, ON THE MAIN THREAD
                        //ALSO, IF WE HAVE LOTS OF DATA, THEN A FLASHING HELP MENU ISN'T GREAT. SO, LET'S SLOW DOWN OUR REFRESHES IF IT'S TOO QUICK FOR THIS
                        try {
                            long endTime = System.currentTimeMillis();
                            // A 400 ms fetch waits 1100 ms. A 2000 ms fetch is capped at 1500, so
                            // it waits 0.
                            long timeToWaitBeforeUpdatingUI = 1500 - ( (endTime - startTime) > 1500 ? 1500 : endTime - startTime ) ;
                            if (timeToWaitBeforeUpdatingUI > 0) {
                                Thread.sleep(timeToWaitBeforeUpdatingUI);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Updating the UI needs to be done on the main thread, so post that disaster.
                        activity.mHandler.post(mUpdateResults);

                    }
                }
            };
            Thread thread = new Thread(tutorialJSONUpdater);
            thread.start();
        } catch (RuntimeException e) {
            ZOMG.reportError(this, "onCreate", e);
            throw e;
        }
    }

    private void startVideo(HelpTutorial tutorial) {
        // fall back to the browser when no app handles the vnd.youtube scheme
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + tutorial.getVideoID() ));
        final PackageManager packageManager = this.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if( list.size() == 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tutorial.getVideoURLString()));
        }
        this.startActivity(intent);
    }

    /**
     * A no-argument Handler binds to the looper of the thread constructing the activity, which is
     * the main thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Re-reads preferences so any JSON the thread just saved is shown, then clears the checking
     * flag before notifying, so the list redraws in its final state.
     */
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            HelpActivity.this.updateListAdapter();
            HelpActivity.this.listAdapter.setCheckingForUpdates(false);
            HelpActivity.this.listAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Saved JSON takes precedence, and an empty string means none has been saved yet, so the
     * bundled asset is used.
     */
    private void updateListAdapter() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String rawText = settings.getString(KEY_TUTORIAL_JSON, "");
        if (rawText.length() == 0) {
            rawText = this.readDefaultTutorialJSON();
        }
        this.listAdapter.updateTutorialJSON(rawText);
    }

    /**
     * Reads the bundled JSON with its lines joined. On an IOException the result stays empty, and
     * that empty string is passed to the adapter.
     */
    private String readDefaultTutorialJSON() {
        String rawText = "";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getAssets().open(ASSET_TUTORIAL_JSON)));
            StringBuilder buf = new StringBuilder();
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            rawText = buf.toString();
        } catch (IOException e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }
        return rawText;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retval = false;
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            retval = true;
        } else {
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }

    public void setShowingVideos(boolean showingVideos) {
        this.showingVideos = showingVideos;
    }

    public boolean isShowingVideos() {
        return showingVideos;
    }
}
