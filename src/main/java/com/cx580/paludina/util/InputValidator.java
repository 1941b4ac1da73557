/*
 * Static checks on user input formats and on whole sets of input fields, plus a global click
 * throttle and small string and locale helpers. The methods stand alone apart from isEqualTrimmed,
 * which builds on toTrimmedString; isThrottled is the only one with shared state, a timestamp
 * guarded by the class lock.
 */
package com.cx580.paludina.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drarinor.applib.utils.EmailValidator;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.widget.EditTextCheckable;

import java.util.Locale;

/**
 * 校验
 */
public class InputValidator {
    protected static final String TAG = "a";

    private static long lastActionTime;
    /**
     * Window in milliseconds within which isThrottled rejects a repeat action.
     */
    private static long minIntervalMillis = 600; //应用内部的点击间隔，小于此间隔不再响应

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_DOUBLE = 2;
    public static final int TYPE_MAX_LENGTH = 12;

    /**
     * 检查是否为手机号
     */
    public static boolean isMobilePhone(String str) {
        // Accepts exactly eleven digits starting with 1: a 1 followed by ten digits passes, while
        // ten digits or a leading 2 fail.
        if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {
            return false;
        }
        String regex = "^1{1}" + "\\d{10}$";
        return str.matches(regex);
    }

    /**
     * 检查短码
     */
    public static boolean isShortCode(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        // Length is measured after trimming, so four to six characters of any kind pass; " 12a4 "
        // counts as four.
        if (str.trim().length() >= 4 && str.trim().length() <= 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查密码长度
     */
    public static boolean isPasswordLength(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        // Same trimmed-length rule, with bounds six and twenty-five inclusive.
        if (str.trim().length() >= 6 && str.trim().length() <= 25) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查电话号码格式
     */
    public static boolean isPhoneFormatValid(String phoneString) {
        return StringUtils.isPhoneNumber(phoneString);
    }

    /**
     * 判断邮箱是否合法
     */
    public static boolean isEmailValid(String sEmail) {
        sEmail = StringUtils.toSafeString(sEmail);
        EmailValidator isvali = new EmailValidator();
        return isvali.isValid(sEmail);
    }

    public static boolean isChineseName(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        // Length is checked on the untrimmed string: two to twelve characters, each in the range
        // U+4E00 to U+9FBB, so any space or Latin letter fails.
        if (str.length() < 2 || str.length() > 12) {
            return false;
        } else {
            String regex = "[\\u4E00-\\u9FBB]+";
            return str.matches(regex);
        }
    }

    /**
     * 应用内部的点击过滤，小于间隔的不响应
     */
    public synchronized static boolean isThrottled() {
        // Only accepted calls update lastActionTime, so the window counts from the last action let
        // through: with 600 ms, calls at 1000 and 1500 ms give false then true, and a call at 1700
        // gives false again.
        long now = System.currentTimeMillis();
        if (now - lastActionTime < minIntervalMillis)
            return true;
        lastActionTime = now;
        return false;
    }

    /**
     * 将值转化为去掉两端空格的字符串
     */
    public static String toTrimmedString(Object str) {
        // Null and a string equal to "null" both give an empty string; any other object becomes
        // its trimmed toString.
        if (str == null || "null".equals(str))
            return "";
        return str.toString().trim();
    }

    /**
     * 忽略第一个字符串两端空格后比较两个字符串
     */
    public static boolean isEqualTrimmed(String str1, String str2) {
        String s1 = toTrimmedString(str1);
        return s1.equals(str2);
    }

    /**
     * 设置应用语言
     */
    public static void setAppLocale(Context context, @NonNull Locale locale) {
        try {
            android.content.res.Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Both the JVM default locale and the resource configuration change, so formatting and
            // resource lookups follow the new language; failures are only logged.
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config, dm);
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
        }
    }

    /**
     * 去除空格
     */
    public static String removeSpaces(String str) {
        // Removes only the space character, not tabs or other whitespace; a null argument throws.
        return str.replace(" ", "");
    }

    /**
     * 检查输入框是否为空 是否合法
     */
    public static boolean validateAll(EditTextCheckable... input) {
        // Fields are checked in order, and the first one blank after trimming or failing
        // checkValid is marked invalid, focused and reset before false is returned, so later
        // fields go unchecked; no fields gives true.
        if (input.length > 0) {
            for (int i = 0; i < input.length; i++) {
                if (TextUtils.isEmpty(input[i].getText().toString().trim()) || !input[i].checkValid()) {
                    input[i].setValid(false);
                    // 请求焦点
                    input[i].requestFocus();
                    // 重新设置标志位
                    input[i].resetFlag();
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
