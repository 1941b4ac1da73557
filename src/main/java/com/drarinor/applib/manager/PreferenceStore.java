/*
 * Stores and reads single Boolean, String, Integer or Long values in a private SharedPreferences
 * file reached through AppConfig.getContext(). The file name is a static field set by the subclass
 * constructor, so the static get and put use whichever name the most recently constructed subclass
 * passed in.
 */
package com.drarinor.applib.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarinor.applib.global.AppConfig;

public abstract class PreferenceStore {

    public static final String DEVICE_ID_KEY = "deviceId";

    private static String prefsName = "";

    protected PreferenceStore(String prefsName) {
        this.prefsName = prefsName;
    }

	private static SharedPreferences getPrefs() {
    return AppConfig.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * The stored type is chosen from the default's runtime class; for example, get("count", 0)
	 * reads an int, while a Float or null default is returned without reading.
	 */
	public static Object get(String key, Object defaultValue) {
		if (defaultValue instanceof Boolean) {
      return getPrefs().getBoolean(key, (Boolean)defaultValue);
		} else if (defaultValue instanceof String) {
      return getPrefs().getString(key, (String)defaultValue);
		} else if (defaultValue instanceof Integer) {
      return getPrefs().getInt(key, (Integer)defaultValue);
		} else if (defaultValue instanceof Long) {
      return getPrefs().getLong(key, (Long)defaultValue);
		} else {
			return defaultValue;
		}
	}

	/**
	 * commit() writes synchronously and returns its success flag; any other type, including null,
	 * writes nothing and returns false.
	 */
	public static boolean put (String key, Object value) {
		if (value instanceof Boolean) {
      return getPrefs().edit().putBoolean(key, (Boolean)value).commit();
		} else if (value instanceof String) {
      return getPrefs().edit().putString(key, (String)value).commit();
		} else if (value instanceof Integer) {
      return getPrefs().edit().putInt(key, (Integer)value).commit();
		} else if (value instanceof Long) {
      return getPrefs().edit().putLong(key, (Long)value).commit();
		} else {
			return false;
		}
	}

}
