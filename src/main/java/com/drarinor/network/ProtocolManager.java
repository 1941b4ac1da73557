/*
 * Turns a command and its parameters into an encrypted request, posts it, and turns the encrypted
 * reply into a NetWorkResponse. sendRequest runs the pipeline: buildParams adds device, app and
 * session fields from AppUtils and NetworkInfo, encryptPayload encrypts that JSON with the
 * ServerConfig cipher key, wrapProtocol adds the protocol and key versions, and HttpHelper posts
 * the result. On the way back, unwrapProtocol pulls the encrypted data field out of the reply,
 * decryptResponse decrypts it and parses it into a BaseResponse, and toNetWorkResponse maps its
 * code through ResponseCodes. File upload takes a separate path through HttpHelper.uploadImage and
 * reads its reply as plain JSON, with no decryption.
 */
package com.drarinor.network;

import android.text.TextUtils;
import android.util.Log;

import com.drarinor.network.config.ServerConfig;
import com.drarinor.network.util.AppUtils;
import com.drarinor.network.config.NetworkInfo;
import com.drarinor.network.util.crypto.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 请求管理器 将请求信息封装 转成网络请求数据 对返回数据解包，并解密。
 * 
 */
public class ProtocolManager {

    private static final String TAG = "ProtocolManager";

    public static final String PROTOCOL_VERSION = "protocolVersion";
    public static final String KEY_VERSION = "keyVersion";
    public static final String DATA = "data";

    public static final String CODE = "code";
    public static final String MSG = "msg";

    public static final String VERSION = "version"; // app version
    public static final String CHANNEL = "channel"; // app channel
    public static final String USER_AGENT= "userAgent";
    public static final String DEVICE_TYPE= "deviceType";
    public static final String deviceModel= "deviceModel";
    public static final String appVersion= "appVersion";
    public static final String appName= "appName";
    public static final String APP_NAME_VALUE = "paludina";
    public static final String DEVICE_TYPE_ANDROID = "Android";

    public static final String PARAMS = "params";
    public static final String COMMAND = "command";

    public static final String deviceId = "deviceId";
	public static final String userId = "userId";
	public static final String merId = "merId";
	public static final String shopId = "shopId";
	public static final String TOKEN = "token";

	public static final String OS_VERSION = "osVersion";

	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String CITY_CODE = "cityCode";
	public static final String CITY_NAME = "cityName";

    /**
     * Shared by buildParams, wrapProtocol, unwrapProtocol and both decrypt methods.
     */
    public static Gson gson = new Gson();

    /**
     * 发送请求 <br>
     * 1.将请求数据加密 <br>
     * 2.解析请求数据<br>
     */
    public static NetWorkResponse requestWithParams(String url, Object params) {
        // Sends an empty command, so the server gets only the params object.
        return sendRequest(url, "", params);
    }

    public static NetWorkResponse requestWithCommand(String url, String command) {
        // An empty map serialises as an empty JSON object under params.
        return sendRequest(url, command, Collections.EMPTY_MAP);
    }

    /**
     * An empty or unreadable reply reaches decryptResponse as an empty string, and a failed
     * decrypt or parse there yields the network-error response, so the caller gets a failed
     * NetWorkResponse instead of an exception.
     */
    public static NetWorkResponse sendRequest(String url, String command, Object param) {
        String paramJson = buildParams(command, param);
        // Only the command name is logged, never the parameters or the encrypted body.
        Log.e("http", "request->" + command);

        String data = encryptPayload(paramJson);
        String postBody = wrapProtocol(data);

        HttpHelper httpHelper = new HttpHelper();
        Map<String, String> respMap = httpHelper.post(url, postBody);
        String encrypted = unwrapProtocol(respMap); // 返回加密的数据
        BaseResponse baseResponse = decryptResponse(encrypted);
        NetWorkResponse netWorkResponse = toNetWorkResponse(baseResponse);

        return netWorkResponse;
    }

    public static NetWorkResponse uploadFile(String url, boolean isimage, String Headers) {
        // Success needs three checks in turn: HttpHelper reports code "200", the JSON body's code
        // is zero, and its data object holds a non-empty url, which becomes bizData; any other
        // outcome leaves isSuccess false with the upload-failed message.
        NetWorkResponse netWorkResponse = new NetWorkResponse();
        netWorkResponse.isSuccess = false;
        boolean isSuccess = false;
        Map<String, String> dataMap = HttpHelper.uploadImage(url, isimage, Headers);
        if (dataMap != null) {
            String code = dataMap.get(CODE);
            if ("200".equals(code)) {
                String uploadResData = dataMap.get(DATA);
                if (!TextUtils.isEmpty(uploadResData)) {
                    Type type = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Gson gson = new Gson();
                    Map<String, Object> dataMap1 = gson.fromJson(uploadResData, type);
                    if (dataMap1 != null) {
                        // Gson reads JSON numbers in an untyped map as Double, so a code of 0
                        // arrives as 0.0 and becomes "0.0"; a missing code becomes "null" and
                        // fails the check below.
                        code = dataMap1.get(CODE) + "";
                        String fileUrl = "";
                        Object dataObj = dataMap1.get("data");
                        // Only a JSON object under data can supply the url; an array, a string or
                        // a missing data leaves fileUrl empty.
                        Map<String, String> dataFileMap = dataObj instanceof Map ? (Map<String, String>) dataObj : null;
                        if (dataFileMap != null) {
                            fileUrl = dataFileMap.get("url");
                        }

                        // Accepts both the integer text form and the Double text form of zero.
                        if ("0".equals(code) || "0.0".equals(code)) {
                            isSuccess = true;
                        }

                        if (isSuccess && !TextUtils.isEmpty(fileUrl)) {
                            netWorkResponse.isSuccess = true;
                            netWorkResponse.bizData = fileUrl;
                        }
                    }
                }
            }
        }
        if (!netWorkResponse.isSuccess) {
            netWorkResponse.errorMsg = "上传失败";
        }

        return netWorkResponse;
    }


    public static NetWorkResponse uploadFileSimple(String url, boolean isimage) {
        return uploadFile(url, isimage, "");

    }

    /**
     * baseResponse is never null here, because decryptResponse substitutes networkErrorResponse;
     * success is judged by ResponseCodes.isSuccess, not by isOk.
     */
    private static NetWorkResponse toNetWorkResponse(BaseResponse baseResponse) {
    	NetWorkResponse resp = new NetWorkResponse();
        boolean isSuccess = false;

        try {
            if (ResponseCodes.isSuccess(baseResponse.code)) {
                isSuccess = true;
                resp.bizData = baseResponse.data;
                resp.isTokenValid = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        if (!isSuccess) {
            String msg = baseResponse.msg;
            // A null or empty server message is replaced with the generic network-error text.
            if (TextUtils.isEmpty(msg)) {
                msg = "网络错误";
            }
            resp.errorMsg = msg;

            // On failure the token counts as valid unless the code matches the token-invalid code,
            // so callers can tell an expired session from other errors.
            if (ResponseCodes.isTokenInvalid(baseResponse.code)) {
                resp.isTokenValid = false;
            } else {
                resp.isTokenValid = true;
            }
        }

        resp.isSuccess = isSuccess;
        return resp;
    }

    private static String buildParams(String command, Object params) {
        // Null params become an empty string, so params is sent as an empty string.
        if (params == null) {
            params = "";
        }

        if (TextUtils.isEmpty(command)) {
            command = "";
        }

        // HashMap keeps no key order, so the field order in the JSON is not fixed.
        Map<String, Object> headMap = new HashMap<>();
        // version and appVersion carry the same version name, and userAgent and deviceType both
        // carry "Android".
        headMap.put(VERSION, AppUtils.getVersionName(NetworkInfo.getContext()));
        headMap.put(CHANNEL, AppUtils.getChannel(NetworkInfo.getContext()));
        headMap.put(USER_AGENT, DEVICE_TYPE_ANDROID);
        headMap.put(DEVICE_TYPE, DEVICE_TYPE_ANDROID);
        headMap.put(deviceModel, AppUtils.getPhoneModel());
        headMap.put(appVersion, AppUtils.getVersionName(NetworkInfo.getContext()));
        headMap.put(appName, APP_NAME_VALUE);
        headMap.put(OS_VERSION, AppUtils.getOsVersion());

        // Session fields are read from NetworkInfo at call time, so changes there apply to the
        // next request.
        headMap.put(deviceId, NetworkInfo.getDeviceId());
        headMap.put(userId, NetworkInfo.getUserId());
        headMap.put(merId, NetworkInfo.getMerId());
        headMap.put(shopId, NetworkInfo.getShopId());
        headMap.put(TOKEN, NetworkInfo.getUserToken());

        headMap.put(PARAMS,params);

        headMap.put(COMMAND,command);

        String paramJson =  gson.toJson(headMap);

        return paramJson;
    }

    /**
     * decryptResponse reads replies with this same ServerConfig key.
     */
    private static String encryptPayload(String data) {
        return CipherUtils.encrypt(ServerConfig.getCipherKey(), data);
    }

    /**
     * CipherUtils.encrypt takes the key first, so the order of the two arguments is swapped here.
     */
    private static String encryptWithKey(String data, String key){
        return CipherUtils.encrypt(key, data);
    }
    /**
     * 使用统一的包装
     */
    private static String wrapProtocol(String data) {
        // Builds the outer envelope, e.g.
        // {"protocolVersion":…,"keyVersion":…,"data":"<ciphertext>"}, in which only the data field
        // is encrypted.
        Map<String, String> protocalMap = new HashMap<String, String>();
        protocalMap.put(PROTOCOL_VERSION, ServerConfig.getProtocolVersion());
        protocalMap.put(KEY_VERSION, ServerConfig.getKeyVersion());
        protocalMap.put(DATA, data);

        return gson.toJson(protocalMap);
    }

    private static BaseResponse decryptResponse(String responseData) {
        BaseResponse decrypted = null;

        if (responseData != null) {
            try {
                // A decryption or JSON error is logged and leaves decrypted null, so the fallback
                // below applies.
                String jsonStr = CipherUtils.decrypt(ServerConfig.getCipherKey(), responseData);
                decrypted = gson.fromJson(jsonStr, new TypeToken<BaseResponse>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "decryptData", e);
            }
        }

        if (decrypted == null) {
            // 网络错误
            decrypted = networkErrorResponse();
        }

        return decrypted;
    }

    private static BaseResponse networkErrorResponse() {
        // Uses the same code that ResponseCodes treats as its network-error code, so
        // isNetworkError recognises this response.
        String networkError = ServerConfig.getQuaternaryCode();
        BaseResponse networkErrorResp = new BaseResponse();
        networkErrorResp.code = networkError;
        networkErrorResp.msg = "网络错误";
        return networkErrorResp;
    }

    /**
     * 解包
     */
    private static String unwrapProtocol(Map<String, String> respCode) {
        // Expects the map from HttpHelper.post, with the HTTP status under code and the raw body
        // under data; a missing code becomes empty and never equals "200".
        String statusCode = respCode.get(CODE) == null ? "" : respCode.get(CODE);
        String ret = null;
        try {
            // 返回成功
            if ("200".equals(statusCode) && respCode.containsKey(DATA)) {
                String body = respCode.get(DATA);
                HashMap emptyMap = new HashMap<>();
                // The body is parsed as a JSON object whose data field should hold the ciphertext
                // string.
                Map bodyMap = gson.fromJson(body, emptyMap.getClass());
                if (bodyMap != null && bodyMap.containsKey(DATA)) {
                    // A data value that is not a string throws ClassCastException here, and the
                    // catch turns it into an empty result.
                    ret = (String) bodyMap.get(DATA); // 此时是加密的数据
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "unwrapProtocol", e);
        }
        // Any failure returns an empty string rather than null, so decryptResponse always gets a
        // non-null input.
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * Same flow as decryptResponse, but decrypts with the supplied key instead of the ServerConfig
     * key.
     */
    private static BaseResponse decryptResponseWithKey(String responseData, String keyValue) {

        BaseResponse decrypted = null;

        if (responseData != null) {
            try {
                String jsonStr = CipherUtils.decrypt(keyValue, responseData);
                decrypted = gson.fromJson(jsonStr, new TypeToken<BaseResponse>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "decryptData", e);
            }
        }

        if (decrypted == null) {
            // 网络错误
            decrypted = networkErrorResponse();
        }

        return decrypted;
    }

}
