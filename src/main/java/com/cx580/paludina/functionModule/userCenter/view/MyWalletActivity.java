/*
 * Shows the signed-in user's wallet figures and sends taps to an explanation dialog or to web
 * pages. onCreate builds the views, makes the activity the one click handler for every tappable
 * view, requests the wallet through WalletService and registers with EventBus. onResume, the
 * refresh hook and a login event each request the wallet again. Each successful response is kept
 * in the wallet field, which showWallet writes into the text views and which later detail-page
 * taps read for their URLs. The withdraw button first fetches the bank card list and opens either
 * a configured withdraw page or an add-card page.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.FontLoader;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.cx580.paludina.functionModule.userCenter.model.Wallet;
import com.cx580.paludina.functionModule.userCenter.task.WalletService;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.webview.common.BaseWebViewManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @title  我的钱包页
 */
public class MyWalletActivity extends StateActivity {


    /**
     * Views found in initViews; they stay null until then, so bindClickListeners and showWallet
     * must run after it.
     */
    private Button btnCash;
    private TextView tvSumMoney;
    private TextView tvCashMoney;
    private TextView tvTodayIncome;
    private TextView tvTotalIncomeName;
    private TextView tvTotalIncome;
    private TextView tvInComeRecord;
    private TextView tvOnLoadRecord;
    private View layoutInComeRecord;
    private View layoutOnLoadRecord;
    private View layoutBalance;
    private TextView tvBalance;
//    请求到的数据
    private Wallet wallet;

    /**
     * Does nothing for a null activity; otherwise opens this screen with an explicit intent and no
     * extras.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, MyWalletActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_my_wallet);
        setPageName(pageName);
        setContentView(R.layout.activity_my_wallet);
        initTitleBar(pageName);
        initViews();
        bindClickListeners();
        loadWallet();
        // Registered after the first load request; the unregister in onDestroy pairs with it so
        // the bus keeps no reference to a destroyed screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // The StateActivity state views are set up first because loadWallet switches between
        // loading, body and error states.
        initDefaultStateViews();
        btnCash= (Button) findViewById(R.id.btn_cash);
        tvSumMoney= (TextView) findViewById(R.id.tv_sumMoney);
        tvCashMoney= (TextView) findViewById(R.id.tv_cashMoney);
        tvTodayIncome= (TextView) findViewById(R.id.tv_todayIncome);
        tvTotalIncomeName= (TextView) findViewById(R.id.tv_totalIncomeName);
        tvTotalIncome= (TextView) findViewById(R.id.tv_totalIncome);
        tvInComeRecord= (TextView) findViewById(R.id.tv_inComeRecord);
        tvOnLoadRecord= (TextView) findViewById(R.id.tv_onLoadRecord);
        tvBalance= (TextView) findViewById(R.id.tv_balance);

        // Only the total income figure is drawn in the app font.
        tvTotalIncome.setTypeface(FontLoader.loadAppFont(this));

        layoutBalance = findViewById(R.id.layout_balance);
        layoutInComeRecord = findViewById(R.id.layout_inComeRecord);
        layoutOnLoadRecord = findViewById(R.id.layout_onLoadRecord);
    }

    /**
     * Each call sends a new request: onStart switches the page to its loading state, and a
     * completed response shows either the body with the new figures or the error state. Only
     * onStart and onSuccess are overridden here.
     */
    private void loadWallet() {
        WalletService.loadWallet(new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // The callback delivers a Result, and result.data is cast to Wallet only when
                // success is true.
                Result result = (Result) data;
                if (result.success) {
                    // Kept so that onClick can read the detail-page URLs from the latest response.
                    wallet = (Wallet) result.data;
                    showBody();
                    showWallet(wallet);
                } else {
                    showError();
                }
            }
        });
    }

    @Override
    protected void onRefresh() {
        // The StateActivity refresh hook simply repeats the wallet request.
        super.onRefresh();
        loadWallet();
    }

    private void showWallet(Wallet wallet) {
        // A null wallet leaves whatever texts were shown before.
        if (wallet == null) {
            return;
        }

        // Amounts pass through StringUtils.formatMoney, and most are then wrapped in the
        // rmb_format resource. The cash sum comes preformatted from Wallet.getCashSum, and total
        // income is shown without the rmb_format wrapper.
        tvSumMoney.setText(getString(R.string.rmb_format, StringUtils.formatMoney((Object) wallet.moneySum)));
        tvCashMoney.setText(wallet.getCashSum());
        tvTotalIncome.setText(StringUtils.formatMoney((Object) wallet.totalMoney));
        tvTodayIncome.setText(getString(R.string.activity_my_wallet_today_income,StringUtils.formatMoney((Object) wallet.dailyMoeny)));
        tvOnLoadRecord.setText(getString(R.string.rmb_format, StringUtils.formatMoney((Object) wallet.noAccountMoney)));
        tvInComeRecord.setText(getString(R.string.rmb_format, StringUtils.formatMoney((Object) wallet.accountMoney)));
        tvBalance.setText(getString(R.string.rmb_format,StringUtils.formatMoney((Object) wallet.walletBalance)));
    }
    private void bindClickListeners() {
        // All six targets share this activity as their listener, so onClick dispatches on the view
        // id.
        btnCash.setOnClickListener(this);
        tvTotalIncomeName.setOnClickListener(this);
        tvTotalIncome.setOnClickListener(this);
        layoutInComeRecord.setOnClickListener(this);
        layoutOnLoadRecord.setOnClickListener(this);
        layoutBalance.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Taps that fall inside InputValidator's throttle are dropped before any branch runs,
        // including the super call.
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        // Both the total income label and its value show a dialog with the formula: total equals
        // arrived plus not yet arrived minus withdrawn. The three layout taps open the matching
        // URL from the last loaded wallet in the web view.
        if(id==R.id.tv_totalIncome||id==R.id.tv_totalIncomeName){
//            总资产
            AlertDialogManager.showCustomDialog(this,"","总资产=已到账+未到账-已提现","","确定",(AlertDialogManager.DialogClickListener) null,(AlertDialogManager.DialogClickListener) null,false,true);
        }else if(id==R.id.layout_inComeRecord){
//            账户收入
            BaseWebViewManager.openPage(this,wallet.accountDetailUrl);
        }else if(id==R.id.layout_onLoadRecord){
//            未到账
            BaseWebViewManager.openPage(this,wallet.noAccountDetailUrl);
        }else if(id==R.id.layout_balance){
//            钱包余额
            BaseWebViewManager.openPage(this,wallet.walletBalanceUrl);
        }else if(id==R.id.btn_cash){
//            兑现
            WalletService.loadBankCards(new LoadingCallback(activity){
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    Result result = (Result) data;
                    // When the card request reports no success, nothing is opened.
                    if (result.success) {
                        String url;
                        List bankCards = (List) result.data;
                        // A list with at least one card leads to the "withdrawUrl" setting, and a
                        // null or empty list leads to "addBankCardUrl". For example, two cards
                        // open the withdraw page and zero cards open the add-card page.
                        if(bankCards!=null&&bankCards.size()>=1){
//                            获取配置中的地址
                           url= AppSettingKeys.getSettingValue("withdrawUrl");
                        }else {
                            url= AppSettingKeys.getSettingValue("addBankCardUrl");
                        }
                        // Uses the activity field inherited from the base class as the context for
                        // the web page.
                        BaseWebViewManager.openPage(MyWalletActivity.this.activity,url);
                    }
                }
            });
        }
        // Runs after the branch for every tap that passed the throttle, so StateActivity still
        // receives it.
        super.onClick(v);
    }


    //事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage message) {
        // Delivered on the main thread, so a reload triggered here can touch views directly.
        if (message == null) {
            return;
        }
        switch (message.action) {
            case LOGIN:
                //登录状态发生改变
                FlagPair flagPair = (FlagPair) message.data;
                // Reloads only for LOGIN events whose FlagPair has flagOne set; null data and
                // other actions are ignored.
                if (flagPair != null && flagPair.flagOne) {
                    loadWallet();
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The wallet is fetched again each time the screen becomes visible, including on return
        // from the web pages it opens.
        loadWallet();
    }
}
