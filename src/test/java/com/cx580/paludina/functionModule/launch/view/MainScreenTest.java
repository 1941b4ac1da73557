package com.cx580.paludina.functionModule.launch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.functionModule.appSetting.AppSettingLoader;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.userCenter.task.AccountApi;
import com.cx580.paludina.functionModule.userCenter.view.MemberEditActivity;
import com.drarinor.applib.callback.LoadCallback;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a signed-in user: its tabs (each tapped), and leaving. */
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
        AppSettingLoader.startLoading(); // as the splash does
        UiWait.await(() -> !AppSettingLoader.loading);
    }

    private void openMain() throws Exception {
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

    /** Taps a tab and returns the title its page shows. */
    private String tapTab(int id) throws Exception {
        tap(main.findViewById(id));
        UiWait.await(() -> title() != null);
        return title();
    }

    private String title() {
        ViewGroup tabs = main.findViewById(R.id.fl_containerFragment);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.isShown()) return title.getText().toString();
        }
        return null;
    }

    private String shown() {
        return UiWait.texts(main.getWindow().getDecorView());
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        TestBackend.server().setMeta("mchPermission", "2");
        openMain();
        assertEquals("管理", tapTab(R.id.rb_tab5));
        UiWait.await(() -> findText(main.getWindow().getDecorView(), "车服一号店") != null);
        assertNotNull(findText(main.getWindow().getDecorView(), "车服一号店"));
        assertNull(findText(main.getWindow().getDecorView(), "返回"));
        assertTrue(main.findViewById(R.id.tv_HighVersion).isShown());
        assertFalse(main.findViewById(R.id.layout_knowFuFei).isShown());

        tap(main.findViewById(R.id.rb_tab1));
        assertTrue(main.findViewById(R.id.gridView).isShown());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        openMain();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customersTabListsMembersAndAddsOne() throws Exception {
        openMain();
        assertEquals("客户", tapTab(R.id.rb_tab3));
        UiWait.await(() -> shown().contains("赵六"));
        assertTrue(shown().contains("张三"));
        assertNull(findText(main.getWindow().getDecorView(), "返回"));

        UiWait.pauseBeforeClick();
        findText(main.getWindow().getDecorView(), "添加").performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MemberEditActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void statisticsTabExportsTheChosenRangeAsALink() throws Exception {
        ComponentName browser = new ComponentName("browser", "Browser"); // the device has a browser
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        openMain();
        assertEquals("统计", tapTab(R.id.rb_tab4));

        UiWait.pauseBeforeClick();
        findText(main.getWindow().getDecorView(), "导出数据").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColumnView start = dialog.findViewById(R.id.cv_startDate);
        ColumnView end = dialog.findViewById(R.id.cv_endDate);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());

        start.setTextRight("");
        dialog.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        start.setTextRight(today);
        end.setTextRight(today);
        UiWait.pauseBeforeClick();
        dialog.findViewById(R.id.btn_next).performClick();
        Intent[] opened = new Intent[1];
        UiWait.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(today, TestBackend.server().lastParams("tianluo.count.excel.export").get("startTime").getAsString());
        // the share stand-in has no client, so the shared link opens in the browser
        String link = opened[0].getDataString();
        assertTrue(link, link.startsWith(TestBackend.server().baseUrl()));
        String file = new String(new URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(file, file.contains("粤B12345"));
    }

    @Test
    public void channelTabShowsTheOpenPageWhenTheAnswerIsCached() throws Exception {
        openMain();
        AtomicBoolean open = new AtomicBoolean();
        StoreController.checkChannelOpen(true, new LoadCallback() { // as the home 渠道管理 menu asks
            @Override
            public void onSuccess(Object o) {
                open.set(true);
            }
        });
        UiWait.await(open::get);
        assertEquals("渠道", tapTab(R.id.rb_tab2));
        WebView web = main.findViewById(R.id.wv);
        UiWait.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/h5/newChannelManager"));
    }
}
