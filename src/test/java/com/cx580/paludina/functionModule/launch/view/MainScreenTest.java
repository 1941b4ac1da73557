/*
 * Drives the signed-in home screen under Robolectric against TestBackend. setUp loads the app
 * settings, signs in and builds MainActivity. Each test then taps tabs, grid menus, tiles or
 * dialogs and checks the activity intent started, the toast shown or the text on screen.
 * signInHome empties the intents the login queued, then waits until a PermissionWatcher on the
 * default EventBus has counted one more permission event, so a home is ready before a test touches
 * it. Helpers share the main field and the application's shadow, and each read of the shadow's
 * started-activity queue consumes that entry.
 */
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
import android.widget.GridView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.functionModule.appSetting.AppSettingLoader;
import com.cx580.paludina.functionModule.car.view.AddCarTakePhotoActivity;
import com.cx580.paludina.functionModule.huoDong.view.HuoDongListActivity;
import com.cx580.paludina.functionModule.messageCenter.view.MessageCenterActivity;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.pay.GatherMoneyActivity;
import com.cx580.paludina.functionModule.payment.PayTypeListActivity;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.functionModule.scan.SelectWayToVerifyTicketActivity;
import com.cx580.paludina.functionModule.serviceItem.ServiceItemListActivity;
import com.cx580.paludina.functionModule.staff.view.StaffListActivity;
import com.cx580.paludina.functionModule.userCenter.task.AccountApi;
import com.cx580.paludina.functionModule.userCenter.view.MemberEditActivity;
import com.drarinor.applib.callback.LoadCallback;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.webview.CommonCxWebViewActivity;
import com.drarinor.webview.common.IntentKeys;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a signed-in user: its tabs (each tapped), its home menus by role, and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Counts the permission answers the app has stored (PermissionLoader posts one event after each). */
    public static class PermissionWatcher {
        /**
         * Number of PERMISSIONS_INFO_CHANGE events seen so far. signInHome compares it before and
         * after building a home, and it only grows during a test.
         */
        int stored;

        @Subscribe
        public void onEvent(EventMessage event) {
            // Other actions posted on the same bus are ignored, so only permission changes move
            // the count.
            if (event.action == EventAction.PERMISSIONS_INFO_CHANGE) stored++;
        }
    }

    /**
     * One watcher serves the whole test; tearDown unregisters it so it does not stay subscribed on
     * the default bus after the test.
     */
    private final PermissionWatcher permissions = new PermissionWatcher();
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start();
        // Registered before the first sign-in so that the permission event from setUp's own home
        // is counted.
        EventBus.getDefault().register(permissions);
        AppSettingLoader.startLoading(); // as the splash does
        // Sign-in and home both run after the settings have finished loading, in the order the
        // splash gives them.
        UiWait.await(() -> !AppSettingLoader.loading);
        // Every test starts with the default account's home in main. Tests that need another role
        // or other backend state sign in again and replace it.
        main = signInHome(TestBackend.ACCOUNT, TestBackend.PASSWORD);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(permissions);
    }

    /** Signs in as the login screen does, opens home and waits until it has stored the role's permissions. */
    private MainActivity signInHome(String account, String password) throws Exception {
        // The LoadCallback is empty; completion is detected by polling the task's inProgress flag
        // instead.
        AccountApi.login(account, password, new LoadCallback() { }); // the login screen's call
        UiWait.await(() -> !AccountApi.LoginTask.inProgress);
        // Empties the started-activity queue completely, so later reads such as nextStarted only
        // see intents caused by the test's own taps.
        while (shadowOf(app).getNextStartedActivity() != null) { } // the home the app asks for on an account change
        // The baseline is taken after the login, so only the event from the home built next can
        // satisfy the wait.
        final int before = permissions.stored;
        // setup() takes the activity through create, start and resume.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        UiWait.await(() -> permissions.stored > before);
        return home;
    }

    /** Taps the cell of the home grid titled title. */
    private static void tapMenu(MainActivity home, String title) throws Exception {
        GridView grid = home.findViewById(R.id.gridView);
        // Waits for the title first because the grid fills only after its menu data arrive; the
        // cell is then looked up again.
        UiWait.await(() -> findText(grid, title) != null);
        View cell = findText(grid, title);
        while (cell.getParent() != grid) cell = (View) cell.getParent();
        // The climb stops at the grid's direct child, so the click lands on the whole cell rather
        // than on the label inside it.
        cell.performClick();
    }

    private Intent nextStarted() throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals. Reading the intent removes it from the queue.
        final Intent[] next = new Intent[1];
        UiWait.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Each step sleeps 20 ms of real time so background work can progress, then advances the main
     * looper's clock by 100 ms and runs what falls due. run(5) therefore covers about 100 ms of
     * real time and 500 ms of looper time.
     */
    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Returns the class name of the activity the tap started, or null if none was queued; either
     * way the started intent is consumed.
     */
    private String tap(View view) throws InterruptedException {
        Thread.sleep(650); // taps closer than 600 ms apart are dropped
        view.performClick();
        run(5);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Depth-first search from v. It returns the first TextView that isShown and whose text equals
     * text exactly, so views on hidden tabs or in gone layouts are skipped. It returns null when
     * nothing matches.
     */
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
        // The result of tap is ignored here; the tab switch is checked through the page title
        // instead.
        tap(main.findViewById(id));
        UiWait.await(() -> title() != null);
        return title();
    }

    /**
     * Looks only at the direct children of the fragment container and returns the first one whose
     * tv_title is shown, so a hidden tab page with its own title does not count. It returns null
     * until the tapped page is visible.
     */
    private String title() {
        ViewGroup tabs = main.findViewById(R.id.fl_containerFragment);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.isShown()) return title.getText().toString();
        }
        return null;
    }

    /**
     * All texts under the window's decor view as one string, for contains checks.
     */
    private String shown() {
        return UiWait.texts(main.getWindow().getDecorView());
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        // The backend's mchPermission value is changed first and the user signs in again, because
        // setUp's home was built with the previous value.
        TestBackend.server().setMeta("mchPermission", "2");
        main = signInHome(TestBackend.ACCOUNT, TestBackend.PASSWORD);
        assertEquals("管理", tapTab(R.id.rb_tab5));
        UiWait.await(() -> findText(main.getWindow().getDecorView(), "车服一号店") != null);
        assertNotNull(findText(main.getWindow().getDecorView(), "车服一号店"));
        assertNull(findText(main.getWindow().getDecorView(), "返回"));
        // With mchPermission at "2", tv_HighVersion is expected to be visible and layout_knowFuFei
        // hidden.
        assertTrue(main.findViewById(R.id.tv_HighVersion).isShown());
        assertFalse(main.findViewById(R.id.layout_knowFuFei).isShown());

        // Back to the first tab, whose page holds the home grid.
        tap(main.findViewById(R.id.rb_tab1));
        assertTrue(main.findViewById(R.id.gridView).isShown());
    }

    @Test
    public void eachHomeMenuOpensItsScreen() throws Exception {
        // Base of the web pages the app opens. Web rows expect their URL extra to be this base
        // plus a page name.
        String h5 = TestBackend.server().baseUrl() + "/h5/";
        // Each row holds a grid title and the activity expected to start. Rows for web pages also
        // hold the URL expected under URL_KEY.
        String[][] menus = {
                {"收款", GatherMoneyActivity.class.getName()},
                {"员工管理", StaffListActivity.class.getName()},
                {"扫码收银", SelectWayToVerifyTicketActivity.class.getName()},
                {"结算方式", PayTypeListActivity.class.getName()},
                {"基本服务", ServiceItemListActivity.class.getName()},
                {"营销工具", HuoDongListActivity.class.getName()},
                {"客户消息", MessageCenterActivity.class.getName()},
                {"查询违章", AddCarTakePhotoActivity.class.getName()},
                {"渠道管理", CommonCxWebViewActivity.class.getName(), h5 + "newChannelManager"},
                {"门店推广", CommonCxWebViewActivity.class.getName(), h5 + "storePromotion"}};
        for (String[] menu : menus) {
            tapMenu(main, menu[0]);
            Intent next = nextStarted();
            // The title is the assertion message, so a failure names its row. nextStarted consumed
            // this row's intent, so the next row waits for a fresh one.
            assertEquals(menu[0], menu[1], next.getComponent().getClassName());
            // Only the two web rows have a third entry.
            if (menu.length > 2) assertEquals(menu[2], next.getStringExtra(IntentKeys.URL_KEY));
        }
    }

    @Test
    public void eachHomeTileOpensThePageItsSettingNames() throws Exception {
        // tiles and pages are parallel arrays: index i pairs a tile with the page name appended to
        // /h5/. For example, layout_banka pairs with orderIncomeList.
        int[] tiles = {R.id.layout_todayIncome, R.id.layout_todayReception, R.id.layout_banka, R.id.layout_recharge, R.id.tv_bankaTop};
        String[] pages = {"statisticalIncome", "todayReception", "orderIncomeList", "recharge", "buyCardVoucher"};
        for (int i = 0; i < tiles.length; i++) {
            // Pauses so the click is not dropped as too close to the previous one.
            UiWait.pauseBeforeClick();
            main.findViewById(tiles[i]).performClick();
            Intent next = nextStarted();
            assertEquals(pages[i], CommonCxWebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(TestBackend.server().baseUrl() + "/h5/" + pages[i], next.getStringExtra(IntentKeys.URL_KEY));
        }
    }

    @Test
    public void aGuardedMenuOpensForTheManagerAndIsRefusedForTheTechnician() throws Exception {
        tapMenu(main, "员工管理"); // needs userManage, which the manager's role (店长) has
        assertEquals(StaffListActivity.class.getName(), nextStarted().getComponent().getClassName());

        MainActivity technician = signInHome("13900000001", "654321"); // 李师傅, role 技师
        tapMenu(technician, "员工管理");
        // The refusal is a toast with PermissionManager's shared text. No activity is queued,
        // because signInHome emptied the queue before this tap.
        UiWait.await(() -> PermissionManager.NO_PERMISSION_TOAST.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PermissionManager.NO_PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // One back press must not finish the activity; it shows a dialog instead.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customersTabListsMembersAndAddsOne() throws Exception {
        // tapTab returns the shown page title, which identifies the tab.
        assertEquals("客户", tapTab(R.id.rb_tab3));
        // Waits for one member from the backend's list, then checks that a second one is also
        // listed.
        UiWait.await(() -> shown().contains("赵六"));
        assertTrue(shown().contains("张三"));
        assertNull(findText(main.getWindow().getDecorView(), "返回"));

        UiWait.pauseBeforeClick();
        // The intent is read right after the click without waiting, so the editor must start
        // synchronously in the click handler.
        findText(main.getWindow().getDecorView(), "添加").performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MemberEditActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void statisticsTabExportsTheChosenRangeAsALink() throws Exception {
        ComponentName browser = new ComponentName("browser", "Browser"); // the device has a browser
        // The filter accepts VIEW intents for http links in the default category, so the exported
        // link resolves to the registered browser activity.
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        assertEquals("统计", tapTab(R.id.rb_tab4));

        UiWait.pauseBeforeClick();
        findText(main.getWindow().getDecorView(), "导出数据").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColumnView start = dialog.findViewById(R.id.cv_startDate);
        ColumnView end = dialog.findViewById(R.id.cv_endDate);
        // Today's date in the yyyy-MM-dd form the dialog's fields hold, taken from the device
        // clock.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());

        // An empty start date is refused with a toast, and the dialog stays open.
        start.setTextRight("");
        dialog.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Both ends are set to today, so the backend must record startTime as that same string for
        // the export command.
        start.setTextRight(today);
        end.setTextRight(today);
        UiWait.pauseBeforeClick();
        dialog.findViewById(R.id.btn_next).performClick();
        Intent opened = nextStarted();
        assertEquals(today, TestBackend.server().lastParams("tianluo.count.excel.export").get("startTime").getAsString());
        // the share stand-in has no client, so the shared link opens in the browser
        String link = opened.getDataString();
        assertTrue(link, link.startsWith(TestBackend.server().baseUrl()));
        // The link is fetched over HTTP from TestBackend, and the file must contain the known test
        // row text.
        String file = new String(new URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(file, file.contains("粤B12345"));
    }

    @Test
    public void channelTabShowsTheOpenPageWhenTheAnswerIsCached() throws Exception {
        tapMenu(main, "渠道管理"); // asks whether a channel is open, and keeps the answer
        // Consumes the web page the menu opened; only the cached answer matters here.
        nextStarted();
        assertEquals("渠道", tapTab(R.id.rb_tab2));
        WebView web = main.findViewById(R.id.wv);
        // Waits until the tab's WebView has loaded a URL, then checks that it ends with the
        // channel manager page's path.
        UiWait.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/h5/newChannelManager"));
    }
}
