/*
 * Collects the literal strings of the JavaScript bridge: method names a page can call, keys for
 * user, shop and car data, page lifecycle event names, and URL query parameter keys with their
 * integer value markers. In the code shown, only API_VERSION_KEY is read, by
 * isApiVersionSupported. Matching is on the string values, so a page must use these exact
 * spellings, including case.
 */
package com.drarinor.webview.common;

/**
 * JS桥接方法名及相关常量
 */
public class JsBridgeConstants {
    /**
     * Key whose value is the single word config, kept apart from the bridge method names that
     * follow.
     */
    public static final String CONFIG_KEY = "config";
    //#################  basic js
    // 退到登陆页面
    public static final String login = "login";
    // 关闭当前页面
    public static final String close = "close";
    // 分享
    public static final String share = "share";
    // 拍照
    public static final String picture = "picture";
    // 图片上传
    public static final String uploadPicture = "uploadPicture";
    // 震动
    public static final String shock = "shock";
    // 发送广播
    public static final String sendBroadcast = "sendBroadcast";
    //点击按钮是否出现loading框
    public static final String controlLoading = "controlLoading";
    //扫二维码
    public static final String scanTwoDimension = "scanTwoDimension";
    //外部浏览器打开
    public static final String openToExternalBrowser = "openToExternalBrowser";
    //控制标题栏是否显示
    public static final String controlTitleLayout = "controlTitleLayout";
    //自定义一级页面返回按键文字内容
    public static final String customizeBackText = "customizeBackText";
    //自定义标题内容
    public static final String customizeTitleText = "customizeTitleText";
    //自定义添加右侧按钮接口
    public static final String customizeTopRightButton = "customizeTopRightButton";
    //获取手机唯一标识符
    public static final String getSymbol = "getSymbol";
    //新标签中打开URL
    public static final String openNewBrowserWithURL = "openNewBrowserWithURL";
    // 开启在线客服
    public static final String startAppCustomerService = "startAppCustomerService";

    //#################  core js
    // 获取红包参数
    public static final String getRedPackParams = "getRedPackParams";
    // 公司名称
    public static final String shopName = "shopName";
    // 商家id
    public static final String shopId = "shopId";
    // 加盟商id
    public static final String merId = "merId";
    // 账号id
    public static final String accountId = "accountId";
    /**
     * Like the other identity keys nearby, the value equals the field name, so the Java identifier
     * and the string a page sees read the same.
     */
    public static final String token = "token";
    // 城市名称
    public static final String city = "city";
    /**
     * The keys from nickName to deviceId have no description. Each value equals its field name,
     * except where the field name's case differs.
     */
    public static final String nickName = "nickName";
    public static final String headImage = "headImage";
    /**
     * Unlike its neighbours this constant is upper case, but its value is the lower-case word
     * phone. Only the value matters at the bridge.
     */
    public static final String PHONE = "phone";
    public static final String channel = "channel";
    public static final String version = "version";
    public static final String lat = "lat";
    public static final String lng = "lng";
    public static final String deviceId = "deviceId";

    // 注入window的JS对象名称
    public static final String JS_BRIDGE_NAME = "myjavascript";
    // 商品id
    public static final String productId = "productId";

    /**************************************************************
     ******		关于im的桥接方法
     *************************************************************/
    // 会话id
    public static final String sessionId = "sessionId";
    // IM用户id
    public static final String userIdForIM = "userIdForIM";
    /**
     * Most IM names in this block end with ForIM, but showGetRedEnvelope below has no such suffix,
     * so callers must use the exact value rather than assume the pattern.
     */
    public static final String businessIdForIM = "businessIdForIM";
    public static final String showRedEnvelopeForIM = "showRedEnvelopeForIM";
    public static final String showShareViolationForIM = "showShareViolationForIM";
    public static final String showGetRedEnvelope = "showGetRedEnvelope";

    //##############  car web
    // 获取车的base data
    public static final String carBaseMessage = "carBaseMessage";
    /**
     * getCars and getCar further down differ only by the plural s and are separate names, so
     * mixing them up targets a different bridge call.
     */
    public static final String getCars = "getCars";

    public static final String scanCarNumber = "scanCarNumber";
    // 查看或者编辑车入库界面
    public static final String editCar = "editCar";
    /**
     * Value keeps the mixed-case field spelling, as every name in the car group does.
     */
    public static final String userCenterCar = "userCenterCar";

    // 车辆入库信息
    public static final String carRukuMessage = "carRukuMessage";

    public static final String getCar = "getCar";


    //##########    IM
    //获取IMExtendParams入参
    public static final String getIMExtendParams = "getIMExtendParams";
    /**
     * Separate bridge name from getIMExtendParams above; the two are listed side by side but are
     * distinct strings.
     */
    public static final String openIM = "openIM";

    // 去充值
    public static final String rechargeEditPage = "rechargeEditPage";

    public static final String editShop = "editShop";
    // 获取银行列表
    public static final String getBankList = "getBankList";

    /**
     * Mixed-case value identical to the field name, like the other undocumented names in this
     * part.
     */
    public static final String tongJiEvent = "tongJiEvent";
    // 保存图片到本地
    public static final String saveImage = "saveImage";
    // 扫描核销二维码
    public static final String scanHeXiao = "scanHeXiao";
    // 输入数字码核销
    public static final String shuZiMaHeXiao = "shuZiMaHeXiao";
    // 刷新车型
    public static final String refreshCarModel = "refreshCarModel";

    public static final String refreshMemberList = "refreshMemberList";

    public static final String staffManager = "staffManager";
    public static final String settleAccountsWay = "settleAccountsWay";
    //刷新订单列表
    public static final String refreshOrderListTab = "refreshOrderListTab";
    //商品管理
    public static final String itemManager = "itemManager";
    /**
     * The abbreviation is part of the value, so a page must send it in this shortened form.
     */
    public static final String openGoodsDtl = "openGoodsDtl";

    // 页面跳转
    public static final String jump = "jump";
    // 支付订单
    public static final String payOrder = "payOrder";

    /**
     * Event names the page receives. Each value starts with cxy. broadcastPrefix ends with an
     * underscore and is named as a prefix, unlike the complete event names beside it.
     */
    public static class LifecycleEvents {
        //webview页面resume执行结束调用
        public static final String pageResume = "cxyPageResume";
        // back键被点击时调用
        public static final String clickBack = "cxyClickBack";
        //webview页面pause执行结束调用
        public static final String pagePause = "cxyPagePause";
        //网络变化时调用
        public static final String networkChange = "cxyNetworkChange";
        //接收广播
        public static final String broadcastPrefix = "cxyBroadcast_";
        //左上角标题文字被点击时调用
        public static final String clickTitleText = "cxyClickTitleText";
    }

    /**
     * Query parameter read by isApiVersionSupported. A numeric value of 3.0 or more marks the page
     * as api 3.0 or later. The three keys that follow use the same snake_case style.
     */
    public static final String API_VERSION_KEY = "api_version";
    public static final String SHOW_TOOLBAR_KEY = "show_toolbar";
    public static final String CTRL_LOADING_KEY = "ctrl_loading";
    public static final String ENABLE_SWIPE_REFRESH_KEY = "enable_swipe_refresh";

    /**
     * VALUE_NONE is -1, outside the 0 and 1 pair, and equals PageState.NO_VALUE_INT.
     */
    public static final int VALUE_NONE = -1;
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
}
