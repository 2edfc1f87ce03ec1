/*
 * Wraps a Dialog built from the dialog_balert layout. The constructor looks up the title, message
 * and two buttons once, and the setters fill them and return this so calls can be chained before
 * show. Both button setters go through setButton, and show and dismiss only forward to the wrapped
 * dialog.
 */
package com.belrimex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrimex.logistics.app.R;

/**
 * 提示对话框：标题、内容和最多两个按钮。
 * <p>
 * A button appears once its text is set; tapping it runs its listener, if any, and closes the
 * dialog.
 */
public class BAlertDialog {

	private Dialog dialog;
	private TextView tv_title;
	private TextView tv_message;
	private Button btn_positive;
	private Button btn_negative;

	public BAlertDialog(Context context) {
		dialog = new Dialog(context, R.style.Dialog_FS);
		dialog.setContentView(R.layout.dialog_balert);
		tv_title = (TextView) dialog.findViewById(R.id.balert_tv_title);
		tv_message = (TextView) dialog.findViewById(R.id.balert_tv_message);
		btn_positive = (Button) dialog.findViewById(R.id.balert_btn_positive);
		btn_negative = (Button) dialog.findViewById(R.id.balert_btn_negative);
	}

	public BAlertDialog setTitle(String title) {
		tv_title.setText(title);
		return this;
	}

	public BAlertDialog setMessage(String message) {
		tv_message.setText(message);
		return this;
	}

	public BAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_positive, text, listener);
		return this;
	}

	public BAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_negative, text, listener);
		return this;
	}

	/**
	 * Each call replaces the button's click handler, so the latest text and listener win. The
	 * caller's listener runs before dismiss, so it still sees the dialog open; a null listener
	 * just closes the dialog.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
