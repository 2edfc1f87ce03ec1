/*
 * Position-based delete callbacks: a permission check, the delete itself, and a back action.
 */
package com.belrimex.delslide;

public interface OnDeleteListioner {
	boolean isCandelete(int position);
	void onDelete(int position);
	void onBack();
}
