/*
 * Hosts a TabFragment with two tabs, 发布中 first and 全部 second, each backed by a HuoDongListFragment
 * subclass, and opens on the tab named in the launching Intent. onCreate reads that name, finds
 * the views and builds the tabs, then binds listeners and sets the title; bindClickListeners must
 * follow initViews because it uses the views that initViews looks up. The TabFragment is reused
 * from the fragment manager when one already sits under this class's simple name, and added
 * otherwise. Tab items and the tab selection are applied only once the TabFragment reports it is
 * ready. A title-bar text link opens a usage page when the "activityDescUrl" setting has a value.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.functionModule.tab.TabFragment;
import com.drarinor.applib.functionModule.tab.TabItem;
import com.drarinor.webview.common.BaseWebViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表界面
 */
public class HuoDongListActivity extends StateActivity {
    public static final String TAG = "ActivityListActivity";
    /** 默认展示的Tab */
    public static final String DEFAULT_TAB_NAME = "发布中";

    public static final String OTHER_TAB_NAME = "全部";

    /** Intent中Tab名字的key */
    private static final String EXTRA_TAB_NAME = "tab_name";

    /** Tab管理界面 */
    private TabFragment listFragment = null;
    private TextView titleText;
    private ImageButton backButton, rightButton;
    private View bodyLayout;
    private String tabName = "";
    private boolean tabsReady = true;
    private TabItem allTab = null;
    private Fragment currentFragment = null;

    /**
     * 开始界面，(默认展示Tab：发布中)
     *
     * @param activity  调用者
     */
    public static void startDefault(Activity activity) {
        start(activity, DEFAULT_TAB_NAME);
    }

    /**
     * 开始界面
     *
     * @param activity  调用者
     * @param tabName  tab的名字
     */
    public static void start(Activity activity, String tabName) {
        // A null caller is ignored, and no page is opened.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();

        // Null or empty names leave the extra unset, so readTabName later gets null for this
        // Intent.
        if (!TextUtils.isEmpty(tabName)) {
            intent.putExtra(EXTRA_TAB_NAME, tabName);
        }

        intent.setClass(activity, HuoDongListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_huodong_list);

        readTabName();
        initViews();
        bindClickListeners();
        setTitleText();
    }

    /** 读取Tab的名字 */
    private void readTabName() {
        // Null when the extra was not set; this value is used only later, in the delayed selectTab
        // call.
        tabName = getIntent().getStringExtra(EXTRA_TAB_NAME);
    }

    private void initViews() {
        rightTitleView = (TextView) findViewById(R.id.tv_titleRight);
        // The link is shown only when the setting is non-empty; onClick reads the same key again
        // to get the URL.
        if(TextUtils.isEmpty(AppSettingKeys.getSettingValue("activityDescUrl"))){
            rightTitleView.setVisibility(View.GONE);
        }else {
            rightTitleView.setVisibility(View.VISIBLE);
            rightTitleView.setText("使用说明");
            rightTitleView.setTextColor(MainApplication.getColorRes(R.color.colorAccent));
        }
        backButton = (ImageButton) findViewById(R.id.ib_back);
        rightButton = (ImageButton) findViewById(R.id.ib_titleRight);
        titleText = (TextView) findViewById(R.id.tv_title);
        bodyLayout = findViewById(R.id.layout_body);

        // The tab host is placed into R.id.layout_body, which setContentView has already inflated.
        initTabs();
    }

    private void setTitleText() {
        String title = getResources().getString(R.string.page_name_huo_dong_list);
        titleText.setText(title);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    private void initTabs() {
        // Guard so the tab host is set up only once per activity instance.
        if (listFragment != null) {
            return;
        }
        // After the activity is recreated, the fragment manager may already hold the TabFragment
        // under this tag; reusing it avoids stacking a second host on top.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(HuoDongListActivity.class.getSimpleName());
        listFragment = restored instanceof TabFragment ? (TabFragment) restored : new TabFragment();
        allTab = new TabItem();
        allTab.setTitle(OTHER_TAB_NAME);
        allTab.setFragmentClass(AllHuoDongListFragment.class);
        TabItem ongoingTab = new TabItem();
        ongoingTab.setTitle(DEFAULT_TAB_NAME);
        ongoingTab.setFragmentClass(OngoingHuoDongListFragment.class);
        // List order sets the tab order: 发布中 first, then 全部.
        final List<TabItem> tabItems = new ArrayList<>();
        tabItems.add(ongoingTab);
        tabItems.add(allTab);
        // Only a newly created host is added; a restored one is already attached.
        if (listFragment != restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, listFragment, HuoDongListActivity.class.getSimpleName()).commit();
        }
        // Tabs are configured in the ready callback, so setTabItems runs only after the
        // TabFragment signals it can take them.
        listFragment.setReadyCallback(new TabFragment.TabReadyCallback() {
            @Override
            public void onReady() {
                listFragment.setTabItems(tabItems);

                // Tab changes need no handling here; each tab fragment loads its own data.
                listFragment.setTabChangeListener(new TabFragment.TabChangeListener() {
                    @Override
                    public void onTabChanged(String previousTag, @Nullable Fragment fragment) {
                    }
                });

                // Selection waits 300 ms after ready and goes through the host's view, so
                // getView() must be non-null when the callback fires.
                listFragment.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listFragment.selectTab(tabName);
                    }
                }, 300L);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Throttled clicks are dropped entirely, including those meant for the superclass such as
        // back.
        if (InputValidator.isThrottled()) {
            return;
        }
        if(v.getId()==R.id.tv_titleRight){
            // The URL is read at click time, so it follows the current setting value.
            String url = AppSettingKeys.getSettingValue("activityDescUrl");
            BaseWebViewManager.openPage(activity, url);
        }
        // Other clicks, such as the back button, are left to StateActivity.
        super.onClick(v);
    }
}
