package com.belrimex.util;

/**
 * 公共常量
 */
public class CommonUtils {

	/**
	 * 偏好文件：推送等联系信息（PushId）
	 */
	public static final String CONTACTS_NAME = "Contacts_NAME";

	/**
	 * 偏好文件：账户设置（LastLogin）。LocalData reads the stored login from this same file.
	 */
	public static final String SETTING_NAME = "AccountManager_NAME";
}
