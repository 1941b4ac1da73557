/*
 * Keeps the function-permission list in a static field and mirrors it as JSON in AppPreferences
 * under "permissionList". hasPermission reloads from preferences when the in-memory list is empty.
 * It grants every key when no list is available and otherwise searches by key, toasting a message
 * on denial. The merchant permission type is held in memory only. The list methods are
 * synchronized on the class, but the merchant-type methods are not.
 */
package com.cx580.paludina.functionModule.permission;

import com.cx580.paludina.prefs.AppPreferences;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * Keys passed to hasPermission. When a list is loaded, a key is granted only if it equals some
     * entry's permissionKey exactly, including case.
     */
    public static final String TODAY_RECEPTION = "todayReception";
    public static final String PAY_MENT = "payMent";
    public static final String VERIFY = "verify";
    public static final String ONLINE_SALE = "onlineSale";
    public static final String SMS_MARKETING = "smsMarketing";
    public static final String GOODS_MANAGE = "goodsManage";
    public static final String MAINTAIN_INFO = "maintainInfo";
    public static final String OE_CODE = "OECode";
    public static final String BASIC_MANAGE = "basicManage";
    /**
     * Toast text that hasPermission shows on each denial.
     */
    public static final String NO_PERMISSION_TOAST = "无权限使用该功能";
    public static final String VIEW_MESSAGE = "viewMessage";
    public static final String WASH_CARD_MANAGE = "washCardManage";
    public static final String SERVICE_MANAGE = "serviceManage";
    public static final String PACKAGE_MANAGE = "packageManage";
    public static final String MARKETING_TOOL = "marketingTool";
    public static final String ACCOUNT_MANAGE = "accountManage";
    public static final String USER_MANAGE = "userManage";
    public static final String CAR_MANAGE = "carManage";
    public static final String BASIC_SERVICE_MANAGE = "basicServiceManage";
    public static final String MEMBER_TYPE = "memberType";
    public static final String PAYMENT_MANAGE = "paymentManage";
    public static final String VIEW_VIOLATION = "viewViolation";
    public static final String VIOLATION_MANAGE = "violationManage";
    public static final String VIOLATION_AGENCY = "violationAgency";
    public static final String VIEW_CHANNEL = "viewChannel";
    public static final String VIEW_CUSTOMER = "viewCustomer";
    public static final String TODAY_INCOME = "todayIncome";
    public static final String VIEW_STATISTIC = "viewStatistic";
    public static final String MANAGE_MENT = "manageMent";
    public static final String SHOP_SETTING = "shopSetting";
    public static final String CUSTOMER_REPLY = "customerReply";
    public static final String CARD_COOPERATION = "cardCooperation";
    public static final String VIOLATION_AGENCY_BINDING = "violationAgencyBinding";
    public static final String SETTING = "setting";
    public static final String ONLINE_PROMOTION = "onlinePromotion";
    public static final String RECEPTION_CAR = "receptionCar";

    /**
     * Shared by all callers, and replaced outright by the deserialized list inside hasPermission.
     */
    private static List<Permission> permissionList = new ArrayList<Permission>();

    /**
     * 保存更新后的权限列表
     */
    public static synchronized void savePermissions(List<Permission> permissionList) {
        if (permissionList == null) {
            return;
        }

        // The parameter shadows the field, hence the class qualifier. clear plus addAll copies the
        // elements into the shared list, so later changes to the caller's list do not affect it.
        PermissionManager.permissionList.clear();
        PermissionManager.permissionList.addAll(permissionList);
        // Persisting the JSON lets hasPermission restore the list after the in-memory copy is
        // lost, for example in a new process.
        AppPreferences.putValue("permissionList", (Object) GsonUtils.getGson().toJson(permissionList));
    }

    /**
     * 清空已有的权限
     */
    public static synchronized void clearPermissions() {
        permissionList.clear();
        // Clears both the memory copy and the persisted copy, so hasPermission cannot restore the
        // old list from preferences.
        AppPreferences.putValue("permissionList", (Object) "");
    }

    /**
     * 判断接口中是否存在指定权限，权限列表为空时视为有权限
     *
     * @param permissionKey permission 唯一标识
     * @return true 则有权限
     */
    public static synchronized boolean hasPermission(String permissionKey) {
        boolean bool = true;

        // 先在缓存中尝试加载一遍
        if (permissionList.size() < 1) {
            String json = (String) AppPreferences.getValue("permissionList", (Object) "");
            permissionList = (List<Permission>) GsonUtils.fromJson(json, new TypeToken<List<Permission>>() {
            }.getType());
        }

        // Parsing can yield null, for example on unreadable JSON, and the later size check needs a
        // list.
        if (permissionList == null) {
            permissionList = new ArrayList<Permission>();
        }

        // An empty list, or one whose first entry is null, grants everything. With
        // [{permissionKey:"verify"}], hasPermission(VERIFY) is true and hasPermission(OE_CODE) is
        // false.
        if (permissionList.size() > 0 && permissionList.get(0) != null) {
            bool = false;
            for (Permission permission : permissionList) {
                if (permission != null && permission.permissionKey.equals(permissionKey)) {
                    bool = true;
                    break;
                }
            }
        }

        // Every denial shows the toast, even when a caller is only checking access and not acting
        // on it.
        if (!bool) {
            ToastUtils.showToastQuick(NO_PERMISSION_TOAST);
        }

        return bool;
    }


    /**
     * Set by PermissionLoader from the server response and not persisted, so it is empty again
     * after a restart until permissions are reloaded.
     */
    private static String mchPermission = "";

    public static boolean isMchPermissionType() {
        // Only the exact string "2" counts; calling equals on the literal makes a null value
        // return false.
        return "2".equals(mchPermission);
    }

    public static void setMchPermission(String mchPermission) {
        PermissionManager.mchPermission = mchPermission;
    }

    public static void clearMchPermission() {
        mchPermission = "";
    }

}
