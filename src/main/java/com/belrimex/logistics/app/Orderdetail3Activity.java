/*
 * Shows the details of one order passed in as a serialized "myorderMod" extra. The header rows are
 * filled from that object at once, and then two independent POSTs go to ApiConfig.url: one for the
 * full order record and its photo names, one for the receipt data with the pickup person and
 * receipt photo names. Each callback stores its result in fields and then calls its own renderer,
 * so each part of the screen fills in when its own response arrives, in whichever order they come.
 * Both requests share the base class's loading dialog. Tapping the start or destination address
 * opens the map screen when coordinates are present.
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
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.ConsigneeMod;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MyorderMod;
import com.belrimex.logistics.bean.OrderMod;
import com.belrimex.logistics.bean.ReceiptMod;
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

public class Orderdetail3Activity extends BaseActivity
{
	/**
	 * Read from the launching intent in initView; later methods and both requests take the demand
	 * id from it, so the screen depends on that extra being present.
	 */
	private MyorderMod myorderMod;
	/**
	 * Stays null until the order-detail request succeeds; setOrderData reads it and is called only
	 * after this field is assigned.
	 */
	private OrderMod orderMod;
	private ConsigneeMod consigneeMod;

	private TextView orderdetail3_tv_state;
	private TextView orderdetail3_tv_picker;
	private TextView orderdetail3_tv_pickertel;
	private TextView orderdetail3_tv_license;
	/**
	 * Five receipt photo slots that setPhoto makes visible in order, so at most five receipt
	 * photos appear.
	 */
	private ImageView[] orderdetail3_ivs=new ImageView[5];
	
	private TextView orderdetailbidding_tv_bidder;
	private TextView orderdetailbidding_tv_biddingprice;
	private TextView orderdetailbidding_tv_biddingtel;
	
	private TextView order_tv_name_bidding;
	private TextView order_tv_company;
	private TextView order_tv_bidding;
	private TextView order_tv_shipper;
	private TextView order_tv_tel;
	private LinearLayout order_ll_consignee;
	private LinearLayout order_ll_consigneetel;
	
	private TextView order_tv_goods;
	private TextView order_tv_state;
	private TextView order_tv_weight;
	private TextView order_tv_cube;
	private TextView order_tv_saddr;
	private TextView order_tv_daddr;
	private TextView order_tv_thtime;
	private TextView order_tv_arrivaltime;
	private TextView order_tv_endtime;
	private TextView order_tv_paytype;
	private TextView order_tv_tax;
	private TextView order_tv_ptdjk;
	
	private TextView order_tv_remark;
	private LinearLayout order_ll_pics;
	/**
	 * Five order photo slots filled by setOrderData the same way; usable photos beyond the fifth
	 * are not shown.
	 */
	private ImageView[] order_ivs=new ImageView[5];
	
	/**
	 * Relative photo paths from the order-detail response; each is prefixed with ApiConfig.urlPic
	 * before loading.
	 */
	private String[] orderphotoUrls;
	private String[] receiptphotoUrls;

	/******************************************************************生命周期****************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail3);
		// Views must be bound and myorderMod read before either request starts, because the
		// requests and their callbacks use both.
		initView();
		getOrderDetail();
		getReceiptInfo();
	}


	/******************************************************************初始化****************************************************************/
	private void initView()
	{
		setBack();
		setTitleName("订单详情");
		myorderMod=(MyorderMod)getIntent().getSerializableExtra("myorderMod");
		
		orderdetail3_tv_state=(TextView)findViewById(R.id.orderdetail3_tv_state);
		orderdetail3_tv_picker=(TextView)findViewById(R.id.orderdetail3_tv_picker);
		orderdetail3_tv_pickertel=(TextView)findViewById(R.id.orderdetail3_tv_pickertel);
		orderdetail3_tv_license=(TextView)findViewById(R.id.orderdetail3_tv_license);
		orderdetail3_ivs[0]=(ImageView)findViewById(R.id.orderdetail3_iv_0);
		orderdetail3_ivs[1]=(ImageView)findViewById(R.id.orderdetail3_iv_1);
		orderdetail3_ivs[2]=(ImageView)findViewById(R.id.orderdetail3_iv_2);
		orderdetail3_ivs[3]=(ImageView)findViewById(R.id.orderdetail3_iv_3);
		orderdetail3_ivs[4]=(ImageView)findViewById(R.id.orderdetail3_iv_4);
		
		orderdetailbidding_tv_bidder=(TextView)findViewById(R.id.orderdetailbidding_tv_bidder);
		orderdetailbidding_tv_biddingprice=(TextView)findViewById(R.id.orderdetailbidding_tv_biddingprice);
		orderdetailbidding_tv_biddingtel=(TextView)findViewById(R.id.orderdetailbidding_tv_biddingtel);
		
		order_tv_name_bidding=(TextView) findViewById(R.id.order_tv_name_bidding);
		order_tv_company=(TextView) findViewById(R.id.order_tv_company);
		order_tv_bidding=(TextView) findViewById(R.id.order_tv_bidding);
		order_tv_shipper=(TextView) findViewById(R.id.order_tv_shipper);
		order_tv_tel=(TextView) findViewById(R.id.order_tv_tel);
		order_ll_consignee=(LinearLayout) findViewById(R.id.order_ll_consignee);
		order_ll_consigneetel=(LinearLayout) findViewById(R.id.order_ll_consigneetel);
		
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
		order_ivs[0]=(ImageView)findViewById(R.id.order_iv_0);
		order_ivs[1]=(ImageView)findViewById(R.id.order_iv_1);
		order_ivs[2]=(ImageView)findViewById(R.id.order_iv_2);
		order_ivs[3]=(ImageView)findViewById(R.id.order_iv_3);
		order_ivs[4]=(ImageView)findViewById(R.id.order_iv_4);

		order_tv_name_bidding.setText("订单号");
		order_tv_bidding.setText(myorderMod.getDemand_id());
		orderdetailbidding_tv_bidder.setText(myorderMod.getCom_contacts());
		// Drops the ".00" decimals and appends the currency unit, e.g. "1200.00" becomes "1200元".
		orderdetailbidding_tv_biddingprice.setText(myorderMod.getChosenprice().replace(".00", "")+"元");
		orderdetailbidding_tv_biddingtel.setText(myorderMod.getCom_linkphone());

		orderdetail3_tv_state.setText(MyorderFragment.ORDERSTATE.get(myorderMod.getDemand_type()));
		// The consignee rows are hidden on this screen; pickup person data goes to the
		// orderdetail3 rows filled by setConsigneeData instead.
		order_ll_consignee.setVisibility(View.GONE);
		order_ll_consigneetel.setVisibility(View.GONE);
		
	}


	/***************************************************订单信息****************************************************************************/
	//初始化 订单信息
	private void setOrderData()
	{
		// Runs only from the detail callback, after orderMod and orderphotoUrls are set; the
		// labels for goods state, payment type and tax type come from DemanddetailActivity lookup
		// tables keyed by the order's codes.
		order_tv_shipper.setText(orderMod.getUserdeputies());
		order_tv_company.setText(orderMod.getDemang_enterprise());
		order_tv_tel.setText(orderMod.getDemand_contacts());

		order_tv_goods.setText(orderMod.getDemand_name());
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
		// A trimmed flag of "1" shows yes and anything else shows no.
		order_tv_ptdjk.setText("1".equals(orderMod.getIsplatformpay().trim())?"是":"否");
		
		order_tv_remark.setText(orderMod.getDemand_mark());
		
		// Remains false unless at least one usable path is displayed; only then does the picture
		// block stay visible.
		boolean hasPhoto=false;
		if(orderphotoUrls!=null)
		{
			int count=0;
			for(int i=0;i<orderphotoUrls.length;i++)
			{
				// Entries that are null or three characters or shorter are skipped and do not take
				// a slot; e.g. {"", "a.jpg", null, "b.jpg"} fills slots 0 and 1.
				if(orderphotoUrls[i]!=null&&orderphotoUrls[i].length()>3)
				{
					// The sixth usable entry stops the loop, since only five image views exist.
					if(count>4)
					{
						break;
					}
					hasPhoto=true;
					order_ivs[count].setVisibility(View.VISIBLE);
					// Held in a final local so each click listener opens its own photo's full URL.
					final String urlPic=ApiConfig.urlPic+orderphotoUrls[i];
					ImageLoader.getInstance().displayImage(urlPic, order_ivs[count]);
					order_ivs[count].setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showPic(Orderdetail3Activity.this, urlPic);
						}
					});
					count++;
				}
			}
		}
		if(hasPhoto==false)
		{
			// With no usable photo the whole picture container is removed from the layout.
			order_ll_pics.setVisibility(View.GONE);
		}

		order_tv_saddr.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Reuses this activity's own intent, which still carries the "myorderMod" extra,
				// and adds the isToEnd flag before starting the map screen; false means the start
				// address.
				Intent intent=getIntent();
				// Navigation needs both start coordinates; if either is blank, only a toast is
				// shown.
				if(myorderMod.getAddr_log().trim().length()==0||myorderMod.getAddr_lat().trim().length()==0)
				{
					CustomToast.show("经纬度有误，不能导航");
				}
				else
				{
					intent.setClass(Orderdetail3Activity.this, MapMainActivity.class);
					intent.putExtra("isToEnd", false);
					startActivity(intent);
				}
			}
		});
		order_tv_daddr.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent=getIntent();
				// Same check for the destination coordinates; isToEnd true tells the map screen to
				// use the destination.
				if(myorderMod.getDestination_log().trim().length()==0||myorderMod.getDestination_lat().trim().length()==0)
				{
					CustomToast.show("经纬度有误，不能导航");
				}
				else
				{
					intent.setClass(Orderdetail3Activity.this, MapMainActivity.class);
					intent.putExtra("isToEnd", true);
					startActivity(intent);
				}
			}
		});

	}

	//获取 订单详情
	private void getOrderDetail()
	{
		// Sends the stored user token and phone; type "1" and the demand id select the record.
		Map<String, String> params=new HashMap<String, String>();
		params.put("methodname", "GetDemandDetaile");
		params.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		params.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		params.put("type", "1");
		params.put("demand_id", myorderMod.getDemand_id());

		// Dismissed in both callbacks, so the dialog closes on success, error or a null response.
		getlDialog().show();
		
		Type classtype=new TypeToken<DataResult<OrderMod>>()
		{
		}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, params, classtype, new ResponseListener<DataResult<OrderMod>>()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				getlDialog().dismiss();
				// A failed request reports no network when the device is offline, otherwise a
				// generic retry message.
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
			public void onResponse(DataResult<OrderMod> response)
			{
				getlDialog().dismiss();
				if(response==null)
				{
					CustomToast.show("请求异常");
				}
				else if(DataResult.RESULT_OK.equals(response.getResCode()))
				{
					// Only a success code stores the data and renders it; the photo list comes
					// from the result wrapper, not from OrderMod.
					orderMod=response.getData();
					orderphotoUrls=response.getListphoto();
					setOrderData();
				}
				else
				{
					// A not-logged-in code sends the user to the login screen; any other code
					// shows the server's message.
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

	
	
	/*******************************************************回单相关*************************************************************************/
	private void getReceiptInfo()
	{
		// The receipt call sends only the method name and the demand id, without token or phone.
		Map<String, String> params=new HashMap<String, String>();
		params.put("methodname", "GetReceiptPhotoUrls");
		params.put("demand_id", myorderMod.getDemand_id());

		getlDialog().show();

		// The receipt response is parsed straight into ReceiptMod rather than a DataResult
		// wrapper, so its code is read through getRescode.
		Type classtype=new TypeToken<ReceiptMod>()
		{
		}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, params, classtype, new ResponseListener<ReceiptMod>()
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
			public void onResponse(ReceiptMod response)
			{
				getlDialog().dismiss();
				if(response==null)
				{
					CustomToast.show("请求异常");
				}
				else if(DataResult.RESULT_OK.equals(response.getRescode()))
				{
					consigneeMod=response.getConsigneeMod();
					receiptphotoUrls=response.getData();

					// Pickup details and receipt photos are both rendered from the same successful
					// response.
					setConsigneeData();
					setPhoto();
				}
				else
				{
					if(response.getRescode().equals(DataResult.RESULT_notLogin))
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

	// 初始化 提货人信息
	private void setConsigneeData()
	{
		orderdetail3_tv_picker.setText(consigneeMod.getCon_name());
		orderdetail3_tv_pickertel.setText(consigneeMod.getCon_phone());
		orderdetail3_tv_license.setText(consigneeMod.getCon_sfz());
	}
	
	// 初始化 图片
	private void setPhoto()
	{
		// Same slot rule as the order photos: null or short entries are skipped and at most five
		// are shown, but unlike setOrderData nothing is hidden when none are usable.
		if(receiptphotoUrls!=null)
		{
			int count=0;
			for(int i=0;i<receiptphotoUrls.length;i++)
			{
				if(receiptphotoUrls[i]!=null&&receiptphotoUrls[i].length()>3)
				{
					if(count>4)
					{
						break;
					}
					orderdetail3_ivs[count].setVisibility(View.VISIBLE);
					final String urlPic=ApiConfig.urlPic+receiptphotoUrls[i];
					ImageLoader.getInstance().displayImage(urlPic, orderdetail3_ivs[count]);
					orderdetail3_ivs[count].setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showPic(Orderdetail3Activity.this, urlPic);
						}
					});
					count++;
				}
			}
		}
	}
}
