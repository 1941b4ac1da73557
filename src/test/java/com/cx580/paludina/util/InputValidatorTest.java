/*
 * Tests InputValidator's tap throttle and its check of EditTextCheckable fields, under a plain
 * Application.
 */
package com.cx580.paludina.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarinor.applib.widget.EditTextCheckable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of MainApplication's start-up
public class InputValidatorTest {

    @Test
    public void secondTapWithin600msIsDroppedAndALaterOnePasses() throws InterruptedException {
        // Sleeping past the 600 ms window first makes the result independent of earlier calls in
        // the same JVM, since the throttle remembers the last accepted call between calls.
        Thread.sleep(650);
        assertFalse(InputValidator.isThrottled());
        // A second call right after an accepted one is throttled.
        assertTrue(InputValidator.isThrottled());
        Thread.sleep(650);
        assertFalse(InputValidator.isThrottled());
    }

    @Test
    public void validateAllStopsAtTheFirstEmptyField() {
        EditTextCheckable name = new EditTextCheckable(RuntimeEnvironment.getApplication());
        EditTextCheckable phone = new EditTextCheckable(RuntimeEnvironment.getApplication());
        name.setText("张三");
        // Text of only spaces counts as empty, so validateAll fails and the phone field is left
        // invalid.
        phone.setText("  ");
        assertFalse(InputValidator.validateAll(name, phone));
        assertFalse(phone.checkValid());

        phone.setText("13800000000");
        phone.setValid(true);
        assertTrue(InputValidator.validateAll(name, phone));
    }
}
