/*
 * Edits one promotional activity model: its title, begin and end dates, description, coupon
 * remark, banner, album images and two coupon lists. The model comes from the launching intent or
 * is created fresh, and readIntent and initAdapters fill in defaults before fillViews shows it.
 * User actions then change the shared huoDong model in place: text watchers, date pickers,
 * background uploads, and coupon editor results returned through onActivityResult. On submit,
 * validateInput runs first, then up to two confirm dialogs, then HuoDongTasks.submitActivity; on
 * success the push screen opens and this screen finishes.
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
import com.cx580.paludina.functionModule.coupon.CouponEditLaoDaiXinActivity;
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

import a.a.a.a.d;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HuoDongEditLaoLaXinActivity extends StateActivity {
    // 活动
    private static final String EXTRA_HUODONG_MODEL = "huoDongModel";

    private static final String EXTRA_PAGE_MODE = "pageMode";

    /**
     * Request code that start passes to startActivityForResult; both codes are 123 and are
     * non-final statics.
     */
    public static int REQUEST_CODE = 123;

    /**
     * Set as the result by every finishIfAllowed call, whether or not a submit happened.
     */
    public static int RESULT_CODE_CHANGED = 123;

    /**
     * File name given to the reduced banner copy that pickMoreImage saves before uploading.
     */
    private static final String SMALL_IMAGE_NAME = "huodong_small_image_200_80.png";

    /**
     * In ADD mode, initAdapters overwrites the activity and coupon dates with defaults; in EDIT
     * mode they are kept. Serializable so it can travel as an intent extra.
     */
    enum PageMode implements Serializable {
        EDIT, ADD
    }

    // 顶部banner
    private ImageView defaultBannerImage;
    private ImageView bannerImage;
    private View bannerLayout;
    private View bannerLoadingLayout;
    private ImageView deleteBannerButton;

    // 基本信息
    private ColumnView nameColumn;
    /** The title text as fillViews showed it, cut. */
    private String shownTitle = "";
    private ColumnView startTimeColumn;
    private ColumnView endTimeColumn;
    private EditText descEdit;
    private EditText couponRemarkEdit;
    /**
     * Receives focus on every click so the soft keyboard can be hidden from it, pulling focus out
     * of the two text fields.
     */
    private EditText focusEdit;


    // 系列图片
    private GridView moreImagesGrid;
    /**
     * Album images shown in the grid. Uploads add to it, but it is written into the model only in
     * submitActivity through resetAlbumImages.
     */
    private List<BaseImage> moreImages = new ArrayList<>();
    private ImageGridAdapter imageAdapter;

    // 优惠券
    private ListView onlineCouponList;
    /**
     * Filled with the same Coupon objects as huoDong.couponList, so the in-place copy in
     * onActivityResult also changes the model's coupons. The adapter keeps its own list, so each
     * change here must be followed by setCoupons.
     */
    public List<Coupon> onlineCoupons = new ArrayList<>();

    private ListView newUserCouponList;
    public List<Coupon> newUserCoupons = new ArrayList<>();

    private CouponAdapter onlineCouponAdapter;
    private CouponAdapter newUserCouponAdapter;

    /**
     * Working model that watchers, pickers, uploads and coupon results all write into; never null
     * after readIntent.
     */
    private HuoDongModel huoDong;
    private HuoDongModel originalHuoDong;
    /**
     * Set by a coupon row click to say which list the coupon editor was opened for;
     * onActivityResult reads it to choose the list a new coupon joins.
     */
    private boolean editingOnline;


    /**
     * While true, onBackClicked does not finish the screen.
     */
    private boolean submitted = false;
    private PageMode pageMode = PageMode.ADD;

    /**
     * Opens this screen for a result under REQUEST_CODE; does nothing when activity is null. info
     * may be null, and readIntent then creates an empty model.
     */
    public static void start(Activity activity,
                             HuoDongModel info,
                             PageMode mode) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        if (info != null) {
            intent.putExtra(EXTRA_HUODONG_MODEL, info);
        }
        // Written even when mode is null; readIntent then falls back to ADD.
        intent.putExtra(EXTRA_PAGE_MODE, mode);
        intent.setClass(activity, HuoDongEditLaoLaXinActivity.class);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initAdapters, which reads huoDong and pageMode.
        readIntent();
        String title = getResources().getString(R.string.page_name_huodong_edit);
        setPageName(title);
        setContentView(R.layout.activity_huodong_edit_laolaxin);
        initTitleBar(title);
        // bindViews must come first, because bindListeners and initAdapters use the view fields it
        // sets.
        bindViews();
        bindListeners();
        initAdapters();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reads the page mode and model from the intent and falls back to ADD and a new HuoDongModel
     * when either is missing.
     */
    private void readIntent() {
        Intent intent = getIntent();
        pageMode = (PageMode) intent.getSerializableExtra(EXTRA_PAGE_MODE);
        if (pageMode == null) {
            pageMode = PageMode.ADD;
        }
        huoDong = (HuoDongModel) intent.getSerializableExtra(EXTRA_HUODONG_MODEL);
        if (huoDong == null) {
            huoDong = new HuoDongModel();
        }
        // 优惠券时间设置默认值
        if (huoDong.couponList != null) {
            for (Coupon coupon : huoDong.couponList) {
                // A coupon with no expiry type is switched through
                // setExpireTypeToValidAPieceOfTime and given an expireDays value of "30".
                if (TextUtils.isEmpty(coupon.expireType)) {
                    coupon.setExpireTypeToValidAPieceOfTime();
                    coupon.expireDays = "30";
                }
            }
        }
        originalHuoDong = huoDong.clone();
    }

    /**
     * 设置数据适配器
     */
    private void initAdapters() {
        // addListener, which uploads a picked picture into moreImages, is handed to the grid
        // adapter together with the list.
        imageAdapter = new ImageGridAdapter(activity, true, moreImages, addListener, emptyListener);
        moreImagesGrid.setAdapter(imageAdapter);

        // Null lists are replaced so the date loops and addAll calls below never meet null.
        if (huoDong.couponList == null) {
            huoDong.couponList = new ArrayList<>();
        }
        if (huoDong.newUserCouponList == null) {
            huoDong.newUserCouponList = new ArrayList<>();
        }

        // Only a new activity gets default dates. For example, it begins today and ends 30 days
        // later, and each coupon in both lists gets the same two dates.
        if (pageMode == PageMode.ADD) {
            String beginDate = DateUtils.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd");
            String expireDate = DateUtils.formatDate(DateUtils.getDateAfterDays(30), "yyyy-MM-dd");
            huoDong.activityEndTime = expireDate;
            huoDong.activityBeginTime = beginDate;
            for (Coupon c : huoDong.couponList) {
                c.endTime = expireDate;
                c.beginTime = beginDate;
            }
            for (Coupon c : huoDong.newUserCouponList) {
                c.endTime = expireDate;
                c.beginTime = beginDate;
            }
        }

        // Row limits for the two coupon lists. When couponNum is missing or does not parse, the
        // fallback 0 passed to castInt is used.
        int onlineCount = CastUtils.castInt(huoDong.couponNum, 0);
        int newUserCount = CastUtils.castInt(huoDong.couponNumNewUser, 0);

        // The adapter is built while onlineCoupons is still empty and is then filled through
        // setCoupons, which also sizes the ListView.
        onlineCouponAdapter = new CouponAdapter(onlineCoupons, onlineCount, true);
        onlineCouponList.setAdapter(onlineCouponAdapter);

        onlineCoupons.clear();
        onlineCoupons.addAll(huoDong.couponList);
        onlineCouponAdapter.setCoupons(onlineCoupons);

        newUserCouponAdapter = new CouponAdapter(newUserCoupons, newUserCount, false);
        newUserCouponList.setAdapter(newUserCouponAdapter);

        newUserCoupons.clear();
        newUserCoupons.addAll(huoDong.newUserCouponList);
        newUserCouponAdapter.setCoupons(newUserCoupons);

        // Runs last because it refreshes imageAdapter, which is created above.
        fillViews(huoDong);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        nameColumn = (ColumnView) findViewById(R.id.cv_name);
        startTimeColumn = (ColumnView) findViewById(R.id.cv_startTime);
        endTimeColumn = (ColumnView) findViewById(R.id.cv_endTime);

        bannerImage = (ImageView) findViewById(R.id.iv_photoLarge);
        deleteBannerButton = (ImageView) findViewById(R.id.iv_largeDelete);
        defaultBannerImage = (ImageView) findViewById(R.id.iv_largeDefault);

        descEdit = (EditText) findViewById(R.id.et_introduce);
        couponRemarkEdit = (EditText) findViewById(R.id.et_couponIntroduce);
        focusEdit = (EditText) findViewById(R.id.et_requestFocus);

        bannerLoadingLayout = findViewById(R.id.layout_photoLargeLoading);
        bannerLayout = findViewById(R.id.layout_photoLarge);

        onlineCouponList = (ListView) findViewById(R.id.lv_olrUserCoupons);
        newUserCouponList = (ListView) findViewById(R.id.lv_newUserCoupons);
        moreImagesGrid = (GridView) findViewById(R.id.gv_moreImages);
        moreImagesGrid.setLayoutTransition(LayoutTransitions.createLayoutTransition(this));

        // Banner width is the screen width minus 30dp, and height keeps a 690:240 ratio with
        // integer division. For example, a 1080px screen at density 3 gives 1080 - 90 = 990 wide
        // and 990 * 240 / 690 = 344 high.
        int parentW = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 30.0F);
        int parentH = parentW * 240 / 690;
        // banner占位大小
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                parentW,
                parentH);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerImage.setLayoutParams(lp);

        LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(
                parentW,
                parentH);
        bannerLoadingLayout.setLayoutParams(layoutLp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                parentH + DensityUtils.dpToPx(activity, 15.0F));
        bannerLayout.setLayoutParams(layoutParams);
    }


    /**
     * 绑定事件
     */
    private void bindListeners() {
        // All these clicks go to onClick. nameColumn and rightTitleView have no branch there and
        // reach only super.onClick.
        nameColumn.setOnClickListener(this);
        startTimeColumn.setOnClickListener(this);
        endTimeColumn.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);

        bannerLayout.setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);

        // Copies every edit into the model at once, so the description and remark survive without
        // a read at submit time.
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                huoDong.activityDesc = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        couponRemarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                huoDong.couponRemark = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Shows a model's fields. It also reloads the banner and replaces moreImages with the model's
     * album images. A null model is ignored.
     */
    private void fillViews(HuoDongModel huoDongModel) {
        if (huoDongModel == null) {
            return;
        }
        startTimeColumn.setTextRight(huoDongModel.activityBeginTime);
        endTimeColumn.setTextRight(huoDongModel.activityEndTime);
        // The title is cut to 15 characters for display, and shownTitle keeps that exact text so
        // submitActivity can tell whether it changed.
        nameColumn.setTextRight(StringUtils.ellipsize(huoDongModel.activityTitle, 15));
        shownTitle = nameColumn.getTextRight();

        descEdit.setText(huoDongModel.activityDesc);
        couponRemarkEdit.setText(huoDongModel.couponRemark);

        loadBanner(huoDongModel);

        moreImages.clear();
        moreImages.addAll(huoDongModel.getAlbumImages());
        imageAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage msg) {
        if (msg == null) {
            return;
        }
        switch (msg.action) {
            default:
                break;
        }
    }

    /**
     * One handler for every bound view. A throttled click is dropped before anything else runs.
     */
    @Override
    public void onClick(View view) {
        if (InputValidator.isThrottled()) {
            return;
        }
        // Focus and keyboard are cleared before dispatch, so a dialog or picker does not open over
        // the keyboard.
        focusEdit.requestFocus();
        AppUtils.hideSoftKeyboard(this, focusEdit);
        int id = view.getId();
        if (id == R.id.ib_back) {
            onBackClicked();
        } else if (id == R.id.cv_startTime) {
            pickBeginTime();
        } else if (id == R.id.cv_endTime) {
            pickEndTime();
        } else if (id == R.id.layout_photoLarge) {
            pickMoreImage();
        } else if (id == R.id.tv_add) {
            onSubmitClicked();
        }
        // Reached for every click that is not throttled, including those handled above.
        super.onClick(view);
    }

    View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Starts pickBannerImage, whose upload is added to the album grid.
     */
    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pickBannerImage();
        }
    };


    /**
     * Opens the picker on the date shown now and writes the chosen date to both the column and the
     * model; cancel leaves both unchanged. Date order is checked only in validateInput.
     */
    private void pickEndTime() {
        DatePickerDialog2 picker = new DatePickerDialog2();
        picker.show(this, endTimeColumn.getTextRight(), new DatePickerDialog2.DateCallback() {
            @Override
            public void onDateSelected(String date) {
                endTimeColumn.setTextRight(date);
                huoDong.activityEndTime = date;
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void pickBeginTime() {
        DatePickerDialog2 picker = new DatePickerDialog2();
        picker.show(this, startTimeColumn.getTextRight(), new DatePickerDialog2.DateCallback() {
            @Override
            public void onDateSelected(String date) {
                startTimeColumn.setTextRight(date);
                huoDong.activityBeginTime = date;
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Each of the three banner states sets the visibility of the default image, the banner layout
     * and the loading layout together.
     */
    private void showBannerPlaceholder() {
        defaultBannerImage.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the whole banner layout while uploading, so the banner cannot be clicked again until
     * loadBanner runs.
     */
    private void showBannerUploading() {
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
     * A non-empty banner URL shows the image and loads it, with the same drawable passed for both
     * drawable arguments. An empty URL shows the placeholder.
     */
    private void loadBanner(HuoDongModel huoDong) {
        boolean bannerUrlAvailable = !TextUtils.isEmpty(huoDong.activityBannerUrl);
        if (bannerUrlAvailable) {
            showBannerImage();
            ImageLoader.loadWithIds(this, bannerImage, huoDong.activityBannerUrl, R.drawable.img_huodong_edit_zhutu_error, R.drawable.img_huodong_edit_zhutu_error);
        } else {
            showBannerPlaceholder();
        }
    }

    /**
     * Picks a compressed, uncropped picture (request size 500) and uploads it in the background.
     * The returned URL and a derived thumbnail URL become a new entry in moreImages.
     */
    private void pickBannerImage() {
        GetPicActivity.ResultHolder picHolder = new GetPicActivity.ResultHolder();
        GetPicActivity.Builder setting = new GetPicActivity.Builder();
        setting.setNeedCompress(true)        // 启用图片压缩
                .setNeedCrop(false)          // 拍照不剪切照片
                .setFromGalleryNeedCrop(false)
                .setReqSize(500);
        picHolder.builder = setting;

        picHolder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(final String path) {

                final LoadingCallback loadingCallback = new LoadingCallback(activity) {
                    @Override
                    public void onError() {
                        super.onError();
                        imageAdapter.notifyDataSetChanged();
                    }
                };
                new AsyncTask<Void, Void, Void>() {
                    private StoreMoreImage uploadedImage;

                    @Override
                    protected void onPreExecute() {
                        loadingCallback.onStart();
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Only the URL in result.data is uploaded; the thumbnail URL is built from
                        // it by name, with no second upload.
                        Result result = StoreController.loadThumbnail(path);
                        if (result.success) {
                            String url = (String) result.data;

                            if (!TextUtils.isEmpty(url)) {
                                String smallUrl = HuoDongEditLaoLaXinActivity.thumbnailPath(url);
                                StoreMoreImage moreImage = new StoreMoreImage();
                                moreImage.imageUrl = url;
                                moreImage.smallImageUrl = smallUrl;
                                // The new image is added in onPostExecute, on the main thread,
                                // just before loadingCallback.onError calls notifyDataSetChanged.
                                uploadedImage = moreImage;
                            } else {
                                // Toasts go through showLongToastOnUi because this runs on a
                                // background thread.
                                ToastUtils.showLongToastOnUi(activity, "上传失败");
                            }
                        } else {
                            ToastUtils.showLongToastOnUi(activity, result.message);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (uploadedImage != null) {
                            moreImages.add(uploadedImage);
                        }
                        // Called after both success and failure; its override refreshes the grid,
                        // so an image added just above appears.
                        loadingCallback.onError();
                    }
                }.execute();

            }
        });

        GetPicActivity.startWithHolder(this, picHolder);
    }

    /**
     * Adds "_thumbnail" before the last dot in the whole string. For example, "pics/a.jpg" becomes
     * "pics/a_thumbnail.jpg" and "pics/a.b/photo" becomes "pics/a_thumbnail.b/photo". A string
     * with no dot gives "".
     */
    public static String thumbnailPath(String imagePath) {
        String result = "";
        if (imagePath.contains(".")) {
            int index = imagePath.lastIndexOf(".");
            String prefix = imagePath.substring(0, index);
            String subfix = imagePath.substring(index, imagePath.length());
            result = prefix + "_thumbnail" + subfix;
        }
        return result;
    }

    /**
     * Shows the first validation error as a toast. Otherwise it asks for an extra confirmation
     * when the begin date is already past, then moves on to showPublishConfirm.
     */
    private void onSubmitClicked() {
        String error = validateInput();
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(this, error);
        } else {
            String startDate = startTimeColumn.getTextRight();
            long current = DateUtils.getCurrentMillis();
            // Adding one day to the begin date's midnight means a begin date of today does not
            // trigger the warning, while yesterday or earlier does.
            if (DateUtils.parseToMillis("yyyy-MM-dd", startDate) + DateUtils.daysToMillis(1) < current) {
                AlertDialogManager.showCustomDialog(
                        activity,
                        "",
                        "活动开始时间小于当前日期，是否确认创建",
                        "取消",
                        "创建",
                        null,
                        new AlertDialogManager.DialogClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog) {
                                AlertDialogManager.dismissDialog(dialog);
                                showPublishConfirm();
                            }
                        }, false, true);
            } else {
                showPublishConfirm();
            }
        }
    }

    /**
     * Last confirmation before submitActivity; the message quotes the model's begin date.
     */
    private void showPublishConfirm() {
        AlertDialogManager.showCustomDialog(
                activity,
                "",
                "确定后，活动将于 " + huoDong.activityBeginTime + " 上线",
                "取消",
                "确定",
                null,
                new AlertDialogManager.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        AlertDialogManager.dismissDialog(dialog);
                        submitActivity();
                    }
                }, false, true);
    }

    /**
     * Returns the message for the first failed check, or an empty string when all pass. Only the
     * online coupon list must be non-empty; new-user coupons and album images are not checked.
     */
    private String validateInput() {
        String error = "";
        String title = nameColumn.getTextRight();
        String startDate = startTimeColumn.getTextRight();
        String endDate = endTimeColumn.getTextRight();
        String mainImage = huoDong.activityBannerUrl;

        int onlineCount = onlineCoupons.size();
        moreImages.size();

        long current = DateUtils.getCurrentMillis();
        // One day is added to both dates, which leaves the order check unchanged and lets an end
        // date of today pass the end-before-now check. Yesterday fails.
        long start = DateUtils.parseToMillis("yyyy-MM-dd", startDate) + DateUtils.daysToMillis(1);
        long end = DateUtils.parseToMillis("yyyy-MM-dd", endDate) + DateUtils.daysToMillis(1);

        if (TextUtils.isEmpty(mainImage)) {
            error = "请上传主图";
        } else if (TextUtils.isEmpty(title)) {
            error = "请输入活动名称";
        } else if (TextUtils.isEmpty(startDate)) {
            error = "请选择开始时间";
        } else if (TextUtils.isEmpty(endDate)) {
            error = "请选择结束时间";
        } else if (onlineCount < 1) {
            error = "请添加优惠券";
        } else if ((start > end)) {
            error = "结束日期不能小于开始日期, 请重新选择";
        } else if (end < current) {
            error = "结束日期不能小于当前日期，请重新选择";
        }
        return error;
    }

    /**
     * Sets the base class's backDisabled and then finishes unless submitted is true.
     */
    private void onBackClicked() {
        backDisabled = true;
        if (!submitted) {
            finishIfAllowed();
        }
    }

    /**
     * Every finish through this path reports RESULT_CODE_CHANGED to the caller.
     */
    @Override
    protected void finishIfAllowed() {
        setResult(RESULT_CODE_CHANGED);
        super.finishIfAllowed();
    }

    private void submitActivity() {
        // The album images and title are copied from the screen into the model at submit time,
        // except a title that the screen still shows cut.
        // Description and remark are also kept in sync while typing.
        huoDong.resetAlbumImages(moreImages);
        // A title still shown cut keeps its full text.
        if (!nameColumn.getTextRight().equals(shownTitle)) {
            huoDong.activityTitle = nameColumn.getTextRight();
        }
        huoDong.activityDesc = descEdit.getText().toString();

        // Only a successful result stores the returned id, opens the push screen with the model
        // and finishes. A failed result leaves the screen open for another try.
        HuoDongTasks.submitActivity(huoDong, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                Result result = (Result) response;
                if (result.success) {
                    String activityId = (String) result.data;
                    huoDong.id = activityId;
                    JumpHelper.openActivityPush(activity, huoDong);
                    finishIfAllowed();
                }
                super.onSuccess(response);
            }
        });
    }

    /**
     * True from the start of uploadBanners until its onPostExecute.
     */
    private boolean uploading = false;

    /**
     * Uploads the full banner and its reduced copy in the background and then redraws the banner
     * from the model.
     */
    private void uploadBanners(final String mainPath, final String smallPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showBannerUploading();
                uploading = true;
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The uploads run one after the other on the same background thread.
                Result bannerResult = StoreController.loadThumbnail(mainPath);
                Result smallResult = StoreController.loadThumbnail(smallPath);
                // Both URLs must come back non-empty before either model field is set, so the
                // banner and the small banner always change together.
                if (bannerResult.success && smallResult.success) {
                    String bannerUrl = (String) bannerResult.data;
                    String smallUrl = (String) smallResult.data;

                    if (!TextUtils.isEmpty(bannerUrl) && !TextUtils.isEmpty(smallUrl)) {
                        huoDong.activityBannerUrl = bannerUrl;
                        huoDong.smallBannerUrl = smallUrl;
                    } else {
                        ToastUtils.showLongToastOnUi(activity, "上传失败");
                    }
                } else {
                    ToastUtils.showLongToastOnUi(activity, bannerResult.message);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Shows the new banner after success, or the previous banner or placeholder after
                // failure.
                loadBanner(huoDong);
                uploading = false;
            }
        }.execute();
    }

    /**
     * Picks the banner picture with the same options as pickBannerImage. It saves a reduced copy
     * under SMALL_IMAGE_NAME and passes both paths to uploadBanners.
     */
    private void pickMoreImage() {
        GetPicActivity.ResultHolder picHolder = new GetPicActivity.ResultHolder();
        GetPicActivity.Builder setting = new GetPicActivity.Builder();
        setting.setNeedCrop(false)                // 拍摄照片时 不剪切
                .setFromGalleryNeedCrop(false)        //打开相册时不剪切
                .setNeedCompress(true)        // 启用图片压缩
                .setReqSize(500);
        picHolder.builder = setting;

        picHolder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(final String path) {
                new BitmapUtils.BitmapSaveTask(path, 200, 200, 80, SMALL_IMAGE_NAME, new BitmapUtils.BitmapSaveTask.SaveCallback() {
                    @Override
                    public void onComplete(boolean success, String smallPath) {
                        uploadBanners(path, smallPath);
                    }
                }).execute();
            }
        });

        GetPicActivity.startWithHolder(this, picHolder);
    }

    /**
     * Takes the same path as the back button and returns true, so the key event counts as handled.
     */
    @Override
    public boolean handleBackPress(KeyEvent keyEvent) {
        onBackClicked();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        d.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Handles results with code 1006 and a "coupon" extra from the coupon editor; requestCode is
     * not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1006 && data != null) {
            Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
            if (coupon != null) {
                boolean changed = false;
                for (Coupon c : onlineCoupons) {
                    // Coupons are matched by logic id in both lists, and a match takes the
                    // returned values in place through copy.
                    if (c.getLogicId().equals(coupon.getLogicId())) {
                        c.copy(coupon);
                        changed = true;
                        break;
                    }
                }

                boolean newUserChanged = false;
                for (Coupon c : newUserCoupons) {
                    if (c.getLogicId().equals(coupon.getLogicId())) {
                        c.copy(coupon);
                        newUserChanged = true;
                        break;
                    }
                }

                // A coupon that matched nothing in the list being edited is added to it. The model
                // then points at this screen's list, and the adapter is refreshed.
                if (editingOnline) {
                    if (!changed) {
                        onlineCoupons.add(coupon);
                    }
                    huoDong.couponList = onlineCoupons;
                    onlineCouponAdapter.setCoupons(onlineCoupons);
                } else {
                    if (!newUserChanged) {
                        newUserCoupons.add(coupon);
                    }
                    huoDong.newUserCouponList = newUserCoupons;
                    newUserCouponAdapter.setCoupons(newUserCoupons);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lists one coupon group and adds a trailing add row while the group is below maxCount.
     */
    private class CouponAdapter extends BaseAdapter {
        private int maxCount;
        private boolean online = false;
        /**
         * The adapter's own list. setCoupons only clears and refills it, so view holders that keep
         * a reference always see the current coupons.
         */
        List<Coupon> coupons = new ArrayList<>();

        public CouponAdapter(List<Coupon> coupons, int maxCount, boolean isOnlineCouponList) {
            if (coupons != null) {
                this.coupons.clear();
                this.coupons.addAll(coupons);
            }
            this.maxCount = maxCount;
            this.online = isOnlineCouponList;
        }

        @Override
        public int getCount() {
            // For example, maxCount 3 with 2 coupons gives 3 rows, the last being the add row, and
            // 3 coupons give 3 rows. With maxCount 0 the count equals the list size, so an empty
            // list shows no rows.
            return coupons.size() >= maxCount ? coupons.size() : coupons.size() + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            CouponViewHolder holder;
            if (itemView == null) {
                // Rows are inflated from the application context with no parent, and a holder is
                // kept in the view's tag for reuse.
                itemView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_coupon_list_adapter, null);
                holder = new CouponViewHolder(itemView, this.online, coupons);
                itemView.setTag(holder);
            } else {
                holder = (CouponViewHolder) itemView.getTag();
            }

            // Rebinds on every call because recycled rows may have shown a different position or
            // mode.
            holder.bind(position, maxCount);
            return itemView;
        }

        /**
         * Copies the given coupons into the adapter's list and sets the ListView height to fit its
         * rows before notifying the change. A null list is ignored.
         */
        public void setCoupons(List<Coupon> coupons) {
            if (coupons != null) {
                this.coupons.clear();
                this.coupons.addAll(coupons);
                if (online) {
                    DensityUtils.setListViewHeightBasedOnChildren(onlineCouponList);
                } else {
                    DensityUtils.setListViewHeightBasedOnChildren(newUserCouponList);
                }
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Holds one row's views and binds it either as a coupon card or as the add row.
     */
    private class CouponViewHolder {
        View itemView;
        View couponLayout;
        TextView valueText;
        TextView valueLabel;
        TextView titleText;
        TextView timeText;
        ImageView addIcon;

        boolean online;
        /**
         * The adapter's own list, shared so the holder sees updates made by setCoupons.
         */
        List<Coupon> coupons;

        public CouponViewHolder(View convertView, boolean isOnlineCouponList, List<Coupon> coupons) {
            super();
            itemView = convertView;
            addIcon = (ImageView) itemView.findViewById(R.id.iv_addCoupon);
            couponLayout = itemView.findViewById(R.id.layout_coupon);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            valueLabel = (TextView) itemView.findViewById(R.id.tv_valueLabel);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);

            this.online = isOnlineCouponList;
            this.coupons = coupons;
            if (this.coupons == null) {
                this.coupons = new ArrayList<>();
            }
        }

        /**
         * A row is the add row when the list is empty or the position is past the last coupon
         * while below maxCount. For example, with maxCount 3 and 2 coupons, position 2 is the add
         * row.
         */
        private void bind(final int position, int maxCount) {
            final boolean addMode;
            addMode = coupons.size() == 0
                    || (coupons.size() < maxCount && position >= coupons.size());
            if (addMode) {
                addIcon.setVisibility(View.VISIBLE);
                couponLayout.setVisibility(View.GONE);
            } else {
                addIcon.setVisibility(View.GONE);
                couponLayout.setVisibility(View.VISIBLE);
                Coupon coupon = coupons.get(position);
                // Discount coupons show their discount followed by 折; other coupons show their
                // amount followed by 元.
                if (coupon.isDiscountType()) {
                    valueText.setText(StringUtils.formatNumber(false, coupon.discount));
                    valueLabel.setText("折");
                } else {
                    valueText.setText(StringUtils.formatNumber(false, coupon.amount));
                    valueLabel.setText("元");
                }

                titleText.setText(coupon.name);
                // A coupon valid before a fixed day shows its begin and end dates; other coupons
                // show getExpireMonthStr.
                if (coupon.isValidBeforeSpecifcDay()) {
                    timeText.setText(getString(R.string.start_to_end_format, coupon.beginTime, coupon.endTime));
                } else {
                    timeText.setText(coupon.getExpireMonthStr());
                }
            }
            // A new listener is set on each bind so the captured position and mode match what the
            // row shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which list the editor was opened for, so onActivityResult adds a new
                    // coupon to the right group.
                    editingOnline = online;
                    if (addMode) {
                        CouponEditLaoDaiXinActivity.start(activity, null);
                    } else {
                        Coupon coupon = coupons.get(position);
                        // A logic id is set before editing so the coupon that comes back can be
                        // matched to this one in onActivityResult.
                        coupon.initLogicId();
                        CouponEditLaoDaiXinActivity.start(activity, coupon);
                    }
                }
            });
        }
    }
}
