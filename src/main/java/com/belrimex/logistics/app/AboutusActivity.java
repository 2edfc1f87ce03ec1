/*
 * Shows the app name, a fixed description and the installed version name together in one text
 * view.
 */
package com.belrimex.logistics.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutusActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setBack();
		setTitleName("关于我们");
		// Stays empty if the package lookup fails, so the text then ends without a version line.
		String version = "";
		try {
			version = "版本号：v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.aboutus_tv_content)).setText(getString(R.string.app_name)
				+ "是面向承运商的物流信息平台：查看货主需求、报价竞标，管理订单、提货热线和月结账单。\n\n" + version);
	}
}
