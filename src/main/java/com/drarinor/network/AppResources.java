/*
 * Exposes the generated string resource id for the app name through a nested constant holder.
 */
package com.drarinor.network;

/**
 * 访问资源的统一入口
 */
public final class AppResources {

    private AppResources() {

    }

    /**
     * 字符串
     */
    public static final class Strings {
        private Strings() {

        }
        public static final int app_name = R.string.app_name;

    }

}
