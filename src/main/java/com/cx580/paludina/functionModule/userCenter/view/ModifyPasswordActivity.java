/*
 * Changes the account password from the old password, a new one and a confirmation. Each field is
 * checked when it loses focus, and the OK button repeats the empty, validity and match checks
 * before changePassword runs PasswordTask.updatePassword on an AsyncTask. While the request runs,
 * the button shows loading and all fields are marked invalid. A failure restores them, and a
 * success closes the page.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.userCenter.task.PasswordTask;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.network.NetWorkResponse;

/**
 * 界面-修改密码
 */
public class ModifyPasswordActivity extends StateActivity {
    private EditTextCheckable oldPasswordInput;
    private EditTextCheckable newPasswordInput;
    private EditTextCheckable confirmPasswordInput;
    private EditText focusHolder;
    private ActionButton submitButton;

    /**
     * Opens this page; a null activity starts nothing.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, ModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = this.getResources().getString(R.string.page_name_modify_psw);
        this.setPageName(title);

        this.setContentView(R.layout.activity_modify_password);
        this.initTitleBar(title);
        this.initViews();
        this.bindListeners();

        this.initSoftInputMode();
    }

    private void initViews() {
        submitButton = (ActionButton) this.findViewById(R.id.ab_ok);
        focusHolder = (EditText) this.findViewById(R.id.et_requestFocus);
        oldPasswordInput = (EditTextCheckable) this.findViewById(R.id.et_oldPassword);
        newPasswordInput = (EditTextCheckable) this.findViewById(R.id.et_newPassword);
        confirmPasswordInput = (EditTextCheckable) this.findViewById(R.id.et_newPassword2);

        oldPasswordInput.setOnCheckableFocusChangeListener(textCheckListener);
        newPasswordInput.setOnCheckableFocusChangeListener(textCheckListener);
        confirmPasswordInput.setOnCheckableFocusChangeListener(textCheckListener);

        // Focus starts in the old password field, where the always-visible soft input mode opens
        // the keyboard.
        oldPasswordInput.requestFocus();
    }

    private void initSoftInputMode() {
        int adjustResize = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        int softInputStateVisible = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // ADJUST_RESIZE shrinks the layout to fit above the keyboard, and STATE_ALWAYS_VISIBLE
        // shows the keyboard whenever the window gets focus.
        int flag = adjustResize | softInputStateVisible;

        getWindow().setSoftInputMode(flag);
    }

    private void bindListeners() {
        View submitButton = this.findViewById(R.id.ab_ok);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (InputValidator.isThrottled()) {
            return;
        }

        // Focus moves to the holder field first, so the field being edited loses focus before the
        // checks run.
        focusHolder.requestFocus();

        // The conditions short-circuit from left to right: each checkNotEmpty runs only if the one
        // before returned false, and validateAll runs last. A failure skips the request and adds
        // no message here.
        if (view.getId() == R.id.ab_ok
                && !oldPasswordInput.checkNotEmpty(R.string.activity_modify_psw_old_psw_hint)
                && !newPasswordInput.checkNotEmpty(R.string.activity_modify_psw_new_psw_hint)
                && !confirmPasswordInput.checkNotEmpty(R.string.activity_modify_psw_again_hint)
                && InputValidator.validateAll(oldPasswordInput, newPasswordInput, confirmPasswordInput)) {
            String oldPassword = oldPasswordInput.getText().toString();
            String newPassword = newPasswordInput.getText().toString();

            String twicePassword = confirmPasswordInput.getText().toString();
            // The raw text is compared untrimmed, so "abc1 " and "abc1" do not match here. A
            // mismatch shows a toast and puts focus back on the confirmation field.
            if (newPassword.equals(twicePassword)) {
                this.changePassword(oldPassword, newPassword);
            } else {
                ToastUtils.showToastQuick(R.string.activity_modify_psw_twice_no_match);
                confirmPasswordInput.requestFocus();
            }
        }

        super.onClick(view);
    }

    /**
     * Sends the change off the main thread. onPreExecute runs on the UI thread before the request,
     * doInBackground calls PasswordTask.updatePassword, and onPostExecute hands the response to
     * handleResult on the UI thread.
     */
    private void changePassword(final String oldPassword, final String newPassword) {
        AsyncTask task = new AsyncTask<Void, Integer, NetWorkResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                submitButton.startLoading();
                // The fields stay marked invalid for the whole request and are set back to valid
                // only on failure.
                ModifyPasswordActivity.this.setAllValid(false);
            }

            @Override
            protected NetWorkResponse doInBackground(Void... voids) {
                NetWorkResponse result = this.doRequest(voids);
                return result;
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                this.handleResult(response);
            }

            protected NetWorkResponse doRequest(Void... voids) {
                return PasswordTask.updatePassword(oldPassword, newPassword);
            }

            protected void handleResult(NetWorkResponse response) {
                // Calls AsyncTask's own onPostExecute, then stops if the activity is gone, so no
                // toast or view change targets a closed page.
                super.onPostExecute(response);

                if (!AppUtils.isActivityAlive(activity)) {
                    return;
                }

                // On failure, the server's error message is shown, the button stops loading and
                // the fields are marked valid again for a retry. On success, the button is left
                // loading because the page finishes.
                if (!response.isSuccess) {
                    ToastUtils.showToast(activity, response.errorMsg);
                    submitButton.stopLoading();
                    ModifyPasswordActivity.this.setAllValid(true);
                    return;
                }

                ToastUtils.showToastQuick("修改密码成功");
                finish();
            }
        };

        task.execute(new Void[0]);
    }

    private void setAllValid(boolean isValid) {
        oldPasswordInput.setValid(isValid);
        newPasswordInput.setValid(isValid);
        confirmPasswordInput.setValid(isValid);
    }

    /**
     * Runs when a field loses focus with text in it; gaining focus or an empty field returns
     * early. The old and new passwords get only the length check, and both show the new-password
     * hint on failure.
     */
    EditTextCheckable.CheckableFocusListener textCheckListener =
            new EditTextCheckable.CheckableFocusListener() {
                @Override
                public void onCheckableFocusChange(final EditTextCheckable view, final boolean hasFocus) {
                    if (view.length() <= 0 || hasFocus) {
                        return;
                    }

                    int id = (view.getId());
                    switch (id) {
                        case R.id.et_oldPassword:
                        case R.id.et_newPassword:
                            view.setValid(InputValidator.isPasswordLength(view.getText().toString()));
                            if (!view.checkValid()) {
                                ToastUtils.showToast((Context) activity,
                                        R.string.activity_modify_psw_new_psw_hint);
                            }
                            break;
                        // The confirmation is checked for length first. Only when that passes and
                        // the new password is non-empty are the two compared after trimming, so
                        // "abc1 " matches "abc1" here. A mismatch marks the field invalid and
                        // shows a toast.
                        case R.id.et_newPassword2: {
                            view.setValid(InputValidator.isPasswordLength(view.getText().toString()));
                            if (!view.checkValid()) {
                                ToastUtils.showToastQuick(R.string.activity_modify_psw_new_psw_hint);
                                break;
                            }

                            if (TextUtils.isEmpty(newPasswordInput.getText().toString())) {
                                break;
                            }

                            String newValue = newPasswordInput.getText().toString().trim();
                            String twiceValue = view.getText().toString().trim();
                            boolean matched = newValue.equals(twiceValue);
                            view.setValid(matched);
                            if (!view.checkValid()) {
                                ToastUtils.showToastQuick(R.string.activity_modify_psw_twice_no_match);
                            }
                        }
                        break;
                    }
                }
            };
}
