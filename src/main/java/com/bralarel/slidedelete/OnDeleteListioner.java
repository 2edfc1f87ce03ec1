/*
 * Callback contract with two void notifications and one boolean query, keyed by index.
 */
package com.bralarel.slidedelete;

/**
 * 删除程序处理
 * 
 */
public interface OnDeleteListioner {
	void onDelete(int index);

	void onBack();

	/**
	 * Implementers decide per index; the interface sets no rule for index ranges.
	 */
	boolean isCandelete(int index);
}
