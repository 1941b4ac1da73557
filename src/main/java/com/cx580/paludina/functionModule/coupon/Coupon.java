/*
 * Serializable coupon model shared by the edit screens, holding every value as a string. Type
 * codes "1" and "3" pick cash or discount coupons. expireType "0", "1" and "2" map to the private
 * ExpireType enum and back. A lazily created logicId lets a coupon be recognised after a round
 * trip through an Intent.
 */
package com.cx580.paludina.functionModule.coupon;

import android.text.TextUtils;

import com.drarinor.applib.utils.CastUtils;

import java.io.Serializable;
import java.util.UUID;

public class Coupon implements Serializable {

    public String couponTypeCode = ""; //优惠券类型 1现金券，3折扣券
    public String couponTypeName = "";
    public String name = "";
    public String amount = "";
    public String discount = ""; //折扣
    public String couponNum = ""; //优惠券数量
    public String beginTime = ""; //开始时间
    public String endTime = ""; //结束时间
    public String expireType = ""; //0:领取后永久有效 1：奖券有效期内  2：领取后一段时间内有效
    public String expireDays = ""; //按天数表示的有效期
    private String logicId = ""; //生成一个虚拟的id, 用于在列表中识别同一张优惠券

    public boolean isDiscountType() {
        return "3".equals(couponTypeCode);
    }

    //copy
    public void copy(Coupon source) {
        this.couponTypeCode = source.couponTypeCode;
        this.expireDays = source.expireDays;
        this.expireType = source.expireType;
        this.name = source.name;
        this.amount = source.amount;
        this.discount = source.discount;
        this.beginTime = source.beginTime;
        this.endTime = source.endTime;
    }

    /**
     * Creates the id on first use, so the value returned is never empty.
     */
    public String getLogicId() {
        initLogicId();
        return logicId;
    }

    public void initLogicId() {
        if (TextUtils.isEmpty(logicId)) {
            // Assigned once per object. Because it is a serialized field, the coupon returned from
            // an edit screen carries the same id. Random, so coupons given ids within the same
            // millisecond still differ.
            logicId = UUID.randomUUID().toString();
        }
    }


    private enum ExpireType {
        ValidAPieceOfTime, // 领取后一段时间内有效
        ValidForever, // 领取后就永久有效
        ValidBeforeSpecifcDay, // 与开始时间, 结束时间关联, 在有效期内有效
        ;
    }

    /**
     * Any value other than "0" or "1", including the empty default, is read as ValidAPieceOfTime.
     */
    public ExpireType getExpireType() {
        ExpireType type = ExpireType.ValidAPieceOfTime;
        if ("0".equals(expireType)) {
            type = ExpireType.ValidForever;
        } else if ("1".equals(expireType)) {
            type = ExpireType.ValidBeforeSpecifcDay;
        } else if ("2".equals(expireType)) {
            type = ExpireType.ValidAPieceOfTime;
        }
        return type;
    }

    public boolean isValidForever() {
        return getExpireType() == ExpireType.ValidForever;
    }

    public boolean isValidAPieceOfTime() {
        return getExpireType() == ExpireType.ValidAPieceOfTime;
    }

    public boolean isValidBeforeSpecifcDay() {
        return getExpireType() == ExpireType.ValidBeforeSpecifcDay;
    }

    /**
     * A null type leaves expireType unchanged.
     */
    public void setExpireType(ExpireType type) {
        if (type == null) {
            return;
        }

        if (type == ExpireType.ValidForever) {
            expireType = "0";
        } else if (type == ExpireType.ValidBeforeSpecifcDay) {
            expireType = "1";
        } else if (type == ExpireType.ValidAPieceOfTime) {
            expireType = "2";
        }

    }

    public void setExpireTypeToValidAPieceOfTime() {
        setExpireType(ExpireType.ValidAPieceOfTime);
    }

    public void setExpireTypeToValidBeforeSpecifcDay() {
        setExpireType(ExpireType.ValidBeforeSpecifcDay);
    }

    /**
     * Gives whole months by integer division of expireDays by 30, with 0 as the castInt fallback:
     * "90" gives 3 and "45" gives 1.
     */
    public int getExpireMonthNum() {

        return CastUtils.castInt(expireDays, 0) / 30;
    }

    /**
     * Returns an empty string below one month, so "20" days shows nothing, while "60" shows
     * 领取后2个月有效.
     */
    public String getExpireMonthStr() {
        int expireMonthNum = getExpireMonthNum();
        return expireMonthNum > 0 ? "领取后" + expireMonthNum + "个月有效" : "";
    }

    // 切换到折扣券
    public void changeCouponTypeToZheKou() {
        // Only the type code changes; the amount and discount values are kept.
        couponTypeCode = "3";
    }

    // 切换到现金券
    public void changeCouponTypeToXianJin() {
        couponTypeCode = "1";
    }

}
