/*
 * Shows one shared-load route, passed in through the intent as a MyrouteMod, in a list header
 * above a paged list of messages fetched from the server. initView fills the header and wires the
 * pull listeners. For VIP users it also reveals the link phone, loads the first message page and
 * shows the call tally. Non-VIP users get a masked phone and no paging. loadPageData,
 * resetPageData and the pull-up handler share pageIndex, totalVal and listData. The call button
 * records a call on the server and then opens the dialer.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.PickroutedetailAdapter;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MsgInfo;
import com.belrimex.logistics.bean.MyrouteMod;
import com.belrimex.pullrefresh.PullToRefreshBase;
import com.belrimex.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.belrimex.pullrefresh.PullToRefreshListView;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼车货源详情
 *
 */
public class PickroutedetailActivity extends BaseActivity implements OnClickListener{
	
    /**
     * Both layouts come from the activity layout, not the header. The message section is shown or
     * hidden by VIP state and by whether a page came back with messages.
     */
    private LinearLayout ll_orddetail_call,ll_orddetail_msg;
    /**
     * Starts from the route's call total and goes up locally after each successful call-statistics
     * request.
     */
    private int callCount;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private Button btn_msg;
	private String id,phone;
	private final int pageSize = 5;
	/**
	 * pageIndex is the next 1-based page to request and advances only when a page returns
	 * messages. totalVal is the server's total message count from the latest OK response and stays
	 * 0 until one arrives.
	 */
	private int pageIndex = 1,totalVal;
	/**
	 * Collects every loaded page and is handed whole to the adapter on each refresh.
	 */
	private List<MsgInfo> listData = new ArrayList<MsgInfo>();
	private TextView tv_path,tv_name,tv_weight,tv_cube,tv_addr,tv_contact,tv_times;
	/**
	 * Ids of the header's three photo slots; indexes 0-2 match the loop that fills them.
	 */
	private int[] iv_pic = {R.id.iv_orderdet_pic1,R.id.iv_orderdet_pic2,R.id.iv_orderdet_pic3};
	private PickroutedetailAdapter adapter;
	private MyrouteMod info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickroutedetail);
		
		loadUserInfo();
		
		initView();
	}
	
    /**
     * 初始化布局
     */
	private void initView() {
		setBack();
		setTitleName("详细信息");
		
		// The route must arrive as a serializable "myrouteMod" extra; its haulway id keys every
		// message and call request.
		info = (MyrouteMod)getIntent().getSerializableExtra("myrouteMod");
		id = info.getHaulway_id();
		
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_orddetail_msg);
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setScrollLoadEnabled(false);
		
		listView = pullListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		
		// 代码设置列表头
		LayoutInflater lif = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated against the pull list without attaching it, then given list-compatible layout
		// params so it can be added as a ListView header.
		View headerView = lif.inflate(R.layout.invite_order_base, pullListView, false);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(layoutParams);
		pullListView.getRefreshableView().addHeaderView(headerView);
		
		tv_path = (TextView) headerView.findViewById(R.id.tv_orddetail_path);
		tv_name = (TextView) headerView.findViewById(R.id.tv_orddetail_companyname);
		tv_weight = (TextView) headerView.findViewById(R.id.tv_orddetail_weight);
		tv_cube = (TextView) headerView.findViewById(R.id.tv_orddetail_cube);
		tv_addr = (TextView) headerView.findViewById(R.id.tv_orddetail_addr);
		tv_contact = (TextView) headerView.findViewById(R.id.tv_orddetail_contact);
		tv_times = (TextView) headerView.findViewById(R.id.tv_orddetail_times);
		
	    ll_orddetail_call = (LinearLayout)findViewById(R.id.ll_orddetail_call);
	    ll_orddetail_msg = (LinearLayout)findViewById(R.id.ll_orddetail_msg);
		btn_msg = (Button) headerView.findViewById(R.id.btn_orddetail_msg);
		btn_msg.setOnClickListener(this);
		ll_orddetail_call.setOnClickListener(this);
		
		tv_path.setText(info.getHaulway_start()+"——"+info.getHaulway_end());
		tv_name.setText(info.getHaulway_companyname());
		tv_weight.setText(info.getHaulway_weight());
		tv_cube.setText(info.getHaulway_cube());
		tv_addr.setText(info.getHaulway_companyaddr());
		tv_contact.setText(info.getHaulway_contacts());
		tv_times.setText(info.getHaulway_browse_total());
		
		String[] urls = info.getList_photo();
		if(urls!=null && urls.length > 0){
			// At most three photos are shown because i stops at 2 to match iv_pic; five urls show
			// only the first three. Each slot is made visible, loads ApiConfig.urlPic plus the
			// relative url, and opens the full picture on tap.
			for(int i=0;i<urls.length && i<=2;i++){
				// Copied to a final local so each click listener keeps its own url.
				final String url = urls[i];
				ImageView iv = (ImageView) headerView.findViewById(iv_pic[i]);
				iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						showPic(PickroutedetailActivity.this,ApiConfig.urlPic+url);
					}
				});
				iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ApiConfig.urlPic+url, iv);
			}
		}
		
		//初始化adapter
		adapter = new PickroutedetailAdapter(this);
		listView.setAdapter(adapter);
		
		if(BaseApplication.isVip){
			ll_orddetail_msg.setVisibility(View.VISIBLE);
			
			phone = info.getHaulway_linkphone();
			TextView tv_phone = (TextView) headerView.findViewById(R.id.tv_orddetail_phone);
			tv_phone.setText(phone);
			
			// The call total arrives as a string and is trimmed before parsing; a non-numeric
			// value throws NumberFormatException.
			callCount = Integer.parseInt(info.getHaulway_tel_total().trim());
			loadPageData();
			showCallCount();
		}else{
			// Non-VIP users cannot pull to refresh or load more, and no message page is ever
			// requested for them.
			pullListView.setPullLoadEnabled(false);
			pullListView.setPullRefreshEnabled(false);
			ll_orddetail_msg.setVisibility(View.GONE);
			
			// For non-VIP users, dialing and sending use this fixed number instead of the route's
			// link phone.
			phone = "13000000000";
			TextView tv_phone = (TextView) headerView.findViewById(R.id.tv_orddetail_phone);
			tv_phone.setText("*********** (成为会员可查看)");
		}
		
		//设置刷新监听
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stops once the pages already requested cover the total. With totalVal 12 and
				// pageSize 5, after two pages pageIndex is 3, and 10 < 12 loads page 3. Then
				// pageIndex is 4, and 15 >= 12 shows the all-loaded toast.
				if((pageIndex-1)*pageSize >= totalVal){
					CustomToast.show("已加载全部了");
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
				}else{
					loadPageData();
				}
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts from page 1.
				resetPageData();
			}
		});
	}
	
	/**
	 * Caps the shown count: 1200 calls displays as "联系他(999+次)".
	 */
	private void showCallCount(){
		((TextView)findViewById(R.id.tv_orddetail_call)).setText("联系他"+"("+(callCount>999?"999+":callCount)+"次)");
	}
	
	/**
	 * 重新设置页数，重新加载数据
	 */
	private void resetPageData() {
		pageIndex = 1;
		// The list is emptied before the request so the new first page does not land after old
		// rows.
		listData.clear();
		adapter.refresh(listData);
		loadPageData();
	}
	
	/**
	 * 分页
	 */
	private void loadPageData(){
		// The TypeToken keeps the generic type so the response parses into a DataResult holding an
		// ArrayList of MsgInfo.
		Type classtype = new TypeToken<DataResult<ArrayList<MsgInfo>>>(){}.getType();
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetHaulwayMsg");
		param.put("haulway_id", id);
		param.put("pageindex", String.valueOf(pageIndex));
		param.put("pagesize", String.valueOf(pageSize));
		
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<ArrayList<MsgInfo>>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				// Both pull indicators are ended in either callback, since either pull direction
				// may have started the request.
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				// A toast appears only when the error carries a server response. Texts containing
				// "failed to connect" are replaced with a generic network-failure message.
				if (error != null && error.networkResponse != null) {
					if(error.getMessage() == null){
						CustomToast.show("请求失败，请重试");
					}else{
						String msg = error.getMessage().contains("failed to connect")?"网络请求失败":"失败："+error.getMessage().toString().trim();
						CustomToast.show(msg);
					}
				}
			}

			@Override
			public void onResponse(DataResult<ArrayList<MsgInfo>> response) {
				getlDialog().dismiss();
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				if(response==null){
					CustomToast.show("请求失败，请重试");
				}else{
					if(DataResult.RESULT_OK.equals(response.getResCode())){
						// The total arrives as a string; a non-numeric value throws
						// NumberFormatException.
						totalVal = Integer.parseInt(response.getTotal());
						ArrayList<MsgInfo> list = response.getData();
						if(list!=null && list.size()>0){
							listData.addAll(list);
							// Advances only after a non-empty page. An empty page leaves the index
							// unchanged and hides the message section.
							pageIndex++;
							ll_orddetail_msg.setVisibility(View.VISIBLE);
						}else{
							ll_orddetail_msg.setVisibility(View.GONE);
						}
					}else if(response.getResCode().equals(DataResult.RESULT_notLogin)){
						//跳转到登录页面
						goToLogin();
            		}else{
						CustomToast.show(response.getMsg());
					}
					// Runs for every non-null response, including error codes, redrawing whatever
					// listData holds.
					adapter.refresh(listData);
				}
			}

		});
	}

    /**
     * 发送信息
     */
	private void sendMsg(String phone){
		// Posts the link phone with the user's token and phone from LocalData; both callbacks
		// ignore the outcome.
		Type classtype = new TypeToken<DataResult<String>>(){}.getType();

		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "HaulwaySendPhone");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("user_type", "1");
		param.put("link_phone", phone);

		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}

			@Override
			public void onResponse(DataResult<String> response) {
				
			}
		});
	}

    /**
     * 统计拨打次数
     */
	private void callCount(String id){
		Type classtype = new TypeToken<DataResult<String>>(){}.getType();

		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "StatisticsHaulway_tel");
		param.put("haulway_id", id);

		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}

			@Override
			public void onResponse(DataResult<String> response) {
				// The local tally rises only after the server answers and only for VIP users, so a
				// failed request leaves the display unchanged.
				if(BaseApplication.isVip){
					callCount += 1;
					showCallCount();
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_orddetail_call:
			//拨打电话
			callCount(info.getHaulway_id());
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.btn_orddetail_msg:
			sendMsg(phone);
			break;

		default:
			break;
		}
	}


}
