/*
 * Shows the service agreement page from Constant.RegistrAgreementURL in a WebView. Loading starts
 * as soon as the screen is created, and the view shows whatever the server returns.
 */
package com.belrimex.logistics.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrimex.base.BaseActivity;
import com.belrimex.logistics.net.Constant;

/**
 * 服务协议
 */
public class AgreementActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		setBack();
		setTitleName("服务协议");
		WebView agreement_wv = (WebView) findViewById(R.id.agreement_wv);
		// Links open inside this page instead of the browser.
		agreement_wv.setWebViewClient(new WebViewClient());
		agreement_wv.loadUrl(Constant.RegistrAgreementURL);
	}
}
