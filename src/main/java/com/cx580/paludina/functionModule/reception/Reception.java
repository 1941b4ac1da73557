/*
 * Serializable work-order record under a reception: plate, payment type and times, amount, payee
 * and a list of service items. getDataList builds sample records, getPayMoney sums item amounts
 * into a formatted string, and getPayName maps the payType code to a label.
 */
package com.cx580.paludina.functionModule.reception;

import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 接待下的工单实体
 */
public class Reception implements Serializable {

    public String carNumber = ""; // 是	车牌号
    public String payType = ""; // 是	0:线下支付 1:线上支付
    public String updateTime = ""; // 是	支付时间
    public String receiveId = ""; // 是	接待id
    public String totalAmount = ""; // 是	支付金额
    public String createTime = ""; // 是	工单创建时间
    public String payeeName = "";
    public String payeeId = "";
    public List<ServiceItem> serviceItemsList = new ArrayList<>(); // 是	项目列表


    /**
     * Builds five identical sample records. payType holds a label rather than "0" or "1", so
     * getPayName returns the fallback label for them.
     */
    public static List<Reception> getDataList() {
        List<Reception> list = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            Reception item = new Reception();
            item.carNumber = "粤AR3SEX";
            item.payType = "线下收款";
            item.updateTime = "2018-06-21 13:21";
            item.payeeName = "张某某";
            item.serviceItemsList = ServiceItem.getDataList();
            list.add(item);
        }

        return list;
    }

    /**
     * 获取支付总金额
     */
    public static String getPayMoney(List<ServiceItem> serviceItemsList) {
        // A null list gives an empty string rather than a formatted zero.
        if (serviceItemsList == null) {
            return "";
        }
        double money = 0;
        for (ServiceItem item : serviceItemsList) {
            // An amount that cannot be parsed counts as 0.0, so "10.5" and "abc" sum to 10.5.
            money += CastUtils.castDouble(item.serviceItemsAmount, 0.0);
        }

        return StringUtils.formatMoney(Double.valueOf(money));
    }

    public String getPayName() {
        // "0" maps to offline payment and "1" to online payment. Any other value, including an
        // empty one, maps to the verification-confirmed label.
        String result = "0".equals(payType) ? "线下支付" :
                "1".equals(payType) ? "线上支付" : "核销已确认";
        return result;
    }
}
