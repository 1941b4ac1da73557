/*
 * Detail screen for one activity. It takes a HuoDongModel from the launching Intent, or an empty
 * one, keeps a clone as a backup, and then reloads the detail from the server by id. It switches
 * between loading, body and error states and fills the counters, texts, banner, image grid and
 * coupon list from the result. From here the user can push the activity, end it (server status
 * "2"), or restart it as a new copy in the edit page. The screen is registered with EventBus for
 * its lifetime and always sets resultCode when it finishes through finishIfAllowed.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import a.a.a.a.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.FontLoader;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.BaseImage;
import com.cx580.paludina.common.ImageGridAdapter;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.coupon.Coupon;
import com.cx580.paludina.functionModule.huoDong.HuoDongTasks;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.LayoutTransitions;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动详情
 */
public class HuoDongDetailActivity extends StateActivity {

    /**
     * Both are 123: launch starts the page with requestCode, and finishIfAllowed returns
     * resultCode to the caller.
     */
    public static int resultCode = 123;
    public static int requestCode = 123;

    /**
     * Intent extra key under which launch stores the Serializable model.
     */
    private static final String EXTRA_MODEL = "huoDong";

    /**
     * The current model; the server result replaces it on each successful load.
     */
    private HuoDongModel model;

    /** 原始数据备份*/
    private HuoDongModel originalModel;

    private ColumnView nameColumn;
    private ColumnView startTimeColumn;
    private ColumnView endTimeColumn;
    private ImageView bannerImage;
    private TextView introText;
    private TextView glanceCountText;
    private TextView gainCountText;
    private TextView verifyCountText;
    private Button pushButton;
    private Button stopButton;
    private Button restartButton;

    private View operationLayout;
    private View stopLayout;

    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private List<BaseImage> imageList = new ArrayList<>();

    private ListView couponListView;
    private CouponAdapter couponAdapter;
    private List<Coupon> couponList = new ArrayList<>();

    private boolean finishRequested = false;

    /**
     * 启动空白页
     */
    public static void launchBlank(final Activity pageContext) {
        // No extra is put in, so loadModelFromIntent creates an empty model whose id is "".
        launch(pageContext, null);
    }

    /**
     * 启动
     */
    public static void launch(final Activity pageContext, HuoDongModel model) {
        if(pageContext == null) {
            return;
        }

        Intent intent = new Intent();
        if(model != null) {
            intent.putExtra(EXTRA_MODEL, model);
        }
        intent.setClass(pageContext, HuoDongDetailActivity.class);
        // Started for a result so the caller receives resultCode when this page finishes.
        pageContext.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_huodong_detail);
        setPageName(pageName);

        setContentView(R.layout.activity_huodong_detail);


        /*--------------------------------------------------------------------------------
         * 初始化逻辑
         *-------------------------------------------------------------------------------*/
        loadModelFromIntent();
        initTitleBar(pageName);
        initDefaultStateViews();

        // The order matters: views must be bound before listeners and adapters use them, and the
        // model must be loaded first because CouponAdapter reads model.couponNum and the detail
        // request reads model.id.
        bindViews();
        bindClickListeners();
        initAdapters();

        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void loadModelFromIntent() {
        Intent intent = getIntent();
        model = (HuoDongModel)intent.getSerializableExtra(EXTRA_MODEL);

        if(model == null) {
            model = new HuoDongModel();
        }
        // The backup is taken before the server reload replaces model; because clone is shallow,
        // it shares its lists with the intent's model.
        originalModel = model.clone();
    }

    private void initAdapters() {
        // The two no-op listeners make taps on the image grid do nothing.
        imageAdapter = new ImageGridAdapter(activity, false, imageList,
                emptyClickListenerB, emptyClickListenerA);
        imageGrid.setAdapter(imageAdapter);

        couponAdapter = new CouponAdapter();
        couponListView.setAdapter(couponAdapter);

        // The fetch starts only after both adapters exist, because fillViews notifies them.
        loadDetailFromServer();
    }

    /**
     * 加载详情数据并更新view
     */
    private void loadDetailFromServer() {
        // After a blank launch the request is sent with an id of "".
        HuoDongTasks.loadActivityDetail(model.id, new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object originalData) {
                super.onSuccess(originalData);
                Result result = (Result)originalData;
                // Only a successful result carrying a HuoDongModel replaces model and shows the
                // body; anything else shows the error state and keeps the old model.
                if(result.success && result.data instanceof HuoDongModel) {
                    model = (HuoDongModel)result.data;
                    showBody();
                    fillViews(model);
                } else {
                    showError();
                }
            }
        });
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Refresh repeats the same server load with the current model's id.
        loadDetailFromServer();
    }

    private void bindViews() {
        nameColumn = (ColumnView) findViewById(R.id.cv_name);
        startTimeColumn = (ColumnView) findViewById(R.id.cv_startTime);
        endTimeColumn = (ColumnView) findViewById(R.id.cv_endTime);
        bannerImage = (ImageView) findViewById(R.id.iv_photoLarge);
        introText = (TextView) findViewById(R.id.tv_introduce);
        glanceCountText = (TextView)findViewById(R.id.tv_glanceCount);
        gainCountText = (TextView)findViewById(R.id.tv_gainCount);
        verifyCountText = (TextView)findViewById(R.id.tv_verifyCount);

        pushButton = (Button)findViewById(R.id.btn_push);
        stopButton = (Button)findViewById(R.id.btn_stop);
        restartButton = (Button)findViewById(R.id.btn_startAgain);

        operationLayout = findViewById(R.id.layout_1);
        stopLayout = findViewById(R.id.layout_2);

        imageGrid = (GridView)findViewById(R.id.gv_moreImages);
        couponListView = (ListView)findViewById(R.id.lv_coupons);

        imageGrid.setLayoutTransition(LayoutTransitions.createLayoutTransition(this));

        //设置大图尺寸
        //这段代码可以使大图尺寸固定
        int screenWidth = DensityUtils.getScreenWidth(activity);
        // The width is the screen minus 30dp and the height keeps a 690:240 ratio; for example, a
        // 1080px screen at density 3 gives 1080 - 90 = 990 wide and 990 * 240 / 690 = 344 high
        // (integer division).
        int imageWidth = screenWidth - DensityUtils.dpToPx(activity, 30);
        int imageHeight = imageWidth * 240 / 690;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        bannerImage.setLayoutParams(params);
    }

    private void bindClickListeners() {
        nameColumn.setOnClickListener(this);
        startTimeColumn.setOnClickListener(this);
        endTimeColumn.setOnClickListener(this);
        bannerImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        pushButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
    }

    /**
     * 填充UI控件
     */
    private void fillViews(HuoDongModel model) {
        if(model == null) {
            return;
        }

        // Empty or non-numeric counts show as 0.
        int userWatchNum = CastUtils.castInt(model.userWatchNum, 0);
        int couponTotal = CastUtils.castInt(model.couponTotal, 0);
        int couponUsed = CastUtils.castInt(model.couponUsed, 0);

        glanceCountText.setText("" + userWatchNum);
        gainCountText.setText("" + couponTotal);
        verifyCountText.setText("" + couponUsed);

        Typeface tf = FontLoader.loadAppFont(this);
        glanceCountText.setTypeface(tf);
        gainCountText.setTypeface(tf);
        verifyCountText.setTypeface(tf);

        // Long titles are shortened to 15 characters via ellipsize.
        nameColumn.setTextRight(StringUtils.ellipsize(model.activityTitle, 15));
        startTimeColumn.setTextRight(model.activityBeginTime);
        endTimeColumn.setTextRight(model.activityEndTime);
        introText.setText(model.activityDesc);

        // With no banner URL, the image view keeps whatever it showed before.
        if(!TextUtils.isEmpty(this.model.activityBannerUrl)) {
            ImageLoader.loadWithIds(this, bannerImage, this.model.activityBannerUrl,
                    R.drawable.bg_detail_photo_big, R.drawable.bg_detail_photo_big);
        }

        // The lists are cleared and refilled in place because the adapters hold these exact list
        // objects; assigning new lists would leave the adapters showing stale data.
        imageList.clear();
        // getAlbumImages may parse the JSON field and never returns null, so addAll is safe here.
        imageList.addAll(this.model.getAlbumImages());
        imageAdapter.notifyDataSetChanged();

        couponList.clear();
        couponList.addAll(this.model.couponList);
        couponAdapter.notifyDataSetChanged();

        // The buttons follow the status of the freshly loaded model.
        updateOperationButtons(model);
    }

    /**
     * 根据活动状态更新按钮
     */
    private void updateOperationButtons(HuoDongModel model) {
        if(model == null) {
            return;
        }
        // Only status "2" shows the restart layout; "0", "1" and unknown codes show the operation
        // buttons.
        if(model.isStop()) {
            operationLayout.setVisibility(View.GONE);
            stopLayout.setVisibility(View.VISIBLE);
        } else {
            operationLayout.setVisibility(View.VISIBLE);
            stopLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage eventMessage){
        if(eventMessage == null) {
            return;
        }

        switch(eventMessage.action) {
            case DEFAULT:
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View clickedView) {
        // A throttled click is dropped completely, including the call to super.onClick.
        if(InputValidator.isThrottled()) {
            return;
        }
        switch (clickedView.getId()) {
            case R.id.ib_back:
                exitPage();
                break;

            case R.id.btn_push:
                JumpHelper.openActivityPush(activity, model);
                break;

            case R.id.btn_stop:
                showStopDialog();
                break;

            case R.id.btn_startAgain:
                showRestartDialog();
                break;

            default:
                break;
        }
        // The superclass still gets every unthrottled click after the local handling, including
        // ids not matched above.
        super.onClick(clickedView);
    }

    /**
     * 重开一个
     */
    private void showRestartDialog() {
        String title = "";
        AlertDialogManager.showCustomDialog(activity, title, "确定将创建一个与本活动相同的新活动",
                "取消", "确定", null, new AlertDialogManager.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        AlertDialogManager.dismissDialog(dialog);
                        // The new activity opens in ADD mode with its id, status and counters
                        // cleared by copyAsNew, and this page then finishes with resultCode.
                        HuoDongEditActivity.start(activity, model.copyAsNew(), HuoDongEditActivity.PageMode.ADD);
                        finishIfAllowed();
                    }
                }, false, true);
    }

    /**
     * 结束活动
     */
    private void showStopDialog() {
        String title = "";
        AlertDialogManager.showCustomDialog(activity, title, "点击确定后，活动将立即结束！(已参与活动并获取优惠的顾客将继续享用)",
                "取消", "确定", null, new AlertDialogManager.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        AlertDialogManager.dismissDialog(dialog);
                        // Sends status "2" for the current id. On success, the model is marked
                        // stopped locally and the buttons are switched without reloading; an
                        // unsuccessful result changes nothing here.
                        HuoDongTasks.updateActivityStatus(model.id, "2", new LoadingCallback(activity) {
                            @Override
                            public void onSuccess(Object originalData) {
                                super.onSuccess(originalData);
                                Result result = (Result)originalData;
                                if(result.success) {
                                    model.stop();
                                    updateOperationButtons(model);
                                    AlertDialogManager.showCustomDialog(activity, "操作成功",
                                            "活动已提前结束，你可在历史中找到本次活动的详情", null,
                                            "确定", null, new AlertDialogManager.DialogClickListener() {
                                                @Override
                                                public void onClick(AlertDialog dialog) {
                                                    AlertDialogManager.dismissDialog(dialog);
                                                } }, false, true);
                                }
                            }
                        });
                    }
                }, false, true);
    }

    /**
     * 返回时结束当前页面
     */
    private void exitPage() {
        // The inherited backDisabled flag is set before finishing.
        backDisabled = true;
        if(!finishRequested) {
            finishIfAllowed();
        }
    }

    @Override
    protected void finishIfAllowed() {
        // The result is set on every finish through this method, including restart and back.
        setResult(resultCode);
        super.finishIfAllowed();
    }

    @Override
    public boolean handleBackPress(KeyEvent event) {
        exitPage();
        // Returning true consumes the key, so the default back handling does not run.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        d.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Caches one row's views; the next arrow is hidden once when the holder is created, so rows
     * never show it.
     */
    private class CouponHolder {
        View root;
        ImageView addIcon;
        ImageView nextIcon;

        View couponLayout;
        TextView valueText;
        TextView valueLabelText;
        TextView titleText;
        TextView timeText;

        public CouponHolder(View view) {
            root = view;
            addIcon = (ImageView)view.findViewById(R.id.iv_addCoupon);
            nextIcon = (ImageView)view.findViewById(R.id.icon_next);
            couponLayout = view.findViewById(R.id.layout_coupon);
            valueText = (TextView)view.findViewById(R.id.tv_value);
            valueLabelText = (TextView)view.findViewById(R.id.tv_valueLabel);
            titleText = (TextView)view.findViewById(R.id.tv_title);
            timeText = (TextView)view.findViewById(R.id.tv_time);
            nextIcon.setVisibility(View.GONE);
        }

        /**
         * Always shows the coupon layout and hides the add icon; discount coupons show their
         * discount with 折, and all others show their amount with 元.
         */
        private void bindCoupon(int position, int couponNum) {
            addIcon.setVisibility(View.GONE);
            couponLayout.setVisibility(View.VISIBLE);
            Coupon coupon = couponList.get(position);
            if(coupon.isDiscountType()) {
                valueText.setText(StringUtils.formatNumber(false, coupon.discount));
                valueLabelText.setText("折");
            } else {
                valueText.setText(StringUtils.formatNumber(false, coupon.amount));
                valueLabelText.setText("元");
            }
            titleText.setText(coupon.name);
            timeText.setText(getString(R.string.start_to_end_format, coupon.beginTime, coupon.endTime));
        }
    }

    private class CouponAdapter extends BaseAdapter {
        private int couponCount;

        public CouponAdapter() {
            // Read once, from the model present when the adapter is built, which is the intent's
            // model rather than the server result.
            couponCount = CastUtils.castInt(model.couponNum, 0);
        }

        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponHolder holder;
            if(convertView == null) {
                // Rows are inflated with the application context and no parent, and the holder is
                // stored in the tag for reuse.
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(
                        R.layout.item_coupon_list_adapter, null);
                holder = new CouponHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CouponHolder)convertView.getTag();
            }

            holder.bindCoupon(position, couponCount);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After each data change the ListView's height is recalculated from its rows.
            DensityUtils.setListViewHeightBasedOnChildren(couponListView);
        }
    }

    View.OnClickListener emptyClickListenerA = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    View.OnClickListener emptyClickListenerB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private boolean loadingFlag = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
