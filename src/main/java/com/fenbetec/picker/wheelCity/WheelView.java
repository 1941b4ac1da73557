/*
 * Shows an ArrayWheelAdapter's item texts in a NumberPicker, with the item index as the picker's
 * value. Wrapping is off from the start. Listeners are told only of user turns: unlike the picker
 * package's WheelView, setCurrentItem notifies nobody. setVisibleItems does nothing.
 */
package com.fenbetec.picker.wheelCity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.fenbetec.picker.wheelCity.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of an address adapter's item texts.
 */
public class WheelView extends NumberPicker {

    private final List<WheelCityChangeListener> listeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Set in init so the first and last items do not join into a loop.
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A copy is iterated so a listener can register others while it is being called.
                for (WheelCityChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // At least one entry: an empty or missing adapter shows one blank item.
        String[] values = new String[Math.max(1, count)];
        for (int i = 0; i < values.length; i++) {
            CharSequence text = count == 0 ? "" : adapter.getItemText(i);
            // A null item text is shown as an empty string.
            values[i] = text == null ? "" : text.toString();
        }
        // The old index is clamped to the new last index, and the old values are cleared before
        // the range changes so the lengths always match.
        int current = Math.min(getValue(), values.length - 1);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(Math.max(0, current));
    }

    public void setVisibleItems(int count) {
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        // No listener is told here, because NumberPicker.setValue does not fire the value-change
        // callback.
        setValue(index);
    }

    public void addChangingListener(WheelCityChangeListener listener) {
        listeners.add(listener);
    }
}
