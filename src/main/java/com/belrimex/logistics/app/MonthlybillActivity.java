/*
 * Shows a paged list of bill entries fetched from GetBigCustomerList ten at a time, with pull-down
 * to reload and pull-up to load more. The refresh listener and loadPageData share pageIndex,
 * totalVal and listData: a reset clears them, and each non-empty page is appended and advances
 * pageIndex. Tapping a row opens BilldetailActivity with that entry's company id.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.MonthlybillAdapter;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MonthlybillMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*      月结账单
*/
public class MonthlybillActivity extends BaseActivity {
	
	private PullToRefreshListView listView;
	private MonthlybillAdapter adapter;
	/**
	 * Next page to request, starting at 1. It advances only after a non-empty page arrives, so a
	 * failed or empty load retries the same page.
	 */
	private int pageIndex = 1;
	/**
	 * All rows loaded so far; the adapter is refreshed with this list.
	 */
	private List<MonthlybillMod> listData = new ArrayList<MonthlybillMod>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthlybill);
		initView();
		loadPageData();
	}
	
	private void initView() {
		setBack();
		setTitleName("月结账单");
		listView=(PullToRefreshListView) findViewById(R.id.monthlybill_ptrlv);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to page 1 and clears the rows before requesting, so the adapter drops the
				// old rows first.
				pageIndex = 1;
				listData.clear();
				adapter.refresh(listData);
				loadPageData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stops when the pages already loaded cover the server total. With a total of 25,
				// after three pages pageIndex is 4 and 30 >= 25 ends loading, while after two
				// pages 20 < 25 loads page 3. Before any response totalVal is 0, so a pull-up only
				// shows the hint.
				if ((pageIndex - 1) * 10 >= totalVal) 
				{
					listView.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							CustomToast.show("已加载全部了");
							// Runs 300 ms after the pull, ending the refresh indicator together
							// with the hint.
							listView.onRefreshComplete();
						}
					}, 300);
				} 
				else 
				{
					loadPageData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent=new Intent(MonthlybillActivity.this,BilldetailActivity.class);
				// Uses position-1, treating the list's position 0 as not a data row.
				intent.putExtra("company_id", listData.get(position-1).getCompany_id());
				startActivity(intent);
			}
		});
		adapter=new MonthlybillAdapter(this);
		listView.setAdapter(adapter);
	}


	private void loadPageData() 
	{
		// Every request shows the loading dialog; both callbacks dismiss it and end the pull
		// indicator.
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<ArrayList<MonthlybillMod>>>(){}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetBigCustomerList");
		param.put("token",LocalData.getInstance().getUserMod().getC_user_token());
		param.put("pageindex",String.valueOf(pageIndex));
		param.put("phone",LocalData.getInstance().getUserMod().getC_user_phone());
		// Page size 10 matches the 10 used in the pull-up end check.
		param.put("pagesize","10");
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<ArrayList<MonthlybillMod>>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				listView.onRefreshComplete();
				// Any non-null error shows a toast here, whether or not it carries a network
				// response.
				if (error != null) {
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
			public void onResponse(DataResult<ArrayList<MonthlybillMod>> response) 
			{
				getlDialog().dismiss();
				listView.onRefreshComplete();
				if (response == null) 
				{
					CustomToast.show("请求失败，请重试");
				} 
				else 
				{
					if (DataResult.RESULT_OK.equals(response.getResCode())) 
					{
						// The total is parsed as the row count across all pages and drives the
						// pull-up end check.
						totalVal=Integer.parseInt(response.getTotal());
						ArrayList<MonthlybillMod> list=response.getData();
						if(list != null&&list.size()>0)
						{
							listData.addAll(list);
							pageIndex++;
						}
					} 
					else 
					{
						if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
							goToLogin();
						} else {
							CustomToast.show(response.getMsg());
						}
					}
					// The adapter is refreshed for every non-null response, including error codes.
					adapter.refresh(listData);
				}
			}
		});
	}
	/**
	 * Server's total row count from the last OK response; 0 until then.
	 */
	private int totalVal;
}
