/*
 * Base class for the app's fragments. It keeps an optional title given at construction and lazily
 * creates one loading dialog and one alert dialog per fragment. It also offers a login check that
 * prompts the user to open the login screen. The lifecycle overrides here just call the
 * superclass.
 */
package com.belrimex.logistics.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.logistics.app.LoginActivity;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.LoadingDialog;

public class BaseFragment extends Fragment{

	protected LinearLayout titlebar;
	protected TextView titlebar_name;
	protected Button titlebar_left;
	protected Button titlebar_right;
	protected Button titlebar_back;
	
	protected BAlertDialog bAlertDialog;
	protected LoadingDialog lDialog;
	protected boolean isinit = false;
	private String title = null;
	
	/**
     * fragment是不是已经保存过状态
     */
    private boolean instanceStateSaved;
	public BaseFragment(){
		
	}
	/**
	 * The title is returned by getTitle; the no-argument constructor leaves it null, and that is
	 * the constructor the framework uses when it recreates a fragment.
	 */
	public BaseFragment(String title){
		this.title = title;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Built from the current activity on the first call and reused afterwards, so every
	 * show/dismiss pair in a subclass acts on this one dialog; getActivity must be non-null on
	 * that first call.
	 */
	public LoadingDialog getlDialog() {
		if(lDialog == null){
			lDialog = new LoadingDialog(getActivity());
		}
		return lDialog;
	}
	
	/**
	 * Counts as logged in only when LocalData holds a user whose isLogin is true. Otherwise it
	 * shows a new confirm/cancel dialog, not the cached bAlertDialog field, and returns false at
	 * once without waiting for the user's choice.
	 */
	protected boolean checkLogin(){
		boolean isLogin = false;
		if(LocalData.getInstance().getUserMod()!=null&&LocalData.getInstance().getUserMod().isLogin()){
			isLogin = true;
		}
		if(isLogin == false){
			final BAlertDialog bAlertDialog = new BAlertDialog(getActivity());
			bAlertDialog.setTitle("提示").setMessage("您还未登录,请先登录！").setPositiveButton("确认", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}}).setNegativeButton("取消", new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						bAlertDialog.dismiss();
					}}).show();
		}
		return isLogin;
	}
	
	/**
	 * The context is used only when the dialog is first built; later calls return the cached
	 * dialog whatever context is passed.
	 */
	public BAlertDialog getBAlertDialog(Context context) {
		if(bAlertDialog == null){
			bAlertDialog = new BAlertDialog(context);
		}
		return bAlertDialog;
	}
	public void setBAlertDialog(BAlertDialog bAlertDialog) {
		this.bAlertDialog = bAlertDialog;
	}

	public String getTitle() {
		return title;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
}
