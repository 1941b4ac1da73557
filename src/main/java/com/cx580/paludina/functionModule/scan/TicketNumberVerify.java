/*
 * Lets the user type a ticket code, groups it in blocks of four while typing, and submits it for
 * verification. A TextWatcher reformats only when the text grows, and it detaches itself while
 * rewriting the field. On submit, spaces are stripped and codes shorter than eight characters get
 * an inline error. Longer codes go to TicketVerifyHelper.verifyTicket, and the button stays
 * disabled from the callback's onStart until its onSuccess. Any edit hides errorText; showError
 * shows the server message when verification fails.
 */
package com.cx580.paludina.functionModule.scan;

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
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.EditTextCheckable;

public class TicketNumberVerify extends StateActivity {

    private EditTextCheckable ticketCodeInput;
    private ActionButton submitButton;
    private TextView errorText;

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, TicketNumberVerify.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.page_name_ticket_number_verify);
        setPageName(title);
        // 数据对象及UI初始化
        setContentView(R.layout.activity_ticket_number_verify);
        initTitleBar(title);
        initViews();
        bindListeners();
        initData();
        // 显示输入软键盘
        AppUtils.showSoftKeyboard(ticketCodeInput);
    }

    private void initViews() {
        ticketCodeInput = findViewById(R.id.et_ticketCode);
        submitButton = findViewById(R.id.actionButton);
        errorText = findViewById(R.id.tv_errorText);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);

        // 输入框变化监听器，用于控制并规范输入文字格式
        ticketCodeInput.addTextChangedListener(new TextWatcher() {
            // Captured before each change and compared afterwards to tell a deletion from an
            // insertion.
            String previousText = "";
            boolean deleting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reading the field here gives the text as it was before the pending change.
                previousText = ticketCodeInput.getText().toString();
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText below would fire this watcher again; removing it first stops the
                // reformat from re-entering itself.
                ticketCodeInput.removeTextChangedListener(this);
                String currentText = ticketCodeInput.getText().toString();
                // A shorter text counts as a deletion and is left as typed, so deleting a
                // separator space does not get it put straight back.
                deleting = currentText.length() < previousText.length();
                if (!deleting) {
                    // 每四位插入一个空格
                    currentText = currentText.replace(" ", "");
                    // Every full group of four characters gets a trailing space: "123456789"
                    // becomes "1234 5678 9", and "12345678" becomes "1234 5678 " with a space at
                    // the end.
                    currentText = currentText.replaceAll("(.{4})", "$1 ");
                    ticketCodeInput.setText(currentText);
                }
                // The cursor is always moved to the end, even when the edit was made in the
                // middle.
                AppUtils.moveCursorToEnd(ticketCodeInput);
                ticketCodeInput.addTextChangedListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.actionButton) {
            // 开始核销
            String ticketCode = ticketCodeInput.getText().toString();
            // Strips the grouping spaces before the check and before sending: "1234 567" becomes
            // "1234567", which has 7 characters and is rejected.
            ticketCode = ticketCode.replace(" ", "");
            // Length is the only rule checked here; any code of 8 or more characters is sent.
            boolean valid = ticketCode.length() >= 8;
            if (!valid) {
                String message = "请输入正确的券码";
                showError(message);
                return;
            } else {
                // verifyTicket itself opens the order page or shows a toast; this callback only
                // manages the button and the inline error.
                TicketVerifyHelper.verifyTicket(activity, ticketCode, new LoadingCallback(activity) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        submitButton.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        // Assumes the helper hands over a Result; verifyTicket passes the Result
                        // it built.
                        Result result = (Result) data;
                        if (result != null) {
                            String errorMsg = "";
                            if (!result.success) {
                                errorMsg = StringUtils.toTrimmedString(result.message);
                                showError(errorMsg);
                            } else {
                                // On success an empty message is passed, which hides the error
                                // text.
                                showError(errorMsg);
                            }
                        }
                        // Re-enabled whatever the outcome, including a null result.
                        submitButton.setEnabled(true);
                    }
                });
            }
        }
        // Reached after a valid submission, but not after the too-short case, which returns
        // earlier.
        super.onClick(v);
    }

    private void showError(String msg) {
        if (errorText == null) {
            return;
        }
        // Null or empty messages hide the error view instead of showing blank text.
        if (TextUtils.isEmpty(msg)) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(msg);
        }
    }

    private void initData() {

    }

}
