package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list made of sections: each section is a header row (the header layout, its title in
 * R.id.textViewHeaderTitle) followed by the rows of that section's adapter. Header rows cannot be
 * selected. getItem gives the header title or the section adapter's item (the row text for the
 * ArrayAdapter<String> sections the app uses). Rows whose text is one of the unlocked titles are
 * shown in bold, so bought content stands out from the built-in rows.
 */
public class SectionedListAdapter extends BaseAdapter {
    private static final int TYPE_SECTION_HEADER = 0;

    private final LayoutInflater layoutInflater;
    private final int headerLayout;
    private final List<String> headers = new ArrayList<String>();
    private final List<Adapter> sections = new ArrayList<Adapter>();
    private List<String> unlockedTitles = new LinkedList<String>();

    public SectionedListAdapter(Context context, int headerLayout) {
        this.layoutInflater = LayoutInflater.from(context);
        this.headerLayout = headerLayout;
    }

    /**
     * Appends a section after the existing ones.
     *
     * @param header title shown in the section's header row
     * @param adapter rows of the section
     */
    public void addSection(String header, Adapter adapter) {
        headers.add(header);
        sections.add(adapter);
        notifyDataSetChanged();
    }

    /** Removes every section. */
    public void clear() {
        headers.clear();
        sections.clear();
        notifyDataSetChanged();
    }

    public void setUnlockedTitles(List<String> unlockedTitles) {
        this.unlockedTitles = unlockedTitles != null ? unlockedTitles : new LinkedList<String>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : sections) {
            // one header row plus the section's rows
            count += 1 + section.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter section = sections.get(i);
            int size = 1 + section.getCount();
            if (position == 0) {
                return headers.get(i);
            }
            if (position < size) {
                return section.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Headers are type 0; a section row of type t is 1 + t, so sections built from the same
     * kind of adapter share their recycled views.
     */
    @Override
    public int getViewTypeCount() {
        int maxSectionTypes = 1;
        for (Adapter section : sections) {
            maxSectionTypes = Math.max(maxSectionTypes, section.getViewTypeCount());
        }
        return 1 + maxSectionTypes;
    }

    @Override
    public int getItemViewType(int position) {
        for (Adapter section : sections) {
            int size = 1 + section.getCount();
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return 1 + section.getItemViewType(position - 1);
            }
            position -= size;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Adapter section : sections) {
            int size = 1 + section.getCount();
            if (position == 0) {
                return false;
            }
            if (position < size) {
                return !(section instanceof ListAdapter) || ((ListAdapter) section).isEnabled(position - 1);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter section = sections.get(i);
            int size = 1 + section.getCount();
            if (position == 0) {
                View header = convertView != null ? convertView : layoutInflater.inflate(headerLayout, parent, false);
                TextView titleView = (TextView) header.findViewById(R.id.textViewHeaderTitle);
                titleView.setText(headers.get(i));
                return header;
            }
            if (position < size) {
                View row = section.getView(position - 1, convertView, parent);
                View textView = row.findViewById(R.id.textView);
                if (textView instanceof TextView) {
                    boolean unlocked = unlockedTitles.contains(String.valueOf(section.getItem(position - 1)));
                    // Recycled rows may come in bold, so the plain style is set back as well.
                    ((TextView) textView).setTypeface(null, unlocked ? Typeface.BOLD : Typeface.NORMAL);
                }
                return row;
            }
            position -= size;
        }
        return null;
    }
}
