/*
 * Two static calls, each passing a service name and a parameter map to the inherited request
 * method. Both return the raw NetWorkResponse, which PermissionLoader parses on its background
 * thread.
 */
package com.cx580.paludina.functionModule.permission;

import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

public class PermissionApi extends ApiClient {

    /**
     * 根据本地角色id获取角色权限列表
     */
    public static NetWorkResponse getRolePermissions() {
        Map params = new HashMap<>();
        // The role id comes from the current user session, so a user must be logged in before this
        // is called.
        params.put("roleId", UserSession.getCurrentUser().getRoleId());

        NetWorkResponse res = request("service.tianluo.role.findPermission", params);
        return res;
    }

    /**
     * 获取接口权限列表
     */
    public static NetWorkResponse getAllPermissions() {
        Map params = null;
        NetWorkResponse res = request("service.app.permissions", params);
        return res;
    }

}
