/*
 * Carries the details of an app version update and is built from a Gson JsonObject by the static
 * factory, with "", 0 and false as defaults for anything not read.
 */
package com.belrimex.logistics.bean;

import com.belrimex.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class UpdateMod {

	private String verName = "";
	private int lastVerCode = 0;
	private String apkUrl = "";
	private String updateContent = "";
	private boolean isForce;

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public int getLastVerCode() {
		return lastVerCode;
	}

	public void setLastVerCode(int lastVerCode) {
		this.lastVerCode = lastVerCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public boolean isForce() {
		return isForce;
	}

	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}

	/**
	 * Returns null for null input. Otherwise it fills a new instance field by field in the order
	 * shown, and if any read throws, the trace is printed and the partly filled instance is still
	 * returned. For example, a failure on lastVerCode leaves verName set and everything after it
	 * at its default.
	 */
	public static UpdateMod getFromJsonObject(JsonObject jsonObject) {
		if (jsonObject == null)
			return null;
		UpdateMod mod = new UpdateMod();
		try {
			mod.setVerName(JsonUtils.getJsonString(jsonObject.get("verName")));
			mod.setLastVerCode(JsonUtils.getJsonInt(jsonObject.get("lastVerCode")));
			mod.setApkUrl(JsonUtils.getJsonString(jsonObject.get("apkUrl")));
			mod.setUpdateContent(JsonUtils.getJsonString(jsonObject.get("updateContent")));
			// force counts as true only when it reads as the integer 1.
			mod.setForce(JsonUtils.getJsonInt(jsonObject.get("force")) == 1);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mod;
	}

}
