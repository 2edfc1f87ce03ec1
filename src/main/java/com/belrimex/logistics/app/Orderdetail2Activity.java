/*
 * Shows one accepted order passed in through the Intent, then fills in the rest from two server
 * calls: GetDemandDetaile for goods, addresses, terms and photos, and GetDriverInfo for the pickup
 * person or driver. The order's demand type decides which driver type is requested, how the driver
 * rows and the action button are labelled, and what the button does. It can confirm pickup
 * straight away, or open a location update or receipt upload screen. A successful pickup or
 * receipt upload returns RESULT_OK to the caller and closes this screen.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.DriverMod;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MyorderMod;
import com.belrimex.logistics.bean.OrderMod;
import com.belrimex.logistics.fragment.MyorderFragment;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.NetworkUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Orderdetail2Activity extends BaseActivity {
	/**
	 * Summary order read from the launching Intent; its demand id keys every request here and its
	 * coordinates decide whether map navigation is allowed.
	 */
	private MyorderMod myorderMod;
	/**
	 * Set only when the detail request succeeds, just before setOrderData reads it.
	 */
	private OrderMod orderMod;
	/**
	 * Set only when the driver request succeeds, just before setDriverData reads it.
	 */
	private DriverMod driverMod;
	private TextView order_tv_name_bidding,order_tv_company,  order_tv_bidding,  order_tv_shipper,
	order_tv_tel, order_tv_consignee, order_tv_consigneetel,
	 order_tv_goods, order_tv_state, order_tv_weight,
	order_tv_cube, order_tv_saddr, order_tv_daddr,
	order_tv_thtime, order_tv_arrivaltime, order_tv_endtime,
	order_tv_paytype, order_tv_tax, order_tv_ptdjk,
	order_tv_remark;
	private LinearLayout order_ll_pics;
	/**
	 * Five fixed photo slots, so at most five order photos are ever shown.
	 */
	private ImageView[] order_ivs=new ImageView[5];
	/**
	 * Relative photo paths from the detail response; each is prefixed with ApiConfig.urlPic before
	 * loading.
	 */
	private String[] orderphotoUrls;
	private TextView orderdetail2_tv_state,orderdetail2_tv_titlename,orderdetail2_tv_labpicker,orderdetail2_tv_picker,
	orderdetail2_tv_labpickertel,orderdetail2_tv_pickertel,orderdetail2_tv_license
	,orderdetailbidding_tv_bidder,orderdetailbidding_tv_biddingprice,orderdetailbidding_tv_biddingtel;
	private  Button orderdetail2_btn_submit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before getOrderDetail, because it loads myorderMod, whose demand id
		// the request sends.
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_orderdetail2);
			initView();
			getOrderDetail();
	}

	private void initView() {
		setBack();
		setTitleName("订单详情");
		// Every later step dereferences this object, so the launching screen must supply the
		// "myorderMod" extra.
		myorderMod = (MyorderMod) getIntent().getSerializableExtra("myorderMod");
		orderdetail2_tv_state = (TextView) findViewById(R.id.orderdetail2_tv_state);
		orderdetail2_tv_titlename = (TextView) findViewById(R.id.orderdetail2_tv_titlename);
		orderdetail2_tv_labpicker = (TextView) findViewById(R.id.orderdetail2_tv_labpicker);
		orderdetail2_tv_picker = (TextView) findViewById(R.id.orderdetail2_tv_picker);
		orderdetail2_tv_labpickertel = (TextView) findViewById(R.id.orderdetail2_tv_labpickertel);
		orderdetail2_tv_pickertel = (TextView) findViewById(R.id.orderdetail2_tv_pickertel);
		orderdetail2_tv_license = (TextView) findViewById(R.id.orderdetail2_tv_license);
		orderdetail2_btn_submit= (Button) findViewById(R.id.orderdetail2_btn_submit);
		orderdetailbidding_tv_bidder= (TextView) findViewById(R.id.orderdetailbidding_tv_bidder);
		orderdetailbidding_tv_biddingprice= (TextView) findViewById(R.id.orderdetailbidding_tv_biddingprice);
		orderdetailbidding_tv_biddingtel= (TextView) findViewById(R.id.orderdetailbidding_tv_biddingtel);

		order_tv_name_bidding=(TextView) findViewById(R.id.order_tv_name_bidding);
		order_tv_company=(TextView) findViewById(R.id.order_tv_company);
		order_tv_bidding=(TextView) findViewById(R.id.order_tv_bidding);
		order_tv_shipper=(TextView) findViewById(R.id.order_tv_shipper);
		order_tv_tel=(TextView) findViewById(R.id.order_tv_tel);
		order_tv_consignee=(TextView) findViewById(R.id.order_tv_consignee);
		order_tv_consigneetel=(TextView) findViewById(R.id.order_tv_consigneetel);

		order_ll_pics=(LinearLayout) findViewById(R.id.order_ll_pics);
		order_tv_goods=(TextView) findViewById(R.id.order_tv_goods);
		order_tv_state=(TextView) findViewById(R.id.order_tv_state);
		order_tv_weight=(TextView) findViewById(R.id.order_tv_weight);
		order_tv_cube=(TextView) findViewById(R.id.order_tv_cube);
		order_tv_saddr=(TextView) findViewById(R.id.order_tv_saddr);
		order_tv_daddr=(TextView) findViewById(R.id.order_tv_daddr);
		order_tv_thtime=(TextView) findViewById(R.id.order_tv_thtime);
		order_tv_arrivaltime=(TextView) findViewById(R.id.order_tv_arrivaltime);
		order_tv_endtime=(TextView) findViewById(R.id.order_tv_endtime);
		order_tv_paytype=(TextView) findViewById(R.id.order_tv_paytype);
		order_tv_tax=(TextView) findViewById(R.id.order_tv_tax);
		order_tv_ptdjk=(TextView) findViewById(R.id.order_tv_ptdjk);
		order_tv_remark=(TextView) findViewById(R.id.order_tv_remark);

		order_ivs[0]=(ImageView) findViewById(R.id.order_iv_0);
		order_ivs[1]=(ImageView) findViewById(R.id.order_iv_1);
		order_ivs[2]=(ImageView) findViewById(R.id.order_iv_2);
		order_ivs[3]=(ImageView) findViewById(R.id.order_iv_3);
		order_ivs[4]=(ImageView) findViewById(R.id.order_iv_4);


		// The bidding row is reused to show the order number label and the demand id.
		order_tv_name_bidding.setText("订单号");
		order_tv_bidding.setText(myorderMod.getDemand_id());
		orderdetailbidding_tv_bidder.setText(myorderMod.getCom_contacts());
		// Strips ".00" before adding the currency unit: "1500.00" becomes "1500元", while "1500.50"
		// stays "1500.50元".
		orderdetailbidding_tv_biddingprice.setText(myorderMod.getChosenprice().replace(".00", "")+"元");
		orderdetailbidding_tv_biddingtel.setText(myorderMod.getCom_linkphone());
		
		// The state text is looked up from the demand type in MyorderFragment.ORDERSTATE.
		orderdetail2_tv_state.setText(MyorderFragment.ORDERSTATE.get(myorderMod.getDemand_type()));

		// Stays null if the demand type matches none of the three constants below, so the button
		// then has no action.
		View.OnClickListener ocl=null;
		if(MyorderFragment.ONETWO.equals(myorderMod.getDemand_type())){
			// In the pickup state, drivertype "0" is requested, the rows are labelled for the
			// pickup person, and the button calls pick() directly.
			getDriverInfo("0");
			orderdetail2_btn_submit.setText("确认提货");
			orderdetail2_tv_titlename.setText("提货人信息");
			orderdetail2_tv_labpicker.setText("提货人：");
			orderdetail2_tv_labpickertel.setText("提货人电话：");
			ocl= new OnClickListener() {
				@Override
				public void onClick(View v) {
					pick();
				}
			};
		}else if(MyorderFragment.TWOTWO.equals(myorderMod.getDemand_type())){
			// Request code 1: an OK result from the location screen reaches the default branch of
			// onActivityResult and only finishes this screen.
			getDriverInfo("1");
			orderdetail2_btn_submit.setText("更新货物信息");
			orderdetail2_tv_titlename.setText("司机信息");
			orderdetail2_tv_labpicker.setText("司机：");
			orderdetail2_tv_labpickertel.setText("司机电话：");
			ocl= new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Orderdetail2Activity.this,
							LocationupdateActivity.class);
					intent.putExtra("demand_id", myorderMod.getDemand_id());
					startActivityForResult(intent, 1);
				}
			};
		}else if(MyorderFragment.TWOTHREE.equals(myorderMod.getDemand_type())){
			// Request code 223: an OK result from the receipt upload is passed on to the caller as
			// RESULT_OK.
			getDriverInfo("1");
			orderdetail2_btn_submit.setText("上传回单并确认收货");
			orderdetail2_tv_titlename.setText("司机信息");
			orderdetail2_tv_labpicker.setText("司机：");
			orderdetail2_tv_labpickertel.setText("司机电话：");
			ocl= new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Orderdetail2Activity.this,
							ReceiptuploadActivity.class);
					intent.putExtra("demand_id", myorderMod.getDemand_id());
					startActivityForResult(intent, 223);
				}
			};
		}
		orderdetail2_btn_submit.setOnClickListener(ocl);
		
		
		order_tv_saddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses this screen's own launch Intent, so every extra it came with, including
				// myorderMod, goes on to the map along with isToEnd.
				Intent intent = getIntent();
				// A blank longitude or latitude shows a toast and stops before the map is opened.
				if (myorderMod.getAddr_log().trim().length() == 0
						|| myorderMod.getAddr_lat().trim().length() == 0) {
					CustomToast.show("经纬度有误，不能导航");
					return;
				}
				intent.setClass(Orderdetail2Activity.this, MapMainActivity.class);
				intent.putExtra("isToEnd", false);
				startActivity(intent);
			}
		});
		// Same check for the destination coordinates; isToEnd true tells the map screen to use the
		// destination rather than the start.
		order_tv_daddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				if (myorderMod.getDestination_log().trim().length() == 0
						|| myorderMod.getDestination_lat().trim()
								.length() == 0) {
					CustomToast.show("经纬度有误，不能导航");
					return;
				}
				intent.setClass(Orderdetail2Activity.this, MapMainActivity.class);
				intent.putExtra("isToEnd", true);
				startActivity(intent);
			}
		});
	}
	/**
	 * Runs only from a successful detail response, after orderMod and orderphotoUrls have been
	 * set.
	 */
	private void setOrderData() {
		order_tv_shipper.setText(orderMod.getUserdeputies());
		order_tv_company.setText(orderMod.getDemang_enterprise());
		order_tv_tel.setText(orderMod.getDemand_contacts());
		order_tv_consignee.setText(orderMod.getDemand_consignee());
		order_tv_consigneetel.setText(orderMod.getDemand_consignee_tel());

		order_tv_goods.setText(orderMod.getDemand_name());
		// The goods state, payment type and tax type are codes turned into labels through maps in
		// DemanddetailActivity.
		order_tv_state.setText(DemanddetailActivity.GOODSSTATE.get(orderMod.getDemand_goodtype()));
		order_tv_weight.setText(orderMod.getDemand_weight()+"吨");
		order_tv_cube.setText(orderMod.getDemand_cube()+"立方米");
		order_tv_saddr.setText(orderMod.getDemand_addr());
		order_tv_daddr.setText(orderMod.getDemand_destination());
		order_tv_thtime.setText(orderMod.getDemand_thtime());
		order_tv_arrivaltime.setText(orderMod.getDemand_arrivaltime());
		order_tv_endtime.setText(orderMod.getDemand_endtime());
		order_tv_paytype.setText(DemanddetailActivity.PAYYPE.get(orderMod.getDemand_resulttype()));
		order_tv_tax.setText(DemanddetailActivity.TAXTYPE.get(orderMod.getDemand_taxtype()));
		// Only "1" (after trimming) shows "是"; any other value shows "否".
		order_tv_ptdjk.setText("1".equals(orderMod.getIsplatformpay()
				.trim()) ? "是" : "否");
		order_tv_remark.setText(orderMod.getDemand_mark());
		boolean hasPhoto=false;
		// Entries that are null or three characters or shorter are skipped. index counts shown
		// photos apart from i, so skipped entries leave no empty slot. For example, ["", "a.jpg",
		// null, "b.png"] fills slots 0 and 1.
		if(orderphotoUrls!=null){
			int index=0;
			for (int i=0;i<orderphotoUrls.length;i++) {
				if(orderphotoUrls[i]!=null&&orderphotoUrls[i].length()>3){
					// Stops at the sixth valid URL, because order_ivs has only indices 0 to 4.
					if(index>4){
						break;
					}
					hasPhoto=true;
					order_ivs[index].setVisibility(View.VISIBLE);
					// A final copy is made for each photo so that each slot's click listener opens
					// its own image.
					final	String urlPic=ApiConfig.urlPic+orderphotoUrls[i];
					ImageLoader.getInstance().displayImage(urlPic, order_ivs[index]);
					order_ivs[index].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPic(Orderdetail2Activity.this, urlPic);
						}
					});
					index++;
				}
			}
		}
		// The whole photo section is hidden when no URL passed the filter, including when the
		// response had no photo list.
		if(!hasPhoto){
			order_ll_pics.setVisibility(View.GONE);
		}

	}


	/**
	 * Sends the user's token and phone with type "1". The outcome is either a toast, a redirect to
	 * login, or setOrderData.
	 */
	private void getOrderDetail() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetDemandDetaile");
		param.put("token", LocalData.getInstance().getUserMod()
				.getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("type", "1");
		param.put("demand_id", myorderMod.getDemand_id());
		// Both callbacks dismiss the loading dialog before anything else, so it closes on success
		// and on failure.
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<OrderMod>>() {
		}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<OrderMod>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						// A failed request is reported as "no network" when the device is offline,
						// and as a generic retry message otherwise.
						if (!NetworkUtils.isNetworkAvailable()) {
							CustomToast.show(getString(R.string.hint_NoNetwork));
						} else {
							CustomToast.show("网络请求失败，请重试");
						}
					}

					@Override
					public void onResponse(DataResult<OrderMod> response) {
						getlDialog().dismiss();
						if (response == null) {
							CustomToast.show("请求异常");
						} else {
							// Any result code other than RESULT_OK or RESULT_notLogin shows the
							// server's message and leaves the order fields empty.
							if (DataResult.RESULT_OK.equals(response.getResCode())) {
								orderMod = response.getData();
								orderphotoUrls=response.getListphoto();
								setOrderData();
							}else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
									goToLogin();
								} else {
									CustomToast.show(response.getMsg());
								}
						}
					}

				});
	}
	
	/**
	 * Called from initView with "0" for the pickup state or "1" for the two driver states. Unlike
	 * the other two requests, it sends no token or phone.
	 */
	private void getDriverInfo(String type) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetDriverInfo");
		param.put("demand_id", myorderMod.getDemand_id());
		param.put("drivertype", type);
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<DriverMod>>() {
		}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<DriverMod>>() {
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
					public void onResponse(DataResult<DriverMod> response) {
						getlDialog().dismiss();
						if (response == null) {
							CustomToast.show("请求异常");
						} else {
							if (DataResult.RESULT_OK.equals(response.getResCode())) {
								// The driver rows stay empty until this succeeds.
								driverMod=response.getData();
								setDriverData();
							}else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
									goToLogin();
								} else {
									CustomToast.show(response.getMsg());
								}
						}
					}

				});
	}
	private void setDriverData() {
		orderdetail2_tv_picker.setText(driverMod.getDriver_name());
		orderdetail2_tv_pickertel.setText(driverMod.getDriver_tel());
		orderdetail2_tv_license.setText(driverMod.getDriver_platenumber());
	}
	/**
	 * Confirms pickup of this order with the server, using the same token, phone and type
	 * parameters as the detail request.
	 */
	private void pick() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "ConfirmGoods");
		param.put("token", LocalData.getInstance().getUserMod()
				.getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("demand_id", myorderMod.getDemand_id());
		param.put("type", "1");
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>() {
		}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<String>>() {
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
						if (response == null) {
							CustomToast.show("请求异常");
						} else {
							// The server's message is shown for every non-null response, before
							// the result code is checked.
							CustomToast.show( response.getMsg());
							if (DataResult.RESULT_OK.equals(response.getResCode())) {
								// On success, the launching Intent is returned with RESULT_OK and
								// the screen closes.
								setResult(RESULT_OK, getIntent());
								finish();
							}else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
									goToLogin();
								} else {
									CustomToast.show(response.getMsg());
								}
						}
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled children are ignored. Request 223 (receipt upload) passes
		// OK up to the caller. Any other request, such as 1 from the location update, finishes
		// without setting a result.
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK results reach this switch.
			switch (requestCode) {
			case 223:
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			default:
				finish();
				break;
			}
		}
	}
}
