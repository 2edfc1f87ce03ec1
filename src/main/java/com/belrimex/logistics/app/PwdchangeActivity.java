/*
 * Lets a logged-in user change their password: three fields are checked on the device, then a
 * ResetPassword request is posted, and on success the cached user record gets the new password and
 * is saved to preferences before the screen closes. The submit button goes through onClick to
 * changePwd, and the network callback's result code decides whether to finish, send the user to
 * login, or show the server's message. The current user is read from the LocalData singleton, so
 * it must already hold a UserMod when this screen opens.
 */
package com.belrimex.logistics.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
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

public class PwdchangeActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_pwd_oldpwd;
	private EditText et_pwd_newpwd;
	private EditText et_pwd_cpwd;
	private Button btn_pwd_submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdchange);

		initView();
	}

	private void initView() {
		setBack();
		setTitleName("修改密码");
		
		et_pwd_oldpwd = (EditText) findViewById(R.id.et_pwd_oldpwd);
		et_pwd_newpwd = (EditText) findViewById(R.id.et_pwd_newpwd);
		et_pwd_cpwd = (EditText) findViewById(R.id.et_pwd_cpwd);
		btn_pwd_submit = (Button) findViewById(R.id.btn_pwd_submit);
		btn_pwd_submit.setOnClickListener(this);
	}

	/**
	 * Checks run in order and the first one that fails shows a toast and sends nothing: old
	 * password not empty, new password 6 to 12 characters after trimming, confirmation equal to
	 * the new password, and old password equal to the cached one. For example, "abc12" has length
	 * 5 and is rejected before the confirmation is compared.
	 */
	private void changePwd() {
		String oldPwd = et_pwd_oldpwd.getText().toString().trim();
		String newPwd = et_pwd_newpwd.getText().toString().trim();
		String cpwd = et_pwd_cpwd.getText().toString().trim();
		
		if (oldPwd.length()==0) {
			CustomToast.show("原密码不能为空");
		}else if (newPwd.length() < 6 || newPwd.length() > 12) {
			CustomToast.show("新密码长度为6-12位");
		}else if (!newPwd.equals(cpwd)){
			CustomToast.show("新密码和确认密码不一致");
		}else if(!oldPwd.equals(LocalData.getInstance().getUserMod().getC_user_password())){
			CustomToast.show("原密码不正确");
		}else {
			// The loading dialog is dismissed in both callbacks, so each request path closes it
			// once.
			getlDialog().show();
			Type classtype = new TypeToken<DataResult<UserMod>>() {}.getType();

			Map<String, String> param = new HashMap<String, String>();
			param.put("methodname", "ResetPassword");
			param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
			param.put("type", "1");
			param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
			param.put("password", newPwd);

			VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
					new ResponseListener<DataResult<UserMod>>() {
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
							if (response == null) {
								CustomToast.show("网络请求失败，请重试");
								return;
							}
							CustomToast.show(response.getMsg());

							if (DataResult.RESULT_OK.equals(response.getResCode())) {
								// This changes the same cached object that LocalData holds, then
								// writes the whole record as JSON under the "LastLogin" key, so
								// the stored copy carries the new password.
								UserMod userMod = LocalData.getInstance().getUserMod();
								userMod.setC_user_password(newPwd);
								PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", new Gson().toJson(userMod));
								finish();
								return;
							}
							
							if(response.getResCode().equals(DataResult.RESULT_notLogin)){
								goToLogin();
							}else{
								CustomToast.show(response.getMsg());
							}
						}
					});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pwd_submit:
			changePwd();
			break;
		default:
			break;
		}
	}
}
