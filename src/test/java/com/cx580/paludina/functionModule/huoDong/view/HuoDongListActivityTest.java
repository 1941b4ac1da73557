/*
 * Exercises the activity list screen. The first test waits for the RecyclerView to show its first
 * row, checks the row's title and status, confirms a list request asked for activityStatus "0,1",
 * and follows a row tap to the detail intent. The second test builds the list screen directly and
 * follows the footer to the template list. It picks the only template and, on the edit screen,
 * checks that an empty title is refused before a typed title is published and stored as the second
 * activity row.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.click;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.clickDialog;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.host;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.next;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuoDongListActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void ongoingTabListsTheActivitiesAndARowOpensItsDetail() {
        Activity home = host();
        HuoDongListActivity.startDefault(home);
        final HuoDongListActivity screen = next(home, HuoDongListActivity.class);

        // Also waits for the title view, so the row read below is a bound item row and not just
        // any child view.
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            return list != null && list.getChildCount() > 0
                    && list.getChildAt(0).findViewById(R.id.tv_title) != null;
        });
        View row = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("新客洗车五折", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("进行中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        boolean ongoingAsked = false;
        // Scans every recorded request. The |= keeps the flag true once any
        // service.mchActivity.list call has asked for "0,1".
        for (JsonObject request : TestBackend.server().requests()) {
            ongoingAsked |= "service.mchActivity.list".equals(request.get("command").getAsString())
                    && "0,1".equals(request.getAsJsonObject("params").get("activityStatus").getAsString());
        }
        assertTrue(ongoingAsked);

        click(row.findViewById(R.id.layout_item));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HuoDongDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's model goes to the detail screen under the key "huoDong"; its id matches the
        // server's first row.
        assertEquals("act1", ((HuoDongModel) detail.getSerializableExtra("huoDong")).id);
    }

    @Test
    public void theFooterLeadsThroughATemplateToANewActivityWithTheTypedTitle() {
        // Built without a host, so next() below searches this screen's own started intents.
        final HuoDongListActivity list = org.robolectric.Robolectric.buildActivity(HuoDongListActivity.class).setup().get();
        // Waits for the footer view to exist before its text is read.
        waitUntil(() -> list.findViewById(R.id.tv_bottom) != null);
        TextView footer = list.findViewById(R.id.tv_bottom);
        assertEquals("创建活动", footer.getText().toString());
        click(footer);
        final HuoDongModelListActivity templates = next(list, HuoDongModelListActivity.class);

        final ListView models = templates.findViewById(R.id.listView);
        // The template list fills after a server round trip, and exactly one template is expected.
        waitUntil(() -> models.getAdapter().getCount() == 1);
        click(models.getAdapter().getView(0, null, models));

        // Picking a template starts the editor with that template's model and closes the template
        // list.
        Intent edit = shadowOf(templates).peekNextStartedActivity();
        assertEquals("拉新模板", ((HuoDongModel) edit.getSerializableExtra("huoDongModel")).activityTitle);
        assertEquals(true, templates.isFinishing());
        // peek did not consume the editor intent, so next() still finds it.
        HuoDongEditActivity editor = next(templates, HuoDongEditActivity.class);

        EditText title = (EditText) ((ColumnView) editor.findViewById(R.id.cv_name)).getTvRight();
        title.setText("");
        // An empty title is refused on the spot with a toast, and no add request is sent.
        click(editor.findViewById(R.id.tv_add));
        assertEquals("请输入活动名称", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().lastParams("service.activity.add"));

        title.setText("周末洗车节");
        click(editor.findViewById(R.id.tv_add));
        clickDialog(true);
        // With a title typed in, the confirmed publish adds a second server row holding that
        // title.
        waitUntil(() -> TestBackend.server().rows("activity").size() == 2);
        assertEquals("周末洗车节", TestBackend.server().rows("activity").get(1).get("activityTitle").getAsString());
    }
}
