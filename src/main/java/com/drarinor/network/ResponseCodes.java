/*
 * Classifies server response codes by comparing them with four codes from ServerConfig; the int
 * overloads compare the decimal text, so isSuccess(0) checks against "0".
 */
package com.drarinor.network;

import com.drarinor.network.config.ServerConfig;

/**
 * 服务器返回的状态码
 */
public class ResponseCodes {

    /**
     * Static final fields are read once at class initialisation, so later ServerConfig changes are
     * not seen here.
     */
    private static final String OK_CODE = ServerConfig.getPrimaryCode();
    private static final String SUCCESS_CODE = ServerConfig.getSecondaryCode();
    private static final String TOKEN_INVALID_CODE = ServerConfig.getTertiaryCode();
    private static final String NETWORK_ERROR_CODE = ServerConfig.getQuaternaryCode();

    public static boolean isOk(String code) {
        // Calling equals on the constant makes a null code return false instead of throwing.
        return OK_CODE.equals(code);
    }

    public static boolean isOk(int code) {
        return isOk("" + code);
    }

    /**
     * 成功
     */
    public static boolean isSuccess(String code) {
        return SUCCESS_CODE.equals(code);
    }


    /**
     * 成功
     */
    public static boolean isSuccess(int code) {
        return isSuccess("" + code);
    }

    /**
     * session失效
     */
    public static boolean isTokenInvalid(String code) {
        return TOKEN_INVALID_CODE.equals(code);
    }

    /**
     * session失效
     */
    public static boolean isTokenInvalid(int code) {
        return isTokenInvalid("" + code);
    }

    /**
     * 网络错误
     */
    public static boolean isNetworkError(String code) {
        return NETWORK_ERROR_CODE.equals(code);
    }


    /**
     * 网络错误
     */
    public static boolean isNetworkError(int code) {
        return isNetworkError("" + code);
    }
}
