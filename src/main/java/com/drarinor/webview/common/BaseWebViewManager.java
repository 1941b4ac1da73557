/*
 * Opens web pages in one of two WebView activities and supplies helpers that those pages use.
 * Every openPage overload ends in the four-argument form. That form passes the URL through
 * replaceHost, which depends on the static testMode flag set by setTestMode. It then picks the
 * activity class from the PageType and starts it with the URL and an optional config under
 * IntentKeys extras. isApiVersionSupported reads a query parameter from the URL, and
 * appendAgentInfo extends a user-agent string with the app version. getNextIntents turns the class
 * names carried in an activity's intent into intents for follow-on pages.
 */
package com.drarinor.webview.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.webview.CommonCxWebViewActivity;
import com.drarinor.webview.JsWebViewActivity;
import com.drarinor.webview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView管理工具
 * <ul>
 * <li>普通的页面 {@link BaseWebViewManager#openPage(Context, String)}</li>
 * <li>带有参数的页面 {@link BaseWebViewManager#openPage(Context, String, CxWebView.PageConfig)}</li>
 * </ul>
 */
public class BaseWebViewManager {
    /**
     * Chooses the target activity in the four-argument openPage. Only IM_PAGE changes it; COMMON
     * and PUSH_SUPPORT both open the common activity.
     */
    public enum PageType {
        /**
         * 一般页面
         */
        COMMON,
        PUSH_SUPPORT,
        IM_PAGE
    }

    private static final String TAG = "BaseWebViewManager";

    /**
     * Process-wide switch read by replaceHost. It stays false until setTestMode is called, so URLs
     * pass through unchanged by default.
     */
    private static boolean testMode = false;

    /**
     * 一般页面
     */
    public static void openPage(@NonNull Context context, String url) {
        // Delegates with no page config and COMMON type, so the intent carries only the URL extra.
        openPage(context, url, null, PageType.COMMON);
    }

    /**
     * 一般页面
     */
    public static void openPage(@NonNull Context context, String url, CxWebView.PageConfig config) {
        openPage(context, url, config, PageType.COMMON);
    }

    /**
     * The flag is static, so it affects every later openPage call in the process, not one page.
     */
    public static void setTestMode(boolean b) {
        testMode = b;
    }

    /**
     * Rewrites only when testMode is on and the URL contains the production prefix. The whole
     * prefix, scheme and port included, is swapped, and every occurrence is replaced. With
     * testMode on, a null url throws from contains.
     */
    public static String replaceHost(String url) {
        if (testMode) {
            final String prodHost = "https://merchantgw.app.example:5085";
            final String testHost = "https://pre.app.example:55088";
            if (url.contains(prodHost)) {
                url = url.replace(prodHost, testHost);
            }
        }
        return url;
    }

    /**
     * 打开WebView
     */
    public static void openPage(@NonNull Context context, String url, CxWebView.PageConfig config, PageType type) {
        // The host is rewritten before the intent is built, so the activity only ever receives the
        // possibly rewritten URL.
        url = replaceHost(url);
        Class pageClass = CommonCxWebViewActivity.class;
        // Only IM_PAGE overrides the default; every other type falls to default and keeps the
        // common activity.
        switch (type) {
            case IM_PAGE: {
                pageClass = JsWebViewActivity.class;
            }
            break;
            default:
                break;
        }

        Intent intent = new Intent(context, pageClass);
        intent.putExtra(IntentKeys.URL_KEY, url);
        // The config extra is left out when null, so the receiving activity must handle its
        // absence.
        if (config != null) {
            intent.putExtra(IntentKeys.PAGE_CONFIG_KEY, config);
        }
        context.startActivity(intent);
    }

    /**
     * 判断是否为api3.0及以上；url为空或解析出错时视为支持
     */
    public static boolean isApiVersionSupported(String url) {
        // A null or empty URL counts as supported, the same answer as the parse-failure fallback
        // below.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        try {
            Uri uri = Uri.parse(url);
            String apiVersion = uri.getQueryParameter(JsBridgeConstants.API_VERSION_KEY);
            // A missing or non-numeric parameter falls back to -1 and fails the check. For
            // example, api_version=3 gives 3.0 and returns true, while api_version=2.5 returns
            // false.
            double v = CastUtils.castDouble(apiVersion, -1);
            return v >= 3.0;
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            return true;
        }
    }

    /**
     * 拼接userangent
     */
    public static String appendAgentInfo(Context context, String userAgent) {
        String versionName = AppUtils.getVersionName(context);
        // The suffix comes from a string resource formatted with the version name and is appended
        // directly, so any separator must be inside that resource. A null userAgent becomes the
        // text "null" by Java string concatenation.
        userAgent = userAgent + context.getString(R.string.webview_private_agent, versionName);
        return userAgent;
    }

    /**
     * 根据Intent中传入的页面全名称，创建后续页面的Intent
     */
    public static Intent[] getNextIntents(Activity activity) {
        // A null or finishing activity yields an empty array rather than null, so callers can use
        // the result without a null check.
        if (activity == null || activity.isFinishing()) {
            return new Intent[0];
        }
        Intent intent = activity.getIntent();
        List<String> activityList = new ArrayList<>();
        // Names are copied only when the extra exists; empty names are skipped in the loop below.
        if (intent.hasExtra(IntentKeys.NEXT_ACTIVITY_NAME_KEY)) {
            ArrayList<String> list = intent.getStringArrayListExtra(IntentKeys.NEXT_ACTIVITY_NAME_KEY);
            activityList.addAll(list);
        }
        if (activityList.size() > 0) {
            List<Class<Activity>> nextActivities = new ArrayList<>();
            for (String nextActivityName : activityList) {
                if (!TextUtils.isEmpty(nextActivityName)) {
                    Class<Activity> activityClass;
                    try {
                        // Class.forName needs the fully qualified name. A name that cannot be
                        // found shows a toast and is skipped instead of aborting, so the result
                        // can be shorter than the list. For example, [valid, "", unknown] yields
                        // one intent.
                        activityClass = (Class<Activity>) Class.forName(nextActivityName);
                        if (activityClass != null) {
                            nextActivities.add(activityClass);
                        }
                    } catch (ClassNotFoundException e) {
                        ToastUtils.showToastQuick("页面传递出错，请提供页面全名称，含包名");
                    }
                }
            }
            // The array is sized from the resolved classes, and the input order is kept.
            Intent[] intents = new Intent[nextActivities.size()];
            for (int i = 0; i < intents.length; i++) {
                Intent intentOther = createIntent(activity, intent, nextActivities.get(i));
                intents[i] = intentOther;
            }
            return intents;
        } else {
            return new Intent[0];
        }
    }

    /**
     * 根据 Activity 与 Intent 创建一个新的 Intent
     *
     * @param activity 原页面Activity
     * @param intent   原页面Intent
     * @param nextCls  需要跳到的页面的Class
     * @return 新的 Intent
     */
    private static Intent createIntent(Activity activity, Intent intent, Class<Activity> nextCls) {
        // The original intent is passed in but not read, so the new intent carries no extras from
        // it, only the target class.
        return new Intent(activity, nextCls);
    }
}
