package com.cx580.paludina.functionModule.messageCenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.ToastActivity;
import com.cx580.paludina.functionModule.launch.view.MainActivity;
import com.cx580.paludina.functionModule.messageCenter.model.Message;
import com.cx580.paludina.functionModule.messageCenter.model.MessageListTask;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.drarinor.applib.functionModule.tab.TabFragment;
import com.drarinor.applib.functionModule.tab.TabItem;
import com.drarinor.applib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息中心
 */
public class MessageCenterActivity extends ToastActivity {

    public static final String TAG = "MessageCenterActivity";
    public static final String TAB_USER_MESSAGE = "用户消息";
    public static final String TAB_SERVICE_MESSAGE = "服务消息";
    private static final String TAB_NAME_EXTRA = "tab_name";
    private View bodyLayout;
    private ImageButton backButton;
    private ImageButton rightButton;
    private TextView titleView;

    // tab栏
    private TabFragment tabFragmentContainer = null;
    private String tabName = "";
    private boolean firstLoad = true;
    private TabItem serviceTab = null;//服务消息tab
    private Fragment currentFragment = null;//当前选中的tab

    public static void start(Activity activity) {
        start(activity, TAB_USER_MESSAGE);
    }

    public static void start(Activity activity, String tabName) {
        if (activity == null) return;
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(tabName)) {
            intent.putExtra(TAB_NAME_EXTRA, tabName);
        }
        intent.setClass(activity, MessageCenterActivity.class);
        activity.startActivity(intent);
    }

    public static void start(Context context, String tabName) {
        if (context == null) return;
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(tabName)) {
            intent.putExtra(TAB_NAME_EXTRA, tabName);
        }
        intent.setClass(context, MessageCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_center);
        readTabName();
        initViews();
        setListeners();
        initData();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // MessageCenterLauncher reuses this screen (SINGLE_TOP); the chat tab reads the push extras from it.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消绑定
        EventBus.getDefault().unregister(this);
    }

    private void readTabName() {
        tabName = getIntent().getStringExtra(TAB_NAME_EXTRA);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        rightButton = (ImageButton) findViewById(R.id.ib_titleRight);
        titleView = (TextView) findViewById(R.id.tv_title);
        bodyLayout = findViewById(R.id.layout_body);

        setupTabs();
    }

    private void initData() {
        String title = getResources().getString(R.string.page_name_message_manager);
        titleView.setText(title);

        //获取消息列表
        MessageListTask.start();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /*
     * 初始化TAB
     */
    private void setupTabs() {
        if (tabFragmentContainer == null) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG);
            tabFragmentContainer = restored instanceof TabFragment ? (TabFragment) restored : new TabFragment();

            // 用户消息列表
            final TabItem conversationTab = new TabItem();
            conversationTab.setTitle(TAB_USER_MESSAGE);
            conversationTab.setFragmentClass(ConversationListFragment.class);

            // 服务消息
            serviceTab = new TabItem();
            serviceTab.setTitle(TAB_SERVICE_MESSAGE);
            serviceTab.setFragmentClass(ServiceMessageFragment.class);

            // 实例化tabs
            final List<TabItem> tabs = new ArrayList<>();
            tabs.add(conversationTab);
            tabs.add(serviceTab);

            if (tabFragmentContainer != restored) {
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.layout_body, tabFragmentContainer, TAG);
                ft.commit();
            }

            // once tabFragment is ready, set tabs to show and set a change listener.
            tabFragmentContainer.setReadyCallback(new TabFragment.TabReadyCallback() {
                @Override
                public void onReady() {
                    tabFragmentContainer.setTabItems(tabs);
                    tabFragmentContainer.setTabChangeListener(new TabFragment.TabChangeListener() {
                        @Override
                        public void onTabChanged(String title, @Nullable Fragment fragment) {
                            currentFragment = fragment;
                            if (fragment instanceof ServiceMessageFragment) {
                                if (!firstLoad) {
                                    ((ServiceMessageFragment) fragment).markAllRead();
                                } else {
                                    firstLoad = false;
                                }

                            } else if (fragment instanceof ConversationListFragment) {
                                if (!firstLoad && serviceTab.isRedDotShown()) {
                                    serviceTab.hideRedDot();
                                    tabFragmentContainer.refreshTabs();
                                }
                            }
                        }
                    });
                    tabFragmentContainer.getView().postDelayed(new Runnable() {
                        public void run() {
                            tabFragmentContainer.selectTab(tabName);
                        }
                    }, 300);
                }
            });
        }
    }

    /**
     * 收到消息列表后，若有未读消息则在服务消息tab上显示红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageListEvent(EventMessage message) {
        if (message == null) {
            return;
        }

        switch (message.action) {
            case GET_MESSAGE_LIST_SUCCESS: {
                List<Message> messages = (List<Message>) message.data;
                boolean hasUnreadMessage = false;
                for (Message msg : messages) {
                    if (!msg.isRead()) {
                        hasUnreadMessage = true;
                        break;
                    }
                }
                if (hasUnreadMessage) {
                    serviceTab.showRedDot();
                    tabFragmentContainer.refreshTabs();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (InputValidator.isThrottled()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ib_titleRight:
                break;

            case R.id.ib_back: {
                interceptBack();
                break;
            }
        }

        super.onClick(v);
    }

    @Override
    public boolean interceptBack() {
        //返回首页
        MainActivity.start(this);
        //在返回之前，将信息类型标记为已读
        if (currentFragment instanceof ServiceMessageFragment)
            ((ServiceMessageFragment) currentFragment).markAllRead();
        finishAndReturn();
        return true;
    }

    private void finishAndReturn() {
        if (AppUtils.isActivityAlive(this)) {
            this.finish();
        }
    }
}
