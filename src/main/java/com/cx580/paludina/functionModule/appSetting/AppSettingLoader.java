/*
 * Downloads the app settings in the background, replaces the local AppBaseSetting cache with them,
 * then notifies registered listeners on the UI thread. The static loading flag and listener list
 * are shared by all instances. onPreExecute sets the flag; doInBackground fetches, parses and
 * stores. onPostExecute calls each listener, clears the list and drops the flag so that
 * startLoading can begin a new load. A failed or unparsable response yields an empty list, which
 * leaves the cache unchanged but still notifies listeners.
 */
package com.cx580.paludina.functionModule.appSetting;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cx580.paludina.db.cache.OrmCacheRepository;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.network.NetWorkResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppSettingLoader extends AsyncTask<String, Void, List<AppBaseSetting>> {
    public static final String dataKey = "data";
    /**
     * Keys read from each item map of the settingList array in the response.
     */
    public static String modelValueKey = "modelValue";
    public static String eventIdKey = "eventId";
    public static String modelNameKey = "modelName";
    public static String settingListKey = "settingList";
    public static boolean loading = false;
    /**
     * Listeners hear only the next finished load; notifyListeners empties the list afterwards, so
     * a listener must be added again to hear a later load.
     */
    private static List<SettingListener> listeners = new ArrayList<>();

    public static void addListener(SettingListener settingListener){
        if(settingListener != null) {
            listeners.add(settingListener);
        }
    }

    @Override
    protected void onPreExecute() {
        // Set on the UI thread before the background work starts, so a startLoading call made
        // meanwhile sees it and skips.
        loading = true;
        super.onPreExecute();
    }

    @Override
    protected List<AppBaseSetting> doInBackground(String... params) {
        List<AppBaseSetting> settings = loadSettings(params);
        return settings;
    }

    protected List<AppBaseSetting> loadSettings(String... params) {
        NetWorkResponse response = AppSettingService.fetchSettings();
        List<AppBaseSetting> ret = parseSettings(response);

        // Only a non-empty result replaces the cache, so a failed request keeps the previous
        // settings instead of wiping them.
        if (ret.size() > 0) {
            OrmCacheRepository<AppBaseSetting> appSettingRepository = new OrmCacheRepository<AppBaseSetting>();
            appSettingRepository.resetAll(ret, AppBaseSetting.class);
        }
        return ret;
    }



    @Override
    protected void onPostExecute(List<AppBaseSetting> settings) {
        notifyListeners(settings);
    }

    protected void notifyListeners(List<AppBaseSetting> settings){
        for(SettingListener listener : listeners){
            listener.onSettingsLoaded(settings);
        }
        listeners.clear();
        // Cleared only after the listeners have run, so a startLoading call made from inside a
        // listener is still skipped.
        loading = false;
        super.onPostExecute(settings);
    }

    @NonNull
    private List<AppBaseSetting> parseSettings(NetWorkResponse response) {
        List<AppBaseSetting> ret = new ArrayList<AppBaseSetting>();

        // Any exception stops parsing; it is logged and the items added so far are returned.
        // Examples are a missing settingList, which makes the loop dereference null, or an item of
        // an unexpected type.
        try {
            if (response.isSuccess) {
                Map resultMap = (Map) response.bizData;
                List<Map<String, Object>> settings = (List<Map<String, Object>>) resultMap.get(settingListKey);
                for (Map<String, Object> item : settings) {
                    // Absent fields become empty strings, and non-string values are stored through
                    // their toString.
                    String eventId = item.get(eventIdKey) == null ? "" : item.get(eventIdKey).toString();
                    String modelName = item.get(modelNameKey) == null ? "" : item.get(modelNameKey).toString();
                    String modelValue = item.get(modelValueKey) == null ? "" : item.get(modelValueKey).toString();

                    AppBaseSetting setting = new AppBaseSetting();
                    setting.setModelName(modelName);
                    setting.setModelValue(modelValue);
                    setting.setEventId(eventId);
                    ret.add(setting);
                }
            }
        } catch (Exception ex) {
            LogUtils.logError(ex.getMessage());
        }

        return ret;
    }

    public static void startLoading() {
        if(!loading) {
            new AppSettingLoader().execute();
        }
    }

    /**
     * The listener goes into the shared static list, so it hears whichever load finishes next, not
     * only this instance's.
     */
    public AppSettingLoader(@Nullable SettingListener listener){
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public AppSettingLoader(){

    }

    public interface SettingListener{
        void onSettingsLoaded(List<AppBaseSetting> appBaseSettings);
    }
}
