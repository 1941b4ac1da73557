package com.cx580.paludina.functionModule.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.cx580.paludina.util.InputValidator;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Small waits for the screens' AsyncTasks (they run on real background threads and post back to the
 * main looper), shared by the store, staff and pay tests.
 */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        // Counted, not timed: the app's clock is Robolectric's and only moves when a test moves it.
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", i < 500);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next Activity the given one starts and returns its Intent. */
    public static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen an Intent names, the way the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("no view " + id, v != null);
        pastDoubleClickFilter();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A test's clicks come faster than a user's: let the screens' 600 ms double-click filter pass the next one. */
    public static void pastDoubleClickFilter() {
        try {
            Field last = InputValidator.class.getDeclaredField("lastActionTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks a view of the latest dialog. */
    public static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        pastDoubleClickFilter();
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
