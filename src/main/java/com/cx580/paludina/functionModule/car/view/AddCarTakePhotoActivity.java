/*
 * Guides the user from picking a vehicle photo to recognizing the car. onCreate reads the
 * finish-after-recognize flag, builds the page and starts in Normal mode. pickPhoto opens
 * GetPicActivity, and its callback decodes the chosen file in the background and moves to
 * PreUpload. The action button then sends photoPath to CarService.getCarDetail, whose callback
 * moves through Uploading to Uploaded, or back to Normal or PreUpload. The mode field decides what
 * the action button does, and applyMode, its only writer, redraws the labels, image and button for
 * each mode; a recognized car is either returned to the caller with result code 1004 or passed on
 * to AddCarManualActivity.
 */
package com.cx580.paludina.functionModule.car.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.service.CarService;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.utils.WeakRefUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.image.GetPicActivity;
import com.drarinor.webview.common.BaseWebViewManager;

import java.lang.ref.WeakReference;

public class AddCarTakePhotoActivity extends StateActivity {
    public static final String TAG = "AddCarTakePhotoActivity";
    private static final int REQUEST_CODE_PHOTO = 1315;

    /**
     * Current step of the flow; onActionButtonClick reads it to choose the action, and only
     * applyMode assigns it.
     */
    private Mode mode = Mode.Normal;
    /**
     * Written on the AsyncTask background thread in decodePhoto and stays empty until a photo is
     * picked; this path is what getCarDetail uploads.
     */
    private String photoPath = "";
    /**
     * Null if loadBitmapIfExists returned nothing, in which case applyMode leaves whatever image
     * bodyImage already shows.
     */
    private Bitmap photoBitmap;
    private TextView manualAddView;

    private TextView label1, label3, label4;
    private ImageView bodyImage, takePhotoImage;
    private ActionButton actionButton;
    /** 识别到的车辆信息 */
    private Car car;
    /** 识别成功后是否关闭该页面并返回结果 */
    private boolean needFinishAfterRecognize = false;
    /**
     * Static weak reference to a live instance, replaced in initState only when
     * WeakRefUtils.isAlive says the held one is not alive; being weak, it does not keep a
     * destroyed activity in memory.
     */
    private static WeakReference<AddCarTakePhotoActivity> instanceRef;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because the page name choice below and bindViews both read
        // needFinishAfterRecognize.
        readIntentExtras();
        LogUtils.logDebug(TAG, "->onCreate");

        String pageName;
        if (needFinishAfterRecognize){
            pageName = getResources().getString(R.string.page_name_edit_car_2);
        }else {
            pageName = getResources().getString(R.string.page_name_add_car);
        }
        setPageName(pageName);
        // The layout must be set before initTitleBar and bindViews, since findViewById returns
        // views only after setContentView; bindViews and bindListeners also use the inherited
        // rightTitleView, so they come after initTitleBar.
        setContentView(R.layout.activity_add_car_take_photo);
        initTitleBar(pageName);

        bindViews();
        bindListeners();
        initState();
    }


    /**
     * Default entry: recognition results are shown in AddCarManualActivity instead of being
     * returned to the caller.
     */
    public static void launch(Activity from) {
        launchWithFlag(from, false);
    }

    /**
     * 可单独启动
     * @param from          启动该activity的包含activity
     * @param isNeedFinish 拍摄回来后，是否关闭该页面
     */
    public static void launchWithFlag(Activity from, boolean isNeedFinish) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent();
        // The key must match the one read in readIntentExtras, otherwise the flag falls back to
        // false.
        intent.putExtra("isNeedFinishAfterRecognizeSuccess", isNeedFinish);

        intent.setClass(from, AddCarTakePhotoActivity.class);
        // Started for result with request code 106 so the caller can receive code 1004 with the
        // "resultCar" extra when isNeedFinish is true.
        from.startActivityForResult(intent, 106);
    }


    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logDebug(TAG, "->onStart");
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "->onStop");
    }


    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug(TAG, "->onPause");
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "->onResume");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "->onDestroy");
    }



    private void readIntentExtras() {
        // Defaults to false when the extra is absent, which gives the add-car behaviour.
        needFinishAfterRecognize = getIntent().getBooleanExtra("isNeedFinishAfterRecognizeSuccess", false);
    }

    private enum Mode {
        /** 最初状态：处于"选择照片"时 */
        Normal,
        /** 选择完照片后、"识别车型"时 */
        PreUpload,
        /** "识别车型"网络请求中时 */
        Uploading,
        /** 识别完成后 */
        Uploaded,
    }

    private void bindViews() {
        actionButton = (ActionButton) findViewById(R.id.action_button);
        label1 = (TextView) findViewById(R.id.tv_label1);
        label3 = (TextView) findViewById(R.id.tv_label3);
        label4 = (TextView) findViewById(R.id.tv_label4);
        manualAddView = (TextView) findViewById(R.id.tv_manualAdd);
        bodyImage = (ImageView) findViewById(R.id.iv_body);
        takePhotoImage = (ImageView) findViewById(R.id.iv_takePhoto);
        // In the return-result flow the history link is hidden, and the manual-add link is made
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (needFinishAfterRecognize){
            rightTitleView.setVisibility(View.GONE);
            manualAddView.setVisibility(View.INVISIBLE);
        }else {
            rightTitleView.setVisibility(View.VISIBLE);
            rightTitleView.setTextColor(Color.parseColor("#2582EA"));
            rightTitleView.setText("查询历史");
            manualAddView.setVisibility(View.VISIBLE);
        }
    }

    private void initState() {
        if (!WeakRefUtils.isAlive(instanceRef)) {
            instanceRef = new WeakReference<>(this);
        }
        // Every new page starts in Normal, whatever photo or car an earlier instance had.
        applyMode(Mode.Normal);
    }

    private void bindListeners() {
        bodyImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        manualAddView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    /**
     * Sets the mode and redraws every mode-dependent view, so each case must set the same views to
     * avoid state left over from the previous mode.
     */
    private void applyMode(Mode mode) {
        this.mode = mode;
        // Loaded on each call but used only by the three post-selection modes, as the left icon of
        // label4.
        final Drawable drawable = getResources().getDrawable(R.drawable.icon_common_info_gray);
        switch (mode) {
            case Normal:
                label1.setText(getString(R.string.activity_add_car_take_photo_label1));
                takePhotoImage.setVisibility(View.VISIBLE);

                bodyImage.setEnabled(true);
                bodyImage.setImageResource(R.drawable.img_activity_add_car_take_photo_body);

                label3.setVisibility(View.VISIBLE);

                label4.setText(R.string.activity_add_car_take_photo_label4);
                label4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                actionButton.setTextMiddle(R.string.activity_add_car_take_photo_add_car);
                // Clears any loading spinner left from Uploading, for example after a failed
                // recognition resets to Normal.
                actionButton.stopLoading();

                manualAddView.setEnabled(true);
                break;
            case PreUpload:
                label1.setText(getString(R.string.activity_add_car_take_photo_label2));
                takePhotoImage.setVisibility(View.GONE);

                bodyImage.setEnabled(true);
                if (null != photoBitmap) {
                    bodyImage.setImageBitmap(photoBitmap);
                }

                label3.setVisibility(View.GONE);

                label4.setText(R.string.activity_add_car_take_photo_label5);
                label4.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                actionButton.setTextMiddle(R.string.activity_add_car_take_photo_upload);
                actionButton.stopLoading();

                manualAddView.setEnabled(true);
                break;
            case Uploading:
                label1.setText(getString(R.string.activity_add_car_take_photo_label2));
                takePhotoImage.setVisibility(View.GONE);

                // While the request runs, the photo and the manual-add link are disabled. The
                // action button stays clickable, but onActionButtonClick has no branch for
                // Uploading, so taps do nothing.
                bodyImage.setEnabled(false);
                if (null != photoBitmap) {
                    bodyImage.setImageBitmap(photoBitmap);
                }

                label3.setVisibility(View.GONE);

                label4.setText(R.string.activity_add_car_take_photo_label5);
                label4.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                actionButton.setTextMiddle(R.string.activity_add_car_take_photo_upload);
                actionButton.startLoading();

                manualAddView.setEnabled(false);
                break;
            case Uploaded:
                label1.setText(getString(R.string.activity_add_car_take_photo_label2));
                takePhotoImage.setVisibility(View.GONE);

                bodyImage.setEnabled(true);
                if (null != photoBitmap) {
                    bodyImage.setImageBitmap(photoBitmap);
                }

                label3.setVisibility(View.GONE);

                label4.setText(R.string.activity_add_car_take_photo_label5);
                label4.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                // After recognition the button reads "next" and reopens the result form through
                // onActionButtonClick.
                actionButton.setTextMiddle(R.string.next);
                actionButton.stopLoading();

                manualAddView.setEnabled(true);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped here, before any handling and before the click reaches
        // StateActivity.
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_body) {
            pickPhoto();
        } else if (id == R.id.tv_manualAdd) {
            launchManualAdd(AddCarManualActivity.Mode.Add_Manual);
        } else if (id == R.id.action_button) {
            onActionButtonClick();
        }else if (id == R.id.tv_titleRight) {
            // The history page URL comes from app settings under "queryHistoryUrl" and opens in a
            // web view.
            String queryUrl = AppSettingKeys.getSettingValue("queryHistoryUrl");
            BaseWebViewManager.openPage(activity, queryUrl);
        }
        // Every click that passes the throttle is also handed to StateActivity after the handling
        // here.
        super.onClick(v);
    }

    /**
     * Dispatch by mode: Normal picks a photo, PreUpload uploads it, Uploaded reopens the result
     * form, and Uploading falls through with no action.
     */
    private void onActionButtonClick() {
        if (mode == Mode.Normal) {
            pickPhoto();
        } else if (mode == Mode.PreUpload) {
            CarService.getCarDetail(photoPath, new LoadCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The switch to Uploading happens when the request starts, which shows the
                    // loading button and locks the photo.
                    applyMode(Mode.Uploading);
                }

                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    if (object instanceof Car) {
                        car = (Car) object;
                        // The result counts as a failed recognition only when both carNumber and
                        // carCode are empty; the user is told so and the page resets to Normal.
                        if (TextUtils.isEmpty(car.carNumber)
                                && TextUtils.isEmpty(car.carCode)) {
                            ToastUtils.showToast(activity, "识别失败，请重新选择图片");
                            applyMode(Mode.Normal);
                        } else {
                            // A registerDate that does not match yyyy-MM-dd is blanked before the
                            // car is passed on, so a value such as "2015/03/01" becomes "".
                            if (!DateUtils.isValidDateTime("yyyy-MM-dd", car.registerDate)) {
                                car.registerDate = "";
                            }

                            if (needFinishAfterRecognize){
                                Intent intent = new Intent();
                                intent.putExtra("resultCar", car);
                                // Result code 1004 with the car under "resultCar" is what a caller
                                // started through launchWithFlag(..., true) receives.
                                setResult(1004, intent);
                                finishIfAllowed();
                            }else {
                                // Switching to Uploaded before launching the form means that, on
                                // return, the button reads "next" and reopens the same result.
                                applyMode(Mode.Uploaded);
                                launchManualAdd(AddCarManualActivity.Mode.Recognize_Result);
                            }
                        }

                    } else {
                        // A non-Car result returns to PreUpload, so the same photo can be sent
                        // again.
                        applyMode(Mode.PreUpload);
                    }
                }
            });
        } else if (mode == Mode.Uploaded) {
            launchManualAdd(AddCarManualActivity.Mode.Recognize_Result);
        }
    }

    private void launchManualAdd(AddCarManualActivity.Mode mode) {
        // car is still null if the manual link is used before any recognition, or after a
        // PreUpload retry with no result.
        AddCarManualActivity.start(this, car, mode);
    }

    private void decodePhoto(final String photoPath) {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                photoBitmap = ImageCacheUtil.loadBitmapIfExists(photoPath);
                AddCarTakePhotoActivity.this.photoPath = photoPath;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                applyMode(Mode.PreUpload);
            }
        }).execute();
    }

    private void pickPhoto() {

        GetPicActivity.Builder builder = new GetPicActivity.Builder();
        // Requested picture: compressed, camera shots not cropped but gallery picks cropped, 720
        // high by 1280 wide, size limit 300, certificate type.
        builder.setNeedCompress(true)
                .setNeedCrop(false)
                .setFromGalleryNeedCrop(true)
                .setReqHeight(720)
                .setReqWidth(1280)
                .setReqSize(300)
                .setPhotoType(GetPicActivity.PhotoType.CERTIFICATE);

        GetPicActivity.ResultCallback resultCallback = new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(String s) {
                LogUtils.logDebug(TAG, "->getPhotoFromLocal()#getImageCallback.onCall()");
                decodePhoto(s);
            }
        };

        GetPicActivity.ResultHolder resultHolder = new GetPicActivity.ResultHolder();
        resultHolder.builder = builder;
        resultHolder.setCallback(resultCallback);

        // The chosen file path comes back through resultCallback.onCall, not through
        // onActivityResult.
        GetPicActivity.startWithHolder(this, resultHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of request code 101 and result code 1000 closes this page; other results
        // are left to the superclass.
        if (requestCode == 101 && resultCode == 1000) {
            finish();
        }
    }

}
