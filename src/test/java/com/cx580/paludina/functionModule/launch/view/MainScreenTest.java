package com.cx580.paludina.functionModule.launch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.functionModule.userCenter.task.AccountApi;
import com.drarinor.applib.callback.LoadCallback;
import com.cx580.paludina.testing.TestBackend;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen of a signed-in user: its tabs, and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start();
        AccountApi.login(TestBackend.ACCOUNT, TestBackend.PASSWORD, new LoadCallback() { }); // the login screen's call
        UiWait.await(() -> !AccountApi.LoginTask.inProgress);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        run(30);
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private String tap(View view) throws InterruptedException {
        Thread.sleep(650); // taps closer than 600 ms apart are dropped
        view.performClick();
        run(5);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        tap(main.findViewById(R.id.rb_tab5));
        UiWait.await(() -> findText(main.getWindow().getDecorView(), "车服一号店") != null);
        assertNotNull(findText(main.getWindow().getDecorView(), "车服一号店"));

        tap(main.findViewById(R.id.rb_tab1));
        assertTrue(main.findViewById(R.id.gridView).isShown());
    }

    @Test
    public void backAsksBeforeLeaving() {
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
