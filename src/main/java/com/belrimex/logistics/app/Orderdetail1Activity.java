/*
 * Shows the details of one order. The MyorderMod passed under the intent extra "myorderMod" fills
 * the header at once, then GetDemandDetaile is posted and the returned OrderMod and photo list
 * fill the rest through setData. For demand type "1-1" the action button opens the pickup upload
 * screen, and for "2-1" the driver entry screen, both with request code 1; a RESULT_OK return for
 * that code closes this screen. Tapping the start or destination address opens MapMainActivity
 * with isToEnd false or true, after checking that the coordinates are not blank.
 */
package com.belrimex.logistics.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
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

public class Orderdetail1Activity extends BaseActivity{
	private TextView orderdetail1_tv_state,orderdetailbidding_tv_bidder,orderdetailbidding_tv_biddingprice,orderdetailbidding_tv_biddingtel;
	private TextView order_tv_name_bidding,order_tv_company,order_tv_bidding,order_tv_shipper,order_tv_tel,order_tv_consignee;
	private TextView order_tv_consigneetel,order_tv_goods,order_tv_state,order_tv_weight,order_tv_cube,order_tv_saddr,order_tv_daddr;
	private TextView order_tv_thtime,order_tv_arrivaltime,order_tv_endtime,order_tv_paytype,order_tv_tax,order_tv_ptdjk,order_tv_remark;
	/**
	 * Five image slots; setData fills at most five of them, in order.
	 */
	private ImageView[] order_ivs = new ImageView[5];
	private OrderMod orderMod;
	/**
	 * Photo path suffixes from the detail response; each is prefixed with ApiConfig.urlPic before
	 * loading.
	 */
	private String[] orderphotoUrls;
	private MyorderMod myorderMod;
	private Button orderdetail1_btn_submit;
	private LinearLayout order_ll_pics;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail1);
        // Must follow initView, which sets the myorderMod that getOrderDetail reads.
        initView();
        getOrderDetail();
    }
	private void initView(){
		setBack();
		setTitleName("订单详情");
    	// This extra is needed: every later use dereferences myorderMod, so launching without it
    	// fails at the first setText below.
    	myorderMod=(MyorderMod)getIntent().getSerializableExtra("myorderMod");
    	orderdetail1_tv_state=(TextView)findViewById(R.id.orderdetail1_tv_state);
    	orderdetail1_btn_submit=(Button)findViewById(R.id.orderdetail1_btn_submit);
    	orderdetailbidding_tv_bidder=(TextView)findViewById(R.id.orderdetailbidding_tv_bidder);
    	orderdetailbidding_tv_biddingprice=(TextView)findViewById(R.id.orderdetailbidding_tv_biddingprice);
    	orderdetailbidding_tv_biddingtel=(TextView)findViewById(R.id.orderdetailbidding_tv_biddingtel);
    	order_tv_name_bidding=(TextView)findViewById(R.id.order_tv_name_bidding);
    	order_tv_company=(TextView)findViewById(R.id.order_tv_company);
    	order_tv_bidding=(TextView)findViewById(R.id.order_tv_bidding);
    	order_tv_shipper=(TextView)findViewById(R.id.order_tv_shipper);
    	order_tv_tel=(TextView)findViewById(R.id.order_tv_tel);
    	order_tv_consignee=(TextView)findViewById(R.id.order_tv_consignee);
    	order_tv_consigneetel=(TextView)findViewById(R.id.order_tv_consigneetel);
    	order_ll_pics=(LinearLayout)findViewById(R.id.order_ll_pics);
    	order_tv_goods=(TextView)findViewById(R.id.order_tv_goods);
    	order_tv_state=(TextView)findViewById(R.id.order_tv_state);
    	order_tv_weight=(TextView)findViewById(R.id.order_tv_weight);
    	order_tv_cube=(TextView)findViewById(R.id.order_tv_cube);
    	order_tv_saddr=(TextView)findViewById(R.id.order_tv_saddr);
    	order_tv_daddr=(TextView)findViewById(R.id.order_tv_daddr);
    	order_tv_thtime=(TextView)findViewById(R.id.order_tv_thtime);
    	order_tv_arrivaltime=(TextView)findViewById(R.id.order_tv_arrivaltime);
    	order_tv_endtime=(TextView)findViewById(R.id.order_tv_endtime);
    	order_tv_paytype=(TextView)findViewById(R.id.order_tv_paytype);
    	order_tv_tax=(TextView)findViewById(R.id.order_tv_tax);
    	order_tv_ptdjk=(TextView)findViewById(R.id.order_tv_ptdjk);
    	order_tv_remark=(TextView)findViewById(R.id.order_tv_remark);
    	order_ivs[0]=(ImageView)findViewById(R.id.order_iv_0);
		order_ivs[1]=(ImageView)findViewById(R.id.order_iv_1);
		order_ivs[2]=(ImageView)findViewById(R.id.order_iv_2);
		order_ivs[3]=(ImageView)findViewById(R.id.order_iv_3);
		order_ivs[4]=(ImageView)findViewById(R.id.order_iv_4);
		order_tv_name_bidding.setText("订单号");
		order_tv_bidding.setText(myorderMod.getDemand_id());
		orderdetailbidding_tv_bidder.setText(myorderMod.getCom_contacts());
		// Removes each ".00" substring, so "1200.00" shows as "1200" and "1200.50" is unchanged,
		// then appends the currency unit.
		orderdetailbidding_tv_biddingprice.setText(myorderMod.getChosenprice().replace(".00", "") + "元");
		orderdetailbidding_tv_biddingtel.setText(myorderMod.getCom_linkphone());
		orderdetail1_tv_state.setText(MyorderFragment.ORDERSTATE.get(myorderMod.getDemand_type()));
		// The target screen is chosen once here from the demand type; the listener below captures
		// this same intent object.
		final Intent intent=new Intent();
		if ("1-1".equals(myorderMod.getDemand_type())) {
			orderdetail1_btn_submit.setText("提    货");
			intent.setClass(this, PickeruploadActivity.class);
		}else if("2-1".equals(myorderMod.getDemand_type())){
			orderdetail1_btn_submit.setText("录入司机信息");
			intent.setClass(this, DriveruploadActivity.class);
		}
		orderdetail1_btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The demand id is added at click time, and request code 1 is matched in
				// onActivityResult.
				intent.putExtra("demand_id", myorderMod.getDemand_id());
				startActivityForResult(intent,1);
			}
		});
		order_tv_saddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses this activity's own launch intent, which still carries myorderMod, and
				// only changes its target and isToEnd; each tap overwrites isToEnd on that same
				// object.
				Intent intent = getIntent();
				// Blank or whitespace-only longitude or latitude blocks navigation with a toast.
				if(myorderMod.getAddr_log().trim().length()==0||myorderMod.getAddr_lat().trim().length()==0){
					CustomToast.show("经纬度有误，不能导航");
					return;
				}
				intent.setClass(Orderdetail1Activity.this, MapMainActivity.class);
				intent.putExtra("isToEnd", false);
				startActivity(intent);
			}
		});
		order_tv_daddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Same check as the start address, but for the destination coordinates.
				if(myorderMod.getDestination_log().trim().length()==0||myorderMod.getDestination_lat().trim().length()==0){
					CustomToast.show("经纬度有误，不能导航");
					return;
				}
				intent.setClass(Orderdetail1Activity.this, MapMainActivity.class);
				intent.putExtra("isToEnd", true);
				startActivity(intent);
			}
		});
	}
	private void setData(){
		order_tv_shipper.setText(orderMod.getUserdeputies());
		order_tv_company.setText(orderMod.getDemang_enterprise());
		order_tv_tel.setText(orderMod.getDemand_contacts());
		order_tv_consignee.setText(orderMod.getDemand_consignee());
		order_tv_consigneetel.setText(orderMod.getDemand_consignee_tel());
		order_tv_goods.setText(orderMod.getDemand_name());
		// The goods state, pay type and tax labels come from code-to-label maps in
		// DemanddetailActivity.
		order_tv_state.setText(DemanddetailActivity.GOODSSTATE.get(orderMod.getDemand_goodtype()));
		order_tv_weight.setText(orderMod.getDemand_weight() + "吨");
		order_tv_cube.setText(orderMod.getDemand_cube() + "立方米");
		order_tv_saddr.setText(orderMod.getDemand_addr());
		order_tv_daddr.setText(orderMod.getDemand_destination());
		order_tv_thtime.setText(orderMod.getDemand_thtime());
		order_tv_arrivaltime.setText(orderMod.getDemand_arrivaltime());
		order_tv_endtime.setText(orderMod.getDemand_endtime());
		order_tv_paytype.setText(DemanddetailActivity.PAYYPE.get(orderMod.getDemand_resulttype()));
		order_tv_tax.setText(DemanddetailActivity.TAXTYPE.get(orderMod.getDemand_taxtype()));
		// Shows yes only when the trimmed flag equals "1", and no for any other value.
		order_tv_ptdjk.setText("1".equals(orderMod.getIsplatformpay().trim())? "是":"否");
		order_tv_remark.setText(orderMod.getDemand_mark());
		boolean havePhoto=false;
		if (orderphotoUrls!=null) {
			// i scans all URLs while j counts slots used; entries that are null or three
			// characters or fewer are skipped, so for ["", "a.jpg", "b.jpg"] "a.jpg" goes to slot
			// 0 and "b.jpg" to slot 1.
			int j=0;
			for (int i = 0; i < orderphotoUrls.length; i++) {
				if(orderphotoUrls[i]!=null&&orderphotoUrls[i].length()>3){
					// Stops once slots 0 to 4 are used, so at most five photos are shown.
					if (j>4) {
						break;
					}
					havePhoto=true;
					order_ivs[j].setVisibility(View.VISIBLE);
					// Final so the click listener can capture the full URL for showPic.
					final String urlPic=ApiConfig.urlPic + orderphotoUrls[i];
					ImageLoader.getInstance().displayImage(urlPic, order_ivs[j]);
					order_ivs[j].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPic(Orderdetail1Activity.this, urlPic);
						}
					});
					j++;
				}
			}
		}
		// Hides the whole photo row when no usable URL was found, including when the list is null.
		if(!havePhoto){
			order_ll_pics.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取订单的详情
	 */
	private void getOrderDetail(){
		Map<String ,String> param=new HashMap<String, String>();
		param.put("methodname", "GetDemandDetaile");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("type", "1");
		param.put("demand_id", myorderMod.getDemand_id());
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<OrderMod>>() {}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param,classtype, new ResponseListener<DataResult<OrderMod>>() {
	           @Override
	           public void onErrorResponse(VolleyError error) {
	        	   getlDialog().dismiss();
	               // Tells no connectivity apart from other failures so each gets its own message.
	               if(!NetworkUtils.isNetworkAvailable()){
		     		  CustomToast.show(getString(R.string.hint_NoNetwork));
		     		  return;
		     	  }
		     	  CustomToast.show("网络请求失败，请重试");
	           }

	           @Override
	           public void onResponse(DataResult<OrderMod> response) {
	        	   getlDialog().dismiss();
	        	   if(response==null){
			  		   CustomToast.show("请求异常");
		  		   }else if(DataResult.RESULT_OK.equals(response.getResCode())){
		  			   // orderMod and the photos must be set before setData, which reads both; the
		  			   // photos come from the top level of the response, not from its data.
		  			   orderMod = response.getData();
		  			 orderphotoUrls=response.getListphoto();
		  			   setData();
		  		   }else if(response.getResCode().equals(DataResult.RESULT_notLogin)){
		        	    goToLogin();
		           }else{
	  		        CustomToast.show(response.getMsg());
	  		   }
	        }
	  });
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen only when the upload screen opened with request code 1 returns
		// RESULT_OK; any other result keeps it open.
		if (resultCode==Activity.RESULT_OK&&requestCode==1) {
			finish();
		}
	}
}
