/*
 * Holds a list result with a loaded flag and message; items is never null after construction, and
 * setItems ignores null but otherwise refills that same list.
 */
package com.drarinor.applib.callback;

import java.util.ArrayList;
import java.util.List;

public class ListData<T> {
    public boolean loaded;
    public String message;
    public List<T> items;

    public ListData() {
        this.loaded = false;
        this.message = "";
        this.items = new ArrayList<T>();
    }

    public void setItems(List<T> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }
}
