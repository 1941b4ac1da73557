/*
 * Issues the settings request that AppSettingLoader.loadSettings runs on its background thread,
 * using the inherited ApiClient get call.
 */
package com.cx580.paludina.functionModule.appSetting;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

public class AppSettingService extends ApiClient {
    public static NetWorkResponse fetchSettings(){
        return get("service.app.getSettings");
    }

    public static class SettingCodes {
        public static final String defaultCode = "10";
    }
}
