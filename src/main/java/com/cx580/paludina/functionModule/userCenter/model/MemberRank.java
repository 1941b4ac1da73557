/*
 * Member type name, id and discount rate, all kept as strings that default to empty.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import java.io.Serializable;

//会员等级
public class MemberRank implements Serializable {

    public String memberTypeName = "";
    public String memberTypeId = "";  //会员类型的Id
    public String discount = "";    //折扣率
}
