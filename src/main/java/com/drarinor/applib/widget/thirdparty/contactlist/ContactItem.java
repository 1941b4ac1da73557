package com.drarinor.applib.widget.thirdparty.contactlist;

/**
 * A row of an indexed list: the text shown, the full name, and the key that picks its section.
 */
public interface ContactItem {
    String getDisplayInfo();

    String getFullName();

    String getItemForIndex();
}
