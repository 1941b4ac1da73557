/*
 * Sorts rows by their index key without regard to case; a null key counts as the empty string, so
 * such rows come before every row with a non-empty key.
 */
package com.drarinor.applib.widget.thirdparty.contactlist;

import java.util.Comparator;

/**
 * Orders rows by their index key, ignoring case.
 */
public class ContactItemComparator implements Comparator<ContactItem> {
    @Override
    public int compare(ContactItem a, ContactItem b) {
        String ka = a.getItemForIndex() == null ? "" : a.getItemForIndex();
        String kb = b.getItemForIndex() == null ? "" : b.getItemForIndex();
        return ka.compareToIgnoreCase(kb);
    }
}
