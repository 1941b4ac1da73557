/*
 * Binds each row to a recycled or newly inflated layout and answers the list's section queries
 * through the indexer given to setIndexer, working sections out from each row's index key on every
 * call rather than storing them. Subclasses fill the row and name the TextView used as its section
 * header.
 */
package com.drarinor.applib.widget.thirdparty.contactlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of an indexed list; the first row of each section shows the section's title.
 */
public abstract class ContactListAdapter extends ArrayAdapter<ContactItem> implements SectionIndexer {

    private final int layout;
    private ContactListIndexer indexer;

    public ContactListAdapter(Context context, int layout, List<ContactItem> objects) {
        super(context, layout, objects);
        this.layout = layout;
    }

    public void setIndexer(ContactListIndexer indexer) {
        this.indexer = indexer;
    }

    public abstract void populateDataForRow(View view, ContactItem item, int position);

    public abstract TextView getSectionTextView(View layout);

    private int sectionOf(int position) {
        return indexer.getSectionIndex(getItem(position).getItemForIndex());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ContactItem item = getItem(position);
        TextView sectionView = getSectionTextView(view);
        if (indexer != null && sectionView != null) {
            // A header shows only where the section changes: with rows in sections 0, 0, 2, rows 0
            // and 2 show it and row 1 hides it. The text is set either way because a recycled view
            // may come from any row.
            boolean first = position == 0 || sectionOf(position - 1) != sectionOf(position);
            sectionView.setVisibility(first ? View.VISIBLE : View.GONE);
            sectionView.setText(indexer.getSectionTitle(item.getItemForIndex()));
        }
        populateDataForRow(view, item, position);
        return view;
    }

    @Override
    public Object[] getSections() {
        return indexer == null ? new Object[0] : indexer.sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans for the first row whose section is at least the one asked for, so an empty section
        // jumps to the next filled one: rows in sections 0, 0, 2 asked for section 1 give row 2.
        for (int i = 0; i < getCount(); i++) {
            if (sectionOf(i) >= section) {
                return i;
            }
        }
        // Past all rows this gives the last row, or 0 for an empty list.
        return Math.max(0, getCount() - 1);
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer == null || position >= getCount() ? 0 : sectionOf(position);
    }
}
