/*
 * Wraps each service-item backend call as a static method over ApiClient's request, naming a
 * "tianluo.basis" API and passing either no parameters, a map, or the item itself. The response
 * comes back directly, and ServiceItemTasks calls these methods from AsyncTask background work.
 */
package com.cx580.paludina.functionModule.serviceItem;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceItemApi extends ApiClient {

    /**
     * 获取所有父项目及其子项目.
     */
    public static NetWorkResponse fetchParentItems() {
        NetWorkResponse response = request("tianluo.basis.projectList", null);
        return response;
    }

    /**
     * 更新sortNo的服务项目.
     */
    public static NetWorkResponse updateSortNo(List<ServiceItemParent> items) {
        Map<String, Object> params = new HashMap<>();
        // The whole category list goes under this single key, so each item's sortNo travels nested
        // inside its category entry.
        params.put("mchBasisProjectTypeList", items);
        NetWorkResponse response = request("tianluo.basis.updateProjectSortNO", params);
        return response;
    }

    /**
     * 新增或者编辑服务项目.
     */
    public static NetWorkResponse saveServiceItem(boolean isUpdate, ServiceItem serviceItem) {
        // Add and edit send the same ServiceItem body; only the API name chosen by isUpdate
        // differs.
        String api = isUpdate ? "tianluo.basis.updateProject" : "tianluo.basis.addProject";
        NetWorkResponse response = request(api, serviceItem);
        return response;
    }
}
