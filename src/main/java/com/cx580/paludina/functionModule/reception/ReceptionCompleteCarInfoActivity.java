/*
 * Shows a form for a car's owner, phone, mileage, model and colour, and saves the edited car
 * through CarReceptionTasks. onCreate runs readIntent before any view exists, then initViews,
 * bindListeners and initData; in EDIT mode initData fetches the server copy, and fillForm puts it
 * into the form. Model picks arrive as EventBus events into carModel, and colours come back
 * through onActivityResult; both only change what the form shows. checkAndSubmit, or the ignore
 * dialog, leads to saveCar, which copies the form and carModel into the shared car field before
 * sending it.
 */
package com.cx580.paludina.functionModule.reception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.model.CarModel;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.webview.common.BaseWebViewManager;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 完善车辆信息
 */

public class ReceptionCompleteCarInfoActivity extends StateActivity {

    /**
     * Carried in the intent under "pageMode". EDIT loads the server copy when the screen opens,
     * and ADD opens the reception screen after a successful save.
     */
    public enum PageMode implements Serializable {
        ADD, EDIT
    }

    private static final String EXTRA_CAR = "car";

    private ColumnView ownerColumn;
    private ColumnView phoneColumn;
    private ColumnView mileColumn;
    private ColumnView carTypeColumn;
    private ColumnView colorColumn;
    private ActionButton actionButton;
    private TextView ignoreText;
    private TextView carNumberText;

    /**
     * Starts as an empty Car, so readIntent can copy ids into it and initData can read carNumber
     * without a null check. loadCarInfo later replaces the whole object.
     */
    private Car car = new Car();
    /**
     * Stays null until a model event or a loaded car fills it. saveCar substitutes an empty one,
     * so its ids can be read without a null check.
     */
    private CarModel carModel;
    private PageMode pageMode = PageMode.ADD;

    /**
     * Does nothing when activity is null. The car extra is left out when car is null, and the
     * screen is started for a result with request code 107.
     */
    public static void start(Activity activity, Car car, PageMode pageMode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        if (car != null) {
            intent.putExtra(EXTRA_CAR, car);
        }
        intent.putExtra("pageMode", pageMode);
        intent.setClass(activity, ReceptionCompleteCarInfoActivity.class);
        activity.startActivityForResult(intent, 107);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, which reads pageMode and car.carNumber.
        readIntent();

        String title = getResources().getString(R.string.page_name_reception_complete_car_info);
        setPageName(title);
        setContentView(R.layout.activity_reception_complete_car_info);
        initTitleBar(title);
        initViews();
        bindListeners();
        initData();
        // Registered here and unregistered in onDestroy, so onCarModelEvent receives model picks
        // only while this screen exists.
        EventBus.getDefault().register(this);
    }


    private void initViews() {
        ownerColumn = (ColumnView) findViewById(R.id.cv_owner);
        phoneColumn = (ColumnView) findViewById(R.id.cv_phone);
        mileColumn = (ColumnView) findViewById(R.id.cv_mile);
        carTypeColumn = (ColumnView) findViewById(R.id.cv_carType);
        colorColumn = (ColumnView) findViewById(R.id.cv_color);
        actionButton = (ActionButton) findViewById(R.id.action_button);
        ignoreText = (TextView) findViewById(R.id.tv_ignore);
        carNumberText = (TextView) findViewById(R.id.tv_carNumber);

        //输入过滤

        phoneColumn.getTvRight().setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters takes a whole array, so each column's length filter replaces any filter
        // already set on that text view.
        phoneColumn.getTvRight().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources()
                .getInteger(R.integer.phone_num_max_length))});

        // The decimal flag lets a mileage such as 12.5 be typed, while the watcher in
        // bindListeners still checks each edit.
        mileColumn.getTvRight().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mileColumn.getTvRight().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources()
                .getInteger(R.integer.millage_max_length))});

        ownerColumn.getTvRight().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources()
                .getInteger(R.integer.person_name_max_length))});
    }

    private void initData() {
        if (pageMode == PageMode.EDIT) {
            loadCarInfo();
        }

        // fillForm never sets this text, so the number shown is whatever car holds at this point,
        // normally the copy read from the intent.
        carNumberText.setText(StringUtils.toSafeString(car.carNumber));
    }

    private void readIntent() {
        Intent intent = getIntent();
        // A missing extra falls back to ADD.
        pageMode = (PageMode) intent.getSerializableExtra("pageMode");
        if (pageMode == null) {
            pageMode = PageMode.ADD;
        }

        // Only the number and the two ids are copied; the other fields of the passed car are not
        // used and, in EDIT mode, come from the server.
        Car param = (Car) intent.getSerializableExtra(EXTRA_CAR);
        if (param != null) {
            car.carNumber = param.carNumber;
            car.carId = param.carId;
            car.receiveId = param.receiveId;
        }
    }


    private void bindListeners() {
        carTypeColumn.setOnClickListener(this);
        colorColumn.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        ignoreText.setOnClickListener(this);

        mileColumn.getTvRight().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the column text instead of s; start and count still index into it because
                // both describe the same edit.
                String text = mileColumn.getTextRight();
                if (text.length() > 0) {
                    // The watcher is detached while the text is rewritten, because setTextRight
                    // would otherwise fire it again and recurse.
                    mileColumn.getTvRight().removeTextChangedListener(this);
                    // For example, typing 5 after 12 gives start 2 and count 1; if 125 fails
                    // isValidMileage, the text goes back to 12.
                    if (!StringUtils.isValidMileage(text)) {
                        // Drops only what was just typed, wherever the cursor is, and keeps the rest.
                        text = text.substring(0, start) + text.substring(start + count);
                    }
                    // The text is set again even when it is valid, and the cursor then moves to
                    // the end, even after an edit in the middle.
                    mileColumn.setTextRight(text);
                    ((EditText) mileColumn.getTvRight()).setSelection(text.length());
                    mileColumn.getTvRight().addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // A throttled click returns before both the branches and super.onClick.
        if (InputValidator.isThrottled()) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.cv_carType) {//车型
            // The model page is a web page whose address is read from the app setting carModelUrl.
            String carModelUrl = AppSettingKeys.getSettingValue("carModelUrl");
            BaseWebViewManager.openPage(activity, carModelUrl);
        } else if (vid == R.id.cv_color) {
            SelectColorActivity.startForResult(this);
        } else if (vid == R.id.action_button) {
            checkAndSubmit();
        } else if (vid == R.id.tv_ignore) {
            showIgnoreDialog();
        }
        super.onClick(v);
    }

    private void fillForm() {
        // A valid phone from the server locks the phone column and greys it, so that number cannot
        // be edited here. An empty or invalid phone stays editable.
        if (StringUtils.isPhoneNumber(car.telephone)) {
            phoneColumn.setEnabled(false);
            phoneColumn.setBackgroundColor(Color.parseColor("#FBFBFB"));
            phoneColumn.getTvRight().setEnabled(false);
            phoneColumn.getTvRight().setTextColor(MainApplication.getColorRes(R.color.text_gray_light));
        }

        phoneColumn.setTextRight(car.telephone);
        carTypeColumn.setTextRight(car.brandModelText);
        colorColumn.setTextRight(car.color);

        // A zero mileage, stored as 0 or 0.0, shows as an empty field instead.
        String mileage = !"0".equals(car.mileage) && !"0.0".equals(car.mileage) ? car.mileage : "";
        mileColumn.setTextRight(StringUtils.formatNumber(false, mileage));
        ownerColumn.setTextRight(car.carOwner);
    }

    private void showIgnoreDialog() {
        // The supplied listener dismisses the dialog and saves whatever the form holds.
        AlertDialogManager.showCustomDialog(this, "",
                "不提供用户手机等信息，后续将无法联系车主，也无法通过车辆状况",
                "以后再说", "继续补充",
                new AlertDialogManager.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        AlertDialogManager.dismissDialog(dialog);
                        saveCar();
                    }
                },
                null,
                false,
                true
        );
    }

    private void loadCarInfo() {
        // Each onSuccess calls the callback superclass first. A result that is not a success
        // leaves the form empty.
        CarReceptionTasks.loadCarInfo(car.carId, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Result result = (Result) o;
                if (result.success) {
                    // Kept before the server object replaces car.
                    String receiveId = car.receiveId;
                    car = (Car) result.data;
                    // The reception id comes from the caller, not from the server copy.
                    if (!TextUtils.isEmpty(receiveId)) {
                        car.receiveId = receiveId;
                    }
                    if (carModel == null) {
                        carModel = new CarModel();
                    }
                    // Mirrored into carModel so that a save without a new model pick keeps the
                    // loaded brand, model and style ids.
                    carModel.brandId = car.brandId;
                    carModel.brandImg = car.brandLogoUrl;
                    carModel.modelId = car.modelId;
                    carModel.styleId = car.styleId;
                    carModel.brandModelText = car.brandModelText;
                    fillForm();
                }
            }
        });
    }

    private void checkAndSubmit() {
        String phone = phoneColumn.getTextRight();
        String owner = ownerColumn.getTextRight();
        String mile = mileColumn.getTextRight();
        String color = colorColumn.getTextRight();
        String carType = carTypeColumn.getTextRight();

        boolean complete = true;

        // An empty field only marks the form as incomplete; it does not block the save.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(owner) || TextUtils.isEmpty(mile)
                || TextUtils.isEmpty(color) || TextUtils.isEmpty(carType)) {
            complete = false;
        }

        // A filled but malformed phone stops the submit with a toast. An empty phone passes this
        // check.
        if (!TextUtils.isEmpty(phone) && !StringUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast((Context) activity, R.string.phone_error);
            return;
        }

        if (complete) {
            saveCar();
            return;
        }

        // An incomplete form asks first, and the listener saves anyway.
        AlertDialogManager.showCustomDialog(this, "",
                "车辆信息不完整，建议补充完整",
                "以后再说", "继续补充",
                new AlertDialogManager.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        AlertDialogManager.dismissDialog(dialog);
                        saveCar();
                    }
                },
                null,
                false,
                true
        );
    }


    private void saveCar() {
        // Reads the fields again instead of taking checkAndSubmit's values, because the ignore
        // dialog also reaches this method.
        String phone = phoneColumn.getTextRight();
        String owner = ownerColumn.getTextRight();
        String mile = mileColumn.getTextRight();
        String color = colorColumn.getTextRight();
        String carType = carTypeColumn.getTextRight();

        if (carModel == null) {
            carModel = new CarModel();
        }

        car.telephone = phone;
        car.carOwner = owner;
        car.mileage = mile;
        car.color = color;
        // The ids and the logo come from carModel, while the model label comes from the column
        // text.
        car.brandId = carModel.brandId;
        car.modelId = carModel.modelId;
        car.styleId = carModel.styleId;
        car.brandModelText = carType;
        car.brandLogoUrl = carModel.brandImg;
        car.mileage = mile;

        CarReceptionTasks.saveCar(car, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Result result = (Result) o;
                if (result.success) {
                    // The server returns the saved car's id as data. An empty id is shown as a
                    // network error, and the screen stays open.
                    String carId = StringUtils.toSafeString(result.data);
                    if (TextUtils.isEmpty(carId)) {
                        ToastUtils.showToast(ReceptionCompleteCarInfoActivity.this.activity,
                                ReceptionCompleteCarInfoActivity.this.getString(R.string.net_error));
                    } else {
                        car.carId = carId;
                        // Only ADD mode goes on to create a reception with the saved car; both
                        // modes then close through finishIfAllowed.
                        if (pageMode == PageMode.ADD) {
                            JumpHelper.openCreateReception(ReceptionCompleteCarInfoActivity.this.activity, car);
                        }
                        ReceptionCompleteCarInfoActivity.this.finishIfAllowed();
                    }
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarModelEvent(EventMessage event) {
        if (event == null) {
            return;
        }

        switch (event.action) {
            case REFRESH_CAR_MODEL: {
                // A null payload becomes an empty CarModel, so later saves can read its ids
                // without a null check.
                carModel = (CarModel) event.data;
                if (carModel == null) {
                    carModel = new CarModel();
                }
                // The column shows the brand name and the model name joined with no separator.
                carTypeColumn.setTextRight(carModel.brandName + carModel.modelName);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child screen that returns 1003 sets the colour;
        // requestCode is ignored.
        if (resultCode == 1003) {
            //选择车身颜色
            if (data != null) {
                String colorValue = data.getStringExtra("colorValue");
                colorValue = StringUtils.toSafeString((Object) colorValue);
                colorColumn.setTextRight(colorValue);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
