/*
 * Checks for an app update on a worker thread, then shows an update dialog or logs in with the
 * saved account, and finally opens the main or login screen. checkUpdate fills updateMod through
 * getVersion and posts message 1, 2 or 3 to mHandler, which delivers on the thread that built the
 * activity. Message 2, and 取消 on the optional dialog, lead to goOn, which reads the stored
 * LastLogin JSON and calls login or opens LoginActivity. updatePromptShown, set by the optional
 * dialog, shortens later waits, and tabIndex and isOpenNotice pass on to whichever screen opens
 * next.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UpdateMod;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.logistics.net.HttpUtils;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.JsonUtils;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 启动页：检测版本更新，并用上次登录信息自动登录
 */
public class StartActivity extends BaseActivity {

	/**
	 * Read from the launching intent in goOn; when true the next screen gets the same extra.
	 */
	private boolean isOpenNotice;

	/**
	 * Loaded in goOn from the contacts preferences, empty if never stored, and sent as "pushid"
	 * with the login request.
	 */
	private String pushId;

	/**
	 * Forwarded only when above zero, so the default 0 is never passed on.
	 */
	private int tabIndex;

	/**
	 * Written by the worker thread in getVersion and left null if fetching or parsing throws,
	 * which checkUpdate treats as no update; toApk reads it only from a dialog that needs it
	 * non-null.
	 */
	private UpdateMod updateMod;

	/**
	 * Taken just before the login request, so the minimum splash time in onResponse counts from
	 * the request's start.
	 */
	private long currentTime;
	/**
	 * True once the optional update dialog has appeared; then goOn waits 50 ms instead of 3000 ms
	 * and onResponse skips its minimum wait.
	 */
	private boolean updatePromptShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		BaseApplication.getInstance().addActivity(this);
		//检测版本更新
		checkUpdate();
	}

	/**
	 * Gson returns null for the empty default, so a first launch with no saved LastLogin takes the
	 * else branch.
	 */
	private void goOn() {
		tabIndex = getIntent().getIntExtra("tabIndex", 0);
		isOpenNotice = getIntent().getBooleanExtra("isOpenNotice", false);
		pushId = PreferencesUtils.getStringPreferences(CommonUtils.CONTACTS_NAME, "PushId", "");
		String lastLoginJson = PreferencesUtils.getStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", "");
		UserMod userMod = new Gson().fromJson(lastLoginJson, UserMod.class);
		if (userMod != null) {
			String accountNo = userMod.getC_user_phone();
			String password = userMod.getC_user_password();
			// A saved record lacking phone or password goes straight to login with no delay.
			if (accountNo == null || password == null) {
				toLoginActivity();
				finish();
				return;
			}
			currentTime = System.currentTimeMillis();
			login(accountNo, password);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(StartActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}, updatePromptShown ? 50 : 3000);
		}
	}

	/**
	 * The TypeToken keeps the generic DataResult<UserMod> type, which erasure would lose, so the
	 * reply is parsed into the right bean.
	 */
	private void login(String accountNo, String password) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "Login");
		param.put("phone", accountNo);
		param.put("password", password);
		param.put("type", "2");
		param.put("pushid", pushId);

		Type classtype = new TypeToken<DataResult<UserMod>>() {
		}.getType();

		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<UserMod>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Offline and other failures differ only in the toast; both end on the login
				// screen.
				if (!NetworkUtils.isNetworkAvailable()) {
					CustomToast.show(getString(R.string.hint_NoNetwork));
				} else {
					CustomToast.show("网络请求失败，请重试");
				}
				toLoginActivity();
				finish();
			}

			@Override
			public void onResponse(DataResult<UserMod> response) {
				if (response == null) {
					CustomToast.show("网络请求失败，请重试");
					toLoginActivity();
					finish();
					return;
				}
				CustomToast.show(response.getMsg());
				if (DataResult.RESULT_OK.equals(response.getResCode())) {
					// The user is flagged as logged in, kept in LocalData and written back as
					// LastLogin for the next launch; isVip is true only when the trimmed vip field
					// equals "1".
					UserMod userMod = response.getData();
					userMod.setLogin(true);
					LocalData.getInstance().setUserMod(userMod);
					PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", new Gson().toJson(userMod));
					BaseApplication.isVip = "1".equals(userMod.getC_user_vip().trim());

					// 未弹出更新提示时，启动页至少停留1.5秒
					if (!updatePromptShown)
						do {
							// Polls in 100 ms steps until 1500 ms have passed since currentTime: a
							// reply after 400 ms leads to about eleven sleeps before MainActivity
							// opens.
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} while (System.currentTimeMillis() - currentTime < 1500);
					toMainActivity();
				} else {
					toLoginActivity();
				}
				finish();
			}
		});
	}

	/**
	 * Re-reads each extra from this activity's intent, adding it only when the matching field
	 * shows it was set.
	 */
	private void toMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		if (tabIndex > 0) {
			intent.putExtra("tabIndex", getIntent().getIntExtra("tabIndex", 0));
		}
		if (isOpenNotice) {
			intent.putExtra("isOpenNotice", getIntent().getBooleanExtra("isOpenNotice", false));
		}
		startActivity(intent);
	}

	private void toLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		if (tabIndex > 0) {
			intent.putExtra("tabIndex", getIntent().getIntExtra("tabIndex", 0));
		}
		if (isOpenNotice) {
			intent.putExtra("isOpenNotice", getIntent().getBooleanExtra("isOpenNotice", false));
		}
		startActivity(intent);
	}

	/** The update dialogs' 确认: opens the download link, or says there is none. */
	private View.OnClickListener toApk = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// An empty link only shows a toast; otherwise the link opens and finish ends the start
			// flow without reaching goOn.
			if (updateMod.getApkUrl().length() == 0) {
				CustomToast.show("无更新下载链接!");
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateMod.getApkUrl()));
				startActivity(intent);
				finish();
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes come from checkUpdate: 1 is an optional update, 3 a forced one, 2 no update.
			switch (msg.what) {
			case 1:
				updatePromptShown = true;
				getBAlertDialog(StartActivity.this).setTitle("提示").setMessage("发现新版本，前往更新？").setPositiveButton("确认", toApk).setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goOn();
					}
				}).show();
				break;
			case 2:
				goOn();
				break;
			case 3:
				// The forced dialog has only 确认, so goOn is never reached from it.
				getBAlertDialog(StartActivity.this).setTitle("提示").setMessage("发现新版本，前往更新？").setPositiveButton("确认", toApk).show();
				break;
			}
		}
	};

	/**
	 * Runs on a new thread because getVersion does network I/O; if the package lookup fails
	 * versionCode stays 0, so any positive server code counts as newer, e.g. 13 against 12 or 0.
	 */
	private void checkUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getVersion();
				int versionCode = 0;
				try {
					versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (updateMod != null && updateMod.getLastVerCode() > versionCode) {
					if (updateMod.isForce()) {
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void getVersion() {
		try {
			// Joins all lines without separators before parsing as JSON; any exception leaves
			// updateMod as it was.
			InputStream is_update = HttpUtils.readXMLDataFromInternet(ApiConfig.urlUpdate);
			BufferedReader in = new BufferedReader(new InputStreamReader(is_update, "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			in.close();
			String json_update = buffer.toString();
			JsonObject jsonObject_update = JsonUtils.getJsonObject(JsonUtils.getJsonElement(json_update));
			updateMod = UpdateMod.getFromJsonObject(jsonObject_update);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
