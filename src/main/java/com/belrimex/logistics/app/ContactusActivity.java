/*
 * Only shows the static contact layout under its title; all of the content comes from
 * activity_contactus.
 */
package com.belrimex.logistics.app;

import android.os.Bundle;

import com.belrimex.base.BaseActivity;

/**
 * 联系我们
 */
public class ContactusActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		setBack();
		setTitleName("联系我们");
	}
}
