/*
 * Shows a shipper's demand passed in the intent and lets the company user submit a bid price for
 * it. While the price is being typed, showPrice turns it into a service fee using scale, the
 * company rate that getUserInfo fetches when the screen opens. quote() sends the bid together with
 * the fee text currently shown in quotation_tv_cprice. getUserInfo also replaces the cached user
 * in LocalData and in preferences. A successful bid returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.belrimex.logistics.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.ShipperdemandMod;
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

public class QuotationActivity extends BaseActivity {
	private TextView quotation_tv_tel;//电话
	private TextView quotation_tv_goods;//货物
	private TextView quotation_tv_weight;//重量
	private TextView quotation_tv_cube;//体积
	private TextView quotation_tv_daddr;//卸货地
	private TextView quotation_tv_thtime;//提货时间
	private TextView quotation_tv_arrivaltime;//送达时间
	private TextView quotation_tv_remark;//备注
	private TextView quotation_tv_companyname;//单位名称
	
	private EditText quotation_et_price;//竞标价格
	private Button quotation_btn_submit;//提交按钮
	
	/**
	 * Read from the "shipperdemandMod" intent extra. initView dereferences it at once, so the
	 * extra must be present.
	 */
	private ShipperdemandMod shipperdemandMod;
	
	private TextView quotation_tv_sprice;
	private TextView quotation_tv_cprice;
	
	/**
	 * Company rate parsed from company_per. It stays 0 until getUserInfo succeeds, so any fee
	 * computed before then comes out as "0".
	 */
	private float scale;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotation);

		initView();
	}
	
	private void initView(){
		shipperdemandMod=(ShipperdemandMod) getIntent().getSerializableExtra("shipperdemandMod");
		setBack();
		setTitleName(shipperdemandMod.getUser_truename()+"货主");
		
		quotation_tv_tel=(TextView) findViewById(R.id.quotation_tv_tel);
		quotation_tv_goods=(TextView) findViewById(R.id.quotation_tv_goods);
		quotation_tv_weight=(TextView) findViewById(R.id.quotation_tv_weight);
		quotation_tv_cube=(TextView) findViewById(R.id.quotation_tv_cube);
		quotation_tv_daddr=(TextView) findViewById(R.id.quotation_tv_daddr);
		quotation_tv_thtime=(TextView) findViewById(R.id.quotation_tv_thtime);
		quotation_tv_arrivaltime=(TextView) findViewById(R.id.quotation_tv_arrivaltime);
		quotation_tv_remark=(TextView) findViewById(R.id.quotation_tv_remark);
		quotation_tv_companyname=(TextView) findViewById(R.id.quotation_tv_companyname);
		quotation_et_price=(EditText) findViewById(R.id.quotation_et_price);
		quotation_btn_submit=(Button) findViewById(R.id.quotation_btn_submit);
		quotation_tv_sprice=(TextView) findViewById(R.id.quotation_tv_sprice);
		quotation_tv_cprice=(TextView) findViewById(R.id.quotation_tv_cprice);
		
		quotation_tv_goods.setText(shipperdemandMod.getDemand_name());
		quotation_tv_weight.setText(shipperdemandMod.getDemand_weight());
		quotation_tv_cube.setText(shipperdemandMod.getDemand_cube());
		quotation_tv_daddr.setText(shipperdemandMod.getDemand_destination());
		quotation_tv_thtime.setText(shipperdemandMod.getDemand_thtime());
		quotation_tv_arrivaltime.setText(shipperdemandMod.getDemand_arrivaltime());
		quotation_tv_remark.setText(shipperdemandMod.getDemand_mark());
		
		UserMod usermod=LocalData.getInstance().getUserMod();
		// Company name and contact phone come from the cached user and stay blank if no user is
		// cached.
		if (usermod!=null) {
			quotation_tv_companyname.setText(usermod.getC_user_companyName());
			quotation_tv_tel.setText(usermod.getC_user_linkphone());
		}
		
		quotation_btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				quote();
			}
		});
		
		// The fee is recomputed after every edit, and an emptied field shows "0" instead of
		// calling showPrice on an empty string.
		quotation_et_price.addTextChangedListener(new TextWatcher() {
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
				if(tmp.length()>0){
					showPrice(tmp);
				}else{
					quotation_tv_cprice.setText("0");
				}
			}
		});
		
		// Called after all views are bound, because its callback sets scale, which the price
		// watcher reads.
		getUserInfo();
	}
	
	/**
	 * Rounds price times scale up to the next multiple of 10. The price must be a decimal integer
	 * string. With scale 0.5, a price of 120 gives 60.0, which is already a multiple of 10, so the
	 * fee shows "60". A price of 125 gives 62.5, so the code computes (int)6.25 = 6, adds 1 and
	 * multiplies by 10, and the fee shows "70".
	 */
	private void showPrice(String price){
		int priceInt=Integer.parseInt(price);
		
		String str="";
		// int times float is float arithmetic, so the remainder test only keeps values that are
		// exact multiples of 10 in float.
		if((priceInt*scale)%10==0){
			str=String.valueOf((int) ((priceInt*scale)/10)*10);
		}else{
			str=String.valueOf(((int) ((priceInt*scale)/10)+1)*10);
		}
		
		quotation_tv_cprice.setText(str);
	}
	
	/**
	 * Only an empty price is rejected here. serviceprice is read from the label, not recomputed,
	 * so it holds whatever showPrice last wrote, using the scale that was in effect at that
	 * moment.
	 */
	private void quote(){
		String price=quotation_et_price.getText().toString().trim();
		if(price.length()==0){
			CustomToast.show("请输入竞标价格");
		}else{
			Map<String, String> param=new HashMap<String, String>();
			param.put("methodname", "AddCompetition");
			param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
			param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
			param.put("com_companyname", LocalData.getInstance().getUserMod().getC_user_companyName());
			param.put("com_linkphone", LocalData.getInstance().getUserMod().getC_user_linkphone());
			param.put("demand_id", shipperdemandMod.getDemand_id());
			param.put("com_price", price);
			param.put("serviceprice", quotation_tv_cprice.getText().toString().trim());
			param.put("feeprice", "0");
			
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
					if(response==null){
						CustomToast.show("网络请求失败，请重试");
						return;
					}
					CustomToast.show(response.getMsg());
					
					if (DataResult.RESULT_OK.equals(response.getResCode())) {
						// Hands back the same intent this screen was started with, together with
						// RESULT_OK, so the caller can tell that the bid was saved.
						setResult(RESULT_OK, getIntent());
						finish();
					} else if(response.getResCode().equals(DataResult.RESULT_notLogin)){
						goToLogin();
					}else{
						CustomToast.show(response.getMsg());
					}
				}
			});
		}
	}
	
	/**
	 * Posts GetCompanyUserInfo with the cached token and phone. On success, the returned user
	 * replaces the cached one, is marked as logged in, is saved as JSON under "LastLogin", and
	 * supplies scale. A not-logged-in code sends the user to login, and any other code shows the
	 * server message.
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

							// company_per must parse as a float, for example "0.05". Until this
							// line runs, scale keeps its earlier value.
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
