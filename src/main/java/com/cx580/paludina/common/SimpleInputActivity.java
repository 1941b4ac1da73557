/*
 * Full-screen single-field editor: a caller hands title, initial text, length limit, input kind
 * and a callback to start, and the edited string comes back through the callback when the right
 * title button is tapped and validation passes. Parameters travel through the static pendingParams
 * rather than the Intent, so onCreate, the text watcher, onClick and validateInput all read that
 * shared object. A static weak reference to a one-entry map lets start find an earlier editor that
 * is still alive and finish it before opening a new one.
 */
package com.cx580.paludina.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.cx580.paludina.R;
import com.drarinor.applib.callback.StringCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 基本输入框
 */
public class SimpleInputActivity extends StateActivity {

    /**
     * Supplied by the caller and shared with the activity; initViews overwrites maxLength for
     * telephone input, so the caller's object is changed.
     */
    public static class InputParams {
        public String title = "";
        public String text = "";
        /**
         * Used as a character limit by the LengthFilter and, for TEXT input, doubled into a GBK
         * byte limit by the text watcher.
         */
        public int maxLength = 12; //最大长度（字节）
        public InputType inputType = InputType.DEFAULT;
        public StringCallback callback;
    }

    public enum InputType {
        TELEPHONE,
        TEXT,
        DEFAULT;
    }


    /**
     * Weakly held so this static does not keep a finished activity alive; heldInstances inside the
     * activity keeps the map reachable while the activity lives.
     */
    private static WeakReference<HashMap<InputParams, SimpleInputActivity>> instanceRef;
    /**
     * Set by start before launching and read by the new instance; if the process is recreated
     * along with this activity, it is null and onCreate finishes at once.
     */
    private static InputParams pendingParams;

    private EditTextCheckable inputField;
    private HashMap<InputParams, SimpleInputActivity> heldInstances;

    public static void start(Activity from, InputParams params) {
        // A dead caller or null params launches nothing.
        if (!AppUtils.isActivityAlive(from) || params == null)
            return;
        // An earlier editor still alive is finished first, and the static state is cleared before
        // the new params are stored.
        HashMap<InputParams, SimpleInputActivity> map = instanceRef != null ? instanceRef.get() : null;
        if (map != null) {
            if (AppUtils.isActivityAlive(map.get(pendingParams)))
                map.get(pendingParams).finish();
            instanceRef = null;
            pendingParams = null;
        }
        pendingParams = params;
        from.startActivity(new Intent(from, SimpleInputActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerInstance();
        // Without params there is nothing to edit, so the activity closes itself before inflating
        // any layout.
        if (pendingParams == null) {
            if (AppUtils.isActivityAlive(this))
                finish();
            return;
        }
        setPageName(pendingParams.title);
        setContentView(R.layout.activity_simpleinput);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        initTitleBar(pendingParams.title);
        backButton.setVisibility(View.GONE);
        findViewById(R.id.tv_titleLeft).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_titleRight).setVisibility(View.VISIBLE);
        inputField = (EditTextCheckable) findViewById(R.id.et);
        inputField.setSelection(inputField.length());
        inputField.setHint(inputField.getHint() + pendingParams.title);
        inputField.setText(pendingParams.text);
        AppUtils.moveCursorToEnd(inputField);
        // Telephone input switches to the phone keypad and replaces maxLength with the
        // phone_num_max_length resource; this must precede building the length filter, which reads
        // maxLength.
        if (InputType.TELEPHONE == pendingParams.inputType) {
            inputField.setInputType(EditorInfo.TYPE_CLASS_PHONE);
            pendingParams.maxLength = getResources().getInteger(R.integer.phone_num_max_length);
        }
        inputField.addFilter(new InputFilter.LengthFilter(pendingParams.maxLength));
        // Keeps the soft keyboard shown and resizes the layout around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputField.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // For TEXT input the value is measured in GBK bytes, where a Chinese character takes
            // two and an ASCII character one; above twice maxLength, the text from one place
            // before the selection start to the selection end is deleted and the cursor restored.
            // With maxLength 12 the limit is 24 bytes, for example twelve Chinese characters.
            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = inputField.getSelectionStart();
                selectionEnd = inputField.getSelectionEnd();
                String value = editable.toString();
                switch (pendingParams.inputType) {
                    case TEXT:
                        try {
                            if (value.getBytes("gbk").length > pendingParams.maxLength * 2) {
                                editable.delete(selectionStart - 1, selectionEnd);
                                int tempSelection = selectionStart;
                                inputField.setText(editable);
                                inputField.setSelection(tempSelection);
                            }
                        } catch (UnsupportedEncodingException e) {
                            // If GBK is unavailable the byte check is skipped and the text is
                            // kept.
                            e.printStackTrace();
                        }
                        break;
                }

            }
        });
    }

    /**
     * Does nothing without params; heldInstances gives the map a strong reference so the static
     * weak reference stays valid as long as this activity does.
     */
    private void registerInstance() {
        if (pendingParams != null) {
            HashMap<InputParams, SimpleInputActivity> map = new HashMap<>();
            map.put(pendingParams, SimpleInputActivity.this);
            heldInstances = map;
            instanceRef = new WeakReference<HashMap<InputParams, SimpleInputActivity>>(map);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_titleLeft).setOnClickListener(this);
        findViewById(R.id.tv_titleRight).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titleLeft:
                finish();
                break;
            case R.id.tv_titleRight:
                // Without params or a callback the button just closes the editor.
                if (pendingParams != null && pendingParams.callback != null) {
                    String inputContent = StringUtils.toSafeString(inputField.getText().toString());
                    String notice = validateInput(inputContent);
                    // A non-empty notice blocks both the callback and closing, leaving the user on
                    // the page.
                    if (!TextUtils.isEmpty(notice)) {
                        ToastUtils.showToast(this, notice);
                        return;
                    }
                    pendingParams.callback.onResult(inputContent);
                }
                finish();
                break;


        }
    }


    /**
     * Returns an empty string when the input is acceptable, otherwise the message to show: empty
     * input gives the title followed by a must-not-be-empty text, and telephone input failing
     * StringUtils.isPhoneNumber gives the phone_error resource. Other input types only need
     * non-empty text.
     */
    public String validateInput(String inputContent) {
        String notice = "";
        if (TextUtils.isEmpty(inputContent)) {
            notice = pendingParams.title + "不能为空";
        } else if (pendingParams.inputType == InputType.TELEPHONE) {
            if (!StringUtils.isPhoneNumber(inputContent)) {
                notice = getString(R.string.phone_error);
            }
        }
        return notice;
    }
}
