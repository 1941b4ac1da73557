package com.drarinor.applib.utils;

import android.app.Activity;

import java.lang.ref.Reference;

/**
 * Whether a weakly or softly held object is still there (and, for an Activity, not finishing).
 */
public class WeakRefUtils {

    public static boolean isAlive(Reference<?> reference) {
        if (reference == null) {
            return false;
        }
        Object value = reference.get();
        if (value instanceof Activity) {
            return AppUtils.isActivityAlive((Activity) value);
        }
        return value != null;
    }
}
