/*
 * Static wrappers that map staff operations to named routes on the inherited ApiClient.request.
 * Each call returns the NetWorkResponse as is and leaves parsing to the caller. Lookup and delete
 * send a one-key parameter map, and saveUser sends the Staff object itself.
 */
package com.cx580.paludina.functionModule.staff;

import android.text.TextUtils;

import com.cx580.paludina.functionModule.staff.model.Staff;
import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 员工相关接口
 */
public class StaffApi extends ApiClient {

  /**
   * 获取员工列表
   */
  public static NetWorkResponse getUserList() {
    return request("tianluo.user.getMerUserList", null);
  }

  /**
   * 获取角色列表
   */
  public static NetWorkResponse getRoleList() {
    return request("tianluo.user.getMerRoleList", null);
  }

  /**
   * 获取员工信息
   */
  public static NetWorkResponse getUserInfo(String accountNo) {
    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("accountNo", accountNo);
    return request("tianluo.user.getMerUserInfo", paramsMap);
  }

  /**
   * 删除员工
   */
  public static NetWorkResponse deleteUser(String userId) {
    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("userId", userId);
    return request("tianluo.user.deleteMerUser", paramsMap);
  }

  /**
   * 保存员工
   */
  public static NetWorkResponse saveUser(Staff staff) {
    // Changes the caller's Staff object: roleId is overwritten with the first role's id before the
    // object is sent.
    staff.roleId = staff.getFirstRole().roleId;
    // A null or empty userId marks a new staff member and picks the add route; any other value
    // picks the edit route.
    String route = TextUtils.isEmpty(staff.userId) ? "tianluo.user.addMerUser" : "tianluo.user.editMerUser";
    return request(route, staff);
  }
}
