/*
 * Wraps the activity service calls: each method puts its arguments into a string map and hands it
 * to the inherited request method together with a service method name, then returns the
 * NetWorkResponse it gets back. Adding an activity sends the model object itself, and the template
 * list uses the inherited get with no parameters.
 */
package com.cx580.paludina.functionModule.huoDong.model;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动有关的网络请求
 */
public class HuoDongModelApi extends ApiClient {

    /**
     * 活动列表
     */
    public static NetWorkResponse listMchActivities(String activityStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("activityStatus", activityStatus);
        return request("service.mchActivity.list", params);
    }

    /**
     * 获取活动详情
     */
    public static NetWorkResponse getActivityById(String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", activityId);
        return request("service.activity.view", params);
    }

    /**
     * 更新活动状态
     */
    public static NetWorkResponse updateActivityStatus(String activityId, String activityStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("id", activityId);
        params.put("activityStatus", activityStatus);
        return request("service.activity.editStatus", params);
    }

    /**
     * 新增活动
     */
    public static NetWorkResponse addActivity(HuoDongModel activity) {
        // A null activity yields a fresh NetWorkResponse without calling request.
        if(activity == null) {
            return new NetWorkResponse();
        }
        // The whole model is passed instead of a parameter map.
        return request("service.activity.add", activity);
    }

    /**
     * 活动模板列表
     */
    public static NetWorkResponse listActivityModels() {
        // The template list takes no parameters, so it uses get rather than request.
        return get("service.activityModel.list");
    }

}
