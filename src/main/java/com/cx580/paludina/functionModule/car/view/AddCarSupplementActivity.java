/*
 * Second step of adding or editing a car. It collects the inspection expiry date, phone number and
 * private or company type for the Car sent by AddCarManualActivity, then saves it with
 * CarService.saveCar. EDIT mode saves as an update and any other mode as a new car. The inspection
 * date is picked from a list built from the car's registration date. After a successful save, a
 * non-EDIT save opens the returned page in a web view; every successful save then sets result 1000
 * and finishes, which also closes the previous screen.
 */
package com.cx580.paludina.functionModule.car.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.service.CarService;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.callback.StringCallback;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.applib.widget.CommonDialog;
import com.drarinor.webview.common.BaseWebViewManager;

import java.util.List;

public class AddCarSupplementActivity extends StateActivity {
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_CAR  = "car";

    private ActionButton submitButton;
    private ColumnView checkDateView;
    private ColumnView phoneView;
    private RadioButton privateRadio;
    private RadioButton companyRadio;

    private Car car;
    private AddCarManualActivity.Mode mode = AddCarManualActivity.Mode.Add_Manual;

    /**
     * Started with request code 101. saveListener sets result 1000 on success, and the previous
     * screen waits for that result.
     */
    public static void start(Activity activity, Car car, AddCarManualActivity.Mode mode) {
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
        intent.setClass(activity, AddCarSupplementActivity.class);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Shared callback for both add and update. The button stops loading before the success check,
     * so it is reset even when the save fails; a failed save keeps the screen open.
     */
    private LoadCallback saveListener = new LoadCallback() {
        @Override
        public void onStart() {
            super.onStart();
            submitButton.startLoading();
        }

        @Override
        public void onSuccess(Object response) {
            super.onSuccess(response);
            submitButton.stopLoading();
            Result result = (Result) response;
            if (!result.success) {
                return;
            }
            // 如果是修改就不跳转了
            if (mode != AddCarManualActivity.Mode.EDIT) {
                // result.data is cast to String and opened as a page.
                BaseWebViewManager.openPage(AddCarSupplementActivity.this.activity, (String) result.data);
            }
            setResult(1000);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        String pageName;
        if (mode == AddCarManualActivity.Mode.EDIT) {
            pageName = getResources().getString(R.string.page_name_edit_car);
        } else {
            pageName = getResources().getString(R.string.page_name_add_car_supplement);
        }
        setPageName(pageName);
        setContentView(R.layout.activity_add_car_supplement);
        initTitleBar(pageName);
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        submitButton = (ActionButton) findViewById(R.id.action_button);
        checkDateView = (ColumnView) findViewById(R.id.cv_checkDate);
        phoneView = (ColumnView) findViewById(R.id.cv_cellphone);
        privateRadio = (RadioButton) findViewById(R.id.rb_private);
        companyRadio = (RadioButton) findViewById(R.id.rb_company);

        phoneView.getTvRight().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources()
                .getInteger(R.integer.phone_num_max_length))});
        // Gives a numeric keyboard; together with the length filter this limits what can be typed
        // into the phone field.
        phoneView.getTvRight().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        car = (Car) intent.getSerializableExtra(EXTRA_CAR);
        mode = (AddCarManualActivity.Mode) intent.getSerializableExtra(EXTRA_MODE);
        if (mode == null) {
            mode = AddCarManualActivity.Mode.Add_Manual;
        }
    }

    private void initData() {
        // Without a car there is nothing to fill in, so the screen closes at once.
        if (car == null) {
            finish();
            return;
        }
        checkDateView.setTextRight(car.checkDate);
        phoneView.setTextRight(car.telephone);
        // Any value other than "1" checks the private button.
        if (Car.CAR_TYPE_COMPANY.equals(car.companyCar)) {
            companyRadio.setChecked(true);
        } else {
            privateRadio.setChecked(true);
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        checkDateView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (InputValidator.isThrottled()) return;
        int id = v.getId();
        // This id opens the web page whose address is stored under the app setting
        // "queryHistoryUrl".
        if (id == R.id.tv_titleRight) {
            String historyUrl = AppSettingKeys.getSettingValue("queryHistoryUrl");
            BaseWebViewManager.openPage(activity, historyUrl);
        } else if (id == checkDateView.getId()) {
            // The list of inspection dates is built from the registration date chosen on the
            // previous screen, so a missing or invalid registration date stops the picker here.
            if (TextUtils.isEmpty(car.registerDate) || !StringUtils.isValidDate(car.registerDate)) {
                ToastUtils.showToast(this, "车辆注册日期有误，请返回上个页面重新选择");
                return;
            }

            // If the year-month list built from registerDate is empty, no dialog is shown.
            List<String> dates = DateUtils.buildYearMonthList(car.registerDate);
            if (dates.size() < 1) {
                return;
            }

            View contentView = LayoutInflater.from(activity).inflate(R.layout.view_register_date_list, null);
            CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(this);
            dialogBuilder.setContentView(contentView);

            final CommonDialog dialog = new CommonDialog(this, dialogBuilder);
            dialog.setCanceledOnTouchOutside(true);

            ListView registerDateList = (ListView) contentView.findViewById(R.id.lv_registerDate);
            // Picking an entry writes it into the field and closes the dialog.
            RegisterDateAdapter adapter = new RegisterDateAdapter(dates, new StringCallback() {
                @Override
                public void onResult(String content) {
                    checkDateView.setTextRight(content);
                    dialog.dismiss();
                }
            });
            // The current field value is marked as selected when the list opens.
            adapter.setSelectedDate(checkDateView.getTextRight());
            registerDateList.setAdapter(adapter);
            dialog.show();

        } else if (id == R.id.action_button) {
            String checkDate = checkDateView.getTextRight();
            // The placeholder text is stored as an empty date.
            if ("请选择".equals(checkDate)) {
                checkDate = "";
            }
            String phone = phoneView.getTextRight();
            // Defaults to private, so the car is saved as private when neither radio button is
            // checked.
            String companyCar = Car.CAR_TYPE_PRIVATE;
            if (companyRadio.isChecked()) {
                companyCar = Car.CAR_TYPE_COMPANY;
            } else if (privateRadio.isChecked()) {
                companyCar = Car.CAR_TYPE_PRIVATE;
            }

            // These fields are written before the phone check. A rejected phone leaves them
            // changed but unsaved, and the next submission writes them again.
            car.checkDate = checkDate;
            car.telephone = phone;
            car.companyCar = companyCar;

            // An empty phone is allowed; only a non-empty phone must pass
            // StringUtils.isPhoneNumber.
            if (!TextUtils.isEmpty(phone) && !StringUtils.isPhoneNumber(phone)) {
                ToastUtils.showToast(this, R.string.phone_error);
                return;
            }

            // With no inspection date a warning appears. The listener passed here still saves the
            // car, and the other button has no listener, so it only leaves the form open.
            if (TextUtils.isEmpty(checkDate)) {
                AlertDialogManager.showCustomDialog(this, "",
                        "此车辆的检验有效期没有提供，这将导致您没法享用系统的年检智能通知推送" +
                                "系统错失给用户提供更多服务的机会",
                        "放弃填写", "继续完善",
                        new AlertDialogManager.DialogClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog) {
                                // The save request is sent first, then the dialog is dismissed.
                                AddCarSupplementActivity.this.submitCar();
                                AlertDialogManager.dismissDialog(dialog);
                            }
                        }, null, false, true);
                return;
            }

            submitCar();
        }
        super.onClick(v);
    }

    private void submitCar() {
        // EDIT selects the update service; Add_Manual and Recognize_Result both create a new car.
        if (AddCarManualActivity.Mode.EDIT == mode) {
            CarService.saveCar(car, true, saveListener);
        } else {
            CarService.saveCar(car, false, saveListener);
        }
    }
}
