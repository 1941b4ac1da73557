/*
 * Wraps the Umeng MobclickAgent analytics calls used by activities and pages. Each page and
 * activity lifecycle method first checks the umeng_statistic_enable string resource, which is read
 * again on every call. initAnalytics, disableDebugMode and the event-tracking methods do not check
 * it.
 */
package com.cx580.paludina.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.drarinor.applib.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsHelper {
    public static boolean isStatisticsEnabled(){
        // Boolean.valueOf gives true only for "true", ignoring case; any other text, including an
        // empty string, means disabled.
        return Boolean.valueOf(MainApplication.getStringRes(R.string.umeng_statistic_enable));
    }

    public static void disableDebugMode(){
        MobclickAgent.setDebugMode(false);
    }

    public static void initAnalytics(Context context){
        // Configures the agent with the app key and the channel read from the UMENG_CHANNEL
        // meta-data.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", AppUtils.getMetaData("UMENG_CHANNEL")));
    }

    /**
     * Starts the page before resuming the activity; onPausePage mirrors this order, ending the
     * page before pausing.
     */
    public static void onResumePage(Activity activity, String pageName){
        if(isStatisticsEnabled()) {
            MobclickAgent.onPageStart(pageName);
            MobclickAgent.onResume(activity);
        }
    }

    public static void onPausePage(Activity activity, String pageName){
        if(isStatisticsEnabled()) {
            MobclickAgent.onPageEnd(pageName);
            MobclickAgent.onPause(activity);
        }
    }

    public static void onActivityResume(Activity activity){
        if(isStatisticsEnabled()) {
            MobclickAgent.onResume(activity);
        }
    }

    public static void onActivityPause(Activity activity){
        if(isStatisticsEnabled()) {
            MobclickAgent.onPause(activity);
        }
    }

    public static void onPageStart(String pageName){
        if(isStatisticsEnabled()) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public static void onPageEnd(String pageName){
        if(isStatisticsEnabled()) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public static void trackEventByResId(int resourceId) {
        trackEvent(MainApplication.getStringRes(resourceId));
    }

    public static void trackEvent(String eventId) {
        // Null or empty ids are dropped, for example when trackEventByResId resolves to an empty
        // string resource.
        if (!TextUtils.isEmpty(eventId)) {
            MobclickAgent.onEvent(MainApplication.getInstance(), eventId);
        }
    }
}
