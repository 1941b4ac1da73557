/*
 * Holds backend command names as public static final String constants grouped into feature
 * regions, with no behaviour of its own. Each value is a dot-separated name whose first segment is
 * service or tianluo, followed by further segments. These are compile-time constants, so every
 * class that uses them gets the string copied in when it is compiled. A changed value takes effect
 * there only after those classes are recompiled. The Javadoc text can repeat across different
 * commands, as with serviceShopGetChannelList and serviceChannelList, which share one description,
 * so check the value, not the description.
 */
package com.cx580.paludina.net;

/**
 * Every field name is its value with the dots removed and each later segment capitalised, e.g.
 * service.shop.view becomes serviceShopView. Near-identical modules differ by one letter, such as
 * tianluo.car, tianluo.cars and service.cars, so copying a neighbour's prefix can give a different
 * command.
 */
public class ApiEndpoints {
        //region 后台
        /**
         * 【易维护】运营后台-APP菜单列表
         */
        public static final String serviceAppMenuList = "service.app.menuList";
        /**
         * 【易维护】运营平台车辆列表
         */
        public static final String tianluoCarFindMerCarList = "tianluo.car.findMerCarList";
        /**
         * 【易维护】OCR字段回显接口
         **/
        public static final String serviceCarsGetInfoByOCR = "service.cars.getInfoByOCR";
        /**
         * 【易维护】访客新增添加车辆
         **/
        public static final String serviceCarsAddCar = "service.cars.addCar";
        /**
         * 【易维护】新增和编辑信息（更新车辆所属车主信息）
         **/
        public static final String serviceCarsUpdateCar = "service.cars.updateCar";
        /**
         * 【易维护】删除个人车辆信息（会员）
         **/
        public static final String serviceCarsDeleteCar = "service.cars.deleteCar";
        /**
         * 【易维护】车牌识别（拿手机扫车牌的弹窗）
         **/
        public static final String tianluoCarnoRecognition = "tianluo.carno.recognition";
        /**
         * 通用 [个人/车商/4S] 汇总信息
         */
        public static final String serviceAppTotal = "service.app.total";
        /**
         * 【易维护】通用消费订单列表 车商端 个人端 4S 服务专员端权限通用
         **/
        public static final String serviceOrderGetOrderlist = "service.order.getOrderlist";
        /**
         * 【易维护】业务类型（项目库存）
         **/
        public static final String serviceOrderProductList = "service.order.productList";
        /**
         * APP通用终端免密登录接口
         **/
        public static final String serviceOrderValidity = "service.order.validity";
        //endregion

        /**
         * 车商分店信息
         */
        public static final String serviceShopView = "service.shop.view";
        /**
         * 车商分店编辑
         */
        public static final String serviceShopUpdate = "service.shop.update";
        /**
         * 车商分店添加
         */
        public static final String serviceShopAdd = "service.shop.add";
        /**
         * 车商分店启用 停用 删除
         */
        public static final String serviceShopOperate = "service.shop.operate";
        /**
         * 【易维护】公版商户项目库存设置[商户]
         **/
        public static final String serviceProductList = "service.product.list";
        /**
         * 【易维护】项目库存详情[商户] 新增的分店曾与【我维护的服务项目】库存自动关联
         **/
        public static final String serviceProductView = "service.product.view";
        /**
         * 车商合伙店铺下搜索加盟商(区域)
         */
        public static final String serviceShopGetPartShop = "service.shop.getPartShop";
        /*****************************************************************************************************************[支付渠道]************************************************************/
        /**
         * 【易维护】支付渠道设置列表
         **/
        public static final String serviceShopGetChannelList = "service.shop.getChannelList";
        /**
         * 消费项目
         */
        public static final String serviceShopGetShopProductList = "service.shop.getShopProductList";//店铺显示
        /**
         * The Javadoc above describes only serviceShopGetShopProductList; this line and the next
         * two are documented only by their trailing comments. All four share the service.shop
         * prefix and differ only in the action segment.
         */
        public static final String serviceShopGetDefaultShopProductList = "service.shop.getDefaultShopProductList";//默认显示
        /**
         * These shop product commands sit under the shop module, apart from service.product.list
         * and service.product.view, which use the product module.
         */
        public static final String serviceShopEditProduct = "service.shop.editProduct";//编辑
        public static final String serviceShopAddProduct = "service.shop.addProduct";//添加
        /*****************************************************************************************************************[支付通道]************************************************************/
        /**
         * 【易维护】支付渠道设置列表
         **/
        public static final String serviceChannelList = "service.channel.list";
        /**
         * 确认商户-支付渠道开关状态
         **/
        public static final String serviceChannelGetShopChannelStatus = "service.channel.getShopChannelStatus";

        //region 钱包
        /**
         * 钱包汇总信息
         */
        public static final String serviceGetManageTotal = "service.get.manageTotal";
        /**
         * 更新服务-最新版本
         */
        public static final String
                serviceAppGetAppNewVersionInfo = "service.app.getAppNewVersionInfo",
                tianluoPayPayList = "tianluo.pay.payList",
                tianluoPayUpdatePaySort = "tianluo.pay.updatePaySort",
                tianluoMessageGetMerFee = "tianluo.message.getMerFee",
                tianluoMessageUpdateMerSendStatus = "tianluo.message.updateMerSendStatus",
                tianluoCarsFindCarExist = "tianluo.cars.findCarExist",
                tianluoCarsFindCarInfo = "tianluo.cars.findCarInfo",
                tianluoCarsAddReceiveCar = "tianluo.cars.addReceiveCar",
                tianluoCarsUpdateCar = "tianluo.cars.updateCar",
                tianluoReceptionFindHomeByTodayCount = "tianluo.reception.findHomeByTodayCount",
                tianluoReceptionUpdate = "tianluo.reception.update",
                tianluoCarUpdateCarNumber = "tianluo.car.updateCarNumber";
        //活动抽奖
        /**
         * 活动列表
         */
        public static final String  serviceActivityModelList="service.activityModel.list";//活动列表
        /**
         * 【易维护】车商发布活动
         */
        public static final String serviceActivityAdd="service.activity.add";//添加活动信息 
        /**
         * Lists merchant activities under the mchActivity module, while the add, view and
         * editStatus commands around it use the activity module and the template list uses
         * activityModel.
         */
        public static final String serviceMchActivityList="service.mchActivity.list";//活动圈列表（自己发布，推荐）暂定
        public static final String serviceActivityView="service.activity.view";//编辑获取活动信息接口
        public static final String serviceActivityEditStatus="service.activity.editStatus";//I活动列表-删除,编辑(结束活动)
        /*****************************************************************************************************************[商户员工管理]************************************************************/
        /**
         * 【易维护】员工列表
         **/
        public static final String tianluoUserGetMerUserList = "tianluo.user.getMerUserList";
        /**
         * 【易维护】商户员工角色列表
         **/
        public static final String tianluoUserGetMerRoleList = "tianluo.user.getMerRoleList";
        /**
         * 【易维护】新增、修改、查看商户员工详情
         **/
        public static final String tianluoUserGetMerUserInfo = "tianluo.user.getMerUserInfo";
        /**
         * 【易维护】添加商户员工信息
         **/
        public static final String tianluoUserAddMerUser = "tianluo.user.addMerUser";
        /**
         * 【易维护】编辑商户员工信息
         **/
        public static final String tianluoUserEditMerUser = "tianluo.user.editMerUser";
        /**
         * 【易维护】停用/删除 员工信息
         **/
        public static final String tianluoUserDeleteMerUser = "tianluo.user.deleteMerUser";
        /**
         * 后台权限
         */
        public static final String serviceTianluoRoleFindPermission = "service.tianluo.role.findPermission";
        /**
         * 个人/车主/4S店/爱车信息权限
         */
        public static final String serviceAppPermissions = "service.app.permissions";
        /**
         * 添加商户项目列表
         */
        public static final String  tianluoBasisAddProject="tianluo.basis.addProject";//添加商户项目列表
        /**
         * The project commands share the tianluo.basis prefix, and add and update differ only in
         * the action segment.
         */
        public static final String tianluoBasisUpdateProject="tianluo.basis.updateProject";//编辑商户项目列表
        public static final String  tianluoBasisProjectList="tianluo.basis.projectList";//商户项目列表
        /**
         * The value ends in uppercase NO, and the field name copies that casing exactly.
         */
        public static final String  tianluoBasisUpdateProjectSortNO ="tianluo.basis.updateProjectSortNO";//商户项目排序编号
        /**
         * These share the tianluo.pay module with payList and updatePaySort, declared earlier in
         * the wallet region.
         */
        public static final String  tianluoPayAddPay="tianluo.pay.addPay";//商户添加收款信息
        public static final String  tianluoPayUpdatePay="tianluo.pay.updatePay";//编辑商户收款信息

    //endregion

        //region 启动及下载域名
        /**
         * APP-获取APP配置信息get.Settings
         */
        public static final String serviceAppGetSettings = "service.app.getSettings";
        /**
         * 【通用】查询支付宝支付参数
         */
        public static final String servicePayGetPayInfo = "service.pay.getPayInfo";
        //endregion

        //region 快捷登录
        /**
         * 获取验证码
         */
        public static final String serviceAppGetVerifyCode = "service.app.getVerifyCode";
        //endregion

        //region 消费（抽成），抽成看板
        /**
         * 【易维护】第三方对账明细及报表接口
         */
        public static final String tianluoReceptionFindReportCount = "tianluo.reception.findReportCount";
        /**
         * 【易维护】商户与消费端 客户端数据导出excel
         */
        public static final String tianluoCountExcelExport = "tianluo.count.excel.export";
        //endregion

        //region 设置 账号安全
        public static final String serviceUserUpdatePassword = "service.user.updatePassword";
        //endregion

        //region 账号密码登录/退出
        /**
         * 【[个人/车主/4S店]APP-登录(如果无权限，此用户，登录失败)
         */
        public static final String serviceAppLogin = "service.app.login";
        /**
         * Declared in the login region but in the service.user module, like serviceUserUpdate and
         * serviceUserUpdatePassword elsewhere in this class.
         */
        public static final String serviceUserView = "service.user.view";
        /**
         * Uses the service.app module, the same as serviceAppLogin.
         */
        public static final String serviceAppLogout = "service.app.logout";
        //endregion

        //region 设置 用户基本信息
        public static final String serviceUserUpdate = "service.user.update";
        //endregion

        //划重点，wallet并非只用于钱包
        //region 我的/我的计分/查询车主余额
        //查询顾客信息
        public static final String tianluoCustomerFindCustomerlist = "tianluo.customer.findCustomerlist";
        /**
         * Same service.wallet module as serviceWalletBankCardList in the next region.
         */
        public static final String serviceWalletView= "service.wallet.view";
        //endregion

        //region 发现/查询认证结果
        /**
         * 【商户后台】发现列表商户信息
         */
        public static final String serviceWalletBankCardList = "service.wallet.bankCardList";
        //endregion

        //region 找回密码
        /**
         * 找回密码
         */
        public static final String serviceAppReSetPassword = "service.app.reSetPassword";
        /**
         * Two member and customer commands in one declaration with the tianluo prefix, unlike the
         * service.app password-reset command above them in the same region.
         */
        public static final String
                tianluoMemberViewMemberTypeList = "tianluo.member.viewMemberTypeList",
                tianluoCustomerAddMchMember = "tianluo.customer.addMchMember";
        //endregion

        //region im接口
        /**
         * 【所有端】在线客服获取用户信息
         */
        public static final String serviceImGetInfoByIm = "service.im.getInfoByIm";
        /**
         * All IM commands share the service.im prefix; only serviceImGetInfoByIm has a Javadoc.
         */
        public static final String serviceImChatList = "service.im.chatList";
        public static final String serviceImGetIconList = "service.im.getIconList";
        public static final String serviceImStartChat = "service.im.startChat";
        public static final String serviceImIsMerchantCustomer = "service.im.isMerchantCustomer";
        //endregion

        //region 获取消息统一头
        /**
         * 获取重要通知，普通通知，IM未读
         */
        public static final String serviceGetMessageList = "service.get.messageList";
        /**
         * 改变 重要通知，普通通知，IM未读 消息阅读状态
         */
        public static final String serviceUpdateMessageInfo = "service.update.messageInfo";
        /**
         * 绑定小米推送
         */
        public static final String serviceAppBindXiaoMiPushParams = "service.app.bindXiaoMiPushParams";
        //endregion

        /**
         * 【易维护】获取商户配置H5接口对应的参数
         */
        public static final String serviceProfessionGetH5Token = "service.profession.getH5Token";
}
