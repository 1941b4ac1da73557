/*
 * Builds the ticket validity request. checkTicket puts the code under "ticketNumber", sends it as
 * "service.order.validity" through the inherited request call, and returns that response.
 */
package com.cx580.paludina.functionModule.scan;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 消费码 或 订单检验
 */
public class TicketVerifyApi extends ApiClient {

    /**
     * 查询核销码对应的订单编号
     *
     * @param ticketNumber 核销码
     */
    public static NetWorkResponse checkTicket(String ticketNumber) {
        Map param = new HashMap();
        param.put("ticketNumber", ticketNumber);
        return request("service.order.validity", param);
    }

}
