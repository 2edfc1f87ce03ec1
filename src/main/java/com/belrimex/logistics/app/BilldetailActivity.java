/*
 * Lists a company's bill entries for one month, ten per page, with pull-down to reload and pull-up
 * to load more. pageIndex, listData and totalVal are shared by all loads. loadPageData requests
 * page pageIndex for the given month, appends the result, and advances pageIndex only on a
 * non-empty page. resetPageData clears them before reloading, and picking a month in the popup
 * replaces date and resets.
 */
package com.belrimex.logistics.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.BilldetailAdapter;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.BiddingMod;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.DatePickerPopWin;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 账单详情
 * @ClassName: BilldetailActivity 
 */
public class BilldetailActivity extends BaseActivity {

	/**
	 * 下拉刷新列表
	 */
	private PullToRefreshListView listView;
	private BilldetailAdapter adapter;
	/**
	 * 当前页数
	 */
	private int pageIndex = 1;
	/**
	 * 返回数据集合
	 */
	private List<BiddingMod> listData = new ArrayList<BiddingMod>();
	/**
	 * Total entry count reported by the server; pull-up compares it with the entries already
	 * requested to decide whether another page exists.
	 */
	private int totalVal;
	
	/**
	 * date starts at the current month as six digits, year then month.
	 */
	private DateFormat df = new SimpleDateFormat("yyyyMM", Locale.getDefault());
	/** 当前查询的月份，格式 yyyyMM */
	private String date = df.format(new Date());
	private DatePickerPopWin datePickerPopWin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billdetail);
		initView();
		// The first load uses the current month; later loads follow date.
		loadPageData(date);
	}
	
	private void initView(){
		setBack();
		setTitleName("账单详细");
		ImageView titlebar_iv_ok = (ImageView) findViewById(R.id.titlebar_iv_ok);
		titlebar_iv_ok.setVisibility(View.VISIBLE);
		titlebar_iv_ok.setImageResource(R.drawable.billdetail_month);
		titlebar_iv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDate();
			}
		});
		
		listView = (PullToRefreshListView) findViewById(R.id.billdetail_ptrlv);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPageData(date);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageIndex is the next page to ask for, so (pageIndex-1)*10 counts entries
				// already covered. With totalVal 25, pageIndex 3 gives 20 < 25 and loads page 3;
				// afterwards pageIndex 4 gives 30, which ends paging.
				if ((pageIndex-1) * 10 < totalVal) {
					loadPageData(date);
				} else {
					// With nothing left, the toast and the end of the pull indicator are posted
					// through the list 300 ms later instead of starting a request.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							CustomToast.show("已加载全部了");
							listView.onRefreshComplete();
						}
					}, 300);
				}
			}
		});
		adapter = new BilldetailAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * 重置页数再重新加载数据
	 */
	private void resetPageData(String date) {
		// Clearing and refreshing the adapter first empties the visible list before the first page
		// of the new query arrives.
		pageIndex = 1;
		listData.clear();
		adapter.refresh(listData);
		loadPageData(date);
	}
	
	/**
	 * 加载页面数据
	 */
	private void loadPageData(String month) {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<ArrayList<BiddingMod>>>(){}.getType();
		Map<String , String> param = new HashMap<String, String>();
		param.put("methodname", "GetBillList");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("pageindex", String.valueOf(pageIndex));
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("pagesize", "10");
		// Company id comes from the "company_id" intent extra on every page request.
		param.put("companyid", getIntent().getStringExtra("company_id"));
		param.put("time", month);
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<ArrayList<BiddingMod>>>() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						// The pull indicator is ended in both callbacks so it stops whether the
						// request fails or succeeds.
						listView.onRefreshComplete(); 
						// Only errors that carry a network response show a toast; other failures
						// just close the dialog and the indicator.
						if (error!=null&&error.networkResponse!=null) {
							if (error.getMessage() == null) {
								CustomToast.show("请求失败，请重试");
							} else {
								String msg;
								if (error.getMessage().contains("failed to connect")) {
									msg = "网络请求失败";
								} else {
									msg = "失败："+error.getMessage().toString().trim();
								}
								CustomToast.show(msg);
							}}
					}
					
					@Override
					public void onResponse(DataResult<ArrayList<BiddingMod>> response) {
						getlDialog().dismiss();
						listView.onRefreshComplete(); 
						if(response==null){
							CustomToast.show("请求失败，请重试");
						}else{
							if(DataResult.RESULT_OK.equals(response.getResCode())){
								totalVal = Integer.parseInt(response.getTotal());
								ArrayList<BiddingMod> list = response.getData();
								// An empty page leaves pageIndex unchanged, so the same page is
								// asked for on the next pull-up.
								if(list!=null&&list.size()>0){
									listData.addAll(list);
									pageIndex++;
								}
							}else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
								goToLogin();
							}else{
								CustomToast.show(response.getMsg());
							}
							// The adapter is refreshed on every non-null response, including error
							// codes, with whatever listData holds.
							adapter.refresh(listData);
						}
					}
				});
	}

	private void chooseDate(){
		// The picker is built once and reused; its listener switches to the chosen month and
		// reloads from page 1.
		if (datePickerPopWin == null) {
			datePickerPopWin = new DatePickerPopWin(this, false);
			datePickerPopWin.setDayView();
			datePickerPopWin.setOnTimeSetListener(new DatePickerPopWin.OnTimeSetListener() {
				@Override
				public void onTimeSet(String time) {
					date = time;
					resetPageData(date);
				}
			});
			datePickerPopWin.setAnimationStyle(R.style.popwin_anim_style);
		}
		datePickerPopWin.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
