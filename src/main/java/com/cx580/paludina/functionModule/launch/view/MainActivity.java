package com.cx580.paludina.functionModule.launch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.statistics.AnalyticsHelper;
import com.cx580.paludina.common.ToastActivity;
import com.cx580.paludina.common.support.NetworkChecker;
import com.cx580.paludina.functionModule.launch.task.HomeDataLoader;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.functionModule.update.AppUpdateTask;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.functionModule.userCenter.view.UserCenterPage;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.widget.thirdparty.RadioGroupNest;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ToastActivity implements View.OnClickListener {
    /**
     * 首页
     */
    public static final int TAB_HOME = 1;

    /**
     * 渠道
     */
    public static final int TAB_CHANNEL = 2;

    /**
     * 客户
     */
    public static final int TAB_CUSTOMER = 3;
    /**
     * 统计
     */
    public static final int TAB_STATISTICS = 4;
    /**
     * 管理
     */
    public static final int TAB_MANAGEMENT = 5;

    /**
     * MainActivity是否存在
     */
    public static boolean active;

    /**
     * Starts at -1 so the first switchTab never matches it and always builds a tab.
     */
    private int currentTab = -1;
    private int jumpTab = -1;

    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    private boolean loaded = false;

    private TextView msgCountView;

    /**
     * Set at the end of onCreate; getInstance returns null before any MainActivity has been
     * created.
     */
    private static MainActivity instance;

    private RadioGroupNest tabBar;
    private RadioButton tabChannelButton;
    private RadioButton tabCustomerButton;
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);

        // The transition animation applies only when the caller is an Activity; other contexts
        // start without it.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.common_fade_in,
                    R.anim.common_fade_out);
        }
    }

    public static void startNewTask(Context context) {
        Intent intent = new Intent();
        // NEW_TASK is required when the context is not an Activity, e.g. the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.common_fade_in,
                    R.anim.slide_left_out);
        }
    }

    public static void startWithExtras(Context context, Map<String, Object> extras) {
        // Null extras start nothing.
        if (extras == null) return;

        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only Integer and String values are copied; other types are dropped. "jumpToTab" is
            // read as an int, so it must be passed as an Integer.
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            }
        }

        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.common_fade_in,
                    R.anim.common_fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.adaptStatusBar(this);
        // The layout must be set before initMessageView and setupTabs, because both look up views.
        setContentView(R.layout.activity_main);
        initMessageView();
        setupTabs();
        checkUpdateIfLoggedIn();
        EventBus.getDefault().register(this);
        instance = this;
    }

    private void checkUpdateIfLoggedIn() {
        if (UserSession.isLoggedIn()) {
            checkUpdate();
        }
    }

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, readJumpTab would still read the intent the activity was first
        // created with.
        setIntent(intent);
        // Runs the full setup again: views are looked up and listeners rebound, and another
        // delayed network check is posted.
        setupTabs();
    }

    private void setupTabs() {
        readJumpTab();
        initViews();
        selectDefaultTab();
        bindTabClicks();
    }

    private void readJumpTab() {
        // Defaults to the home tab when the extra is absent.
        jumpTab = getIntent().getIntExtra("jumpToTab", TAB_HOME);
    }

    private void selectDefaultTab() {
        active = true;
        // Only values below TAB_HOME are clamped. Larger values reach the default branches of
        // createFragment and updateTabBar, which use home.
        if (jumpTab < TAB_HOME) { jumpTab = TAB_HOME; }
        // refresh is false so switchTab syncs the radio buttons instead of refreshing the
        // fragment.
        switchTab(jumpTab, false);
    }

    private void checkUpdate() {
        new AppUpdateTask(this).execute();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();

        // The network check runs 500 ms later and is skipped if loaded is true by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loaded) { return; }

                NetworkChecker.checkNetwork(activity);
            }
        }, 500);

        tabBar = (RadioGroupNest) findViewById(R.id.rg_tab_bar);
        tabChannelButton = (RadioButton) findViewById(R.id.rb_tab2);
        tabCustomerButton = (RadioButton) findViewById(R.id.rb_tab3);
    }

    private void bindTabClicks() {
        findViewById(R.id.rb_tab1).setOnClickListener(this);
        findViewById(R.id.rb_tab2).setOnClickListener(this);
        tabCustomerButton.setOnClickListener(this);
        findViewById(R.id.rb_tab4).setOnClickListener(this);
        findViewById(R.id.rb_tab5).setOnClickListener(this);
    }

    public void initMessageView(){
        msgCountView = (TextView)findViewById(R.id.tv_msgCount);
    }

    private void switchTab(int tab, boolean refresh) {
        // Selecting the current tab is a no-op, so the refresh in onClick happens only on an
        // actual change of tab.
        if (currentTab == tab
                || fragmentManager == null) return;

        fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏所有子tab
        if (fragmentManager.getFragments() != null
                && fragmentManager.getFragments().size() != 0) {
            for(Fragment f : fragmentManager.getFragments()) {
                if (f != null) {
                    fragmentTransaction.hide(f);
                }
            }
        }

        // 如果当前页Fragment未创建，则创建并在Activity中添加
        BaseTabFragment fragment = (BaseTabFragment)
                fragmentManager.findFragmentByTag(String.valueOf(tab));
        if (fragment == null) {
            fragment = createFragment(tab);
            fragmentTransaction.add(
                    R.id.fl_containerFragment,
                    fragment,
                    String.valueOf(tab));
        }

        if (tab == TAB_CUSTOMER) {
            for (Fragment f : fragmentManager.getFragments()) {
                if(f != null
                        && f instanceof UserCenterPage) {
                    fragmentTransaction.show(f);
                }
            }
        }

        // Home and channel tabs get a transparent status bar; all other tabs use the status_bar
        // color.
        if (tab != TAB_HOME
                && tab != TAB_CHANNEL) {
            AppUtils.setStatusBarColor(
                    this,
                    getResources().getColor(R.color.status_bar));
        } else {
            AppUtils.setStatusBarColor(
                    this,
                    getResources().getColor(R.color.transparent));
        }

        // A click has already checked its radio button, so only a switch made in code needs
        // updateTabBar.
        if (refresh) {
            fragment.refresh();
        } else {
            updateTabBar(tab);
        }
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Updated only when the switch went through; the early return leaves the old value.
        currentTab = tab;
    }

    @SuppressWarnings("unchecked")
    public <T> T findFragment(int tab, Class<T> fragmentClass) {
        // FragmentManager未初始化时先获取
        if (BaseTabFragment.class.isAssignableFrom(fragmentClass)) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            return (T) fragmentManager.findFragmentByTag(String.valueOf(tab));
        }
        return null;
    }

    private void updateTabBar(int tab) {
        // currentTab is -1 until the first switch, so onResume before then checks the home button
        // through the default branch.
        switch (tab) {
            case TAB_HOME:
                tabBar.check(R.id.rb_tab1);
                break;
            case TAB_CHANNEL:
                tabBar.check(R.id.rb_tab2);
                break;
            case TAB_CUSTOMER:
                tabBar.check(R.id.rb_tab3);
                break;
            case TAB_STATISTICS:
                tabBar.check(R.id.rb_tab4);
                break;
            case TAB_MANAGEMENT:
                tabBar.check(R.id.rb_tab5);
                break;
            default:
                tabBar.check(R.id.rb_tab1);
                break;
        }
    }

    private BaseTabFragment createFragment(int tab) {
        BaseTabFragment fragment;
        switch (tab) {
            case TAB_HOME:
                fragment = new HomeFragment();
                break;
            case TAB_CHANNEL:
                fragment = new Tab2Fragment();
                break;
            case TAB_CUSTOMER:
                fragment = new Tab3Fragment();
                break;
            case TAB_STATISTICS:
                fragment = new Tab4Fragment();
                break;
            case TAB_MANAGEMENT:
                fragment = new MineFragment();
                break;
            default:
                fragment = new HomeFragment();
        }

        return fragment;
    }

    @Override
    public boolean interceptBack() {
        // Returning true consumes every back press, so the default back handling never runs here.
        HomeDataLoader.showAlertDialog(this);

        // 返回值是"是否已处理返回键事件"
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the checked button with currentTab when the activity returns to the front.
        updateTabBar(currentTab);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventMessage event) {
        if (event == null) { return; }

        switch (event.action) {
            case UPDATE_CHANNEL_UNREAD_COUNT:
                // update to unread number
                String counts = event.data.toString();
                AppUtils.setBadgeText(msgCountView, counts);
                break;
            case LOGIN:
                final FlagPair pair = (FlagPair) event.data;
                // Clears the cached home values left over from the previous account before the
                // reload below.
                HomeFragment.orderTotalIncome = null;
                HomeFragment.unreadMessageCount = "";
                // The subscriber already runs on the main thread, so runOnUiThread runs this at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeFragment home = findFragment(TAB_HOME, HomeFragment.class);
                        // home is null if the home tab was never created; then no data is loaded,
                        // but the badge is still cleared.
                        if (pair.flagOne && home != null) {
                            home.loadHomeData();
                            home.loadMenus();

                            if (pair.flagTwo) {
                                home.reloadStore();
                            }
                        }

                        AppUtils.setBadgeText(msgCountView, "");
                    }
                });
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        active = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public int getCurrentTab(){
        return currentTab;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_tab1) {
            switchTab(TAB_HOME, true);
            AnalyticsHelper.trackEventByResId(R.string.event_Navigation_Home);
        } else if (id == R.id.rb_tab2) {
            // On a denied permission, re-checking the current tab's button stops the clicked
            // button from staying checked.
            boolean hasPermission = PermissionManager.hasPermission("viewChannel");
            if (hasPermission) {
                switchTab(TAB_CHANNEL, true);
                AnalyticsHelper.trackEventByResId(R.string.event_Navigation_Channel);
            } else {
                updateTabBar(currentTab);
            }
        } else if (id == R.id.rb_tab3) {
            boolean hasPermission = PermissionManager.hasPermission("viewCustomer");
            if (hasPermission) {
                switchTab(TAB_CUSTOMER, true);
                AnalyticsHelper.trackEventByResId(R.string.event_Navigation_Customer);
            } else {
                updateTabBar(currentTab);
            }
        } else if (id == R.id.rb_tab4) {
            boolean hasPermission = PermissionManager.hasPermission("viewStatistic");
            if (hasPermission) {
                switchTab(TAB_STATISTICS, true);
                AnalyticsHelper.trackEventByResId(R.string.event_Navigation_Statistics);
            } else {
                updateTabBar(currentTab);
            }
        } else if (id == R.id.rb_tab5) {
            boolean hasPermission = PermissionManager.hasPermission("manageMent");
            if (hasPermission) {
                switchTab(TAB_MANAGEMENT, true);
                AnalyticsHelper.trackEventByResId(R.string.event_Navigation_Management);
            } else {
                updateTabBar(currentTab);
            }
    }
}}
