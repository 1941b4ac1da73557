/*
 * Shows a channel-management web page whose URL depends on whether a channel is open. The page
 * starts on the "channel not open" URL. loadChannelUrl then asks StoreController.checkChannelOpen,
 * using the member flag, and swaps the page when the answer maps to a different URL. The check
 * runs when the view is created, on each refresh after that, and on every LOGIN event, which first
 * updates isMember from the event's FlagPair.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.webview.WebViewFragment;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.CxWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 渠道管理 网页 标签页
 */

public class Tab2Fragment extends BaseTabFragment {

    public static final String SUB_FRAGMENT_TAG = "tab2_sub_fragment_tag";    //tab2_sub_fragment_tag
    /**
     * Member flag passed to the channel check; it stays false until a LOGIN event supplies
     * FlagPair.flagTwo.
     */
    private boolean isMember = false;
    private WebViewFragment channelWebFragment = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(getResources().getString(R.string.page_name_tab2));
    }

    @Override
    public void refresh() {
        super.refresh();
        // Before the view exists there is no web child to reload, so refresh does nothing beyond
        // the base class.
        if (!viewCreated) return;
        loadChannelUrl();
        if (channelWebFragment != null) {
            channelWebFragment.onResume();
        }
    }

    private void loadChannelUrl() {
        StoreController.checkChannelOpen(isMember, new LoadCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                Result result = (Result) data;
                // Only a successful Result goes on, and its data must be a Boolean for the cast
                // below.
                if (result == null || !result.success) return;
                boolean channelOPen = (boolean) result.data;
                String url = setStatusBarDark(channelOPen);
                // Reloads only when the URL differs from the page already shown, so refreshes with
                // an unchanged channel state keep the current page.
                if (channelWebFragment != null && !url.equals(channelWebFragment.getUrl())) {
                    channelWebFragment.reloadUrl(url);
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage event) {
        if (event == null) return;

        switch (event.action) {
            case LOGIN:
                // event.data is expected to be a FlagPair; its flagTwo becomes the member flag for
                // this and every later check.
                isMember = ((FlagPair) event.data).flagTwo;
                //登录获取 时检测一次
                loadChannelUrl();
                break;
        }
    }


    private String setStatusBarDark(boolean channelOPen) {
        String url = channelOPen ? AppSettingKeys.getSettingValue("newChannelManagerUrl")
                : AppSettingKeys.getSettingValue("channelNoOpen");
        url = BaseWebViewManager.replaceHost(url);
        return url;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab2, containerLayout);
        initTitleBar(rootView);

        //隐藏 包内自有 标题栏
        View layoutTitle = rootView.findViewById(R.id.layout_title);
        layoutTitle.setVisibility(View.GONE);

        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        // commitNow attaches the child synchronously, so channelWebFragment is in place before the
        // check's callback compares and reloads URLs.
        channelWebFragment = WebViewFragment.newInstance(setStatusBarDark(false), pageConfig, true);
        getChildFragmentManager().beginTransaction().replace(R.id.layout_container, channelWebFragment, SUB_FRAGMENT_TAG).commitNow();
        loadChannelUrl();

        //监听 事件通知
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so each created view registers once and
        // unregisters once.
        EventBus.getDefault().unregister(this);
    }


}
