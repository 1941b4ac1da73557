/*
 * Inflates the hour/minute layout, fills its wheels through HourMinutePicker with the given start
 * and end times, and shows it in a CommonDialog. Confirm and cancel share one click listener. Both
 * buttons dismiss the dialog, and only confirm with a callback set reads the selection and reports
 * the four values.
 */
package com.fenbetec.picker.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drarinor.applib.widget.CommonDialog;
import com.fenbetec.picker.HourMinutePicker;
import com.fenbetec.picker.R;

/**
 * A dialog with opening and closing time wheels (hour and minute each); confirm hands the four
 * values to the callback.
 */
public class TimePickerDialog {

    /**
     * The click handler reads this field when it is clicked, and each show replaces it, so a click
     * dismisses the most recently shown dialog.
     */
    private CommonDialog dialog;

    public static class TimeParams {
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
        public TimeCallback callback;
    }

    public interface TimeCallback {
        void onTimeSelected(int startHour, int startMinute, int endHour, int endMinute);
    }

    public void show(Context context, final TimeParams params) {
        View view = LayoutInflater.from(context).inflate(R.layout.hour_minute_picker, null);
        final HourMinutePicker picker = new HourMinutePicker(view, context);
        picker.init(params.startHour, params.startMinute, params.endHour, params.endMinute);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm without a callback just closes the dialog, the same as cancel.
                if (v.getId() == R.id.btn_confirm && params.callback != null) {
                    HourMinutePicker.TimeSelection s = picker.getSelection();
                    params.callback.onTimeSelected(s.firstHour, s.firstMinute, s.secondHour, s.secondMinute);
                }
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.btn_confirm).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        // Assigned before show, so the field is already set when any button can be clicked.
        dialog = new CommonDialog.Builder(context).setContentView(view).create();
        dialog.show();
    }
}
