/*
 * Thin static wrappers over the inherited ApiClient calls. Each method names a remote service,
 * passes a parameter map it builds, a DTO or nothing, and returns the NetWorkResponse to its
 * caller. The wallet, bank card list and member type list lookups go through get with only the
 * service name; the rest go through request. No method inspects the response, so checking
 * isSuccess and parsing bizData is left to callers such as UserSession.fetchMerFee, which calls
 * getMerFee inside doInBackground.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import android.text.TextUtils;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.applib.utils.DeviceIdUtils;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

public class UserApi extends ApiClient {

    public static NetWorkResponse updatePassword(ModifyPasswordDTO modifyPasswordDTO) {
        return request("service.user.updatePassword", modifyPasswordDTO);
    }

    /**
     * Sends the device id from DeviceIdUtils along with the account and password; logout sends it
     * too.
     */
    public static NetWorkResponse login(String accountNo, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("accountNo", accountNo);
        map.put("deviceId", DeviceIdUtils.getDeviceId());
        map.put("accountPassword", password);
        return request("service.app.login", map);
    }

    public static NetWorkResponse viewUser(String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        return request("service.user.view", map);
    }

    public static NetWorkResponse updateUserInfo(UpdateUserInfoDTO updateUserInfoDTO) {
        return request("service.user.update", updateUserInfoDTO);
    }

    public static NetWorkResponse logout(String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("deviceId", DeviceIdUtils.getDeviceId());
        return request("service.app.logout", map);
    }

    /**
     * Every paging field is put even when null. key is added only when non-empty, so a null or ""
     * search term sends no key at all.
     */
    public static NetWorkResponse findCustomerList(String key,String userId, String channelKey, int pageNo, int pageSize, String searchTime) {
        Map<String,Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        params.put("channelKey", channelKey); // 渠道
        params.put("pageSize", pageSize);
        params.put("searchTime", searchTime);
        if(!TextUtils.isEmpty(key)){
            params.put("key", key); //客户名
        }
        return request("tianluo.customer.findCustomerlist", params);
    }

    public static NetWorkResponse viewWallet(){
        return get("service.wallet.view");
    }

    public static NetWorkResponse requestVerifyCode(String phoneNumber) {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", phoneNumber);
        return request("service.app.getVerifyCode", map);

    }

    public static NetWorkResponse resetPassword(String phoneNumber,String verifyCode,String pwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber",phoneNumber);
        map.put("verifyCode",verifyCode);
        map.put("accountPassword",pwd);
        return request("service.app.reSetPassword",map);

    }

    public static NetWorkResponse viewBankCardList(){
        return get("service.wallet.bankCardList");
    }

    public static NetWorkResponse viewMemberTypeList() {
        return get("tianluo.member.viewMemberTypeList");
    }

    public static NetWorkResponse addMchMember(Customer customer){
        return request("tianluo.customer.addMchMember",customer);
    }

    // 获取短信发送相关费用
    public static NetWorkResponse getMerFee() {
        // Sends a null body. The cast gives the null argument the static type Object, which
        // decides which request overload is chosen.
        return request("tianluo.message.getMerFee", (Object) null);
    }

    //修改短信功能开关
    public static NetWorkResponse updateMerSendStatus(String status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        return request("tianluo.message.updateMerSendStatus", map);
    }
}
