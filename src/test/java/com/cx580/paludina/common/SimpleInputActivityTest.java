/*
 * Drives the single-field input screen the way a caller does. open starts it from a plain Activity
 * with a title, preset text, input type and callback, then builds the started Intent into a real
 * screen. The tests press the title bar's right button to submit and its left button to cancel.
 * They then check the toast, what the callback received and whether the screen closes.
 */
package com.cx580.paludina.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.drarinor.applib.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of MainApplication's start-up
public class SimpleInputActivityTest {
    /**
     * Last value handed to the callback; it stays null while nothing has been accepted, which is
     * how the tests tell a refusal or cancel from a success.
     */
    private String result;

    private SimpleInputActivity open(SimpleInputActivity.InputType type, String title, String text) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleInputActivity.InputParams params = new SimpleInputActivity.InputParams();
        params.title = title;
        params.text = text;
        params.inputType = type;
        params.callback = new StringCallback() {
            @Override
            public void onResult(String value) {
                result = value;
            }
        };
        SimpleInputActivity.start(caller, params);
        // start only asks the caller to launch, so the Intent it built is taken from the caller's
        // shadow and built here, and the screen sees the same extras.
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleInputActivity.class, started).setup().get();
    }

    @Test
    public void phoneIsCheckedBeforeItIsHandedBack() {
        SimpleInputActivity screen = open(SimpleInputActivity.InputType.TELEPHONE, "联系电话", "");
        assertEquals("联系电话", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        EditText field = (EditText) screen.findViewById(R.id.et);

        // A seven-digit number is refused: the phone_error toast shows, nothing reaches the
        // callback and the screen stays open.
        field.setText("1380000");
        screen.findViewById(R.id.tv_titleRight).performClick();
        assertEquals(screen.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        assertNull(result);
        assertFalse(screen.isFinishing());

        // An eleven-digit number is accepted, handed back unchanged, and the screen closes.
        field.setText("13800000000");
        screen.findViewById(R.id.tv_titleRight).performClick();
        assertEquals("13800000000", result);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyTextIsRefusedWithTheTitleAndCancelHandsNothingBack() {
        SimpleInputActivity screen = open(SimpleInputActivity.InputType.TEXT, "门店名称", "");
        // Submitting empty text gives a message built from the title: 门店名称 followed by 不能为空.
        screen.findViewById(R.id.tv_titleRight).performClick();
        assertEquals("门店名称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et)).setText("一号店");
        // Cancelling after typing still hands nothing back, so the typed text is dropped.
        screen.findViewById(R.id.tv_titleLeft).performClick();
        assertTrue(screen.isFinishing());
        assertNull(result);
    }
}
