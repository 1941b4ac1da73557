/*
 * Runs the collect-money screen: three rows and a right-title action each open a destination, and
 * a label shows how many vehicles are currently in reception. Three destinations are web pages
 * whose URLs come from AppSettingKeys. The fee row opens InputFeeActivity instead. The reception
 * count is requested through CarReceptionTasks from onCreate and again from every onResume, so on
 * first launch it is requested twice.
 */
package com.cx580.paludina.functionModule.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.reception.CarReceptionTasks;
import com.cx580.paludina.functionModule.reception.ReceptionTodayCount;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.CxWebView;

/**
 * @des 收款页面
 */
public class GatherMoneyActivity extends StateActivity {

    /**
     * The three tappable rows, looked up in initViews and given this activity as click listener in
     * bindClicks, so initViews must run first.
     */
    private View layoutTwoDimension, layoutFee, layoutReception;
    private TextView tvReception;

    
    /**
     * Does nothing for a null activity; otherwise starts this screen with an explicit intent and
     * no extras.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, GatherMoneyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The content view is set before initTitleBar and initViews so their view lookups find the
     * layout, and bindClicks follows initViews because it uses the fields found there.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = this.getResources().getString(R.string.page_name_gather_money);
        setPageName(pageName);
        setContentView(R.layout.activity_gather_money);
        initTitleBar(pageName);
        initViews();
        bindClicks();
        loadData();
    }

    private void initViews() {
        // The title's right-hand view is shown and labelled as the save-collection-code action;
        // its taps reach onClick through bindClicks.
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText("保存收款码");

        layoutTwoDimension = findViewById(R.id.layout_twoDimension);
        layoutFee = findViewById(R.id.layout_fee);
        layoutReception = findViewById(R.id.layout_reception);
        tvReception = (TextView) findViewById(R.id.tv_reception);
    }

    private void loadData() {
        loadReceptionCount();
    }


    private void loadReceptionCount(){
        // The label changes only when the result reports success and its data is a
        // ReceptionTodayCount; on any other result the previous text stays.
        CarReceptionTasks.loadTodayCount(new LoadCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                Result result = (Result)object;
                if(result.success && result.data instanceof  ReceptionTodayCount){
                    ReceptionTodayCount data = (ReceptionTodayCount)result.data;
                    // constructionCount goes through castDouble with 0 as the default and is
                    // truncated to int. For example, a value of 3 gives "当前有3辆车正在接待", and any
                    // count below 1 gives the no-vehicle text.
                    int count = (int) CastUtils.castDouble(data.constructionCount,0);

                    if(count < 1){
                        tvReception.setText("当前没有车辆正在接待");
                    }else{
                        tvReception.setText("当前有" + count + "辆车正在接待");
                    }
                }

            }
        });
    }

    private void bindClicks() {
        rightTitleView.setOnClickListener(this);
        layoutTwoDimension.setOnClickListener(this);
        layoutFee.setOnClickListener(this);
        layoutReception.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped here, before dispatch and before super.onClick.
        if (InputValidator.isThrottled()) { //防抖
            return;
        }
        int id = v.getId();
        if (id == R.id.layout_twoDimension) {

            // Only the QR-code page hides the web toolbar; the reception and save-code pages open
            // with the default configuration.
            CxWebView.PageConfig config = new CxWebView.PageConfig();
            config.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
            BaseWebViewManager.openPage(this,AppSettingKeys.getSettingValue("gatherMoneyTwoDimensionUrl"),config);

        } else if (id == R.id.layout_fee) {

            InputFeeActivity.start(this);

        } else if (id == R.id.layout_reception) {

            BaseWebViewManager.openPage(this,AppSettingKeys.getSettingValue("gatherMoneyReceptionUrl"));

        } else if (id == R.id.tv_titleRight) {

            BaseWebViewManager.openPage(this,AppSettingKeys.getSettingValue("saveQRCodeUrl"));

        }
        // Runs for every click that passed the throttle, including ids matched by none of the
        // branches above.
        super.onClick(v);
    }

    /**
     * Reloading here refreshes the count after returning from any page this screen opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadReceptionCount();
    }
}
