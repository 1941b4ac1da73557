/*
 * Shows a page with two ways to verify a ticket. Typing the code opens TicketNumberVerify.
 * Scanning passes the scanned text to TicketVerifyHelper.handleScanResult. A right-hand title
 * action opens a verification record web page whose address comes from the app setting
 * "heXiaoRecord". Every click goes through the single onClick, which checks the throttle first,
 * and onCreate sets the layout before initViews and bindListeners look up views from it.
 */
package com.cx580.paludina.functionModule.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.image.twodimension.zxing.ScanActivity;
import com.drarinor.image.twodimension.zxing.ScanResultListener;
import com.drarinor.webview.common.BaseWebViewManager;

/**
 * 选择核销方式页面
 */
public class SelectWayToVerifyTicketActivity extends StateActivity {

    private TextView numberVerifyView;
    private TextView scanVerifyView;

    /**
     * Returns silently when activity is null, so callers need no null check of their own.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, SelectWayToVerifyTicketActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.page_name_ticket_select_way);
        setPageName(title);
        // 数据对象及UI初始化
        setContentView(R.layout.activity_select_way_to_verify_ticket);
        initTitleBar(title);
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        // The title bar's right-hand text becomes the entry to the verification record page;
        // bindListeners routes its clicks to onClick, where it is matched by the id tv_titleRight.
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText("核销记录");
        rightTitleView.setTextColor(Color.parseColor("#2582EA"));

        scanVerifyView = findViewById(R.id.tv_scanVerify);
        numberVerifyView = findViewById(R.id.tv_numberVerify);
    }

    private void bindListeners() {
        numberVerifyView.setOnClickListener(this);
        scanVerifyView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returning here also skips super.onClick, so a throttled tap is dropped entirely.
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_numberVerify) {// 核销码，文字
            TicketNumberVerify.start(activity);
        } else if (id == R.id.tv_scanVerify) {// 核销码，扫码
            // The success flag is ignored; handleScanResult itself returns early on an empty or
            // null result.
            ScanActivity.startScan(activity, new ScanResultListener() {
                @Override
                public void onScanResult(boolean success, String result) {
                    /** 处理扫码结果*/
                    TicketVerifyHelper.handleScanResult(activity, result);
                }
            });
        } else if (id == R.id.tv_titleRight) {//核销记录
            String url = AppSettingKeys.getSettingValue("heXiaoRecord");
            // If the setting is missing or empty the tap does nothing.
            if (!TextUtils.isEmpty(url)) {
                // 打开核销记录网页
                BaseWebViewManager.openPage(this, url);
            }
        }
        // Runs after the branches for every click that passed the throttle, including ids not
        // matched above.
        super.onClick(v);
    }

    private void initData() {

    }

}
