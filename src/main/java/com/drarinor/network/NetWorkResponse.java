/*
 * Parsed reply with success and token flags, an error text and untyped business data. Callers
 * convert that data to a concrete type by serializing it back to JSON with Gson and reading it as
 * the requested class or generic Type.
 */
package com.drarinor.network;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 联网回包统一类
 */
public class NetWorkResponse implements Serializable {

    public boolean isSuccess = false;
    public boolean isTokenValid = true;

    /**
     * error时, 服务器返回的错误描述
     */
    public String errorMsg = "";

    /**
     * success时, 服务器返回的业务数据(json实体类)
     */
    public Object bizData;

    /**
     * 解析单个对象数据
     */
    public <T> T getBizData(Class<T> clazz) {
        T t = null;
        Gson g = new Gson();
        try {
            // The round trip turns a map-shaped bizData into clazz; on failure the error is logged
            // and null is returned.
            t = g.fromJson(g.toJson(bizData), clazz);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return t;
    }


    /**
     * 解析list数据
     *
     * @param type    集合的类型
     * @param <T>     任何集合都行
     * @return 返回list数据
     */
    public <T> T getBizData(Type type) {
        // Pass a generic Type, such as one from a Gson TypeToken for a List, so the element types
        // survive.
        return parseCollectionsData(bizData, type);
    }

    /**
     * 解析集合数据的实际方法
     */
    public <T> T parseCollectionsData(Object obj, Type type) {
        T t = null;
        Gson g = new Gson();
        try {
            t = g.fromJson(g.toJson(obj), type);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return t;
    }

    @Override
    public String toString() {
        return "NetWorkResponse{" +
                "isSuccess=" + isSuccess +
                ", isTokenValid=" + isTokenValid +
                ", errorMsg='" + errorMsg + '\'' +
                ", bizData=" + bizData +
                '}';
    }
}
