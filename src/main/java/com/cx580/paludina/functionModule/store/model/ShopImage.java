/*
 * Serializable shop image record that pairs remote large and small image URLs with local file
 * paths. Unlike the other fields, smallImageLocalPath starts as null rather than empty.
 */
package com.cx580.paludina.functionModule.store.model;

import java.io.Serializable;

public class ShopImage implements Serializable {
    public String imageUrl = "";
    public String smallImageUrl = "";
    public String imageLocalPath = ""; //本地大图路径
    public String smallImageLocalPath; //本地小图路径

    @Override
    public String toString() {
        return "ShopImage{" +
                "imageUrl='" + imageUrl + '\'' +
                ", smallImageUrl='" + smallImageUrl + '\'' +
                ", imageLocalPath='" + imageLocalPath + '\'' +
                ", smallImageLocalPath='" + smallImageLocalPath + '\'' +
                '}';
    }
}
