package com.cx580.paludina.functionModule.huoDong.view;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.click;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.host;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.next;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.testing.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        waitUntil(() -> {
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            return list != null && list.getChildCount() > 0
                    && list.getChildAt(0).findViewById(R.id.tv_title) != null;
        });
        View row = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("新客洗车五折", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("进行中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        boolean ongoingAsked = false;
        for (JsonObject request : TestBackend.server().requests()) {
            ongoingAsked |= "service.mchActivity.list".equals(request.get("command").getAsString())
                    && "0,1".equals(request.getAsJsonObject("params").get("activityStatus").getAsString());
        }
        assertTrue(ongoingAsked);

        click(row.findViewById(R.id.layout_item));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HuoDongDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("act1", ((HuoDongModel) detail.getSerializableExtra("huoDong")).id);
    }

    @Test
    public void theFooterOpensTheTemplatesAndATemplateOpensTheEditScreen() {
        final HuoDongListActivity list = org.robolectric.Robolectric.buildActivity(HuoDongListActivity.class).setup().get();
        waitUntil(() -> list.findViewById(R.id.tv_bottom) != null);
        click(list.findViewById(R.id.tv_bottom));
        final HuoDongModelListActivity templates = next(list, HuoDongModelListActivity.class);

        final ListView models = templates.findViewById(R.id.listView);
        waitUntil(() -> models.getAdapter().getCount() == 1);
        click(models.getAdapter().getView(0, null, models));

        Intent edit = shadowOf(templates).getNextStartedActivity();
        assertEquals(HuoDongEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("拉新模板", ((HuoDongModel) edit.getSerializableExtra("huoDongModel")).activityTitle);
        assertEquals(true, templates.isFinishing());
    }
}
