package com.cx580.paludina.functionModule.notifyCenter;

/**
 * 回调动作Action
 **/
public enum EventAction {
    /**
     * 默认动作
     */
    DEFAULT,
    /**
     * 测试的动作，用于单元测试
     */
    TEST,
    /**
     * 渠道消息数更新
     */
    UPDATE_CHANNEL_UNREAD_COUNT,
    /**
     * IM消息数更新
     */
    UPDATE_IM_MESSAGE_COUNT,
    /**
     * 更新消息列表数据
     */
    UPDATE_CHAT_LIST,
    /**
     * 店铺主营业务信息保存成功
     */
    SAVE_SHOP_MAIN_BUSINESS_SUCCESS,
    /**
     * 从网络上获取消息成功
     */
    GET_MESSAGE_LIST_SUCCESS,
    /**
     * 店铺信息roinfo发生变化
     */
    STORE_INFO_CHANGE,
    /**
     * 登录结果的动作
     */
    LOGIN,
    //品牌车系发生改变
    REFRESH_CAR_MODEL,
    //活动信息有变化
    HUO_DONG_INFO_CHANGE,
    //员工信息有变化
    STAFF_INFO_CHANGE,
    //服务Item信息有变化
    SERVICE_ITEM_INFO_CHANGE,
    //支付方式信息有变化
    PAY_TYPE_INFO_CHANGE,
    //用户信息变化
    MEMBER_INFO_CHANGE,
    //车辆信息有变化
    CAR_INFO_CHANGE,
    //权限信息有变化
    PERMISSIONS_INFO_CHANGE,

}
