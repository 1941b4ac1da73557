package com.drarinor.applib.widget.thirdparty.contactlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * An indexed list with a fast-scroll index that can be hidden (while the keyboard is up).
 */
public class ContactListViewImpl extends ListView {

    private final IndexScroller scroller = new IndexScroller();

    public ContactListViewImpl(Context context) {
        super(context);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexScroller getScroller() {
        return scroller;
    }

    public class IndexScroller {
        public void show() {
            setFastScrollEnabled(true);
        }

        public void hide() {
            setFastScrollEnabled(false);
        }
    }
}
