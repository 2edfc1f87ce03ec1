/*
 * Reuses the MessageAdapter rows unchanged, taking an Activity as the inflation context.
 */
package com.belrimex.logistics.adapter;

import android.app.Activity;

/**
 * 提货热线详情的留言列表，行与 MessageAdapter 相同
 */
public class PickroutedetailAdapter extends MessageAdapter {

	public PickroutedetailAdapter(Activity activity) {
		super(activity);
	}
}
