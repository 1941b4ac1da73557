/*
 * Wraps the default greenrobot EventBus for registering subscribers and posting Event objects,
 * either plainly or as sticky events. Events are told apart by the name strings in EventNames.
 * Extra data travels as a map keyed by the constants here and in ExtraKeys. postLoginStateChanged
 * shows the pattern: it builds a map, wraps it in an Event named LOGIN_STATE_CHANGED and posts it
 * through postEvent.
 */
package com.drarinor.applib.utils;

import com.drarinor.applib.event.Event;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件总线的帮助函数
 */
public class EventBusHelper {

    /**
     * Map keys under which postLoginStateChanged stores its two Boolean flags; subscribers read
     * the data back with the same keys.
     */
    public static final String KEY_IS_LOGIN = "isLogin";
    public static final String KEY_IS_CHANGED_USER = "isChangedUser";

    /**
     * 注册，已注册的订阅者不会重复注册
     * @param subscriber 订阅者
     */
    public static void register(Object subscriber) {
        // EventBus throws if an already registered subscriber registers again, so this check makes
        // repeated calls harmless.
        if(!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 取消订阅
     * @param subscriber
     */
    public static void unregister(Object subscriber){
        // Unlike register, this method does not check whether the subscriber is registered.
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * 发布一个事件
     * @param event
     * @param sticky 为true时以粘性事件发布
     */
    public static void postEvent(Event event, boolean sticky) {
        if(sticky){
            // A sticky post also keeps the event as the latest of its class, so subscribers
            // registered later with sticky delivery still receive it.
            EventBus.getDefault().postSticky(event);
        }else {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 移除粘性事件
     */
    public static void removeStickyEvent(Event event){
        // Removal is by runtime class, so it drops whatever sticky event of that class is stored,
        // not only this instance or one with the same name.
        EventBus.getDefault().removeStickyEvent(event.getClass());
    }

    /**
     * 发布登录状态改变的事件
     * @param isLogin
     * @param isChangedUser
     */
    public static void postLoginStateChanged(boolean isLogin, boolean isChangedUser) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(KEY_IS_LOGIN, isLogin);
        map.put(KEY_IS_CHANGED_USER, isChangedUser);

        // The event is named LOGIN_STATE_CHANGED and carries the two-flag map as its data.
        Event e = new Event(

                EventNames.LOGIN_STATE_CHANGED).setData(map);
        // Posted non-sticky, so only subscribers registered at this moment receive the login
        // change.
        postEvent(e, false);
    }

    /**
     * 事件的名称，这里是普遍使用的事件
     */

    public static class EventNames {

        /** 网络情况发生变化的事件 */
        public static final String NETWORK_CHANGED = "App_NetworkChanged";

        /**
         * Unlike the other names here, this value starts with H5_ rather than App_.
         */
        public static final String H5_ADD_EVALUATION = "H5_addEvaluation";

        /**第一个tab的广告位被点击*/
        public static final String TAB1_ADVERTISEMENT = "App_Tab1Advertisement";

        /** 新增/修改车辆成功  */
        public static final String ADD_MODIFY_CAR = "App_AddModifyCar";

        public static final String DELETE_CAR = "App_DeleteCar";

        /**
         * 查询驾驶证积分成功
         */
        public static final String QUERY_JSZ_SCORE = "App_QueryJszScore";

        /**
         * 车辆限行信息
         */
        public static final String CAR_LIMIT_INFO = "App_CarLimitInfo";

        /**
         * tab3更新UI
         */
        public static final String TAB3_UPDATE_UI = "App_Tab3UpdateUI";

        /**
         * InvestigateViolationListActivity 选中某条违章
         */
        public static final String INVESTIGATE_VIOLATION_LIST_VIOLATION = "App_InvestigateViolationListActivityViolation";

        /**
         * InvestigateViolationListActivity 选中某辆车
         */
        public static final String INVESTIGATE_VIOLATION_LIST_CAR = "App_InvestigateViolationListActivityCar";

        /**
         * 消息发生变化
         */
        public static final String MESSAGE_CHANGED = "App_MessageChanged";

        /** 登录状态发生变化 */
        public static final String LOGIN_STATE_CHANGED = "App_LoginStateChanged";

        /** 某个判断有新版本 */
        public static final String HAS_NEW_VERSION = "App_HasNewVersion";

        /** APP基本信息 */
        public static final String APP_BASE_SETTING = "App_AppBaseSetting";

        /**微信支付回调*/
        public static final String WXPAY_CALLBACK = "App_WxpayCallback";
        
        /**修改个人信息*/
        public static final String USER_INFO_CHANGED = "App_UserInfoChanged";
        
        /**微信登录回调*/
        public static final String WECHAT_LOGIN_BACK = "App_WechatLoginBack";
        /** 更新优惠卷列表数据 */
        public static final String UPDATE_COUPONS = "App_UpdateCoupons";
        
        public static final String UPDATE_BLOCKS = "App_UpdateBlocks";
        
        /** 新增车辆成功 */
        public static final String SUCCESS_TO_ADD_CAR = "App_SuccessToAddCar";
        /** 更新车辆成功，纯UI操作 */
        public static final String SUCCESS_TO_MODIFY_CAR = "App_SuccessToModifyCar";
        
        /** 由其他Activity通知PromotionWebActivity的事件 */
        public static final String PROMOTION_WEB_ACTIVITY = "App_PromotionWebActivity";
        /** 通知OrderConfirmActivity的事件 */
        public static final String GO_TO_ORDER_CONFIRM_ACTIVITY = "App_GoToOrderconfirmactivity";
        /** 刷新违章列表tab */
        public static final String REFRESH_VIOLATION_LIST_TAB = "App_RefreshViolationListTab";
	
		/** ANews已读 */
		public static final String A_NEWS_READ = "App_ANewsRead";
		
		/** IM消息发生变化 */
		public static final String MESSAGE_CHANGED_FROM_IM = "App_MessageChangedFromIM";
		
		/** 法律详情已读 */
		public static final String A_LAW_READ = "App_ALawRead";

		/** IM登出 */
		public static final String IM_LOGOUT = "App_IMLogout";
		
		/** A违章查询正常结束 */
        public static final String A_VIOLATION_ORDER_COMPLETED = "App_AViolationOrderCompleted";
	}

    /**
     * Event携带的一些标记
     */
    public class ExtraKeys {
        /** 用来获取订单信息的标记 */
        public static final String KEY_ORDER_ID = "orderId";
        /** PromotionWebActivity所需要的标记 */
        public static final String KEY_CAR_ID = "carId";
    }
}
