/*
 * ORMLite entity for a product. Its nested lists (services, descriptions, images, city ranges) are
 * stored as JSON strings, each paired with an in-memory list field that is not persisted. The
 * getters parse the JSON through GsonUtils on demand. The service, range and description getters
 * reparse on every call and overwrite their list field, while getImageInfo parses only while its
 * list is still null. Status and typeCode are compared with fixed strings to classify the product.
 */
package com.cx580.paludina.functionModule.store.model;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class Product implements Serializable {

    /**
     * Shared with StoreCache.getProduct, which looks up a product by this column name.
     */
    public static final String COLUMN_PRODUCTID = "productId";

    @DatabaseField(generatedId = true)
    public int dataBaseId;

    @DatabaseField(columnName = COLUMN_PRODUCTID)
    public String productId = "";
    @DatabaseField
    public String typeId = "";
    @DatabaseField
    public String typeCode = "";    //产品编码
    @DatabaseField
    public String typeName = "";
    @DatabaseField
    public String updateTime = "";
    @DatabaseField
    public String status = "";//0-待上架,1-上架
    @DatabaseField
    public String name = "";
    @DatabaseField
    public String price = "";//产品价格

    @DatabaseField
    public String serviceInfoJson = "";
    public List<ServiceInfo> serviceInfo; //服务列表（数据库不存）

    @DatabaseField
    public String productDescInfoJson;
    public List<ProductDesc> productDescInfo; //产品描述列表（数据库不存）

    @DatabaseField
    public String productImageInfoJson = "";
    public List<ProductImageInfo> productImageInfo;//图片列表（数据库不存）

    @DatabaseField
    public String productRangeInfoJson = "";
    public List<City> productRangeInfo; //可办范围（数据库不存）


    public boolean isPutaway() {
        return "1".equals(status);
    }

    public boolean isPutawaying() {
        return "0".equals(status);
    }

    /**
     * True for any status other than "0" or "1", including an empty status.
     */
    public boolean isNoPutaway() {
        return !isPutaway() && !isPutawaying();
    }


    @NonNull
    public List<ServiceInfo> getServiceInfoList() {
        TypeToken<List<ServiceInfo>> typeToken = new TypeToken<List<ServiceInfo>>() {
        };
        // Reparses serviceInfoJson on every call and replaces any list assigned to serviceInfo; a
        // null parse result becomes an empty list, so the method never returns null.
        serviceInfo = GsonUtils.fromJson(serviceInfoJson, typeToken.getType());
        if (serviceInfo == null) {
            serviceInfo = new ArrayList<>();
        }
        return serviceInfo;
    }

    public String getProductRangeInfo() {
        TypeToken<List<City>> typeToken = new TypeToken<List<City>>() {
        };
        productRangeInfo = GsonUtils.fromJson(productRangeInfoJson, typeToken.getType());
        if (productRangeInfo == null) {
            productRangeInfo = new ArrayList<>();
        }
        String range = "";
        // Example: with five cities A, B, C, D, E the result is "A、B、C等5个城市"; with three cities A,
        // B, C it is "A、B、C"; with none it is an empty string.
        if (productRangeInfo.size() > 3) {
            range = productRangeInfo.get(0).cityName + "、" + productRangeInfo.get(1).cityName + "、" + productRangeInfo.get(2).cityName + "等" + productRangeInfo.size() + "个城市";
        } else {
            for (int index = 0; index < productRangeInfo.size(); index++) {
                range = range + productRangeInfo.get(index).cityName;
                // Puts the separator between names but not after the last one.
                if (index != productRangeInfo.size() - 1) {
                    range = range + "、";
                }
            }
        }

        return range;
    }


    public String getProductDesc() {
        TypeToken<List<ProductDesc>> typeToken = new TypeToken<List<ProductDesc>>() {
        };
        productDescInfo = GsonUtils.fromJson(productDescInfoJson, typeToken.getType());
        if (productDescInfo == null) {
            productDescInfo = new ArrayList<>();
        }
        String descString = "";
        for (ProductDesc productDesc : productDescInfo) {
            // Every description is followed by a newline, including the last, so entries x and y
            // give "x\ny\n".
            descString += productDesc.desc + "\n";
        }
        return descString;
    }

    /**
     * Uses the in-memory productImageInfo list, filling it from productImageInfoJson when it is
     * null. Returns a blank ProductImageInfo when that list is empty or its first entry is null,
     * so callers never get null.
     */
    public ProductImageInfo getImageInfo() {
        if (productImageInfo == null) {
            TypeToken<List<ProductImageInfo>> typeToken = new TypeToken<List<ProductImageInfo>>() {
            };
            productImageInfo = GsonUtils.fromJson(productImageInfoJson, typeToken.getType());
        }
        ProductImageInfo info = null;
        if (productImageInfo != null && productImageInfo.size() > 0) {
            info = productImageInfo.get(0);
        }
        if (info == null) {
            info = new ProductImageInfo();
        }
        return info;
    }


    public boolean isViolationType() {
        return "210".equals(typeCode);
    }

    public boolean isMaintainType() {
        return "220".equals(typeCode);
    }

}
