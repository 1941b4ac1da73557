package com.cx580.paludina.functionModule;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Waiting and reading helpers for the user-centre, order and message-centre screen tests. */
public final class UiWait {

    private UiWait() {
    }

    /**
     * Runs the main looper, moving its clock on 20 ms a step (for posted delays), until done holds
     * (background work included); at most ~10 s.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks within 600 ms of the last accepted one are dropped by the app (InputValidator.isThrottled). */
    public static void pauseBeforeClick() throws InterruptedException {
        Thread.sleep(650);
    }

    /** Every text shown under a view, one per line. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE
                && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The values of an Intent's extras, one per line. */
    public static String extras(Intent intent) {
        StringBuilder all = new StringBuilder();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                all.append(intent.getExtras().get(key)).append('\n');
            }
        }
        return all.toString();
    }
}
