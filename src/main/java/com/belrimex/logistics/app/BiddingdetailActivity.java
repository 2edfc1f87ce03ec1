/*
 * Shows one bid the user placed on a transport demand and lets them cancel it, revise its price or
 * delete it. initView reads demand_id from the intent, falling back to a serialized MybiddingMod.
 * onResume calls getDemandDetail, whose successful response fills biddingMod, competition and
 * orderphotoUrls; setData then writes them into the views. setData attaches the button listeners,
 * so onClick and the cancel and delete requests only run once competition is set. Cancel and
 * delete send competition's com_id and close the screen when the server reports success.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.base.DataResult3;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.BiddingMod;
import com.belrimex.logistics.bean.CompetitionMod;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MybiddingMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 竞标详情
 * @ClassName: BiddingdetailActivity 
 */
public class BiddingdetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Turns competition's demand_type code into the status label shown in biddingdetail_tv_state;
	 * codes other than "-1" and "0" have no entry, so get returns null.
	 */
	public static final HashMap<String, String> BIDDINGSTATE;
	
	static{
		BIDDINGSTATE = new HashMap<String, String>();
		BIDDINGSTATE.put("-1", "竞标中");
		BIDDINGSTATE.put("0", "已结束");
	}
	
	/** 交货日期 */
	private TextView order_tv_thtime;
	/** 货物到达时间 */
	private TextView order_tv_arrivaltime;
	/** 收货人 */
	private TextView order_tv_shipper;
	/** 收货人电话 */
	private TextView order_tv_tel;
	/** 收货企业 */
	private TextView order_tv_company;
	/** 需求编号 */
	private TextView order_tv_bidding;
	/**
	 * Shows "是" when getIsplatformpay trims to "1", otherwise "否".
	 */
	private TextView order_tv_ptdjk;
	/** 出发地 */
	private TextView order_tv_saddr;
	/** 货物类型 */
	private TextView order_tv_goods;
	/** 货物状态 */
	private TextView order_tv_state;
	/** 货物重量 */
	private TextView order_tv_weight;
	/** 货物体积 */
	private TextView order_tv_cube;
	/** 目的地 */
	private TextView order_tv_daddr;
	/** 结单时间 */
	private TextView order_tv_endtime;
	/** 运费支付方式 */
	private TextView order_tv_paytype;
	/** 运费扣税 */
	private TextView order_tv_tax;
	/** 竞标备注 */
	private TextView order_tv_remark;
	/** 竞标照片 */
	private LinearLayout order_ll_pics;
	/** 收货人 */
	private LinearLayout order_ll_consignee;
	/** 收货人电话 */
	private LinearLayout order_ll_consigneetel;
	
	/**
	 * Five photo slots; setData fills them in order from the first usable entries of
	 * orderphotoUrls.
	 */
	private ImageView[] order_ivs = new ImageView[5];
	
	/**
	 * Optional: null when the screen was opened with only a "demand_id" extra, and then the order
	 * time falls back to competition's chosen time.
	 */
	private MybiddingMod mybiddingMod;
	/**
	 * Set from the detail response's data; setData reads it without a null check, so it must only
	 * run after a successful response.
	 */
	private BiddingMod biddingMod;
	private CompetitionMod competition;
	
	/**
	 * Sent to the detail API and shown in order_tv_bidding; the "demand_id" extra wins over
	 * mybiddingMod's value.
	 */
	private String demand_id;
	
	private TextView biddingdetail_tv_companyname;
	private TextView biddingdetail_tv_tel;
	private TextView biddingdetail_tv_state;
	private TextView biddingdetail_tv_price;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biddingdetail);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate loads the detail again each time the screen comes
		// back to the front, including after returning from QuotationreviseActivity.
		getDemandDetail();
	}
	
	/**
	 * Photo paths from the response; setData prefixes each with ApiConfig.urlPic.
	 */
	String [] orderphotoUrls;
	
	@SuppressWarnings("deprecation")
	private void initView(){
		setBack();
		setTitleName("竞标详情");
		mybiddingMod = (MybiddingMod) getIntent().getSerializableExtra("mybiddingMod");
		demand_id = getIntent().getStringExtra("demand_id");
		// Fallback only when no explicit id was passed; if both are missing, demand_id stays null.
		if (demand_id == null && mybiddingMod != null) {
			demand_id = mybiddingMod.getDemand_id();
		}
		biddingdetail_tv_price = (TextView) findViewById(R.id.biddingdetail_tv_price);
		biddingdetail_tv_state = (TextView) findViewById(R.id.biddingdetail_tv_state);
		biddingdetail_tv_companyname = (TextView) findViewById(R.id.biddingdetail_tv_companyname);
		biddingdetail_tv_tel = (TextView) findViewById(R.id.biddingdetail_tv_tel);
		
		order_tv_bidding = (TextView) findViewById(R.id.order_tv_bidding);
		order_tv_company = (TextView) findViewById(R.id.order_tv_company);
		order_tv_shipper = (TextView) findViewById(R.id.order_tv_shipper);
		order_tv_tel = (TextView) findViewById(R.id.order_tv_tel);
		order_tv_goods = (TextView) findViewById(R.id.order_tv_goods);
		order_tv_state = (TextView) findViewById(R.id.order_tv_state);
		order_tv_weight = (TextView) findViewById(R.id.order_tv_weight);
		order_tv_cube = (TextView) findViewById(R.id.order_tv_cube);
		order_tv_saddr = (TextView) findViewById(R.id.order_tv_saddr);
		order_tv_daddr = (TextView) findViewById(R.id.order_tv_daddr);
		
		// Both address rows lose their compound drawables and get 10dp of padding on every side,
		// with dp converted to pixels for this screen.
		order_tv_saddr.setCompoundDrawables(null, null, null, null);
		int padding=ScreenUtils.dp2px(this, 10);
		findViewById(R.id.order_ll_saddr).setPadding(padding,padding,padding,padding);
		order_tv_daddr.setCompoundDrawables(null, null, null, null);
		findViewById(R.id.order_ll_daddr).setPadding(padding,padding,padding,padding);
		
		order_tv_thtime = (TextView) findViewById(R.id.order_tv_thtime);
		order_tv_arrivaltime = (TextView) findViewById(R.id.order_tv_arrivaltime);
		order_tv_endtime = (TextView) findViewById(R.id.order_tv_endtime);
		order_tv_paytype = (TextView) findViewById(R.id.order_tv_paytype);
		order_tv_tax = (TextView) findViewById(R.id.order_tv_tax);
		order_tv_ptdjk = (TextView) findViewById(R.id.order_tv_ptdjk);
		order_tv_remark = (TextView) findViewById(R.id.order_tv_remark);
		order_ll_pics = (LinearLayout) findViewById(R.id.order_ll_pics);
		
		order_ll_consignee = (LinearLayout) findViewById(R.id.order_ll_consignee);
		order_ll_consigneetel = (LinearLayout) findViewById(R.id.order_ll_consigneetel);
		
		order_ivs[0] = (ImageView) findViewById(R.id.order_iv_0);
		order_ivs[1] = (ImageView) findViewById(R.id.order_iv_1);
		order_ivs[2] = (ImageView) findViewById(R.id.order_iv_2);
		order_ivs[3] = (ImageView) findViewById(R.id.order_iv_3);
		order_ivs[4] = (ImageView) findViewById(R.id.order_iv_4);
		
		// The id shows at once, before the detail request returns.
		order_tv_bidding.setText(demand_id);
	}
	
	/**
	 * A demand_type of "-1" (in bidding) only wires the cancel and change buttons; any other value
	 * shows the closed-bid section, hides the in-progress one and shows and wires delete. Prices
	 * drop ".00", so "1200.00" becomes "1200元".
	 */
	private void setData(){
		if ("-1".equals(competition.getDemand_type().trim())) {
			findViewById(R.id.biddingdetail_btn_cancle).setOnClickListener(this);
			findViewById(R.id.biddingdetail_btn_change).setOnClickListener(this);
		}else{
			findViewById(R.id.order_ll_bidding).setVisibility(View.VISIBLE);
			findViewById(R.id.biddingdetail_rl_mytime).setVisibility(View.VISIBLE);
			findViewById(R.id.biddingdetail_ll_ing).setVisibility(View.GONE);
			
			findViewById(R.id.biddingdetail_btn_del).setVisibility(View.VISIBLE);
			findViewById(R.id.biddingdetail_btn_del).setOnClickListener(this);
			((TextView) findViewById(R.id.order_tv_price)).setText(biddingMod.getChosenprice().replace(".00", "") + "元");
			((TextView) findViewById(R.id.order_tv_time)).setText(mybiddingMod == null ? competition.getCom_chosentime() : mybiddingMod.getBidtime());
			((TextView) findViewById(R.id.biddingdetail_tv_mytime)).setText("投标时间："+competition.getCom_createtime());
		}
		
		order_tv_shipper.setText(biddingMod.getUserdeputies());
		order_tv_company.setText(biddingMod.getDemang_enterprise());
		order_tv_tel.setText(biddingMod.getDemand_contacts());
		
		order_tv_goods.setText(biddingMod.getDemand_name());
		// Goods state, pay type and tax type are codes looked up in DemanddetailActivity's tables;
		// unknown codes give null.
		order_tv_state.setText(DemanddetailActivity.GOODSSTATE.get(biddingMod.getDemand_goodtype()));
		order_tv_weight.setText(biddingMod.getDemand_weight() + "吨");
		order_tv_cube.setText(biddingMod.getDemand_cube() + "立方米");
		order_tv_saddr.setText(biddingMod.getDemand_addr());
		order_tv_daddr.setText(biddingMod.getDemand_destination());
		order_tv_thtime.setText(biddingMod.getDemand_thtime());
		order_tv_arrivaltime.setText(biddingMod.getDemand_arrivaltime());
		order_tv_endtime.setText(biddingMod.getDemand_endtime());
		order_tv_paytype.setText(DemanddetailActivity.PAYYPE.get(biddingMod.getDemand_resulttype()));
		order_tv_tax.setText(DemanddetailActivity.TAXTYPE.get(biddingMod.getDemand_taxtype()));
		order_tv_ptdjk.setText("1".equals(biddingMod.getIsplatformpay().trim())?"是":"否");
		order_tv_remark.setText(biddingMod.getDemand_mark());
		
		// Consignee rows are hidden every time, whatever the data holds.
		order_ll_consignee.setVisibility(View.GONE);
		order_ll_consigneetel.setVisibility(View.GONE);
		
		// For a com_price of "850.00" this shows "我的报价：850元".
		biddingdetail_tv_price.setText("我的报价："+competition.getCom_price().replace(".00","")+"元");
		biddingdetail_tv_companyname.setText(competition.getCom_companyname());
		biddingdetail_tv_tel.setText(competition.getCom_linkphone());
		biddingdetail_tv_state.setText(BIDDINGSTATE.get(competition.getDemand_type()));
		
		// Entries that are null or three characters or shorter are skipped without using a slot.
		// count is the next free slot, and the loop stops at the next usable entry once all five
		// are filled. For ["", "a.jpg", null, "b.jpg"], slot 0 gets a.jpg and slot 1 gets b.jpg.
		boolean hasPhoto = false;
		if (orderphotoUrls!=null) {
			int count=0;
			for (int i = 0; i < orderphotoUrls.length; i++) {
				if (orderphotoUrls[i] != null && orderphotoUrls[i].length() > 3) {
					if (count > 4) {
						break;
					}
					hasPhoto=true;
					order_ivs[count].setVisibility(View.VISIBLE);
					
					// Final so each click listener opens the full-size URL of its own slot.
					final String urlPic = ApiConfig.urlPic + orderphotoUrls[i];
					
					ImageLoader.getInstance().displayImage(urlPic, order_ivs[count]);
					order_ivs[count].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPic(BiddingdetailActivity.this, urlPic);
						}
					});
					count++;
				}
			}
		}
		// Without even one usable photo the whole photo row is hidden.
		if (!hasPhoto) {
			order_ll_pics.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts GetDemandAndCompetitionDetaile with the user's token and phone and demand_id. On
	 * success it stores the demand, the competition and the photo list and calls setData. A
	 * not-logged-in code sends the user to login, and any other code shows the server message.
	 */
	private void getDemandDetail(){
		Map<String , String> param = new HashMap<String, String>();
		param.put("methodname", "GetDemandAndCompetitionDetaile");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("demand_id", demand_id);
		getlDialog().show();
		// The anonymous TypeToken subclass keeps the generic DataResult3<BiddingMod> type at
		// runtime so the response can be parsed into it.
		Type classtype = new TypeToken<DataResult3<BiddingMod>>(){}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult3<BiddingMod>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				// A network failure shows the no-network hint only when the device is offline,
				// otherwise a generic retry message.
				if(!NetworkUtils.isNetworkAvailable()){
					CustomToast.show(getString(R.string.hint_NoNetwork));
				}else{
					CustomToast.show("网络请求失败，请重试");
				}
			}
			
			@Override
			public void onResponse(DataResult3<BiddingMod> response) {
				getlDialog().dismiss();
				if(response==null){
					CustomToast.show("请求异常");
				}else if(DataResult.RESULT_OK.equals(response.getRescode())){
					biddingMod = response.getData();
					competition = response.getCompetition();
					orderphotoUrls = response.getList_photo();
					
					setData();
				}else{
					if (response.getRescode().equals(DataResult.RESULT_notLogin)) {
						goToLogin();
						return;
					}
					CustomToast.show(response.getMsg());
				}
			}
		});
	}
	
	/**
	 * Posts CancleCompetition for this bid's com_id. The server message is shown for any non-null
	 * response, and success closes the screen.
	 */
	private void onCancalClick() {
		Map<String , String> param = new HashMap<String, String>();
		param.put("methodname", "CancleCompetition");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("com_id", competition.getCom_id());
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>(){}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				if(!NetworkUtils.isNetworkAvailable()){
					CustomToast.show(getString(R.string.hint_NoNetwork));
				}else{
					CustomToast.show("网络请求失败，请重试");
				}
			}
			
			@Override
			public void onResponse(DataResult<String> response) {
				getlDialog().dismiss();
				if(response==null){
					CustomToast.show("请求异常");
				}else{
					CustomToast.show(response.getMsg());
					if(DataResult.RESULT_OK.equals(response.getResCode())){
						finish();
					}else{
						if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
							goToLogin();
							return;
						}
						CustomToast.show(response.getMsg());
					}
				}
			}
		});
	}
	
	/**
	 * Posts DelCompetition for this bid's com_id and handles the response the same way as cancel:
	 * message shown, screen closed on success, login on a not-logged-in code.
	 */
	private void onDelClick(){
		Map<String , String> param = new HashMap<String, String>();
		param.put("methodname", "DelCompetition");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("com_id", competition.getCom_id());
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>(){}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				if(!NetworkUtils.isNetworkAvailable()){
					CustomToast.show(getString(R.string.hint_NoNetwork));
				}else{
					CustomToast.show("网络请求失败，请重试");	
				}
			}
			
			@Override
			public void onResponse(DataResult<String> response) {
				getlDialog().dismiss();
				if(response==null){
					CustomToast.show("请求异常");
				}else{
					CustomToast.show(response.getMsg());
					if(DataResult.RESULT_OK.equals(response.getResCode())){
						finish();
					}else{
						if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
							goToLogin();
							return;
						}
						CustomToast.show(response.getMsg());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biddingdetail_btn_cancle:
			onCancalClick();
			break;
		case R.id.biddingdetail_btn_del:
			onDelClick();
			break;
		case R.id.biddingdetail_btn_change:
			// Opens the price revision screen for this bid; onResume reloads the detail when the
			// user comes back.
			Intent intent = new Intent(BiddingdetailActivity.this, QuotationreviseActivity.class);
			intent.putExtra("com_id", competition.getCom_id());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
