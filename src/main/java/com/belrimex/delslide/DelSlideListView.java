/*
 * Splits each gesture between a GestureDetector and the normal ListView handling. The down event
 * reaches the detector from onInterceptTouchEvent, and later events reach it from onTouchEvent.
 * The detector's first onScroll decides what the gesture is. A mostly horizontal drag sets
 * sliding, toggles the button on the touched row, and from then on keeps the events away from the
 * list. A vertical drag leaves scrolling to the list. shownButton is the only row state kept here,
 * and slide hides it before showing another, so at most one button is open through this class.
 */
package com.belrimex.delslide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrimex.logistics.app.R;

/**
 * 侧滑删除列表：在一行上横向滑动，若 isCandelete(position) 为 true，就显示该行 id 为
 * item_notice_btn_delete 的删除按钮（行布局里默认 GONE，由适配器的点击调用 onDelete）；
 * 在已显示按钮的行上再横滑、竖向滚动或单击列表，会收起按钮并回调 onBack。
 */
public class DelSlideListView extends ListView implements GestureDetector.OnGestureListener {

	private final GestureDetector detector;
	private OnDeleteListioner deleteListioner;
	private ListViewonSingleTapUpListenner singleTapUpListenner;
	/** 当前显示的删除按钮，没有则为 null */
	private View shownButton;
	/** 当前手势已判定为横滑，其余事件不再交给列表 */
	private boolean sliding;

	public DelSlideListView(Context context) {
		this(context, null);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, this);
		// With long press on, the detector stops reporting scrolls once a press is held, so a slow
		// slide would never register.
		detector.setIsLongpressEnabled(false);
	}

	public void setDeleteListioner(OnDeleteListioner listioner) {
		deleteListioner = listioner;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listenner) {
		singleTapUpListenner = listenner;
	}

	/** 删除完成后收起删除按钮 */
	public void deleteItem() {
		if (shownButton != null) {
			shownButton.setVisibility(View.GONE);
			shownButton = null;
		}
	}

	/** 收起删除按钮并回调 onBack */
	private void hideButton() {
		if (shownButton != null) {
			deleteItem();
			if (deleteListioner != null) {
				deleteListioner.onBack();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按下事件总会经过这里（即使落在行内按钮上），由此开始跟踪手势
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			sliding = false;
			detector.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasSliding = sliding;
		// The down event was already fed in onInterceptTouchEvent, and feeding it again would
		// restart the detector's gesture.
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			detector.onTouchEvent(ev);
		}
		if (!sliding) {
			return super.onTouchEvent(ev);
		}
		if (!wasSliding) {
			// 横滑开始：取消列表自己的按下/点击状态
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// Once sliding, events are consumed here and never reach ListView, so the list neither
		// scrolls nor clicks during a slide.
		return true;
	}

	/** 横滑一行：按钮未显示则显示，已显示则收起 */
	private void slide(MotionEvent down) {
		int position = pointToPosition((int) down.getX(), (int) down.getY());
		if (position == INVALID_POSITION) {
			return;
		}
		// Rows are child views counted from the first visible one: position 12 with first visible
		// position 10 is child 2.
		View button = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.item_notice_btn_delete);
		if (button != null && button == shownButton) {
			hideButton();
		} else if (button != null && deleteListioner != null && deleteListioner.isCandelete(position)) {
			hideButton();
			button.setVisibility(View.VISIBLE);
			shownButton = button;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (sliding || e1 == null) {
			return sliding;
		}
		float dx = Math.abs(e2.getX() - e1.getX());
		float dy = Math.abs(e2.getY() - e1.getY());
		if (dx > dy) {
			sliding = true;
			// Keeps a parent, such as the pull-to-refresh container, from taking over the rest of
			// this slide.
			getParent().requestDisallowInterceptTouchEvent(true);
			slide(e1);
		} else {
			hideButton();
		}
		return sliding;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		hideButton();
		if (singleTapUpListenner != null) {
			singleTapUpListenner.onSingleTapUp();
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
