/*
 * Runs the store editing screen. It fills a form from a Store passed in the launch intent, or from
 * StoreCache when none is passed, and keeps a clone of the loaded store to compare against. Editor
 * screens, pickers and the description watcher write their changes straight into the store field
 * and call updateSaveButton, which records the dirty flag and restyles the submit button. Photos
 * are uploaded on AsyncTasks before their URLs go into the store. Saving goes through
 * StoreController, and the page closes with resultCode. It also listens on EventBus between
 * onCreate and onDestroy to refresh the main business summary.
 */
package com.cx580.paludina.functionModule.store.view;

import a.a.a.a.d;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.SimpleInputActivity;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.store.model.MainBusiness;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.model.StoreMoreImage;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.Callback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.callback.StringCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LayoutTransitions;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.image.GetPicActivity;
import com.drarinor.image.ImageLoader;
import com.drarinor.map.LocationInfo;
import com.drarinor.map.SelectLocationActivity;
import com.drarinor.webview.common.BaseWebViewManager;
import com.fenbetec.picker.dialog.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 店铺编辑页面
 */
public class StoreEditActivity extends StateActivity {

    /**
     * File name handed to the bitmap save task in pickLargePhoto; the reduced copy of the large
     * photo is written under this name before both copies are uploaded.
     */
    private static final String smallImageFileName = "store_small_image_200_80.png";

    /**
     * Sent back through setResult every time finishIfAllowed runs, so the launching activity can
     * recognise this page closing.
     */
    public static int resultCode = 122;

    /**
     * Starts out equal to resultCode (122) and is used by launch for startActivityForResult. The
     * caller can therefore match the request and the result against the same number.
     */
    public static int requestCode = resultCode;

    /**
     * Declared final, unlike requestCode, because it is used as an annotation argument below, and
     * Java requires annotation values to be compile-time constants.
     */
    public final static int locationPermissionRequestCode = 11101;

    /**
     * Intent key for the serialized Store; loadStoreFromIntent reads it back.
     */
    private static final String EXTRA_STORE = "store";

    /**
     * Intent key for the flag read into fromStoreDetail.
     */
    private static final String EXTRA_FROM_STORE_DETAIL = "isFromStoreDetail";

    /**
     * 店铺编辑信息
     */
    private Store store;

    /**
     * 店铺原始信息
     */
    private Store originalStore;

    private ActionButton submitButton;

    private ActionButton glanceButton;

    /**
     * Tappable form rows; onClick dispatches on their view ids, and showStore and the editors
     * write their right-hand text.
     */
    private ColumnView nameColumn;
    private ColumnView telephoneColumn;
    private ColumnView businessHoursColumn;
    private ColumnView locationColumn;
    private ColumnView addressColumn;
    private ColumnView mainBusinessColumn;

    /**
     * Exactly one of photoLoadingLayout, photoLargeLayout and defaultPhotoView is visible at a
     * time; showPhotoLoading, showLargePhoto and showDefaultPhoto switch between them.
     */
    private View photoLoadingLayout;

    /**
     * 默认店铺大图
     */
    private ImageView defaultPhotoView;

    /**
     * 大图
     */
    private ImageView storeLargePhotoView;

    /**
     * 删除大图
     */
    private ImageView storeLargeDeleteView;

    private View photoLargeLayout;

    /**
     * Grid of extra album photos, backed by moreImagesAdapter over the moreImages list.
     */
    private GridView moreImagesGrid;

    private StorePhotoGridAdapter moreImagesAdapter;

    private EditText introduceEdit;

    /**
     * Receives focus in onClick so that any other input, such as introduceEdit, loses focus before
     * the keyboard is hidden.
     */
    private EditText requestFocusEdit;


    /**
     * The same list instance is handed to the adapter, so showStore and the upload task change it
     * in place and only notify the adapter. saveStore copies it into the store through
     * resetAlbumImages.
     */
    private List<StoreMoreImage> moreImages = new ArrayList<StoreMoreImage>();

    /**
     * Same as the three-argument launch with fromStoreDetail set to false.
     */
    public static void launch(Activity activity, @Nullable Store store) {
        launch(activity, store, false);
    }

    public static void launch(Activity activity, Store store, boolean fromStoreDetail) {
        // A null activity is ignored and nothing is started.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // When no store is attached, loadStoreFromIntent falls back to StoreCache.
        if(store!= null){
            intent.putExtra(EXTRA_STORE, store);
        }
        intent.putExtra(EXTRA_FROM_STORE_DETAIL, fromStoreDetail);
        intent.setClass(activity, StoreEditActivity.class);
        // Uses requestCode (122), so the caller's onActivityResult sees the same number that
        // finishIfAllowed later sends back as resultCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_store_edit);
        setPageName(pageName);
        setContentView(R.layout.activity_store_edit);
        // Order matters: the store must be loaded before initForm reads it, and views must be
        // bound before setListeners and initForm touch them. Registering with EventBus comes last
        // and is undone in onDestroy.
        loadStoreFromIntent();
        initTitleBar(pageName);
        bindViews();
        setListeners();
        initForm();
        EventBus.getDefault().register(this);
    }

    /**
     * 标记是否有修改
     */
    private boolean dirty = false;

    /**
     * 从店铺信息进入
     */
    private boolean fromStoreDetail = false;

    /**
     * Fills store and fromStoreDetail from the intent, then keeps originalStore as a clone. The
     * TextWatcher and onPhotoClickListener compare against that clone. clone is called without a
     * null check, so store must be non-null by then.
     */
    private void loadStoreFromIntent() {
        Intent intent = getIntent();
        store = (Store) intent.getSerializableExtra(EXTRA_STORE);
        fromStoreDetail = intent.getBooleanExtra(EXTRA_FROM_STORE_DETAIL, false);
        //如果没有传入店铺信息，则从缓存中读取
        if (store == null) {
            store = StoreCache.getStore();
        }
        originalStore = (Store) store.clone();
    }

    private void initForm() {

        // Copies the store's address fields into location, the coordinates later handed to
        // selectLocation.
        location.address = store.address;
        location.cityCode = store.cityCode;
        location.cityName = store.cityName;
        location.provinceCode = store.provinceCode;
        location.provinceName = store.provinceName;
        // castDouble falls back to 0.0 for text it can't parse. Coordinates are taken only when
        // both are positive; otherwise location keeps its own values.
        double latitude = CastUtils.castDouble(store.latitude, 0.0);
        double longitude = CastUtils.castDouble(store.longitude, 0.0);
        if (latitude > 0 && longitude > 0) {
            location.latitude = latitude;
            location.longitude = longitude;
        }
        location.regionCode = store.regionCode;
        location.regionName = store.regionName;

        // The adapter shares the moreImages list. onMoreImagesClickListener starts picking a new
        // album photo, and onPhotoClickListener recomputes the dirty flag.
        moreImagesAdapter = new StorePhotoGridAdapter(activity, true, moreImages, onMoreImagesClickListener,onPhotoClickListener);
        moreImagesGrid.setAdapter(moreImagesAdapter);

        // showStore calls introduceEdit.setText, which fires the TextWatcher and sets the dirty
        // flag. The next line then overwrites that flag, so a page opened from store detail starts
        // dirty and any other page starts clean.
        showStore(store);
        updateSaveButton(fromStoreDetail);
    }

    private void bindViews() {
        submitButton = (ActionButton) findViewById(R.id.ab_submit);
        glanceButton = (ActionButton) findViewById(R.id.ab_glance);
        locationColumn = (ColumnView) findViewById(R.id.cv_location);
        telephoneColumn = (ColumnView) findViewById(R.id.cv_telephone);
        businessHoursColumn = (ColumnView) findViewById(R.id.cv_businessHours);
        mainBusinessColumn = (ColumnView) findViewById(R.id.cv_mainBusiness);
        defaultPhotoView = (ImageView) findViewById(R.id.iv_storePhotoLargeDefault);
        storeLargePhotoView = (ImageView) findViewById(R.id.iv_storePhotoLarge);
        storeLargeDeleteView = (ImageView) findViewById(R.id.iv_storeLargeDelete);
        introduceEdit = (EditText) findViewById(R.id.et_introduce);
        requestFocusEdit = (EditText) findViewById(R.id.et_requestFocus);
        nameColumn = (ColumnView) findViewById(R.id.cv_name);
        addressColumn = (ColumnView) findViewById(R.id.cv_address);
        photoLoadingLayout = findViewById(R.id.layout_storePhotoLoading);
        photoLargeLayout = findViewById(R.id.layout_storePhotoLarge);
        moreImagesGrid = (GridView) findViewById(R.id.gv_moreImages);
        moreImagesGrid.setLayoutTransition(LayoutTransitions.createLayoutTransition(this));
        //大图宽度为屏幕宽度减去两侧边距，高度按 12:25 的比例计算
        int photoWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 30.0F);
        // Integer math keeps the 12:25 ratio. For a 1080 px screen at density 3, 30 dp is 90 px,
        // so the width is 990 and the height is 990*12/25 = 475 (475.2 truncated).
        int photoHeight = photoWidth * 12 / 25;
        RelativeLayout.LayoutParams largePhotoParams = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        largePhotoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        storeLargePhotoView.setLayoutParams(largePhotoParams);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);
        photoLoadingLayout.setLayoutParams(loadingParams);
        // The outer layout is 15 dp taller than the photo; the photo is pinned to its bottom by
        // ALIGN_PARENT_BOTTOM above.
        LinearLayout.LayoutParams largeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                photoHeight + DensityUtils.dpToPx(activity, 15.0F));
        photoLargeLayout.setLayoutParams(largeLayoutParams);
    }

    /**
     * 给控件设置监听
     */
    private void setListeners() {
        // The activity itself is the click listener for every row, button and photo view; onClick
        // tells them apart by view id.
        glanceButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        nameColumn.setOnClickListener(this);
        addressColumn.setOnClickListener(this);
        locationColumn.setOnClickListener(this);
        telephoneColumn.setOnClickListener(this);
        businessHoursColumn.setOnClickListener(this);
        mainBusinessColumn.setOnClickListener(this);
        defaultPhotoView.setOnClickListener(this);
        storeLargePhotoView.setOnClickListener(this);
        storeLargeDeleteView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);

        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke writes the text into store.shopDesc. The page is marked dirty unless
            // the text equals the original description again, so typing and then undoing a change
            // clears the flag. equals is called on originalStore.shopDesc, so that field must not
            // be null.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                store.shopDesc = s.toString();
                if (originalStore.shopDesc.equals(s.toString())) {
                    updateSaveButton(false);
                } else {
                    updateSaveButton(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * Coordinates and address of the current pick. It is seeded by initForm and replaced by the
     * picked LocationInfo in selectLocation when the coordinates change.
     */
    LocationInfo location = new LocationInfo();


    /**
     * Writes every form row from the given store. Name and address are cut to 15 characters by
     * ellipsize. The location row reads "已定位" only when both coordinates parse as positive. The
     * large photo comes from the first shop image, and the default photo is shown when there is
     * none.
     */
    private void showStore(Store store) {
        if (store == null) {
            return;
        }
        nameColumn.setTextRight(StringUtils.ellipsize(store.name, 15));
        addressColumn.setTextRight(StringUtils.ellipsize(store.address, 15));
        if (CastUtils.castDouble(store.latitude, 0.0) > 0 && CastUtils.castDouble(store.longitude, 0.0) > 0) {
            locationColumn.setTextRight("已定位");
        }
        telephoneColumn.setTextRight(store.telephone);
        String businessHours = getString(R.string.activity_store_business_hours_format, store.getOpenTime(), store.getCloseTime());
        businessHoursColumn.setTextRight(businessHours);
        introduceEdit.setText(store.shopDesc);

        // With no shop images imageUrl stays empty, which leads to the default photo below.
        String imageUrl = "";
        if (store.getShopImageInfo().size() > 0) {
            imageUrl = store.getShopImageInfo().get(0).imageUrl;
        }
        // An empty productShow leaves the row's existing text unchanged.
        if (!TextUtils.isEmpty(store.productShow)) {
            mainBusinessColumn.setTextRight(store.productShow);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            showLargePhoto();
            ImageLoader.loadWithIds(this, storeLargePhotoView, imageUrl, R.drawable.bg_detail_photo_big, R.drawable.bg_detail_photo_big);
        } else {
            showDefaultPhoto();
        }
        // Refills the shared album list from this.store rather than from the parameter. Both
        // callers pass the store field, so the two are the same object here.
        moreImages.clear();
        moreImages.addAll(this.store.getAlbumImages());
        moreImagesAdapter.notifyDataSetChanged();
    }


    /**
     * EventBus delivers on the main thread, so the column can be updated directly. Null messages
     * and every other action are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage message) {
        if (message == null) {
            return;
        }
        switch (message.action) {
            case SAVE_SHOP_MAIN_BUSINESS_SUCCESS:
                refreshMainBusinessText();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the main business summary from the selections in StoreCache. One or two picks are
     * joined with "、", so A and B give "A、B". Three or more show the first two plus a count, so A,
     * B and C give "A、B等3项业务". With no picks the row is cleared.
     */
    private void refreshMainBusinessText() {
        List<MainBusiness> businesses = StoreCache.getBusinesses();
        List<MainBusiness> selectedBusinesses = new ArrayList<>();
        for (MainBusiness business : businesses) {
            if (business.isSelected()) {
                selectedBusinesses.add(business);
            }
        }

        if (selectedBusinesses.size() > 0) {
            String businessText = "";
            if (selectedBusinesses.size() < 3) {
                for (MainBusiness business : selectedBusinesses) {
                    businessText += (business.productName + "、");
                }
                // The loop appends "、" after every name; this removes the last one.
                if (businessText.endsWith("、")) {
                    businessText = businessText.substring(0, businessText.length() - 1);
                }
            } else if (selectedBusinesses.size() >= 3) {
                businessText = selectedBusinesses.get(0).productName + "、" + selectedBusinesses.get(1).productName + "等"
                        + selectedBusinesses.size() + "项业务";
            }
            mainBusinessColumn.setTextRight(businessText);
        } else {
            mainBusinessColumn.setTextRight("");
        }
    }


    /**
     * 为点击事件设置监听处理
     *
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        //防止快速点击多次导致打开多次页面
        if (InputValidator.isThrottled()) {
            // A throttled click is dropped completely, including the super.onClick call at the
            // end.
            return;
        }
        //让输入框失去焦点并收起软键盘
        requestFocusEdit.requestFocus();
        AppUtils.hideSoftKeyboard(this, requestFocusEdit);

        int id = v.getId();
        // Back goes through handleBack, which saves pending changes before closing.
        if (id == R.id.ib_back) {
            handleBack();
        } else if (id == R.id.cv_name) {
            editName();
        } else if (id == R.id.cv_address) {
            //手动检查权限并申请权限
            if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
                requestLocationPermission();
            } else {
                selectLocation();
            }

        } else if (id == R.id.cv_location) {
            //手动检查权限并申请权限
            if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
                requestLocationPermission();
            } else {
                selectLocation();
            }
        } else if (id == R.id.cv_telephone) {
            editTelephone();
        } else if (id == R.id.cv_businessHours) {
            editBusinessHours();
        } else if (id == R.id.cv_mainBusiness) {
            //店铺信息没有shopId时，先保存店铺信息，再打开主营业务页面
            if (TextUtils.isEmpty(store.shopId)) {
                if (TextUtils.isEmpty(nameColumn.getTextRight())) {
                    ToastUtils.showToast(activity, "请设置店铺名称");
                } else {
                    saveStore(false, new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (result) {
                                MainBusinessEditActivity.start(activity);
                            }
                        }
                    });
                }
            } else {
                MainBusinessEditActivity.start(this);
            }
        } else if (id == R.id.iv_storePhotoLargeDefault) {
            // The default placeholder and the large photo both start the large photo picker.
            pickLargePhoto();
        } else if (id == R.id.iv_storePhotoLarge) {
            pickLargePhoto();
        } else if (id == R.id.iv_storeLargeDelete) {
            pickLargePhoto();
        } else if (id == R.id.ab_glance) {
            preview();
        } else if (id == R.id.ab_submit) {
            submit();
        } else if (id == R.id.tv_titleRight) {
            saveDraft();
        }
        // Runs for every click that passes the throttle, after this class has handled the id.
        super.onClick(v);
    }

    /**
     * True while uploadPhotos is running; preview refuses to save during that time.
     */
    private boolean uploading = false;

    private void showDefaultPhoto() {
        defaultPhotoView.setVisibility(View.VISIBLE);
        photoLargeLayout.setVisibility(View.GONE);
        photoLoadingLayout.setVisibility(View.GONE);
    }

    private void showPhotoLoading() {
        defaultPhotoView.setVisibility(View.GONE);
        photoLargeLayout.setVisibility(View.GONE);
        photoLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void showLargePhoto() {
        defaultPhotoView.setVisibility(View.GONE);
        photoLargeLayout.setVisibility(View.VISIBLE);
        photoLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Recomputes dirty from the album state. If the original store had no album images, the page
     * is dirty only while moreImages is non-empty. If it had any, a click always marks it dirty.
     */
    View.OnClickListener onPhotoClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (originalStore.getAlbumImages().size() == 0) {
                if (moreImages.size() == 0) {
                    updateSaveButton(false);
                } else {
                    updateSaveButton(true);
                }
            } else {
                updateSaveButton(true);
            }
        }
    };

    View.OnClickListener onMoreImagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickMoreImage();
        }
    };

    /**
     * Picks a compressed, uncropped image with request size 300 and uploads it on an AsyncTask. On
     * success a StoreMoreImage with the full URL and its derived thumbnail URL is appended to
     * moreImages on the main thread.
     */
    private void pickMoreImage() {
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        GetPicActivity.Builder builder = new GetPicActivity.Builder();
        builder.setNeedCompress(true).setNeedCrop(false).setFromGalleryNeedCrop(false).setReqSize(300);
        holder.builder = builder;
        holder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(final String path) {
                final LoadingCallback callback = new LoadingCallback(activity){
                    @Override
                    public void onError() {
                        super.onError();
                        moreImagesAdapter.notifyDataSetChanged();
                        updateSaveButton(true);
                    }
                };
                AsyncTask<Void, Void, Void> uploadTask = new AsyncTask<Void, Void, Void>() {

                    private StoreMoreImage uploadedImage;

                    @Override
                    protected void onPreExecute() {
                        callback.onStart();
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // StoreController.loadThumbnail runs on the background thread. On success
                        // its data is cast to the String URL of the uploaded file.
                        Result result = StoreController.loadThumbnail(path);
                        if (result.success) {
                            String originalUrl = (String) result.data;
                            if (!TextUtils.isEmpty(originalUrl)) {
                                // The thumbnail URL is derived from the returned URL, not uploaded
                                // separately; a URL ending in "photo.jpg" maps to
                                // "photo_thumbnail.jpg".
                                String smallUrl = StoreEditActivity.toThumbnailPath(originalUrl);
                                StoreMoreImage smallImage = new StoreMoreImage();
                                smallImage.imageUrl = originalUrl;
                                smallImage.smallImageUrl = smallUrl;
                                uploadedImage = smallImage;
                            } else {
                                // doInBackground is off the UI thread, so failures use the on-UI
                                // toast helper.
                                ToastUtils.showLongToastOnUi(activity, "上传失败");
                            }
                        } else {
                            ToastUtils.showLongToastOnUi(activity, result.message);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        onUploadFinished(aVoid);
                    }

                    protected void onUploadFinished(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (uploadedImage != null) {
                            // Appending in onPostExecute keeps changes to moreImages on the main
                            // thread, where the adapter reads it.
                            moreImages.add(uploadedImage);
                        }
                        // Both the success and the failure path end here. The overridden onError
                        // refreshes the grid with any image added above and marks the page dirty.
                        callback.onError();
                    }
                };
                uploadTask.execute();
            }
        });
        GetPicActivity.startWithHolder(this, holder);
    }

    /**
     * Inserts "_thumbnail" before the last dot, so "a/b.png" becomes "a/b_thumbnail.png". A path
     * with no dot gives an empty string, which the calling upload code stores as the small image
     * URL. path must not be null.
     */
    public static String toThumbnailPath(String path) {
        String result = "";
        if (path.contains(".")) {
            int extensionDelimiterPosition = path.lastIndexOf(".");
            result = path.substring(0, extensionDelimiterPosition) + "_thumbnail" + path.substring(extensionDelimiterPosition, path.length());
        }
        return result;
    }

    /**
     * 保存为草稿
     */
    private void saveDraft() {
        // Only the validity check applies to a draft; unlike submit, empty fields are allowed.
        String checkResultMessage = store.checkInputValid();
        if (!TextUtils.isEmpty(checkResultMessage)) {
            ToastUtils.showToast(this, checkResultMessage);
        } else {
            // setIsEdit(true) marks the store as still being edited, which keeps the submit button
            // enabled in updateSaveButton even after the save clears dirty. The page stays open.
            store.setIsEdit(true);
            saveStore(false, null);
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // The completeness check runs first; the validity check runs only if every field is
        // filled. The first non-empty message is shown and the save is skipped.
        String checkResultMessage = store.checkAllHasInput();
        if (TextUtils.isEmpty(checkResultMessage)) {
            checkResultMessage = store.checkInputValid();
        }
        if(!TextUtils.isEmpty(checkResultMessage)) {
            ToastUtils.showToast(this, checkResultMessage);
        } else {
            store.setIsEdit(false);
            // saveStore with finishAfterSave true closes the page before this callback runs. On
            // success a toast is shown, then the page named by the setting "setShopSuccessfulUrl"
            // is opened.
            saveStore(true, new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if(result) {
                        ToastUtils.showToastQuick("保存成功");
                        String url = AppSettingKeys.getSettingValue("setShopSuccessfulUrl");
                        BaseWebViewManager.openPage(activity, url);
                    }
                }
            });
        }
    }

    /**
     * 预览
     */
    private void preview() {
        // Checks run in order: nothing filled, then clean, then an upload in progress. A clean
        // store is previewed as it stands, without saving.
        if (store.isAllInfoEmpty()) {
            ToastUtils.showToast(activity, "信息未填写，不支持预览");
            return;
        }

        if (!dirty) {
            openPreviewUrl();
            return;
        }

        if (uploading) {
            ToastUtils.showToast(activity, "正在上传图片，请稍后");
        } else {
            // Saves the store through the controller and opens the preview only when the Result
            // succeeds. This path doesn't call updateSaveButton, so dirty stays set afterwards.
            StoreController.saveStore(store, false, new LoadingCallback(this) {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    Result result = (Result) data;
                    if (result.success) {
                        openPreviewUrl();
                    }

                }
            });
        }
    }

    /**
     * Reads the preview template from app settings and fills in its placeholders; for example
     * "<shopId>" becomes the store's shopId. An empty template opens nothing.
     */
    private void openPreviewUrl() {
        String previewUrl = AppSettingKeys.getSettingValue("shopPreviewUrl");
        if (!TextUtils.isEmpty(previewUrl)) {
            if (previewUrl.contains("<merchantId>")) {
                // Replaced only when the template contains the placeholder, so a template without
                // "<merchantId>" needs no logged-in user here.
                previewUrl = previewUrl.replace("<merchantId>", UserSession.getCurrentUser().getMerId());
            }
            if (previewUrl.contains("<shopId>")) {
                previewUrl = previewUrl.replace("<shopId>", store.shopId);
            }
            BaseWebViewManager.openPage(activity, previewUrl);
        }
    }

    private void handleBack() {
        // Set before the save starts; the flag itself is handled in StateActivity.
        backDisabled = true;
        // With unsaved changes the store is saved as an edit, and the page closes only when that
        // save succeeds; a failed save leaves the page open. Without changes it closes at once.
        if (dirty) {
            store.setIsEdit(true);
            saveStore(true, null);
        } else {
            finishIfAllowed();
        }
    }

    @Override
    protected void finishIfAllowed() {
        // Sets resultCode before every finish, so each path out through this method reports back
        // to the launcher.
        setResult(resultCode);
        super.finishIfAllowed();
    }

    private void submitForReview() {
        StoreController.updateStoreStatus("0", new LoadingCallback(this) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                Result result = (Result) data;
                if (result.success) {
                    store.status = "0";
                    if (!fromStoreDetail) {
                        StoreDetailActivity.start(activity, store);
                    }
                    ToastUtils.showToastQuick("已提交审核");
                    setResult(resultCode);
                    finishIfAllowed();
                }
                super.onSuccess(data);
            }
        });
    }

    /**
     * Copies the album grid into the store, then saves it. On success dirty is cleared and, if
     * requested, the page is finished. callbackAfterSave, when given, receives result.success
     * whether or not the save succeeded.
     */
    private void saveStore(final boolean finishAfterSave, final Callback<Boolean> callbackAfterSave) {
        store.resetAlbumImages(moreImages);
        StoreController.saveStore(store, false, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                Result result = (Result) data;
                if (result.success) {
                    updateSaveButton(false);
                    if (finishAfterSave) {
                        finishIfAllowed();
                    }
                }
                if (callbackAfterSave != null) {
                    callbackAfterSave.onResult(result.success);
                }
                super.onSuccess(data);
            }
        });
    }

    /**
     * Uploads the full image and the reduced copy one after the other on a background thread; both
     * must succeed with non-empty URLs. Only then are the local bitmaps loaded for display and
     * both URLs written into the store. The loading view shows meanwhile and uploading blocks
     * preview.
     */
    private void uploadPhotos(final String originalImagePath, final String smallImagePath) {
        AsyncTask<Void, Void, Void> uploadTask = new AsyncTask<Void, Void, Void>() {

            private Bitmap originalBitmap;

            private Bitmap smallBitmap;

            @Override
            protected void onPreExecute() {
                showPhotoLoading();
                uploading = true;
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Result originalResult = StoreController.loadThumbnail(originalImagePath);
                Result smallResult = StoreController.loadThumbnail(smallImagePath);
                if (originalResult.success && smallResult.success) {
                    String originalUrl = (String) originalResult.data;
                    String smallUrl = (String) smallResult.data;
                    if (!TextUtils.isEmpty(originalUrl) && !TextUtils.isEmpty(smallUrl)) {
                        // The bitmaps are read from the local files, not downloaded, so the view
                        // shows exactly what was uploaded.
                        originalBitmap = ImageCacheUtil.loadBitmapIfExists(originalImagePath);
                        smallBitmap = ImageCacheUtil.loadBitmapIfExists(smallImagePath);
                        store.setStoreLargePhoto(originalUrl);
                        store.setStoreSmallPhoto(smallUrl);
                        // Called from the background thread; updateSaveButton sets the flag right
                        // away and posts its UI work through runOnUiThread.
                        updateSaveButton(true);
                    } else {
                        ToastUtils.showLongToastOnUi(activity, "上传失败");
                    }
                } else {
                    ToastUtils.showLongToastOnUi(activity, originalResult.message);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onUploadFinished(aVoid);
            }

            protected void onUploadFinished(Void aVoid) {
                super.onPostExecute(aVoid);
                // originalBitmap is set only on full success, so any failure ends on the default
                // placeholder.
                if (originalBitmap != null) {
                    storeLargePhotoView.setImageBitmap(originalBitmap);
                    showLargePhoto();
                } else {
                    showDefaultPhoto();
                }
                // Cleared on the main thread after the views are updated, whatever the upload
                // result was.
                uploading = false;
            }
        };
        uploadTask.execute();
    }

    /**
     * Picks a compressed, uncropped image with request size 300. A reduced copy is written first
     * under smallImageFileName, and both files are uploaded only if that write succeeds.
     */
    private void pickLargePhoto() {
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        GetPicActivity.Builder builder = new GetPicActivity.Builder();
        builder.setNeedCrop(false)
                .setFromGalleryNeedCrop(false)
                .setNeedCompress(true)
                .setReqSize(300);
        holder.builder = builder;
        holder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(final String originalImagePath) {
                BitmapUtils.BitmapSaveTask bitmapSaveTask = new BitmapUtils.BitmapSaveTask(originalImagePath,
                        200, 200, 80,
                        smallImageFileName, new BitmapUtils.BitmapSaveTask.SaveCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, String bitmapPath) {
                        if (!isSuccess) {
                            // If the reduced copy could not be written, nothing is uploaded and
                            // the photo views are left as they were.
                            ToastUtils.showToast(activity, "上传失败");
                            return;
                        }
                        String smallImagePath = bitmapPath;
                        // The upload starts only after the reduced copy has been written.
                        // smallImagePath is the path the save task reports on success.
                        uploadPhotos(originalImagePath, smallImagePath);
                    }
                });
                bitmapSaveTask.execute();
            }
        });
        GetPicActivity.startWithHolder(this, holder);
    }


    private enum PictureType {
        SMALL,
        LARGE,
    }

    /**
     * Opens the text input with the current name and a 30-character limit. The result is taken
     * only if it is non-empty and differs from the row text. The row holds the ellipsized name, so
     * for names over 15 characters the compare is against the shortened text.
     */
    private void editName() {
        SimpleInputActivity.InputParams params = new SimpleInputActivity.InputParams();
        params.title = "店铺名称";
        params.text = store.name;
        params.maxLength = 30;
        params.callback = new StringCallback() {
            @Override
            public void onResult(String content) {
                if (!TextUtils.isEmpty(content) && !nameColumn.getTextRight().equals(content)) {
                    store.name = content;
                    nameColumn.setTextRight(StringUtils.ellipsize(content, 15));
                    updateSaveButton(true);
                }
            }
        };
        SimpleInputActivity.start(this, params);
    }

    /**
     * Same pattern as editName, for the address row.
     */
    private void editAddress() {
        SimpleInputActivity.InputParams params = new SimpleInputActivity.InputParams();
        params.title = "店铺地址";
        params.text = store.address;
        params.maxLength = 30;
        params.callback = new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result) && !addressColumn.getTextRight().equals(result)) {
                    store.address = result;
                    addressColumn.setTextRight(StringUtils.ellipsize(result, 15));
                    updateSaveButton(true);
                }
            }
        };
        SimpleInputActivity.start(this, params);

    }

    /**
     * 给店铺定位
     */
    private void selectLocation() {
        // The current coordinates go into the picker so it can start there, and they are also used
        // below to detect whether the pick moved.
        final SelectLocationActivity.LocationParams locationParams = new SelectLocationActivity.LocationParams();
        locationParams.title = "店铺地址";
        locationParams.latitude = location.latitude;
        locationParams.longitude = location.longitude;
        locationParams.callback = new SelectLocationActivity.LocationInfoCallback() {
            @Override
            public void onLocationSelected(LocationInfo info) {
                double latitude = info.latitude;
                double longitude = info.longitude;
                // A pick with a non-positive coordinate is ignored. Otherwise the coordinates are
                // stored as strings, even when they did not change.
                if (latitude > 0 && longitude > 0) {
                    locationColumn.setTextRight("已定位");
                    store.latitude = latitude + "";
                    store.longitude = longitude + "";
                    //经纬度有变化时，更新店铺地址信息并刷新页面
                    if (!(locationParams.latitude == latitude && locationParams.longitude == longitude)) {
                        location = info;
                        store.address = info.address;
                        store.cityCode = info.cityCode;
                        store.cityName = info.cityName;
                        store.provinceCode = info.provinceCode;
                        store.provinceName = info.provinceName;
                        store.regionCode = info.regionCode;
                        store.regionName = info.regionName;
                        showStore(store);
                        updateSaveButton(true);
                        LogUtils.logDebug("storeEdit", StoreEditActivity.class.getSimpleName() + "：" + location.toString());
                    }
                }
            }
        };
        SelectLocationActivity.start(this, locationParams);
    }

    private void editBusinessHours() {
        TimePickerDialog.TimeParams params = new TimePickerDialog.TimeParams();
        // Parses "HH:mm" into the picker's start time, so "09:30" gives hour 9, minute 30. castInt
        // falls back to 0 for text that isn't a number. A value like "9:" has one token, so the
        // second nextToken throws; the exception is logged and the picker keeps its own default.
        if (store.openTime != null && store.openTime.contains(":")) {
            try {
                StringTokenizer st = new StringTokenizer(store.openTime, ":");
                int hour = CastUtils.castInt(st.nextToken(), 0);
                int minute = CastUtils.castInt(st.nextToken(), 0);
                params.startHour = hour;
                params.startMinute = minute;
            } catch (Exception e) {
                LogUtils.logError("", e);
            }
        }
        if (store.closeTime != null && store.closeTime.contains(":")) {
            StringTokenizer st = new StringTokenizer(store.closeTime, ":");
            try {
                int hour = CastUtils.castInt(st.nextToken(), 0);
                int minute = CastUtils.castInt(st.nextToken(), 0);
                params.endHour = hour;
                params.endMinute = minute;
            } catch (Exception e) {
                LogUtils.logError("", e);
            }
        }
        // Both times are zero-padded through padTime before being stored. The page is marked dirty
        // only when the formatted row text changes, so picking the same hours again leaves dirty
        // as it was.
        params.callback = new TimePickerDialog.TimeCallback() {
            @Override
            public void onTimeSelected(int startHour, int startMinute, int endHour, int endMinute) {
                String openTime = StringUtils.padTime("" + startHour) + ":" + StringUtils.padTime("" + startMinute);
                String closeTime = StringUtils.padTime("" + endHour) + ":" + StringUtils.padTime("" + endMinute);
                store.openTime = openTime;
                store.closeTime = closeTime;
                String before = businessHoursColumn.getTextRight();
                String after = getString(R.string.activity_store_business_hours_format, openTime, closeTime);
                if (!before.equals(after)) {
                    updateSaveButton(true);
                }
                businessHoursColumn.setTextRight(after);
            }
        };
        new TimePickerDialog().show(this, params);
    }

    /**
     * Any non-empty result is stored and marks the page dirty, even when it equals the current
     * number. The input allows up to 20 characters, and the row shows the first 15.
     */
    private void editTelephone() {
        SimpleInputActivity.InputParams params = new SimpleInputActivity.InputParams();
        params.title = "联系电话";
        params.text = store.telephone;
        params.maxLength = 20;
        params.callback = new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    store.telephone = result;
                    telephoneColumn.setTextRight(StringUtils.ellipsize(result, 15));
                    updateSaveButton(true);
                }
            }
        };
        SimpleInputActivity.start(this, params);
    }


    /**
     * Sets dirty at once and posts the styling to the UI thread, so background tasks can call it
     * too. Dirty: accent button, submit and title-right action enabled. Clean: the title-right
     * action is disabled, and submit stays enabled only while store.isOnEdit() is true; otherwise
     * it turns light blue and is disabled.
     */
    private void updateSaveButton(boolean isDirty) {
        dirty = isDirty;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dirty) {
                    submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shape_solid_accent_radius));
                    submitButton.getTvMiddle().setTextColor(getResources().getColor(R.color.white));
                    rightTitleView.setEnabled(true);
                    submitButton.setEnabled(true);
                } else {
                    if (store.isOnEdit()) {
                        submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shape_solid_accent_radius));
                        submitButton.getTvMiddle().setTextColor(getResources().getColor(R.color.white));
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shape_solid_light_blue_radius));
                        submitButton.getTvMiddle().setTextColor(Color.parseColor("#9AB2D7"));
                        submitButton.setEnabled(false);
                    }
                    rightTitleView.setEnabled(false);
                }
            }
        });

    }

    @Override
    public boolean handleBackPress(KeyEvent event) {
        // Returning true consumes the back key, so leaving always goes through handleBack's
        // save-or-finish logic.
        handleBack();
        return true;
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Passes locationPermissionRequestCode and both location permissions. The result arrives
        // through onRequestPermissionsResult and is matched by that code in the two annotated
        // methods below.
        d.with(this)
                .addRequestCode(locationPermissionRequestCode)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .request();
    }

    /**
     * 选址
     */
    @a.a.a.a.e(requestCode = locationPermissionRequestCode)
    private void onLocationPermissionGranted() {
        // Opens the location picker for the matching request code.
        selectLocation();
    }

    /**
     * 不允许定位也直接选址
     */
    @a.a.a.a.c(requestCode = locationPermissionRequestCode)
    private void onLocationPermissionDenied() {
        // The picker opens even in this case; a toast then asks the user to enable location
        // permission.
        selectLocation();
        ToastUtils.showToastQuick("请打开位置权限");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result unchanged, together with this activity, so the annotated handlers
        // carrying the same request code can be found.
        d.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
