/*
 * Gson fills the three message fields. Each defaults to an empty string, so a field absent from
 * the reply shows blank instead of null.
 */
package com.belrimex.logistics.bean;

import com.google.gson.annotations.Expose;

/**
 * 路线留言（GetHaulwayMsg 的一项）：留言人、内容、时间。
 */
public class MessageMod {
	@Expose
	private String msg_name = "";
	@Expose
	private String msg_content = "";
	@Expose
	private String msg_createtime = "";

	public String getMsg_name() {
		return msg_name;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public String getMsg_createtime() {
		return msg_createtime;
	}
}
