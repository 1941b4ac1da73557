/*
 * Serializable record for a service line whose string fields start empty rather than null.
 */
package com.cx580.paludina.functionModule.reception;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceItem implements Serializable {
    public String serviceItemsName = "";

    public String serviceItemsAmount = "";

    public String builderId = "";

    public String builderName = "";

    /**
     * Builds five items. For i from 0 to 4, the name gets i appended and the amount is i + 2,
     * giving "2" to "6"; the builder fields stay empty.
     */
    public static List<ServiceItem> getDataList() {
        List<ServiceItem> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ServiceItem item = new ServiceItem();
            item.serviceItemsName = "高级洗车服务 (技师:张三)" + i;
            item.serviceItemsAmount = "" + (i + 2);
            list.add(item);
        }
        return list;
    }
}
