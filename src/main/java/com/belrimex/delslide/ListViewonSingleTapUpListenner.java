/*
 * Callback with no arguments, fired when a single tap-up happens.
 */
package com.belrimex.delslide;

public interface ListViewonSingleTapUpListenner {
	void onSingleTapUp();
}
