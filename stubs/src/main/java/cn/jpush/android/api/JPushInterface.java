/*
 * Stand-in for the JPush push SDK: push is a service that is not rebuilt here, so this holds only
 * the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** No push service here: nothing to report. */
	public static void onResume(Context context) {
	}

	/** No push service here: nothing to report. */
	public static void onPause(Context context) {
	}
}
