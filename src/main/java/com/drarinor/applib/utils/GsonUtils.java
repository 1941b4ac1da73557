package com.drarinor.applib.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 解析Json字符串帮组类
 *
 */
public class GsonUtils {
    /**
     * GSON instance to use for all request
     */
    public static Gson gson;

    /**
     * The shared Gson is created lazily on first use; a Gson assigned to the public field
     * beforehand is kept and returned by getGson.
     */
    private static void initGson() {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 转换成对象
     *
     * @param object
     * @param classOfT
     * @return
     */
    public static <T> T convertObject(Object object, Type classOfT) {
        initGson();
        T t = null;
        try {
            // Round-trips through JSON so fields are mapped by name, e.g. a Map into a bean. Any
            // failure is logged and gives null.
            t = fromJson(gson.toJson(object), classOfT);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return t;
    }

    /**
     * Convert JSON to Java object
     *
     * @param json     Json String
     * @param classOfT Class of T
     * @return Class Object
     */
    public static <T> T fromJson(String json, Type classOfT) {
        initGson();
        T t = null;
        try {
            // Returns null for malformed JSON or a type mismatch, and also for null or empty
            // input.
            t = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return t;
    }


    /**
     * 转换成对象
     *
     * @param object
     * @param classOfT
     * @return
     */
    public static <T> T convertObject(Object object, Class<T> classOfT) {
        initGson();
        T t = null;
        try {
            String jsonStr = gson.toJson(object);
            t = gson.fromJson(jsonStr, classOfT);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return t;
    }

    /**
     * 获取Gason
     * @return
     */
    public static Gson getGson() {
        initGson();
        return gson;
    }

}
