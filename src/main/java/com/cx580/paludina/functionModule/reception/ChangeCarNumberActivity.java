/*
 * Screen for changing a car's plate number. It is opened with start(), which passes carId and the
 * current plate as extras. onCreate reads the extras, binds views and listeners, then prefills the
 * input. A TextWatcher reverts any keystroke that makes the text fail
 * StringUtils.isValidCarNumberInput. The button validates the plate and calls
 * CarReceptionTasks.updateCarNumber, closing the screen on success.
 */
package com.cx580.paludina.functionModule.reception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.EditTextCheckable;

/**
 * 修改车牌号码
 */
public class ChangeCarNumberActivity extends StateActivity {

    /**
     * 车id
     */
    private String carId = "";

    /**
     * 车牌号码
     */
    private String carNumber = "";

    /**
     * 修改前的车牌号码
     */
    private String originalCarNumber = "";

    private TextView errorTextView;

    private EditTextCheckable carNumberInput;

    private ActionButton actionButton;

    /**
     * A null activity makes this a no-op. The extra keys must match those read in
     * readIntentExtras.
     */
    public static void start(String carId, String carNumber, Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, ChangeCarNumberActivity.class);
        intent.putExtra("carId", carId);
        intent.putExtra("carNumber", carNumber);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because fillCarNumber writes carNumber into the input.
        readIntentExtras();


        String title = getResources().getString(R.string.page_name_reception_change_car_number);
        setPageName(title);
        setContentView(R.layout.activity_change_car_number);
        initTitleBar(title);
        bindViews();
        bindListeners();

        // The watcher is already attached, so prefilling passes the plate through it. Its snapshot
        // of the empty input is the fallback, so a prefilled plate that fails the input check is
        // cleared.
        fillCarNumber();
        AppUtils.showSoftKeyboard(carNumberInput);
    }

    private void bindViews() {
        carNumberInput = (EditTextCheckable) findViewById(R.id.et_carNumber);
        actionButton = (ActionButton) findViewById(R.id.actionButton);
        errorTextView = (TextView) findViewById(R.id.tv_errorText);
    }

    private void fillCarNumber() {
        carNumberInput.setText(carNumber);
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        carId = intent.getStringExtra("carId");
        carNumber = intent.getStringExtra("carNumber");
        // The starting plate is kept to reject an unchanged submission and is sent to the update
        // as the old plate.
        originalCarNumber = carNumber;
    }

    private void bindListeners() {
        actionButton.setOnClickListener(this);
        carNumberInput.addTextChangedListener(carNumberWatcher);
    }

    @Override
    public void onClick(View view) {
        // Throttled clicks return before anything else, including super.onClick.
        if (InputValidator.isThrottled()) {
            return;
        }

        if (view.getId() == R.id.actionButton) {
            String carNumber = carNumberInput.getText().toString();
            String errorMessage = "";
            // Validity is checked first. An invalid plate shows the format message; a valid one
            // equal to the original shows the "please change it" message.
            if (!StringUtils.isValidCarNumber(carNumber)) { // 无效的车牌号码
                errorMessage = "请输入正确的车牌号码";
            } else if (originalCarNumber.equals(carNumber)) {// 与原始车牌相同
                errorMessage = "请修改车牌号码";
            }

            if (!TextUtils.isEmpty(errorMessage)) {
                showError(errorMessage);
                return;
            }

            // The request is made with the old and new plates. Only a Result whose success flag is
            // set shows the toast and finishes the screen, so on failure the user stays on it.
            CarReceptionTasks.updateCarNumber(originalCarNumber, carNumberInput.getText().toString(), new LoadingCallback(this) {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    if (result instanceof Result) {
                        Result rs = (Result) result;
                        if (rs.success) {
                            ToastUtils.showToastQuick("更换车牌成功");
                            finishIfAllowed();
                        }
                    }
                }
            });

        }

        // This runs for every click that passes the throttle, after the action-button handling.
        super.onClick(view);
    }

    /**
     * 显示错误提示信息
     */
    private void showError(String errorMessage) {
        if (errorTextView == null) {
            return;
        }

        // An empty message hides the error line and a non-empty one shows it.
        if (TextUtils.isEmpty(errorMessage)) {
            errorTextView.setVisibility(View.GONE);
        } else {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorMessage);
        }
    }

    /**
     * 处理输入框TextChanged
     */
    private TextWatcher carNumberWatcher = new TextWatcher() {

        // Snapshot of the text before each edit, used to restore it when the edit is rejected.
        private String s1 = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            s1 = carNumberInput.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String s2 = carNumberInput.getText().toString();
            // Empty text is not checked, so clearing the field is always allowed.
            if (s2.length() > 0) {
                // The watcher detaches itself while it calls setText, because otherwise setText
                // would call onTextChanged again without end. If the new text fails the check, the
                // snapshot taken before the edit is written back.
                carNumberInput.removeTextChangedListener(this);
                if (!StringUtils.isValidCarNumberInput(s2)) {
                    s2 = s1;
                }
                carNumberInput.setText(s2);
                // setText resets the cursor, so it is placed after the last character; an edit in
                // the middle therefore moves the cursor to the end.
                carNumberInput.setSelection(s2.length());
                carNumberInput.addTextChangedListener(this);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
