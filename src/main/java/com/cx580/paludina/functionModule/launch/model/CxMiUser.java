/*
 * Serializable holder that carries only a registration id, which can be set here but not read.
 */
package com.cx580.paludina.functionModule.launch.model;

import java.io.Serializable;

/**
 * 绑定小米push时提交的用户参数
 */
public class CxMiUser implements Serializable {

    private String regId;

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
