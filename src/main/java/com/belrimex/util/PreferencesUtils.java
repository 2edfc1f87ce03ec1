package com.belrimex.util;

import android.content.Context;

import com.belrimex.application.BaseApplication;

/**
 * 本地偏好设置读写（按文件名区分）
 */
public class PreferencesUtils {

	/**
	 * 读取 name 文件中 key 的值，没有时返回 defValue
	 */
	public static String getStringPreferences(String name, String key, String defValue) {
		return BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE)
				.getString(key, defValue);
	}

	/**
	 * 把 value 存到 name 文件的 key 下
	 */
	public static void setStringPreferences(String name, String key, String value) {
		BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
