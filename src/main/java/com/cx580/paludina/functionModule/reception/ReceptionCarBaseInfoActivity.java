/*
 * Edits the base details of one car at reception. The car id comes from the launching intent, and
 * CarReceptionTasks.loadCarInfo fills car and a clone in originalCar before the views are
 * refreshed. The car model comes back from a web page as an EventBus REFRESH_CAR_MODEL event, and
 * colour or photo results come back through onActivityResult. On save, the on-screen texts and the
 * model ids are copied into car and sent to CarReceptionTasks.saveCar. Back or close compares the
 * screen with originalCar and asks before leaving. onCreate registers with the event bus and
 * onDestroy unregisters.
 */
package com.cx580.paludina.functionModule.reception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.model.CarModel;
import com.cx580.paludina.functionModule.car.view.AddCarTakePhotoActivity;
import com.cx580.paludina.functionModule.car.view.RegisterDateAdapter;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.userCenter.model.Customer;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.callback.StringCallback;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.applib.widget.CommonDialog;
import com.drarinor.webview.common.BaseWebViewManager;
import com.fenbetec.picker.dialog.DatePickerDialog2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every listener bound in bindListeners is the activity itself, so all clicks on those views go
 * through onClick. car is the working copy and originalCar is the baseline for change detection.
 */
public class ReceptionCarBaseInfoActivity extends StateActivity {

    private ListView ownerListView;
    /**
     * The adapter reads car.ownerList on each call, so replacing car on reload is shown as soon as
     * notifyDataSetChanged runs.
     */
    private OwnerAdapter ownerAdapter = new OwnerAdapter();

    /** 车品牌 */
    private ColumnView carTypeView;
    /** 车颜色 */
    private ColumnView colorView;
    /** 车架号 */
    private ColumnView carCodeView;
    /** 发动机号 */
    private ColumnView engineNumberView;
    /** 注册日期 */
    private ColumnView registerDateView;
    /** 年检日期 */
    private ColumnView checkDateView;
    /** 用于请求焦点的view */
    private EditText requestFocusEdit;
    /** 拍照 */
    private TextView photoText;

    /** 车主信息 */
    private TextView ownerLabel;
    /** 车牌号 */
    private TextView carNumberText;
    /** 更换车牌号 */
    private TextView changeCarNumberText;
    /** 保存提交 */
    private ActionButton actionButton;

    /**
     * Overwritten in readIntent by the "carId" extra before loadCarInfo uses it.
     */
    private String carId = "";
    private Car car = new Car();
    /**
     * Only replaced on a successful load; isCarChanged compares the screen against it.
     */
    private Car originalCar = new Car();
    /**
     * Stays null until a REFRESH_CAR_MODEL event arrives or saveCar builds one from the loaded
     * car's ids.
     */
    private CarModel carModel;

    /**
     * A null activity returns without starting anything. The id travels under the "carId" key that
     * readIntent reads.
     */
    public static void start(Activity activity, String carId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("carId", carId);
        intent.setClass(activity, ReceptionCarBaseInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadData, because loadCarInfo sends carId with the request.
        readIntent();
        String pageName = getResources().getString(R.string.page_name_reception_car_base_info);
        setPageName(pageName);
        setContentView(R.layout.activity_reception_car_base_info);
        initTitleBar(pageName);
        initViews();
        bindListeners();
        loadData();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registration lets onEventMessage receive model and car-change events while the page
        // lives; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        carTypeView = findViewById(R.id.cv_carType);
        colorView = findViewById(R.id.cv_color);
        carCodeView = findViewById(R.id.cv_carCode);
        engineNumberView = findViewById(R.id.cv_engineNumber);
        registerDateView = findViewById(R.id.cv_registerDate);
        checkDateView = findViewById(R.id.cv_checkDate);
        requestFocusEdit = findViewById(R.id.et_requestFocus);
        photoText = findViewById(R.id.tv_photo);
        ownerLabel = findViewById(R.id.tv_chezhuInfoLabel);
        carNumberText = findViewById(R.id.tv_carNumber);
        changeCarNumberText = findViewById(R.id.tv_changeCarNumber);
        actionButton = findViewById(R.id.action_button);

        ownerListView = findViewById(R.id.lv_chezhu);
        ownerListView.setAdapter(ownerAdapter);

        // Caps the car number, car code and engine number at lengths taken from integer resources.
        // The two watchers bound later also check the content.
        carNumberText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getResources().getInteger(R.integer.car_number_max_length))});
        carCodeView.getTvRight().setFilters(new InputFilter[] {new InputFilter.LengthFilter(getResources().getInteger(R.integer.car_code_max_length))});
        engineNumberView.getTvRight().setFilters(new InputFilter[] {new InputFilter.LengthFilter(getResources().getInteger(R.integer.car_engine_number_max_length))});
    }

    private void readIntent() {
        Intent intent = getIntent();
        carId = intent.getStringExtra("carId");
    }

    private void loadData() {
        loadCarInfo();
    }

    private void bindListeners() {
        registerDateView.setOnClickListener(this);
        checkDateView.setOnClickListener(this);
        changeCarNumberText.setOnClickListener(this);
        colorView.setOnClickListener(this);
        carCodeView.getTvRight().addTextChangedListener(carCodeWatcher);
        engineNumberView.getTvRight().addTextChangedListener(engineNumberWatcher);
        photoText.setOnClickListener(this);
        carTypeView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void loadCarInfo() {
        // LoadingCallback.onSuccess runs first. Only a result with success set replaces car, takes
        // the baseline clone and refreshes; otherwise the screen keeps what it had.
        CarReceptionTasks.loadCarInfo(carId, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Result result = (Result)o;
                if (result.success) {
                    car = (Car)result.data;
                    // saveCar reassigns fields on car. A separate clone keeps the loaded values
                    // for isCarChanged.
                    originalCar = (Car) car.clone();
                    refreshViews();
                }
            }
        });
    }

    /**
     * Writes every field from car, so any unsaved edits on screen are overwritten each time a load
     * succeeds.
     */
    private void refreshViews() {
        carNumberText.setText(car.carNumber);
        carTypeView.setTextRight(car.brandModelText);
        colorView.setTextRight(car.color);
        carCodeView.setTextRight(car.carCode);
        engineNumberView.setTextRight(car.engineNumber);
        registerDateView.setTextRight(car.registerDate);
        checkDateView.setTextRight(car.checkDate);
        // An empty owner list hides the list; any other size shows it.
        if (car.ownerList.size() < 1) {
            ownerListView.setVisibility(View.GONE);
        } else {
            ownerListView.setVisibility(View.VISIBLE);
        }
        ownerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Clicks for which InputValidator.isThrottled returns true are dropped, so a double tap
        // cannot, for example, send saveCar twice.
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_changeCarNumber) {
            ChangeCarNumberActivity.start(car.carId, car.carNumber, this);

        } else if (id == registerDateView.getId()) {
            showRegisterDatePicker();

        } else if (id == checkDateView.getId()) {
            showCheckDatePicker();

        } else if (id == R.id.cv_color) {
            SelectColorActivity.startForResult(this);

        } else if (id == R.id.tv_photo) {  // 拍照
            AddCarTakePhotoActivity.launchWithFlag(activity, true);

        } else if (id == R.id.action_button) {  // 保存提交
            saveCar();

        } else if (id == R.id.cv_carType) {  // 选择车型
            // The model is picked on a web page opened from the "carModelUrl" setting. The choice
            // returns later through onEventMessage, not as a return value.
            String carModelUrl = AppSettingKeys.getSettingValue("carModelUrl");
            BaseWebViewManager.openPage(activity, carModelUrl);

        } else if (id == R.id.ib_back) {  // 返回
            confirmExit();
        }
    }

    /**
     * Validates, copies the screen into car, then saves. A successful save finishes the page. A
     * rejected check shows a toast and leaves car untouched.
     */
    private void saveCar() {
        String carType = carTypeView.getTextRight();
        String color = colorView.getTextRight();
        String carCode = carCodeView.getTextRight();
        String engineNumber = engineNumberView.getTextRight();
        String registerDate = registerDateView.getTextRight();
        String checkDate = checkDateView.getTextRight();

        // An empty car code passes. A non-empty one shorter than 4 is rejected: "AB1" (length 3)
        // gives the toast, and "AB12" continues.
        if (!TextUtils.isEmpty(carCode) && carCode.length() < 4) {
            ToastUtils.showToastQuick("车身架号有误");
            return;
        }
        if (!TextUtils.isEmpty(engineNumber) && engineNumber.length() < 4 ) {
            ToastUtils.showToastQuick("发动机号有误");
            return;
        }

        // When no model was picked on this page, the brand, model and style ids and the logo of
        // the loaded car are kept.
        if (carModel == null) {
            carModel = new CarModel();
            carModel.brandId = car.brandId;
            carModel.modelId = car.modelId;
            carModel.styleId = car.styleId;
            carModel.brandImg = car.brandLogoUrl;
        }

        // Fields are written into car before the request. If the save fails, car already holds the
        // edits while originalCar keeps the loaded values.
        car.brandModelText = carType;
        car.color = color;
        car.carCode = carCode;
        car.engineNumber = engineNumber;
        car.registerDate = registerDate;
        car.checkDate = checkDate;
        // Ids and logo come from carModel, whether it came from an event or was rebuilt above from
        // the loaded car.
        car.brandId = carModel.brandId;
        car.modelId = carModel.modelId;
        car.styleId = carModel.styleId;
        car.brandLogoUrl = carModel.brandImg;
        CarReceptionTasks.saveCar(car, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Result result = (Result)o;
                if (result.success) {
                    // Only a successful result closes the page; a failed save leaves the user on
                    // it with the edits still showing.
                    finishIfAllowed();
                }
            }
        });
    }

    /**
     * True when any of the six on-screen texts differs from originalCar. The car number, owners
     * and model ids are not compared, only the displayed model text. Example: loaded colour "白"
     * and view "红" gives true.
     */
    private boolean isCarChanged() {
        String carType = carTypeView.getTextRight();
        String color = colorView.getTextRight();
        String carCode = carCodeView.getTextRight();
        String engineNumber = engineNumberView.getTextRight();
        String registerDate = registerDateView.getTextRight();
        String checkDate = checkDateView.getTextRight();
        return !(originalCar.brandModelText.equals(carType)
                && originalCar.color.equals(color)
                && originalCar.carCode.equals(carCode)
                && originalCar.engineNumber.equals(engineNumber)
                && originalCar.registerDate.equals(registerDate)
                && originalCar.checkDate.equals(checkDate));
    }

    /**
     * beforeTextChanged stores the text as it was before each edit. onTextChanged then checks the
     * whole new text with StringUtils.isCarCodeValid. Example: "LSV12" plus a typed character the
     * check refuses turns back into "LSV12" with the cursor at the end.
     */
    private TextWatcher carCodeWatcher = new TextWatcher() {
        private String lastText = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = carCodeView.getTextRight();
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = carCodeView.getTvRight().getText().toString();
            // Empty text is left alone so the field can be cleared. Only non-empty text is checked
            // and, if invalid, reverted to the text from beforeTextChanged. Valid text is not
            // rewritten, so the cursor stays where the user typed.
            if (text.length() > 0) {
                // Detaching before setText stops the restore from re-entering this watcher and
                // overwriting lastText mid-change.
                carCodeView.getTvRight().removeTextChangedListener(this);
                if (!StringUtils.isCarCodeValid(text)) {
                    text = lastText;
                    carCodeView.getTvRight().setText(text);
                    ((EditText)carCodeView.getTvRight()).setSelection(text.length());
                }
                // Reattached whether or not the text was restored, so the next keystroke is
                // checked again.
                carCodeView.getTvRight().addTextChangedListener(this);
            }
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Same revert-on-invalid scheme as carCodeWatcher, but with StringUtils.isEngineNumberValid as
     * the check.
     */
    private TextWatcher engineNumberWatcher = new TextWatcher() {
        private String lastText = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = engineNumberView.getTextRight();
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 输入不合规时恢复为修改前的内容
            String text = engineNumberView.getTvRight().getText().toString();
            // Empty text skips the check, so the field can be cleared; the detach and reattach
            // happen only for non-empty text.
            if (text.length() > 0) {
                engineNumberView.getTvRight().removeTextChangedListener(this);
                if (!StringUtils.isEngineNumberValid(text)) {
                    text = lastText;
                    engineNumberView.getTvRight().setText(text);
                    ((EditText)engineNumberView.getTvRight()).setSelection(text.length());
                }
                engineNumberView.getTvRight().addTextChangedListener(this);
            }
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Backs the owner list with car.ownerList, using the row position as the item id.
     */
    private class OwnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return car.ownerList.size();
        }

        @Override
        public Object getItem(int position) {
            return car.ownerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The sizing call runs after every notify, including the one in refreshViews, so the
            // list height tracks the owner count.
            DensityUtils.setListViewHeightBasedOnChildren(ownerListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OwnerHolder holder;
            // A new row is inflated only when no recycled view is offered. Its OwnerHolder is kept
            // in the view tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_reception_chezhu_list_adapter, null);
                holder = new OwnerHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OwnerHolder)convertView.getTag();
            }
            // Marks the final row so its divider is hidden. With 3 owners, only position 2 is
            // last.
            boolean isLast = position == car.ownerList.size() - 1;
            holder.bindOwner(car.ownerList.get(position), isLast);
            return convertView;
        }
    }

    private class OwnerHolder {
        View itemView;
        View dividerLine;
        ColumnView ownerColumn;

        public OwnerHolder(View itemView) {
            this.itemView = itemView;
            dividerLine = itemView.findViewById(R.id.line_divide);
            ownerColumn = itemView.findViewById(R.id.columnView);
        }

        /**
         * A null customer entry skips binding entirely.
         */
        private void bindOwner(final Customer customer, boolean isLast) {
            if (customer == null) {
                return;
            }
            ownerColumn.setTextLeft(customer.owner);
            ownerColumn.setTextRight(customer.telephone);
            if (isLast) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
            // A fresh listener is set on each bind, so a recycled row opens the customer now at
            // that position rather than the previous one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.openMemberDetails(activity, customer);
                }
            });
        }
    }

    /**
     * The current register date seeds the picker. Choosing a date clears the check date, because
     * the check-date options are built from the register date.
     */
    private void showRegisterDatePicker() {
        DatePickerDialog2 datePicker = new DatePickerDialog2();
        datePicker.show(this, registerDateView.getTextRight(), new DatePickerDialog2.DateCallback() {
            @Override
            public void onDateSelected(String date) {
                checkDateView.setTextRight("");
                registerDateView.setTextRight(date);
            }
            @Override
            public void cancel() {

            }
        });
    }

    private void showCheckDatePicker() {
        // The options come from DateUtils.buildYearMonthList on the register date. An empty list
        // shows a toast and no dialog opens.
        List<String> yearMonthList = DateUtils.buildYearMonthList(registerDateView.getTextRight());

        if (yearMonthList.size() < 1) {
            ToastUtils.showToast(activity, "请选择正确的车辆注册日期");
            return;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_register_date_list, null);
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setContentView(contentView);

        final CommonDialog dialog = new CommonDialog(this, builder);
        dialog.setCanceledOnTouchOutside(true);

        ListView registerDateList = (ListView)contentView.findViewById(R.id.lv_registerDate);
        // Choosing a month writes it as the check date and closes the dialog.
        RegisterDateAdapter adapter = new RegisterDateAdapter(yearMonthList, new StringCallback() {
            @Override
            public void onResult(String result) {
                checkDateView.setTextRight(result);
                dialog.dismiss();
            }
        });

        // The current check date is marked as selected in the list before it is shown.
        adapter.setSelectedDate(checkDateView.getTextRight());
        registerDateList.setAdapter(adapter);

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored; only the result code and a non-null intent decide the
        // branch. Code 1003 trims the "colorValue" extra into the colour column.
        if (resultCode == 1003 && data != null) {
            String colorName = StringUtils.toTrimmedString((Object) data.getStringExtra("colorValue"));
            colorView.setTextRight(colorName);
        } else if (resultCode == 1004 && data != null) {
            // Code 1004 carries a serialised Car under "resultCar". Its car code, engine number
            // and register date fill the columns; unlike the date picker, this does not clear the
            // check date.
            Car resultCar = (Car)data.getSerializableExtra("resultCar");
            if (resultCar != null) {
                carCodeView.setTextRight(resultCar.carCode);
                engineNumberView.setTextRight(resultCar.engineNumber);
                registerDateView.setTextRight(resultCar.registerDate);
            }
        }
    }

    @Override
    public boolean handleBackPress(KeyEvent event) {
        confirmExit();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no changes the page finishes at once. Otherwise a dialog opens: the first listener
     * dismisses it and finishes without saving; the second dismisses it and calls saveCar, which
     * finishes only after a successful save or stays on the page when validation fails.
     */
    private void confirmExit() {
        if (isCarChanged()) {
            AlertDialogManager.showCustomDialog(this, "", "是否保存编辑的内容", "取消", "确定",
                    new AlertDialogManager.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            AlertDialogManager.dismissDialog(dialog);
                            finishIfAllowed();
                        }
                    }, new AlertDialogManager.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            AlertDialogManager.dismissDialog(dialog);
                            saveCar();
                        }
                    }, false, true);
        } else {
            finishIfAllowed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        switch (eventMessage.action) {
            case REFRESH_CAR_MODEL:
                // A null payload becomes an empty CarModel. saveCar then copies that object's
                // fields into car instead of rebuilding from the loaded ids.
                carModel = (CarModel)eventMessage.data;
                if (carModel == null) {
                    carModel = new CarModel();
                }
                // Brand and model names are joined with no separator, so "A" and "B" display as
                // "AB".
                carTypeView.setTextRight(carModel.brandName + carModel.modelName);
                break;

            case CAR_INFO_CHANGE:
                // Reloading replaces both car and originalCar and rewrites every column. carModel
                // is kept, so a model picked earlier still applies on the next save.
                loadCarInfo();
                break;
        }
    }

}
