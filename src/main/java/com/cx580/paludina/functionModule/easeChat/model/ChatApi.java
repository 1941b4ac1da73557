/*
 * Static request wrappers for the chat service. Each method builds a parameter map and passes it,
 * with a service method name, to the inherited request call, then returns that NetWorkResponse.
 * getInfoByIm and getCustomerInfo send the identical method name and parameter.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息相关接口
 */
public class ChatApi extends ApiClient{


  //获取用户聊天列表
  public static NetWorkResponse getChatList(String userId) {
    Map<String,Object> params = new HashMap<>();
    params.put("userId",userId);
    return request("service.im.chatList", params);
  }

  /**
   * 获取会话用户信息
   */
  public static NetWorkResponse getInfoByIm(String customerImAccount) {
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("customerImAccount", customerImAccount);
    return request("service.im.getInfoByIm", parameters);
  }

  /**
   * 获取会话用户信息
   */
  public static NetWorkResponse getCustomerInfo(String customerImAccount) {
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("customerImAccount", customerImAccount);
    return request("service.im.getInfoByIm", parameters);
  }

  //    按钮配置表
  public static NetWorkResponse getIconList(String lastUpdateTime) {
    Map<String, Object> parameters = new HashMap<>();
    // The timestamp is sent under the key "updateTime".
    parameters.put("updateTime", lastUpdateTime);
    return request("service.im.getIconList", parameters);
  }

  //    判断是否是本商家的用户
  public static NetWorkResponse isMerchantCustomer(String customersImId) {
    Map<String, Object> parameters = new HashMap<>();
    // The account is trimmed through StringUtils before it is sent.
    parameters.put("customerImAccount", StringUtils.toTrimmedString((Object) customersImId));
    return request("service.im.isMerchantCustomer", parameters);
  }

  //		开始会话
  public static NetWorkResponse startChat(String customersImId, String toImId) {

    Map<String, Object> parameters = new HashMap<>();
    // The first argument goes under "imAccount" and the second under "customerImAccount".
    parameters.put("imAccount", customersImId);
    parameters.put("customerImAccount", toImId);
    return request("service.im.startChat", parameters);
  }
}
