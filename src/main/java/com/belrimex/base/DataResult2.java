package com.belrimex.base;

import com.google.gson.annotations.Expose;

/**
 * 与后台交互数据格式（分页列表：带总条数）
 */
public class DataResult2<T> {

	/**
	 * rescode defaults to "400", so a reply without it reads as a failure.
	 */
	@Expose
	private String rescode = DataResult.RESULT_FAIL;
	@Expose
	private String msg = "";
	/**
	 * 总条数（所有页）
	 */
	@Expose
	private String total = "";
	@Expose
	private T data;

	public String getRescode() {
		return rescode;
	}

	public String getMsg() {
		return msg;
	}

	public String getTotal() {
		return total;
	}

	public T getData() {
		return data;
	}
}
