/*
 * Lets a user reset a forgotten password with a phone verification code and then signs them in. An
 * optional phone number passed to start is read before super.onCreate and prefilled. requestCode
 * checks the phone, asks AccountApi for a code and, on success, runs a 60-second countdown that
 * keeps the code button disabled. submit validates the fields in order, calls resetPassword and on
 * success logs in with the new password and opens MainActivity. The countDownTimer field lets
 * onDestroy stop a running countdown.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.launch.view.MainActivity;
import com.cx580.paludina.functionModule.userCenter.task.AccountApi;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.EditTextCheckable;

/**
 * 忘记密码页
 * <p/>
 * 外部调用方法如下
 * ResetPasswordActivity.start(this, phoneNum);
 */
public class ResetPasswordActivity extends StateActivity {

    private EditTextCheckable etCode;
    private EditTextCheckable etPhone;
    private EditTextCheckable etNewPassword;
    private EditTextCheckable etAgainPassword;
    private Button btnCode;
    private ActionButton confirmButton;
    /**
     * readIntent replaces this with the extra, or with null when none was sent; fillPhone treats
     * null and empty alike.
     */
    private String defaultPhone = "";
    private CountDownTimer countDownTimer;

    /**
     * Intent extra key shared by start and readIntent.
     */
    public static String phoneNumExtra = "defaultPhoneNum";


    /**
     * The extra is added only for a non-empty number, so null and "" both open the page with an
     * empty phone field.
     */
    public static void start(Activity activity, String phoneNum) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, ResetPasswordActivity.class);
        if (!TextUtils.isEmpty(phoneNum)) {
            intent.putExtra(phoneNumExtra, phoneNum);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads only the intent and touches no views, so it can run before super.onCreate.
        readIntent();
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_forget_password);
        setPageName(pageName);
        setContentView(R.layout.activity_reset_password);
        initTitleBar(pageName);
        initViews();
        bindClickListeners();

        // Must follow initViews because it writes into etPhone.
        fillPhone();

    }

    private void readIntent() {
        defaultPhone = getIntent().getStringExtra(phoneNumExtra);
    }

    private void initViews() {
        etCode = (EditTextCheckable) findViewById(R.id.et_code);
        etPhone = (EditTextCheckable) findViewById(R.id.et_phone);
        etNewPassword = (EditTextCheckable) findViewById(R.id.et_newPassword);
        etAgainPassword = (EditTextCheckable) findViewById(R.id.et_againPassword);

        btnCode = (Button) findViewById(R.id.btn_code);
        confirmButton = (ActionButton) findViewById(R.id.ab_confirm);
    }

    private void fillPhone() {
        if (!TextUtils.isEmpty(defaultPhone)) {
            etPhone.setText(defaultPhone);
        }
    }

    private void bindClickListeners() {
        btnCode.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Stops a pending countdown so its callbacks no longer update the button after the screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Throttled taps are dropped before either action or the super call.
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_code) {
//            获取验证码
            requestCode();
        } else if (id == R.id.ab_confirm) {
//            提交
            submit();
        }
        // Reached for every tap that passed the throttle, so StateActivity still sees it.
        super.onClick(v);
    }

    private void submit() {
        // An empty string means every check passed; otherwise the first failing message is toasted
        // and no request is sent.
        String error = validateInput();
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToastQuick(error);
            return;
        }
        // Final so that the nested login callback can reuse the phone and the new password.
        final String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        final String newPassword = etNewPassword.getText().toString();
        AccountApi.resetPassword(phone, code, newPassword,

                new LoadingCallback(this) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabled while the reset request runs; onSuccess enables it again
                        // whatever the result.
                        confirmButton.setEnabled(false);
                    }


                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        confirmButton.setEnabled(true);
                        Result result = (Result) data;
                        if (result.success) {
                            ToastUtils.showToastQuick("重置密码成功");
                            // After a successful reset, the user is logged in with the same phone
                            // and new password.
                            AccountApi.login(phone, newPassword, new LoadCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    super.onSuccess(data);
                                    // The login callback's data is a Boolean. On true,
                                    // MainActivity opens and this page finishes; on false, the
                                    // user stays here.
                                    if ((Boolean) data) {
                                        // Skips navigation if this activity was destroyed while
                                        // login was running.
                                        if (AppUtils.isActivityAlive(ResetPasswordActivity.this.activity)) {
                                            MainActivity.start(ResetPasswordActivity.this.activity);
                                            finish();
                                        }
                                    }
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Checks run in a fixed order: phone, code, new password, confirmation, match; only the first
     * failure is reported. For example, a five-character new password fails the third check, and
     * the confirmation is never examined.
     */
    private String validateInput() {
        String error = "";
        String newPassword = etNewPassword.getText().toString();
        String againPassword = etAgainPassword.getText().toString();
        if (TextUtils.isEmpty(etPhone.getText())) {
            error = getString(R.string.phone_error);
        } else if (TextUtils.isEmpty(etCode.getText())) {
            error = getString(R.string.valid_code_hint);
        } else if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
            error = getString(R.string.new_password_hint);
        } else if (TextUtils.isEmpty(againPassword)) {
            error = getString(R.string.again_password_hint);
        } else if (!newPassword.equals(againPassword)) {
            error = "两次密码输入不匹配";
        }
        return error;
    }

    private void requestCode() {
        String phone = etPhone.getText().toString();
        // Stricter than submit, which only requires a non-empty phone: the number must pass
        // StringUtils.isPhoneNumber before any request.
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.showToastQuick(R.string.phone_error);
            return;
        }

        AccountApi.requestVerifyCode(phone,

                new LoadingCallback(this) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabled while the code request runs.
                        btnCode.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        Result result = (Result) data;
                        if (result.success) {
                            ToastUtils.showToastQuick("获取验证码成功");
                            // 60000 ms in total, ticking every 1000 ms. The label shows whole
                            // seconds through integer division, so 59400 ms remaining gives 59.
                            CountDownTimer timer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    btnCode.setText(millisUntilFinished / 1000 + "秒后获取");
                                }

                                @Override
                                public void onFinish() {
                                    btnCode.setText("获取验证码");
                                    // When the countdown ends, the label resets and the button can
                                    // request a new code.
                                    btnCode.setEnabled(true);
                                }
                            };
                            timer.start();
                            // Kept so that onDestroy can cancel it.
                            countDownTimer = timer;
                        } else {
                            // On failure the button is enabled again at once so the user can
                            // retry.
                            btnCode.setEnabled(true);
                        }
                    }
                });
    }
}
