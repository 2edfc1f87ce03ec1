/*
 * Envelope that server JSON responses are parsed into: a status code, a message, a typed data
 * payload and optional paging, token and photo fields. Callers compare getResCode() with the
 * constants here, as BaseActivity.loadUserInfo does with RESULT_OK and RESULT_notLogin.
 */
package com.belrimex.base;

import com.google.gson.annotations.Expose;

/**
 * 与后台交互数据统一格式
 */
@SuppressWarnings("hiding")
public class DataResult<T> {
	/**
	 * 成功
	 */
	public static final String RESULT_OK = "200";
	/**
	 * 失败
	 */
	public static final String RESULT_FAIL = "400";
	// 令牌过期失效
	public static final String RESULT_notLogin = "401";
	public static final String RESULT_sjkWrong = "300";
	// 短信验证码 错误
	public static final String RESULT_yzmWrong = "400";
	// 该手机号用户已存在 错误
	public static final String RESULT_alreadyRegistered = "400";
	public static final String RESULT_noVisiting = "403";
	// 缓存读取的数据标记
	public static final Object RESULT_Cache = "-2";
	public static final String RESULT_QUIT = "-1";

	public static final String RESULT_xxwsSubmit = "404";

	// 服务器错误
	public static final String RESULT_serverWrong = "800";

	@Expose
	private String rescode = RESULT_FAIL;
	@Expose
	private String msg = "";
	@Expose
	private T data;
	@Expose
	private String command = "";
	@Expose
	private String token = "";
	@Expose
	private String order_id = "";
	@Expose
	private String totlecount = "";
	@Expose
	private String[] list_photo;
	@Expose
	private String LookPath = "";
	@Expose
	private String total = "";
	@Expose
	private String ServerTime = "";
	@Expose
	private int[] page;

	public String[] getListphoto() {
		return list_photo;
	}

	public void setListphoto(String[] list_photo) {
		this.list_photo = list_photo;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public int[] getPage() {
		// Never returns null: a missing page becomes a zero-filled int[3], which is kept for later
		// calls.
		if (page == null) {
			page = new int[3];
		}
		return page;
	}

	public String getResCode() {
		return rescode;
	}

	public void setResCode(String rescode) {
		this.rescode = rescode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getOrderId() {
		return order_id;
	}

	public void setOrderId(String orderid) {
		this.order_id = orderid;
	}

	public String getTotleCount() {
		return totlecount;
	}

	public void setTotleCount(String totlecount) {
		this.totlecount = totlecount;
	}

	public String getLookPath() {
		return LookPath;
	}

	public void setLookPath(String lookPath) {
		LookPath = lookPath;
	}

	public String getServerTime() {
		return ServerTime;
	}

	public void setServerTime(String serverTime) {
		ServerTime = serverTime;
	}

}
