/*
 * Profile tab showing the user's company name, link phone, avatar and an unread-notice marker,
 * with rows that open the info, notice, monthly bill and settings screens. Each onResume calls
 * resetPageData, which sends two independent posts. getUserInfo refreshes the stored user and
 * fills the header through freshData, while getNewsCount toggles the marker. Both use the one
 * dialog from getlDialog, so whichever reply comes first dismisses it while the other request may
 * still be pending.
 */
package com.belrimex.logistics.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.app.MainActivity;
import com.belrimex.logistics.app.MonthlybillActivity;
import com.belrimex.logistics.app.MyinfoActivity;
import com.belrimex.logistics.app.NoticeActivity;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.app.SettingActivity;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MoreFragment extends BaseFragment implements View.OnClickListener{

	private MainActivity mActivity = null;
	
	private RoundImageView more_riv;
	private TextView more_tv_name,more_tv_phone;
	private ImageView morefragment_iv_hasnews;
	
	private RelativeLayout more_rl_infomore;
	private LinearLayout more_ll_noticemore,more_ll_billmore,more_ll_settingmore;
	
	public MoreFragment(){
		
	}
	public MoreFragment(String title){
		super(title);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_more,container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		// The cast requires the host to be MainActivity; mActivity is the context for every Intent
		// started in onClick.
		mActivity = (MainActivity) getActivity();
		
		more_riv = (RoundImageView) v.findViewById(R.id.more_riv);
		more_tv_name = (TextView) v.findViewById(R.id.more_tv_name);
		more_tv_phone = (TextView) v.findViewById(R.id.more_tv_phone);
		
		more_rl_infomore = (RelativeLayout) v.findViewById(R.id.more_rl_infomore);
		more_ll_noticemore = (LinearLayout) v.findViewById(R.id.more_ll_noticemore);
		more_ll_billmore = (LinearLayout) v.findViewById(R.id.more_ll_billmore);
		more_ll_settingmore = (LinearLayout) v.findViewById(R.id.more_ll_settingmore);
		
		morefragment_iv_hasnews = (ImageView) v.findViewById(R.id.morefragment_iv_hasnews);
		
		more_rl_infomore.setOnClickListener(this);
		more_ll_noticemore.setOnClickListener(this);
		more_ll_billmore.setOnClickListener(this);
		more_ll_settingmore.setOnClickListener(this);
	}

	/**
	 * Requires a user in LocalData, since its token and phone are read to build the request.
	 */
	private void getUserInfo(){
		Map<String,String> param = new HashMap<String, String>();
		param.put("methodname", "GetCompanyUserInfo");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<UserMod>>(){}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<UserMod>>() {
			
			@Override
			public void onResponse(DataResult<UserMod> response) {
				getlDialog().dismiss();
			    if(response==null){
			    	CustomToast.show("网络请求失败，请重试");
			    }else{
					if (DataResult.RESULT_OK.equals(response.getResCode())) {
						// The returned user is marked with setLogin(true), replaces the one in
						// LocalData and is saved as JSON under "LastLogin" in preferences before
						// the header is redrawn.
						UserMod userMod = response.getData();
						userMod.setLogin(true);
						LocalData.getInstance().setUserMod(userMod);
						PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", new Gson().toJson(userMod));
						freshData(userMod);
					} else {
						CustomToast.show(response.getMsg());
					}
			    }
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				// Picks the no-network string when there is no connectivity, and the generic retry
				// message otherwise.
				if(!NetworkUtils.isNetworkAvailable()) {
					CustomToast.show(getString(R.string.hint_NoNetwork));
				}else{
					CustomToast.show("网络请求失败，请重试");
				}
			}
		});
	}
	private void getNewsCount(){
		Map<String,String> param = new HashMap<String, String>();
		param.put("methodname", "GetUserNoticeTotal");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("user_type", "1");
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>(){}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {
			
			@Override
			public void onResponse(DataResult<String> response) {
				getlDialog().dismiss();
			    if(response==null){
			    	CustomToast.show("网络请求失败，请重试");
			    }else{
					if (DataResult.RESULT_OK.equals(response.getResCode())) {
						// The data field is parsed as an integer count: 0 hides the marker and any
						// other value, negatives included, shows it. Non-numeric data throws
						// NumberFormatException.
						int count = Integer.parseInt(response.getData());
						if(count==0){
							morefragment_iv_hasnews.setVisibility(View.GONE);
						}else{
							morefragment_iv_hasnews.setVisibility(View.VISIBLE);
						}
					} else {
						CustomToast.show(response.getMsg());
					}
			    }
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				if(!NetworkUtils.isNetworkAvailable()) {
					CustomToast.show(getString(R.string.hint_NoNetwork));
				}else{
					CustomToast.show("网络请求失败，请重试");
				}
			}
		});
	}
	/**
	 * Each field is updated only when it is non-null, so a missing value keeps whatever was shown
	 * before. The avatar URL is ApiConfig.urlPic with the returned path appended.
	 */
	private void freshData(UserMod userMod){
		String companyName = userMod.getC_user_companyName();
		if(companyName!=null){
			more_tv_name.setText(companyName);
		}
		String linkPhone = userMod.getC_user_linkphone();
		if(linkPhone!=null){
			more_tv_phone.setText(linkPhone);
		}
		String headUrl = userMod.getC_user_headurl();
		if(headUrl!=null){
			ImageLoader.getInstance().displayImage(ApiConfig.urlPic+headUrl, more_riv);
		}
	}
	
	@Override
	public void onClick(View v) {
		// There is no default case, so other view ids are ignored.
		switch(v.getId()){
		case R.id.more_rl_infomore:
			startActivity(new Intent(mActivity,MyinfoActivity.class));
			break;
		case R.id.more_ll_noticemore:
			startActivity(new Intent(mActivity,NoticeActivity.class));
			break;
		case R.id.more_ll_billmore:
			startActivity(new Intent(mActivity,MonthlybillActivity.class));
			break;
		case R.id.more_ll_settingmore:
			startActivity(new Intent(mActivity,SettingActivity.class));
			break;
		}
	}
	
	public void resetPageData() {
		getUserInfo();
		getNewsCount();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, including each return from the screens opened in
		// onClick, so the header and marker reflect any changes made there.
		resetPageData();
	}
}
