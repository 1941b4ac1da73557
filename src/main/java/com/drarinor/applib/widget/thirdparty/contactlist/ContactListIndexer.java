package com.drarinor.applib.widget.thirdparty.contactlist;

import java.util.List;

/**
 * Maps a row's index key to one of the list's sections.
 */
public abstract class ContactListIndexer {

    /** Key of the section that holds the current location; sorts before letters. */
    public static final String CURRENT_SECTION = "#";
    /** Last section, for keys that fit no other. */
    public static final String OTHER_SECTION = "其他";

    public String[] sections = new String[0];
    public int otherIndex;

    /** The rows are not kept: a row's section follows from its key alone. */
    public ContactListIndexer(List<ContactItem> items) {
    }

    public void setSections(String[] sections) {
        this.sections = sections;
        this.otherIndex = sections.length - 1;
    }

    public void setItems(List<ContactItem> items) {
    }

    public abstract int getSectionIndex(String item);

    public abstract String getSectionTitle(String item);
}
