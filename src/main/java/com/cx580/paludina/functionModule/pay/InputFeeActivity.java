/*
 * Collects a fee and a remark, then opens a configured web page with both appended to its URL,
 * with the web toolbar hidden. A text watcher keeps the fee field to valid amounts. It also
 * enables the submit button only while the fee is non-empty. Submitting is throttled like the
 * other screens.
 */
package com.cx580.paludina.functionModule.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.CxWebView;

import java.net.URLEncoder;

/**
 * @des 输入费用页面
 */
public class InputFeeActivity extends StateActivity {

    /**
     * Does nothing for a null activity; otherwise starts this screen with no extras.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, InputFeeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Looked up in initViews; the watcher and onClick read these, so they must be set before
     * bindListeners attaches anything.
     */
    private EditText feeInput, markInput;
    private Button submitButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = this.getResources().getString(R.string.page_name_input_name);
        setPageName(pageName);
        setContentView(R.layout.activity_input_fee);
        initTitleBar(pageName);
        initViews();
        bindListeners();
        setupData();
    }

    private void initViews() {
        feeInput = (EditText) findViewById(R.id.et_fee);
        markInput = (EditText) findViewById(R.id.et_mark);
        submitButton = (Button)findViewById(R.id.btn_bottom);
    }


    private void bindListeners() {
        submitButton.setOnClickListener(this);
        feeInput.addTextChangedListener(feeWatcher);
    }


    /**
     * Created with the activity but only reads feeInput once attached in bindListeners, by which
     * time the field is set.
     */
    TextWatcher feeWatcher = new TextWatcher() {
        private String previousFee = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the text before each edit, used to restore it when an invalid edit
            // happens away from the end.
            previousFee = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String fee = feeInput.getText().toString();
            // When the text is not a valid amount, a change at the end loses its last character and
            // a change inside the text is undone (an emptied field is left as it is). The watcher is
            // detached while setText runs so the change does not re-enter this method, then
            // reattached. The cursor moves to the end.
            if( !TextUtils.isEmpty(fee) && !StringUtils.isValidAmount(fee) ){
                feeInput.removeTextChangedListener(feeWatcher);
                // start + count equals the new length only when the inserted text ends at the end.
                // For example, typing one character after four gives start 4, count 1 and length
                // 5, so the last character is dropped. If a deletion or insertion happens earlier,
                // previousFee is restored.
                fee = start + count == s.length() ? fee.substring(0, fee.length() - 1) : previousFee;
                feeInput.setText(fee);
                feeInput.setSelection(fee.length());
                feeInput.addTextChangedListener(feeWatcher);
            }
            // Runs after any correction, so the button reflects the corrected text; an invalid
            // single character typed into an empty field becomes "" and disables it.
            if(TextUtils.isEmpty(fee)){
                submitButton.setEnabled(false);
            }else{
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any page opens or super.onClick runs.
        if (InputValidator.isThrottled()) { //防抖
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_bottom) {
            CxWebView.PageConfig config = new CxWebView.PageConfig();
            config.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;

            // Uses the raw field text; an empty remark still adds the remark key with no value.
            String param = "payAmount="+feeInput.getText()+"&&remark="+markInput.getText();
            // The whole parameter string, separators included, is encoded as one piece with the
            // platform default charset and then appended directly to the configured URL value.
            param = URLEncoder.encode(param);
            String gatherMoneyFeeUrl = AppSettingKeys.getSettingValue("gatherMoneyFeeUrl")+param;
            BaseWebViewManager.openPage(this,gatherMoneyFeeUrl,config);
        }
        super.onClick(v);
    }

    private void setupData() {

    }


}
