/*
 * Updates the logged-in user's name, city and gender. The change is written into the UserSession
 * copy first and then sent to the server, all inside one background task. getUser reads the
 * current user from UserSession and is used for that step.
 */
package com.cx580.paludina.functionModule.userCenter.task;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.userCenter.model.UpdateUserInfoDTO;
import com.cx580.paludina.functionModule.userCenter.model.User;
import com.cx580.paludina.functionModule.userCenter.model.UserApi;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.network.NetWorkResponse;

/**
 * 用户信息数据管理
 * 1. 更新用户信息
 * 2. 用户本地缓存
 */

public class UserInfoRepository {

    public static void updateUserInfo(final UpdateUserInfoDTO dto) {
        if (dto == null) {
            return;
        }
        AsyncTask<Void, Void, NetWorkResponse> task = new AsyncTask<Void, Void, NetWorkResponse>() {
            @Override
            protected NetWorkResponse doInBackground(Void... params) {
                // The session user is changed before the server call and the response is
                // discarded, so the local cache keeps the new values even if the update fails, and
                // no caller is told of the outcome.
                User user = getUser();
                user.setName(dto.name);
                user.setCityCode(dto.cityCode);
                user.setCityName(dto.cityName);
                user.setGender(dto.gender);
                UserSession.setUser(user);

                // The caller's dto is mutated to carry the session userId, which the server
                // request needs.
                dto.userId = user.getUserId();
                return UserApi.updateUserInfo(dto);
            }
        };
        task.execute();
    }

    public static User getUser() {
        return UserSession.getCurrentUser();
    }
}
