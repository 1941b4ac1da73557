/*
 * List data that also flags whether more pages exist and refreshing.
 */
package com.drarinor.applib.callback;

public class PagedListData<T> extends ListData<T> {
    public boolean hasMore = false;
    public boolean refreshing = false;
}
