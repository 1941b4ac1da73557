/*
 * Mutable holder for a picked place: latitude and longitude, province, city and district codes and
 * names, and a formatted address. SelectLocationActivity writes these fields from a
 * reverse-geocode reply and hands the object to its caller. Text fields start as empty strings and
 * coordinates at zero.
 */
package com.drarinor.map;

/**
 * 位置信息
 */
public class LocationInfo {
    /**
     * 纬度坐标
     */
    public double latitude;
    /**
     * 经度坐标
     */
    public double longitude;
    // 省代码
    public String provinceCode = "";
    // 省名字
    public String provinceName = "";
    // 城市代码
    public String cityCode = "";
    // 城市名字
    public String cityName = "";
    // 区代码
    public String regionCode = "";
    // 区名字
    public String regionName = "";
    // 详细地址
    public String address = "";

    @Override
    public String toString() {
        // Prints every field, putting single quotes around the text ones.
        return "LocationInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", provinceCode='" + provinceCode + '\'' +
                ", provinceName='" + provinceName + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", cityName='" + cityName + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", regionName='" + regionName + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
