/*
 * Screen where staff enter a customer's phone, name, plate, recharge amount, bonus amount and
 * salesperson, then start a payment. Launch extras preset the name and phone. The logged-in user
 * is the default salesperson until the staff picker returns another through onActivityResult. The
 * action button validates input and submits the data in the background without waiting. It then
 * fills a URL template from app settings with those values plus a random token and a signature,
 * and opens it in a web view.
 */
package com.cx580.paludina.functionModule.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.staff.view.StaffListChooseActivity;
import com.cx580.paludina.functionModule.userCenter.model.User;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.utils.crypto.ByteEncoder;
import com.drarinor.applib.utils.crypto.SignUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.network.config.ServerConfig;
import com.drarinor.webview.common.BaseWebViewManager;

import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * 充值编辑界面
 */
public class RechargeEditActivity extends StateActivity {

    /**
     * Extra keys shared by launchWithUser and readIntentExtras; both must use the same names.
     */
    private final static String KEY_USER_NAME = "userName"; // 传入的用户姓名
    private final static String KEY_USER_PHONE = "userPhone"; // 传入的车主手机号

    private ColumnView cellphoneView; // 手机号码
    private ColumnView nameView; // 姓名
    private ColumnView carNumberView; // 车牌号
    private ColumnView rechargeValueView; // 充值金额
    private ColumnView sendValueView; // 赠送金额
    private ColumnView saleManView; // 销售人员

    private ActionButton actionButton; // 按钮

    /**
     * Reused across clicks; each press of the action button overwrites its fields before
     * submitting.
     */
    private RechargeModel model = new RechargeModel(); // 充值相关的数据

    /**
     * Set from the current user in fillUserInfo and replaced by the staff picker result; both
     * values go into the model and the payment URL.
     */
    private String saleManId = ""; // 销售人员id
    private String saleManName = ""; // 销售人员姓名

    private String presetName = ""; // 默认车主姓名
    private String presetPhone = ""; // 默认车主手机号


    /**
     * Opens the screen with no preset name or phone, because launchWithUser does not put empty
     * values into the intent.
     */
    public static void launch(Activity context) {
        launchWithUser(context, "", "");
    }

    /**
     * 启动充值编辑界面
     *
     * @param context 上下文
     */
    public static void launchWithUser(Activity context, String userName, String userPhone) {
        // A null context ends the call without starting anything.
        if (context == null) return;
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(userName))
            intent.putExtra(KEY_USER_NAME, userName);
        if (!TextUtils.isEmpty(userPhone))
            intent.putExtra(KEY_USER_PHONE, userPhone);
        intent.setClass(context, RechargeEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before fillUserInfo shows them, and bindViews must run before
        // bindListeners and fillUserInfo, which both use the views it finds.
        readIntentExtras();
        String pageName = getResources().getString(R.string.page_name_recharge_edit);
        setPageName(pageName);
        setContentView(R.layout.activity_recharge_edit);
        initTitleBar(pageName);
        bindViews();
        bindListeners();
        fillUserInfo();
    }

    // 绑定控件
    private void bindViews() {
        cellphoneView = (ColumnView) findViewById(R.id.cv_cellphone);
        nameView = (ColumnView) findViewById(R.id.cv_name);
        carNumberView = (ColumnView) findViewById(R.id.cv_carNumber);
        rechargeValueView = (ColumnView) findViewById(R.id.cv_rechargeValue);
        sendValueView = (ColumnView) findViewById(R.id.cv_sendValue);
        saleManView = (ColumnView) findViewById(R.id.cv_saleMan);
        actionButton = (ActionButton) findViewById(R.id.action_button);

        // 设置红色星号
        cellphoneView.setTextLeft(Html.fromHtml("手机号" + "<font color='#FF4444'>*</font>"));
        rechargeValueView.setTextLeft(Html.fromHtml("充值金额(元)" + "<font color='#FF4444'>*</font>"));
    }

    // 获取intent传递过来的信息
    private void readIntentExtras() {
        Intent intent = getIntent();
        presetName = StringUtils.toSafeString((Object) intent.getStringExtra(KEY_USER_NAME));
        presetPhone = StringUtils.toSafeString((Object) intent.getStringExtra(KEY_USER_PHONE));
    }

    // 填充用户默认信息
    private void fillUserInfo() {
        // Needs a current user in the session; that user's name and id become the default
        // salesperson.
        User user = UserSession.getCurrentUser();
        saleManView.setTextRight(user.getName());
        saleManName = user.getName();
        saleManId = user.getUserId();

        // 设置默认车主信息
        nameView.setTextRight(presetName);
        cellphoneView.setTextRight(presetPhone);
    }

    // 绑定事件
    private void bindListeners() {
        // The activity handles both clicks itself and dispatches on the view id in onClick.
        saleManView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped here, before the switch and before super.onClick.
        if (InputValidator.isThrottled())
            return;

        switch (v.getId()) {
            // 销售人员
            case R.id.cv_saleMan:
                // Opens the staff picker with the current id preselected; the choice comes back in
                // onActivityResult.
                StaffListChooseActivity.start(this, saleManId);
                break;
            // 告诉App支付
            case R.id.action_button:
                String cellphone = cellphoneView.getTextRight();
                String name = nameView.getTextRight();
                String carNumber = carNumberView.getTextRight();
                String rechargeValue = rechargeValueView.getTextRight();
                String sendValue = sendValueView.getTextRight();

                String error = "";
                // Checks run in order and only the first failure is shown: an empty phone, then a
                // phone StringUtils rejects, then an empty recharge amount. Name, plate and bonus
                // are optional.
                if (TextUtils.isEmpty(cellphone))
                    error = getString(R.string.cellphone_input_hint);
                else if (!StringUtils.isPhoneNumber(cellphone))
                    error = getString(R.string.phone_error);
                else if (TextUtils.isEmpty(rechargeValue))
                    error = getString(R.string.recharge_value_input_hint);

                if (!TextUtils.isEmpty(error)) {
                    ToastUtils.showToastQuick(error);
                    // Returning here skips the submit, the web page and super.onClick.
                    return;
                }

                // 赠送金额未填写默认为0
                if (TextUtils.isEmpty(sendValue))
                    sendValue = "0";

                model.cellphone = cellphone;
                model.name = name;
                model.carNumber = carNumber;
                model.rechargeValue = rechargeValue;
                model.sendValue = sendValue;
                model.saleMan = saleManName;
                model.saleId = saleManId;
                // With a null callback the submitter only toasts a failure, and the web page opens
                // at once without waiting for the server.
                RechargeSubmitter.submitRecharge(model, null);

                // 以下逻辑是直接打开webview
                // 打开支付界面
                String nodePayUrl = AppSettingKeys.getSettingValue("patternOfPaymentUrl");
                if (nodePayUrl.contains("<telephone>")) {
                    nodePayUrl = nodePayUrl.replace("<telephone>", cellphone);
                }
                if (nodePayUrl.contains("<customerName>")) {
                    nodePayUrl = nodePayUrl.replace("<customerName>", URLEncoder.encode(name));
                }
                if (nodePayUrl.contains("<carNumber>")) {
                    nodePayUrl = nodePayUrl.replace("<carNumber>", URLEncoder.encode(carNumber));
                }
                if (nodePayUrl.contains("<payAmount>")) {
                    nodePayUrl = nodePayUrl.replace("<payAmount>", rechargeValue);
                }
                if (nodePayUrl.contains("<discountAmount>")) {
                    nodePayUrl = nodePayUrl.replace("<discountAmount>", sendValue);
                }
                if (nodePayUrl.contains("<salesName>")) {
                    nodePayUrl = nodePayUrl.replace("<salesName>", URLEncoder.encode(saleManName));
                }
                if (nodePayUrl.contains("<salesId>")) {
                    nodePayUrl = nodePayUrl.replace("<salesId>", saleManId);
                }
                // 生成随机字符串，长度6位
                SecureRandom random = new SecureRandom();
                String randomStr = "";
                // Each of the six passes appends one decimal digit from nextInt(10), giving a
                // string such as "305821", which is then encoded with ByteEncoder.
                for (int i = 0; i < 6; i++) {
                    randomStr += random.nextInt(10);
                }
                String encodedRandom = ByteEncoder.encode(randomStr.getBytes());
                // The merchant id, phone, recharge amount, bonus and encoded random string are
                // joined with no separators. Because the bonus was already defaulted to "0", the
                // signature covers the same bonus value the URL carries.
                String signSource = UserSession.getCurrentUser().getMerId() + cellphone +
                        rechargeValue + sendValue + encodedRandom;
                // Signed with the user token held by ServerConfig.
                String sign = SignUtils.sign(ServerConfig.getUserToken(), signSource);
                // The character class also contains '*', so any asterisks are removed along with
                // whitespace.
                sign = sign.replaceAll("[\\s*\t\n\r]", "");  // 去除空格和换行
                if (nodePayUrl.contains("<tianluoSign>")) {
                    // <tianluoSign> receives the encoded random string, not the signature; the
                    // signature goes URL-encoded into <paludia>.
                    nodePayUrl = nodePayUrl.replace("<tianluoSign>", encodedRandom);
                }
                if (nodePayUrl.contains("<paludia>")) {
                    nodePayUrl = nodePayUrl.replace("<paludia>", URLEncoder.encode(sign));
                }
                BaseWebViewManager.openPage(this, nodePayUrl);
                break;
        }

        // Reached after either case and for any other id, unless the throttle or the validation
        // returned early.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接收人员选择界面返回的数据
        if (resultCode == 1021 && data != null) {
            saleManId = data.getStringExtra("userIds");
            saleManName = data.getStringExtra("names");
            saleManView.setTextRight(saleManName);
        }
    }
}
