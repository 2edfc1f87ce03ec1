/*
 * Stand-in for the ShareSDK social sharing SDK: sharing is a service that is not rebuilt here, so
 * this holds only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** No sharing service to set up here. */
	public static void initSDK(Context context) {
	}

	/** The platform of that name (QQ.NAME, Wechat.NAME, WechatMoments.NAME). */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
