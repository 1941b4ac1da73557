/*
 * Turns an object's public instance fields, inherited ones included, into a name-to-value map.
 * Static fields and fields holding null are left out, and a null bean gives an empty map.
 */
package com.drarinor.applib.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * A bean's public instance fields as a map of request parameters (null fields left out).
 */
public class BeanUtils {

    public static Map<String, Object> toMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        if (bean == null) {
            return map;
        }
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(bean);
                if (value != null) {
                    map.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is logged and skipped, so the map still holds the
                // other fields.
                LogUtils.logError("BeanUtils", e);
            }
        }
        return map;
    }
}
