/*
 * Plain vehicle record that ORMLite stores as one table row and that is passed between screens as
 * a Serializable intent extra. Most string fields start as "" so they can be shown or compared
 * without null checks, but consumptionTime starts as null. Two cars are equal when their carId
 * values match, and clone gives a shallow copy. ownerList, receiveId and userId have no
 * @DatabaseField, so they exist only in memory.
 */
package com.cx580.paludina.functionModule.car.model;

import com.cx580.paludina.functionModule.userCenter.model.Customer;
import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class Car implements Serializable, Cloneable {

    /**
     * Local row key that the database generates on insert; it is separate from the server-side id
     * and carId, and equals ignores it.
     */
    @DatabaseField(generatedId = true)
    public int dataBaseId;

    @DatabaseField(columnName = "id")
    public String id = "";

    /** 车辆牌照号码 */
    @DatabaseField(columnName = COLUMN_KEY_CAR_NUMBER)
    public String carNumber = "";

    /** 车辆ID */
    @DatabaseField(columnName = COLUMN_KEY_CAR_ID)
    public String carId = "";

    /** 发动机号 */
    @DatabaseField
    public String engineNumber = "";

    /** 车型代码 */
    @DatabaseField
    public String carCode = "";

    /** 车主联系电话 */
    @DatabaseField
    public String telephone = "";

    /** 新增时间 */
    @DatabaseField
    public String createTime = "";

    /** 车辆详情url */
    @DatabaseField
    public String carDetailUrl = "";

    /** 车辆注册日期 */
    @DatabaseField
    public String registerDate = "";

    /** 车辆年检有效期截止时间 */
    @DatabaseField
    public String checkDate = "";

    /** 营运车 */
    @DatabaseField
    public String companyCar = CAR_TYPE_PRIVATE;

    /** 车主 */
    @DatabaseField
    public String carOwner = "";

    /**
     * AddCarManualActivity hides its delete action whenever this is non-empty.
     */
    @DatabaseField
    public String openId = "";

    /** 颜色 */
    @DatabaseField
    public String color = "";

    /** 品牌ID */
    @DatabaseField
    public String brandId = "";

    /** 车型ID */
    @DatabaseField
    public String modelId = "";

    /** 品牌车型ID */
    @DatabaseField
    public String styleId = "";

    /** 品牌车型 */
    @DatabaseField
    public String brandModelText = "";

    /** 车标 */
    @DatabaseField
    public String brandLogoUrl = "";

    /** 消费时间 */
    @DatabaseField
    public String consumptionTime;

    /** 行驶里程 */
    @DatabaseField
    public String mileage = "";

    /** 该车辆下的车主 */
    public List<Customer> ownerList = new ArrayList<>();

    /** 接收id */
    public String receiveId = "";

    /**
     * Not stored in the table; CarApi.saveCar fills it just before turning the car into request
     * parameters.
     */
    public String userId = "";

    /**
     * CarDbHelper queries by these column names, so they must stay equal to the columnName values
     * on carNumber and carId.
     */
    public static final String COLUMN_KEY_CAR_NUMBER = "carNumber";
    public static final String COLUMN_KEY_CAR_ID = "carId";
    /**
     * Values of companyCar. AddCarSupplementActivity checks only for "1" and treats any other
     * value as private.
     */
    public static final String CAR_TYPE_COMPANY = "1";
    public static final String CAR_TYPE_PRIVATE = "0";

    @Override
    public boolean equals(Object o) {
        // Only carId is compared, so two rows with different dataBaseId but the same carId count
        // as one car.
        if (o instanceof Car) {
            Car car = (Car) o;
            return carId.equals(car.carId);
        }
        // For anything that is not a Car this is Object identity, which is false here because o
        // cannot be this object.
        return super.equals(o);
    }

    @Override
    public Object clone() {
        // super.clone copies fields one to one, so the copy shares the same ownerList instance
        // with the original. On failure the error is logged and null is returned.
        Car car = null;
        try {
            car = (Car) super.clone();
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return car;
    }

    @Override
    public String toString() {
        // id, consumptionTime, ownerList and receiveId are left out of this text.
        return "Car{" +
                "dataBaseId=" + dataBaseId +
                ", carNumber='" + carNumber + '\'' +
                ", carId='" + carId + '\'' +
                ", engineNumber='" + engineNumber + '\'' +
                ", carCode='" + carCode + '\'' +
                ", telephone='" + telephone + '\'' +
                ", createTime='" + createTime + '\'' +
                ", carDetailUrl='" + carDetailUrl + '\'' +
                ", registerDate='" + registerDate + '\'' +
                ", checkDate='" + checkDate + '\'' +
                ", companyCar='" + companyCar + '\'' +
                ", carOwner='" + carOwner + '\'' +
                ", openId='" + openId + '\'' +
                ", color='" + color + '\'' +
                ", brandId='" + brandId + '\'' +
                ", modelId='" + modelId + '\'' +
                ", styleId='" + styleId + '\'' +
                ", brandModelText='" + brandModelText + '\'' +
                ", brandLogoUrl='" + brandLogoUrl + '\'' +
                ", mileage='" + mileage + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
