/*
 * A dialog showing the loading layout that a tap outside does not close.
 */
package com.belrimex.ui;

import android.app.Dialog;
import android.content.Context;

import com.belrimex.logistics.app.R;

/**
 * 加载中提示框（请求期间显示）
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog_FS);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
	}
}
