/*
 * Adapts NumberPicker to a wheel API. The adapter's strings, each with the label appended, become
 * the picker's displayed values over indices 0 to count-1, so the picker's value is the item
 * index. setAdapter and setLabel rebuild the values through refresh. Listeners are told of user
 * turns through the picker's value-change callback, and of setCurrentItem calls that really move
 * the index. setVisibleItems does nothing, and textSize is not read in this class.
 */
package com.fenbetec.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of an adapter's values, with an optional label after each value.
 */
public class WheelView extends NumberPicker {

    /** Text size of the values, in pixels. */
    public int textSize;

    private WheelAdapter adapter;
    private String label = "";
    private final List<WheelChangeListener> listeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps the picker's inner text field from taking focus, so a tap does not bring up the
        // keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A copy is iterated so a listener can register more listeners while it is being
                // called.
                for (WheelChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        refresh();
    }

    public void refresh() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // NumberPicker needs at least one entry, so an empty or missing adapter shows a single
        // entry that holds only the label.
        String[] values = new String[Math.max(1, count)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (count == 0 ? "" : adapter.getItem(i)) + label;
        }
        // Keeps the position inside the new range: at index 30, a new count of 28 moves it to 27.
        int current = Math.min(getValue(), values.length - 1);
        // The old values are cleared before the range changes, so the picker never indexes the old
        // array with the new bounds. The new array then has exactly max - min + 1 entries.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(Math.max(0, current));
    }

    public int getCurrentItem() {
        return getValue();
    }

    /** Moves to an item; listeners are told as when the user turns the wheel. */
    public void setCurrentItem(int index) {
        int old = getValue();
        // NumberPicker.setValue does not fire the value-change callback, and it clamps or wraps an
        // out-of-range index, so listeners are told by hand and given the value that was actually
        // set.
        setValue(index);
        if (old != getValue()) {
            for (WheelChangeListener listener : new ArrayList<>(listeners)) {
                listener.onChanged(this, old, getValue());
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setVisibleItems(int count) {
    }

    public void addChangingListener(WheelChangeListener listener) {
        listeners.add(listener);
    }
}
