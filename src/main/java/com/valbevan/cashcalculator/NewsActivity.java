/*
 * Shows this app's announcements in a list screen whose up button closes it. AndroidAnnotations
 * injects the list view after the layout is set. The list is then filled once when the views are
 * ready and again on every resume, so returning to the screen rebuilds the adapter from fresh
 * data.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class NewsActivity extends ActionBarActivity {

    @ViewById(android.R.id.list)
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a ListView with android.R.id.list for the injected listView
        // field.
        setContentView(R.layout.fragment_news);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("News");
    }

    @AfterViews
    public void setupViews() {
        // Runs after injection, so listView is non-null here; onResume follows and loads the list
        // a second time.
        loadAdapterWithAnnouncements();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAdapterWithAnnouncements();
        listView.invalidate();
    }

    private void loadAdapterWithAnnouncements() {
        try {
            CalculatorAnnouncements annonucements = new CalculatorAnnouncements(getAppName(), this);
            List<String> announcementsList = annonucements.buildAnnouncementsList();
            // An empty result is replaced by a single placeholder row, so the list is never blank.
            if (announcementsList.size() == 0) {
                announcementsList.add("No News in the last 6 Months");
            }
            Log.d("NA", "loaded announcements: " + announcementsList.size());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_linkable_list_item,
                    announcementsList);
            listView.setAdapter(adapter);
        }
        catch (RuntimeException re) {
            // Failures are reported and then rethrown, so the screen still fails rather than
            // showing a partial list.
            ZOMG.reportError(this, "loadAdapterWithAnnouncements", re);
            throw re;
        }
    }

    /**
     * Name used to request this app's announcements; a subclass can override it to change which
     * announcements load.
     */
    protected String getAppName() {
        return "10biiCashCalculator-Android";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (android.R.id.home == item.getItemId()) {
            // The up arrow simply finishes this activity.
            finish();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
