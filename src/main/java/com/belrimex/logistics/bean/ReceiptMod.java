/*
 * Whole reply object with its own rescode, so callers compare it against the DataResult codes
 * themselves. A reply without rescode reads as the failure code.
 */
package com.belrimex.logistics.bean;

import com.belrimex.base.DataResult;
import com.google.gson.annotations.Expose;

/**
 * 回单信息：GetReceiptPhotoUrls 的整个返回（不套 DataResult）。data 为回单图片的相对路径，
 * consigneeMod 为收货人信息。
 */
public class ReceiptMod {
	@Expose
	private String rescode = DataResult.RESULT_FAIL;
	@Expose
	private String msg = "";
	@Expose
	private String[] data;
	@Expose
	private ConsigneeMod consigneeMod;

	public String getRescode() {
		return rescode;
	}

	public String getMsg() {
		return msg;
	}

	public String[] getData() {
		return data;
	}

	public ConsigneeMod getConsigneeMod() {
		return consigneeMod;
	}
}
