package com.belrimex.logistics.net;

/**
 * Shared constants. In the Function API section each value equals its field name, in the same form
 * as the "methodname" value the demand list posts. Changing a value's text changes which server
 * method is named.
 */
public class Constant {
	
	// 是否需要执行的刷新操作
	public static boolean isrefush=false;	
	/**
	 * These flags are mutable statics shared by the whole process, and they start false on class
	 * load. Nothing here resets them.
	 */
	public static boolean isclicked=false;	
	
	// 网页注册协议
	public static final String RegistrAgreementURL = System.getProperty("agreementIP", "http://203.0.113.10") + ":9001/Instruction/UserAgreeMent.aspx";

	/****************** SharedPreferences key ****************************/
	public static final String SharedPreferences_Token = "Token";
	/**
	 * These strings are stored preference keys. Renaming one makes values saved under the old name
	 * unreachable.
	 */
	public static final String SharedPreferences_LoginInfo = "LoginInfo";// 用户登陆信息
	public static final String SharedPreferences_LastLogin = "LastLogin";// 最后登录用户

	/**
	 * These are also stored keys, so the same renaming rule applies.
	 */
	public static final String AccountManager_NAME = "AccountManager_NAME";
	public static final String AccountManager_PWD = "AccountManager_PWD";

	/****************** Function API begin **********************/
	/** 注册手机号 */
	public static final String RegPhone = "RegPhone";
	/** 获取验证码 */
	public static final String RegCode = "RegCode";
	/** 登录 */
	public static final String Login = "Login";
	/** 重置密码 */
	public static final String ResetPhonePwd = "ResetPhonePwd";
	/** 绑定邮箱 */
	public static final String BindingEmail = "BindingEmail";
	/** 修改密码 */
	public static final String UpdatePwd = "UpdatePwd";
	/** 查询个人信息 */
	public static final String GetUserInfo = "GetUserInfo";
	/** 修改个人信息 */
	public static final String UpdUserinfo = "UpdUserinfo";
	/** 查询报价列表 */
	public static final String GetUserQuoteList = "GetUserQuoteList";
	/** 获取报价详情 */
	public static final String GetQuoteDetail = "GetQuoteDetail";
	/** 取消报价 */
	public static final String CancelQuote = "CancelQuote";
	/** 删除报价 */
	public static final String DelQuote = "DelQuote";
	
	/** 添加报价 */
	public static final String AddQuote = "AddQuote";
	// 修改报价
	public static final String UpdateQuote = "UpdateQuote";
	
	/** 查询求购列表 */
	public static final String GetUserGbuyList = "GetUserGbuyList";
	/** 获取求购详情 */
	public static final String GetGbuyDetail = "GetGbuyDetail";
	/** 取消求购 */
	public static final String CancelGbuy = "CancelGbuy";
	/** 删除求购 */
	public static final String DelGbuy = "DelGbuy";
	
	/**  修改求购数据 */
	public static final String UpdateGbuy = "UpdateGbuy";
	/** 添加求购数据 */
	public static final String AddGbuy = "AddGbuy";
	
	/** 查询出售列表 */
	public static final String GetUserGsaleList = "GetUserGsaleList";
	/** 获取出售详情 */
	public static final String GetGsaleDetail = "GetGsaleDetail";
	/** 取消出售 */
	public static final String CancelGsale = "CancelGsale";
	/** 删除出售 */
	public static final String DelGsale = "DelGsale";
	
	/** 添加新货 */
	public static final String AddGsaleS = "AddGsaleS";
	
	/** 添加二手货 */
	public static final String AddGsaleT = "AddGsaleT";
	
	// 求购方订单列表 GetBuyOrderList
	public static final String GetBuyOrderList = "GetBuyOrderList";
	// 供货方订单列表 GetSellOrderList
	public static final String GetSellOrderList = "GetSellOrderList";
	// 订单概况查询 GetOrdersState
	public static final String GetOrdersState = "GetOrdersState";
	// 支付页面信息 GetOrderDetail
	public static final String GetOrderDetail = "GetOrderDetail";
	// 提交付款 Payment
	public static final String Payment = "Payment";
	// 确认收货 ConfirmOrder
	public static final String ConfirmOrder = "ConfirmOrder";
	// 提醒卖家发货 RemindDelivery
	public static final String RemindDelivery = "RemindDelivery";
	// 卖家发货 OrderDelivery
	public static final String OrderDelivery = "OrderDelivery";
	// 取消订单 CancelOrder
	public static final String CancelOrder = "CancelOrder";
	// 删除订单 DeleteOrder
	public static final String DeleteOrder = "DeleteOrder";
	// 开始退款（买家发起） StartRefuse
	public static final String StartRefuse = "StartRefuse";
	// 拒绝退款（卖家操作） RefuseRefund
	public static final String RefuseRefund = "RefuseRefund";
	// 同意退款（卖家操作） AgreeRefund
	public static final String AgreeRefund = "AgreeRefund";
	// 提交退换货物流 AddRefundLogistics
	public static final String AddRefundLogistics = "AddRefundLogistics";
	/**
	 * As with the entries around it, the value equals the field name.
	 */
	public static final String GetLastRefund = "GetLastRefund";
	// 提交退货单 AddRefund
	public static final String AddRefund = "AddRefund";
	// 修改退货单 UpdateRefund
	public static final String UpdateRefund = "UpdateRefund";
	// 取消退货 CancelRefund
	public static final String CancelRefund = "CancelRefund";

	// 个人钱包提现 AddWithdraw
	public static final String AddWithdraw = "AddWithdraw";
	// 子帐户获取金额 GetSubAccountAmount
	public static final String GetSubAccountAmount  = "GetSubAccountAmount";
	// 交易记录查询 GetSubAccountDetail
	public static final String GetSubAccountDetail  = "GetSubAccountDetail";
	// 余额支付 BalancePay
	public static final String BalancePay = "BalancePay";
	// 获取求购消息通知 GetGbuyNotice
	public static final String GetGbuyNotice = "GetGbuyNotice";
	// 获取出售消息通知 GetGsaleNotice
	public static final String GetGsaleNotice = "GetGsaleNotice";
	// 修改为已读状态 ClickNotice
	public static final String ClickNotice = "ClickNotice";
	
	//获取主营类型 GetMainbrandList
	public static final String GetMainbrandList="GetMainbrandList";
	//添加主营类型 AddMainbrand
	public static final String AddMainbrand="AddMainbrand";
	//修改主营类型 UpdateMainbrand
	public static final String UpdateMainbrand="UpdateMainbrand";
	//删除主营类型 DelMainbrand
	public static final String DelMainbrand="DelMainbrand";
	//退出登录 LoginOut
	public static final String LoginOut="LoginOut";
	
	// 获取系统消息 GetSystemNotice
	public static final String GetSystemNotice  = "GetSystemNotice";
	// 获取默认地址 GetDefaultAddr
	public static final String GetDefaultAddr  = "GetDefaultAddr";
	// 设置默认地址 DefaultAddr
	public static final String DefaultAddr  = "DefaultAddr";
	// 删除地址 DelAddr
	public static final String DelAddr  = "DelAddr";
	// 更改地址 UpdateAddr
	public static final String UpdateAddr  = "UpdateAddr";
	// 添加地址 AddAddr
	public static final String AddAddr  = "AddAddr";
	// 获取地址列表 GetUserAddrList
	public static final String GetUserAddrList  = "GetUserAddrList";
	// 提交反馈意见 AddFeedback
	public static final String AddFeedback  = "AddFeedback";
	// 添加退货地址 AddRefundAddr
	public static final String AddRefundAddr  = "AddRefundAddr";
	/**
	 * As with the entries around it, the value equals the field name.
	 */
	public static final String ACPush  = "ACPush";
	// 生成出售订单 MakeGsaleOrder
	public static final String MakeGsaleOrder  = "MakeGsaleOrder";
	// 上传图片 UploadImage
	public static final String UploadImage = "UploadImage";
}
