/*
 * Lets the user sign in with an account and password. On creation it fills the account from the
 * current UserSession user, makes the status bar transparent and starts an update check. Each
 * field is checked when it loses focus, and the login button repeats the empty and validity checks
 * before AccountApi.login runs. The login callback drives the button's loading state and closes
 * the page on success. The back key shows HomeDataLoader's dialog instead of closing the page, and
 * onDestroy clears UserSession.loggingOut.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.launch.task.HomeDataLoader;
import com.cx580.paludina.functionModule.launch.view.MainActivity;
import com.cx580.paludina.functionModule.update.AppUpdateTask;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.functionModule.userCenter.task.AccountApi;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.webview.common.BaseWebViewManager;

/**
 * 界面-登录
 */
public class LoginActivity extends StateActivity {
    public static final String TAG = "LoginActivity";

    private EditText focusHolder;
    private EditTextCheckable accountInput;
    private EditTextCheckable passwordInput;
    private ActionButton loginButton;
    private View bodyLayout;
    private TextView forgetPasswordView;
    private TextView registerView;

    /**
     * When MainActivity's instance is alive, the page is launched from it with request code 102,
     * so the result returns to MainActivity. Otherwise it falls back to the application context,
     * which needs FLAG_ACTIVITY_NEW_TASK because it is not an activity; REORDER_TO_FRONT brings an
     * existing login page forward instead. If neither context is available, nothing starts.
     */
    public static void launch() {
        final MainActivity currentActivity = MainActivity.getInstance();
        if (AppUtils.isActivityAlive(currentActivity)) {
            Intent intent = new Intent();
            intent.setClass(currentActivity, LoginActivity.class);
            currentActivity.startActivityForResult(intent, 102);
        } else {
            Context appContext = MainApplication.getInstance();
            if (appContext == null) {
                return;
            }

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setClass(appContext, LoginActivity.class);
            appContext.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = this.getResources().getString(R.string.page_name_login);
        this.setPageName(title);

        this.setContentView(R.layout.activity_login);
        this.initViews();
        this.bindListeners();
        // Runs after initViews because it writes into accountInput.
        this.fillAccount();

        //状态栏层叠沉浸
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));

        this.loadConfig();
    }

    private void initViews() {
        loginButton = (ActionButton) this.findViewById(R.id.ab_login);
        focusHolder = (EditText) this.findViewById(R.id.et_requestFocus);
        accountInput = (EditTextCheckable) this.findViewById(R.id.et_account);
        passwordInput = (EditTextCheckable) this.findViewById(R.id.et_password);
        bodyLayout = this.findViewById(R.id.layout_body);
        forgetPasswordView = (TextView) this.findViewById(R.id.tv_forgetPsw);
        registerView = (TextView) this.findViewById(R.id.tv_register);
    }

    private void fillAccount() {
        String account = UserSession.getCurrentUser().getAccountNo();
        accountInput.setText(account);
    }

    private void loadConfig() {
        //检查版本升级
        AppUpdateTask updateTask = new AppUpdateTask(this);
        updateTask.execute();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        bodyLayout.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);

        passwordInput.setOnCheckableFocusChangeListener(focusChangeListener);
        accountInput.setOnCheckableFocusChangeListener(focusChangeListener);
    }

    @Override
    public void onClick(View view) {
        if (InputValidator.isThrottled()) {
            return;
        }

        // Focus moves to the holder field and the keyboard closes before any branch runs, so the
        // input being edited loses focus first.
        focusHolder.requestFocus();
        AppUtils.hideSoftKeyboard(this, focusHolder);

        int id = (view.getId());
        switch (id) {
            case R.id.ab_login:
                doLogin();
                break;
            case R.id.tv_forgetPsw:
                ResetPasswordActivity.start(this, accountInput.getText().toString());
                break;
            case R.id.tv_register:
                // The register URL is read from app settings; while it is empty the user only gets
                // a retry-later toast.
                String registerUrl = AppSettingKeys.getSettingValue("registerUrl");
                if (TextUtils.isEmpty(registerUrl)) {
                    ToastUtils.showToastQuick("正在加载中，请稍后再试");
                } else {
                    BaseWebViewManager.openPage(this, registerUrl);
                }
                break;
        }

        super.onClick(view);
    }

    /**
     * Checks run in order and the first failure stops the login: empty account, empty password,
     * then validateAll over both fields. A true result from checkNotEmpty counts as a failure.
     * Only when all checks pass is the raw text sent to AccountApi.login.
     */
    private void doLogin() {
        if (accountInput.checkNotEmpty(R.string.account_hint)) {
            return;
        }

        if (passwordInput.checkNotEmpty(R.string.password_hint)) {
            return;
        }

        boolean allValid = InputValidator.validateAll(accountInput, passwordInput);
        if (!allValid) {
            return;
        }

        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        AccountApi.login(account, password, new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                loginButton.startLoading();
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                loginButton.stopLoading();
                // The callback expects a Boolean payload. The page closes only when the payload is
                // true and the activity is still alive; otherwise the only effect is that the
                // button stops loading.
                boolean isSuccess = (Boolean) object;
                if (isSuccess && AppUtils.isActivityAlive(activity)) {
                    LoginActivity.this.finish();
                }
            }
        });
    }

    /**
     * A field is validated only when it loses focus with text in it; empty fields and focus gains
     * return early. The account must pass the phone format check and the password must pass the
     * length check. A failure marks the field invalid and shows the matching error toast.
     */
    EditTextCheckable.CheckableFocusListener focusChangeListener =
            new EditTextCheckable.CheckableFocusListener() {
                @Override
                public void onCheckableFocusChange(
                        EditTextCheckable view, boolean hasFocus) {
                    if (view.length() <= 0 || hasFocus) {
                        return;
                    }

                    String text = view.getText().toString();

                    switch (view.getId()) {
                        case R.id.et_account:
                            view.setValid(InputValidator.isPhoneFormatValid(text));
                            if (!view.checkValid()) {
                                ToastUtils.showToast((Context) activity, R.string.phone_error);
                            }
                            break;
                        case R.id.et_password:
                            view.setValid(InputValidator.isPasswordLength(text));
                            if (!view.checkValid()) {
                                ToastUtils.showToast((Context) activity, R.string.password_error);
                            }
                            break;
                    }
                }
            };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and shows HomeDataLoader's dialog, so back never closes
        // this page directly.
        if (AppUtils.isBackKeyPressed(keyCode, event)) {
            HomeDataLoader.showAlertDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the logging-out flag whenever this page is destroyed, however it was closed.
        UserSession.loggingOut = false;
    }
}
