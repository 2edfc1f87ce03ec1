/*
 * Signs a user in by phone and password and opens the main screen, and links to registration,
 * password recovery and contact pages. A successful Login response is stored in the LocalData
 * singleton and saved as JSON under "LastLogin"; when the screen opens with isLoginOut set, that
 * saved JSON refills the phone and password fields. tabIndex and isOpenNotice from the launching
 * intent are passed on to MainActivity. Registration is started for a result so that a returned
 * phone number fills the phone field, and the back key must be pressed twice within two seconds to
 * exit.
 */
package com.belrimex.logistics.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {
	private Context context;
	/**
	 * Read once in initView from preferences, defaulting to empty, and sent with every login
	 * request.
	 */
	private String pushId;
	private int tabIndex;// 需要导航到的tab序号
	private boolean isOpenNotice;// 是否打开通知
	private EditText login_et_phone;
	private EditText login_et_pwd;
	private TextView login_tv_forgetpwd;
	private TextView login_tv_contactus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;

		initView();
	}

	private void initView() {
		setTitleName("登录");
		tabIndex = getIntent().getIntExtra("tabIndex", 0);
		isOpenNotice = getIntent().getBooleanExtra("isOpenNotice", false);
		pushId = PreferencesUtils.getStringPreferences(CommonUtils.CONTACTS_NAME, "PushId", "");
		login_et_phone = (EditText) findViewById(R.id.login_et_phone);
		login_et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		login_tv_forgetpwd = (TextView) findViewById(R.id.login_tv_forgetpwd);
		login_tv_contactus = (TextView) findViewById(R.id.login_tv_contactus);
		login_tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, PwdRetrieveActivity.class));
			}
		});
		login_tv_contactus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ContactusActivity.class));
			}
		});

		boolean isLoginOut = getIntent().getBooleanExtra("isLoginOut", false);
		if (isLoginOut) {
			String json = PreferencesUtils.getStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", "");
			// The null check covers stored JSON that yields no object, which leaves both fields
			// blank.
			UserMod userMod = new Gson().fromJson(json, UserMod.class);
			if (userMod != null) {
				login_et_phone.setText(userMod.getC_user_phone());
				login_et_pwd.setText(userMod.getC_user_password());
			}
		}
	}

	private void login(String phone, String pwd) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "Login");
		param.put("phone", phone);
		param.put("password", pwd);
		param.put("type", "2");
		param.put("pushid", pushId);

		getlDialog().show();
		Type classtype = new TypeToken<DataResult<UserMod>>() {}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<UserMod>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						if (!NetworkUtils.isNetworkAvailable()) {
							CustomToast.show(getString(R.string.hint_NoNetwork));
						} else {
							CustomToast.show("网络请求失败，请重试");
						}
					}

					@Override
					public void onResponse(DataResult<UserMod> response) {
						getlDialog().dismiss();
						if (response != null) {
							// The server message is toasted for any non-null response; on a non-OK
							// code nothing else happens and the screen stays open.
							CustomToast.show(response.getMsg());
						}
						if (response != null && DataResult.RESULT_OK.equals(response.getResCode())) {
							UserMod userMod = response.getData();
							// The login flag is set before storing, so the in-memory copy and the
							// saved JSON both carry it.
							userMod.setLogin(true);
							LocalData.getInstance().setUserMod(userMod);
							String json = new Gson().toJson(userMod);
							// The saved JSON holds the whole user object, including the password
							// field that later refills the form after logout.
							PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", json);
							
							// VIP is true only when the trimmed c_user_vip value equals "1".
							BaseApplication.isVip = "1".equals(userMod.getC_user_vip().trim());
							
							toMainActivity();
							// Finishing removes the login screen, so back from the main screen
							// does not return here.
							finish();
						}
					}
				});
	}

	/**
	 * 登录点击事件
	 */
	public void onLoginClick(View view) {
		String phone = login_et_phone.getText().toString().trim();
		// The trimmed phone must be exactly 11 characters; digits are not checked here.
		if (phone.length() != 11) {
			CustomToast.show("手机号格式不对");
		} else {
			String pwd = login_et_pwd.getText().toString().trim();
			// The trimmed password must be 6 to 12 characters inclusive: 5 is rejected and 12 is
			// accepted.
			if (pwd.length() < 6 || pwd.length() > 12) {
				CustomToast.show("密码长度为6-12位");
			} else {
				login(phone, pwd);
			}
		}
	}

	/**
	 * 注册点击事件
	 */
	public void onRegClick(View view) {
		// Request code 1 is the one onActivityResult checks to take the registered phone number.
		startActivityForResult(new Intent(context, RegisterActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK for request 1 with a non-empty phone extra changes the phone field;
			// the password field is untouched.
			if (requestCode == 1) {
				if (data != null) {
					String phone = data.getStringExtra("phone");
					if (phone != null && phone.length() > 0) {
						login_et_phone.setText(phone);
					}
				}
			}
		}
	}

	private void toMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// Extras are passed on only when they differ from their defaults (tabIndex above 0,
		// isOpenNotice true), and each value is read again from the intent.
		if (tabIndex > 0) {
			intent.putExtra("tabIndex", getIntent().getIntExtra("tabIndex", 0));
		}
		if (isOpenNotice) {
			intent.putExtra("isOpenNotice", getIntent().getBooleanExtra("isOpenNotice", false));
		}
		startActivity(intent);
	}

	// 双击返回
	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// exitTime starts at 0, so the first press always shows the hint; a second press
			// within 2000 ms exits through BaseApplication.exit and then System.exit.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				exitTime = System.currentTimeMillis();
				CustomToast.show("再按一次退出程序");
			} else {
				BaseApplication.getInstance().exit();
				System.exit(0);
			}
			// Back is always consumed, so the default back handling never closes this screen.
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
}
