/*
 * Shows the current user's shipping demands in a pull-to-refresh list that fetches pages of 10
 * from the API. resetPageData empties the shared listData and restarts at page 1. loadPageData
 * posts the request for one page; on success it appends the rows, advances pageIndex and stores
 * the server's total in totalVal, which the pull-up handler checks before asking for more.
 * Pull-down and every onResume reload from page 1, and each successful reply also updates the
 * static clock offset TIME_DIFFERENCE from the server time.
 */
package com.belrimex.logistics.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.ShipperdemandAdapter;
import com.belrimex.logistics.app.MainActivity;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.ShipperdemandMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 发货需求列表
 */
@SuppressLint("ValidFragment")
public class ShipperdemandFragment extends BaseFragment {
	
	/**
	 * Device time minus server time in milliseconds, set from each successful reply that carries a
	 * server time; static, so it is shared across instances and kept until the next successful
	 * parse.
	 */
	public static long TIME_DIFFERENCE;

	private MainActivity mActivity = null;
	private PullToRefreshListView listView;
	
	/**
	 * Next page to request, 1-based; it only advances when a page comes back with rows.
	 */
	private int pageIndex = 1;
	private ShipperdemandAdapter adapter;
	/**
	 * Total row count reported by the server, used to decide when every page has been loaded.
	 */
	private int totalVal;
	/**
	 * All rows loaded so far, in page order; the adapter is refreshed with this same list.
	 */
	private List<ShipperdemandMod> listData = new ArrayList<ShipperdemandMod>();
	
	public ShipperdemandFragment(){}
	
	@SuppressLint({ "InflateParams", "WrongViewCast" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shipperdemand, container, false);
		initView(view);
		return view;
	}
	
	public ShipperdemandFragment(String title) {
		super(title);
	}
	
	/**
	 * 重新加载页面数据
	 */
	public void resetPageData(){
		pageIndex = 1;
		// Clearing and refreshing the adapter before the request removes the old rows at once, so
		// the first page is not appended to them.
		listData.clear();
		adapter.refresh(listData);
		loadPageData();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}
	
	/**
	 * 初始化布局
	 * @param view 
	 */
	@SuppressLint("InflateParams")
	private void initView(View view) {
		// Set again from getActivity, giving the same hosting activity that onAttach stored.
		this.mActivity = (MainActivity) this.getActivity();
		listView = (PullToRefreshListView) view.findViewById(R.id.shipperdemand_ptrlv);
		
		//设置上拉刷新和下拉加载
        listView.setMode(Mode.BOTH); 
        //设置空值状态
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.listview_empty, null);
        emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView mImg = (ImageView) emptyView.findViewById(R.id.listview_iv_pic);
        mImg.setImageResource(R.drawable.empty_xq);
        TextView mTxt = (TextView) emptyView.findViewById(R.id.listview_tv_txt);
        mTxt.setText("您合作的公司暂未发布需求，请耐心等待！");
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        
        //添加监听器,实现下拉刷新和上拉加载更多
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				resetPageData();
			}

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// pageIndex - 1 pages are loaded. With totalVal 25, after three pages pageIndex is
            	// 4 and 30 >= 25 stops loading; after two pages it is 3 and 20 < 25, so page 3 is
            	// fetched.
            	if ((pageIndex - 1) * 10 >= totalVal) {
            		// The toast and the end of the refresh spinner run 300 ms later on the list's
            		// queue rather than inside this callback.
            		listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	CustomToast.show("已加载全部了");
                        	listView.onRefreshComplete();
                        }
                    }, 300);
            	} else {
            		loadPageData();
            	}
            }
        });
        adapter = new ShipperdemandAdapter(mActivity);
        listView.setAdapter(adapter);
	}
	
	/**
	 * 加载页面数据
	 */
	private void loadPageData() {
		// The progress dialog is dismissed in both response callbacks below.
		mActivity.getlDialog().show();
		Type classtype = new TypeToken<DataResult<ArrayList<ShipperdemandMod>>>() {
        }.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetUserDemandList");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("pageindex", String.valueOf(pageIndex));
		param.put("pagesize", "10");
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<ArrayList<ShipperdemandMod>>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.getlDialog().dismiss();
						listView.onRefreshComplete();
						// Every error shows a toast; a failed connection gets the network text.
						if (error != null) {
							if (error.getMessage() == null) {
								CustomToast.show("请求失败，请重试");
							}else if (error.getMessage().contains("failed to connect")) {
								CustomToast.show("网络请求失败");
							}else {
								CustomToast.show("失败：" + error.getMessage().toString().trim());
							}
						}
					}

					@Override
					public void onResponse(DataResult<ArrayList<ShipperdemandMod>> response) {
						mActivity.getlDialog().dismiss();
						listView.onRefreshComplete();
						if(response == null){
							CustomToast.show("请求失败，请重试");
						}else if (DataResult.RESULT_OK.equals(response.getResCode())) {
							// The total from each successful reply replaces the stored one, so the
							// end check follows the latest count.
							totalVal = Integer.parseInt(response.getTotal());
							
							String serverTime = response.getServerTime();
							// An empty server time leaves TIME_DIFFERENCE unchanged.
							if(serverTime.length() > 0){
								setTimeDifference(serverTime);
							}
							
							ArrayList<ShipperdemandMod> list = response.getData();
							// An empty or missing page leaves pageIndex as it is, so the next
							// pull-up asks for the same page again.
							if (list != null && list.size() > 0) {
								listData.addAll(list);
								pageIndex++;
							}
						} else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
							mActivity.goToLogin();
						} else {
							CustomToast.show(response.getMsg());
						}
						// Runs after every reply, including null and error codes, so the list
						// always shows listData as it stands.
						adapter.refresh(listData);
					}
				});
	}
	
	private void setTimeDifference(String serverTime){
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.getDefault());//设置日期格式
		Date d1;
		try {
			d1 = df.parse(serverTime);
			Date d2 = new Date();
			// A device clock 5 s ahead of the server gives 5000, and a negative value means the
			// device is behind; a parse failure leaves the old value.
			TIME_DIFFERENCE = d2.getTime() - d1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment reloads from page 1, so the first display is also loaded
		// here rather than in onCreateView.
		resetPageData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.setThreadsExit();
	}
}
