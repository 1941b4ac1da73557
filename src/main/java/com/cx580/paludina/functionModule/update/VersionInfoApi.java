/*
 * Requests service.app.getAppNewVersionInfo with deviceType 1 and returns the response's bizData
 * cast to a string map.
 */
package com.cx580.paludina.functionModule.update;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本信息
 * */
public class VersionInfoApi extends ApiClient {
    /**
     * 获取版本信息
     * */
    public static Map<String,String> getAppVersionInfo(){
        Map<String,String> result = new HashMap<>();
        Map<String,String> params = new HashMap<>();
        params.put("deviceType","1");
        NetWorkResponse response = request("service.app.getAppNewVersionInfo",params);
        // This replaces the empty map, so a missing bizData yields null, which AppUpdateTask
        // checks for.
        result = (Map<String,String>)response.bizData;
        return result;
    }
}
