/*
 * Base activity that the app's screens extend. Every instance registers with the application on
 * creation and reports resume and pause to JPush. Subclasses call the title bar helpers after
 * setting a layout that holds the titlebar ids. Dialogs are built lazily and reused, and the image
 * viewer pairs a long press with a download task. loadUserInfo posts the stored token and phone,
 * then sends the user to login on RESULT_notLogin or sets BaseApplication.isVip on RESULT_OK.
 */
package com.belrimex.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.logistics.app.LoginActivity;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.DownLoadImageTask;
import com.belrimex.ui.LoadingDialog;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 所有activity的基类
 */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(BaseActivity.this);
	}

	/***
	 * 设置标题*
	 * 
	 * @param name
	 */
	protected void setTitleName(String name) {
		// The current layout must contain titlebar_tv_name, so call this after setContentView; the
		// same holds for setBack and setSubmit.
		TextView titlebar_tv_name = (TextView) findViewById(R.id.titlebar_tv_name);
		titlebar_tv_name.setText(name);
		titlebar_tv_name.setVisibility(View.VISIBLE);
	}

	/***
	 * 设置返回
	 */
	protected void setBack() {
		ImageButton titlebar_ib_back = (ImageButton) findViewById(R.id.titlebar_ib_back);
		titlebar_ib_back.setVisibility(View.VISIBLE);
		titlebar_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/***
	 * 提交
	 * 
	 * @param name
	 */
	protected void setSubmit(String name, View.OnClickListener listener) {
		// If either name or listener is null, the button is left as the layout defines it.
		if (name != null && listener != null) {
			Button titlebar_btn_ok = (Button) findViewById(R.id.titlebar_btn_ok);
			titlebar_btn_ok.setVisibility(View.VISIBLE);
			titlebar_btn_ok.setText(name);
			titlebar_btn_ok.setOnClickListener(listener);
		}
	}

	private LoadingDialog lDialog;

	/**
	 * Created on the first call and reused afterwards; showPic calls this before passing the
	 * lDialog field to DownLoadImageTask, so that field is not null.
	 */
	public LoadingDialog getlDialog() {
		if (lDialog == null) {
			lDialog = new LoadingDialog(BaseActivity.this);
		}
		return lDialog;
	}

	protected boolean checkLogin() {
		boolean isLogin = false;
		// True only when a UserMod is stored and its isLogin() is true; on false the toast is
		// shown here, not by the caller.
		if (LocalData.getInstance().getUserMod() != null
				&& LocalData.getInstance().getUserMod().isLogin())
			isLogin = true;
		if (!isLogin) {
			CustomToast.show("请先登录！");
		}
		return isLogin;
	}

	private BAlertDialog bAlertDialog;

	public BAlertDialog getBAlertDialog(Context c) {
		// The context of the first call builds the dialog, and later contexts are ignored until
		// setBAlertDialog replaces it.
		if (bAlertDialog == null) {
			bAlertDialog = new BAlertDialog(c);
		}
		return bAlertDialog;
	}

	public void setBAlertDialog(BAlertDialog bAlertDialog) {
		this.bAlertDialog = bAlertDialog;
	}

	/**
	 * 设置透明度
	 * 
	 * @param f
	 */
	protected void setAlpha(Float f) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// alpha runs from 0.0 (transparent) to 1.0 (opaque); the attributes are set back because
		// changing lp alone does not update the window.
		lp.alpha = f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 极光推送
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Subclasses that override onResume or onPause must call super to keep these JPush calls.
		JPushInterface.onResume(BaseActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(BaseActivity.this);
	}

	/**
	 * 返回到登录界面，如判断令牌失效时
	 */
	protected void goToLogin() {
		CustomToast.show("登录凭证失效，请重新登录");
		// After this, checkLogin returns false; the current activity is not finished and stays
		// below the login screen.
		LocalData.getInstance().setUserMod(null);
		Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
		intent.putExtra("isLoginOut", true);
		startActivity(intent);
	}

	private Dialog picDialog;

	/**
	 * 显示图片
	 * 
	 * @param context
	 * @param picUrl
	 */
	public void showPic(Context context, final String picUrl) {
		// A new dialog is built on every call and stored in picDialog, which the tap handler
		// dismisses.
		picDialog = new Dialog(context, R.style.Dialog_FS);
		picDialog.setCanceledOnTouchOutside(true);
		picDialog.show();

		final Window window = picDialog.getWindow();
		window.setContentView(R.layout.dialog_picshow);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		window.setBackgroundDrawableResource(R.color.bantouming_b);
		final ImageView iv_picshow = (ImageView) window
				.findViewById(R.id.iv_picshow);

		final Button btn_download = (Button) window
				.findViewById(R.id.btn_download);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance()
				.displayImage(picUrl, iv_picshow, options);
		// A long press shows the download button; the next tap only hides it, and a tap while it
		// is hidden closes the viewer.
		iv_picshow.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				btn_download.setVisibility(View.VISIBLE);
				return true;
			}
		});

		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 图片下载
				btn_download.setVisibility(View.GONE);
				if (picUrl != null) {
					getlDialog().show();
					new DownLoadImageTask(lDialog).execute(picUrl);
				}

			}
		});

		iv_picshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (btn_download.getVisibility() == View.VISIBLE) {
					btn_download.setVisibility(View.GONE);
				} else {
					picDialog.dismiss();
				}
			}
		});

	}

	/**
	 * 获取用户信息
	 */
	public void loadUserInfo() {

		// TypeToken keeps the generic type so that data is parsed as a UserMod.
		Type classtype = new TypeToken<DataResult<UserMod>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetCompanyUserInfo");
		// A stored UserMod is required, as token and phone are read from it.
		param.put("token", LocalData.getInstance().getUserMod()
				.getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod()
				.getC_user_phone());
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<UserMod>>() {

					// Errors are dropped and isVip keeps its current value.
					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onResponse(DataResult<UserMod> response) {
						if (response != null) {
							if (response.getResCode().equals(
									DataResult.RESULT_notLogin)) {
								goToLogin();
							} else {
								if (DataResult.RESULT_OK
										.equals(response.getResCode())) {
									// True only for a trimmed value of "1": " 1" gives true, while
									// "0" or "2" gives false.
									BaseApplication.isVip = "1".equals(response
											.getData().getC_user_vip().trim());
								}
							}
						}
					}
				});

	}
}
