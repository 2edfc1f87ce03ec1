/*
 * Holds one notice as Gson reads it, and fields absent from the reply stay empty strings.
 * NoticeAdapter maps notice_type to a label and shows the other text fields.
 */
package com.belrimex.logistics.bean;

import com.google.gson.annotations.Expose;

/**
 * 我的通知（GetMyNoticeList 的一项）。notice_type 为 NoticeActivity.NOTICESTATE 的代码 "0"-"4"。
 */
public class NoticeMod {
	@Expose
	private String notice_id = "";
	@Expose
	private String notice_type = "";
	@Expose
	private String notice_title = "";
	@Expose
	private String notice_content = "";
	@Expose
	private String notice_createtime = "";

	/**
	 * NoticeAdapter does not display the id.
	 */
	public String getNotice_id() {
		return notice_id;
	}

	public String getNotice_type() {
		return notice_type;
	}

	public String getNotice_title() {
		return notice_title;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public String getNotice_createtime() {
		return notice_createtime;
	}
}
