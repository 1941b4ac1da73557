package com.cx580.paludina;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import android.widget.EditText;

import com.cx580.paludina.functionModule.launch.view.WelcomeActivity;
import com.cx580.paludina.functionModule.userCenter.view.LoginActivity;
import com.cx580.paludina.testing.TestBackend;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test: no *Test name). Starts the backend stand-in, points the app at it through
 * its own server setting, starts the manifest's launcher Activity under Robolectric, follows each Activity
 * the app starts, prints each screen's texts and writes target/launch.png of the last one.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        long t0 = System.currentTimeMillis();
        Application app = RuntimeEnvironment.getApplication();
        // What the user grants at the splash's permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        TestBackend.start();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        Activity previous = null;
        for (int screen = 0; screen < 6 && intent != null; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // The splash waits up to 3 s before it moves on; background loads post back meanwhile.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== " + cls.getName() + " (" + (System.currentTimeMillis() - t0) + " ms)");
            dump(activity.getWindow().getDecorView(), "  ");
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && activity instanceof WelcomeActivity) {
                // The user pages to the last welcome page and taps its start button.
                ViewPager pager = activity.findViewById(R.id.vp_welcome);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                shadowOf(Looper.getMainLooper()).idle();
                clickVisible(activity.getWindow().getDecorView(), R.id.btn_start);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
            } else if (intent == null && activity instanceof LoginActivity) {
                // The user signs in with the stand-in's seed merchant; the app goes back home.
                ((EditText) activity.findViewById(R.id.et_account)).setText(TestBackend.ACCOUNT);
                ((EditText) activity.findViewById(R.id.et_password)).setText(TestBackend.PASSWORD);
                activity.findViewById(R.id.ab_login).performClick();
                for (int i = 0; i < 40; i++) {
                    Thread.sleep(25);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null && activity.isFinishing() && previous != null) {
                    // Back on the screen below the login, which reloads for the signed-in user.
                    activity = previous;
                    System.out.println("== signed in, back on " + activity.getClass().getName());
                    dump(activity.getWindow().getDecorView(), "  ");
                }
            }
            previous = activity;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream os = new FileOutputStream("target/launch.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static boolean clickVisible(View v, int id) {
        if (!v.isShown()) return false;
        if (v.getId() == id) return v.performClick();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (clickVisible(g.getChildAt(i), id)) return true;
        }
        return false;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }
}
