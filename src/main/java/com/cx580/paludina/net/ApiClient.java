/*
 * Base helpers for calling the backend through ProtocolManager. request and get send a command to
 * the address getToken returns. checkTokenValid then marks expired logins and triggers a user-info
 * refresh, and only after that does logResponse write the response, so the log shows the replaced
 * message. Uploads go through uploadPicture, which skips the login check. handleResponse turns a
 * decoded BaseResponse into exactly one onSuccess or onFailure call. Each static string field
 * holds its own name as its value, except defaultFlag and appCode.
 */
package com.cx580.paludina.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.cx580.paludina.common.EnvConfig;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.support.JumpHelper;
import com.drarinor.applib.global.AppConfig;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.network.BaseResponse;
import com.drarinor.network.NetWorkResponse;
import com.drarinor.network.ProtocolManager;
import com.drarinor.network.ResponseCodes;
import com.drarinor.network.callback.ResultCallback;
import com.google.gson.Gson;

import java.util.Collections;

public class ApiClient {
    /**
     * 参数过滤值
     */
    public static final String
            version = "version",
            channel = "channel",
            userAgent = "userAgent",
            deviceType = "deviceType",
            defaultFlag = "1",
            params = "params",
            userId = "userId",
            accountNo = "accountNo",
            deviceId = "deviceId",
            token = "token",
            command = "command",
            osVersion = "osVersion",
            longitude = "longitude",
            latitude = "latitude",
            cityCode = "cityCode",
            cityName = "cityName",
            appVersion = "appVersion",
            appName = "appName",
            appCode = "cxycwz",
            deviceModel = "deviceModel";

    /**
     * Shared public Gson; logResponse serializes with GsonUtils.getGson() instead, so settings on
     * this instance do not affect the log.
     */
    public static Gson gson = new Gson();

    /**
     * Despite the name, returns the server URL from EnvConfig, which request and get pass to
     * ProtocolManager as their first argument.
     */
    public static String getToken() {
        return EnvConfig.getServerUrl();
    }

    protected static NetWorkResponse request(String command,Object param){
        // A null param becomes the empty map, so ProtocolManager never receives null.
        if(param==null)param = Collections.EMPTY_MAP;
        NetWorkResponse response = ProtocolManager.sendRequest(getToken(), command, param);
        // Runs before logging because an expired login overwrites errorMsg, and the log should
        // show the message callers will see.
        checkTokenValid(response);
        //记录日志
        logResponse(command, param, response);
        return response;
    }

    //region token校验
    private static boolean checkTokenValid(@NonNull NetWorkResponse response) {
        // When the server reports an invalid token, errorMsg is replaced by the expired-login
        // message and JumpHelper.refreshUserInfo is called; a valid response is left unchanged.
        // The callers in this class ignore the returned flag.
        boolean valid = response.isTokenValid;
        if (!valid) {
            response.errorMsg = "登录信息过期，请重新登录";
            JumpHelper.refreshUserInfo();
        }
        return valid;
    }
    //endregion

    protected static NetWorkResponse uploadPicture(String picPath,@Nullable String command) {
        // AppConfig.isEnabled() is passed through as ProtocolManager's flag, and unlike request
        // and get no login check runs on the result.
        NetWorkResponse networkResponse = ProtocolManager.uploadFile(picPath, AppConfig.isEnabled(),command);
        // Logs only the length of picPath, not its content.
        logResponse("上传照片","pictureBase64(length):" + picPath.length(), networkResponse);
        return networkResponse;
    }

    //商户上传，上传图片封装
    protected static NetWorkResponse uploadPictureDefault(String picPath){
        // Sends an empty string, not null, as the command.
        return uploadPicture(picPath, "");
    }

    private static void logResponse(String command, Object param, NetWorkResponse response) {
        // A null response is replaced by an empty one so the JSON serialization always has an
        // object to write.
        if (response == null) response = new NetWorkResponse();
        LogUtils.logDebug("http", "response<-" + command + ":" + GsonUtils.getGson().toJson(response) + "\n");
    }

    protected static NetWorkResponse get(String command){
        // Same order as request but with no body; an empty string is logged as the param.
        NetWorkResponse response= ProtocolManager.requestWithCommand(getToken(), command);
        checkTokenValid(response);
        logResponse(command, "", response);
        return response;
    }


    //region 返回泛型的参数处理
    protected
    static void handleResponse(BaseResponse baseResponse, ResultCallback callback){
        // ResponseCodes decides success from code, and on success data is handed over as-is, with
        // no null check.
        if (ResponseCodes.isSuccess(baseResponse.code)) {
            callback.onSuccess(baseResponse.data);
        } else {
            String msg = baseResponse.msg;
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
            // net_error string resource. Example: a failing code with msg null gives onFailure the
            // localized net_error text.
            callback.onFailure(TextUtils.isEmpty(msg) ? MainApplication.getStringRes(R.string.net_error) : msg);
        }
    }
    //endregion

}
