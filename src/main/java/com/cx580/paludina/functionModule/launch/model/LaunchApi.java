/*
 * Wraps the server calls for menus, management statistics, report counts, Excel export and push
 * binding. Each static method names a remote service and passes one parameter object, a map or a
 * user object, to the inherited request, returning its NetWorkResponse unchanged.
 */
package com.cx580.paludina.functionModule.launch.model;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

public class LaunchApi extends ApiClient {

    /**
     * 获取菜单列表
     *
     * @param lastRequestTime 上次请求的时间
     * @return 网络请求结果
     */
    public static NetWorkResponse fetchMenuList(String lastRequestTime) {
        // 请求菜单
        Map<String, Object> params = new HashMap<>();
        // The caller's last request time goes under the key updateTime; HashMap accepts null, so a
        // null time is sent in the map as it is.
        params.put("updateTime", lastRequestTime);
        return request("service.app.menuList", params);
    }

    /**
     * 获取管理统计信息
     * @return 网络请求结果
     */
    public static NetWorkResponse fetchManageTotal() {
        // No parameters are sent; the null is cast to Object so that it binds as the parameter
        // object.
        return request("service.get.manageTotal", (Object) null);
    }

    /**
     * 获取接待报表数量
     * @return 网络请求结果
     */
    public static NetWorkResponse fetchReportCount() {
        return request("tianluo.reception.findReportCount", (Object) null);
    }

    /**
     * 导出统计Excel
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 网络请求结果
     */
    public static NetWorkResponse exportCountExcel(String startTime, String endTime){
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return request("tianluo.count.excel.export", params);
    }


    /**
     * 绑定小米push
     *
     * @param cxMiUser 用户对象
     */
    public static NetWorkResponse bindXiaoMiPush(CxMiUser cxMiUser) {
        // Unlike the other calls, the user object itself is the parameter object rather than a
        // map.
        return request("service.app.bindXiaoMiPushParams", cxMiUser);
    }

}
