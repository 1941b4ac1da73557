/*
 * Edits an activity record (a HuoDongModel holding banner, title, begin and end dates,
 * description, album images and coupons) and submits it. start puts the model and a page mode into
 * the intent, and in ADD mode the dates default to today and thirty days later. Banner and album
 * pictures come from GetPicActivity and are uploaded in AsyncTasks that write their URLs into the
 * model or the album list. Coupons sit in a static list that CouponAdapter renders and
 * onActivityResult merges edits into. Submitting runs validateInput, up to two confirmation
 * dialogs and then saveActivity, which copies view state into the model, sends it and finishes on
 * success.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.BaseImage;
import com.cx580.paludina.common.ImageGridAdapter;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.coupon.Coupon;
import com.cx580.paludina.functionModule.coupon.CouponEditActivity;
import com.cx580.paludina.functionModule.huoDong.HuoDongTasks;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.store.model.StoreMoreImage;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.LayoutTransitions;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.image.GetPicActivity;
import com.drarinor.image.ImageLoader;
import com.fenbetec.picker.dialog.DatePickerDialog2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import a.a.a.a.d;

public class HuoDongEditActivity extends StateActivity {

    /**
     * Request code passed to startActivityForResult by start, so a caller can recognise this
     * screen's result.
     */
    public static int REQUEST_CODE_HUODONG = 123;
    /**
     * Result code set by finishIfAllowed on every exit, whether by back or after a successful
     * save.
     */
    public static int RESULT_CODE_HUODONG = 123;

    private static final String EXTRA_HUODONG_MODEL = "huoDongModel";
    private static final String EXTRA_PAGE_MODE = "pageMode";

    /**
     * Static, so it is shared by every instance and outlives the activity. bindData refills it
     * from model.couponList, onActivityResult merges into it, and onDestroy clears it. The
     * adapter, the validation and the row clicks all read this list rather than the model.
     */
    public static List<Coupon> coupons = new ArrayList<Coupon>();

    /**
     * 缩略图文件名
     */
    private static final String SMALL_IMAGE_FILE_NAME = "huodong_small_image_200_80.png";

    private ColumnView nameColumn;
    /** The title text as fillViews showed it, cut. */
    private String shownTitle = "";
    private ColumnView startTimeColumn;
    private ColumnView endTimeColumn;

    private ImageView bannerImage;
    private ImageView deleteBannerImage;
    private ImageView defaultBannerImage;
    private EditText introduceEdit;
    private EditText focusEdit;

    private View bannerLoadingLayout;
    private View bannerLayout;

    private GridView moreImagesGrid;
    /**
     * Backs the image grid. Upload results are appended here, and saveActivity copies it into the
     * model through resetAlbumImages.
     */
    private List<BaseImage> albumImages = new ArrayList<BaseImage>();
    private ImageGridAdapter imageAdapter;
    private CouponAdapter couponAdapter;
    private ListView couponListView;

    private HuoDongModel model;

    /**
     * 原始model的副本
     */
    private HuoDongModel originalModel;

    /**
     * 是否正在退出
     */
    private boolean isExiting = false;

    /**
     * Defaults to ADD. loadIntentData replaces it with the intent extra and falls back to ADD when
     * the extra is missing.
     */
    private PageMode pageMode = PageMode.ADD;

    // 空的点击监听器
    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    // 点击选择多图的监听器
    View.OnClickListener pickImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickMoreImages();
        }
    };

    /**
     * 是否正在上传图片
     */
    private boolean isUploading = false;

    enum PageMode implements Serializable {
        EDIT,
        ADD
    }

    /**
     * A null activity is ignored. A null model is simply not put in the intent, and loadIntentData
     * then creates an empty one.
     */
    public static void start(Activity activity, HuoDongModel model,
                             PageMode pageMode) {
        if (activity == null) {
            return;
        }

        Intent aIntent = new Intent();
        if(model != null){
            aIntent.putExtra(EXTRA_HUODONG_MODEL, model);
        }
        aIntent.putExtra(EXTRA_PAGE_MODE, pageMode);

        aIntent.setClass(activity, HuoDongEditActivity.class);
        activity.startActivityForResult(aIntent,REQUEST_CODE_HUODONG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadIntentData must run before the views are bound, because bindData and showModel read
        // model and pageMode.
        super.onCreate(savedInstanceState);

        loadIntentData();

        String pageName = getResources().getString(R.string.page_name_huodong_edit);
        setPageName(pageName);

        setContentView(R.layout.activity_huodong_edit);
        initTitleBar(pageName);
        initViews();
        bindListeners();

        // Runs after initViews and bindListeners, because it sets adapters on views that initViews
        // looked up.
        bindData();

        // 注册EventBus
        EventBus.getDefault().register(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void loadIntentData() {
        Intent aIntent = getIntent();

        pageMode = (PageMode) aIntent.getSerializableExtra(EXTRA_PAGE_MODE);
        if (pageMode == null) {
            pageMode = PageMode.ADD;
        }
        model = (HuoDongModel) aIntent.getSerializableExtra(EXTRA_HUODONG_MODEL);
        if (model == null) {
            model = new HuoDongModel();
        }

        // Snapshot of the model as it arrived, taken before any of the edits below change model.
        originalModel = model.clone();
    }

    private void bindData() {
        // The adapter shares albumImages by reference, so later changes to that list only need
        // notifyDataSetChanged.
        imageAdapter = new ImageGridAdapter(activity, true, albumImages,
                pickImageClickListener, emptyClickListener);
        moreImagesGrid.setAdapter(imageAdapter);

        // Null lists are replaced with empty ones before the ADD-mode loops below iterate over
        // them.
        if (model.couponList == null) {
            model.couponList = new ArrayList<Coupon>();
        }
        if (model.newUserCouponList == null) {
            model.newUserCouponList = new ArrayList<Coupon>();
        }

        if (pageMode == PageMode.ADD) {
            // New activities start today and end thirty days later, and every coupon in both lists
            // gets the same range.
            String nowTime = DateUtils.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd");
            String endTime = DateUtils.formatDate(DateUtils.getDateAfterDays(30), "yyyy-MM-dd");
            model.activityEndTime = endTime;
            model.activityBeginTime = nowTime;

            for (Coupon item : model.couponList) {
                item.endTime = endTime;
                item.beginTime = nowTime;
            }
            for (Coupon item : model.newUserCouponList) {
                item.endTime = endTime;
                item.beginTime = nowTime;
            }
        }

        // Created only now because its constructor reads model.couponNum.
        couponAdapter = new CouponAdapter();
        couponListView.setAdapter(couponAdapter);

        // Cleared first so coupons left over from an earlier screen don't mix with this model's
        // coupons.
        coupons.clear();
        coupons.addAll(model.couponList);
        couponAdapter.notifyDataSetChanged();

        showModel(model);
    }

    private void initViews() {
        nameColumn = (ColumnView) findViewById(R.id.cv_name);
        startTimeColumn = (ColumnView) findViewById(R.id.cv_startTime);
        endTimeColumn = (ColumnView) findViewById(R.id.cv_endTime);
        bannerImage = (ImageView) findViewById(R.id.iv_photoLarge);
        deleteBannerImage = (ImageView) findViewById(R.id.iv_largeDelete);
        defaultBannerImage = (ImageView) findViewById(R.id.iv_largeDefault);
        introduceEdit = (EditText) findViewById(R.id.et_introduce);
        focusEdit = (EditText) findViewById(R.id.et_requestFocus);
        bannerLoadingLayout = findViewById(R.id.layout_photoLargeLoading);
        bannerLayout = findViewById(R.id.layout_photoLarge);
        couponListView = (ListView) findViewById(R.id.lv_coupons);

        moreImagesGrid = (GridView) findViewById(R.id.gv_moreImages);
        moreImagesGrid.setLayoutTransition(LayoutTransitions.createLayoutTransition(this));

        // The banner spans the screen width minus 30dp and keeps a 690:240 ratio with integer
        // division. For example, a width of 1020 px gives 1020*240/690 = 354 px.
        int bannerWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 30.0F);
        int bannerHeight = bannerWidth * 240 / 690;

        // 设置bannerImage大小
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                bannerWidth, bannerHeight);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerImage.setLayoutParams(bannerParams);

        // 设置loading view大小
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
                bannerWidth, bannerHeight);
        bannerLoadingLayout.setLayoutParams(loadingParams);

        // 设置bannerLayout大小
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight
                + DensityUtils.dpToPx(activity, 15.0F));
        bannerLayout.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        nameColumn.setOnClickListener(this);
        startTimeColumn.setOnClickListener(this);
        endTimeColumn.setOnClickListener(this);

        rightTitleView.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);

        // Keeps model.activityDesc in step with every keystroke. saveActivity reads the field
        // again anyway.
        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                model.activityDesc = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void showModel(HuoDongModel model) {
        if (model == null) {
            return;
        }
        startTimeColumn.setTextRight(model.activityBeginTime);
        endTimeColumn.setTextRight(model.activityEndTime);
        // Shows at most 15 characters of the title. shownTitle records the exact shown text so
        // saveActivity can tell whether the title was changed or is still the cut display.
        nameColumn.setTextRight(StringUtils.ellipsize(model.activityTitle, 15));
        shownTitle = nameColumn.getTextRight();
        introduceEdit.setText(model.activityDesc);

        showBanner(model);

        albumImages.clear();
        // Replaces the grid's contents with the model's album images, and the adapter is told to
        // redraw.
        albumImages.addAll(model.getAlbumImages());
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows and loads the banner when the model has a banner URL, and otherwise shows the
     * placeholder. uploadBanners calls it again once an upload ends.
     */
    private void showBanner(HuoDongModel model) {
        // 设置图片
        if (!TextUtils.isEmpty(model.activityBannerUrl)) {
            showBannerImage();

            ImageLoader.loadWithIds(this, bannerImage, model.activityBannerUrl,
                    R.drawable.img_huodong_edit_zhutu_error, R.drawable.img_huodong_edit_zhutu_error);
        } else {
            showDefaultBanner();
        }
    }

    /**
     * Delivered on the main thread. Every action currently falls through without effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage message) {
        if (message == null) {
            return;
        }
        switch (message.action) {
            case DEFAULT:
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while InputValidator reports throttling are dropped, and
        // super.onClick is then skipped too.
        if (InputValidator.isThrottled()) {
            return;
        }
        // Moves focus to a hidden edit field and hides the keyboard before any picker or dialog
        // opens.
        focusEdit.requestFocus();
        AppUtils.hideSoftKeyboard(this, focusEdit);// 强制隐藏键盘
        final int id = v.getId();
        if (id == R.id.ib_back) {
            handleBack();
        } else if (id == R.id.cv_startTime) {
            showBeginTimePicker();

        } else if (id == R.id.cv_endTime) {
            showEndTimePicker();

        } else if (id == R.id.layout_photoLarge) {
            pickBanner();

        } else if (id == R.id.tv_add) {
            submitActivity();
        }

        // Runs for every click that passes the throttle, including the ids handled above.
        super.onClick(v);
    }

    /**
     * The picker opens at the date currently shown and writes the chosen date both to the column
     * and to the model. The two pickers differ only in which column and field they update.
     */
    private void showEndTimePicker() {
        new DatePickerDialog2().show(this, endTimeColumn.getTextRight(),
                new DatePickerDialog2.DateCallback() {
                    @Override
                    public void onDateSelected(String date) {
                        endTimeColumn.setTextRight(date);
                        model.activityEndTime = date;
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    private void showBeginTimePicker() {
        new DatePickerDialog2().show(this, startTimeColumn.getTextRight(),
                new DatePickerDialog2.DateCallback() {
                    @Override
                    public void onDateSelected(String date) {
                        startTimeColumn.setTextRight(date);
                        model.activityBeginTime = date;
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    /**
     * The banner's three display states switch visibility between the placeholder, the loaded
     * image and the loading layout.
     */
    private void showDefaultBanner() {
        defaultBannerImage.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);

        bannerLayout.setVisibility(View.VISIBLE);
        bannerLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the whole banner layout, including its click target, while an upload runs.
     */
    private void showBannerLoading() {
        defaultBannerImage.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.GONE);

        bannerLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void showBannerImage() {
        defaultBannerImage.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);

        bannerLayout.setVisibility(View.VISIBLE);
        bannerLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * 选取更多的图片
     */
    private void pickMoreImages() {
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        GetPicActivity.Builder builder = new GetPicActivity.Builder();
        // Pictures are compressed, not cropped, and requested at size 500, the same settings
        // pickBanner uses.
        builder.setNeedCompress(true).setNeedCrop(false)
                .setFromGalleryNeedCrop(false).setReqSize(500);
        holder.builder = builder;

        holder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(final String path) {

                // Its onError is overridden to refresh the image grid, and onPostExecute relies on
                // that refresh.
                final LoadingCallback loading = new LoadingCallback(activity) {
                    @Override
                    public void onError() {
                        super.onError();

                        imageAdapter.notifyDataSetChanged();
                    }
                };

                // 上传图片
                new AsyncTask<Void, Void, Void>() {
                    private StoreMoreImage uploadedImage;

                    @Override
                    protected Void doInBackground(Void... params) {

                        // Runs off the UI thread, which is why failures are reported with the OnUi
                        // toast.
                        Result result = StoreController.loadImage(path);

                        if (result.success) {
                            String imagePath = (String) result.data;
                            if (!TextUtils.isEmpty(imagePath)) {
                                // The thumbnail URL is derived from the uploaded path, not
                                // uploaded separately.
                                String smallPath = getThumbnailUrl(imagePath);

                                StoreMoreImage image = new StoreMoreImage();
                                image.imageUrl = imagePath;
                                image.smallImageUrl = smallPath;

                                uploadedImage = image;

                            } else {
                                ToastUtils.showLongToastOnUi(activity, "上传失败");
                            }
                        } else {
                            ToastUtils.showLongToastOnUi(activity, result.message);
                        }

                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        loading.onStart();

                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (uploadedImage != null) {
                            albumImages.add(uploadedImage);
                        }
                        // Called on success as well. The override's notifyDataSetChanged is what
                        // makes a newly added image appear in the grid.
                        loading.onError();
                    }
                }.execute();

            }
        });

        GetPicActivity.startWithHolder(HuoDongEditActivity.this, holder);
    }

    /**
     * Inserts "_thumbnail" before the last dot. For example, "a/b.jpg" gives "a/b_thumbnail.jpg".
     * A path without any dot gives "", and a null path throws NullPointerException at contains.
     */
    public static String getThumbnailUrl(String fullPath) {
        String result = "";
        if (fullPath.contains(".")) {
            String postfix = "_thumbnail";
            // The last dot anywhere in the string is used, so "x.y/z" gives "x_thumbnail.y/z".
            int position = fullPath.lastIndexOf(".");
            String preUrl = fullPath.substring(0, position);
            String suffix = fullPath.substring(position, fullPath.length());

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(preUrl).append(postfix).append(suffix);
            result = urlBuilder.toString();
        }
        return result;
    }

    /**
     * 提交活动
     */
    private void submitActivity() {

        /**
         * 验证input
         */
        String errorMessage = validateInput();
        // The first failing check's message is shown, and nothing is submitted.
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showToast(this, errorMessage);
            return;
        }

        String startTime = startTimeColumn.getTextRight();
        long current = DateUtils.getCurrentMillis();
        // Adding one day to the start date's millis and comparing with now is true when the start
        // date is earlier than today. In that case the user confirms creating it before the
        // publish confirmation appears.
        if(DateUtils.parseToMillis("yyyy-MM-dd",startTime)+DateUtils.daysToMillis(1) < current){
            AlertDialogManager.showCustomDialog(activity, "",
                    "活动开始时间小于当前日期，是否确认创建", "取消",
                    "创建", null, new AlertDialogManager.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialog alertDialog) {
                            AlertDialogManager.dismissDialog(alertDialog);
                            showPublishConfirm();
                        }
                    }, false, true);

        }else {
            showPublishConfirm();
        }
    }

    /**
     * Last confirmation before saveActivity, showing the begin date from the model, which the
     * begin-date picker keeps equal to the column text.
     */
    private void showPublishConfirm() {
        AlertDialogManager.showCustomDialog(activity, "",
                "确定后，活动将于 " + model.activityBeginTime + " 上线", "取消",
                "确定", null, new AlertDialogManager.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        AlertDialogManager.dismissDialog(alertDialog);
                        saveActivity();
                    }
                }, false, true);
    }

    /**
     * 验证input
     *
     * @return 错误信息
     */
    private String validateInput() {
        // Checks run in a fixed order and only the first failure is reported. An empty string
        // means every check passed.
        String alertMessage = "";
        String activityName = nameColumn.getTextRight();

        String startTime = startTimeColumn.getTextRight();
        String endTime = endTimeColumn.getTextRight();

        // Counts the static coupon list and the grid list, not the model's lists.
        int couponNum = coupons.size();
        int photoNum = albumImages.size();
        String bannerPath = model.activityBannerUrl;

        long currentTime = DateUtils.getCurrentMillis();

        // Both dates get the same one-day offset, so the start-after-end comparison is unaffected
        // by it. The end-date check fails only once the day after the end date has begun.
        long startMillis = DateUtils.parseToMillis("yyyy-MM-dd", startTime)+DateUtils.daysToMillis(1);
        long endMillis = DateUtils.parseToMillis("yyyy-MM-dd", endTime)+DateUtils.daysToMillis(1);

        // 主图
        if (TextUtils.isEmpty(bannerPath)) {
            alertMessage = "请上传主图";
        }
        // 活动名称
        else if (TextUtils.isEmpty(activityName)) {
            alertMessage = "请输入活动名称";
        }
        // 开始时间
        else if (TextUtils.isEmpty(startTime)) {
            alertMessage = "请选择开始时间";
        }
        // 结束时间
        else if (TextUtils.isEmpty(endTime)) {
            alertMessage = "请选择结束时间";
        }
        // 优惠券数量为0
        else if (couponNum < 1) {
            alertMessage = "请添加优惠券";
        }
        // 开始时间晚于结束时间
        else if (startMillis > endMillis) {
            alertMessage = "结束日期不能小于开始日期, 请重新选择";
        }
        // 结束时间小于当前时间
        else if (endMillis < currentTime) {
            alertMessage = "结束日期不能小于当前日期，请重新选择";
        }
        // 组图
        else if (photoNum < 1) {
            alertMessage = "请上传活动图片";
        }

        return alertMessage;
    }


    private void handleBack() {
        // backDisabled comes from the superclass and is set before the exit check.
        backDisabled = true;
        if (isExiting) {
            return;
        }
        finishIfAllowed();
    }

    @Override
    protected void finishIfAllowed() {
        // The result is set before the superclass decides whether to finish, so every exit path
        // reports RESULT_CODE_HUODONG.
        setResult(RESULT_CODE_HUODONG);
        super.finishIfAllowed();
    }


    /**
     * 提交保存活动数据
     */
    private void saveActivity() {
        // The album, title and description are read from the views and the grid list when saving,
        // not from earlier model state, except a title that the view still shows cut.
        model.resetAlbumImages(albumImages);

        // A title still shown cut keeps its full text.
        if (!nameColumn.getTextRight().equals(shownTitle)) {
            model.activityTitle = nameColumn.getTextRight();
        }
        // Read from the edit field directly instead of relying on the TextWatcher's copy.
        model.activityDesc = introduceEdit.getText().toString();
        HuoDongTasks.submitActivity(model, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object result1) {
                super.onSuccess(result1);
                // Only a successful Result stores the returned id in the model, opens the push
                // screen for it and finishes. Otherwise the screen stays open.
                Result result = (Result) result1;
                if (result.success) {
                    String id = (String) result.data;
                    model.id = id;
                    JumpHelper.openActivityPush(activity,model);
                    finishIfAllowed();
                }
            }
        });
    }

    /**
     * 上传banner大图与缩略图
     */
    private void uploadBanners(final String savePath, final String smallPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                Result resultBanner = StoreController.loadImage(savePath);
                Result resultSmall = StoreController.loadImage(smallPath);

                if (resultBanner.success && resultSmall.success) {
                    String bannerPath = (String) resultBanner.data;
                    String smallBannerPath = (String) resultSmall.data;
                    if (!TextUtils.isEmpty(bannerPath) && !TextUtils.isEmpty(smallBannerPath)) {
                        model.activityBannerUrl = bannerPath;
                        model.smallBannerUrl = smallBannerPath;

                    } else {
                        ToastUtils.showLongToastOnUi(activity, "上传失败");
                    }
                } else {
                    // When either upload fails, the message shown comes from the full-size
                    // upload's Result.
                    ToastUtils.showLongToastOnUi(activity, resultBanner.message);
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                // The loading layout replaces the banner until onPostExecute shows it again from
                // the model.
                showBannerLoading();
                isUploading = true;

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Shows the new banner if the URLs were set, and otherwise shows the banner the
                // model already had or the placeholder.
                showBanner(model);
                isUploading = false;
            }
        }.execute();
    }

    /**
     * 选择封面图
     */
    private void pickBanner() {
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        holder.builder = new GetPicActivity.Builder().setNeedCrop(false).setFromGalleryNeedCrop(false)
                .setNeedCompress(true).setReqSize(500);

        holder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(final String path) {
                // Writes a 200×200 copy of the picked file, with quality parameter 80, under
                // SMALL_IMAGE_FILE_NAME. Then it uploads the original and that copy together.
                new BitmapUtils.BitmapSaveTask(path, 200, 200, 80, SMALL_IMAGE_FILE_NAME,
                        new BitmapUtils.BitmapSaveTask.SaveCallback() {
                            @Override
                            public void onComplete(boolean success, String smallPath) {

                                // The success flag is not checked; smallPath is passed on as the
                                // task returned it.
                                uploadBanners(path, smallPath);
                            }
                        }).execute();
            }
        });

        GetPicActivity.startWithHolder(HuoDongEditActivity.this, holder);
    }

    @Override
    public boolean handleBackPress(KeyEvent event) {
        handleBack();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to d.
        d.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1002 with data is read. The returned coupon replaces the fields of the
        // listed coupon with the same logic id through copy, or is appended when none matches.
        if(resultCode == 1002 && data != null){
            Coupon origialCoupon = (Coupon) data.getSerializableExtra("coupon");
            if(origialCoupon != null){
                boolean isContained = false;
                for(Coupon temp : coupons){
                    if(temp.getLogicId().equals(origialCoupon.getLogicId())){
                        temp.copy(origialCoupon);
                        isContained = true;
                        break;
                    }
                }
                if(!isContained){
                    coupons.add(origialCoupon);
                }
                // After this the model points at the static list itself, so later changes to
                // coupons also change model.couponList.
                model.couponList = coupons;
                couponAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the static list so its coupons don't reach the next instance, and EventBus
        // unregistration follows.
        coupons.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds one row's views. A row is either the add slot or a filled coupon.
     */
    private class CouponViewHolder {
        View itemView;
        ImageView addCouponIcon;
        View couponLayout;
        TextView valueText;
        TextView valueLabelText;
        TextView titleText;
        TextView timeText;

        public CouponViewHolder(View itemView) {
            this.itemView = itemView;
            addCouponIcon = (ImageView) itemView.findViewById(R.id.iv_addCoupon);
            couponLayout = itemView.findViewById(R.id.layout_coupon);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            valueLabelText = (TextView) itemView.findViewById(R.id.tv_valueLabel);

            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }

        private void bindCoupon(final int position, int minCount) {
            final boolean isAdd;
            // A row is the add slot when there are no coupons, or when the list is below minCount
            // and this position lies past the last coupon. For example, with minCount 3 and one
            // coupon, position 1 is the add slot.
            if (coupons.size() == 0 || coupons.size() < minCount && position >= coupons.size()) {
                isAdd = true;
                addCouponIcon.setVisibility(View.VISIBLE);
                couponLayout.setVisibility(View.GONE);
            } else {
                isAdd = false;
                addCouponIcon.setVisibility(View.GONE);
                couponLayout.setVisibility(View.VISIBLE);

                Coupon coupon = coupons.get(position);
                // Discount coupons show their discount value with the "折" label, and the others
                // show their amount with "元".
                if (coupon.isDiscountType()) {
                    valueText.setText(StringUtils.formatNumber(false, coupon.discount));
                    valueLabelText.setText("折");
                } else {
                    valueText.setText(StringUtils.formatNumber(false, coupon.amount));
                    valueLabelText.setText("元");
                }
                titleText.setText(coupon.name);
                timeText.setText(getString(R.string.start_to_end_format,coupon.beginTime,coupon.endTime));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAdd){
                        CouponEditActivity.start(activity,null);
                    }else {
                        Coupon item = coupons.get(position);
                        // A logic id is set before the coupon goes to the editor. onActivityResult
                        // matches the returned coupon on it to update this entry instead of adding
                        // a new one.
                        item.initLogicId();
                        CouponEditActivity.start(activity,item);
                    }
                }
            });
        }
    }

    private class CouponAdapter extends BaseAdapter {

        /**
         * Read once from model.couponNum when the adapter is built.
         */
        private int minCount;

        public CouponAdapter() {
            minCount = CastUtils.castInt(model.couponNum,0);
        }

        @Override
        public int getCount() {
            // Adds one extra row for the add slot while the list is below minCount. For example, 1
            // coupon with minCount 3 gives 2 rows. With minCount 0, an empty list gives 0 rows.
            return coupons.size() >= minCount ? coupons.size() : coupons.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CouponViewHolder holder;
            if (convertView == null) {
                // Inflated with the application context and no parent. Recycled rows reuse their
                // holder through the view tag.
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_coupon_list_adapter, null);
                holder = new CouponViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            holder.bindCoupon(position, minCount);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Resizes the ListView to the height of all its rows after each data change, so every
            // coupon is shown at once.
            DensityUtils.setListViewHeightBasedOnChildren(couponListView);
        }
    }
}
