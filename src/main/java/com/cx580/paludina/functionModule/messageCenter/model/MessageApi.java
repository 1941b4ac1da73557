/*
 * Static calls that pass a service name, and null in place of parameters, to the inherited request
 * helper and return its response unchanged.
 */
package com.cx580.paludina.functionModule.messageCenter.model;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

public class MessageApi extends ApiClient {
    public static NetWorkResponse getMessageList() {
        return request("service.get.messageList", null);
    }

    public static NetWorkResponse updateMessageInfo() {
        return request("service.update.messageInfo", null);
    }
}
