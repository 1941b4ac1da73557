/*
 * Shows the current user's profile and lets them edit name, gender and city, change the password
 * or log out. bindUserInfo copies the stored user into an UpdateUserInfoDTO and fills the rows.
 * Each edit updates both the row text and that DTO, then saveUserInfo sends the whole DTO through
 * UserInfoRepository, so changing one field resends the others with their current values. Name
 * editing and city picking go through SimpleInputActivity and CityListActivity with callbacks, and
 * gender uses a dialog inflated on this page.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.SimpleInputActivity;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.userCenter.model.UpdateUserInfoDTO;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.functionModule.userCenter.task.UserInfoRepository;
import com.drarinor.applib.callback.StringCallback;
import com.drarinor.applib.functionModule.city.CityListActivity;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.applib.widget.CommonDialog;

/**
 * 个人信息页
 */
public class PersonalInfoActivity extends StateActivity {

    /**
     * Rows and the logout button from the layout, each given this activity as click listener in
     * bindClickListeners.
     */
    private ColumnView columnName;
    private ColumnView columnCellphone;
    private ColumnView columnArea;
    private ColumnView columnModifyPassword;
    private ColumnView columnSex;
    private ActionButton loginOutButton;
    //编辑用户信息
    private UpdateUserInfoDTO userInfo = new UpdateUserInfoDTO();

    /**
     * Does nothing for a null activity; otherwise opens this screen with no extras.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, PersonalInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_person_info);
        setPageName(pageName);
        setContentView(R.layout.activity_person_info);
        initTitleBar(pageName);
        initViews();
        bindClickListeners();
        // Must follow initViews because it writes into the rows.
        bindUserInfo();
    }

    private void initViews() {
        columnName = (ColumnView) findViewById(R.id.cv_name);
        columnCellphone = (ColumnView) findViewById(R.id.cv_cellphone);
        columnArea = (ColumnView) findViewById(R.id.cv_area);
        columnModifyPassword = (ColumnView) findViewById(R.id.cv_modifyPassword);
        columnSex = (ColumnView) findViewById(R.id.cv_sex);
        loginOutButton = (ActionButton) findViewById(R.id.ab_loginOut);
    }

    private void bindUserInfo() {
        // Seeds the DTO from the stored user so the first save carries the existing values of
        // fields the user did not touch.
        userInfo.telephone = UserInfoRepository.getUser().getTelephone();
        userInfo.cityCode = UserInfoRepository.getUser().getCityCode();
        userInfo.cityName = UserInfoRepository.getUser().getCityName();
        userInfo.name = UserInfoRepository.getUser().getName();
        userInfo.gender = UserInfoRepository.getUser().getGender();
        // The row shows the name shortened by StringUtils.ellipsize to the person_name_max_length
        // resource, while the DTO keeps the full name.
        columnName.setTextRight(
                StringUtils.ellipsize(
                        UserInfoRepository.getUser().getName(),
                        getResources().getInteger(R.integer.person_name_max_length)));
        columnCellphone.setTextRight(UserInfoRepository.getUser().getPhone());
        columnArea.setTextRight(UserInfoRepository.getUser().getCityName());
        columnSex.setTextRight(UserInfoRepository.getUser().getGender());
    }

    private void bindClickListeners() {
        columnName.setOnClickListener(this);
        columnCellphone.setOnClickListener(this);
        columnArea.setOnClickListener(this);
        columnModifyPassword.setOnClickListener(this);
        columnSex.setOnClickListener(this);
        loginOutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Throttled taps are ignored before any branch or the super call.
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.cv_name) {
            // The input screen is prefilled with the DTO's current name. Its callback updates the
            // row and the DTO and saves at once, with no checks on this page.
            SimpleInputActivity.InputParams params = new SimpleInputActivity.InputParams();
            params.title = getString(R.string.activity_person_info_account_name);
            params.text = userInfo.name;
            params.inputType = SimpleInputActivity.InputType.TEXT;
            params.callback = new StringCallback() {
                @Override
                public void onResult(String name) {
                    columnName.setTextRight(StringUtils.ellipsize(name, getResources().getInteger(R.integer.person_name_max_length)));
                    userInfo.name = name;
                    saveUserInfo();
                }
            };
            SimpleInputActivity.start(this, params);
        } else if (id == R.id.cv_sex) {
            showSexDialog();
        } else if (id == R.id.cv_area) {
            // The picker is told the current city name; a selection stores both name and code
            // before saving, so the two stay in step.
            CityListActivity.PickRequest request = new CityListActivity.PickRequest();
            request.name = userInfo.cityName;
            request.listener = new CityListActivity.OnCitySelectedListener() {
                @Override
                public void onCitySelected(String name, String code) {
                    columnArea.setTextRight(name);
                    userInfo.cityName = name;
                    userInfo.cityCode = code;
                    saveUserInfo();
                }
            };
            CityListActivity.start(this, request);
        } else if (id == R.id.cv_modifyPassword) {
            // Password changes are handled entirely by ModifyPasswordActivity.
            ModifyPasswordActivity.start(this);
        } else if (id == R.id.ab_loginOut) {
            // Logout happens only after the warning dialog is confirmed, which hands over to
            // UserSession.redirectToLogin; cancel does nothing.
            AlertDialogManager.showWarningDialog(this, "\n退出账号不会删除您的账号数据，但您需要再次登录才能看到本账号的数据，而且您将无法收到用户订单推送通知", "退出登录", "取消", new CommonDialog.ButtonListener() {
                @Override
                public void onConfirm(View dialogView) {
//                    确认退出
                    UserSession.redirectToLogin();
                }

                @Override
                public void onCancel(View dialogView) {

                }
            });
        }
        // Reached for every tap that passed the throttle, so StateActivity still sees it.
        super.onClick(v);
    }

    private void showSexDialog() {
        // Inflated with a null parent, so the layout's root layout parameters are not applied;
        // CommonDialog hosts the view instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_alertdialog_sex, null);
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setContentView(view);
        final CommonDialog dialog = new CommonDialog(this, builder);

        TextView tvMan = (TextView) view.findViewById(R.id.tv_man);
        TextView tvWoman = (TextView) view.findViewById(R.id.tv_woman);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancel);
        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved gender is exactly the text of the tapped option, so its value follows
                // the layout's strings.
                String sex = tvMan.getText().toString();
                columnSex.setTextRight(sex);
                userInfo.gender = sex;
                saveUserInfo();
                // Dismissed only after the row, the DTO and the save call have been updated.
                dialog.dismiss();
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sex = tvWoman.getText().toString();
                columnSex.setTextRight(sex);
                userInfo.gender = sex;
                saveUserInfo();
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touching outside or tapping cancel closes the dialog with no change and no save.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sends the full DTO; this page neither waits for nor reads any result.
     */
    public void saveUserInfo() {
        UserInfoRepository.updateUserInfo(userInfo);
    }
}
