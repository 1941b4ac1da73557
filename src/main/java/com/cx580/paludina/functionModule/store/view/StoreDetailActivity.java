/*
 * Shows a store's profile from a Store passed as a serializable Intent extra, and falls back to
 * StoreCache when the extra is absent. onCreate binds the views, sets the click listeners and the
 * album grid, and registers with EventBus. onResume then draws the store through showStore, which
 * fills the text fields, the header photo, the review-status banner and the album grid. The page
 * is drawn again when the edit screen returns a matching result and when onComplete is called, and
 * a SAVE_SHOP_MAIN_BUSINESS_SUCCESS event updates only the main-business line. Editing first calls
 * StoreController.updateStoreStatus with "-1". On success it closes this page and opens
 * StoreEditActivity, and a store that passed review needs a dialog confirmation first.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.channel.ShopChannelCountTask;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.store.model.CompletionListener;
import com.cx580.paludina.functionModule.store.model.MainBusiness;
import com.cx580.paludina.functionModule.store.model.ShopImage;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.model.StoreMoreImage;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.image.ImageLoader;
import com.drarinor.webview.common.BaseWebViewManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreDetailActivity extends StateActivity implements CompletionListener {

    /**
     * Extra key that start() writes and loadStore() reads with getSerializableExtra, so Store
     * travels as a Serializable.
     */
    private static final String STORE_KEY = "store";
    /**
     * Filled in loadStore() and replaced in onActivityResult(); refreshStatus() and showStore()
     * read this field directly.
     */
    private Store store;

    private TextView nameView;
    private TextView statusView;
    private TextView addressView;
    private ColumnView telephoneColumn;
    private ColumnView businessHoursColumn;
    private ColumnView mainBusinessColumn;
    private ColumnView feeDescColumn;
    private ImageView photoView;
    private TextView introduceView;
    private ColumnView locationColumn;
    private GridView moreImagesGrid;
    private StorePhotoGridAdapter moreImagesAdapter;
    private TextView uploadView;
    private View moreImagesLayout;
    private ActionButton editButton;
    private ActionButton channelButton;
    private View checkingLayout;
    private View line1View;
    private View line2View;
    private View layout3;

    /**
     * Shared with moreImagesAdapter; showStore() clears and refills it in place.
     */
    private List<StoreMoreImage> moreImages = new ArrayList<>();

    public static void start(Activity activity, Store store) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(STORE_KEY, store);
        intent.setClass(activity, StoreDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_store_detail);
        setPageName(pageName);
        setContentView(R.layout.activity_store_detail);
        // Only resolves the store here; the first drawing happens in onResume, after the views
        // exist.
        loadStore();
        initTitleBar(pageName);
        bindViews();
        bindClickListeners();
        initMoreImages();
        // The registration is paired with the unregister in onDestroy; without it, onNotifyEvent
        // never fires.
        EventBus.getDefault().register(this);
    }

    private void loadStore() {
        store = (Store) getIntent().getSerializableExtra(STORE_KEY);
        // The fallback can still be null, and showStore() then calls finishIfAllowed() instead of
        // drawing.
        if (store == null) {
            store = StoreCache.getStore();
        }
    }

    /**
     * The fee column gets one of two fixed labels, chosen by
     * PermissionManager.isMchPermissionType().
     */
    private void initMoreImages() {
        moreImagesAdapter = new StorePhotoGridAdapter(activity, false, moreImages);
        moreImagesGrid.setAdapter(moreImagesAdapter);
        if (PermissionManager.isMchPermissionType()) {
            feeDescColumn.setTextRight("高级版");
        } else {
            feeDescColumn.setTextRight("基础版");
        }
    }

    private void bindViews() {
        editButton = (ActionButton) findViewById(R.id.action_button);
        channelButton = (ActionButton) findViewById(R.id.action_button2);

        feeDescColumn = (ColumnView) findViewById(R.id.cv_fufeiDesc);
        locationColumn = (ColumnView) findViewById(R.id.cv_location);
        telephoneColumn = (ColumnView) findViewById(R.id.cv_telephone);
        businessHoursColumn = (ColumnView) findViewById(R.id.cv_businessHours);
        mainBusinessColumn = (ColumnView) findViewById(R.id.cv_mainBusiness);

        photoView = (ImageView) findViewById(R.id.iv_storePhotoLarge);
        introduceView = (TextView) findViewById(R.id.tv_introduce);
        nameView = (TextView) findViewById(R.id.tv_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        uploadView = (TextView) findViewById(R.id.tv_hasUpload);
        statusView = (TextView) findViewById(R.id.tv_statusDesc);
        moreImagesGrid = (GridView) findViewById(R.id.gv_moreImages);
        moreImagesLayout = findViewById(R.id.layout_moreImages);
        checkingLayout = findViewById(R.id.layout_checking);
        layout3 = findViewById(R.id.layout_3);
        line1View = findViewById(R.id.line1);
        line2View = findViewById(R.id.line2);

        // 大图宽度为屏宽减去30dp，宽高比25:12
        int screenWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 30.0F);
        int imageWidth = screenWidth;
        int imageHeight = screenWidth * 12 / 25;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        photoView.setLayoutParams(layoutParams);
    }

    private void showStore(Store store) {
        // Without a store there is nothing to show, so the page asks to close.
        if (store == null) {
            finishIfAllowed();
            return;
        }
        nameView.setText(store.name);
        addressView.setText(store.address);

        telephoneColumn.setTextRight(store.telephone);
        // Both times go through StringUtils.toSafeString before being placed into the hours format
        // string.
        businessHoursColumn.setTextRight(getString(R.string.activity_store_business_hours_format, StringUtils.toSafeString(store.openTime), StringUtils.toSafeString(store.closeTime)));
        mainBusinessColumn.setTextRight(store.productShow);
        introduceView.setText(store.shopDesc);

        // Only the first shop image is shown; with none, an empty URL is passed and the drawable
        // ids supply the look.
        String photoUrl = "";
        if (store.getShopImageInfo().size() > 0) {
            photoUrl = ((ShopImage) store.getShopImageInfo().get(0)).imageUrl;
        }
        ImageLoader.loadWithIds(this, photoView, photoUrl, R.drawable.bg_detail_photo_big, R.drawable.bg_detail_photo_big);

        // refreshStatus() reads the field rather than the parameter; every caller passes the
        // field, so the two agree.
        refreshStatus();

        // The upload count and the grid both come from getAlbumImages().
        uploadView.setText(getString(R.string.activity_store_has_upload, "" + this.store.getAlbumImages().size()));

        // The list is refilled in place, the adapter is notified, and then the section's
        // visibility follows the new size.
        moreImages.clear();
        moreImages.addAll(this.store.getAlbumImages());
        moreImagesAdapter.notifyDataSetChanged();
        updateMoreImagesVisibility();
    }

    /**
     * Builds the main-business text from the selected StoreCache entries: A and B give "A、B" with
     * the trailing separator trimmed, and A, B, C and D give "A、B等4项业务". With none selected, the
     * column keeps its current text.
     */
    private void refreshMainBusiness() {
        List<MainBusiness> mainBusinesses = StoreCache.getBusinesses();
        List<MainBusiness> selected = new ArrayList<>();
        String content = "";

        for (MainBusiness mainBusiness : mainBusinesses) {
            if (mainBusiness.isSelected()) {
                selected.add(mainBusiness);
            }
        }

        if (selected.size() > 0) {
            if (selected.size() < 3) {
                for (MainBusiness b : selected) {
                    content += b.productName + "、";
                }
                if (content.endsWith("、")) {
                    content = content.substring(0, content.length() - 1);
                }
            } else {
                content = selected.get(0).productName + "、" + selected.get(1).productName + "等" + selected.size() + "项业务";
            }
            mainBusinessColumn.setTextRight(content);
        }
    }

    /**
     * Delivered on the main thread so views can be touched; actions other than the main-business
     * save are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage notifyEvent) {
        if (notifyEvent == null) {
            return;
        }
        switch (notifyEvent.action) {
            case SAVE_SHOP_MAIN_BUSINESS_SUCCESS:
                refreshMainBusiness();
                break;
            default:
                break;
        }
    }

    private void bindClickListeners() {
        editButton.setOnClickListener(this);
        channelButton.setOnClickListener(this);
        mainBusinessColumn.setOnClickListener(this);
        businessHoursColumn.setOnClickListener(this);
        feeDescColumn.setOnClickListener(this);
    }

    /**
     * 刷新状态
     */
    private void refreshStatus() {
        // A store under review shows only the checking layout; the other branches show the status
        // line and color it by saved, failed or passed state.
        if (store.isChecking()) {
            checkingLayout.setVisibility(View.VISIBLE);
            line1View.setVisibility(View.GONE);
            line2View.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        } else {
            checkingLayout.setVisibility(View.GONE);
            line1View.setVisibility(View.VISIBLE);
            line2View.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);

            if (store.isSaveSuccess()) {
                line1View.setBackgroundColor(Color.parseColor("#EADDD8"));
                line2View.setBackgroundColor(Color.parseColor("#EADDD8"));
                statusView.setTextColor(Color.parseColor("#B0966C"));
                statusView.setBackgroundColor(Color.parseColor("#FEF2EC"));
                statusView.setText("自营网店已开张/渠道店铺未提交审核");
            } else if (store.isCheckFail()) {
                line1View.setBackgroundColor(Color.parseColor("#EADDD8"));
                line2View.setBackgroundColor(Color.parseColor("#EADDD8"));
                statusView.setTextColor(Color.parseColor("#D07777"));
                statusView.setBackgroundColor(Color.parseColor("#FEF2EC"));
                statusView.setText(getString(R.string.activity_store_uncheck_reason, store.reason));
            } else if (store.isCheckSuccess()) {
                line1View.setBackgroundColor(Color.parseColor("#D8DCEA"));
                line2View.setBackgroundColor(Color.parseColor("#D8DCEA"));
                statusView.setTextColor(Color.parseColor("#2582EA"));
                statusView.setBackgroundColor(Color.parseColor("#F8FDFF"));
                statusView.setVisibility(View.GONE);
                // For a passed store, the status stays hidden until the asynchronous open-store
                // count arrives, and is then shown with that count in its text.
                ShopChannelCountTask.countOpenStores(new LoadCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        String statusDesc = getString(R.string.activity_store_has_open, obj + "");
                        statusView.setText(statusDesc);
                        statusView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Throttled taps are dropped before any routing; super.onClick still runs for the taps
        // that pass.
        if (InputValidator.isThrottled()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.action_button) {
            editStore();
        } else if (id == R.id.action_button2) {
            openChannelManager();
        } else if (id == R.id.cv_mainBusiness) {
            MainBusinessDetailActivity.start(this);
        } else if (id == R.id.cv_businessHours) {
            BusinessTimeActivity.start(this);
        } else if (id == R.id.cv_fufeiDesc) {
            // The fee column opens a page whose URL comes from the app setting
            // "versionDescriptionUrl".
            String url = AppSettingKeys.getSettingValue("versionDescriptionUrl");
            BaseWebViewManager.openPage(activity, url);
        }
        super.onClick(v);
    }

    private void editStore() {
        // A store that passed review needs confirmation in a dialog first; the non-null click
        // listener dismisses the dialog and starts the status update.
        if (store.isCheckSuccess()) {
            AlertDialogManager.showCustomDialog(this, "", "若店铺已在第三方渠道开店，修改店铺资料会先关闭第三方渠道店铺，平台重新审核通过后可继续在第三方渠道开店",
                    "放弃编辑", "继续编辑", null, new AlertDialogManager.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            AlertDialogManager.dismissDialog(dialog);
                            StoreController.updateStoreStatus("-1", new LoadingCallback(activity) {

                                @Override
                                public void onSuccess(Object obj) {
                                    super.onSuccess(obj);
                                    // Proceeds only on a successful Result while the activity is
                                    // alive: it finishes this page and opens the editor with the
                                    // same store and the flag true.
                                    if (((Result) obj).success && AppUtils.isActivityAlive(activity)) {
                                        activity.finish();
                                        StoreEditActivity.launch(activity, store, true);
                                    }
                                }
                            });
                        }
                    }, false, true);
        } else {
            // Stores that have not passed review skip the dialog but go through the same status
            // update and hand-off to the editor.
            StoreController.updateStoreStatus("-1", new LoadingCallback(activity) {

                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    if (((Result) obj).success && AppUtils.isActivityAlive(activity)) {
                        activity.finish();
                        StoreEditActivity.launch(activity, store, true);
                    }
                }
            });
        }
    }

    private void openChannelManager() {
        // The channel manager is a web page whose URL comes from the app setting
        // "shopChannelManUrl".
        String url = AppSettingKeys.getSettingValue("shopChannelManUrl");
        BaseWebViewManager.openPage(activity, url);
    }

    /**
     * The whole album section is hidden when there are no album images.
     */
    private void updateMoreImagesVisibility() {
        if (moreImages.size() > 0) {
            moreImagesLayout.setVisibility(View.VISIBLE);
        } else {
            moreImagesLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from StoreEditActivity with its result code are handled: the store is
        // reloaded from StoreController, and the page closes if that store is still being edited,
        // otherwise it is drawn again.
        if (requestCode == StoreEditActivity.requestCode && resultCode == StoreEditActivity.resultCode) {
            store = StoreController.getCurrentStore();
            if (store.isOnEdit()) {
                finishIfAllowed();
            } else {
                showStore(store);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onComplete() {
        // Copies only hasOpenCount from the controller's current store into this page's store; the
        // other fields are kept, and the page is drawn again.
        Store storeCached = StoreController.getCurrentStore();
        store.hasOpenCount = storeCached.hasOpenCount;
        showStore(store);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after every return to this page, so the shown data always
        // follows the store field.
        showStore(store);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
