/*
 * Lets the user type or photograph a plate number, checks whether that car is already on record,
 * and then either opens its details, adds it, or hands the result back to a caller. A photo flows
 * through pickPhoto, recognizePhoto and queryCarRecord, whose reply sets pageMode. applyPageMode
 * then redraws the screen from pageMode and recognized, and typing resets both through
 * numberWatcher. Callers that want the result use startWithCallback, which parks their
 * ListenerHolder in static state; readCallbackFromIntent ties that holder to the new instance, and
 * notifyCallback later reports the car id and plate to it.
 */
package com.cx580.paludina.functionModule.reception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.service.CarService;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.image.GetPicActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RecognizeCarNumberActivity extends StateActivity {
    public static final String TAG = "RecognizeCarNumberActivity";

    /**
     * State of the lookup. NORMAL holds before a lookup, after an edit, or after a failed reply;
     * NONE_HISTORY when the server has no car for the plate; HAS_HISTORY when it returned an id.
     */
    private PageMode pageMode = PageMode.NORMAL;
    /**
     * True only while the input holds a plate from photo recognition that has not been edited
     * since; it controls the result label.
     */
    private boolean recognized;
    /**
     * Car id from the last successful lookup or add. It is passed to the car detail page and to
     * the callback.
     */
    private String carId = "";
    private boolean fromJssdk = false;

    private ImageView carPhotoView;
    private ImageView defaultPhotoView;
    private EditText carNumberInput;
    private ActionButton actionButton;
    private View reuploadView;
    private TextView recognizeResultView;
    private TextView recordEntryView;
    private TextView lookCarInfoView;

    /**
     * Static so the start methods can hand the caller's holder to the instance that startActivity
     * creates; startStandalone clears it.
     */
    private static ListenerHolder pendingHolder;
    /**
     * Maps the pending holder to the instance serving it. Because the map is reachable only
     * through a WeakReference, get() may yield null, and readers must check for it.
     */
    private static WeakReference<Map<ListenerHolder, RecognizeCarNumberActivity>> cachedActivities;

    enum PageMode {
        NORMAL,
        NONE_HISTORY,
        HAS_HISTORY
    }

    public static class ListenerHolder {
        public CarSelectListener listener;
    }

    public interface CarSelectListener {
        void onCarResult(String carId, String carNumber);
    }

    /**
     * A second call with the same holder first finishes the instance still serving it, if that
     * instance is alive. It then resets both static fields before storing the new holder, since
     * readCallbackFromIntent only registers the new instance when cachedActivities is null.
     */
    public static void startWithCallback(Activity target, ListenerHolder holder) {
        if (target == null) {
            return;
        }
        if (cachedActivities != null) {
            Map<ListenerHolder, RecognizeCarNumberActivity> map = cachedActivities.get();
            if (map != null && AppUtils.isActivityAlive(map.get(holder))) {
                map.get(holder).finish();
            }
            cachedActivities = null;
            pendingHolder = null;
        }
        pendingHolder = holder;
        Intent intent = new Intent();
        // Marks the launch so readCallbackFromIntent and notifyCallback know a listener is
        // waiting; without the extra, fromJssdk reads false.
        intent.putExtra("isFromJSSDK", true);
        intent.setClass(target, RecognizeCarNumberActivity.class);
        target.startActivity(intent);
    }

    public static void startStandalone(Activity target) {
        if (target == null) {
            return;
        }
        pendingHolder = null;
        Intent intent = new Intent();
        intent.setClass(target, RecognizeCarNumberActivity.class);
        target.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs only the intent and static fields, so it runs before the views exist.
        // refreshPageState must come after initViews, because applyPageMode touches the views.
        readCallbackFromIntent();

        String title = getResources().getString(R.string.page_name_reception_recognize_car_number);
        setPageName(title);
        setContentView(R.layout.activity_reception_recognize_car_number);
        initTitleBar(title);
        initViews();
        bindClickListeners();
        refreshPageState();
    }

    private void initViews() {
        carPhotoView = (ImageView) findViewById(R.id.iv_body);
        defaultPhotoView = (ImageView) findViewById(R.id.iv_default);
        carNumberInput = (EditText) findViewById(R.id.et_carNumber);
        actionButton = (ActionButton) findViewById(R.id.action_button);
        reuploadView = findViewById(R.id.iv_photoReupload);
        recognizeResultView = (TextView) findViewById(R.id.tv_recognizeResult);
        recordEntryView = (TextView) findViewById(R.id.tv_recordEntry);
        lookCarInfoView = (TextView) findViewById(R.id.tv_lookCarInfo);

        // Caps the input at the configured maximum length; numberWatcher then checks which
        // characters are allowed.
        carNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                getResources().getInteger(R.integer.car_number_max_length))});
        carNumberInput.addTextChangedListener(numberWatcher);
    }

    private void readCallbackFromIntent() {
        fromJssdk = getIntent().getBooleanExtra("isFromJSSDK", false);
        // Registers only when no instance is cached yet, so a launch that finds a mapping already
        // present leaves the first mapping in place.
        if (fromJssdk && cachedActivities == null && pendingHolder != null) {
            Map<ListenerHolder, RecognizeCarNumberActivity> map = new HashMap<>();
            map.put(pendingHolder, this);
            cachedActivities = new WeakReference<>(map);
        }
    }

    private void refreshPageState() {
        applyPageMode();
    }

    private void bindClickListeners() {
        actionButton.setOnClickListener(this);
        defaultPhotoView.setOnClickListener(this);
        carPhotoView.setOnClickListener(this);
        lookCarInfoView.setOnClickListener(this);
    }

    /**
     * Redraws the screen from recognized and pageMode. NORMAL shows the confirm button.
     * NONE_HISTORY shows the no-record text and relabels the button to add the car. HAS_HISTORY
     * shows the record text and the detail link, and hides the button.
     */
    private void applyPageMode() {
        if (recognized) {
            recognizeResultView.setVisibility(View.VISIBLE);
        } else {
            recognizeResultView.setVisibility(View.GONE);
        }
        if (pageMode == PageMode.NORMAL) {
            recordEntryView.setVisibility(View.GONE);
            lookCarInfoView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setTextMiddle("确定");
        } else if (pageMode == PageMode.NONE_HISTORY) {
            recordEntryView.setVisibility(View.VISIBLE);
            lookCarInfoView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setTextMiddle("新增车辆入库信息");
            recordEntryView.setText(getString(R.string.reception_car_none_record));
        } else if (pageMode == PageMode.HAS_HISTORY) {
            recordEntryView.setVisibility(View.VISIBLE);
            lookCarInfoView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            recordEntryView.setText(getString(R.string.reception_car_has_record));
        }
    }

    @Override
    public void onClick(View view) {
        // Throttled clicks, and clicks made without a network, return before super.onClick runs.
        if (InputValidator.isThrottled()) {
            return;
        }
        if (!NetWorkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, getString(R.string.net_error));
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_body || id == R.id.iv_default) {
            pickPhoto();
        } else if (id == R.id.action_button) {
            String carNumber = carNumberInput.getText().toString();
            String validationError = "";
            // An empty plate and one failing isValidCarNumber get the same message, and nothing is
            // sent.
            if (TextUtils.isEmpty(carNumber)) {
                validationError = "请输入正确的车牌号码";
            } else if (!StringUtils.isValidCarNumber(carNumber)) {
                validationError = "请输入正确的车牌号码";
            }
            if (!TextUtils.isEmpty(validationError)) {
                ToastUtils.showToast(activity, validationError);
                return;
            } else if (pageMode == PageMode.NORMAL) {
                queryCarRecord(carNumber);
            } else if (pageMode == PageMode.NONE_HISTORY) {
                addCar(carNumber);
            }
        } else if (id == R.id.tv_lookCarInfo) {
            // Uses the carId stored by the last lookup, together with the plate as it currently
            // stands in the input.
            Car car = new Car();
            car.carNumber = carNumberInput.getText().toString();
            car.carId = carId;
            JumpHelper.openCarDetail(this, car);
            finishIfAllowed();
        }
        super.onClick(view);
    }

    /**
     * For callback launches, creates the car on the server and reports its id straight back. For
     * standalone launches, moves to the completion page in ADD mode with only the plate filled,
     * and this screen closes.
     */
    private void addCar(final String carNumber) {
        Car car = new Car();
        car.carNumber = carNumber;
        if (fromJssdk) {
            CarReceptionTasks.addReceiveCar(car, new LoadingCallback(this) {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    Result res = (Result) result;
                    if (res.success) {
                        // A successful reply whose data gives an empty id is shown as a network
                        // error, and nothing is reported.
                        String carId = StringUtils.toSafeString(res.data);
                        if (TextUtils.isEmpty(carId)) {
                            ToastUtils.showToast(RecognizeCarNumberActivity.this.activity,
                                    getString(R.string.net_error));
                        } else {
                            RecognizeCarNumberActivity.this.carId = carId;
                            notifyCallback();
                        }
                    }
                }
            });
        } else {
            ReceptionCompleteCarInfoActivity.start(activity, car, ReceptionCompleteCarInfoActivity.PageMode.ADD);
            finishIfAllowed();
        }
    }

    /**
     * Opens the picker with compression and cropping for both camera and gallery. The chosen file
     * path comes back through the callback into recognizePhoto.
     */
    private void pickPhoto() {
        GetPicActivity.Builder builder = new GetPicActivity.Builder();
        builder.setNeedCompress(true).setNeedCrop(true).setFromGalleryNeedCrop(true).
                setReqHeight(720).setReqWidth(1280).setReqSize(300).setAspectX(440).setAspectY(140);

        GetPicActivity.ResultCallback callback = new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(String path) {
                LogUtils.logDebug(TAG, "->getPhotoFromLocal()#getImageCallback.onCall()");
                recognizePhoto(path);
            }
        };
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        holder.builder = builder;
        holder.setCallback(callback);
        GetPicActivity.startWithHolder(this, holder);
    }

    /**
     * Starts two independent jobs on the same file: an AsyncTask that decodes the bitmap off the
     * main thread for the preview, and the server recognition call. The preview and the re-upload
     * icon appear only if decoding yields a bitmap, whatever the recognition outcome.
     */
    private void recognizePhoto(final String path) {
        AsyncTask<Void, Void, Void> bitmapTask = new AsyncTask<Void, Void, Void>() {
            Bitmap bitmap = null;

            @Override
            protected Void doInBackground(Void... params) {
                bitmap = ImageCacheUtil.loadBitmapIfExists(path);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (bitmap != null) {
                    carPhotoView.setVisibility(View.VISIBLE);
                    carPhotoView.setImageBitmap(bitmap);
                    reuploadView.setVisibility(View.VISIBLE);
                }
            }
        };
        bitmapTask.execute();

        CarService.getCarNumber(path, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                Result res = (Result) result;
                // A success with empty data and a failed reply both clear recognized and ask for
                // another image. A plate that is found fills the input and goes straight to the
                // lookup.
                if (res.success) {
                    String carNumberValue = (String) res.data;
                    if (TextUtils.isEmpty(carNumberValue)) {
                        recognized = false;
                        ToastUtils.showToast(RecognizeCarNumberActivity.this.activity, "识别失败，请重新选择图片");
                        AlertDialogManager.dismissDialog(RecognizeCarNumberActivity.this.loadingDialog);
                    } else {
                        // setText fires the watcher, which clears the flag, so it is set afterwards.
                        carNumberInput.setText(carNumberValue);
                        recognized = true;
                        queryCarRecord(carNumberValue);
                    }
                } else {
                    recognized = false;
                    ToastUtils.showToast(RecognizeCarNumberActivity.this.activity, "识别失败，请重新选择图片");
                }
            }
        });
    }

    /**
     * Maps the server reply to a page mode: a non-empty id gives HAS_HISTORY, an empty one gives
     * NONE_HISTORY, and a failed reply gives NORMAL. For example, id "42" is stored as carId, and
     * for callback launches it is reported and the screen closes at once.
     */
    private void queryCarRecord(String carNumber) {
        CarReceptionTasks.checkCarExist(carNumber, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                AlertDialogManager.dismissDialog(RecognizeCarNumberActivity.this.loadingDialog);
                Result res = (Result) result;
                if (res.success) {
                    String carId = (String) res.data;
                    if (!TextUtils.isEmpty(carId)) {
                        RecognizeCarNumberActivity.this.carId = carId;
                        pageMode = PageMode.HAS_HISTORY;
                        notifyCallback();
                    } else {
                        pageMode = PageMode.NONE_HISTORY;
                    }
                } else {
                    pageMode = PageMode.NORMAL;
                }
                applyPageMode();
            }
        });
    }

    /**
     * Does nothing for standalone launches or when no listener is set. Otherwise it reports the
     * stored id and the typed plate, then closes the screen.
     */
    private void notifyCallback() {
        if (fromJssdk && pendingHolder != null && pendingHolder.listener != null) {
            pendingHolder.listener.onCarResult(carId, carNumberInput.getText().toString());
            finishIfAllowed();
        }
    }

    private AlertDialog loadingDialog = null;

    /**
     * Guards the input. Each change is checked with isValidCarNumberInput and rolled back to the
     * text from before the change if it fails. Any edit then drops the recognition flag and the
     * lookup result, since they were computed for the old text.
     */
    private TextWatcher numberWatcher = new TextWatcher() {
        private String previousText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the text before this edit, used as the rollback value.
            previousText = carNumberInput.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String value = carNumberInput.getText().toString();
            // Empty text skips the check, so the field can be cleared.
            if (value.length() > 0) {
                // Detached while rewriting the text so the setText below does not re-enter this
                // watcher; it is reattached right after.
                carNumberInput.removeTextChangedListener(this);
                if (!StringUtils.isValidCarNumberInput(value)) {
                    value = previousText;
                }
                carNumberInput.setText(value);
                // Keeps the cursor at the end after the text is replaced.
                carNumberInput.setSelection(value.length());
                carNumberInput.addTextChangedListener(this);
            }
            // Runs for every edit, including deleting down to empty, so the page always falls back
            // to NORMAL.
            recognized = false;
            pageMode = PageMode.NORMAL;
            applyPageMode();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
