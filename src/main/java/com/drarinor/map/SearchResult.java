/*
 * Serializable search hit: a tip's name, its district-plus-address text and its coordinate point.
 */
package com.drarinor.map;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

/**
 * 搜索结果
 */
public class SearchResult implements Serializable {
    /**
     * 标题
     */
    public String title;

    /**
     * 地址
     */
    public String snippet = "";

    public LatLonPoint latLonPoint;
}
