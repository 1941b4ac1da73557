/*
 * Tests the shared screen base through ListScreen, a small subclass that sets a page name, a bare
 * layout, the title bar and the default state views, and starts in the loading state. One test
 * checks the title text and that the back button defers to handleBackPress. The other checks that
 * the error view retries through onRefresh.
 */
package com.cx580.paludina.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cx580.paludina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of MainApplication's start-up
public class StateActivityTest {

    /** A screen the way the app's screens use the base: layout, title, state views, retry. */
    public static class ListScreen extends StateActivity {
        /**
         * Counts onRefresh calls, so the retry test can see that one click on the error view
         * caused exactly one refresh.
         */
        int refreshes;
        /**
         * Value handleBackPress returns; true means the screen took the back press and the base
         * leaves it open.
         */
        boolean confirmOnBack;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setPageName("列表");
            setContentView(new FrameLayout(this));
            initTitleBar("列表");
            initDefaultStateViews();
            // Called after initDefaultStateViews, so the loading view the retry test finds by id
            // is already showing.
            showLoading();
        }

        @Override
        protected void onRefresh() {
            refreshes++;
            // Switching to the body hides the container of the state views, which the retry test
            // checks through the error view's parent.
            showBody();
        }

        @Override
        public boolean handleBackPress(KeyEvent event) {
            return confirmOnBack;
        }
    }

    @Test
    public void titleBarShowsTheTitleAndBackClosesUnlessTheScreenHandlesIt() {
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
        assertEquals("列表", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // No right-hand title action was set, so that view stays hidden.
        assertEquals(View.GONE, screen.rightTitleView.getVisibility());

        screen.confirmOnBack = true;
        // With confirmOnBack true the base does not finish; with it false the same click finishes
        // the screen.
        screen.backButton.performClick();
        assertFalse(screen.isFinishing());

        screen.confirmOnBack = false;
        screen.backButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorViewRetriesThroughOnRefresh() {
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
        View loading = screen.findViewById(R.id.layout_stateLoading);
        View error = screen.findViewById(R.id.layout_stateError);
        assertEquals(View.VISIBLE, loading.getVisibility());

        screen.showError();
        assertEquals(View.GONE, loading.getVisibility());
        // A click on the error view calls onRefresh once, and ListScreen's showBody then hides the
        // parent that holds the state views.
        error.performClick();

        assertEquals(1, screen.refreshes);
        assertEquals(View.GONE, ((View) error.getParent()).getVisibility());
    }
}
