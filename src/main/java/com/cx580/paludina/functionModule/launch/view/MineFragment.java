/*
 * Builds the management tab. It shows a store summary, review and service counts, version labels,
 * and entry rows that open native screens or web pages. onCreate sets the page name before the
 * base view is built. onViewCreated inflates the tab content into the base container, looks up
 * views, binds clicks, wires the title bar and registers on EventBus; onDestroyView unregisters
 * it. The store header refreshes on each resume and on store-change events. Counts load on
 * refresh() and after a successful login event, and permission-dependent labels update on
 * permission-change events. Clicks are throttled, and each row checks a named permission before
 * opening anything.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.launch.model.ManagerVO;
import com.cx580.paludina.functionModule.launch.task.ManagerLoader;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.view.StoreEditActivity;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.cx580.paludina.statistics.AnalyticsHelper;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.image.ImageLoader;
import com.drarinor.webview.common.BaseWebViewManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseTabFragment implements View.OnClickListener {
    private ColumnView platformColumn;
    private ColumnView bindCjsColumn;
    private ColumnView serviceManagerColumn;
    private ColumnView evaluateColumn;
    private View storeLayout;
    private View versionDescLayout;
    private TextView storeInfoText;
    private TextView storeNameText;
    private TextView versionText;
    private ImageView storeImage;
    /**
     * Label shown in place of versionText and the version-description row for the mch permission
     * type.
     */
    private TextView highVersionText;

    public MineFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before BaseTabFragment.onCreateView runs, because that method reads title to
        // set isFirstTab.
        setPageName(getResources().getString(R.string.page_name_tab5));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With a non-null root and no attach flag, inflate attaches the layout to containerLayout
        // and returns containerLayout itself, so later findViewById calls search the container's
        // subtree, title-bar views included.
        View contentView = inflater.inflate(R.layout.fragment_tab5, containerLayout);
        initViews(contentView);
        bindClickListeners(contentView);
        initTitleBar(contentView);
        // EventBus rejects a second registration of the same subscriber, so this must stay paired
        // with the unregister in onDestroyView, which matches a recreated view.
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View contentView) {
        bindCjsColumn = (ColumnView) contentView.findViewById(R.id.cv_bindCJS);
        // The row is shown only when the app setting enables binding; a GONE row cannot be tapped
        // even though a listener is bound later.
        if (AppSettingKeys.isBindCjsEnabled()) {
            bindCjsColumn.setVisibility(View.VISIBLE);
        } else {
            bindCjsColumn.setVisibility(View.GONE);
        }
        platformColumn = (ColumnView) contentView.findViewById(R.id.cv_platform);
        serviceManagerColumn = (ColumnView) contentView.findViewById(R.id.cv_serviceManager);
        evaluateColumn = (ColumnView) contentView.findViewById(R.id.cv_evaluate);
        // The platform-cooperation row follows its own setting in the same way.
        if (AppSettingKeys.isTerraceManEnabled()) {
            platformColumn.setVisibility(View.VISIBLE);
        } else {
            platformColumn.setVisibility(View.GONE);
        }
        storeLayout = contentView.findViewById(R.id.layout_store);
        versionDescLayout = contentView.findViewById(R.id.layout_knowFuFei);
        versionText = (TextView) contentView.findViewById(R.id.tv_version);
        highVersionText = (TextView) contentView.findViewById(R.id.tv_HighVersion);
        storeInfoText = (TextView) contentView.findViewById(R.id.tv_storeInfo);
        storeNameText = (TextView) contentView.findViewById(R.id.tv_storeName);
        storeImage = (ImageView) contentView.findViewById(R.id.iv_storeSmallImage);

        // Only these two rows get the left text size 16; the other rows keep the size from the
        // layout.
        serviceManagerColumn.setTextLeftSize(16);
        evaluateColumn.setTextLeftSize(16);
        // Applies the permission state once at creation; PERMISSIONS_INFO_CHANGE events re-apply
        // it later.
        updatePermissionVisibility();
    }

    private void updatePermissionVisibility() {
        // The two cases are exclusive: the mch type shows only the high-version label, and any
        // other type shows the version text and the description row.
        if (PermissionManager.isMchPermissionType()) {
            highVersionText.setVisibility(View.VISIBLE);
            versionText.setVisibility(View.GONE);
            versionDescLayout.setVisibility(View.GONE);
        } else {
            highVersionText.setVisibility(View.GONE);
            versionText.setVisibility(View.VISIBLE);
            versionDescLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners(View contentView) {
        contentView.findViewById(R.id.cv_share).setOnClickListener(this);
        contentView.findViewById(R.id.cv_platform).setOnClickListener(this);
        // Uses fields already looked up in initViews; the other rows are looked up again here by
        // id.
        bindCjsColumn.setOnClickListener(this);
        contentView.findViewById(R.id.cv_serviceManager).setOnClickListener(this);
        contentView.findViewById(R.id.cv_setting).setOnClickListener(this);
        contentView.findViewById(R.id.cv_evaluate).setOnClickListener(this);
        contentView.findViewById(R.id.layout_store).setOnClickListener(this);
        contentView.findViewById(R.id.cv_baseManage).setOnClickListener(this);
        versionDescLayout.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Base refresh runs first so isFirstTab is current, then the counts reload asynchronously.
        loadManagerCounts();
    }

    private void loadManagerCounts() {
        // The callback writes straight into the column views. A failed result (success false)
        // leaves the previous right-hand texts unchanged.
        ManagerLoader.loadManagerInfo(new LoadCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                Result apiResult = (Result) result;
                if (apiResult.success) {
                    ManagerVO vo = (ManagerVO) apiResult.data;
                    // The fallback passed to castInt is 0. For example, a count of 3 gives
                    // commentNum 3, which is formatted through strip_format and shown in red; a
                    // count of 0 or the fallback shows the no-reviews placeholder in grey #ABABAB.
                    int commentNum = CastUtils.castInt(vo.commentCount, 0);
                    if (commentNum < 1) {
                        evaluateColumn.setTextRight("暂无评价");
                        evaluateColumn.setTextRightColor("#ABABAB");
                    } else {
                        // Concatenating with an empty string turns the int into the string
                        // argument that the format resource takes.
                        evaluateColumn.setTextRight(getString(R.string.strip_format, commentNum + ""));
                        evaluateColumn.setTextRightColor("#FF4444");
                    }

                    // The product count follows the same rule: below 1 gives the grey placeholder,
                    // otherwise the number is formatted with item_format and shown in red.
                    int productNum = CastUtils.castInt(vo.productCount, 0);
                    if (productNum < 1) {
                        serviceManagerColumn.setTextRight("暂无服务");
                        serviceManagerColumn.setTextRightColor("#ABABAB");
                    } else {
                        serviceManagerColumn.setTextRight(getString(R.string.item_format, productNum + ""));
                        serviceManagerColumn.setTextRightColor("#FF4444");
                    }
                }
            }
        });
    }

    private void refreshStoreView() {
        updateStoreInfo();
    }

    private void updateStoreInfo() {
        Store store = StoreCache.getStore();
        // An empty shopId means no store is set up yet, so the header shows a setup prompt and
        // placeholder name instead of the shop name.
        if (TextUtils.isEmpty(store.shopId)) {
            storeInfoText.setText("设置旺铺");
            storeNameText.setText("暂无店铺信息");
        } else {
            storeInfoText.setText("我的旺铺信息");
            storeNameText.setText(store.getShopName());
        }
        // The image loads in both branches from whatever small URL the cached store holds.
        ImageLoader.load(getActivity(), storeImage, store.getSmallUrl());
    }

    @Override
    public void onResume() {
        // The store header is redrawn from StoreCache on every resume, so edits made in other
        // screens show when returning.
        refreshStoreView();
        super.onResume();
    }

    /**
     * MAIN thread mode lets the handlers touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage message) {
        if (message == null) {
            return;
        }
        // Any other action falls through with no effect.
        switch (message.action) {
            case STORE_INFO_CHANGE:
                updateStoreInfo();
                break;
            case LOGIN:
                // For LOGIN the payload is a FlagPair whose flagOne marks success; only then are
                // the counts reloaded, and a null payload is ignored.
                FlagPair flagPair = (FlagPair) message.data;
                if (flagPair != null && flagPair.flagOne) {//登录成功，刷新
                    loadManagerCounts();
                }
                break;
            case PERMISSIONS_INFO_CHANGE:
                updatePermissionVisibility();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after a previous accepted one are dropped before any row is
        // handled.
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.layout_store) {
            // Each row is gated by a permission key string. When the key is missing, the tap does
            // nothing and gives no feedback.
            if (PermissionManager.hasPermission("shopSetting")) {
                StoreController.openStoreScreen(getActivity());
                AnalyticsHelper.trackEventByResId(R.string.event_Management_ShopSetting);
            }
        } else if (id == R.id.layout_knowFuFei) {
            String url = AppSettingKeys.getSettingValue("versionDescriptionUrl");
            BaseWebViewManager.openPage(getActivity(), url);

        } else if (id == R.id.cv_baseManage) {
            if (PermissionManager.hasPermission("basicManage")) {
                String url = AppSettingKeys.getSettingValue("managementUrl");
                BaseWebViewManager.openPage(getActivity(), url);
            }
        } else if (id == R.id.cv_share) {
            if (PermissionManager.hasPermission("onlinePromotion")) {
                AnalyticsHelper.trackEventByResId(R.string.event_Management_Marketing_ShareShop);
                final Store store = StoreCache.getStore();
                // A store still in edit state cannot be shared. The dialog's cancel button has no
                // listener, and its confirm button dismisses the dialog and opens the editor with
                // the cached store.
                if (store.isOnEdit()) {
                    AlertDialogManager.showCustomDialog(getActivity(), "",
                            "店铺信息还未设置，要设置完才能分享哦~", "取消", "马上设置", null,
                            new AlertDialogManager.DialogClickListener() {
                                @Override
                                public void onClick(AlertDialog dialog) {
                                    AlertDialogManager.dismissDialog(dialog);
                                    StoreEditActivity.launch(getActivity(), store);
                                }
                            }, false, true

                    );
                } else {
                    // The promotion page opens only for a store that is not in edit state.
                    String url = AppSettingKeys.getSettingValue("storePromotionUrl");
                    BaseWebViewManager.openPage(getActivity(), url);
                }
            }
        } else if (id == R.id.cv_platform) {
            if (PermissionManager.hasPermission("cardCooperation")) {
                AnalyticsHelper.trackEventByResId(R.string.event_Management_PlatformCooperation_CarWash);
                // Platform cooperation, reviews and service management all require a shopId;
                // without one they show the same add-a-store toast instead of opening the page.
                if (TextUtils.isEmpty(StoreCache.getStore().shopId)) {
                    ToastUtils.showToast(getActivity(), "暂无店铺，请先添加店铺");
                } else {
                    String url = AppSettingKeys.getSettingValue("terraceManUrl");
                    BaseWebViewManager.openPage(getActivity(), url);
                }
            }

        } else if (id == R.id.cv_evaluate) {
            if (PermissionManager.hasPermission("customerReply")) {
                AnalyticsHelper.trackEventByResId(R.string.event_Management_Evaluation);
                if (TextUtils.isEmpty(StoreCache.getStore().shopId)) {
                    ToastUtils.showToast(getActivity(), "暂无店铺，请先添加店铺");
                } else {
                    String url = AppSettingKeys.getSettingValue("evaManagementUrl");
                    BaseWebViewManager.openPage(getActivity(), url);
                }
            }

        } else if (id == R.id.cv_bindCJS) {
            if (PermissionManager.hasPermission("violationAgencyBinding")) {
                AnalyticsHelper.trackEventByResId(R.string.event_Management_Ability_CarServiceAgent_Site_Bindings);
                openBindCjsAccount();
            }
        } else if (id == R.id.cv_serviceManager) {
            if (PermissionManager.hasPermission("serviceManage")) {
                AnalyticsHelper.trackEventByResId(R.string.event_Management_Product);
                if (TextUtils.isEmpty(StoreCache.getStore().shopId)) {
                    ToastUtils.showToast(getActivity(), "暂无店铺，请先添加店铺");
                } else {
                    String url = AppSettingKeys.getSettingValue("serviceManagementUrl");

                    BaseWebViewManager.openPage(getActivity(), url);
                }
            }
        } else if (id == R.id.cv_setting) {
            if (PermissionManager.hasPermission("setting")) {
                // The settings screen is native, unlike the web-page rows.
                SettingActivity.start(getActivity());
            }
        }
    }

    /**
     * Unlike the other rows, this one skips opening the page when the configured URL is empty.
     */
    private void openBindCjsAccount() {
        String url = AppSettingKeys.getSettingValue("bindCJSAccountUrl");
        if (!TextUtils.isEmpty(url)) {
            BaseWebViewManager.openPage(getActivity(), url);
        }
    }
}
