package com.cx580.paludina.functionModule.huoDong.view;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.click;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.clickDialog;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.host;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.next;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuoDongDetailActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheCountsAndEndingItStoresStatusTwo() {
        HuoDongModel row = new HuoDongModel();
        row.id = "act1";
        Activity home = host();
        HuoDongDetailActivity.launch(home, row);
        final HuoDongDetailActivity screen = next(home, HuoDongDetailActivity.class);

        waitUntil(() -> "12".equals(text(screen, R.id.tv_glanceCount)));
        assertEquals("100", text(screen, R.id.tv_gainCount));
        assertEquals("3", text(screen, R.id.tv_verifyCount));

        click(screen.findViewById(R.id.btn_stop));
        clickDialog(true);
        waitUntil(() -> "2".equals(TestBackend.server().row("activity", "id", "act1").get("activityStatus").getAsString()));
        waitUntil(() -> screen.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);

        click(screen.findViewById(R.id.btn_startAgain));
        clickDialog(true);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(HuoDongEditActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(HuoDongEditActivity.PageMode.ADD, restart.getSerializableExtra("pageMode"));
        assertEquals("新客洗车五折", ((HuoDongModel) restart.getSerializableExtra("huoDongModel")).activityTitle);
    }
}
