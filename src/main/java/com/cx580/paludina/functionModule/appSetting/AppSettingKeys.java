/*
 * Names the settings the app reads and resolves them to values from the locally cached
 * AppBaseSetting rows. getSettingValue queries the cache by the modelName column. Whenever the
 * answer is empty, it asks AppSettingLoader to refresh the cache from the server in the
 * background, yet still returns an empty string to its caller. The flag methods sit on top of it
 * and treat exactly "1" as on. A setting that has not loaded yet therefore reads as off until a
 * call made after the refresh finishes.
 */
package com.cx580.paludina.functionModule.appSetting;

import android.text.TextUtils;

import com.cx580.paludina.db.cache.OrmCacheRepository;

public class AppSettingKeys {
    public static final String carBaseMessage = "carBaseMessage";
    public static final String carDetailUrl = "carDetailUrl";
    public static final String carModelUrl = "carModelUrl";
    public static final String receptionDetailUrl = "receptionDetailUrl";
    public static final String createReceptionUrl = "createReceptionUrl";
    public static final String todayReceptionUrl = "todayReceptionUrl";
    public static final String statisticalIncomeUrl= "statisticalIncomeUrl";
    public static final String activityPushUrl = "activityPushUrl";
    public static final String theOwnerDetailsUrl = "theOwnerDetailsUrl";
    public static final String activityDescUrl = "activityDescUrl";
    public static final String isHideStatistics = "isHideStatistics";
    public static final String memberDetailsUrl = "memberDetailsUrl";
    public static final String buyCardVoucherUrl = "buyCardVoucherUrl";
    public static final String patternOfPaymentUrl = "patternOfPaymentUrl";
    public static final String orderIncomeListUrl = "orderIncomeListUrl";
    public static final String rechargeUrl = "rechargeUrl";
    public static final String managementUrl = "managementUrl";
    public static final String versionDescriptionUrl = "versionDescriptionUrl";
    public static final String storePromotionUrl = "storePromotionUrl";
    public static final String saveQRCodeUrl = "saveQRCodeUrl";
    public static final String registerUrl = "registerUrl";
    public static final String statisticsUrl = "statisticsUrl";

    /**
     * Column name passed to the cache query; it must match the AppBaseSetting field name
     * modelName, or every lookup would miss.
     */
    private static final String modelNameKey = "modelName";
    /**
     * Kept private, so this flag is reachable only through isShopEditEnabled.
     */
    private static final String shopEditFunctionKey = "showShopEditFunction";
    public static final String startImageUrl = "startImageUrl";
    public static final String orderConsumeUrl = "orderConsumeUrl";
    public static final String imViolationUrl = "imViolationUrl";

    public static final String addBankCardUrl = "addBankCardUrl";
    public static final String withdrawUrl = "withdrawUrl";
    public static final String withdrawalRecordUrl = "withdrawalRecordUrl";
    public static final String shopPreviewUrl = "shopPreviewUrl";
    public static final String bindCJSAccountUrl = "bindCJSAccountUrl";
    public static final String bindCJSAccountUrlEnable = "bindCJSAccountUrlEnable";
    public static final String accountManagementUrl = "accountManagementUrl";
    public static final String shopRelease = "shopRelease";
    public static final String heXiaoRecord = "heXiaoRecord";
    public static final String channelNoOpen = "channelNoOpen";
    public static final String newChannelManagerUrl = "newChannelManagerUrl";
    public static final String setShopSuccessfulUrl = "setShopSuccessfulUrl";
    public static final String shopChannelManUrl = "shopChannelManUrl";
    public static final String queryHistoryUrl = "queryHistoryUrl";
    public static final String serviceManagementUrl = "serviceManagementUrl";
    public static final String evaManagementUrl = "evaManagementUrl";
    public static final String terraceManUrl = "terraceManUrl";
    public static final String showTerraceManFunction = "showTerraceManFunction";
    public static final String shareUrl = "shareUrl";
    public static final String gatherMoneyTwoDimensionUrl = "gatherMoneyTwoDimensionUrl";
    public static final String gatherMoneyFeeUrl = "gatherMoneyFeeUrl";
    public static final String gatherMoneyReceptionUrl = "gatherMoneyReceptionUrl";
    public static final String receptionHistoryUrl = "receptionHistoryUrl";

    /**
     * Returns an empty string, never null, when the name is null or empty, when no row matches, or
     * when the row's value is null or empty. The query runs on the calling thread.
     */
    public static String getSettingValue(String modelName) {
        String result = "";
        if (!TextUtils.isEmpty(modelName)) {
            // Takes the first row whose modelName equals the argument, so if duplicate names were
            // stored only one of them is read.
            AppBaseSetting setting = new OrmCacheRepository<AppBaseSetting>().queryFirstByField(
                    AppBaseSetting.class, modelNameKey, modelName);

            if (setting != null) {
                result = setting.getModelValue();
            }
        }
        // A missing value triggers a reload of the settings from the server
        if (TextUtils.isEmpty(result)) {
            // startLoading does nothing while a load is already running, so many misses during one
            // refresh start a single task. The refreshed value is seen only by later calls, not by
            // this one.
            AppSettingLoader.startLoading();
            // Turns a null modelValue into an empty string for callers.
            result = "";
        }
        return result;
    }

    /**
     * Any value other than exactly "1", including the empty string returned on a miss, gives
     * false; the other three flag methods work the same way.
     */
    public static boolean isShopEditEnabled(){
        return "1".equals(getSettingValue(shopEditFunctionKey));
    }

    public static boolean isBindCjsEnabled(){
        return "1".equals(getSettingValue(bindCJSAccountUrlEnable));
    }

    public static boolean isTerraceManEnabled(){
        return "1".equals(getSettingValue(showTerraceManFunction));
    }

    public static boolean isStatisticsHidden() {
        return "1".equals(getSettingValue(isHideStatistics));
    }
}
