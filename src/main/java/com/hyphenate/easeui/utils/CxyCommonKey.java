/*
 * Groups string constants for chat message data. CommKey holds field keys such as type, content,
 * version and sendTime. ChatType holds message type names such as shopSendRedPacket and
 * orderStatusRemind. Several CommKey keys are declared as final Object rather than String, so they
 * need a cast wherever a String is required. The String fields are not final and can be
 * reassigned.
 */
package com.hyphenate.easeui.utils;

public class CxyCommonKey {

    public static class CommKey{
        public static String ENCRYPT = "encrypt";

        public static String TXT = "txt";

        public static String TYPE = "type";

        //URL
        public static final Object URL = "url";

        //信息体
        public static String CONTENT = "content";

        //指定版本可看到的信息
        public static String IM_VERSION = "version";

        //发送时间
        public static String SEND_TIME = "sendTime";

        //积分数量
        public static String SCORES = "scores";

        //消息内容后面的副文本
        public static final Object SUB_TXT = "subTxt";

        //图标
        public static final Object ICON = "icon";

        public static String FINE = "fine";

        //数量
        public static final Object COUNTS = "counts";

        //车辆ID
        public static final Object CAR_ID = "carId";

        //车牌号
        public static final Object CAR_NUMBER = "carNumber";
    }

    public static class ChatType{

        /**
         * Same value as CommKey.TXT.
         */
        public static String TXT = "txt";

        //接收红包
        public static String RECEVICE_RED_PACKET = "shopSendRedPacket";

        //支付红包
        public static String PAY_RED_PACKET = "customerPayRedPacket";

        //确认领取红包(店铺)
        public static String CONFIRM_RED_PACKET = "customerConfirmedRedPacket";

        //接收订单状态提示
        public static String RECEIVE_ORDER_STATUS_REMIND = "orderStatusRemind";

        public static String SHARE_VIOLATIONS = "shareViolations";
    }
}
