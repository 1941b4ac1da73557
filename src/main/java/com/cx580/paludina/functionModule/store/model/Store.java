/*
 * ORMLite entity for the user's shop, holding profile fields, review status and business hours.
 * Each image list is kept in two forms: a JSON string that ORMLite persists, and a private list
 * that getShopImageInfo or getAlbumImages parses from it lazily. The photo setters edit the first
 * ShopImage. The URL setters rewrite shopImagesJson at once, while the path setters change only
 * the in-memory list, which StoreCache.saveStore serializes before writing. Status checks combine
 * status with the isEdit flag, and checkAllHasInput returns the message for the first missing
 * field, or empty.
 */
package com.cx580.paludina.functionModule.store.model;

import android.text.TextUtils;

import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class Store implements Serializable, Cloneable {

    @DatabaseField(generatedId = true)
    public int databaseId;  //数据库ID标识

    @DatabaseField
    public String shopId = ""; //店铺编码

    @DatabaseField
    public String name = ""; //店铺名称

    @DatabaseField
    public String address = ""; //店铺地址

    @DatabaseField
    public String status = "";//店铺状态

    @DatabaseField
    public String longitude = ""; //经度

    @DatabaseField
    public String latitude = ""; //纬度

    @DatabaseField
    public String telephone = ""; //联系电话

    /**
     * Starts at the default opening time; getOpenTime puts the default back if the field is
     * cleared.
     */
    @DatabaseField
    public String openTime = DEFAULT_OPEN_TIME;

    @DatabaseField
    public String closeTime = DEFAULT_CLOSE_TIME;

    @DatabaseField
    public String shopDesc = "";

    @DatabaseField
    public String shopImagesJson = "";

    @DatabaseField
    public String albumImagesJson = ""; //附加图片列表

    @DatabaseField
    public String provinceCode = ""; //省编码

    @DatabaseField
    public String provinceName = ""; //省名称

    @DatabaseField
    public String reason = ""; //审核未通过 原因

    @DatabaseField
    public String cityCode = ""; //城市编码

    @DatabaseField
    public String cityName = ""; //城市名称

    @DatabaseField
    public String regionCode = ""; //地区编码

    @DatabaseField
    public String regionName = ""; //地区名称

    @DatabaseField
    public String productShow = "";

    /**
     * 店铺信息在编辑状态下，isEdit =1;
     */
    @DatabaseField
    public String isEdit = "1";

    //状态未提交审核
    public static final String STATUS_NO_CHECK = "-1";
    //状态待审
    public static final String STATUS_CHECKING = "0";
    //状态审核通过但未上架
    public static final String STATUS_NO_PUT_AWAY = "2";
    //状态审核未通过
    public static final String STATUS_CHECK_FAIL = "3";
    //状态上架
    public static final String STATUS_PUT_AWAY = "1";
    //状态审核通过
    public static final String STATUS_CHECK_SUCCESS = "4";


    /**
     * Not a database field; getAlbumImages fills it from albumImagesJson on first use.
     */
    private List<StoreMoreImage> albumImages;

    /**
     * Not a database field; getShopImageInfo fills it from shopImagesJson, and the path setters
     * may also create it directly.
     */
    private List<ShopImage> shopImageInfo;

    private ShopImage tempShopImage;

    public static final String DEFAULT_OPEN_TIME = "09:00";

    public static final String DEFAULT_CLOSE_TIME = "18:00";

    @DatabaseField
    public int hasOpenCount = 0;

    /**
     * 未提交审核时，编辑状态是可以编辑的
     */
    public boolean isOnEdit() {
        // Example: status "" or "-1" with isEdit "1" is editable; status "-1" with isEdit "0" is
        // instead reported by isSaveSuccess.
        return (TextUtils.isEmpty(status) || STATUS_NO_CHECK.equals(status)) && "1".equals(isEdit);
    }

    public void setIsEdit(boolean isEdit) {
        if (isEdit) {
            this.isEdit = "1";
        } else {
            this.isEdit = "0";
        }
    }

    /**
     * 已保存，未提交审核
     */
    public boolean isSaveSuccess() {
        return STATUS_NO_CHECK.equals(status) && "0".equals(isEdit);
    }

    /**
     * 正在审核中
     */
    public boolean isChecking() {
        return STATUS_CHECKING.equals(status);
    }

    public boolean isCheckFail() {
        return STATUS_CHECK_FAIL.equals(status);
    }

    public boolean isCheckSuccess() {
        // STATUS_CHECK_SUCCESS, STATUS_PUT_AWAY and STATUS_NO_PUT_AWAY all count as passed review,
        // so a store that is on or off the shelf still reports success.
        return STATUS_CHECK_SUCCESS.equals(status) || STATUS_PUT_AWAY.equals(status) || STATUS_NO_PUT_AWAY.equals(status);
    }

    /**
     * Keeps exactly one ShopImage: reuses the first entry, drops any others, then rewrites
     * shopImagesJson. Goes through getShopImageInfo, so a list not yet loaded is first parsed
     * from the stored JSON.
     */
    public void setStoreSmallPhoto(String smallUrl) {
        getShopImageInfo();

        ShopImage shopImage;
        if (shopImageInfo.size() < 1) {
            shopImage = new ShopImage();
        } else {
            shopImage = shopImageInfo.get(0);
        }
        shopImage.smallImageUrl = smallUrl;
        shopImageInfo.clear();
        shopImageInfo.add(shopImage);
        // Serialized at once, so the persisted JSON matches the list without waiting for
        // saveStore.
        shopImagesJson = GsonUtils.getGson().toJson(shopImageInfo);
    }

    public void setStoreSmallPhotoPath(String smallImagePath) {
        // Does not read shopImagesJson: when the list is still null, it starts from an empty list
        // holding only this path. shopImagesJson is left as it is until StoreCache.saveStore
        // serializes the list.
        if (shopImageInfo == null) {
            shopImageInfo = new ArrayList<>();
        }

        ShopImage shopImage;
        if (shopImageInfo.size() < 1) {
            shopImage = new ShopImage();
        } else {
            shopImage = shopImageInfo.get(0);
        }
        shopImage.smallImageLocalPath = smallImagePath;
        shopImageInfo.clear();
        shopImageInfo.add(shopImage);
    }

    /**
     * Same single-entry rule as setStoreSmallPhoto but sets the large image URL; the small URL
     * already on the first entry is kept.
     */
    public void setStoreLargePhoto(String largeUrl) {
        getShopImageInfo();

        ShopImage shopImage;
        if (shopImageInfo.size() < 1) {
            shopImage = new ShopImage();
        } else {
            shopImage = shopImageInfo.get(0);
        }
        shopImage.imageUrl = largeUrl;
        shopImageInfo.clear();
        shopImageInfo.add(shopImage);
        shopImagesJson = GsonUtils.getGson().toJson(shopImageInfo);
    }

    public void setStoreLargePhotoPath(String largeImagePath) {
        // Same behaviour as setStoreSmallPhotoPath, for the large local path; shopImagesJson is
        // not rewritten here.
        if (shopImageInfo == null) {
            shopImageInfo = new ArrayList<>();
        }

        ShopImage shopImage;
        if (shopImageInfo.size() < 1) {
            shopImage = new ShopImage();
        } else {
            shopImage = shopImageInfo.get(0);
        }
        shopImage.imageLocalPath = largeImagePath;
        shopImageInfo.clear();
        shopImageInfo.add(shopImage);
    }

    public List<StoreMoreImage> getAlbumImages() {
        if (albumImages == null) {
            // Gson returns null for an empty JSON string such as the default, and the next check
            // turns that into an empty list.
            albumImages = GsonUtils.getGson().fromJson(albumImagesJson, new TypeToken<List<StoreMoreImage>>() {
            }.getType());
        }

        if (albumImages == null) {
            albumImages = new ArrayList<>();
        }

        return albumImages;
    }

    /**
     * Replaces the list and rewrites albumImagesJson so the two forms agree; a null argument
     * stores an empty list, serialized as "[]".
     */
    public void resetAlbumImages(List<StoreMoreImage> ablumImages) {
        if (ablumImages == null) {
            this.albumImages = new ArrayList<>();
        } else {
            this.albumImages = ablumImages;
        }

        albumImagesJson = GsonUtils.getGson().toJson(this.albumImages);
    }

    public List<ShopImage> getShopImageInfo() {
        // Parsing happens only while the field is null, so later changes made only to
        // shopImagesJson are not picked up.
        if (shopImageInfo == null) {
            shopImageInfo = GsonUtils.getGson().fromJson(shopImagesJson, new TypeToken<List<ShopImage>>() {
            }.getType());
        }

        if (shopImageInfo == null) {
            shopImageInfo = new ArrayList<>();
        }

        return shopImageInfo;
    }

    public String checkAllHasInput() {
        // Checks the fields in a fixed order and returns only the first problem's message; an
        // empty string means every required field is set.
        String errMsg = "";
        if (TextUtils.isEmpty(name)) {
            errMsg = "请设置店铺名称";
        } else if (TextUtils.isEmpty(address)) {
            errMsg = "请设置店铺地址";
        } else if (isLatitudeEmpty() && isLongitudeEmpty()) {
            errMsg = "请设置店铺地理定位";
        } else if (TextUtils.isEmpty(telephone)) {
            errMsg = "请设置联系电话";
        } else if (TextUtils.isEmpty(openTime)) {
            errMsg = "请设置营业起始时间";
        } else if (TextUtils.isEmpty(closeTime)) {
            errMsg = "请设置营业结束时间";
        } else if (TextUtils.isEmpty(shopDesc)) {
            errMsg = "请设置店铺介绍";
        } else if (getShopImageInfo().size() < 1) {
            errMsg = "请设置店铺门头图片";
        } else if (TextUtils.isEmpty(shopImageInfo.get(0).imageUrl)) {
            errMsg = "请设置店铺门头图片";
        }

        return errMsg;
    }

    public String checkInputValid() {
        return "";
    }


    private boolean isLatitudeEmpty() {
        // "0.0" and "0" are treated like empty, so a zero coordinate counts as unset.
        return TextUtils.isEmpty(latitude) || "0.0".equals(latitude) || "0".equals(latitude);
    }

    private boolean isLongitudeEmpty() {
        return TextUtils.isEmpty(longitude) || "0.0".equals(longitude) || "0".equals(longitude);
    }

    /**
     * 判断店铺是否全部为空
     */
    public boolean isAllInfoEmpty() {
        // Reads the shopImageInfo field directly rather than through getShopImageInfo, so images
        // that exist only in shopImagesJson are not counted here.
        return TextUtils.isEmpty(name)
                && TextUtils.isEmpty(address)
                && isLongitudeEmpty()
                && isLatitudeEmpty()
                && TextUtils.isEmpty(telephone)
                && TextUtils.isEmpty(openTime)
                && TextUtils.isEmpty(closeTime)
                && TextUtils.isEmpty(shopDesc)
                && (shopImageInfo == null || shopImageInfo.size() <= 0);
    }

    public String getShopName() {
        if (TextUtils.isEmpty(name)) {
            // Returns a fixed fallback label when name is empty.
            return "店铺";
        }
        return name;
    }

    public String getOpenTime() {
        // Also writes the default back into the field, so later reads and saves see it.
        if (TextUtils.isEmpty(openTime)) {
            openTime = DEFAULT_OPEN_TIME;
        }
        return openTime;
    }

    public String getCloseTime() {
        if (TextUtils.isEmpty(closeTime)) {
            closeTime = DEFAULT_CLOSE_TIME;
        }
        return closeTime;
    }

    @Override
    public Object clone() {
        Store store = null;
        try {
            // super.clone copies fields shallowly, so the clone shares the parsed image lists with
            // the original; if cloning fails, the error is logged and null is returned.
            store = (Store) super.clone();
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return store;
    }

    public String getSmallUrl() {
        // The first call loads the list if needed; the second returns the list already loaded.
        return getShopImageInfo().size() > 0 ? getShopImageInfo().get(0).smallImageUrl : "";
    }

    @Override
    public String toString() {
        return "Store{" +
                "databaseId=" + databaseId +
                ", shopId='" + shopId + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", status='" + status + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", telephone='" + telephone + '\'' +
                ", openTime='" + openTime + '\'' +
                ", closeTime='" + closeTime + '\'' +
                ", shopDesc='" + shopDesc + '\'' +
                ", largeImagesJson='" + shopImagesJson + '\'' +
                ", albumImagesJson='" + albumImagesJson + '\'' +
                ", provinceCode='" + provinceCode + '\'' +
                ", provinceName='" + provinceName + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", cityName='" + cityName + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", regionName='" + regionName + '\'' +
                ", albumImages=" + albumImages +
                ", shopImageInfo=" + shopImageInfo +
                ", tempShopImage=" + tempShopImage +
                '}';
    }
}
