/*
 * Wraps a WebView in a FrameLayout with a title bar, a right-hand menu, pull-to-refresh, loading
 * and error overlays, and a JavaScript bridge to the page. The constructor inflates the layout,
 * wires the toolbar and menu popup, and installs default settings, a download listener, a
 * WebViewClient and a WebChromeClient. start() then stores the bridge, may read page options from
 * the URL query, and loads the URL. Most client callbacks first offer the event to an optional
 * lifecycle listener and fall back to built-in handling when it returns false. The shared state is
 * the merged pageConfig, the menuItems list the adapter also holds, the running flag set by
 * onResume and onPause, and the back-wait flag. start() must run before onResume, onPause, toolbar
 * clicks, back presses or events, because those paths use jsBridge.
 */
package com.drarinor.webview.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.callback.DialogCallback;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.manager.MessageDialogs;
import com.drarinor.applib.manager.TipManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ColorUtils;
import com.drarinor.applib.utils.IntentUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.MessageDialog;
import com.drarinor.image.GetPicActivity;
import com.drarinor.image.twodimension.zxing.ScanActivity;
import com.drarinor.image.twodimension.zxing.ScanResultListener;
import com.drarinor.webview.R;
import com.google.gson.Gson;
import com.share.umeng.simplify.ShareHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能:webview容器封装
 */
public class CxWebView extends FrameLayout implements View.OnClickListener {
    /**
     * Tag used for every log line this class writes through LogUtils.
     */
    private static final String LOG_TAG = CxWebView.class.getSimpleName();
    /**
     * 等待js操作结束响应的时间,1s
     * 当用户点击返回按钮时，若js中有监听返回事件，则延时BACK_WAIT_DELAY毫秒等待该事件执行完毕并响应
     */
    private static final int BACK_WAIT_DELAY = 1000;
    /**
     * start() loads this when the target URL is empty or null, and parseUrlParams compares it
     * case-insensitively so the blank page never changes the page config.
     */
    private static final String BLANK_URL = "about:blank";
    /**
     * 容器上下文
     */
    private Context context;
    /**
     * 处理广播消息的handler
     */
    private WebViewHandler eventHandler;
    /**
     * 内容容器
     */
    private ViewGroup contentRoot;
    /**
     * Holds the title-bar views and menu popup. initView fills it, and applyToolbarColor,
     * setMenuItems and onClick read it afterwards.
     */
    private ToolbarViews toolbar;
    /**
     * 是否被fragment收留
     */
    private boolean inFragment = false;
    /**
     * exitPage passes this to closeActivity. When it is true, leaving the page does not finish the
     * hosting Activity.
     */
    private boolean keepAppAlive;
    /**
     * True while a back press is waiting for page JS to answer. onBackPressed ignores further
     * presses until onBackJsResult clears it or the delayed fallback runs.
     */
    private boolean backEventWaiting = false;
    /**
     * True between onResume and onPause. JS alert and confirm only open dialogs while it is true.
     */
    private boolean running = false;
    /**
     * URL last passed to start(). The external-open menu action uses it when the WebView has no
     * current URL.
     */
    private String currentUrl;
    /**
     * Optional hooks. Each callback returns true to take the event over and skip the default
     * handling in this class.
     */
    private WebViewLifecycleListener lifecycleListener;
    private WebView webView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * 页面加载等待控件
     */
    private ViewGroup loadingView;
    /**
     * Error overlay. showError inflates it on first use and reuses it afterwards.
     */
    private ViewGroup errorView;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. It only runs
     * the back-press timeout.
     */
    private Handler handler = new Handler();
    /**
     * Set by start(). onClick, onBackPressed, the menu's custom actions and WebViewHandler call it
     * directly, so start() must come first.
     */
    private JsApiBridge jsBridge;
    /**
     * Every dialog opened by the chrome client is appended here so dismissDialogs can close the
     * ones still showing.
     */
    private List<Dialog> dialogs = new ArrayList<>();
    /**
     * The effective page settings. They start from defaultPageConfig and are then merged field by
     * field through setPageConfig.
     */
    private PageConfig pageConfig;
    /**
     * This same list instance is given to menuAdapter, so it is changed in place and followed by
     * notifyDataSetChanged. Assigning a new list would leave the adapter on the old one.
     */
    private List<TitleMenuAdapter.TitleMenuItem> menuItems;
    private TitleMenuAdapter menuAdapter;
    /**
     * Turns the maps built in buildCallbackScript and buildJsCommand into JSON text.
     */
    private Gson gson = new Gson();
    /**
     * 扫码识别二维码时，需要在二维码识别成功后，将结果返回给与h5交互的接口
     * 因此需要一个地方缓存参数
     */
    private Map params;

    /**
     * Delegates with no attributes and defStyleAttr 0, so only the defaults from defaultPageConfig
     * apply.
     */
    public CxWebView(@NonNull Context context) {
        this(context, null, 0);
    }

    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor path ends in initView, which builds the whole view tree.
     */
    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * This four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Opens a URL with ACTION_VIEW, but only when IntentUtils.canResolveIntent finds a handler.
     * With no handler, nothing happens and nothing is reported.
     */
    public static void openExternal(Context context, String currentUrl) {
        Uri uri = Uri.parse(currentUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (IntentUtils.canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * Order matters here. pageConfig must exist before the XML attributes write into it. The
     * toolbar views must be wired before applyToolbarColor and initMenu use them. initWebSettings
     * runs while lifecycleListener is still null, so the default settings are applied here every
     * time.
     */
    private void initView(@NonNull Context context, AttributeSet attrs) {
        this.context = context;
        pageConfig = defaultPageConfig();
        //读取xml属性
        if (attrs != null) {
            // showToolbar defaults to true and inFragment to false. A true inFragment then forces
            // the toolbar hidden whatever showToolbar says.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CxWebView);
            boolean showToolbar = a.getBoolean(R.styleable.CxWebView_showToolbar, true);
            inFragment = a.getBoolean(R.styleable.CxWebView_inFragment, false);
            pageConfig.toolBarStatus = showToolbar ? PageConfig.ToolbarStatus.SHOW : PageConfig.ToolbarStatus.HIDE;
            //若在fragment中，则隐藏toolbar
            if (inFragment) {
                pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
            }
            // The TypedArray is recycled once both booleans have been read.
            a.recycle();
        }
        // The layout is inflated with a null parent, so layout_* attributes on the layout's root
        // element are not applied before addView.
        View view = LayoutInflater.from(context).inflate(R.layout.wb_vg_common_cxwebview, null);
        contentRoot = view.findViewById(R.id.fl_root);
        swipeRefresh = view.findViewById(R.id.srl_cx_wv);
        webView = view.findViewById(R.id.wv);
        toolbar = new ToolbarViews();
        toolbar.titleLayout = view.findViewById(R.id.layout_title);
        toolbar.leftContainer = view.findViewById(R.id.ll_toolbar_left);
        toolbar.leftButton = view.findViewById(R.id.ib_toolbar_left);
        toolbar.leftText = view.findViewById(R.id.tv_toolbar_left);
        toolbar.titleView = view.findViewById(R.id.tv_title);
        toolbar.rightContainer = view.findViewById(R.id.ll_toolbar_right);
        toolbar.rightText = view.findViewById(R.id.tv_toolbar_right);
        toolbar.rightButton = view.findViewById(R.id.ib_toolbar_right);
        toolbar.leftContainer.setOnClickListener(this);
        toolbar.rightContainer.setOnClickListener(this);
        toolbar.rightContainer.setVisibility(VISIBLE);
        toolbar.titleView.setOnClickListener(this);
        toolbar.titleView.setText("");
        // A view inflated with a null root has no parent, so this check only guards against a view
        // already attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
        //下拉刷新颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pull-to-refresh only reloads. The spinner is stopped by showLoading(false) once the page
        // finishes or fails.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        // A value of -1 means "unset" for both colours, so this call only applies toolbar
        // visibility from pageConfig. -1 is the same int as opaque white (0xFFFFFFFF), so white is
        // treated as unset.
        applyToolbarColor(-1, -1);

        //初始化菜单列表
        initMenu();
        //webview设置
        initWebSettings();
        //监听网页文件下载
        initDownloadListener();
        initWebViewClient();
        initWebChromeClient();
        //初始化消息监听器
        eventHandler = new WebViewHandler(this);
    }

    /**
     * Seeds the menu with TitleMenuAdapter.TitleMenuItem.createDefaultItems. It builds a modal
     * popup anchored to the right toolbar button that shares menuItems with its adapter.
     */
    private void initMenu() {
        menuItems = new ArrayList<>();
        //添加默认菜单
        menuItems.addAll(TitleMenuAdapter.TitleMenuItem.createDefaultItems());
        //创建菜单
        toolbar.menuPopup = new ListPopupWindow(getContext());
        menuAdapter = new TitleMenuAdapter(getContext(), menuItems, toolbar.menuPopup);
        toolbar.menuPopup.setAdapter(menuAdapter);
        toolbar.menuPopup.setAnchorView(toolbar.rightButton);
        toolbar.menuPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wb_bg_shape_webview_title_list_pop_window));
        toolbar.menuPopup.setModal(true);
        // Dispatches on the item's action string. The four built-in names are handled natively,
        // and any other non-empty action is forwarded to page JS. The popup closes in every case.
        toolbar.menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes menuItems directly, which is correct because the adapter
                // shows that same list.
                String action = menuItems.get(position).action;
                if ("defaultClose".equals(action)) {
                    exitPage();
                } else if ("defaultFresh".equals(action)) {
                    if (webView != null) {
                        showLoading(true);
                        webView.reload();
                    }
                } else if ("defaultShare".equals(action)) {
                    if (webView != null && getContext() instanceof Activity) {
                        ShareHelper.shareDefault((Activity) getContext());
                    }
                } else if ("defaultExternalpen".equals(action)) {
                    // Prefers the WebView's live URL, since the page may have navigated since
                    // start(). It falls back to currentUrl when that URL is empty.
                    String url = currentUrl;
                    if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                        url = webView.getUrl();
                    }
                    openExternal(getContext(), url);
                } else if (!TextUtils.isEmpty(action)) {
                    // An action that is none of the built-ins is passed to the page as a function
                    // name through the bridge.
                    jsBridge.callH5Function(webView, action);
                }
                toolbar.menuPopup.dismiss();
            }
        });
    }

    /**
     * 为true时，退出页面时不关闭当前Activity
     */
    public void setNeedKeepAppAlive(boolean alive) {
        // Only stores the flag. It is read when exitPage calls closeActivity.
        keepAppAlive = alive;
    }

    /**
     * Shorthand that always parses page options from the URL query.
     */
    public CxWebView start(String targetUrl, JsApiBridge jsBridge) {
        return start(targetUrl, true, jsBridge);
    }

    /**
     * 启动界面
     * 该方法必须在{@link android.app.Activity#onResume()}前调用，才能监听onpause和onresume
     */
    public CxWebView start(String targetUrl, boolean needParseParams, JsApiBridge jsBridge) {
        //构建并设置jssdk接口
        this.jsBridge = jsBridge;
        //访问空白页面
        if (TextUtils.isEmpty(targetUrl)) {
            // TextUtils.isEmpty covers both null and "", so either one loads about:blank.
            targetUrl = BLANK_URL;
        }
        //解析url携带的参数
        if (needParseParams) {
            // Parsing comes before showLoading(true) so that a ctrl_loading=1 query already
            // suppresses the built-in overlay for this first load.
            parseUrlParams(targetUrl);
        }
        this.currentUrl = targetUrl;
        // From API 17 the bridge object is exposed to page script as window.myjavascript. Below
        // that, no object is added, and injectJsBridge instead defines a stub that sends calls
        // through prompt() to onJsPrompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //API17及以上生效
            webView.addJavascriptInterface(jsBridge, "myjavascript");
        } else {
            // Removes the interface named searchBoxJavaBridge_ from the WebView on API levels
            // below 17.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // The overlay stays until onPageFinished hides it or an error replaces it.
        showLoading(true);
        // loadUrl posts to the view, so the load starts on a later pass of the UI loop.
        loadUrl(targetUrl);
        return this;
    }

    /**
     * 根据http://h5.example/xxx.html?query1=1&query2=2类型的url
     * 配置页面的初始属性
     */
    private void parseUrlParams(String url) {
        // Any exception while reading the query is logged, and setPageConfig is then not reached,
        // so the current config stays as it was.
        try {
            if (BLANK_URL.equalsIgnoreCase(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            // A fresh PageConfig has null enums and -1 colours. setPageConfig therefore overwrites
            // only the enums the query sets, but it always copies both colours, resetting them to
            // -1 unless show_toolbar=1 sets the status colour.
            PageConfig pageConfig = new PageConfig();
            String toolbar = uri.getQueryParameter("show_toolbar");
            String ctrlLoading = uri.getQueryParameter("ctrl_loading");
            String enableSwipeRefresh = uri.getQueryParameter("enable_swipe_refresh");
            //若非fragment，可以从url中解析参数
            if (!isInFragment()) {
                if (!TextUtils.isEmpty(toolbar)) {
                    // For example, show_toolbar=0 hides the toolbar, and 1 hides it and makes the
                    // status bar transparent. Both 2 and any other non-empty value show it.
                    switch (toolbar) {
                        case "0":
                            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                            break;
                        case "1":
                            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                            //状态栏设为透明
                            pageConfig.statusBarBgColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
                            break;
                        case "2":
                        default:
                            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
                            break;
                    }
                }
            }
            //3.如果携带参数，将加载中状态的控制权给该页面的js
            if (!TextUtils.isEmpty(ctrlLoading)) {
                // ctrl_loading=1 gives TRUE and any other non-empty value gives FALSE. Without the
                // parameter the field stays null, and setPageConfig keeps the existing setting.
                pageConfig.ctrlLoadingByJs = "1".equals(ctrlLoading) ? PageConfig.CtrlLoadingByJs.TRUE : PageConfig.CtrlLoadingByJs.FALSE;
            }
            //4.下拉刷新
            if (!TextUtils.isEmpty(enableSwipeRefresh)) {
                // Same rule: only "1" enables pull-to-refresh. Without the parameter the field
                // stays null, and setPageConfig then disables refresh unless ENABLE was already in
                // effect.
                pageConfig.swipeRefresh = "1".equals(enableSwipeRefresh) ? PageConfig.SwipeRefresh.ENABLE : PageConfig.SwipeRefresh.DISABLE;
            }
            setPageConfig(pageConfig);
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e);
        }
    }

    public boolean isInFragment() {
        return inFragment;
    }

    /**
     * 设置是否处于fragment中
     */
    public void setInFragment(boolean inFragment) {
        this.inFragment = inFragment;
        // Only true changes the page. Setting it back to false does not show the toolbar again.
        if (this.inFragment) {
            PageConfig pageConfig = new PageConfig();
            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
            setPageConfig(pageConfig);
        }
    }

    /**
     * webview是否在运行中，若不在运行中可以停止消耗资源的操作
     */
    public boolean isRunning() {
        // Callers can poll this to pause costly work while the page is not in the foreground.
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Empty lifecycle hook kept so hosts can forward onStart.
     */
    public void onStart() {
    }

    /**
     * running is set before the bridge check, so dialog gating works even when start() was
     * skipped. The page's cxyPageResume function is called only if the bridge lists that name.
     */
    public void onResume() {
        setRunning(true);
        //恢复的时候调用页面resume的方法
        if (jsBridge == null) {
            // The exception is created only to log a stack trace that points at the wrong call
            // order. It is never thrown.
            NullPointerException ex = new NullPointerException("请在CxWebView.onResume()前先调用CxWebView.start(String url, BaseJsInterface jsInterface)");
            LogUtils.logError(LOG_TAG, ex.getMessage(), ex);
            return;
        }
        if (jsBridge.getJsApiList().contains("cxyPageResume")) {
            jsBridge.callH5Function(webView, "cxyPageResume");
        }
    }

    /**
     * Mirrors onResume. It clears running first, then calls cxyPagePause only when the page has
     * registered it.
     */
    public void onPause() {
        setRunning(false);
        //调用页面Pause的方法
        if (jsBridge == null) {
            NullPointerException ex = new NullPointerException("请在CxWebView.onPause()前先调用CxWebView.start(String url, BaseJsInterface jsInterface)");
            LogUtils.logError(LOG_TAG, ex.getMessage(), ex);
            return;
        }
        if (jsBridge.getJsApiList().contains("cxyPagePause")) {
            jsBridge.callH5Function(webView, "cxyPagePause");
        }
    }

    /**
     * Empty lifecycle hook kept so hosts can forward onStop.
     */
    public void onStop() {
    }

    /**
     * 接收activity的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * initWebSettings already ran in the constructor without a listener. This call offers the
     * settings to the new listener afterwards, and its return value is ignored, so the defaults
     * stay unless the listener changes them.
     */
    public CxWebView setLifecycleListener(WebViewLifecycleListener listener) {
        this.lifecycleListener = listener;
        if (listener != null && webView != null) {
            listener.onInitWebSettings(webView.getSettings());
        }
        return this;
    }

    /**
     * Posting to the WebView runs the load on the UI thread, so this can be called from a bridge
     * or worker thread. It does nothing when the WebView is null.
     */
    public void loadUrl(final String url) {
        LogUtils.logInfo(LOG_TAG, "访问：" + url);
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    /**
     * The script is built before the null check. A null pageState gives "" from buildJsCommand and
     * is then never posted.
     */
    public void loadJsCommand(final PageState pageState) {
        final String jsCommand = buildJsCommand(pageState);
        if (webView != null && pageState != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jsCommand);
                }
            });
        }
    }

    /**
     * A listener returning true from onInitWebSettings skips every default below.
     */
    private void initWebSettings() {
        final WebSettings webViewSettings = webView.getSettings();
        boolean consume = false;
        if (lifecycleListener != null) {
            consume = lifecycleListener.onInitWebSettings(webViewSettings);
        }
        if (!consume) {
            // On API 21+, mixed content uses compatibility mode rather than the stricter default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed models are allowed in compatibility mode only
                webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            //启用支持javascript
            webViewSettings.setJavaScriptEnabled(true);
            /** 加载html时，让网页的大小和webview的view一致 **/
            webViewSettings.setLoadWithOverviewMode(true);
            // Wide viewport together with overview mode lays the page out at the view's width.
            webViewSettings.setUseWideViewPort(true);
            //设置支持javascript的定位
            webViewSettings.setGeolocationEnabled(true);
            // 支持通过JS打开新浏览器窗口
            webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 开启DOM存储
            webViewSettings.setDomStorageEnabled(true);
            //开启数据库存储
            webViewSettings.setDatabaseEnabled(true);
            webViewSettings.setAppCacheEnabled(true);
            //启用支持文件访问
            webViewSettings.setAllowFileAccess(true);
            // A fixed zoom of 100 keeps page text from following the system font-size setting.
            webViewSettings.setTextZoom(100);
            //自定义user agent
            String userAgent = webViewSettings.getUserAgentString();
            // The app's agent details are appended to the WebView's own user agent by
            // BaseWebViewManager.appendAgentInfo.
            String newUserAgent = BaseWebViewManager.appendAgentInfo(getContext(), userAgent);
            webViewSettings.setUserAgentString(newUserAgent);
        }
    }

    /**
     * 监听网页指定下载的文件，交由外部应用处理
     */
    private void initDownloadListener() {
        // The listener can claim a download. Otherwise the URL goes to whichever app resolves
        // ACTION_VIEW, and it is dropped silently when none does.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                boolean consume = false;
                if (lifecycleListener != null) {
                    consume = lifecycleListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
                if (!consume) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (IntentUtils.canResolveIntent(getContext(), intent)) {
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 默认的webview页面的生命周期监听器
     */
    private void initWebViewClient() {
        // Each override follows the same pattern: ask lifecycleListener first, then use the
        // built-in behaviour only when it returns false.
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 在这里为webview主动执行js代码，将预备环境注入webview
             */
            @Override
            public void onLoadResource(WebView view, String url) {
                // This fires for every resource, so injectJsBridge can run many times per page.
                // The injected script defines the stub only when window.myjavascript is undefined,
                // so an existing object is left in place.
                boolean receiveMessage = false;
                if (lifecycleListener != null) {
                    receiveMessage = lifecycleListener.onLoadResource(view, url);
                }
                if (!receiveMessage) {
                    //尝试主动注入js环境
                    injectJsBridge();
                }
                super.onLoadResource(view, url);
                LogUtils.logDebug("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", onLoadResource: " + url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // History updates also cover in-page navigation, which gives the bridge stub
                // another chance to be injected.
                boolean receiveMessage = false;
                if (lifecycleListener != null) {
                    receiveMessage = lifecycleListener.doUpdateVisitedHistory(view, url, isReload);
                }
                if (!receiveMessage) {
                    //尝试主动注入js环境
                    injectJsBridge();
                }
                super.doUpdateVisitedHistory(view, url, isReload);
                LogUtils.logDebug("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", doUpdateVisitedHistory: " + url + ", isReload: " + isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading overlay is hidden only when the listener did not consume the event,
                // so a consuming listener must hide it itself.
                super.onPageFinished(view, url);
                LogUtils.logDebug("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", onPageFinished: " + url);
                boolean consume = false;
                if (lifecycleListener != null) {
                    consume = lifecycleListener.onPageFinished(view, url);
                }
                if (!consume) {
                    //尝试主动注入js环境
                    injectJsBridge();
                    showLoading(false);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This is the older four-argument callback. Unless the listener consumes the
                // error, the error overlay replaces the loading overlay.
                LogUtils.logDebug("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", onReceivedError: " + failingUrl + ", errorCode:" + errorCode + ", description:" + description);
                boolean consume = false;
                if (lifecycleListener != null) {
                    consume = lifecycleListener.onReceivedError(view, errorCode, description, failingUrl);
                }
                if (!consume) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    showError(true);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The listener receives the SslErrorHandler and may decide itself. By default the
                // load is cancelled and the error overlay shown.
                boolean consume = false;
                if (lifecycleListener != null) {
                    consume = lifecycleListener.onReceivedSslError(view, handler, error);
                }
                if (!consume) {
                    //证书错误时取消加载并显示错误页
                    handler.cancel();
                    showError(true);
                }
            }


            /**
             * 点击页面中的超链接时，此处可以定义超链接的跳转行为
             *
             * @param view webview
             * @param url  将要加载的url地址
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL, and returning true means the app
                // handled it. When the listener returns true, nothing else happens.
                LogUtils.logDebug("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", shouldOverrideUrlLoading: " + url);
                boolean overrideUrl = false;
                if (lifecycleListener != null) {
                    overrideUrl = lifecycleListener.shouldOverrideUrlLoading(view, url);
                }
                if (!overrideUrl) {
                    //http和https由webview加载，其他协议交给外部应用处理
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        return false;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.logError(LOG_TAG, "Try To Override Url: Unknown Url Scheme. Target Url:\n" + url, e);
                    }
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * WebChromeClient配置
     */
    private void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            //监听标题的变化
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtils.logDebug("--->", "osSDKCode: " + Build.VERSION.SDK_INT + ", onReceivedTitle: " + title);
                boolean consume = false;
                if (lifecycleListener != null) {
                    consume = lifecycleListener.onReceivedTitle(view, title);
                }
                if (!consume) {
                    title = StringUtils.toSafeString((Object) title);
                    if (!title.startsWith("http") && !title.startsWith("192.")) {
                        setTitle(title);
                    }
                    //尝试主动注入js环境
                    injectJsBridge();
                }
            }

            /**
             * 处理定位授权的请求
             *
             * @param origin 请求定位权限的网页地址
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The third argument to invoke is retain=false, so the answer is not remembered
                // and every request shows the dialog again.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // 询问用户是否授权使用地理位置
                Dialog dialog = MessageDialogs.showMessageDialog(getContext(), "", origin + " 请求获取您的位置信息", new MessageDialog.ButtonListener() {
                    @Override
                    public void onConfirm(View view) {
                        callback.invoke(origin, true, false);
                    }

                    @Override
                    public void onCancel(View view) {
                        callback.invoke(origin, false, false);
                    }
                });
                dialogs.add(dialog);
            }

            /**
             * 显示当前进度，监控当前页面载入进度
             *
             * @param view        webview
             * @param newProgress 0~100
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Page progress runs 0–100 and Activity.setProgress takes 0–10000, so 45 becomes
                // 4500.
                super.onProgressChanged(view, newProgress);
                boolean consume = false;
                if (lifecycleListener != null) {
                    consume = lifecycleListener.onProgressChanged(view, newProgress);
                }
                if (!consume) {
                    Context context = getContext();
                    //通过Activity的setProgress设置当前进度，乘以100把数值转换成0-10000之间
                    if (context instanceof Activity) {
                        ((Activity) context).setProgress(newProgress * 100);
                    }
                    //尝试主动注入js环境
                    injectJsBridge();
                }
            }

            /**
             * 文件选择操作时响应该方法
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, final JsPromptResult result) {
                // Below API 17, every prompt is treated as a bridge message in the form
                // {"command","data","callback"}. Text that is not JSON throws inside the worker,
                // and the error is logged.
                LogUtils.logDebug("--->", "osSDKCode: " + Build.VERSION.SDK_INT + ", onJsPrompt: " + url + ", msg:" + message);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    //在单独的线程处理消息
                    final HandlerThread handlerThread = new HandlerThread("MyJavaScript");
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (jsBridge != null) {
                                    JSONObject jsonObject = new JSONObject(message);
                                    // optString with a null fallback gives null for a missing data
                                    // or callback field, while a missing command becomes "".
                                    String data = jsonObject.optString("data", null);
                                    String command = jsonObject.optString("command");
                                    String callback = jsonObject.optString("callback", null);
                                    jsBridge.callAppFromH5(command, data, callback);
                                }
                            } catch (Exception e) {
                                LogUtils.logError(LOG_TAG, e);
                            } finally {
                                handlerThread.quit();
                            }
                        }
                    });
                    // The prompt is confirmed at once, before the worker finishes, so page script
                    // never blocks on the bridge call.
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            /**
             * 对应js的alert
             */
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                // Returning true tells the WebView the app handled the alert. While not running it
                // is confirmed at once, so page script is not left waiting.
                if (running) {
                    //当webview不在最顶端时，不显示dialog，避免全局弹窗显示
                    Dialog dialog = MessageDialogs.showMessageDialog(getContext(), "", message, new DialogCallback() {
                        @Override
                        public void onDismiss() {
                            result.confirm();
                        }
                    });
                    dialogs.add(dialog);
                } else {
                    result.confirm();
                }
                return true;
            }

            /**
             * 对应js的confirm
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // While not running, confirm() is answered with cancel, so page script sees false.
                if (running) {
                    Dialog dialog = MessageDialogs.showMessageDialog(getContext(), "", message, new MessageDialog.ButtonListener() {
                        @Override
                        public void onConfirm(View view) {
                            result.confirm();
                        }

                        @Override
                        public void onCancel(View view) {
                            result.cancel();
                        }
                    });
                    dialogs.add(dialog);
                } else {
                    result.cancel();
                }
                return true;
            }
        });
    }

    /**
     * 显示或隐藏加载中状态，若h5主动控制加载中状态则不显示
     *
     * @param isLoading 是否处于加载中状态
     */
    public void showLoading(boolean isLoading) {
        // Showing the loading overlay always clears the error overlay first, even when the page
        // controls loading and nothing else is shown.
        if (isLoading) {
            showError(false);
            //判断h5是否主动控制加载中逻辑交互
            if (pageConfig.ctrlLoadingByJs == PageConfig.CtrlLoadingByJs.TRUE) {
                return;
            }
            // Inflated once and reused. setOnClickListener makes the view clickable even with a
            // null listener, so touches stop at the overlay.
            if (loadingView == null) {
                loadingView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.wb_vg_common_loading_view, null);
                loadingView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_window));
                loadingView.setOnClickListener(null);
            }
            TipManager.attachBeside(contentRoot, loadingView);
        } else {
            // Hiding also stops a pull-to-refresh spinner that is still running.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            if (loadingView != null && loadingView.getParent() != null) {
                TipManager.removeTip((ViewGroup) loadingView.getParent());
            }
        }
    }

    /**
     * The error view is inflated on first use. Its refresh link only reloads when NetWorkUtils
     * reports a network, and shows a toast otherwise.
     */
    private void showError(boolean isError) {
        if (isError) {
            if (errorView == null) {
                errorView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_common_error, null);
                TextView refresh = errorView.findViewById(R.id.tv_refresh);
                refresh.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetWorkUtils.isNetworkAvailable(context)) {
                            ToastUtils.showToastQuick(context.getString(R.string.net_error));
                            return;
                        }
                        TipManager.removeTip((ViewGroup) errorView.getParent());
                        showLoading(true);
                        webView.reload();
                    }
                });
            }
            //先取消loading动画，再显示错误页
            showLoading(false);
            // The loading overlay was removed just before, so only the error view is shown.
            TipManager.attachBeside((View) contentRoot, (View) errorView);
        } else {
            if (errorView != null && errorView.getParent() != null) {
                TipManager.removeTip((ViewGroup) errorView.getParent());
            }
        }
    }

    /**
     * 注入js通信环境，仅针对API17以下起效
     */
    private void injectJsBridge() {
        // Only below API 17 does this define window.myjavascript.callAppFromH5. The second
        // argument is spliced in without quotes, so it must be JSON text: callAppFromH5("share",
        // '{"a":1}', "cb") prompts '{"command":"share","data":{"a":1},"callback":"cb"}'.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            /*
             注入js接收原生发送消息的方法，避免由于js加载失败造成的异常
             */
            String fixedSearchBoxJavaBridge = "javascript:if(window.myjavascript == undefined)" +
                    "{window.myjavascript={callAppFromH5:function(arg0,arg1,arg2)" +
                    "{prompt('{\"command\":\"' + arg0 + '\",\"data\":' + arg1 + ',\"callback\":\"' + arg2 + '\"}')}}};";
            // A javascript: URL runs the script in the current page without navigating away.
            webView.loadUrl(fixedSearchBoxJavaBridge);
        }
    }

    /**
     * 对页面配置进行重置操作
     * 可以由url地址携带，也能由js端操作设置
     */
    public void setPageConfig(PageConfig config) {
        // A null config is ignored. The enum fields are copied only when non-null, but both
        // colours are always copied, so -1 clears a colour set earlier.
        if (config == null) {
            return;
        }
        if (config.toolBarStatus != null) {
            pageConfig.toolBarStatus = config.toolBarStatus;
        }
        if (config.ctrlLoadingByJs != null) {
            pageConfig.ctrlLoadingByJs = config.ctrlLoadingByJs;
        }
        if (config.swipeRefresh != null) {
            pageConfig.swipeRefresh = config.swipeRefresh;
        }
        //修改菜单栏颜色
        pageConfig.toolbarBgColor = config.toolbarBgColor;
        //状态栏颜色，透明也是一种颜色
        pageConfig.statusBarBgColor = config.statusBarBgColor;

        //2.重设是否为可用的下拉刷新
        if (pageConfig.swipeRefresh != null && pageConfig.swipeRefresh == PageConfig.SwipeRefresh.ENABLE) {
            swipeRefresh.setEnabled(true);
        } else {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            swipeRefresh.setEnabled(false);
        }
        // Visibility and colours are applied again from the merged config rather than from the
        // argument.
        applyToolbarColor(pageConfig.statusBarBgColor, pageConfig.toolbarBgColor);
    }

    /**
     * When ColorUtils.isLightColor reports true, the text becomes text_white and the *_light icons
     * are used. Otherwise it uses colorPrimary, text_black_deep for the title, and the *_dark
     * icons.
     */
    private void applyToolbarColor(@ColorInt int statusBarBgColor, @ColorInt int toolbarBgColor) {
        boolean showToolbar = pageConfig.toolBarStatus == PageConfig.ToolbarStatus.SHOW;
        toolbar.titleLayout.setVisibility(showToolbar ? VISIBLE : GONE);
        //文字颜色
        if (toolbarBgColor != -1) {
            toolbar.titleLayout.setBackgroundColor(toolbarBgColor);
            int contentColor;
            int titleColor;
            if (ColorUtils.isLightColor(toolbarBgColor)) {
                contentColor = ContextCompat.getColor(getContext(), R.color.text_white);
                // The "LOCK" tag marks a right button owned by a single custom menu item, so
                // recolouring leaves its icon alone.
                if (!"LOCK".equals(toolbar.rightContainer.getTag())) {
                    toolbar.rightButton.setImageResource(R.drawable.icon_common_more_light);
                }
                toolbar.leftButton.setImageResource(R.drawable.icon_common_back_light);
                titleColor = contentColor;
            } else {
                contentColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
                titleColor = ContextCompat.getColor(getContext(), R.color.text_black_deep);
                if (!"LOCK".equals(toolbar.rightContainer.getTag())) {
                    toolbar.rightButton.setImageResource(R.drawable.icon_common_more_dark);
                }
                toolbar.leftButton.setImageResource(R.drawable.icon_common_back_dark);
            }
            toolbar.leftText.setTextColor(contentColor);
            toolbar.titleView.setTextColor(titleColor);
            toolbar.rightText.setTextColor(contentColor);
        }
        //状态栏颜色应用，未设置时使用工具栏颜色
        if (!isInFragment()) {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                int statusBgColor = statusBarBgColor;
                if (statusBgColor == -1) {
                    statusBgColor = toolbarBgColor;
                }
                if (statusBgColor != -1) {
                    AppUtils.setStatusBarColor(activity, statusBgColor);
                }
            }
        }
    }

    /**
     * 设置菜单按钮信息
     *
     * @param unAddItems 替换当前菜单的列表
     */
    public boolean setMenuItems(@NonNull final List<TitleMenuAdapter.TitleMenuItem> unAddItems) {
        // Returns false for a non-Activity context or a finishing Activity. Otherwise the work is
        // posted, and the result reflects the finishing state at call time, not whether the update
        // ran.
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return false;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the Activity may start finishing
                    // between posting and running.
                    if (activity.isFinishing()) {
                        return;
                    }
                    // The shared list is refilled in place so the popup adapter sees the new
                    // items.
                    menuItems.clear();
                    menuItems.addAll(unAddItems);
                    menuAdapter.notifyDataSetChanged();
                    //空菜单时隐藏右按钮
                    toolbar.rightContainer.setVisibility(unAddItems.size() == 0 ? GONE : VISIBLE);
                    // A single item owns the right button. It shows an icon URL through Glide,
                    // else iconRes, else text only, and the button is locked against recolouring.
                    if (menuItems.size() == 1) {
                        //单个菜单按照自定义文字或按钮显示
                        TitleMenuAdapter.TitleMenuItem item = menuItems.get(0);
                        // An iconRes of -1 means the item has no drawable resource.
                        if (!TextUtils.isEmpty(item.iconUrl)) {
                            toolbar.rightButton.setVisibility(VISIBLE);
                            Glide.with(getContext())
                                    .load(StringUtils.toSafeString((Object) item.iconUrl))
                                    .placeholder(R.drawable.icon_common_more_dark)
                                    .thumbnail(0.1f)
                                    .into(toolbar.rightButton);
                        } else if (item.iconRes != -1) {
                            toolbar.rightButton.setVisibility(VISIBLE);
                            toolbar.rightButton.setImageResource(item.iconRes);
                        } else {
                            toolbar.rightButton.setVisibility(GONE);
                        }
                        toolbar.rightText.setText(StringUtils.toSafeString((Object) item.titleText));
                        toolbar.rightContainer.setTag("LOCK");
                    } else {
                        //多个菜单按照默认“更多”显示，需要解除title按钮被锁定的状态
                        toolbar.rightButton.setVisibility(VISIBLE);
                        // Loading through Glide again into the same button replaces any icon
                        // request left from an earlier single-item menu.
                        Glide.with(getContext())
                                .load(Integer.valueOf(R.drawable.icon_common_more_dark))
                                .placeholder(R.drawable.icon_common_more_dark)
                                .thumbnail(0.1f)
                                .into(toolbar.rightButton);
                        toolbar.rightText.setText("");
                        // Clearing the tag lets applyToolbarColor pick the light or dark "more"
                        // icon again.
                        toolbar.rightContainer.setTag(null);
                    }
                }
            });
            return !activity.isFinishing();
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // The left area means back. The right area runs the one item's action directly, or opens
        // the popup when there are several. The title is forwarded only when the page registered
        // cxyClickTitleText.
        int viewId = view.getId();
        if (viewId == R.id.ll_toolbar_left) {
            //执行返回操作
            onBackPressed();
        } else if (viewId == R.id.ll_toolbar_right) {
            //判断菜单中的item数
            if (menuItems.size() == 1) {
                //直接调用js执行按钮事件
                jsBridge.callH5Function(webView, menuItems.get(0).action);
            } else if (menuItems.size() > 1) {
                //1.显示listview弹窗
                menuAdapter.notifyDataSetChanged();
                toolbar.menuPopup.show();
            }
        } else if (viewId == R.id.tv_title) {
            //触发标题栏被点击事件
            if (jsBridge.getJsApiList().contains("cxyClickTitleText")) {
                jsBridge.callH5Function(webView, "cxyClickTitleText");
            }
        }
    }

    /**
     * onBackJsResult and the delayed fallback both use this to end the wait.
     */
    public void setBackEventWaiting(boolean wait) {
        backEventWaiting = wait;
    }

    /**
     * For example, if the page registered cxyClickBack, a tap calls it and sets the wait flag. A
     * reply of true within 1000 ms keeps the page, false runs goBackOrExit, and no reply runs
     * goBackOrExit after the delay.
     */
    public void onBackPressed() {
        if (backEventWaiting) {
            return;
        }
        if (jsBridge.getJsApiList().contains("cxyClickBack")) {
            //添加handler延时，执行页面退出操作，防止h5不规范导致app无响应
            jsBridge.callH5Function(webView, "cxyClickBack");
            setBackEventWaiting(true);
            /*
             * 若在1000ms内执行了{@link #onBackJsResult(boolean)},则不会进入goBackOrExit(),
             * 若否，1000ms后执行
             */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //当前等待事件没有被响应，执行默认网页返回操作
                    if (backEventWaiting) {
                        // Runs on the handler's looper. It does nothing if onBackJsResult already
                        // cleared the flag.
                        goBackOrExit();
                    }
                }
            }, BACK_WAIT_DELAY);
        } else {
            //js中并未订阅该事件，直接执行网页返回操作
            goBackOrExit();
        }
    }

    /**
     * 执行默认的页面退出操作
     */
    public void goBackOrExit() {
        //退出界面
        if (webView != null && webView.canGoBack()) {
            //页面可回退到上一页，则先回退
            webView.goBack();
        } else {
            //执行页面默认关闭操作
            exitPage();
        }
    }

    /**
     * 退出页面
     */
    public void exitPage() {
        // A listener whose onFinish returns true handles the exit itself, and the Activity is left
        // open.
        boolean consume = false;
        if (lifecycleListener != null) {
            consume = lifecycleListener.onFinish();
        }
        if (!consume) {
            closeActivity(getContext(), keepAppAlive);
        }
    }

    /**
     * Dismisses only the dialogs from the list that are still showing.
     */
    public void dismissDialogs() {
        //关闭webview所有弹窗
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Child views are removed before destroy. Dialogs are dismissed after the WebView is gone.
     */
    public void destroy() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        dismissDialogs();
    }

    /**
     * May be called from the bridge thread, so goBackOrExit is posted to the UI thread. A true
     * answer only ends the wait, and a non-Activity context leaves navigation untouched.
     */
    public void onBackJsResult(boolean handleBack) {
        setBackEventWaiting(false);
        if (!handleBack) {
            //执行native的goBackOrExit
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goBackOrExit();
                    }
                });
            }
        }
    }

    /**
     * Guards against a toolbar that is not built yet, since the chrome client may call this during
     * loading.
     */
    public void setTitle(String title) {
        if (toolbar != null && toolbar.titleView != null) {
            toolbar.titleView.setText(title);
        }
    }

    public void setToolbarLeftTxt(String leftTxt) {
        if (toolbar != null && toolbar.leftText != null) {
            toolbar.leftText.setText(leftTxt);
        }
    }

    /**
     * Params are cached in a field because the scan result arrives later. A second scan before the
     * first result replaces them. A non-Activity context is answered at once with a null result.
     */
    public void scanQrCode(Map params) {
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            this.params = params;
            final ScanResultListener resultListener = new ScanResultListener() {
                @Override
                public void onScanResult(boolean success, String result) {
                    // Only the cached params and the result string are passed on to the bridge.
                    jsBridge.handleScanTwoDimension(CxWebView.this.params, result);
                }
            };
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        ScanActivity.startScan((Activity) context, resultListener);
                    }
                }
            });
        } else {
            jsBridge.handleScanTwoDimension(params, null);
        }
    }

    /**
     * The context must be an Activity, because the cast is unchecked. Extras already in the
     * caller's intent are kept, and only the target class is set, with request code 2201.
     */
    public void pickImage(@NonNull Intent intent) {
        Activity activity = (Activity) getContext();
        intent.setClass(activity, GetPicActivity.class);
        //调用活动启动拍照或选取图片操作
        activity.startActivityForResult(intent, 2201);
    }

    /**
     * Wraps the event in a Message so WebViewHandler handles it on its own looper thread whatever
     * thread calls this.
     */
    public void handleEvent(Event event) {
        if (eventHandler != null) {
            LogUtils.logDebug("--->", "eventReceived ： " + event.getEventId());
            Message message = eventHandler.obtainMessage();
            message.obj = event;
            eventHandler.sendMessage(message);
        }
    }

    /**
     * 构造默认的配置
     */
    private PageConfig defaultPageConfig() {
        // swipeRefresh stays null and both colours stay -1, so the first setPageConfig disables
        // pull-to-refresh unless ENABLE is given.
        PageConfig pageConfig = new PageConfig();
        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
        pageConfig.ctrlLoadingByJs = PageConfig.CtrlLoadingByJs.FALSE;
        return pageConfig;
    }

    /**
     * 构造标准的回调js代码，便于js端按照command解析数据
     */
    public String buildCallbackScript(String functionName, String pageTag, String command, int flag, String message, Object dataMap) {
        // Gson omits null map values by default, so a null message or data drops that key. With
        // functionName "onResult" the output looks like
        // javascript:onResult('{"command":"x","status":0,...}').
        Map<String, Object> nativeMap = new HashMap<>();
        nativeMap.put("commandId", pageTag);
        nativeMap.put("command", command);
        nativeMap.put("status", flag);
        nativeMap.put("message", message);
        nativeMap.put("data", dataMap);
        String data = gson.toJson(nativeMap, Map.class);
        String script = "javascript:" + functionName + "('" + data + "')";
        LogUtils.logVerbose(script);
        return script;
    }

    /**
     * 构造H5命令
     */
    public String buildJsCommand(PageState pageState) {
        // PageState fields are reused as follows: pageTag becomes commandId, url becomes command,
        // flag becomes status, title becomes message, and extra is the JS function name. A null
        // pageState gives "".
        if (pageState == null) {
            return "";
        }
        //防止data为空
        if (pageState.data == null) {
            // Replaces the caller's null data with an empty map in place, so the JSON always
            // carries "data":{}.
            pageState.data = Collections.emptyMap();
        }
        Map<String, Object> nativeMap = new HashMap<>();
        nativeMap.put("commandId", pageState.pageTag);
        nativeMap.put("command", pageState.url);
        nativeMap.put("status", pageState.flag);
        nativeMap.put("message", pageState.title);
        nativeMap.put("data", pageState.data);
        String data = gson.toJson(nativeMap, Map.class);
        String script = "javascript:" + pageState.extra + "('" + data + "')";
        LogUtils.logVerbose(script);
        return script;
    }

    /**
     * 退出当前页面
     *
     * @param context         上下文
     * @param keepProcessLive 为true时不关闭页面
     */
    public void closeActivity(Context context, boolean keepProcessLive) {
        // When keepProcessLive is true, nothing happens. Otherwise only an Activity that is not
        // already finishing is finished.
        if (keepProcessLive) {
            return;
        } else {//关闭当前页面
            if (context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Null enum fields mean "leave as is" to setPageConfig, while a colour of -1 means unset and
     * is still copied over.
     */
    public static class PageConfig implements Serializable {
        /**
         * 页面的事件tag
         */
        public String eventId;
        /**
         * 是否展示标题栏
         */
        public ToolbarStatus toolBarStatus;
        /**
         * 是否由url为loading动画赋权
         */
        public CtrlLoadingByJs ctrlLoadingByJs;
        /**
         * 可用的下拉刷新
         */
        public SwipeRefresh swipeRefresh;
        /**
         * 工具栏背景颜色
         */
        @ColorInt
        public int toolbarBgColor = -1;
        /**
         * 状态栏背景颜色
         */
        @ColorInt
        public int statusBarBgColor = -1;

        /**
         * Only SHOW makes applyToolbarColor show the title layout.
         */
        public enum ToolbarStatus {
            SHOW,//展示标题栏
            HIDE //隐藏标题栏
        }

        /**
         * TRUE makes showLoading skip the built-in overlay so page script controls loading itself.
         */
        public enum CtrlLoadingByJs {
            TRUE,
            FALSE
        }

        /**
         * Only ENABLE switches pull-to-refresh on, and null or DISABLE turn it off.
         */
        public enum SwipeRefresh {
            ENABLE,
            DISABLE
        }
    }


    /**
     * Plain holder grouping the toolbar views found in initView, plus the menu popup from
     * initMenu.
     */
    private class ToolbarViews {
        private ViewGroup titleLayout;
        private ViewGroup leftContainer;
        private TextView leftText;
        private ImageButton leftButton;
        private TextView titleView;
        private ViewGroup rightContainer;
        private TextView rightText;
        private ImageButton rightButton;
        private ListPopupWindow menuPopup;
    }

    /**
     * 处理APP内部消息
     */
    static class WebViewHandler extends Handler {
        /**
         * The handler holds the view only weakly, so messages still queued do not keep it alive.
         * Once it is collected, messages are dropped.
         */
        WeakReference<CxWebView> weakView;

        /**
         * The Handler's no-argument constructor binds to the looper of the thread running
         * initView.
         */
        public WebViewHandler(CxWebView cxWebView) {
            weakView = new WeakReference<>(cxWebView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CxWebView cxWebView = weakView.get();
            if (cxWebView == null) {
                return;
            }
            Event event;
            // A message without an object is handled as a new empty Event.
            if (msg.obj == null) {
                event = new Event();
            } else {
                event = (Event) msg.obj;
            }
            // On a network change, the current NetWorkUtils type is sent as "networkType", but
            // only to a page that registered cxyNetworkChange.
            if ("App_NetworkChanged".equals(event.getEventId())) {
                //监听网络变化
                if (cxWebView.jsBridge.getJsApiList().contains("cxyNetworkChange")) {
                    String type = NetWorkUtils.currentNetworkType.toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("networkType", type);
                    cxWebView.jsBridge.callH5Function(cxWebView.webView, "cxyNetworkChange", params);
                }
            } else {
                // Pages subscribe by registering names such as "cxyBroadcast_orderPaid". The
                // suffix is compared without case against the event id, and only the first match
                // is called.
                List<String> jsApiList = cxWebView.jsBridge.getJsApiList();
                // A null or empty API list means the page has no subscriptions, so the event is
                // ignored.
                if (jsApiList != null && jsApiList.size() > 0) {
                    for (String key : jsApiList) {
                        if (key.startsWith("cxyBroadcast_")) {
                            if (key.replace("cxyBroadcast_", "").equalsIgnoreCase(event.getEventId())) {
                                //包在这个页面的tag列表中，触发注册的事件
                                cxWebView.jsBridge.callH5Function(cxWebView.webView, key, event.getData());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
