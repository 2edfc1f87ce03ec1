/*
 * Stand-in for the ShareSDK social sharing SDK: sharing is a service that is not rebuilt here, so
 * this holds only the members the app calls.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	/** Platform name for ShareSDK.getPlatform. */
	public static final String NAME = "WechatMoments";
}
