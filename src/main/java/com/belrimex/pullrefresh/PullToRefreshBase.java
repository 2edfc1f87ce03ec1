/*
 * Routes touches between itself and the wrapped view. onInterceptTouchEvent watches each gesture
 * and takes it over once pullDirection finds a vertical drag at the top or bottom. onTouchEvent
 * then shows the tip and, on release, starts a refresh or load. refreshing and loading block every
 * new pull until the matching Complete call, so without that call the view can never pull again.
 * Scroll loading is a second path, through the list's scroll listener.
 */
package com.belrimex.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：一个竖直的 LinearLayout，依次放提示头、可刷新的 View 和提示尾。
 * 列表在顶部时向下拖动触发 onPullDownToRefresh，在底部时向上拖动（或开启滚动加载时滚到最后一行）
 * 触发 onPullUpToRefresh；调用方在数据返回后调用 onPullDownRefreshComplete/onPullUpRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新回调 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	/** 松手时至少拖过这么远才触发 */
	private final int triggerDistance;
	private OnRefreshListener<T> onRefreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private boolean refreshing;
	private boolean loading;
	private float downX, downY;
	/** 当前拖动：1 下拉，-1 上拉，0 未拖动 */
	private int pulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Moves shorter than the system touch slop count as taps, not drags.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp in pixels: at density 2.0, a release must be at least 100 px from the down point.
		triggerDistance = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = createTipView(context);
		footerView = createTipView(context);
		// Called from this constructor, before any subclass field initializer has run, so an
		// override must only use its argument.
		refreshableView = createRefreshableView(context);
		addView(headerView);
		// A height of 0 with weight 1 lets the wrapped view take all the space the visible tips
		// leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView);
		// AbsListView keeps one scroll listener, so setting another on the list later replaces
		// this one and ends scroll loading.
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 滚动停在最后一行时自动加载
					if (scrollState == SCROLL_STATE_IDLE && scrollLoadEnabled && !refreshing && !loading
							&& isReadyForPullUp()) {
						startPullUp();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
		}
	}

	/** 创建被包裹的可刷新 View */
	protected abstract T createRefreshableView(Context context);

	private static TextView createTipView(Context context) {
		TextView tv = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, padding, 0, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setVisibility(GONE);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	/** 结束下拉刷新，收起提示头 */
	public void onPullDownRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(GONE);
	}

	/** 结束上拉加载，收起提示尾 */
	public void onPullUpRefreshComplete() {
		loading = false;
		footerView.setVisibility(GONE);
	}

	/** 可刷新的 View 是否已在顶部（列表第一行完整可见或为空） */
	protected boolean isReadyForPullDown() {
		if (!(refreshableView instanceof AbsListView)) {
			return !refreshableView.canScrollVertically(-1);
		}
		AbsListView list = (AbsListView) refreshableView;
		View first = list.getChildAt(0);
		// && binds tighter than ||, so an empty list is ready. Otherwise row 0 must be the first
		// visible row and its top must not sit above the top padding; for example, a top of -5
		// with padding 0 means the list is still scrolled.
		return list.getCount() == 0 || list.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= list.getPaddingTop());
	}

	/** 可刷新的 View 是否已在底部（列表最后一行完整可见或为空） */
	protected boolean isReadyForPullUp() {
		if (!(refreshableView instanceof AbsListView)) {
			return !refreshableView.canScrollVertically(1);
		}
		AbsListView list = (AbsListView) refreshableView;
		View last = list.getChildAt(list.getChildCount() - 1);
		// Mirror of the top test: with 20 rows, the last visible position must be 19 and that
		// row's bottom must lie within the bottom padding.
		return list.getCount() == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	/** 按拖动距离判断是否开始下拉（1）或上拉（-1） */
	private int pullDirection(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Blocks a new pull while one is running and ignores short or mostly sideways moves. With
		// a slop of 16, dy 20 and dx 5 count as vertical, but dy 20 and dx 25 do not.
		if (refreshing || loading || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return 0;
		}
		if (dy > 0 && pullRefreshEnabled && isReadyForPullDown()) {
			return 1;
		}
		if (dy < 0 && pullLoadEnabled && isReadyForPullUp()) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pulling = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
			pulling = pullDirection(ev);
			showPullTip();
		}
		// Returning true takes the rest of the gesture from the child, which then receives
		// ACTION_CANCEL. pulling stays set, so later moves skip the direction test.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = 0;
			// Claiming the down event makes this view receive the moves when no child took the
			// touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == 0) {
				pulling = pullDirection(ev);
				showPullTip();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Multiplying by pulling makes the distance positive in both directions: pulling up
			// from y 500 to 380 gives (-120)(-1) = 120.
			float distance = (ev.getY() - downY) * pulling;
			// A cancel never triggers, so an interrupted drag only hides the tip.
			boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= triggerDistance;
			if (pulling == 1) {
				if (trigger) {
					startPullDown();
				} else {
					headerView.setVisibility(GONE);
				}
			} else if (pulling == -1) {
				if (trigger) {
					startPullUp();
				} else {
					footerView.setVisibility(GONE);
				}
			}
			pulling = 0;
			return true;
		default:
			return true;
		}
	}

	private void showPullTip() {
		if (pulling == 1) {
			headerView.setText("下拉刷新");
			headerView.setVisibility(VISIBLE);
		} else if (pulling == -1) {
			footerView.setText("上拉加载更多");
			footerView.setVisibility(VISIBLE);
		}
	}

	private void startPullDown() {
		// Set before calling the listener, so a listener that finishes at once through
		// onPullDownRefreshComplete leaves refreshing false.
		refreshing = true;
		headerView.setText("加载中...");
		headerView.setVisibility(VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startPullUp() {
		// Also reached from the scroll listener, whose check on loading keeps a second idle stop
		// from loading twice.
		loading = true;
		footerView.setText("加载中...");
		footerView.setVisibility(VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onPullUpToRefresh(this);
		}
	}
}
