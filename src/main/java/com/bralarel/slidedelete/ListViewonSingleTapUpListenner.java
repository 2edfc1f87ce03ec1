/*
 * Callback contract with one method that takes no arguments and returns nothing.
 */
package com.bralarel.slidedelete;

/**
 * 列表单击事件处理
 * 
 */
public interface ListViewonSingleTapUpListenner {
	void onSingleTapUp();
}
