/*
 * Gives list adapters a shared _context, which is filled from the application instance when a
 * subclass constructor calls super().
 */
package com.belrimex.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.belrimex.application.BaseApplication;

/**
 * 列表适配器基类
 */
public abstract class BaseAppAdapter extends BaseAdapter {

	/**
	 * 用于加载行布局；默认为应用，子类可在构造时换成自己的界面
	 */
	protected Context _context;

	public BaseAppAdapter() {
		_context = BaseApplication.getInstance();
	}
}
