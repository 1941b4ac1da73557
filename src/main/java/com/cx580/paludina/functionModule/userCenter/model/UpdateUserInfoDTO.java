/*
 * Body for UserApi.updateUserInfo. Its fields start null, and toString returns only Object's
 * default class-name-and-hash form.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import java.io.Serializable;

public class UpdateUserInfoDTO implements Serializable {

    public String userId;
    public String name;
    public String telephone;
    public String gender;
    public String cityName;
    public String cityCode;

    @Override
    public String toString() {
        return super.toString();
    }
}
