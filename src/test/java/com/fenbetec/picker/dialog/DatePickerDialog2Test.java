/*
 * Tests DatePickerDialog2 under Robolectric by reading its wheels and pressing confirm. The first
 * test opens on 2020-02-17 and checks the starting wheel positions. It then moves the day wheel
 * and expects the confirmed date back in the same yyyy-MM-dd form, with the dialog dismissed. The
 * second test first opens and dismisses a picker shown with the five-argument show. It then checks
 * that a new plain picker still returns its own start date, so settings from the earlier call must
 * not carry over.
 */
package com.fenbetec.picker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.fenbetec.picker.R;
import com.fenbetec.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerDialog2Test {

    @Test
    public void confirmReturnsTheDateTurnedTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[1];
        new DatePickerDialog2().show(activity, "2020-02-17", new DatePickerDialog2.DateCallback() {
            @Override
            public void onDateSelected(String selectedDate) {
                picked[0] = selectedDate;
            }

            @Override
            public void cancel() {
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView month = (WheelView) dialog.findViewById(R.id.month);
        WheelView day = (WheelView) dialog.findViewById(R.id.day);
        // Wheel positions are zero-based: February is item 1 and the 17th is item 16.
        assertEquals(1, month.getCurrentItem());
        assertEquals(16, day.getCurrentItem());

        day.setCurrentItem(28);      // the 29th: 2020 is a leap year
        dialog.findViewById(R.id.btn_confirm).performClick();

        assertEquals("2020-02-29", picked[0]);
        // Confirm closes the dialog as well as reporting the date.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePlainPickerIgnoresTheRangeOfAnEarlierTimePicker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[1];
        DatePickerDialog2.DateCallback callback = new DatePickerDialog2.DateCallback() {
            @Override
            public void onDateSelected(String selectedDate) {
                picked[0] = selectedDate;
            }

            @Override
            public void cancel() {
            }
        };
        // This picker is opened and dismissed only so that whatever this five-argument call sets
        // up is in place before the plain picker opens.
        new DatePickerDialog2().show(activity, "2020-02-17", -5, false, callback);
        ShadowDialog.getLatestDialog().dismiss();

        // A fresh instance with a far-off date: if anything from the earlier call carried over,
        // confirm could report another date than the one given.
        new DatePickerDialog2().show(activity, "2099-12-30", callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        assertEquals("2099-12-30", picked[0]);
    }
}
