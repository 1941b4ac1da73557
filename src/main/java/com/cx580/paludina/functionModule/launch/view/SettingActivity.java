/*
 * Shows the settings screen. onCreate sets the layout, then initViews looks up the views,
 * bindListeners routes taps to onClick and sends switch changes to the server, and loadAccountInfo
 * fills in the user name and SMS balance. That order matters because the last two steps use fields
 * that only initViews assigns. onClick dispatches on view id to other screens, help dialogs, the
 * update task or the app store, and ends in StateActivity.onClick unless it returned early.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.EnvConfig;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.support.ShareHelper;
import com.cx580.paludina.functionModule.setting.view.AboutActivity;
import com.cx580.paludina.functionModule.setting.view.SystemInfoActivity;
import com.cx580.paludina.functionModule.setting.view.TestEntryActivity;
import com.cx580.paludina.functionModule.update.AppUpdateTask;
import com.cx580.paludina.functionModule.userCenter.task.UserInfoRepository;
import com.cx580.paludina.functionModule.userCenter.model.MerFeeInfo;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.functionModule.userCenter.view.PersonalInfoActivity;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DeviceIdUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ColumnView;
import com.suke.widget.SwitchButton;

/**
 * 系统设置
 */
public class SettingActivity extends StateActivity {
    private View testEntryView;

    private ColumnView accountColumn;

    private TextView userMsgCountView;
    private View appMsgLayout;
    private View userMsgLayout;

    private View appMsgHelpIcon;
    private View userMsgHelpIcon;

    private SwitchButton userMsgSwitch;

    /**
     * A null activity is ignored; otherwise an explicit intent opens this screen.
     */
    public static void start(Activity activity) {
        if(activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getResources().getString(R.string.page_name_setup);
        setPageName(title);

        // The layout must be set before initViews, or every findViewById there would return null.
        setContentView(R.layout.activity_setting);

        initTitleBar(title);

        initViews();
        bindListeners();
        loadAccountInfo();
    }

    private void initViews() {
        testEntryView = findViewById(R.id.cv_testEntry);
        // The test entry row is visible only when debug is enabled; its click listener is still
        // attached, but a GONE view cannot be tapped.
        if (EnvConfig.isDebugEnabled()) {
            testEntryView.setVisibility(View.VISIBLE);
        } else {
            testEntryView.setVisibility(View.GONE);
        }

        accountColumn = (ColumnView) findViewById(R.id.cv_account);

        userMsgCountView = (TextView) findViewById(R.id.tv_userMsgCount);
        appMsgLayout = findViewById(R.id.layout_appMsg);
        userMsgLayout = findViewById(R.id.layout_userMsg);

        appMsgHelpIcon = findViewById(R.id.iv_appMsgHelp);
        userMsgHelpIcon = findViewById(R.id.iv_userMsgHelp);

        userMsgSwitch = (SwitchButton) findViewById(R.id.sw_userMsg);

        // The app-notification row, whose tap opens notification settings in onClick, is hidden
        // below API 19 (KITKAT), e.g. it is GONE on API 18.
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.KITKAT) {
            appMsgLayout.setVisibility(View.GONE);
        } else {
            appMsgLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        // All these views share this activity as their listener, so each tap is dispatched by id
        // in onClick.
        accountColumn.setOnClickListener(this);

        findViewById(R.id.cv_share).setOnClickListener(this);
        findViewById(R.id.cv_check_update).setOnClickListener(this);
        findViewById(R.id.cv_support).setOnClickListener(this);

        findViewById(R.id.cv_systemInfo).setOnClickListener(this);
        findViewById(R.id.cv_about).setOnClickListener(this);

        testEntryView.setOnClickListener(this);

        appMsgLayout.setOnClickListener(this);
        userMsgLayout.setOnClickListener(this);
        appMsgHelpIcon.setOnClickListener(this);
        userMsgHelpIcon.setOnClickListener(this);

        userMsgSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The checked state is sent as a string flag: on becomes "1" and off becomes "0".
                // The success override adds nothing beyond LoadingCallback's default.
                String flag = isChecked ? "1" : "0";
                UserSession.updateMerSendStatus(
                        flag,
                        new LoadingCallback(activity) {
                            @Override
                            public void onSuccess(Object obj) {
                                super.onSuccess(obj);
                            }
                        }
                );
            }
        });
    }

    private void loadAccountInfo() {
        // The user name is cut to the length in the person_name_max_length integer resource before
        // it is shown on the account row.
        accountColumn.setTextRight(
                StringUtils.ellipsize(
                        UserInfoRepository.getUser().getName(),
                        getResources().getInteger(R.integer.person_name_max_length)));

        UserSession.fetchMerFee(new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The balance text stays hidden while the fee request is in flight.
                userMsgCountView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object obj) {
                // The count view is shown on any success callback, even when result.success is
                // false and the text was not updated.
                userMsgCountView.setVisibility(View.VISIBLE);
                Result result = (Result) obj;
                if (result.success) {
                    MerFeeInfo merFeeInfo = (MerFeeInfo) result.data;
                    // For example, a messageSurplusCount of 12 renders as "可用12次", and the switch
                    // is set from isNeedMsgFunctionOpen on the same response.
                    userMsgCountView.setText(
                            "可用" + merFeeInfo.messageSurplusCount + "次");
                    userMsgSwitch.setChecked(merFeeInfo.isNeedMsgFunctionOpen());
                }
                super.onSuccess(obj);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Throttled taps return before any handling, including the super.onClick call at the end.
        if (InputValidator.isThrottled()) { return; }

        int id = v.getId();
        if (id == R.id.cv_account) {
            PersonalInfoActivity.start(activity);
        } else if (id == R.id.cv_share) {
            ShareHelper.shareDefault(activity);
        } else if (id == R.id.iv_appMsgHelp) {
            // Both help icons open an informational dialog with no click listeners, so closing it
            // triggers nothing here.
            AlertDialogManager.showCustomDialog(
                    (Activity) this,
                    "推送通知",
                    "在接到车辆和收款结单时，系统会自动发送APP提醒通知，及时了解店铺经营情况！",
                    (String) null,
                    "已知晓",
                    (AlertDialogManager.DialogClickListener) null,
                    (AlertDialogManager.DialogClickListener) null,
                    false,
                    true);
        } else if (id == R.id.iv_userMsgHelp) {
            AlertDialogManager.showCustomDialog(
                    (Activity) this,
                    "短信通知",
                    "车主在办卡、充值、接待、洗车卡核销后系统会通过短信通知车主消费情况、卡的剩余情况。提升店铺整体的服务质量！",
                    (String) null,
                    "已知晓",
                    (AlertDialogManager.DialogClickListener) null,
                    (AlertDialogManager.DialogClickListener) null,
                    false,
                    true);
        } else if (id == R.id.cv_check_update) {
            // The update and store actions both need a network; without one the tap returns
            // silently, skipping the toast and super.onClick.
            if (!NetWorkUtils.isNetworkAvailable(activity)) {
                return;
            }
            ToastUtils.showToast((Context) activity, R.string.activity_setup_begin_updating);
            new AppUpdateTask(activity).execute();
        } else if (id == R.id.cv_support) {
            if (!NetWorkUtils.isNetworkAvailable(activity)) {
                return;
            }

            try {
                // The store link is built from this app's own package name, so it always points at
                // this app's details page.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goMarket);
            } catch (Exception e) {
                LogUtils.logError("", e);
                ToastUtils.showToast(
                        activity,
                        MainApplication.getStringRes(R.string.activity_setup_none_app_market));
            }
        } else if (id == R.id.cv_about) {
            AboutActivity.start(activity);
        } else if (id == R.id.cv_systemInfo) {
            SystemInfoActivity.start(activity);
        } else if (id == R.id.cv_testEntry) {
            TestEntryActivity.start(activity);
        } else if (id == R.id.layout_appMsg) {
            DeviceIdUtils.openNotificationSettings(activity);
        }

        // Every id that got this far reaches this call, including layout_userMsg, which has no
        // branch above and is handled only here.
        super.onClick(v);
    }
}
