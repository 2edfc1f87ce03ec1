/*
 * Lets the user change the price of an existing bid, identified by the com_id intent extra. As the
 * price is typed, a service fee is derived from it using scale, the company rate that getUserInfo
 * loads when the screen opens. onChangeClick sends the new price and the displayed fee as an
 * UpdateCompetition request. On success the screen closes without setting a result. getUserInfo
 * also refreshes the cached user in LocalData and preferences.
 */
package com.belrimex.logistics.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class QuotationreviseActivity extends BaseActivity {
	/**
	 * Identifier of the bid being revised, taken from the intent and sent unchanged with the
	 * update.
	 */
	private String com_id;
	
	private EditText quotationrevise_et_price;
	private TextView quotationrevise_tv_sprice;
	private TextView quotationrevise_tv_cprice;
	
	/**
	 * Company rate from company_per. It is 0 until getUserInfo succeeds, so any fee computed
	 * earlier shows "0".
	 */
	private float scale;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotationrevise);

		initView();
	}

	private void initView() {
		setBack();
		setTitleName("修改报价");
		
		com_id = getIntent().getStringExtra("com_id");
		quotationrevise_et_price = (EditText) findViewById(R.id.quotationrevise_et_price);
		quotationrevise_tv_sprice = (TextView) findViewById(R.id.quotationrevise_tv_sprice);
		quotationrevise_tv_cprice = (TextView) findViewById(R.id.quotationrevise_tv_cprice);
				
		quotationrevise_et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String tmp=s.toString();
				// An empty field resets the fee to "0" and skips parsing.
				if(tmp.length()>0){
					showPrice(tmp);
				}else{
					quotationrevise_tv_cprice.setText("0");
				}
			}
		});
		
		getUserInfo();
	}

	/**
	 * Fee is price times scale rounded up to the next multiple of 10. The price must be a decimal
	 * integer string. With scale 0.5, a price of 125 gives 62.5, so (int)6.25 = 6, plus 1, times
	 * 10 gives "70". A price of 120 gives exactly 60 and stays "60".
	 */
	private void showPrice(String price){
		int priceInt=Integer.parseInt(price);
		
		String str="";
		if((priceInt*scale)%10==0){
			str=String.valueOf((int) ((priceInt*scale)/10)*10);
		}else{
			str=String.valueOf(((int) ((priceInt*scale)/10)+1)*10);
		}
		
		quotationrevise_tv_cprice.setText(str);
	}
	
	/**
	 * Takes a View argument and does not use it. Only an empty price is rejected. serviceprice is
	 * the fee label's current text, not recomputed here.
	 */
	public void onChangeClick(View view) {
		String price = quotationrevise_et_price.getText().toString().trim();
		if(price.length()==0){
			CustomToast.show("请输入竞标价格");
		}else{
			Map<String, String> param=new HashMap<String, String>();
			param.put("methodname", "UpdateCompetition");
			param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
			param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
			param.put("com_id", com_id);
			param.put("com_price", price);
			param.put("serviceprice", quotationrevise_tv_cprice.getText().toString().trim());
			param.put("feeprice", "0");
			getlDialog().show();
			// The response data is typed as String because only the result code and message are
			// read.
			Type classtype = new TypeToken<DataResult<String>>() {}.getType();
			VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>(){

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
				public void onResponse(DataResult<String> response) {
					getlDialog().dismiss();
					// A null reply shows a different message from the other screens and leaves
					// this screen open.
					if(response==null){
						CustomToast.show("请求异常");
					}else{
						CustomToast.show(response.getMsg());
						if(DataResult.RESULT_OK.equals(response.getResCode())){
							finish();
						}else{
							if(response.getResCode().equals(DataResult.RESULT_notLogin)){
								goToLogin();
							}else{
								CustomToast.show(response.getMsg());
							}
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * Same request as on the bid screen: on success it replaces and saves the cached user and sets
	 * scale, and a not-logged-in code sends the user to login.
	 */
	private void getUserInfo(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetCompanyUserInfo");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());

		getlDialog().show();
		Type classtype = new TypeToken<DataResult<UserMod>>() {
		}.getType();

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
						
						if (DataResult.RESULT_OK.equals(response.getResCode())) {
							UserMod userMod = response.getData();
							userMod.setLogin(true);
							LocalData.getInstance().setUserMod(userMod);
							
							// 存储当前用户信息
							PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME,
									"LastLogin", new Gson().toJson(userMod));

							// company_per must parse as a float. Fees typed before this line runs
							// were computed with the earlier scale.
							scale=Float.parseFloat(userMod.getCompany_per());
						} else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
							goToLogin();
						} else {
							CustomToast.show(response.getMsg());
						}
					}
				});
	}
}
