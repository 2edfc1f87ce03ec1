/*
 * Fills the pull-to-refresh container with a DelSlideListView. The base class calls
 * createRefreshableView from its own constructor, so this subclass must not use its own fields
 * there.
 */
package com.belrimex.delslide;

import android.content.Context;
import android.util.AttributeSet;

import com.belrimex.pullrefresh.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载的侧滑删除列表
 */
public class PullToRefreshDelSlideListView extends PullToRefreshBase<DelSlideListView> {

	public PullToRefreshDelSlideListView(Context context) {
		super(context);
	}

	public PullToRefreshDelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected DelSlideListView createRefreshableView(Context context) {
		return new DelSlideListView(context);
	}
}
