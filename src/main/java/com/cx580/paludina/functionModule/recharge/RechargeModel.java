package com.cx580.paludina.functionModule.recharge;

import java.io.Serializable;

/**
 * 充值实体类
 */
public class RechargeModel implements Serializable {

    /**
     * Serializable, so it can be put into an Intent or Bundle. Every field starts as an empty
     * string.
     */
    public String cellphone = ""; // 手机号
    public String name = ""; // 姓名
    public String carNumber = ""; // 车牌号
    public String rechargeValue = ""; // 充值金额
    public String sendValue = ""; // 赠送金额
    public String saleMan = ""; // 销售人员名字
    public String saleId = ""; // 销售人员id
    public String remark = ""; // 备注
}
