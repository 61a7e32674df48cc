/*
 * Fills the sectioned drawer list with one of three menus: calculator, recents or easy modes. Each
 * menu is two parallel arrays, one of header string ids and one of row string-array ids. Each
 * update method clears the sections and records that menu's title; setupSections then turns each
 * header/rows pair into one ArrayAdapter section. The constructor builds the calculator menu at
 * once. The shouldIncludeRecents flag and the purchase state only affect the calculator menu, and
 * only when updateToCalculatorList runs again.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.widget.ArrayAdapter;

public class DrawerMenuSectionedListAdapter extends SectionedListAdapter {
    private Context context;
    private String selectedTitle;
    /**
     * Defaults to true and is read only by updateToCalculatorList.
     */
    private boolean shouldIncludeRecents = true;

    public DrawerMenuSectionedListAdapter(Context context)
    {
        // Passes the header row layout up to SectionedListAdapter.
        super(context, R.layout.list_item_header);
        this.context = context;
        updateToCalculatorList();
    }

    /**
     * Both arrays must be the same length with matching indexes; a shorter rows array throws
     * ArrayIndexOutOfBoundsException. Sections are added in array order.
     */
    private void setupSections(int[] headerResourceIds, int[] rowArrayResourceIds)
    {
        String[] sectionItems;
        ArrayAdapter<String> adapter;

        for(int i = 0; i < headerResourceIds.length; i++)
        {
            sectionItems = context.getResources().getStringArray(rowArrayResourceIds[i]);
            // Each row is inflated from list_item_drawer, with its text placed in R.id.textView.
            adapter = new ArrayAdapter<String>(context, R.layout.list_item_drawer, R.id.textView, sectionItems);
            addSection(context.getResources().getString(headerResourceIds[i]), adapter);
        }
    }

    public void updateToCalculatorList()
    {
        // Clearing first stops repeated calls from appending duplicate sections.
        this.clear();

        selectedTitle = context.getString(R.string.drawer_10bii);

        int[] headerResourceIds = { R.string.section_goto, R.string.section_share, R.string.section_open, R.string.section_misc };

        int section10biiValue;
        // The purchase state is read at call time, giving one of four arrays. Purchased with
        // recents on selects the "without_10biiplus_and_recents" array; not purchased with recents
        // off selects "with_10biiplus_without_recents".
        if (PurchaseManager.getInstance().hasPurchasedContent(context.getString(R.string.sku_10biiplus)))
        {
            if (shouldIncludeRecents)
            {
                section10biiValue = R.array.drawer_section_items_goto_from_10bii_without_10biiplus_and_recents;
            }
            else
            {
                section10biiValue = R.array.drawer_section_items_goto_from_10bii_without_10biiplus_without_recents;
            }
        }
        else
        {
            if (shouldIncludeRecents)
            {
                section10biiValue = R.array.drawer_section_items_goto_from_10bii_with_10biiplus_and_recents;
            }
            else
            {
                section10biiValue = R.array.drawer_section_items_goto_from_10bii_with_10biiplus_without_recents;
            }
        }

        // Index-aligned with headerResourceIds: goto, share, open, misc.
        int[] rowArrayResourceIds = { section10biiValue, R.array.drawer_section_items_share, R.array.drawer_section_items_open, R.array.drawer_section_items_misc };

        setupSections(headerResourceIds, rowArrayResourceIds);
    }

    public void updateToRecentsList()
    {
        this.clear();

        selectedTitle = context.getString(R.string.drawer_recents);

        // Two sections only; the recents menu has no share or open groups.
        int[] headerResourceIds = { R.string.section_goto, R.string.section_misc };
        int[] rowArrayResourceIds = { R.array.drawer_section_items_goto_from_recents, R.array.drawer_section_items_misc };

        setupSections(headerResourceIds, rowArrayResourceIds);
    }

    public void updateToEasyModeList()
    {
        this.clear();

        selectedTitle = context.getString(R.string.drawer_easymodes);

        int[] headerResourceIds = { R.string.section_goto };
        int[] rowArrayResourceIds = { R.array.drawer_section_items_easy_modes };

        setupSections(headerResourceIds, rowArrayResourceIds);
    }

    public String getSelectedTitle() {
        return selectedTitle;
    }

    public void setSelectedTitle(String selectedTitle) {
        this.selectedTitle = selectedTitle;
    }

    public boolean isShouldIncludeRecents() {
        return shouldIncludeRecents;
    }

    /**
     * Only stores the flag; the list is not rebuilt here.
     */
    public void setShouldIncludeRecents(boolean shouldIncludeRecents) {
        this.shouldIncludeRecents = shouldIncludeRecents;
    }
}
