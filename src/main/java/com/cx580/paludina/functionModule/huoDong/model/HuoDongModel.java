/*
 * Holds one activity's data as public string fields that default to empty strings, plus coupon and
 * image lists, and is Serializable so it can travel as an Intent extra. The status codes "0", "1"
 * and "2" and the flag "3" are read by small helper methods. Album images are kept twice, as a
 * list and as a JSON string: getAlbumImages fills the list from the JSON on demand, and
 * resetAlbumImages writes both. clone makes a shallow copy, and copyAsNew builds on it to reuse an
 * activity's content.
 */
package com.cx580.paludina.functionModule.huoDong.model;

import com.cx580.paludina.common.BaseImage;
import com.cx580.paludina.functionModule.coupon.Coupon;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 活动model
 */
public class HuoDongModel implements Serializable, Cloneable {

    /** 数据库ID*/
    public String databaseId = "";
    /** 活动ID*/
    public String id = "";

    /** 活动标题*/
    public String activityTitle = "";
    /** 活动描述*/
    public String activityDesc = "";
    /** 优惠券备注*/
    public String couponRemark = "";
    /** 活动链接*/
    public String activityUrl = "";
    /** 活动标识，3表示老用户拉新*/
    public String activityFlag = "";
    /** 设置信息*/
    public String settingInfo = "";
    /** 优惠券数量*/
    public String couponNum = "";
    /** 新用户优惠券数量*/
    public String couponNumNewUser = "";
    /** 团券列表*/
    public List<Coupon> couponList = new ArrayList<>();
    /** 新用户优惠券数组*/
    public List<Coupon> newUserCouponList = new ArrayList<>();

    /** 背景*/
    public String backgroundUrl = "";
    /** 广告大图*/
    public String activityBannerUrl = "";
    /** 广告小图*/
    public String smallBannerUrl = "";

    /** 是否有效*/
    public String isValid = "";
    /** 开始时间*/
    public String activityBeginTime = "";
    /** 结束时间*/
    public String activityEndTime = "";
    /** 创建时间*/
    public String createTime = "";

    /** 相册图片列表*/
    public List<BaseImage> activityImageList = new ArrayList<>();
    /** 活动状态，0:未开始，1:进行中，2:已结束*/
    public String activityStatus = "";

    /** 浏览量*/
    public String userWatchNum = "";
    /** 已使用优惠券*/
    public String couponUsed = "";
    /** 总优惠券*/
    public String couponTotal = "";
    /** 相册图片列表JSON字符串*/
    public String albumImagesJson = "";

    /**
     * Parses albumImagesJson when the list field is null or empty. A non-empty list takes
     * precedence over the JSON.
     */
    public List<BaseImage> getAlbumImages() {
        // The JSON is parsed only when the list is null or empty, so a filled list wins even if
        // albumImagesJson says something else.
        if(activityImageList == null || activityImageList.isEmpty()) {
            activityImageList = GsonUtils.getGson().fromJson(albumImagesJson,
                    new TypeToken<List<BaseImage>>(){}.getType());
        }

        // Parsing can yield null, for example when albumImagesJson is empty, so this falls back to
        // an empty list and callers never get null.
        if(activityImageList == null) {
            activityImageList = new ArrayList<>();
        }
        return activityImageList;
    }

    public void resetAlbumImages(List<BaseImage> array) {
        activityImageList = array != null ? array : new ArrayList<BaseImage>();
        // Writing the JSON right away keeps both forms in step, so a later getAlbumImages or
        // serialization sees the same images.
        albumImagesJson = GsonUtils.getGson().toJson(activityImageList);
    }

    /**
     * Builds 20 sample models with a watch count from 0 to 599, fixed dates and a random status
     * from 0 to 2.
     */
    private static List<HuoDongModel> getTestData() {
        List<HuoDongModel> list = new ArrayList<>();
        Random random = new Random();
        for(int i = 0; i < 20; i++) {
            HuoDongModel model = new HuoDongModel();
            model.activityTitle = "活动标题" + i;
            model.userWatchNum = random.nextInt(600) + "";
            model.activityBeginTime = "2018-01-20";
            model.activityEndTime = "2018-03-20";
            model.activityStatus = random.nextInt(3) + "";
            list.add(model);
        }
        return list;
    }

    /**
     * 获取状态的描述
     */
    public static String getStatusStr(String activityStatus) {
        String status;
        // The value is trimmed before matching, so " 1 " reads as 进行中, while empty, null-like or
        // unknown codes fall to the default and show 未开始, the same as "0".
        switch(StringUtils.toTrimmedString(activityStatus)) {
            case "0":
                status = "未开始";
                break;
            case "1":
                status = "进行中";
                break;
            case "2":
                status = "已结束";
                break;
            default:
                status = "未开始";
                break;
        }
        return status;
    }

    /**
     * 进行中状态
     */
    public boolean isProcessing() {
        return "1".equals(activityStatus);
    }

    /**
     * 未开始状态
     */
    public boolean isNoStart() {
        return "0".equals(activityStatus);
    }

    /**
     * 已结束状态
     */
    public boolean isStop() {
        return "2".equals(activityStatus);
    }

    public void stop() {
        // Changes only this object's status; the server is updated separately by the caller.
        activityStatus = "2";
    }

    @Override
    public HuoDongModel clone() {
        HuoDongModel instance = null;
        try {
            // Object.clone copies the fields shallowly, so the clone shares couponList,
            // newUserCouponList and activityImageList with this object; if cloning throws, the
            // error is logged and null is returned.
            instance = (HuoDongModel) super.clone();
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return instance;
    }

    /**
     * A copy to start a new activity from this one's content, without its id, status and counts.
     */
    public HuoDongModel copyAsNew() {
        // databaseId, title, texts, images and coupons carry over, and the lists are shared with
        // this model, since clone is shallow.
        HuoDongModel copy = clone();
        copy.id = "";
        copy.activityStatus = "";
        copy.userWatchNum = "";
        copy.couponUsed = "";
        copy.couponTotal = "";
        return copy;
    }

    /**
     * 是否老用户拉新活动
     */
    public boolean isOldUserDriveNewUserType() {
        // Flag "3" marks an activity where existing users bring in new users.
        return "3".equals(activityFlag);
    }
}
