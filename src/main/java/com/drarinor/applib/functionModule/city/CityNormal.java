/*
 * Has only the default constructor and getters, so its private fields can be set only by
 * reflection or stay at their defaults of 0 or null. Only cityEname has a setter, and isHot is
 * held as a string.
 */
package com.drarinor.applib.functionModule.city;

/**
 * A city as the asset CityData.json holds it.
 */
public class CityNormal {
    private int cityId;
    private String cityName;
    private String cityEname;
    private int areaCode;
    private String isHot;

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityEname() {
        return cityEname;
    }

    public void setCityEname(String cityEname) {
        this.cityEname = cityEname;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getIsHot() {
        return isHot;
    }
}
