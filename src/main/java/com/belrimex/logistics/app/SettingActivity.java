/*
 * Builds the settings screen: it shows the app's version name and wires rows that open the
 * password and about screens, show a cache toast, or log the user out.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.ui.CustomToast;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		setBack();
		setTitleName("设置");
		findViewById(R.id.setting_ll_pwd).setOnClickListener(this);
		findViewById(R.id.setting_ll_clean).setOnClickListener(this);
		findViewById(R.id.setting_ll_aboutus).setOnClickListener(this);
		findViewById(R.id.setting_btn_loginout).setOnClickListener(this);
		// If the package lookup fails, the version label keeps its layout text.
		try {
			((TextView)findViewById(R.id.setting_tv_version)).setText("版本号：v" + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_ll_pwd:
			startActivity(new Intent(this, PwdchangeActivity.class));
			break;
		case R.id.setting_ll_clean:
			CustomToast.show("缓存已清除！");
			break;
		case R.id.setting_ll_aboutus:
			startActivity(new Intent(this, AboutusActivity.class));
			break;
		case R.id.setting_btn_loginout:
			loginOut();
			break;
		}
	}
	
	/**
	 * Clears the stored user, opens login with the isLoginOut flag set, and finishes this screen
	 * so it is removed from the back stack.
	 */
	private void loginOut() {
		LocalData.getInstance().setUserMod(null);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isLoginOut", true);
		startActivity(intent);
		finish();
	}
}
