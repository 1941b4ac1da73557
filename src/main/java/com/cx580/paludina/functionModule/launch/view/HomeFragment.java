/*
 * Builds the home tab: a header with the store name, today's counts and shortcut buttons, and a
 * grid of service menus whose badges show income and unread-message figures. Data arrives through
 * async loaders (HomeDataLoader, CarReceptionTasks, StoreController) and through EventBus events.
 * These write into the shared static fields orderTotalIncome and unreadMessageCount, which the
 * grid adapter reads each time it binds a cell. Loading runs on resume, on the tab's refresh call
 * and on pull-to-refresh, but only while a user is logged in. Every tap passes a throttle and
 * then, depending on the target, a store check, a permission check or both, before it opens a
 * native screen or a web page whose URL comes from app settings.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.car.view.AddCarTakePhotoActivity;
import com.cx580.paludina.functionModule.easeChat.model.ChatModel;
import com.cx580.paludina.functionModule.huoDong.view.HuoDongListActivity;
import com.cx580.paludina.functionModule.launch.model.ServiceMenu;
import com.cx580.paludina.functionModule.launch.task.HomeDataLoader;
import com.cx580.paludina.functionModule.messageCenter.view.MessageCenterActivity;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.order.model.OrderTotalIncome;
import com.cx580.paludina.functionModule.pay.GatherMoneyActivity;
import com.cx580.paludina.functionModule.payment.PayTypeListActivity;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.functionModule.permission.PermissionLoader;
import com.cx580.paludina.functionModule.reception.CarReceptionTasks;
import com.cx580.paludina.functionModule.reception.ReceptionTodayCount;
import com.cx580.paludina.functionModule.reception.RecognizeCarNumberActivity;
import com.cx580.paludina.functionModule.recharge.RechargeEditActivity;
import com.cx580.paludina.functionModule.scan.SelectWayToVerifyTicketActivity;
import com.cx580.paludina.functionModule.serviceItem.ServiceItemListActivity;
import com.cx580.paludina.functionModule.staff.view.StaffListActivity;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.statistics.AnalyticsHelper;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.util.FontLoader;
import com.cx580.paludina.util.SwipeRefreshHelper;
import com.drarinor.applib.callback.Callback;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.utils.WeakRefUtils;
import com.drarinor.image.ImageLoader;
import com.drarinor.webview.common.BaseWebViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * One fragment instance serves as the pull-to-refresh listener and as the shared click listener
 * for all header views; onClick tells the views apart by id.
 */
public class HomeFragment extends BaseTabFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String TAG = "b";

    /**
     * Static so the static nested adapter's view holder can read it when binding the
     * MESSAGE_MANAGER badge. It is written only by onMessageEvent and shared by every instance of
     * the fragment.
     */
    public static String unreadMessageCount;
    /**
     * Static income snapshot that MenuViewHolder.bind reads for the ONLINE_STORE and
     * CHANNEL_MANAGEMENT badges. loadMenus, onRefresh and loadHomeData all assign it, so whichever
     * callback finishes last sets what is shown.
     */
    public static OrderTotalIncome orderTotalIncome;
    /**
     * True from onViewCreated until onDestroyView; isViewReady reports it so callers can tell
     * whether the view fields are usable.
     */
    private boolean attached = false;
    @Override
    public boolean isViewReady() {
        return attached;
    }
    @Override
    public void refresh() {
        // The tab-level refresh uses the same login gate as onResume.
        refreshIfLoggedIn();
    }
    /**
     * This list is shared by reference with ServiceMenuAdapter; setMenus changes its contents in
     * place so the adapter sees updates without being recreated.
     */
    private List<ServiceMenu> serviceMenus = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_tab1, container, false);

        // Must come first: setTopPadding, bindClickListeners and the adapter that loadMenus'
        // callback updates all rely on fields assigned in bindViews.
        bindViews(view);
        DensityUtils.setTopPadding(getContext(), topLayout);
        bindClickListeners();
        // Starts the summary load each time the view is created, whether or not a user is logged
        // in; its callback fills the grid through setMenus.
        loadMenus();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attached = true;
        // Posted so the scroll runs after the pending layout pass, once the grid's height is
        // known, and leaves the page at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        ChatModel.init();
        // Registering here and unregistering in onDestroyView ties the subscription to the view's
        // lifetime, so onMessageEvent only touches views that exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that isViewReady already reports false while the view is being
        // torn down.
        attached = false;
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment comes back to the foreground, for example after returning
        // from a screen opened from the grid.
        refreshIfLoggedIn();
    }

    /**
     * Without a session nothing is fetched and the screen keeps whatever values it last showed.
     */
    private void refreshIfLoggedIn() {
        if (UserSession.isLoggedIn()) {
            loadHomeData();
            // A null callback is passed, so the permission result is not handled here.
            PermissionLoader.loadMchPermissions(null);
        }
    }

    /**
     * progressLayout contains progressIcon, which bindViews sets spinning; onRefresh hides the
     * whole layout.
     */
    private View progressLayout, progressIcon;
    private TextView storeNameText, verifyText, receptionText,
            rechargeMiddleText, bankaMiddleText,
            bankaTopText, rechargeTopText, msgCountText;
    private View storeLayout;
    private View topLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView scrollView;
    private View msgIcon;
    /**
     * Tappable summary tiles; onClick opens each as a web page using a URL read from app settings.
     */
    private View todayIncomeLayout, todayReceptionLayout,
            bankaLayout, rechargeLayout, hexiaoLayout;
    private TextView todayReceptionText, hexiaoText;
    private GridView gridView;
    private ServiceMenuAdapter serviceMenuAdapter;

    /**
     * Looks up every view by id, connects the adapter to the shared serviceMenus list, applies the
     * app font to the four count texts and starts the spinner.
     */
    private void bindViews(View view) {
        progressLayout = view.findViewById(R.id.layout_progress);
        progressIcon = view.findViewById(R.id.iv_progress);

        storeNameText = (TextView) view.findViewById(R.id.tv_storeName);
        verifyText = (TextView) view.findViewById(R.id.tv_verify);
        receptionText = (TextView) view.findViewById(R.id.tv_reception);

        rechargeMiddleText = (TextView) view.findViewById(R.id.tv_rechargeMiddle);
        bankaMiddleText = (TextView) view.findViewById(R.id.tv_bankaMiddle);

        bankaTopText = (TextView) view.findViewById(R.id.tv_bankaTop);
        rechargeTopText = (TextView) view.findViewById(R.id.tv_rechargeTop);

        msgCountText = (TextView) view.findViewById(R.id.tv_msgCount);

        storeLayout = view.findViewById(R.id.layout_store);
        topLayout = view.findViewById(R.id.layout_top);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe);
        // Applies the app's shared colour scheme to the pull-to-refresh indicator.
        SwipeRefreshHelper.applyColorScheme(swipeRefreshLayout);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        msgIcon = view.findViewById(R.id.iv_msg);
        todayIncomeLayout = view.findViewById(R.id.layout_todayIncome);
        todayReceptionLayout = view.findViewById(R.id.layout_todayReception);
        bankaLayout = view.findViewById(R.id.layout_banka);
        rechargeLayout = view.findViewById(R.id.layout_recharge);
        hexiaoLayout = view.findViewById(R.id.layout_hexiao);
        todayReceptionText = (TextView) view.findViewById(R.id.tv_todayReception);
        rechargeMiddleText = (TextView) view.findViewById(R.id.tv_rechargeMiddle);
        bankaMiddleText = (TextView) view.findViewById(R.id.tv_bankaMiddle);
        hexiaoText = (TextView) view.findViewById(R.id.tv_hexiao);
        gridView = (GridView) view.findViewById(R.id.gridView);

        // The adapter keeps this exact list object, which is why setMenus must refill it rather
        // than replace it.
        serviceMenuAdapter = new ServiceMenuAdapter(getActivity(), serviceMenus);
        gridView.setAdapter(serviceMenuAdapter);

        // Only the numeric count texts get the custom typeface; labels keep the layout's font.
        Typeface typeface = FontLoader.loadAppFont(getActivity());
        todayReceptionText.setTypeface(typeface);
        hexiaoText.setTypeface(typeface);
        bankaMiddleText.setTypeface(typeface);
        rechargeMiddleText.setTypeface(typeface);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_center);
        // A linear interpolator keeps the rotation speed constant, so each repeated turn does not
        // ease in and out.
        animation.setInterpolator(new LinearInterpolator());
        progressIcon.startAnimation(animation);
    }

    /**
     * Every header target shares this fragment as its listener, so a new clickable view needs an
     * entry here and a matching id branch in onClick.
     */
    private void bindClickListeners() {
        storeNameText.setOnClickListener(this);
        verifyText.setOnClickListener(this);
        receptionText.setOnClickListener(this);
        rechargeTopText.setOnClickListener(this);
        bankaTopText.setOnClickListener(this);
        todayReceptionLayout.setOnClickListener(this);
        todayIncomeLayout.setOnClickListener(this);
        bankaLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        hexiaoLayout.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        storeLayout.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        msgCountText.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        progressLayout.setVisibility(View.GONE);
        PermissionLoader.loadMchPermissions(null);
        HomeDataLoader.loadWalletAndIncome(new LoadCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // The result data is taken as a list whose second element is the income. With a
                // list of size 2 the element at index 1 is used; with 0 or 1 elements the previous
                // orderTotalIncome is kept.
                List totalIncomeList = (List) ((Result) o).data;
                if (totalIncomeList.size() > 1) {
                    orderTotalIncome=(OrderTotalIncome) totalIncomeList.get(1);
                }
                progressLayout.setVisibility(View.GONE);
                // Guarded so the indicator is cleared only when a swipe actually started it.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Rebinding the grid makes the badges read the new orderTotalIncome.
                serviceMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches a summary map and reads two keys from it: "totalIncome" becomes the shared income
     * and "menuList" becomes the grid contents.
     */
    public void loadMenus() {
        HomeDataLoader.loadHomeSummary(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> data) {
                // A missing key gives null here; bind then shows empty badges for the
                // income-driven tiles.
                orderTotalIncome = (OrderTotalIncome) data.get("totalIncome");
                List<ServiceMenu> menus = (List<ServiceMenu>) data.get("menuList");
                // setMenus ignores null, so a missing "menuList" leaves the grid as it was.
                setMenus(menus);
            }
        });
    }

    /**
     * Fetches the store again, then updates the name label from the cache.
     */
    public void reloadStore() {

        StoreController.refreshStore(new LoadCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                updateStoreName();
            }
        });
    }

    private void updateStoreName() {
        // Returns early when the views are not bound yet, for example when the callback arrives
        // before onCreateView has run.
        if (storeNameText == null) {
            return;
        }
        // Reads the cached store, so the label shows the most recently fetched store.
        Store store = StoreCache.getStore();
        storeNameText.setText(store.getShopName());
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the view updates below are safe
     * even when the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (event == null) {
            return;
        }
        switch (event.action) {
            case UPDATE_IM_MESSAGE_COUNT:
                // Stored as a string so the header badge and the MESSAGE_MANAGER grid badge both
                // show the same value.
                unreadMessageCount = StringUtils.toSafeString(event.data);
                // Both the grid cells and the header badge are refreshed, because each shows the
                // count.
                serviceMenuAdapter.notifyDataSetChanged();
                updateMessageCount();
                break;
            case STORE_INFO_CHANGE:
                updateStoreName();
                break;
            default:
                break;
        }
    }

    private void updateMessageCount() {
        AppUtils.setBadgeText(msgCountText,unreadMessageCount);
    }

    /**
     * Shows the cached store name at once, then starts three independent loads. Their callbacks
     * can finish in any order, and each updates only its own part of the screen.
     */
    public void loadHomeData() {
        updateStoreName();

        HomeDataLoader.loadOrderIncome(new LoadCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // In this callback the object is the OrderTotalIncome itself, while onRefresh
                // receives it wrapped in a Result list.
                orderTotalIncome = (OrderTotalIncome) o;
                serviceMenuAdapter.notifyDataSetChanged();
            }
        });

        HomeDataLoader.loadMenuList(new LoadCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // This local list shadows the field; setMenus copies it into the shared field
                // list.
                List<ServiceMenu> serviceMenus = (List<ServiceMenu>) o;
                setMenus(serviceMenus);
            }
        });

        CarReceptionTasks.loadTodayCount(new LoadCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Result result = (Result) o;
                // The tiles change only on success with data of the expected type; otherwise they
                // keep their previous text.
                if (result.success && result.data instanceof ReceptionTodayCount) {
                    ReceptionTodayCount data = (ReceptionTodayCount) result.data;
                    // castInt is given 0 as its fallback, so a value it cannot convert shows as
                    // "0". A count of 3 is displayed as "3".
                    int count = CastUtils.castInt(data.todayReceiveCount, 0);
                    todayReceptionText.setText(count + "");

                    int cardCount = CastUtils.castInt(data.todayCardCount, 0);
                    bankaMiddleText.setText(cardCount + "");

                    // The recharge figure is not parsed to an int, unlike the other counts. The
                    // (Object) cast selects the Object overload of toSafeString.
                    rechargeMiddleText.setText(StringUtils.toSafeString((Object) data.todayRechargeCount));

                    int writeOffCount = CastUtils.castInt(data.todayWriteOffCount, 0);
                    hexiaoText.setText(writeOffCount + "");
                }
            }
        });
    }

    /**
     * Refills the shared list instead of replacing it, because the adapter holds the original list
     * object. A null argument is ignored, while an empty list clears the grid.
     */
    private void setMenus(List<ServiceMenu> serviceMenus) {
        if (serviceMenus == null) {
            return;
        }
        this.serviceMenus.clear();
        this.serviceMenus.addAll(serviceMenus);

        serviceMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The throttle drops rapid repeated taps, so one tap sequence cannot open the same screen
        // twice.
        if (InputValidator.isThrottled()) {
            return;
        }

        int id = view.getId();
        // Store settings is checked for permission only; it does not require an existing store.
        if (id == R.id.tv_storeName) { // 门店设置
            if (PermissionManager.hasPermission("shopSetting")) {
                StoreController.openStoreScreen(getActivity());
            }
        } else if (id == R.id.iv_msg || id == R.id.tv_msgCount) { // 查看消息
            if (PermissionManager.hasPermission("viewMessage")) {
                MessageCenterActivity.start(getActivity());
                AnalyticsHelper.trackEventByResId(R.string.event_Home_Message);
            }
        } else if (id == R.id.layout_todayIncome) { // 今日收入
            // hasStore shows its own toast when there is no store, so this branch only returns.
            if (!hasStore(getActivity())) {
                return;
            }
            // Needs a store and permission. If the URL setting is empty, the tap does nothing and
            // shows nothing.
            if (PermissionManager.hasPermission("todayIncome")) {
                String url = AppSettingKeys.getSettingValue("statisticalIncomeUrl");
                if (!TextUtils.isEmpty(url)) {
                    BaseWebViewManager.openPage(getActivity(), url);
                    AnalyticsHelper.trackEventByResId(R.string.event_Home_Income);
                }
            }
        } else if (id == R.id.layout_todayReception) { // 今日接待
            if (!hasStore(getActivity())) {
                return;
            }
            // The reception tile checks only for a store, not for a permission.
            String url = AppSettingKeys.getSettingValue("todayReceptionUrl");
            if (!TextUtils.isEmpty(url)) {
                BaseWebViewManager.openPage(getActivity(), url);
                AnalyticsHelper.trackEventByResId(R.string.event_Home_Reception);
            }
        } else if (id == R.id.layout_banka) { // 办卡数
            if (!hasStore(getActivity())) {
                return;
            }
            // The card-count tile checks only for a store and records no analytics event.
            String url = AppSettingKeys.getSettingValue("orderIncomeListUrl");
            if (!TextUtils.isEmpty(url)) {
                BaseWebViewManager.openPage(getActivity(), url);
            }
        } else if (id == R.id.layout_recharge) { // 今日充值
            if (!hasStore(getActivity())) {
                return;
            }
            String url = AppSettingKeys.getSettingValue("rechargeUrl");
            if (!TextUtils.isEmpty(url)) {
                BaseWebViewManager.openPage(getActivity(), url);
            }
        } else if (id == R.id.layout_hexiao) { // 核销数
            if (!hasStore(getActivity())) {
                return;
            }
            // The write-off tile checks only for a store, then logs an analytics event once the
            // page opens.
            String url = AppSettingKeys.getSettingValue("heXiaoRecord");
            if (!TextUtils.isEmpty(url)) {
                BaseWebViewManager.openPage(getActivity(), url);
                AnalyticsHelper.trackEventByResId(R.string.event_Home_Verification);
            }
        } else if (id == R.id.tv_verify) { // 扫码核销
            if (!hasStore(getActivity())) {
                return;
            }
            // Verification needs both a store and the "verify" permission.
            if (PermissionManager.hasPermission("verify")) {
                SelectWayToVerifyTicketActivity.start(getActivity());
            }
        } else if (id == R.id.tv_reception) { // 车辆接待
            if (!hasStore(getActivity())) {
                return;
            }
            if (PermissionManager.hasPermission("receptionCar")) {
                RecognizeCarNumberActivity.startStandalone(getActivity());
                AnalyticsHelper.trackEventByResId(R.string.event_Home_Recept);
            }
        } else if (id == R.id.tv_rechargeTop) { // 充值
            if (!hasStore(getActivity())) {
                return;
            }
            // Recharge opens a native screen after the store check alone.
            RechargeEditActivity.launch(getActivity());
        } else if (id == R.id.tv_bankaTop) { // 办卡发券
            if (!hasStore(getActivity())) {
                return;
            }
            // Card and voucher issuing opens a settings-driven web page after the store check.
            String url = AppSettingKeys.getSettingValue("buyCardVoucherUrl");
            if (!TextUtils.isEmpty(url)) {
                BaseWebViewManager.openPage(getActivity(), url);
            }
        }
    }

    /**
     * Static so the adapter's click handler can call it too. It returns false without a toast when
     * the activity is no longer alive. With an empty shopId it shows a toast and returns false.
     */
    private static boolean hasStore(Activity activity) {
        if (!AppUtils.isActivityAlive(activity)) {
            return false;
        }

        if (TextUtils.isEmpty(StoreController.getCurrentStore().shopId)) {
            ToastUtils.showToast(activity, "暂无店铺，请先添加店铺");
            return false;
        } else {
            return true;
        }
    }

    /**
     * A static nested class holds no implicit reference to the fragment, and the activity is held
     * weakly, so listeners on recycled cells do not keep the activity alive.
     */
    private static class ServiceMenuAdapter extends BaseAdapter {
        WeakReference<Activity> activityRef;
        List<ServiceMenu> menus;

        public ServiceMenuAdapter(Activity activity, List<ServiceMenu> menus) {
            this.menus = menus;
            // If the activity is not alive, activityRef stays null; the click handler checks it
            // with WeakRefUtils.isAlive before using it.
            if (AppUtils.isActivityAlive(activity)) {
                activityRef = new WeakReference<>(activity);
            }
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int i) {
            return menus.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id, so ids are not stable across setMenus calls.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MenuViewHolder holder;
            // Reuses a recycled view that carries a holder; otherwise it inflates a new cell with
            // the application context and tags it with a new holder.
            if (view != null && view.getTag() != null) {
                holder = (MenuViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_tab1_fragment_service_menu_list, null);
                holder = new MenuViewHolder(view);
                view.setTag(holder);
            }

            final ServiceMenu menu = menus.get(i);
            holder.bind(menu);

            // Items with no actionType are disabled. Disabled views receive no click events, so a
            // listener left over from a recycled cell stays inert.
            if (TextUtils.isEmpty(menu.actionType)) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
                // A new listener is attached on every bind and captures this position's final
                // menu.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!WeakRefUtils.isAlive(activityRef)) {
                            return;
                        }
                        final Activity activity = activityRef.get();

                        // 菜单对应的权限标识，为空表示无需校验
                        String permissionKey = "";
                        // Maps each menuId to a permission key. MORE_MENU shows a toast and stops
                        // here. Ids not listed keep the empty key and skip the permission check.
                        if ("MORE_MENU".equals(menu.menuId)) { // 更多功能
                            ToastUtils.showToastQuick("更多功能，敬请期待");
                            return;
                        } else if ("ONLINE_STORE".equals(menu.menuId)) { // 在线商城
                            permissionKey = "onlineSale";
                        } else if ("BAOXIU_DATA".equals(menu.menuId)) { // 保修资料
                            permissionKey = "maintainInfo";
                        } else if ("XICHE_MANAGER".equals(menu.menuId)) { // 洗车卡管理
                            permissionKey = "washCardManage";
                        } else if ("stockManagement".equals(menu.menuId)) { // 进销存
                            permissionKey = "goodsManage";
                        } else if ("PRODUCT_MENU".equals(menu.menuId)) { // 服务管理
                            permissionKey = "serviceManage";
                        } else if ("PACKAGE_MENU".equals(menu.menuId)) { // 套餐管理
                            permissionKey = "packageManage";
                        } else if ("STOREPROMOTION".equals(menu.menuId)) { // 门店推广
                            permissionKey = "onlinePromotion";
                        } else if ("YINGXIAO_GONGJU".equals(menu.menuId)) { // 营销工具
                            permissionKey = "marketingTool";
                        } else if ("SMS_MARKETING".equals(menu.menuId)) { // 短信营销
                            permissionKey = "smsMarketing";
                        } else if ("SHOUKUAN_MENU".equals(menu.menuId)) { // 收款工具
                            permissionKey = "payMent";
                        } else if ("ZHANGHUGUANLI".equals(menu.menuId)) { // 账户管理
                            permissionKey = "accountManage";
                        } else if ("YUANGONG".equals(menu.menuId)) { // 员工管理
                            permissionKey = "userManage";
                        } else if ("CAR_MANAGEMENT".equals(menu.menuId)) { // 门店车辆
                            permissionKey = "carManage";
                        } else if ("MEMBERSHIP_LIST".equals(menu.menuId)) { // 会员类型
                            permissionKey = "memberType";
                        } else if ("BASE_ITEM".equals(menu.menuId)) { // 基本服务
                            permissionKey = "basicServiceManage";
                        } else if ("CHANNEL_MANAGEMENT".equals(menu.menuId)) { // 渠道管理
                            permissionKey = "viewChannel";
                        } else if ("BANLI_VIOLATION_MENU".equals(menu.menuId)) { // 办理违章
                            permissionKey = "violationAgency";
                        } else if ("CHA_VIOLATION_MENU".equals(menu.menuId)) { // 查询违章
                            permissionKey = "viewViolation";
                        } else if ("SETTLEACCOUNTSWAY".equals(menu.menuId)) { // 结算方式
                            permissionKey = "paymentManage";
                        } else if ("OE_CODE_QUERY".equals(menu.menuId)) { // OE码
                            permissionKey = "OECode";
                        }
                        // The tap is blocked only when a key was chosen and that permission is
                        // missing.
                        if (!TextUtils.isEmpty(permissionKey) && !PermissionManager.hasPermission(permissionKey)) {
                            return;
                        }
                        // SMS marketing also requires the merchant permission type, on top of its
                        // own permission key.
                        if ("SMS_MARKETING".equals(menu.menuId) &&
                            !PermissionManager.isMchPermissionType()) {
                            ToastUtils.showToastQuick("无权限使用该功能");
                            return;
                        }

                        // Records an analytics event only when the menu has an eventId.
                        if (!TextUtils.isEmpty(menu.eventId)) {
                            AnalyticsHelper.trackEvent(menu.eventId);
                        }

                        // NATIVE items open in-app screens chosen by menuId; a NATIVE item with an
                        // unlisted menuId does nothing. Every other actionType opens menuUrl in a
                        // web view.
                        if ("NATIVE".equals(menu.actionType)) {
                            if ("CHA_VIOLATION_MENU".equals(menu.menuId)) { // 查询违章
                                AddCarTakePhotoActivity.launch(activity);
                            } else if ("SAOMA_PAY_MENU".equals(menu.menuId)) { // 扫码收银
                                // Among the native items, only this one checks for a store.
                                if (HomeFragment.hasStore(activity)) {
                                    SelectWayToVerifyTicketActivity.start(activity);
                                }
                            } else if ("MESSAGE_MANAGER".equals(menu.menuId)) { // 客户消息中心
                                MessageCenterActivity.start(activity);
                            } else if ("YINGXIAO_GONGJU".equals(menu.menuId)) { // 营销工具
                                HuoDongListActivity.startDefault(activity);
                            } else if ("YUANGONG".equals(menu.menuId)) { // 员工管理
                                StaffListActivity.start(activity);
                            } else if ("BASE_ITEM".equals(menu.menuId)) { // 基本服务
                                ServiceItemListActivity.start(activity);
                            } else if ("SETTLEACCOUNTSWAY".equals(menu.menuId)) { // 结算方式
                                PayTypeListActivity.start(activity);
                            } else if ("SHOUKUAN_MENU".equals(menu.menuId)) { // 收款工具
                                GatherMoneyActivity.start(activity);
                            } else if ("CHANNEL_MANAGEMENT".equals(menu.menuId)) { // 渠道管理
                                // The channel check's callback picks which settings URL to open.
                                // LoadingCallback is bound to the activity.
                                StoreController.checkChannelOpen(true, new LoadingCallback(activity) {
                                    @Override
                                    public void onSuccess(Object o) {
                                        super.onSuccess(o);
                                        Result result = (Result) o;
                                        if (result != null && result.success) {
                                            // Unboxing assumes result.data is a Boolean: true
                                            // selects the open-channel page, false selects the
                                            // not-open page.
                                            boolean isNew = (Boolean) result.data;
                                            String url;
                                            if (isNew) { // 渠道已开通
                                                url = AppSettingKeys.getSettingValue("newChannelManagerUrl");
                                            } else { // 渠道未开通
                                                url = AppSettingKeys.getSettingValue("channelNoOpen");
                                            }
                                            BaseWebViewManager.openPage(activity, url);
                                        }
                                    }
                                });
                            }
                        } else {
                            // An empty menuUrl makes the tap do nothing.
                            if (!TextUtils.isEmpty(menu.menuUrl)) {
                                // These ids fetch the store again to confirm a shopId before
                                // opening the page; all other web items open directly.
                                if ("PRODUCT_MENU".equals(menu.menuId) || // 服务管理
                                    "PACKAGE_MENU".equals(menu.menuId) || // 套餐管理
                                    "EVALUATE".equals(menu.menuId) ||     // 点评信息
                                    "ONLINE_STORE".equals(menu.menuId) || // 线上商城
                                    "XICHE_MANAGER".equals(menu.menuId) || // 洗车卡管理
                                    "YINGXIAO_GONGJU".equals(menu.menuId)) { // 营销工具
                                    StoreController.refreshStore(new LoadingCallback(activity) {
                                        @Override
                                        public void onSuccess(Object o) {
                                            super.onSuccess(o);
                                            Result result = (Result) o;
                                            // shopId stays "" when the request fails or returns no
                                            // store, which leads to the no-store toast.
                                            String shopId = "";
                                            if (result.success) {
                                                Store store = (Store) result.data;
                                                if (store != null) {
                                                    shopId = store.shopId;
                                                }
                                            }
                                            if (!TextUtils.isEmpty(shopId)) {
                                                BaseWebViewManager.openPage(activity, menu.menuUrl);
                                            } else {
                                                ToastUtils.showToast(activity, "暂无店铺，请先添加店铺");
                                            }
                                        }
                                    });
                                } else {
                                    BaseWebViewManager.openPage(activity, menu.menuUrl);
                                }
                            }
                        }
                    }
                });
            }

            // The same view is returned, now bound and either enabled with a listener or disabled.
            return view;
        }

        /**
         * Caches the cell's three child views so that getView avoids repeated findViewById calls.
         */
        private class MenuViewHolder {
            private ImageView iconView;
            private TextView titleView;
            private TextView msgCountView;

            public MenuViewHolder(View view) {
                iconView = (ImageView) view.findViewById(R.id.imageView);
                titleView = (TextView) view.findViewById(R.id.textView);
                msgCountView = (TextView) view.findViewById(R.id.tv_msgCount);
            }

            /**
             * Sets the icon and title, then picks the badge text by menuId from the fragment's
             * static fields. The default case clears the badge so a recycled cell does not keep
             * another item's count.
             */
            private void bind(ServiceMenu menu) {
                if (menu == null) {
                    return;
                }
                ImageLoader.load(MainApplication.getInstance(), iconView, menu.menuIcon);
                titleView.setText(menu.menuTitle);

                switch (menu.menuId) {
                    case "ONLINE_STORE":
                        if(HomeFragment.orderTotalIncome ==null)
                        {
                            AppUtils.setBadgeText(msgCountView,"");
                        }else
                        {
                            // saleTotal is passed as it is, while channelTotal below is
                            // concatenated into a string first.
                            AppUtils.setBadgeText(msgCountView,HomeFragment.orderTotalIncome.saleTotal);
                        }

                        break;
                    case "MESSAGE_MANAGER":
                        // Reads the static count last stored by onMessageEvent.
                        AppUtils.setBadgeText(msgCountView, HomeFragment.unreadMessageCount + "");
                        break;
                    case "CHANNEL_MANAGEMENT":
                        if (HomeFragment.orderTotalIncome == null) {
                            AppUtils.setBadgeText(msgCountView, "");
                        } else {
                            AppUtils.setBadgeText(msgCountView, HomeFragment.orderTotalIncome.channelTotal + "");
                        }
                        break;
                    default:
                        AppUtils.setBadgeText(msgCountView, "");
                        break;
                }
            }
        }
    }
}
