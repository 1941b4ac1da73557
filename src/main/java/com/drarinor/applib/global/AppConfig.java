/*
 * Holds process-wide configuration that is supplied once through init: the provider, the
 * Application it returns, and an enabled flag. isEnabled and getContext throw a RuntimeException
 * until init has run, so init has to be called first, which the existing comments place in
 * Application.onCreate.
 */
package com.drarinor.applib.global;

import android.app.Application;
import android.content.Context;

/**
 * <p>描述：Config模块</p>
 */
public class AppConfig {

    private static final String NOT_SYNCED_MESSAGE =
            "配置未同步！请先在引用项目Application.onCreate()中调Config.configSync进行同步配置";

    private static ConfigProvider provider;
    /**
     * The default of true is never visible to callers, because isEnabled throws before init, and
     * init overwrites it with the provider's value.
     */
    private static boolean enabled = true;  //配置是否可用
    private static Context appContext;

    /**
     * 同步配置,建议放在启动类中的Application.onCreate()中，并且尽早执行,Config方法必须同步成功后才能使用
     *
     * @param configProvider 提供Config需要的配置的实例
     */
    public static void init(ConfigProvider configProvider){
        // A null provider makes this call throw. Calling init again replaces all three values.
        provider = configProvider;
        appContext = provider.getApplication();
        enabled = provider.isEnabled();
    }


    /***
     * 判断配置是否可用,这里一般不调用
     */
    public static boolean isEnabled(){
        // The check is on provider, not on the stored values, so once init has run, getContext
        // returns whatever getApplication returned, even null.
        if (provider == null) {
            throw new RuntimeException(NOT_SYNCED_MESSAGE);
        }
        return enabled;
    }


    /**
     * 获取同步的Application
     * @return app
     */
    public static Context getContext(){
        if (provider == null) {
            throw new RuntimeException(NOT_SYNCED_MESSAGE);
        }
        return appContext;
    }

    /**
     * 提供Config需要的配置的实例
     */
    public interface ConfigProvider {
        /**
         * 提供ApplicationContext
         *
         * @return APP
         */
        Application getApplication();

        /**
         * 提供是否启用Config
         *
         * @return 是否启用
         */
        boolean isEnabled();

    }

}
