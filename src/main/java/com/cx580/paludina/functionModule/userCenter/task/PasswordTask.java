/*
 * Builds a ModifyPasswordDTO from the current session's userId and the old and new passwords, then
 * sends it through UserApi and returns the raw response. It runs on the caller's thread, with no
 * AsyncTask of its own.
 */
package com.cx580.paludina.functionModule.userCenter.task;

import com.cx580.paludina.functionModule.userCenter.model.ModifyPasswordDTO;
import com.cx580.paludina.functionModule.userCenter.model.UserApi;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.network.NetWorkResponse;

public class PasswordTask {

    public static NetWorkResponse updatePassword(String oldPassword, String newPassword) {
        ModifyPasswordDTO dto = new ModifyPasswordDTO();
        dto.userId = UserSession.getCurrentUser().getUserId();
        dto.newPassword = newPassword;
        dto.oldPassword = oldPassword;
        return UserApi.updatePassword(dto);
    }

}
