/*
 * Flattens a JSON array of help sections into one list of header rows and tutorial rows, and
 * serves that list to a ListView. updateTutorialJSON rebuilds the list, and getCount and getView
 * read it. The checkingForUpdates flag is shared by getCount, getView and getTutorial, and it adds
 * an extra first row, so all three must agree on the same one-row offset. When no tutorials are
 * loaded, a single fallback row reporting the failure is shown instead.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HelpListAdapter extends BaseAdapter
{
    private static final String TITLE = "title";
    private static final String TUTORIALS = "tutorials";
    private static final String SUBTITLE = "subtitle";
    private static final String HTML_URL = "htmlURL";
    private static final String VIDEO_URL = "videoURL";
    private static final String VIDEO_ID = "videoID";
    private static final String IS_EXTERNAL_HTML_URL = "isExternalHtmlURL";

    private JSONArray tutorialArray;
    /**
     * Flattened rows in display order, with each section header followed by its tutorials; null
     * until updateTutorialJSON first runs.
     */
    private List<HelpTutorial> items;
    private LayoutInflater layoutInflater;
    /**
     * Starts true, so until setCheckingForUpdates(false) is called, row 0 is the progress cell and
     * every tutorial row shifts down by one.
     */
    private boolean checkingForUpdates;

    public HelpListAdapter(Context ctx) {
        super();
        layoutInflater = LayoutInflater.from(ctx);
        checkingForUpdates = true;
    }

    /**
     * Create sections for each section list to display.
     * Also setup the data structure for holding tutorial items and generate those.
     *
     * @param content the tutorial JSON
     */
    public void updateTutorialJSON(String content) {
        try {
            final JSONArray array = new JSONArray(new JSONTokener(content));
            this.tutorialArray = array;
            // The list is replaced before the entries are parsed, so a JSONException part-way
            // through leaves the rows read so far in place of the old list. Input that is not a
            // JSON array fails before this point and keeps the previous list.
            items = new ArrayList<>();
            for (int j = 0; j < array.length(); j++) {
                JSONObject obj = array.getJSONObject(j);
                HelpTutorial item = new HelpTutorial();
                item.setHeaderRow(true);
                // getString throws when a key is missing, so a section or tutorial that lacks any
                // of these keys ends parsing at that entry.
                item.setTitle(obj.getString(TITLE));
                items.add(item);

                JSONArray tutorials = obj.getJSONArray(TUTORIALS);
                for (int t = 0; t < tutorials.length(); t++) {
                    JSONObject tut = tutorials.getJSONObject(t);
                    HelpTutorial subItem = new HelpTutorial();
                    subItem.setHeaderRow(false);
                    subItem.setTitle(tut.getString(TITLE));
                    subItem.setSubtitle(tut.getString(SUBTITLE));
                    subItem.setHtmlURLString(tut.getString(HTML_URL));
                    subItem.setVideoURLString(tut.getString(VIDEO_URL));
                    subItem.setVideoID(tut.getString(VIDEO_ID));

                    // The external flag is the only optional key; without it the value stays
                    // whatever HelpTutorial holds by default.
                    if (tut.has(IS_EXTERNAL_HTML_URL)) {
                        subItem.setExternalHtmlURL(tut.getBoolean(IS_EXTERNAL_HTML_URL));
                    }

                    items.add(subItem);
                }
            }
        }
        catch (JSONException e) {
            // keep whatever was parsed prior to this error
        }
        catch (RuntimeException re) {
            // Other runtime failures are reported and rethrown, unlike JSON errors, which are
            // swallowed.
            ZOMG.reportError("HelpListAdapter", "updateTutorialJSON", re);
            throw re;
        }
    }

    @Override
    public int getCount() {
        // Example: two sections with three and two tutorials give seven rows, and while checking
        // the count is eight. With no list parsed yet, the count is 1 for the fallback row.
        return getTutorials() !=null ? getTutorials().size() + (isCheckingForUpdates() ? 1 : 0) : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the tutorial; row data comes from
        // getTutorial.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // An empty or absent list takes the fallback branch even while checking for updates.
        if (getTutorials() != null && getTutorials().size() != 0) {
            if (position == 0 && isCheckingForUpdates()) {
                view = layoutInflater.inflate(R.layout.help_checking_updates_cell, null);
            }
            else {
                HelpTutorial help = getTutorial(position);

                if (help.isHeaderRow()) {
                    view = layoutInflater.inflate(R.layout.list_item_header, null);
                    TextView tv = (TextView) view
                            .findViewById(R.id.textViewHeaderTitle);
                    tv.setText(help.getTitle());
                }
                else {
                    view = layoutInflater.inflate(R.layout.help_cell, null);
                    // The root of the help_cell layout is cast directly to TextView, so that
                    // layout must be a single TextView.
                    TextView detail = (TextView) view;
                    // The subtitle is rendered two steps smaller, below the title, as HTML. Title
                    // and subtitle are inserted as they are, so any markup in them is interpreted.
                    String text = String
                            .format(
                                    "%s<br/><small><small>%s</small></small>",
                                    help.getTitle(), help.getSubtitle());
                    detail.setText(Html.fromHtml(text));
                }
            }
        }
        else
        {
            view = layoutInflater.inflate(R.layout.recents_series_cell, null);
            TextView textView = (TextView)view.findViewById(R.id.seriesLabel);
            textView.setText("Unable to load Tutorials");
        }
        return view;
    }

    //
    // Getter / Setter / Helpers
    //

    public void setCheckingForUpdates(boolean checkingForUpdates) {
        this.checkingForUpdates = checkingForUpdates;
    }

    public boolean isCheckingForUpdates() {
        return checkingForUpdates;
    }

    public List<HelpTutorial> getTutorials() {
        return items;
    }

    public HelpTutorial getTutorial(int index) {
        // the first row is the "checking for updates" cell while checking
        if (isCheckingForUpdates()) {
            // Example: while checking, position 1 maps to index 0, the first section header.
            index = index - 1;
        }
        HelpTutorial tutorial = (HelpTutorial) getTutorials().get(index);
        return tutorial;
    }

}
