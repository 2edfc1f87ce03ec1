/*
 * Collects a pickup person's name, phone and plate number for the order whose demand_id came in
 * the launching intent, and submits them with the AddDriverInfo call. The form is prefilled from
 * the last successful submission, stored as DriverMod JSON in preferences under the current user's
 * phone and the key "LastLogin". After a success the new values replace that stored default, the
 * launching intent is returned with RESULT_OK, and the screen closes.
 */
package com.belrimex.logistics.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.DriverMod;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.ui.CustomToast;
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
 * @description 上传提货人信息
 */
public class PickeruploadActivity extends BaseActivity
{
	private EditText pickerupload_et_name;
	private EditText pickerupload_et_license;
	private EditText pickerupload_et_tel;

	/******************************************************************生命周期****************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickerupload);
		initView();
	}

	/******************************************************************初始化****************************************************************/
	private void initView()
	{
		setBack();
		setTitleName("上传提货人信息");
		pickerupload_et_name=(EditText)findViewById(R.id.pickerupload_et_name);
		pickerupload_et_license=(EditText)findViewById(R.id.pickerupload_et_license);
		pickerupload_et_tel=(EditText)findViewById(R.id.pickerupload_et_tel);

		findViewById(R.id.pickerupload_btn_submit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				pick();
			}
		});

		// With no logged-in user, the form starts empty.
		UserMod userMod=LocalData.getInstance().getUserMod();
		if(userMod!=null)
		{
			String userName=userMod.getC_user_phone();
			// A missing preference yields the empty default, which Gson parses to null, so the
			// fields stay blank.
			DriverMod driverMod=new Gson().fromJson(PreferencesUtils.getStringPreferences(userName, "LastLogin", ""),DriverMod.class);
			if(driverMod!=null)
			{
				pickerupload_et_name.setText(driverMod.getDriver_name());
				pickerupload_et_tel.setText(driverMod.getDriver_tel());
				pickerupload_et_license.setText(driverMod.getDriver_platenumber());
			}
		}
		
	}

	private void pick()
	{
		// Checks run in the order name, phone, plate; the first failure shows a toast and returns
		// before any request is sent.
		final String name=pickerupload_et_name.getText().toString().trim();
		if(name.length()==0)
		{
			CustomToast.show("提货人 不能为空");
			return;
		}
		final String tel=pickerupload_et_tel.getText().toString().trim();
		// Only the trimmed length is checked: exactly 11 characters pass, whether or not they are
		// digits.
		if(tel.length()!=11)
		{
			CustomToast.show("联系电话 格式不正确");
			return;
		}
		final String license=pickerupload_et_license.getText().toString().trim();
		if(license.length()==0)
		{
			CustomToast.show("车牌号 不能为空");
			return;
		}

		Map<String, String> params=new HashMap<String, String>();
		params.put("methodname", "AddDriverInfo");
		params.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		params.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		params.put("demand_id", getIntent().getStringExtra("demand_id"));
		// driver_type is always sent as "0" from this screen.
		params.put("driver_type", "0");
		params.put("driver_name", name);
		params.put("driver_tel", tel);
		params.put("driver_platenumber", license);

		getlDialog().show();

		Type classtype=new TypeToken<DataResult<UserMod>>()
		{
		}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, params, classtype, new ResponseListener<DataResult<UserMod>>()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				getlDialog().dismiss();
				if(!NetworkUtils.isNetworkAvailable())
				{
					CustomToast.show(getString(R.string.hint_NoNetwork));
				}
				else
				{
					CustomToast.show("网络请求失败，请重试");
				}
			}

			@Override
			public void onResponse(DataResult<UserMod> response)
			{
				getlDialog().dismiss();
				// A null response only closes the dialog; any other response first shows the
				// server's message.
				if(response!=null)
				{
					CustomToast.show(response.getMsg());
				}
				else
				{
					return;
				}
				if(DataResult.RESULT_OK.equals(response.getResCode()))
				{
					//设置提货人默认信息
					UserMod userMod=LocalData.getInstance().getUserMod();
					// The default is stored under the same user phone that initView reads, so the
					// next visit prefills these values.
					String userName=userMod.getC_user_phone();
					DriverMod driverMod=new DriverMod();
					driverMod.setDriver_name(name);
					driverMod.setDriver_tel(tel);
					driverMod.setDriver_platenumber(license);
					PreferencesUtils.setStringPreferences(userName, "LastLogin", new Gson().toJson(driverMod));
					
					// Returning the launching intent hands the caller back its own extras,
					// including demand_id.
					setResult(RESULT_OK, getIntent());
					finish();
				}
				else
				{
					// A not-logged-in code leads to the login screen instead of a message.
					if(response.getResCode().equals(DataResult.RESULT_notLogin))
					{
						goToLogin();
					}
					else
					{
						CustomToast.show(response.getMsg());
					}
				}
			}
		});

	}
}
