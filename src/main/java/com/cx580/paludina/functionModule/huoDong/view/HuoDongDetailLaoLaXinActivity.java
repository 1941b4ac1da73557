/*
 * Displays one HuoDongModel with its view counts, title, times, descriptions, banner, album grid
 * and two coupon lists, and offers actions on it. onCreate reads the model from the launching
 * intent, finds and sizes the views, wires the buttons and builds the adapters, then fetches the
 * full record; on success the fetched model replaces the field and bindModel pushes it into every
 * view. The push, stop and start-again buttons act on whichever model is current. A picked image
 * is uploaded and appended to the album, and coupons returned by another screen are merged into
 * the matching list.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import a.a.a.a.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.BaseImage;
import com.cx580.paludina.common.ImageGridAdapter;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.coupon.Coupon;
import com.cx580.paludina.functionModule.huoDong.HuoDongTasks;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.store.model.StoreMoreImage;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.util.FontLoader;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.LayoutTransitions;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.image.GetPicActivity;
import com.drarinor.image.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views must be found before listeners and adapters are attached, because both steps dereference
 * the view fields; EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
public class HuoDongDetailLaoLaXinActivity extends StateActivity {

    /**
     * Intent extra key under which start stores the model and readIntent reads it back.
     */
    private static final String extraHuoDongModel = "huoDongModel";
    /**
     * Result code that finishIfAllowed sets on every exit through it, so the caller that launched
     * this screen with requestCode receives it in its own onActivityResult.
     */
    public static int resultUpdated = 123;
    public static int requestCode = 123;
    /**
     * Extra key read by readIntent for the page mode; start never writes it, so launches through
     * start fall back to ADD.
     */
    private static final String extraPageMode = "pageMode";
    private View stoppedLayout; // 已经停止参与时显示的内容
    private View runningLayout;
    private GridView moreImagesGrid; // 更多图片的网格
    /**
     * Album images shown in the grid; bindModel replaces its contents from the model and a
     * finished upload appends to it, and moreImagesAdapter is notified after each change.
     */
    private List<BaseImage> albumImages = new ArrayList<BaseImage>();
    private ImageView photoLargeView;
    private ImageView largeDeleteView;
    private ImageView largeDefaultView;
    private Button stopButton;
    private Button pushButton;
    private Button startAgainButton;
    private EditText introduceEdit;
    private EditText requestFocusEdit;
    private EditText couponIntroduceEdit;
    private ColumnView nameColumn;
    private ColumnView startTimeColumn;
    private ColumnView endTimeColumn;
    private ListView newUserCouponListView;
    private ListView olrCouponListView;
    /**
     * Activity-side coupon lists; each adapter keeps its own copy, so a change here only shows
     * after setCoupons is called on the matching adapter.
     */
    public List<Coupon> olrCoupons = new ArrayList<>();
    public List<Coupon> newUserCoupons = new ArrayList<>();
    /**
     * Current model; loadDetail replaces it with a new object on success, so code holding the
     * earlier instance keeps the earlier data.
     */
    private HuoDongModel huoDongModel;
    /**
     * Snapshot cloned in readIntent from the intent model, taken before the server reload or any
     * edit.
     */
    private HuoDongModel originalModel;
    private boolean exiting = false;
    private PageMode pageMode = PageMode.ADD;
    private View photoLargeLoadingLayout;
    private View photoLargeLayout;
    private ImageGridAdapter moreImagesAdapter;
    private CouponAdapter newUserCouponAdapter;
    private CouponAdapter olrCouponAdapter;
    /**
     * When true, onActivityResult puts every returned coupon into the old-customer list even if no
     * entry there matches.
     */
    private boolean olrMode;
    private TextView glanceCountText;
    private TextView gainCountText;
    private TextView verifyCountText;

    /**
     * No-op listener handed to the grid adapter as its second click callback.
     */
    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {

        }
    };

    /**
     * Handed to the grid adapter as its first click callback; whichever grid action fires it opens
     * the image picker and upload flow.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            pickImage();
        }
    };

    /**
     * Passing no model makes readIntent create a fresh HuoDongModel, so the screen starts empty.
     */
    public static void startAdd( Activity activity ) {
        start(activity, null);
    }

    /**
     * @param huoDongModel 为null时，表示新添加活动
     */
    public static void start( Activity activity, HuoDongModel huoDongModel ) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        if (huoDongModel != null) {
            intent.putExtra(extraHuoDongModel, huoDongModel);
        }
        intent.setClass(activity, HuoDongDetailLaoLaXinActivity.class);

        // Launched for a result with requestCode so the caller gets resultUpdated back when this
        // screen finishes.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Runs before any view work because setupAdapters reads couponNum fields from
        // huoDongModel, which readIntent guarantees is non-null.
        readIntent();

        String pageName = getResources().getString(R.string.page_name_huodong_detail);
        setPageName(pageName);

        setContentView(R.layout.activity_huodong_detail_laolaxin);
        initTitleBar(pageName);

        findViews();

        bindClickListeners();
        setupAdapters();

        // Registration here is undone in onDestroy; without that, EventBus would keep a reference
        // to this destroyed activity.
        EventBus.getDefault().register(this);
        //禁止虚拟键盘自动显示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Missing extras are replaced by defaults, so after this method pageMode and huoDongModel are
     * never null.
     */
    private void readIntent() {
        Intent intent = getIntent();

        pageMode = (PageMode) intent.getSerializableExtra(extraPageMode);
        if (pageMode == null) {
            pageMode = PageMode.ADD;
        }

        huoDongModel = (HuoDongModel) intent.getSerializableExtra(extraHuoDongModel);
        if (huoDongModel == null) {
            huoDongModel = new HuoDongModel();
        }

        // Cloned before anything can change the model, so originalModel keeps the state as it
        // arrived in the intent.
        originalModel = huoDongModel.clone();
    }

    /**
     * Order matters: each refresh calls setCoupons on its adapter, so it must follow that
     * adapter's creation, and loadDetail comes last so bindModel finds every adapter ready.
     */
    private void setupAdapters() {
        moreImagesAdapter = new ImageGridAdapter(activity, false, albumImages,
                backClickListener, emptyClickListener);
        moreImagesGrid.setAdapter(moreImagesAdapter);
        // Used counts are parsed from the intent model with 0 as fallback and are fixed here; a
        // later reload in loadDetail does not change what the adapters were given.
        int counUsed = CastUtils.castInt(huoDongModel.couponNum, 0);
        int newCouponUsed = CastUtils.castInt(huoDongModel.couponNumNewUser, 0);
        olrCouponAdapter = new CouponAdapter(olrCoupons, counUsed, true);
        olrCouponListView.setAdapter(olrCouponAdapter);
        refreshOlrCoupons();
        newUserCouponAdapter = new CouponAdapter(newUserCoupons, newCouponUsed, false);
        newUserCouponListView.setAdapter(newUserCouponAdapter);
        refreshNewUserCoupons();

        loadDetail();
    }

    /**
     * ArrayList.addAll throws NullPointerException on a null argument, so the model's
     * newUserCouponList must be non-null whenever this runs.
     */
    private void refreshNewUserCoupons() {
        newUserCoupons.clear();
        newUserCoupons.addAll(huoDongModel.newUserCouponList);
        newUserCouponAdapter.setCoupons(newUserCoupons);
    }

    /**
     * Same rule as above for couponList: the model must hold a non-null list here.
     */
    private void refreshOlrCoupons() {
        olrCoupons.clear();
        olrCoupons.addAll(huoDongModel.couponList);
        olrCouponAdapter.setCoupons(olrCoupons);
    }

    /**
     * Asynchronous fetch by the model's id; onStart switches the page to its loading state before
     * the request returns.
     */
    private void loadDetail() {

        HuoDongTasks.loadActivityDetail(huoDongModel.id, new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess( Object o ) {
                super.onSuccess(o);

                Result result = (Result) o;
                // Only a successful Result whose data is a HuoDongModel is accepted; a failure, or
                // success carrying other data, shows the error state and keeps the old model.
                if (result.success && result.data instanceof HuoDongModel) {
                    huoDongModel = (HuoDongModel) result.data;
                    showBody();
                    bindModel(huoDongModel);
                } else {
                    showError();

                }
            }
        });

    }

    private void findViews() {
        nameColumn = (ColumnView) findViewById(R.id.cv_name);
        startTimeColumn = (ColumnView) findViewById(R.id.cv_startTime);
        endTimeColumn = (ColumnView) findViewById(R.id.cv_endTime);
        photoLargeView = (ImageView) findViewById(R.id.iv_photoLarge);
        largeDeleteView = (ImageView) findViewById(R.id.iv_largeDelete);
        largeDefaultView = (ImageView) findViewById(R.id.iv_largeDefault);
        introduceEdit = (EditText) findViewById(R.id.et_introduce);
        couponIntroduceEdit = (EditText) findViewById(R.id.et_couponIntroduce);
        requestFocusEdit = (EditText) findViewById(R.id.et_requestFocus);
        photoLargeLoadingLayout = findViewById(R.id.layout_photoLargeLoading);
        photoLargeLayout = findViewById(R.id.layout_photoLarge);
        olrCouponListView = (ListView) findViewById(R.id.lv_olrUserCoupons);
        newUserCouponListView = (ListView) findViewById(R.id.lv_newUserCoupons);
        moreImagesGrid = (GridView) findViewById(R.id.gv_moreImages);
        glanceCountText = (TextView) findViewById(R.id.tv_glanceCount);
        gainCountText = (TextView) findViewById(R.id.tv_gainCount);
        verifyCountText = (TextView) findViewById(R.id.tv_verifyCount);
        pushButton = (Button) findViewById(R.id.btn_push);
        stopButton = (Button) findViewById(R.id.btn_stop);
        startAgainButton = (Button) findViewById(R.id.btn_startAgain);
        runningLayout = findViewById(R.id.layout_1);
        stoppedLayout = findViewById(R.id.layout_2);

        // The transition animates grid children as images are added or removed.
        moreImagesGrid.setLayoutTransition(LayoutTransitions.createLayoutTransition(this));

        //设置图片控件的尺寸

        // 屏幕宽度减去两侧边距
        int screenWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 30.0F);
        // Banner keeps a 690:240 ratio of the usable width; e.g. a 1080 px screen at density 3
        // loses 90 px of margin, giving 990 wide and 990*240/690 = 344 px high after integer
        // truncation.
        int largeImageHeight = screenWidth * 240 / 690;

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(screenWidth, largeImageHeight);
        // Pins the banner to the bottom of its relative parent, leaving the extra space of the
        // outer layout above it.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        photoLargeView.setLayoutParams(relativeLayoutParams);

        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(screenWidth, largeImageHeight);
        photoLargeLoadingLayout.setLayoutParams(loadingParams);

        // Outer banner layout spans the full width and is 15 dp taller than the image, e.g. 344 +
        // 45 = 389 px at density 3.
        LinearLayout.LayoutParams largeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, largeImageHeight + DensityUtils.dpToPx(activity, 15.0F));
        photoLargeLayout.setLayoutParams(largeLayoutParams);
    }

    /**
     * All three buttons route to onClick below, which picks the action by view id; the back button
     * is not bound here.
     */
    private void bindClickListeners() {
        stopButton.setOnClickListener(this);
        pushButton.setOnClickListener(this);
        startAgainButton.setOnClickListener(this);
    }

    /**
     * Exactly one of the two action layouts is visible, chosen by isStop on the given model.
     */
    private void updateActionLayout( HuoDongModel huoDongModel ) {
        if (huoDongModel == null) {
            return;
        }

        if (huoDongModel.isStop()) {
            runningLayout.setVisibility(View.GONE);
            stoppedLayout.setVisibility(View.VISIBLE);
        } else {
            runningLayout.setVisibility(View.VISIBLE);
            stoppedLayout.setVisibility(View.GONE);
        }
    }

    private void bindModel( HuoDongModel huoDongModel ) {
        if (huoDongModel == null) {
            return;
        }

        int userWatchNum;
        int couponTotal;
        int couponUsed;

        // Counts that cannot be parsed, or are null, are shown as 0.
        userWatchNum = CastUtils.castInt(huoDongModel.userWatchNum, 0);
        couponTotal = CastUtils.castInt(huoDongModel.couponTotal, 0);
        couponUsed = CastUtils.castInt(huoDongModel.couponUsed, 0);

        glanceCountText.setText(userWatchNum + "");
        gainCountText.setText(couponTotal + "");
        verifyCountText.setText(couponUsed + "");

        Typeface typeface = FontLoader.loadAppFont(this);
        glanceCountText.setTypeface(typeface);
        gainCountText.setTypeface(typeface);
        verifyCountText.setTypeface(typeface);

        // Title is cut to 15 characters in the column, while both descriptions go into their edit
        // fields unshortened.
        nameColumn.setTextRight(StringUtils.ellipsize(huoDongModel.activityTitle, 15));
        startTimeColumn.setTextRight(huoDongModel.activityBeginTime);
        endTimeColumn.setTextRight(huoDongModel.activityEndTime);
        introduceEdit.setText(huoDongModel.activityDesc);
        couponIntroduceEdit.setText(huoDongModel.couponRemark);

        loadBanner(huoDongModel);

        // Clearing before adding replaces the album instead of appending, so binding twice does
        // not duplicate images.
        albumImages.clear();
        albumImages.addAll(huoDongModel.getAlbumImages());
        moreImagesAdapter.notifyDataSetChanged();

        // Coupon lists are rebuilt from the model's lists, which drops entries that existed only
        // in the activity lists.
        updateActionLayout(huoDongModel);
        refreshNewUserCoupons();
        refreshOlrCoupons();
    }

    private void loadBanner( HuoDongModel huoDongModel ) {
        // A null or empty banner URL shows the placeholder; otherwise the image loads with the
        // same error drawable used while loading and on failure.
        if (!TextUtils.isEmpty(huoDongModel.activityBannerUrl)) {
            showBannerImage();
            ImageLoader.loadWithIds(this, photoLargeView, huoDongModel.activityBannerUrl,
                    R.drawable.img_huodong_edit_zhutu_error,
                    R.drawable.img_huodong_edit_zhutu_error);
        } else {
            showBannerPlaceholder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent( EventMessage eventMessage ) {
        if (eventMessage == null) {
            return;
        }

        switch (eventMessage.action) {
        }
    }

    @Override
    public void onClick( View v ) {
        // Throttled clicks are dropped before any focus or keyboard change.
        if (InputValidator.isThrottled()) {
            return;
        }

        // Moving focus to requestFocusEdit takes it away from the editable fields so the soft
        // keyboard can be hidden before the action runs.
        requestFocusEdit.requestFocus();
        AppUtils.hideSoftKeyboard(this, requestFocusEdit);
        switch (v.getId()) {
            case R.id.ib_back: {
                finishWithCheck();
                break;
            }
            case R.id.btn_push: {
                JumpHelper.openActivityPush(activity, huoDongModel);
                break;
            }

            case R.id.btn_stop: {
                showStopConfirm();
                break;
            }

            case R.id.btn_startAgain: {
                showCreateConfirm();
                break;
            }
        }
        // The base class receives every click after the local switch, whichever id matched.
        super.onClick(v);
    }

    /**
     * On confirm, opens the edit screen in ADD mode with copyAsNew of the current model and then
     * finishes this screen, which also sets resultUpdated; the cancel button has no listener.
     */
    private void showCreateConfirm() {
        String messageStr = "\u786e\u5b9a\u5c06\u521b\u5efa\u4e00\u4e2a\u4e0e\u672c\u6d3b\u52a8\u76f8\u540c\u7684\u65b0\u6d3b\u52a8";
        AlertDialogManager.showCustomDialog(activity, "", messageStr, "\u53d6\u6d88", "\u786e\u5b9a",
                null, new AlertDialogManager.DialogClickListener() {
                    @Override
                    public void onClick( AlertDialog dialog ) {

                        AlertDialogManager.dismissDialog(dialog);
                        HuoDongEditLaoLaXinActivity.start(activity, huoDongModel.copyAsNew(), HuoDongEditLaoLaXinActivity.PageMode.ADD);
                        finishIfAllowed();
                    }
                }, false, true);
    }

    /**
     * On confirm, sends status code "2" for the current id; only a successful Result marks the
     * model stopped locally with stop() and swaps the action layout without reloading, then shows
     * an information dialog. A failed Result changes nothing here beyond what LoadingCallback
     * does.
     */
    private void showStopConfirm() {
        String messageStr = "\u70b9\u51fb\u786e\u5b9a\u540e\uff0c\u6d3b\u52a8\u5c06\u7acb\u5373\u7ed3\u675f\uff01(\u5df2\u53c2\u4e0e\u6d3b\u52a8\u5e76\u83b7\u53d6\u4f18\u60e0\u7684\u987e\u5ba2\u5c06\u7ee7\u7eed\u4eab\u7528)";
        AlertDialogManager.showCustomDialog(activity, "", messageStr, "\u53d6\u6d88", "\u786e\u5b9a",
                null, new AlertDialogManager.DialogClickListener() {
                    @Override
                    public void onClick( AlertDialog dialog ) {

                        AlertDialogManager.dismissDialog(dialog);
                        HuoDongTasks.updateActivityStatus(huoDongModel.id, "2", new LoadingCallback(activity) {
                            @Override
                            public void onSuccess( Object o ) {
                                super.onSuccess(o);

                                Result result = (Result) o;
                                if (result.success) {
                                    huoDongModel.stop();
                                    updateActionLayout(huoDongModel);
                                    AlertDialogManager.showCustomDialog(activity, "\u64cd\u4f5c\u6210\u529f",
                                            "\u6d3b\u52a8\u5df2\u63d0\u524d\u7ed3\u675f\uff0c\u4f60\u53ef\u5728\u5386\u53f2\u4e2d\u627e\u5230\u672c\u6b21\u6d3b\u52a8\u7684\u8be6\u60c5", null, "\u786e\u5b9a", null,
                                            new AlertDialogManager.DialogClickListener() {
                                                @Override
                                                public void onClick( AlertDialog dialog ) {
                                                    AlertDialogManager.dismissDialog(dialog);
                                                }
                                            }, false, true
                                    );
                                }
                            }
                        });
                    }
                }, false, true);
    }

    /**
     * Three banner states set visibility for the placeholder, image and loading views;
     * showBannerLoading leaves photoLargeView as it is and hides its parent layout instead.
     */
    private void showBannerPlaceholder() {
        largeDefaultView.setVisibility(View.VISIBLE);
        photoLargeView.setVisibility(View.GONE);
        photoLargeLayout.setVisibility(View.VISIBLE);
        photoLargeLoadingLayout.setVisibility(View.GONE);
    }

    private void showBannerLoading() {
        largeDefaultView.setVisibility(View.GONE);
        photoLargeLayout.setVisibility(View.GONE);
        photoLargeLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void showBannerImage() {
        largeDefaultView.setVisibility(View.GONE);
        photoLargeView.setVisibility(View.VISIBLE);
        photoLargeLayout.setVisibility(View.VISIBLE);
        photoLargeLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the picker, then uploads the chosen file off the main thread and appends the result to
     * the album grid.
     */
    private void pickImage() {
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        GetPicActivity.Builder builder = new GetPicActivity.Builder();
        // Picked images are compressed, never cropped whether from camera or gallery, and request
        // size 500 is passed to the picker.
        builder.setNeedCompress(true).setNeedCrop(false).setFromGalleryNeedCrop(false)
                .setReqSize(500);
        holder.builder = builder;
        holder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall( final String path ) {

                // onError serves as the end hook: onPostExecute calls it in every case, so the
                // loading state always ends and the grid is refreshed to show an appended image.
                final LoadingCallback loading = new LoadingCallback(activity) {
                    @Override
                    public void onError() {
                        super.onError();
                        moreImagesAdapter.notifyDataSetChanged();
                    }
                };

                new AsyncTask<Void, Void, Void>() {
                    // Set in doInBackground and read in onPostExecute; it stays null on any
                    // failure, so nothing is appended.
                    private StoreMoreImage uploadedImage;

                    @Override
                    protected Void doInBackground( Void... params ) {
                        // The upload runs off the main thread. On success the full URL and its
                        // derived thumbnail URL are kept and appended to the album list in
                        // onPostExecute.
                        Result result = StoreController.loadThumbnail(path);

                        // Failure paths use showLongToastOnUi because this runs on a background
                        // thread; a successful Result with an empty URL is treated as a failed
                        // upload.
                        if (result.success) {
                            String imageUrl = (String) result.data;
                            if (!TextUtils.isEmpty(imageUrl)) {
                                String smallImgUrl = thumbnailUrl(imageUrl);

                                StoreMoreImage moreImages = new StoreMoreImage();
                                moreImages.imageUrl = imageUrl;
                                moreImages.smallImageUrl = smallImgUrl;
                                uploadedImage = moreImages;
                            } else {
                                ToastUtils.showLongToastOnUi(activity, "\u4e0a\u4f20\u5931\u8d25");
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
                    protected void onPostExecute( Void aVoid ) {
                        super.onPostExecute(aVoid);

                        // The album list is changed here on the main thread, never from
                        // doInBackground.
                        if (uploadedImage != null) {
                            albumImages.add(uploadedImage);
                        }
                        loading.onError();
                    }
                }.execute();
            }
        });
        GetPicActivity.startWithHolder(this, holder);
    }

    /**
     * Inserts "_thumbnail" before the last dot, e.g. "img/a.jpg" becomes "img/a_thumbnail.jpg"; a
     * name with no dot returns an empty string.
     */
    public static String thumbnailUrl( String orgFile ) {
        String thumbnailFile = "";
        if (orgFile.contains(".")) {
            int index = orgFile.lastIndexOf(".");
            thumbnailFile = orgFile.substring(0, index) + "_thumbnail" + orgFile.substring(index,
                    orgFile.length());
        }

        return thumbnailFile;
    }

    private void finishWithCheck() {
        // Sets the inherited backDisabled flag before finishing.
        backDisabled = true;

        if (!exiting) {
            finishIfAllowed();
        }
    }

    @Override
    protected void finishIfAllowed() {

        // The result code is set before the base finish so it is delivered with this screen's
        // result.
        setResult(resultUpdated);
        super.finishIfAllowed();
    }

    /**
     * Copies the album, title and description into the model and submits it; on success the id
     * from Result.data replaces the model id, the push page opens and this screen finishes.
     */
    private void saveModel() {
        huoDongModel.resetAlbumImages(albumImages);
        huoDongModel.activityTitle = nameColumn.getTextRight();
        huoDongModel.activityDesc = introduceEdit.getText().toString();

        HuoDongTasks.submitActivity(huoDongModel, new LoadingCallback(this) {
            @Override
            public void onSuccess( Object o ) {
                super.onSuccess(o);

                Result result = (Result) o;
                if (result.success) {
                    String newActivityId = (String) result.data;
                    huoDongModel.id = newActivityId;
                    JumpHelper.openActivityPush(activity, huoDongModel);
                    finishIfAllowed();
                }
                super.onSuccess(o);
            }
        });
    }

    /**
     * Returning true consumes the back key so only finishWithCheck handles it.
     */
    @Override
    public boolean handleBackPress( KeyEvent event ) {
        finishWithCheck();
        return true;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[]
            grantResults ) {
        d.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

        // Handles only result code 1006 with data carrying a "coupon" extra, for any request code.
        if (resultCode == 1006 && data != null) {
            Coupon updatedCoupon = (Coupon) data.getSerializableExtra("coupon");

            if (updatedCoupon != null) {
                boolean updateOlrCoupon = false;
                // Matches by getLogicId and copies into the first hit in place, so that same
                // Coupon object is updated wherever else it is referenced; getLogicId of list
                // entries must be non-null because equals is called on it.
                for (Coupon coupon : olrCoupons) {
                    if (coupon.getLogicId().equals(updatedCoupon.getLogicId())) {
                        coupon.copy(updatedCoupon);
                        updateOlrCoupon = true;
                        break;
                    }
                }

                // The two lists are searched independently, so a coupon present in both is updated
                // in both.
                boolean updateNewUserCoupon = false;
                for (Coupon coupon : newUserCoupons) {
                    if (coupon.getLogicId().equals(updatedCoupon.getLogicId())) {
                        coupon.copy(updatedCoupon);
                        updateNewUserCoupon = true;
                        break;
                    }
                }

                // A coupon found in the old-customer list, or any coupon in olrMode, goes to that
                // list; others are appended to the new-user list when it has no match. The model
                // then points at this activity's list, and the adapter is resynced because it
                // holds its own copy.
                if (olrMode || updateOlrCoupon) {
                    if (!updateOlrCoupon) {
                        olrCoupons.add(updatedCoupon);
                    }
                    huoDongModel.couponList = olrCoupons;
                    olrCouponAdapter.setCoupons(olrCoupons);
                } else {
                    if (!updateNewUserCoupon) {
                        newUserCoupons.add(updatedCoupon);
                    }
                    huoDongModel.newUserCouponList = newUserCoupons;
                    newUserCouponAdapter.setCoupons(newUserCoupons);
                }
            }
        }

        // The base class is called for every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); //解除注册
    }

    /**
     * Stored and read as a Serializable intent extra.
     */
    enum PageMode implements Serializable{
        EDIT, ADD
    }

    /**
     * Caches one coupon row's views; coupons is the adapter's own list object, so refilling that
     * list in place keeps recycled holders current.
     */
    private class CouponHolder {
        View itemView;
        ImageView addCouponIcon;
        View couponLayout;
        TextView valueText;
        TextView valueLabelText;
        TextView titleText;
        TextView timeText;
        boolean addable;
        List<Coupon> coupons;

        public CouponHolder( View itemView, boolean addable, List<Coupon> coupons ) {
            this.itemView = itemView;

            addCouponIcon = (ImageView) itemView.findViewById(R.id.iv_addCoupon);
            couponLayout = itemView.findViewById(R.id.layout_coupon);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            valueLabelText = (TextView) itemView.findViewById(R.id.tv_valueLabel);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.addable = addable;
            this.coupons = coupons;
            // A null list becomes empty so bindCoupon can always call size on it.
            if (this.coupons == null) {
                this.coupons = new ArrayList<>();
            }
        }

        /**
         * Shows the add icon when the list is empty, or when the list is shorter than couponUsed
         * and the position is past its end; e.g. couponUsed 3 with 2 coupons shows the icon at
         * position 2 and coupons at 0 and 1.
         */
        private void bindCoupon( final int position, int couponUsed ) {
            boolean showAddIcon = false;

            if (coupons.size() == 0) {
                showAddIcon = true;
            } else if (coupons.size() < couponUsed) {
                if (position >= coupons.size()) {
                    showAddIcon = true;
                }
            }

            if (showAddIcon) {
                addCouponIcon.setVisibility(View.VISIBLE);
                couponLayout.setVisibility(View.GONE);
            } else {
                addCouponIcon.setVisibility(View.GONE);
                couponLayout.setVisibility(View.VISIBLE);
                Coupon coupon = coupons.get(position);

                // Discount coupons show the discount value and amount coupons the amount, each
                // with its own unit label.
                if (coupon.isDiscountType()) {
                    valueText.setText(StringUtils.formatNumber(false, coupon.discount));
                    valueLabelText.setText("\u6298");
                } else {
                    valueText.setText(StringUtils.formatNumber(false, coupon.amount));
                    valueLabelText.setText("\u5143");
                }

                titleText.setText(coupon.name);
                // Coupons valid before a specific day show a begin-to-end range; others show the
                // text from getExpireMonthStr.
                if (coupon.isValidBeforeSpecifcDay()) {
                    timeText.setText(getString(R.string.start_to_end_format, coupon.beginTime,
                            coupon.endTime));
                } else {
                    timeText.setText(coupon.getExpireMonthStr());
                }
            }
        }
    }

    /**
     * Lists one coupon group; isOlr picks which ListView setCoupons resizes and is also passed to
     * each holder.
     */
    private class CouponAdapter extends BaseAdapter {
        List<Coupon> coupons = new ArrayList<>();
        private int couponUsed;
        private boolean isOlr = false;

        /**
         * Copies the given items into its own list, so later changes to the caller's list do not
         * show until setCoupons is called.
         */
        public CouponAdapter( List<Coupon> coupons, int couponUsed, boolean isOlr ) {
            if (coupons != null) {
                this.coupons.clear();
                this.coupons.addAll(coupons);
            }

            this.couponUsed = couponUsed;
            this.isOlr = isOlr;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem( int position ) {
            return coupons.get(position);
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            CouponHolder holder;

            // Rows are inflated once with the application context and a null parent, then reused
            // through the holder stored in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout
                        .item_coupon_list_adapter, null);

                holder = new CouponHolder(convertView, isOlr, coupons);

                convertView.setTag(holder);
            } else {
                holder = (CouponHolder) convertView.getTag();
            }

            holder.bindCoupon(position, couponUsed);

            return convertView;
        }

        /**
         * A null list is ignored; otherwise the own list is refilled in place, the matching
         * ListView's height is set from its children, and the adapter is notified.
         */
        public void setCoupons( List<Coupon> coupons ) {
            if (coupons != null) {
                this.coupons.clear();
                this.coupons.addAll(coupons);

                if (isOlr) {
                    DensityUtils.setListViewHeightBasedOnChildren(olrCouponListView);
                } else {
                    DensityUtils.setListViewHeightBasedOnChildren(newUserCouponListView);
                }
                notifyDataSetChanged();
            }
        }
    }
}
