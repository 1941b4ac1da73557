/*
 * Serializable holder for one service-item category and its item list, filled by Gson parsing in
 * ServiceItemTasks.
 */
package com.cx580.paludina.functionModule.serviceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceItemParent implements Serializable {

    public String projectTypeName = "";
    public List<ServiceItem> mchBasisProjectList = new ArrayList<>();

    public boolean isOpen = true;
    public String projectTypeId = "";
    public String sortNo = "";
}
