/*
 * First step of adding or editing a car. It shows and checks plate number, engine number, vehicle
 * code, registration date and owner, writes them into the Car and passes it to
 * AddCarSupplementActivity. Mode decides the page title, the label text, whether the hint shows
 * and whether a delete action appears. Both screens start with request code 101. When the
 * supplement screen ends with result 1000, this screen passes that result on and finishes, so the
 * whole chain closes together. In EDIT mode the delete action asks for confirmation, calls
 * CarService.deleteCar and on success goes to the car tab.
 */
package com.cx580.paludina.functionModule.car.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.service.CarService;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.fenbetec.picker.dialog.DatePickerDialog2;

import java.io.Serializable;

/**
 * 手动录入 识别后展示车辆信息界面
 */
public class AddCarManualActivity extends StateActivity {
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_CAR  = "car";

    private ColumnView carNumberView;
    private ColumnView engineNumberView;
    private ColumnView carCodeView;
    private ColumnView registerDateView;
    private ColumnView ownerView;

    private ActionButton actionButton;
    private TextView     titleLabel;
    private TextView     hintLabel;


    private Car car;
    /**
     * Only a starting value; parseIntent always replaces it and falls back to Add_Manual when no
     * mode was sent.
     */
    private Mode mode = Mode.Add_Manual;

    /**
     * Add_Manual starts from an empty Car, Recognize_Result shows a prefilled car with the hint
     * label visible, and EDIT adds the title-bar delete action.
     */
    public enum Mode implements Serializable {
        Add_Manual,
        Recognize_Result,
        EDIT
    }

    /**
     * A null car or mode is simply not added to the intent; parseIntent then applies its defaults.
     * Request code 101 is the one onActivityResult checks.
     */
    public static void start(Activity activity, Car car, Mode mode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        if (car != null) {
            intent.putExtra(EXTRA_CAR, car);
        }
        if (mode != null) {
            intent.putExtra(EXTRA_MODE, mode);
        }
        intent.setClass(activity, AddCarManualActivity.class);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode has to be known before the page name is chosen. initViews must run before
        // bindListeners and initData, because both use the view fields it assigns.
        parseIntent();
        String pageName;
        if (mode == Mode.EDIT) {
            pageName = getResources().getString(R.string.page_name_edit_car);
        } else {
            pageName = getResources().getString(R.string.page_name_add_car_manual);
        }
        setPageName(pageName);
        setContentView(R.layout.activity_add_car_manual);
        initTitleBar(pageName);
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        if (mode == Mode.EDIT) {
            // rightTitleView becomes the delete action only in EDIT mode; initData can hide it
            // again afterwards.
            rightTitleView.setVisibility(View.VISIBLE);
            rightTitleView.setText("删除");
            rightTitleView.setTextColor(getResources().getColorStateList(R.color.color_selector_accent_gray));
        }
        actionButton = (ActionButton) findViewById(R.id.action_button);
        carNumberView = (ColumnView) findViewById(R.id.cv_carNumber);
        engineNumberView = (ColumnView) findViewById(R.id.cv_engineNumber);
        carCodeView = (ColumnView) findViewById(R.id.cv_carCode);
        registerDateView = (ColumnView) findViewById(R.id.cv_registerDate);
        ownerView = (ColumnView) findViewById(R.id.cv_owner);
        titleLabel = (TextView) findViewById(R.id.tv_label1);
        hintLabel = (TextView) findViewById(R.id.tv_label3);

        // Each field's length limit comes from an integer resource. The owner field uses the same
        // limit that initData later uses to shorten the stored owner name.
        carNumberView.getTvRight().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources()
                .getInteger(R.integer.car_number_max_length))});
        carCodeView.getTvRight().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources()
                .getInteger(R.integer.car_code_max_length))});
        engineNumberView.getTvRight().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources()
                .getInteger(R.integer.car_engine_number_max_length))});
        ownerView.getTvRight().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources()
                .getInteger(R.integer.person_name_max_length))});
    }

    private void parseIntent() {
        Intent intent = getIntent();
        car = (Car) intent.getSerializableExtra(EXTRA_CAR);
        mode = (Mode) intent.getSerializableExtra(EXTRA_MODE);
        if (mode == null) {
            mode = Mode.Add_Manual;
        }
        // In Add_Manual mode any car sent with the intent is thrown away, so the form always
        // starts empty.
        if (mode == Mode.Add_Manual) {
            car = new Car();
        }
    }

    private void initData() {
        // Recognize_Result or EDIT started without a car also gets an empty Car, so later code can
        // use car without null checks.
        if (car == null) {
            car = new Car();
        } else {
            showCarNumber(car.carNumber);
            engineNumberView.setTextRight(car.engineNumber);
            carCodeView.setTextRight(car.carCode);

            // An empty registerDate leaves the view's current text in place. onClick treats "请选择"
            // or empty text as "no date chosen".
            if (!TextUtils.isEmpty(car.registerDate)) {
                registerDateView.setTextRight(car.registerDate);
            }

            // The owner name is shortened to the same maximum length the input filter allows.
            ownerView.setTextRight(StringUtils.ellipsize(car.carOwner, getResources().getInteger(R.integer.person_name_max_length)));
        }

        // 若车辆带有openId，则不显示删除按钮
        if (!TextUtils.isEmpty(car.openId)) {
            // This runs after initViews, so it overrides the EDIT-mode visibility: cars with an
            // openId never show delete.
            rightTitleView.setVisibility(View.GONE);
        }
        updateTitle(mode);
    }

    public void showCarNumber(String carNumber) {
        carNumberView.setTextRight(StringUtils.formatCarNumber(carNumber));
    }

    private void bindListeners() {
        rightTitleView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        registerDateView.setOnClickListener(this);
        carNumberView.getTvRight().addTextChangedListener(carNumberWatcher);
        carCodeView.getTvRight().addTextChangedListener(carCodeWatcher);
        engineNumberView.getTvRight().addTextChangedListener(engineNumberWatcher);
    }

    /**
     * mode is never null here, because parseIntent replaces null with Add_Manual before this runs.
     */
    private void updateTitle(AddCarManualActivity.Mode mode) {
        switch (mode) {
            case Add_Manual:
                titleLabel.setText(getString(R.string.activity_add_car_manual_label2));
                hintLabel.setVisibility(View.INVISIBLE);
                break;
            case Recognize_Result:
                titleLabel.setText(getString(R.string.activity_add_car_manual_label1));
                hintLabel.setVisibility(View.VISIBLE);
                break;
            case EDIT:
                titleLabel.setText(getString(R.string.activity_add_car_manual_label4));
                hintLabel.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too close together are ignored completely, including the call to
        // super.onClick at the end.
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == rightTitleView.getId()) {
            AlertDialogManager.showCustomDialog(this, "",
                    "删除车辆后，相关的所有数据将被删除。确定删除车辆？",
                    "确定", "取消",
                    new AlertDialogManager.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialog dialog) {

                            AlertDialogManager.dismissDialog(dialog);
                            // The delete uses car.carId. If the server result is not successful,
                            // the screen simply stays open.
                            CarService.deleteCar(car.carId, new LoadingCallback(AddCarManualActivity.this.activity) {
                                @Override
                                public void onSuccess(Object response) {
                                    super.onSuccess(response);
                                    Result result = (Result) response;
                                    if (!result.success) {
                                        return;
                                    }
                                    // Goes to the car tab first, then closes this screen.
                                    JumpHelper.showCarTab(AddCarManualActivity.this.activity);
                                    AddCarManualActivity.this.finishIfAllowed();
                                }
                            });
                        }
                    }, null, false, true);

        } else if (id == registerDateView.getId()) {
            DatePickerDialog2 dialog2 = new DatePickerDialog2();
            // The current text of the field is passed as the picker's starting date, and the
            // chosen date replaces it.
            dialog2.show(this, registerDateView.getTextRight(), new DatePickerDialog2.DateCallback() {
                @Override
                public void onDateSelected(String date) {
                    registerDateView.setTextRight(date);
                }

                @Override
                public void cancel() {

                }
            });

        } else if (id == R.id.action_button) {
            // Because of the short-circuit ||, the checks run in order (plate, engine, code) and
            // stop at the first one that returns true, which cancels the submission.
            if (carNumberView.validateRightText(getString(R.string.activity_add_car_manual_car_number_hint)) ||
                    engineNumberView.validateRightText(getString(R.string.activity_add_car_manual_engine_number_hint)) ||
                    carCodeView.validateRightText(getString(R.string.activity_add_car_manual_car_code_hint))) {
                return;
            }
            String carNumber = StringUtils.toTrimmedString(carNumberView.getTextRight());
            // The length is checked after trimming, so spaces do not count towards the minimum.
            if (carNumber.length() < getResources().getInteger(R.integer.car_number_min_length)) {
                ToastUtils.showToast(this, "车牌号码不正确");
                return;
            }
            String registerDate = registerDateView.getTextRight();
            // "请选择" is treated the same as an empty date.
            if ("请选择".equals(registerDate) || TextUtils.isEmpty(registerDate)) {
                ToastUtils.showToast(this, "请选择注册日期");
                return;
            }

            if (!StringUtils.isValidDate(registerDate)) {
                ToastUtils.showToast(this, "注册日期格式有误，请重新选择");
                return;
            }

            String carCode = StringUtils.toTrimmedString(carCodeView.getTextRight());
            String engineNumber = StringUtils.toTrimmedString(engineNumberView.getTextRight());
            String carOwner = StringUtils.toTrimmedString(ownerView.getTextRight());

            // The car is changed only after every check has passed, so a rejected submission
            // leaves the car as it was.
            car.carCode = carCode;
            car.carNumber = carNumber;
            car.engineNumber = engineNumber;
            car.registerDate = registerDate;
            car.carOwner = carOwner;

            // The same mode is passed on so the next screen picks the matching title and the add
            // or update call.
            AddCarSupplementActivity.start(this, car, mode);
        }
        // Every path reaches this line except the throttle return and the early validation returns
        // above.
        super.onClick(v);
    }

    /**
     * On every text change the watcher passes its own field and itself to
     * StringUtils.formatInputText. The other two watchers work the same way.
     */
    private TextWatcher carNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StringUtils.formatInputText((EditText) carNumberView.getTvRight(), this);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher carCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StringUtils.formatInputText((EditText) carCodeView.getTvRight(), this);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher engineNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StringUtils.formatInputText((EditText) engineNumberView.getTvRight(), this);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the request code used by start(), and 1000 is what AddCarSupplementActivity
        // sets after a successful save. Passing it on lets whoever started this screen see the
        // save too.
        if (requestCode == 101 && resultCode == 1000) {
            this.setResult(resultCode);
            this.finish();
        }
    }
}
