/*
 * Converts dp and sp sizes to whole pixels using the display metrics.
 */
package com.belrimex.util;

import android.content.Context;
import android.util.TypedValue;

import com.belrimex.application.BaseApplication;

/**
 * 尺寸换算
 */
public class ScreenUtils {

	/**
	 * dp 转像素
	 */
	public static int dp2px(Context context, float dpValue) {
		// The result is rounded to the nearest pixel: at density 2.0, 10.4 dp gives 20.8, which
		// rounds to 21.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * sp 转像素（按应用的字体缩放）
	 */
	public static int sp2px(float spValue) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
				BaseApplication.getInstance().getResources().getDisplayMetrics()));
	}
}
