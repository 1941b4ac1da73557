/*
 * Walks the app's start under Robolectric against TestBackend. The launcher intent must name
 * SplashActivity, which routes to WelcomeActivity on a first start and to MainActivity once the
 * welcome flag is stored. A home without a valid token sends the user to LoginActivity. Each
 * screen is built from the intent the previous one queued, read from the application shadow. A
 * third test follows the settings entry to the test screen and on to ServerSettingActivity.
 */
package com.cx580.paludina.functionModule.launch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.functionModule.setting.view.TestEntryActivity;
import com.cx580.paludina.functionModule.userCenter.view.LoginActivity;
import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start path: splash, welcome pages, home, and signing in from home. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        TestBackend.start();
    }

    private Intent startSplashAndWait() throws Exception {
        // The launcher intent comes from the merged manifest, so this also checks that
        // SplashActivity is the entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // peek waits without consuming; the following get removes the intent, so the next call
        // sees only newer starts.
        UiWait.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheWelcomePagesWhoseStartButtonOpensHomeForGood() throws Exception {
        Intent next = startSplashAndWait();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = welcome.findViewById(R.id.vp_welcome);
        // Jumps to the last page without smooth scrolling, then idles the looper so the pager lays
        // that page out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView start = null;
        // The pager also keeps neighbouring pages as children, so the button is taken from
        // whichever child shows it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView b = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (b != null && b.isShown()) start = b;
        }
        assertNotNull("the last welcome page shows its start button", start);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The welcome flag is stored as the string "true" in the app settings. The second splash
        // start below must then go straight to home.
        assertEquals("true", AppPreferences.getAppSetting("function_scroller_played"));

        // Later starts skip the welcome pages.
        assertEquals(MainActivity.class.getName(), startSplashAndWait().getComponent().getClassName());
    }

    @Test
    public void signingInFromHomeReloadsHomeWithTheAccountsStore() throws Exception {
        // Marks the welcome pages as already seen before home is built.
        AppPreferences.setAppSetting("function_scroller_played", "true");
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Waits until home queues an activity start, which must be the sign-in screen.
        UiWait.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        TextView storeName = main.findViewById(R.id.tv_storeName);
        // The store name still shows "店铺" before any account has signed in.
        assertEquals("店铺", storeName.getText().toString());

        // Home's requests carry no valid token, so the app asks the user to sign in.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(TestBackend.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestBackend.PASSWORD);
        login.findViewById(R.id.ab_login).performClick();
        // The same home instance updates its store name once the login completes, without being
        // rebuilt.
        UiWait.await(() -> "车服一号店".equals(storeName.getText().toString()));

        // The login screen finishes itself after a successful sign-in.
        assertTrue(login.isFinishing());
        assertEquals("车服一号店", storeName.getText().toString());
    }

    @Test
    public void theTestEnvironmentsSettingsLeadToTheServerSwitch() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each step reads the queued intent right after the click, so both screens must start
        // synchronously from their click handlers.
        settings.findViewById(R.id.cv_testEntry).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TestEntryActivity.class.getName(), next.getComponent().getClassName());

        Activity testEntry = Robolectric.buildActivity(TestEntryActivity.class, next).setup().get();
        testEntry.findViewById(R.id.btn_serverSetting).performClick();
        assertEquals(ServerSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
