package com.fenbetec.picker.wheelCity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The items of an address wheel.
 */
public class ArrayWheelAdapter<T> {

    protected final LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** Text size in sp; the wheel shows getItemText in its own size, so it is not kept. */
    public void setTextSize(int textSize) {
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }

    /** A row view for adapters that draw their own rows; the wheel itself shows getItemText. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return null;
    }
}
