/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package com.belrimex.ui;

import android.widget.Toast;

import com.belrimex.application.BaseApplication;

/**
 * 短提示
 */
public class CustomToast {

	public static void show(String text) {
		Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
}
