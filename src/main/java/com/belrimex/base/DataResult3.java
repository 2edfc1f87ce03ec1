/*
 * Gson reply holder for a bid detail. Besides the usual code, message and typed data, it carries
 * the competition record and an array of order photo entries.
 */
package com.belrimex.base;

import com.belrimex.logistics.bean.CompetitionMod;
import com.google.gson.annotations.Expose;

/**
 * 与后台交互数据格式（竞标详情：需求、本公司报价和订单图片）
 */
public class DataResult3<T> {

	/**
	 * rescode defaults to "400", so a reply without it reads as a failure.
	 */
	@Expose
	private String rescode = DataResult.RESULT_FAIL;
	@Expose
	private String msg = "";
	@Expose
	private T data;
	@Expose
	private CompetitionMod competition;
	@Expose
	private String[] list_photo;

	public String getRescode() {
		return rescode;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

	public CompetitionMod getCompetition() {
		return competition;
	}

	/**
	 * Null when the reply has no list_photo field, because the array has no default value.
	 */
	public String[] getList_photo() {
		return list_photo;
	}
}
