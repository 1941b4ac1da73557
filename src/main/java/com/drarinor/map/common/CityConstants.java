/*
 * Static holder of fixed values shared by the map code: fifteen integer codes and seven AMap
 * LatLng points, each built as latitude then longitude.
 */
package com.drarinor.map.common;

import com.amap.api.maps2d.model.LatLng;

/**
 * 项目中的主要城市常量
 *
 */
public class CityConstants {

    /**
     * Codes are plain ints whose meaning is not given here; the values run 1001, 2000 to 2005,
     * 3000 to 3001, 4000 to 4001, 5000 and 6001 to 6003, and no two are equal.
     */
    public static final int CODE_01 = 1001;
    public static final int CODE_02 = 2000;
    public static final int CODE_03 = 2001;
    public static final int CODE_04 = 2002;
    public static final int CODE_05 = 2003;
    public static final int CODE_06 = 2004;
    public static final int CODE_07 = 2005;
    public static final int CODE_08 = 3000;
    public static final int CODE_09 = 3001;
    public static final int CODE_10 = 4000;
    public static final int CODE_11 = 4001;
    public static final int CODE_12 = 5000;
    public static final int CODE_13 = 6001;
    public static final int CODE_14 = 6002;
    public static final int CODE_15 = 6003;

    //********** 各个地点的常量 *************
    public static final LatLng beijingCenter =  new LatLng(39.90403, 116.407525);
    public static final LatLng beijingNorth =  new LatLng(39.983456, 116.315495);
    public static final LatLng shanghaiCenter =  new LatLng(31.238068, 121.501654);
    public static final LatLng beijingEast = new LatLng(39.989614, 116.481763);
    public static final LatLng chengduCenter = new LatLng(30.679879, 104.064855);
    public static final LatLng xianCenter = new LatLng(34.341568, 108.940174);
    public static final LatLng zhengzhouCenter = new LatLng(34.746600, 113.625367);

}
