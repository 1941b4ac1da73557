package com.cx580.paludina.functionModule.huoDong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cx580.paludina.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** User steps shared by the activity, coupon, car and reception screen tests. */
public final class UiSteps {

    private UiSteps() {
    }

    /** A started screen that opens the next one the way the app does. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds and shows the screen of this type that the app started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric keeps one list of started activities for the whole app; earlier starts are skipped.
        Intent started = shadowOf(from).getNextStartedActivity();
        while (started != null && !type.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(from).getNextStartedActivity();
        }
        if (started == null) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start");
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** A tap after a pause, so the app's double-tap guard (600 ms of wall time) lets it through. */
    public static void click(View view) {
        try {
            Thread.sleep(650);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Taps the right (R.id.bt_ok) or left (R.id.bt_cancel) button of the dialog on top. */
    public static void clickDialog(boolean right) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            View button = dialog.findViewById(right ? R.id.bt_ok : R.id.bt_cancel);
            if (dialog.isShowing() && button != null) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog with buttons is showing");
    }

    /** Runs the main looper and lets background tasks finish until done holds (10 s at most). */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
