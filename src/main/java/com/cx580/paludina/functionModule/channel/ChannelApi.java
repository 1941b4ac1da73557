/*
 * Static helpers that send the two channel service calls through the inherited request method,
 * each with no parameters, and return the raw network response.
 */
package com.cx580.paludina.functionModule.channel;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

public class ChannelApi extends ApiClient {

    public static NetWorkResponse getShopChannelStatus() {
        return request("service.channel.getShopChannelStatus", null);
    }

    public static NetWorkResponse getChannelList() {
        return request("service.channel.list", null);
    }
}
