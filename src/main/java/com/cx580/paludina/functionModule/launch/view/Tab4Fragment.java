/*
 * Shows a statistics web page as a tab and offers a data export. The URL comes from the
 * "statisticsUrl" setting, with its host replaced. An empty URL shows the error layout instead of
 * the web content, and both the refresh button and a LOGIN event carrying either flag read the
 * setting again. When isStatisticsHidden is true, the title bar's right text becomes an export
 * action that opens a date-range dialog. Confirming the dialog sends the range to
 * StatisticsLoader.reportTongJi and shares the link it returns. Event bus registration in
 * onViewCreated is paired with unregistration in onDestroyView.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.support.ShareHelper;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.launch.task.StatisticsLoader;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.webview.WebViewFragment;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.CxWebView;
import com.fenbetec.picker.dialog.DatePickerDialog2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tab4Fragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Tag under which the web child is placed in layout_container.
     */
    public static final String CLASS_TAG = Tab2Fragment.class.getSimpleName();

    /**
     * Exactly one of errorLayout and contentLayout is visible at a time, switched only by
     * showErrorView and showContentView.
     */
    private View errorLayout;
    private View contentLayout;
    private View refreshButton;
    private WebViewFragment webFragment = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(getResources().getString(R.string.page_name_tab4));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab4, containerLayout);
        initTitleBar(rootView);

        //隐藏 包内自有 标题栏
        View layoutTitle = rootView.findViewById(R.id.layout_title);
        layoutTitle.setVisibility(View.GONE);

        // Must run before the visibility switch below, because showErrorView and showContentView
        // dereference the views found here.
        initViews(rootView);
        bindListeners(rootView);

        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        String url = getStatisticsUrl();
        // The web child is created even for an empty URL, so a later reloadWebContent has a
        // fragment to load into once the setting yields one.
        webFragment = WebViewFragment.newInstance(url, pageConfig, true);
        // commit is asynchronous, so the child attaches after this method returns, unlike the
        // commitNow used in Tab2Fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_container, webFragment, CLASS_TAG).commit();

        if (TextUtils.isEmpty(url)) {
            showErrorView();
        } else {
            showContentView();
        }

        //监听 事件通知
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    private void showErrorView() {
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    private void showContentView() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Nothing is resumed until the view exists; after that each refresh resumes the web child.
        if (!viewCreated) return;
        if (webFragment != null) {
            webFragment.onResume();
        }
    }


    private void initViews(View rootView) {
        errorLayout = rootView.findViewById(R.id.layout_error);
        contentLayout = rootView.findViewById(R.id.layout_container);

        refreshButton = rootView.findViewById(R.id.tv_refresh);

        // The export action is shown only when isStatisticsHidden returns true; otherwise the
        // right text is hidden, even though bindListeners still attaches the click listener.
        if (AppSettingKeys.isStatisticsHidden()) {
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setTextColor(getResources().getColor(R.color.colorAccent));
            titleRightText.setText("导出数据");
        } else {
            titleRightText.setVisibility(View.GONE);
        }
    }

    private void bindListeners(View rootView) {
        titleRightText.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage event) {
        if (event == null) return;
        switch (event.action) {
            case LOGIN:
                FlagPair flagPair = (FlagPair) event.data;
                // A null pair, or a pair with both flags false, leaves the page unchanged.
                if (flagPair != null && (flagPair.flagTwo || flagPair.flagOne)) {
                    reloadWebContent();
                }
                break;
        }
    }

    private String getStatisticsUrl() {
        String url = AppSettingKeys.getSettingValue("statisticsUrl");
        url = BaseWebViewManager.replaceHost(url);
        return url;
    }

    private void reloadWebContent() {
        String url = getStatisticsUrl();
        // Reads the setting each time, so a URL that was empty at creation can load later; a
        // still-empty URL keeps the error view.
        if (!TextUtils.isEmpty(url)) {
            showContentView();
            if (webFragment != null) {
                webFragment.reloadUrl(url);
            }
        } else {
            showErrorView();
        }

    }

    @Override
    public void onResume() {
        // refreshOnResume runs before super.onResume; its body is empty, so it has no effect.
        refreshOnResume();
        super.onResume();
    }

    private void refreshOnResume() {
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped while InputValidator reports throttling, so a quick double tap cannot
        // open two dialogs or start two reloads.
        if (InputValidator.isThrottled()) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_titleRight:
                // 导出数据
                showDateRangeDialog(getActivity());
                break;

            case R.id.tv_refresh:
                //尝试 重新 加载网页
                ToastUtils.showToastQuick("正在尝试刷新页面");
                reloadWebContent();
                break;
        }
    }

    /**
     * 时间范围 选择 对话框
     */
    private AlertDialog showDateRangeDialog(final Activity activity) {
        // Builds a fresh dialog and layout on every call; the dialog is returned, but onClick
        // ignores it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View layout = LayoutInflater.from(activity).inflate(R.layout.view_alertdialog_tab4_select_date, null);
        final ColumnView startDateColumn = (ColumnView) layout.findViewById(R.id.cv_startDate);
        final ColumnView endDateColumn = (ColumnView) layout.findViewById(R.id.cv_endDate);

        View closeIcon = layout.findViewById(R.id.iv_close);
        View nextButton = layout.findViewById(R.id.btn_next);


        //统一 设置内容 背景色透明
        startDateColumn.setBackgroundColor(getResources().getColor(R.color.transparent));
        endDateColumn.setBackgroundColor(getResources().getColor(R.color.transparent));

        //设置默认 上个月 初至末，
        String startDate, endDate;
        // The default range is the whole previous month, formatted as yyyy-MM-dd, and it is
        // applied only to columns whose right-hand text is empty.
        startDate = DateUtils.formatDate(DateUtils.getFirstDayOfLastMonth(), "yyyy-MM-dd");
        endDate = DateUtils.formatDate(DateUtils.getLastDayOfLastMonth(), "yyyy-MM-dd");

        //当用户未选择时间时 ，设置 默认时间
        if (TextUtils.isEmpty(startDateColumn.getTextRight())) {
            startDateColumn.setTextRight(startDate);
        }
        if (TextUtils.isEmpty(endDateColumn.getTextRight())) {
            endDateColumn.setTextRight(endDate);
        }

        startDateColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the column's current text; a chosen date replaces it, and
                // cancel keeps the old value.
                new DatePickerDialog2().show(activity, startDateColumn.getTextRight(), new DatePickerDialog2.DateCallback() {
                    @Override
                    public void onDateSelected(String dateStr) {
                        startDateColumn.setTextRight(dateStr);
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        });
        endDateColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog2().show(activity, endDateColumn.getTextRight(), new DatePickerDialog2.DateCallback() {
                    @Override
                    public void onDateSelected(String dateStr) {
                        endDateColumn.setTextRight(dateStr);
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogManager.dismissDialog(dialog);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the columns at click time, so picker changes are used. Start is checked
                // before end, so only the first missing date is reported.
                final String startDate = startDateColumn.getTextRight();
                final String endDate = endDateColumn.getTextRight();
                String errorMsg = "";
                if (TextUtils.isEmpty(startDate)) {
                    errorMsg = "请选择开始时间";
                } else if (TextUtils.isEmpty(endDate)) {
                    errorMsg = "请选择结束时间";
                }
                if (TextUtils.isEmpty(errorMsg)) {
                    //share view
                    AlertDialogManager.dismissDialog(dialog);

                    // The dialog is dismissed before the request starts. The callback returns
                    // silently on non-Result or unsuccessful data; on success, result.data must be
                    // the String link to share.
                    StatisticsLoader.reportTongJi(startDate, endDate, new LoadingCallback(getActivity()) {
                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            if (!(data instanceof Result)) return;
                            Result result = (Result) data;
                            if (!result.success) return;
                            // Share text is the shop name, a space, then start date, "至" and end
                            // date.
                            String content = StoreCache.getStore().getShopName() + " " + startDate + "至" + endDate;
                            String url = (String) result.data;

                            // The icon is decoded from application resources on each success and
                            // shared together with the link.
                            Bitmap bitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.icon_excel);
                            ShareHelper.shareLinkWithBitmap(activity, "weiXinqq", "报表数据导出", content, bitmap, url, ShareHelper.createShareCallback(activity));//直接 使用bitmap分享
                        }
                    });
                } else {
                    ToastUtils.showToastQuick(errorMsg);
                }
            }
        });

        // 点击外部 Dialog不消失
        dialog.setCanceledOnTouchOutside(false);
        // 允许返回键取消
        dialog.setCancelable(true);

        // show is skipped when the activity is finishing, yet setContentView and the width change
        // below still run on the dialog.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        // Called after show so the custom layout replaces the AlertDialog's default content.
        dialog.setContentView(layout);

        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // Leaves a 35dp margin on each side; for example, with a 1080px screen and dpToPx
        // returning 105, the width is 1080 − 210 = 870px.
        p.width = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 35.0F) * 2; // 宽度为屏幕宽度减去两侧边距
        dialogWindow.setAttributes(p);

        return dialog;
    }


}
