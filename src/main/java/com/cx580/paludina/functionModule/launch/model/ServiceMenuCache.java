/*
 * Gives static access to the locally stored menus through one shared OrmCacheRepository: getMenus
 * reads every stored ServiceMenu, and saveMenus passes a non-empty list to resetAll.
 */
package com.cx580.paludina.functionModule.launch.model;

import android.support.annotation.Nullable;

import com.cx580.paludina.db.cache.OrmCacheRepository;

import java.util.List;

public class ServiceMenuCache {

    private static OrmCacheRepository<ServiceMenu> cache = new OrmCacheRepository<>();

    /**
     * 获得所有菜单
     * @return 所有菜单
     */
    public static List<ServiceMenu> getMenus() {
        return cache.queryAll(ServiceMenu.class);
    }


    /**
     * 保存菜单列表
     * @param menuList
     */
    public static void saveMenus(@Nullable List<ServiceMenu> menuList) {
        // A null or empty list returns early, so the stored menus are kept rather than cleared.
        if(menuList == null || menuList.size() < 1) {
            return;
        }

        cache.resetAll(menuList, ServiceMenu.class);
    }
}
