/*
 * Lazily loads a UserMod from the "LastLogin" preference JSON and caches it in one shared
 * LocalData; setUserMod replaces only the in-memory copy.
 */
package com.belrimex.logistics.bean;

import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * 临时保存本地的信息
 */
public class LocalData {
	private static LocalData localData = null;
	private UserMod userMod = null;

	public synchronized static LocalData getInstance() {
		if (localData == null) {
			localData = new LocalData();
		}
		return localData;
	}

	/**
	 * 获取最后一次登录的用户信息
	 * 
	 * @return <em>UserMod</em> 最后一次登录的用户信息
	 */
	public UserMod getUserMod() {
		// Preferences are read only while the cache is empty; after setUserMod(null) the next call
		// loads them again.
		if (userMod == null) {
			String jsonString_lastLogin = PreferencesUtils.getStringPreferences(
					CommonUtils.SETTING_NAME, "LastLogin", null);
			if (jsonString_lastLogin != null
					&& !jsonString_lastLogin.equals("")) {
				try {
					userMod = new Gson().fromJson(jsonString_lastLogin,
							new TypeToken<UserMod>() {
							}.getType());
					// Restored users start logged out. If the stored text is JSON null, fromJson
					// yields null, this call throws, and the Exception branch supplies a new
					// UserMod.
					userMod.setLogin(false);
				} catch (JsonParseException e) {
					e.printStackTrace();
					userMod = new UserMod();
				} catch (Exception e) {
					e.printStackTrace();
					userMod = new UserMod();
				}
			} else {
				userMod = new UserMod();
			}
		}
		return userMod;
	}

	public void setUserMod(UserMod userMod) {
		this.userMod = userMod;
	}

}
