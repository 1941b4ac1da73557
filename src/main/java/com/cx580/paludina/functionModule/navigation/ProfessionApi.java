/*
 * Sends the getH5Token request with the telephone as its only parameter; H5TokenLoader calls it
 * from a background thread and reads h5Token from the reply.
 */
package com.cx580.paludina.functionModule.navigation;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

public class ProfessionApi extends ApiClient{
    public static NetWorkResponse getH5Token(String telephone){
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("telephone", telephone);
        return request("service.profession.getH5Token", paramMap);
    }
}
