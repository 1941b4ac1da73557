/*
 * Customer record that is both an ORMLite row and a request body: UserApi.addMchMember sends it
 * and CustomerCache persists it. Only the annotated fields become columns, so carList, carNumber
 * and the brand, model, color and mileage fields live only in memory. resetCarNumberStr turns
 * carList into the persisted carNumbers text, and it must be called after carList changes for the
 * stored text to follow.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import com.cx580.paludina.functionModule.car.model.Car;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class Customer implements Serializable {

    @DatabaseField(generatedId = true)
    public int databaseId;
    @DatabaseField
    public String userId = "";
    @DatabaseField
    public String owner = "";
    @DatabaseField
    public String customerName = "";
    @DatabaseField
    public String channelName = "";
    @DatabaseField
    public String telephone = "";
    @DatabaseField
    public String createTime = "";
    @DatabaseField
    public String memberTypeId = "";
    @DatabaseField
    public String memberTypeName = "";

    public String carNumber = "";
    @DatabaseField
    public String carNumbers = "";	//车牌号
    /**
     * Not a column; its contents reach the database only through resetCarNumberStr.
     */
    public List<Car> carList = new ArrayList<>();

    public String brandId = "";
    public String modelId = "";
    public String brandModelText = "";
    public String brandLogoUrl = "";
    public String color = "";
    public String mileage = "";

    /**
     * Joins each car's carNumber with commas into carNumbers. A null or empty carList yields an
     * empty string, and a null carNumber is appended as the text null.
     */
    public void resetCarNumberStr(){
        StringBuilder carNumberBuilder = new StringBuilder();
        if(carList != null){
            for(Car car : carList){
                carNumberBuilder.append(car.carNumber + ",");
            }
        }
        String str = carNumberBuilder.toString();
        // Drops the single trailing comma: cars A1 and B2 build "A1,B2," and end up as "A1,B2".
        carNumbers = str.endsWith(",") ? str.substring(0,str.length()-1) : str;
    }

    @Override
    public String toString() {
        return "Customer{" +
                "databaseId=" + databaseId +
                ", userId='" + userId + '\'' +
                ", owner='" + owner + '\'' +
                ", customerName='" + customerName + '\'' +
                ", channelName='" + channelName + '\'' +
                ", telephone='" + telephone + '\'' +
                ", createTime='" + createTime + '\'' +
                ", memberTypeId='" + memberTypeId + '\'' +
                ", memberTypeName='" + memberTypeName + '\'' +
                ", carNumbers='" + carNumbers + '\'' +
                ", brandId='" + brandId + '\'' +
                ", modelId='" + modelId + '\'' +
                ", brandModelText='" + brandModelText + '\'' +
                ", brandLogoUrl='" + brandLogoUrl + '\'' +
                ", color='" + color + '\'' +
                ", mileage='" + mileage + '\'' +
                '}';
    }
}
