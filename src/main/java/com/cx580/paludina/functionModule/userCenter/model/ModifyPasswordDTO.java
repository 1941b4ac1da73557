/*
 * Body of UserApi.updatePassword; its three fields start null, unlike most models here.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import java.io.Serializable;

public class ModifyPasswordDTO implements Serializable{

    public String userId;
    public String oldPassword;
    public String newPassword;
}
