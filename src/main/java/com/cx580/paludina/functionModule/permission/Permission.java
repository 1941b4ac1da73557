/*
 * Serializable holder for one permission entry: a name, a key, a description and an id. Each field
 * starts as an empty string rather than null.
 */
package com.cx580.paludina.functionModule.permission;

import java.io.Serializable;

public class Permission implements Serializable {

    public String permissionName = ""; // 权限名称
    /**
     * PermissionManager.hasPermission calls equals on this field to match a requested key, so it
     * must not be null when the list is searched.
     */
    public String permissionKey = ""; // 权限关键字
    public String permissionDesc = ""; // 权限描述
    public String permissionId = ""; // 权限id


    @Override
    public String toString() {
        return "Permission{" +
                "permissionName='" + permissionName + '\'' +
                ", permissionKey='" + permissionKey + '\'' +
                ", permissionDesc='" + permissionDesc + '\'' +
                ", permissionId='" + permissionId + '\'' +
                '}';
    }
}
