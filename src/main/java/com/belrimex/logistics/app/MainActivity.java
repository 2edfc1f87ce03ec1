/*
 * Hosts the five-tab main screen. It builds the home, shipper-demand, bidding, order and more
 * fragments in a fixed list, hands them to FragmentTabAdapter with the radio group, and keeps the
 * title bar in step with the chosen tab. Tab changes from intents and activity results go through
 * setTabIndex, which posts a delayed message that handleMessage turns into a radio button check.
 * It also handles clicks on order and demand item views and runs a two-step quote check (user
 * state, then demand competition) against ApiConfig.url. Each time the screen resumes it refreshes
 * the VIP flag.
 */
package com.belrimex.logistics.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.FragmentTabAdapter;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MyorderMod;
import com.belrimex.logistics.bean.ShipperdemandMod;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.logistics.fragment.BaseFragment;
import com.belrimex.logistics.fragment.HomeFragment;
import com.belrimex.logistics.fragment.MoreFragment;
import com.belrimex.logistics.fragment.MybiddingFragment;
import com.belrimex.logistics.fragment.MyorderFragment;
import com.belrimex.logistics.fragment.ShipperdemandFragment;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.LoadingDialog;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi") public class MainActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback {

	/**
	 * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
	 * the first press only shows the hint.
	 */
	private long exitTime;
	/**
	 * Id passed to onCreateDialog for the dialog whose positive button calls BaseApplication exit.
	 */
	private static final int DIALOG_EXIT = 0;
	
	
	/**
	 * 标题栏
	 */
	private TextView titlebar_tv_name;
	private Button titlebar_btn_ok;
	
	
	
	private RadioButton main_rb_home;
	private RadioButton main_rb_shipperdemand;
	private RadioButton main_rb_mybidding;
	private RadioButton main_rb_myorder;
	private RadioButton main_rb_more;
	private RadioGroup main_rg_tab;
	private HomeFragment home;
	private ShipperdemandFragment shipperdemand;
	private MybiddingFragment mybidding;
	private MyorderFragment myorder;
	private MoreFragment more;
	/**
	 * Tab fragments in display order: 0 home, 1 shipper demand, 2 bidding, 3 order, 4 more.
	 * onActivityResult casts by these indexes and handleMessage maps message codes onto the same
	 * order, so reordering the adds breaks both.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private FragmentTabAdapter tabAdapter;
	private LoadingDialog lDialog;
	protected BAlertDialog bAlertDialog;
	
	/**
	 * Copied from the latest intent by processExtraData; when true, a NoticeActivity is opened.
	 */
	private boolean isOpenNotice;
	
	/**
	 * Main-thread handler with this activity as its callback; setTabIndex posts tab indexes to it
	 * as message codes.
	 */
	private Handler handler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_main);
		// Registers this activity with the application object, which the exit paths below call
		// into.
		BaseApplication.getInstance().addActivity(this);
		initView();
	}

	
	
	/** 初始化控件 */
	private void initView() {
		// Must exist before processExtraData runs at the end of initView, since that call posts
		// through this handler.
		handler = new Handler(this);
		
		
		titlebar_tv_name=(TextView) findViewById(R.id.titlebar_tv_name);
		titlebar_btn_ok=(Button) findViewById(R.id.titlebar_btn_ok);
		main_rb_home=(RadioButton) findViewById(R.id.main_rb_home);
		main_rb_shipperdemand=(RadioButton) findViewById(R.id.main_rb_shipperdemand);
		main_rb_mybidding=(RadioButton) findViewById(R.id.main_rb_mybidding);
		main_rb_myorder=(RadioButton) findViewById(R.id.main_rb_myorder);
		main_rb_more=(RadioButton) findViewById(R.id.main_rb_more);
		main_rg_tab=(RadioGroup) findViewById(R.id.main_rg_tab);
		
		home = new HomeFragment("首页");
		fragments.add(home);
		shipperdemand = new ShipperdemandFragment("货主需求");
		fragments.add(shipperdemand);
		mybidding = new MybiddingFragment("我的竞标");
		fragments.add(mybidding);
		
		myorder = new MyorderFragment("我的订单");
		fragments.add(myorder);
		
		more = new MoreFragment("更多");
		fragments.add(more);
		

		// The adapter gets the fragment list, the R.id.main_fl container, the radio group and a
		// starting index of 0.
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.main_fl, main_rg_tab,0);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void onRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						// Records the selected index and retitles the bar from that fragment's
						// getTitle. Only the home tab shows the right title button; every other
						// tab hides it.
						mTabIndex = index;
						titlebar_tv_name.setText(fragments.get(index).getTitle());
						if (index == 0) 
						{
							setFirstTab();
						}
						else 
						{
							titlebar_btn_ok.setVisibility(View.GONE);
						}
					}
				});
		
		// Applies the launch intent's tab and notice extras; onNewIntent repeats this for later
		// intents.
		processExtraData(getIntent());
	}
	
	/**
	 * Puts the home fragment's title on the bar and turns the right button into a link to
	 * MyrouteActivity. A new click listener is set on each call.
	 */
	private void setFirstTab() 
	{
		titlebar_tv_name.setText(fragments.get(0).getTitle());
		titlebar_btn_ok.setVisibility(View.VISIBLE);
		titlebar_btn_ok.setText("我的路线");
		titlebar_btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,MyrouteActivity.class));
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) 
		{
		case DIALOG_EXIT:
			return new AlertDialog.Builder(this).setTitle("提示信息")
					.setMessage("是否退出系统?")
					.setPositiveButton("确定", exitListener)
					.setNegativeButton("取消", null).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Positive-button listener of the DIALOG_EXIT dialog; it calls BaseApplication exit.
	 */
	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			BaseApplication.getInstance().exit();
		}
	};


	/**
	 * Back is handled as a double press within 2000 ms. For example, a press at 10000 ms with
	 * exitTime 0 gives 10000 > 2000, so it stores 10000 and shows the hint. A second press at
	 * 11500 gives 1500, so the app calls BaseApplication exit and then System.exit(0). A press
	 * after more than 2000 ms just restarts the window. Other keys go to the superclass, and back
	 * is always reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				exitTime = System.currentTimeMillis();
				CustomToast.show("再按一次退出程序");
			} else {
				/**
				 * 按两次退出时执行的代码
				 */
				BaseApplication.getInstance().exit();
				System.exit(0);
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	/**
	 * Creates one shared dialog on first use. Once it exists, the context given on later calls is
	 * ignored.
	 */
	public BAlertDialog getBAlertDialog(Context cx) {
		if (bAlertDialog == null) {
			bAlertDialog = new BAlertDialog(cx);
		}
		return bAlertDialog;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 跳转登录页面，清空用户登录信息
	 */
	public void goToLogin() {
		// Clears the stored user before opening LoginActivity with isLoginOut true. This activity
		// itself is not finished.
		CustomToast.show("登录凭证失效，请重新登录");
		LocalData.getInstance().setUserMod(null);
		Intent intent = new Intent(this,LoginActivity.class);
		intent.putExtra("isLoginOut", true);
		startActivity(intent);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only successful results are routed. 212 and 223 are the request codes gotoOrderDetail
		// uses for Orderdetail2Activity. 101 and 102 come from the quotation and demand-detail
		// screens, and both switch to tab 2. The casts rely on index 3 of fragments being the
		// order fragment and index 0 the home fragment.
		if(resultCode==RESULT_OK)
		{
			switch (requestCode) {
			case 212:
				((MyorderFragment) fragments.get(3)).callIngSeleted();
				break;
			case 223:
				((MyorderFragment) fragments.get(3)).callEdSeleted();
				break;
			case HomeFragment.TAG_START:
				// A null city is skipped here, but an empty one is still passed to setStartCity,
				// unlike the end-city case below.
				String startCity=data.getStringExtra("city");
				if(startCity!=null)
				{
					((HomeFragment) fragments.get(0)).setStartCity(startCity);
				}
				break;
			case HomeFragment.TAG_END:
				String endCity=data.getStringExtra("city");
				// A null or empty end city calls showJP on the home fragment instead of setting
				// the city.
				if(endCity!=null&&endCity.length()>0)
				{
					((HomeFragment) fragments.get(0)).setEndCity(endCity);
				}
				else
				{
					((HomeFragment) fragments.get(0)).showJP();
				}
				break;
			case 101:
				setTabIndex(2);
				break;
			case 102:
				setTabIndex(2);
				break;
			default:
				break;
			
			}
		}
	}
	
	/**
	 * Posts the index as the message code after 100 ms. The radio button is checked later, in
	 * handleMessage on the main looper, not during this call.
	 */
	private void setTabIndex(int index)
	{
		handler.sendEmptyMessageDelayed(index,100);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder_item_tv_detail:
			gotoOrderDetail(v);
			break;
		case R.id.shipperdemand_item_tv_detail:
			Intent intent = new Intent(this, DemanddetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shipperdemandMod", (ShipperdemandMod)v.getTag());
			intent.putExtras(bundle);
			// Request 102 makes a successful return switch to tab 2.
			startActivityForResult(intent,102);
			break;
		case R.id.shipperdemand_item_btn_quote:
			getUserState((ShipperdemandMod)v.getTag());
			break;
		default:
			break;
		}
		
	}
	/**
	 * 报价提示框
	 */
	private void showTip(String tel)
	{
		// A new dialog is built on every call, naming the phone number returned by checkDemand.
		BAlertDialog dialog=new BAlertDialog(this);
		dialog.setTitle("   提示    ");
		dialog.setMessage("您所在公司，手机号为："+tel+"已经报价！");
		dialog.setPositiveButton("确认", null);
		dialog.show();
	}
	
	/**
	 * First step of quoting: asks GetUserState about the stored phone with type 1 and acts on the
	 * code in the data field. -1 opens InfoperfectActivity, 1 goes on to checkDemand with the same
	 * model, 2 and 3 only show a toast, and any other code shows the server message. The loading
	 * dialog is shown here and dismissed in both callbacks. A stored user in LocalData is
	 * required.
	 */
	public void getUserState(ShipperdemandMod mod) {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetUserState");
		param.put("phone",LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("type","1");
		VolleyUtil
				.postObjectApi(ApiConfig.url, param, classtype,
						new ResponseListener<DataResult<String>>() {

							@Override
							public void onErrorResponse(VolleyError error) {
								getlDialog().dismiss();
								// A null error, or one without a network response, only closes the
								// dialog. Otherwise a null message gives a generic retry toast and
								// a message containing "failed to connect" gives a network toast.
								if (error != null&& error.networkResponse != null) {
									if (error.getMessage() == null) {
										CustomToast.show("请求失败，请重试");
									} else {
										String msg;
										if (error.getMessage().contains("failed to connect")) {
											msg = "网络请求失败";
										} else {
											msg = "失败：" + error.getMessage().toString().trim();
										}
										CustomToast.show(msg);
									}
								}
							}

							@Override
							public void onResponse(DataResult<String> response) {
								getlDialog().dismiss();
								if (response == null) {
									CustomToast.show("请求失败，请重试");
								} else {
									if (DataResult.RESULT_OK.equals(response.getResCode())) {
										String code=response.getData();
										if("-1".equals(code))
										{
											CustomToast.show("完善资料后才能报价");
											startActivity(new Intent(MainActivity.this,InfoperfectActivity.class));
										}
										else if("1".equals(code))
										{
											checkDemand(mod);
										}
										else if("3".equals(code))
										{
											CustomToast.show("资料审核失败，请联系客服");
										}
										else if("2".equals(code))
										{
											CustomToast.show("资料审核中");
										}
										else
										{
											CustomToast.show(response.getMsg());
										}
									} else {
										// A non-OK code equal to RESULT_notLogin sends the user to
										// login; other codes show the server message.
										if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
											goToLogin();
										} else {
											CustomToast.show(response.getMsg());
										}
									}
								}

							}
						});

	}


	/**
	 * Second step of quoting: calls CheckCompetition with the token, demand id and phone. Result
	 * code 201 means the message holds a phone number. If that number differs from the stored
	 * phone after trimming, showTip names it; if it matches, BiddingdetailActivity opens for the
	 * demand. Any other code except RESULT_notLogin opens QuotationActivity with the model under
	 * request 101.
	 */
	public void checkDemand(ShipperdemandMod mod) {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "CheckCompetition");
		param.put("token",LocalData.getInstance().getUserMod().getC_user_token());
		param.put("demand_id",mod.getDemand_id());
		param.put("phone",LocalData.getInstance().getUserMod().getC_user_phone());
		VolleyUtil
				.postObjectApi(ApiConfig.url, param, classtype,
						new ResponseListener<DataResult<String>>() {

							@Override
							public void onErrorResponse(VolleyError error) {
								getlDialog().dismiss();
								if (error != null&& error.networkResponse != null) {
									if (error.getMessage() == null) {
										CustomToast.show("请求失败，请重试");
									} else {
										String msg;
										if (error.getMessage().contains("failed to connect")) {
											msg = "网络请求失败";
										} else {
											msg = "失败：" + error.getMessage().toString().trim();
										}
										CustomToast.show(msg);
									}
								}
							}

							@Override
							public void onResponse(DataResult<String> response) {
								getlDialog().dismiss();
								if (response == null) {
									CustomToast.show("请求失败，请重试");
								} else {
									if ("201".equals(response.getResCode())) {
										String tel=response.getMsg().trim();
										if(!tel.equals(LocalData.getInstance().getUserMod().getC_user_phone().trim()))
										{
											showTip(tel);
										}
										else
										{
											Intent intent=new Intent(MainActivity.this, BiddingdetailActivity.class);
											intent.putExtra("demand_id",mod.getDemand_id());
											startActivity(intent);
										}
									} else {
										if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
											goToLogin();
										} else {
											Intent intent = new Intent(MainActivity.this, QuotationActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("shipperdemandMod", mod);
											intent.putExtras(bundle);
											startActivityForResult(intent,101);
										}
									}
								}

							}
						});

	}
	
	/**
	 * Picks the detail screen by the trimmed demand type: ONEONE and TWOONE go to
	 * Orderdetail1Activity, THREE to Orderdetail3Activity, and every other type to
	 * Orderdetail2Activity. Only ONETWO and TWOTHREE start for a result, with 212 and 223.
	 * onActivityResult turns those into callIngSeleted and callEdSeleted on the order fragment.
	 */
	private void gotoOrderDetail(View v)
	{
		MyorderMod mod=(MyorderMod) v.getTag();
		Bundle bundle=new Bundle();
		bundle.putSerializable("myorderMod", mod);
		Intent intent;
		String type=mod.getDemand_type().trim();
		if(MyorderFragment.ONEONE.equals(type)||MyorderFragment.TWOONE.equals(type))
		{
			intent=new Intent(this,Orderdetail1Activity.class);
		}
		else if(MyorderFragment.THREE.equals(type))
		{
			intent=new Intent(this,Orderdetail3Activity.class);
		}
		else 
		{
			intent=new Intent(this,Orderdetail2Activity.class);
			if(MyorderFragment.ONETWO.equals(type))
			{
				intent.putExtras(bundle);
				startActivityForResult(intent,212);
				return;
			}
			else if(MyorderFragment.TWOTHREE.equals(type))
			{
				intent.putExtras(bundle);
				startActivityForResult(intent,223);
				return;
			}
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest one.
		setIntent(intent);
		processExtraData(intent);
	}
	
	private void processExtraData(Intent intent) 
	{
		// Defaults to tab 0 and no notice when the extras are absent.
		int tabIndex = intent.getIntExtra("tabIndex", 0);
		isOpenNotice = intent.getBooleanExtra("isOpenNotice", false);
		setTabIndex(tabIndex);
		// For tab 0 the home title bar is set at once, alongside the delayed check.
		if (tabIndex == 0) {
			setFirstTab();
		}
		if (isOpenNotice) {
			// 如果启动页面参数isOpenNotice=true，则打开公告页面
			startActivity(new Intent(this, NoticeActivity.class));
		}
	}
	/**
	 * One loading dialog is created on first use and reused by every request.
	 */
	public LoadingDialog getlDialog() {
		if (lDialog == null) {
			lDialog = new LoadingDialog(this);
		}
		return lDialog;
	}
	private int mTabIndex;
	
	@Override
	public boolean handleMessage(Message msg) 
	{
		// msg.what maps 0 to home, 1 to shipper demand, 2 to my bidding, 3 to my order and 4 to
		// more, the indexes of fragments. Any other value changes nothing.
		int index=msg.what;
		if(index==0)
		{
			main_rb_home.setChecked(true);
		}
		else if(index==1)
		{
			main_rb_shipperdemand.setChecked(true);
		}
		else if(index==2)
		{
			main_rb_mybidding.setChecked(true);
		}
		else if(index==3)
		{
			main_rb_myorder.setChecked(true);
		}
		else if(index==4)
		{
			main_rb_more.setChecked(true);
		}
		// Returning false lets the Handler go on to its own handleMessage after this callback.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the VIP flag each time the screen comes back to the front.
		loadUserInfo();
	}
	/**
	 * Posts GetCompanyUserInfo with the stored token and phone. RESULT_notLogin goes to login. An
	 * OK result sets BaseApplication.isVip to whether the trimmed c_user_vip equals "1". Errors
	 * and other codes leave the flag unchanged.
	 */
	public void loadUserInfo() {

		Type classtype = new TypeToken<DataResult<UserMod>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetCompanyUserInfo");
		param.put("token",LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		VolleyUtil
				.postObjectApi(ApiConfig.url, param, classtype,
						new ResponseListener<DataResult<UserMod>>() {

							@Override
							public void onErrorResponse(VolleyError error) {
								
								
							}

							@Override
							public void onResponse(DataResult<UserMod> response) {
								if (response != null) {
									if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
										goToLogin();
									} else {
										if(DataResult.RESULT_OK.equals(response.getResCode()))
										{
											BaseApplication.isVip="1".equals(response.getData().getC_user_vip().trim());
										}
									}
								}
							}
						});

	}
}
