/*
 * Shows a paged, pull-to-refresh list of routes filtered by start and end city, plus an
 * announcement line, and lets the user open a route or dial its contact. resetPageData empties the
 * list and page counter, then loadPageData requests 10 rows per page, appends them and advances
 * pageIndex. Pull-up keeps loading pages until the server's total is reached. City labels are
 * chosen through CityActivity, but they only become filters when the search row is tapped. Opening
 * or dialling a route also sends a statistics post whose reply is ignored.
 */
package com.belrimex.logistics.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.DataResult;
import com.belrimex.base.DataResult2;
import com.belrimex.logistics.adapter.PickrouteAdapter;
import com.belrimex.logistics.app.CityActivity;
import com.belrimex.logistics.app.MainActivity;
import com.belrimex.logistics.app.PickroutedetailActivity;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MyrouteMod;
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

public class HomeFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Request codes passed to startActivityForResult on the host activity for the start and end
	 * city pickers.
	 */
	public static final int TAG_START = 1000;
	public static final int TAG_END = 2000;
	private MainActivity mActivity = null;
	
	private PullToRefreshListView listView;
	private LinearLayout layout_start,layout_end;
	private LinearLayout layout_search;
	private TextView tv_start,tv_end,tv_ann;
	private PickrouteAdapter adapter;
	/**
	 * 1-based number of the next page to request; it advances only when a non-empty page arrives.
	 */
	private int pageIndex = 1;
	private List<MyrouteMod> listData = new ArrayList<MyrouteMod>();
	/**
	 * Filters sent with each page request; they stay empty until the search row copies them from
	 * the labels, and showJP empties them again.
	 */
	private String start = "",end = "";
	/**
	 * When true, onResume reloads everything. The city setters clear it for one resume, and
	 * onResume sets it back to true every time.
	 */
	private boolean isNeedFresh = true;
	
	/**
	 * Row total reported by the last successful page; it stays 0 until a page succeeds.
	 */
	private int totalVal;
	
	public HomeFragment(){
		
	}
	public HomeFragment(String title){
		super(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be MainActivity, which later serves startActivityForResult
		// and goToLogin.
		mActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_home,container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		layout_start = (LinearLayout) view.findViewById(R.id.home_ll_start);
		layout_end = (LinearLayout) view.findViewById(R.id.home_ll_end);
		layout_search = (LinearLayout) view.findViewById(R.id.layout_home_search);
		
		tv_start = (TextView) view.findViewById(R.id.tv_home_start);
		tv_end = (TextView) view.findViewById(R.id.tv_home_end);
		
		tv_ann = (TextView) view.findViewById(R.id.tv_home_ann);
		
		layout_start.setOnClickListener(this);
		layout_end.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		
		listView = (PullToRefreshListView) view.findViewById(R.id.pickroute_ptrl);
		// BOTH turns on pull-down, which resets the list, and pull-up, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPageData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after two full pages pageIndex is 3, so (3-1)*10 = 20; with totalVal 20
				// nothing is requested, a toast is shown and the indicator is closed after 300 ms.
				// Before any page succeeds, 0 >= 0 also stops pull-up.
				if((pageIndex-1)*10>=totalVal){
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							CustomToast.show("已加载全部了");
							listView.onRefreshComplete();
						}
					}, 300);
				}else{
					loadPageData();
				}
			}
			
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position-1 because the pull-to-refresh header takes position 0 of the inner
				// list.
				readCount(listData.get(position-1).getHaulway_id());
				Intent intent = new Intent(mActivity,PickroutedetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("myrouteMod", listData.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The adapter is given the fragment; onClick reads the row's call button tag as an index
		// into listData.
		adapter = new PickrouteAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Only updates the label and removes its compound drawables. Clearing isNeedFresh stops the
	 * next onResume from reloading; the new city is not used as a filter until search is tapped.
	 */
	public void setStartCity(String cityName){
		tv_start.setText(cityName);
		tv_start.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		isNeedFresh = false;
	}
	public void setEndCity(String cityName){
		tv_end.setText(cityName);
		tv_end.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		isNeedFresh = false;
	}
	/**
	 * Empties both request filters and the end label; tv_start keeps its text.
	 */
	public void showJP(){
		start = "";
		end = "";
		tv_end.setText("");
	}
	
	
	/**
	 * Fire-and-forget statistics post for a dial tap; the reply and any error are ignored.
	 */
	private void callCount(String id) {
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
				
			}
        });
	}
	private void sendMsg(String phone) {
		Type classtype = new TypeToken<DataResult<String>>(){}.getType();
		Map<String, String> param = new HashMap<String, String>();
        param.put("methodname", "HaulwaySendPhone");
        param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
        param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
        param.put("user_type","1");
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
	 * Fire-and-forget statistics post for opening a route; the reply and any error are ignored.
	 */
	private void readCount(String id) {
		Type classtype = new TypeToken<DataResult<String>>(){}.getType();
		Map<String, String> param = new HashMap<String, String>();
        param.put("methodname", "StatisticsHaulway_browse");
        param.put("haulway_id", id);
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
	 * Success writes the message, followed by padding spaces, into tv_ann; a not-logged-in code
	 * goes to login; any other code shows the server message. Errors with no network response are
	 * dropped silently.
	 */
	private void getAnnouncement() {
		Type classtype = new TypeToken<DataResult<String>>(){}.getType();
		Map<String, String> param = new HashMap<String, String>();
        param.put("methodname", "Announcement");
        VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(error == null || error.networkResponse == null) {
					return;
				}
				if(error.getMessage() == null){
					CustomToast.show("请求失败，请重试");
					return;
				}
				String msg;
				if(error.getMessage().contains("failed to connect")){
					msg = "网络请求失败";
				}else{
					msg = "失败：" + error.getMessage().toString().trim();
				}
				CustomToast.show(msg);
			}

			@Override
			public void onResponse(DataResult<String> response) {
				if(response==null){
					CustomToast.show("请求失败，请重试");
				}else{
					if (DataResult.RESULT_OK.equals(response.getResCode())) {
						tv_ann.setText(response.getMsg()+"                                                             ");
					}else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
						mActivity.goToLogin();
					} else {
						CustomToast.show(response.getMsg());
					}
				}
			}
        });
	}
	
	/**
	 * Requires a user in LocalData, whose token and phone are read before the request is sent.
	 * Both callbacks first dismiss the shared dialog and end the refresh indicator.
	 */
	private void loadPageData(){
		getlDialog().show();
		Type classtype = new TypeToken<DataResult2<ArrayList<MyrouteMod>>>(){}.getType();
		Map<String, String> param = new HashMap<String, String>();
        param.put("methodname", "GetHaulwayListWL");
        param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
        param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
        param.put("pageindex", String.valueOf(pageIndex));
        // This must stay equal to the 10 used in the pull-up end check.
        param.put("pagesize", "10");
        param.put("start", start);
        param.put("end", end);
        VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult2<ArrayList<MyrouteMod>>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				listView.onRefreshComplete();
				if(error == null) {
					return;
				}
				if(error.getMessage() == null){
					CustomToast.show("请求失败，请重试");
					return;
				}
				String msg;
				if(error.getMessage().contains("failed to connect")){
					msg = "网络请求失败";
				}else{
					msg = "失败：" + error.getMessage().toString().trim();
				}
				CustomToast.show(msg);
			}

			@Override
			public void onResponse(DataResult2<ArrayList<MyrouteMod>> response) {
				getlDialog().dismiss();
				listView.onRefreshComplete();
				if(response==null){
					CustomToast.show("请求失败，请重试");
				}else{
					if (DataResult.RESULT_OK.equals(response.getRescode())) {
						// A total that is not numeric throws NumberFormatException here.
						totalVal = Integer.parseInt(response.getTotal());
					    ArrayList<MyrouteMod> list = response.getData();
					    // A null or empty page leaves pageIndex unchanged, so the next pull-up
					    // asks for the same page again.
					    if(list!=null&&list.size()>0){
					    	listData.addAll(list);
					    	pageIndex++;
					    }
					}else if (response.getRescode().equals(DataResult.RESULT_notLogin)) {
						mActivity.goToLogin();
					} else {
						CustomToast.show(response.getMsg());
					}
					// Runs for every non-null reply, including error codes, so the list always
					// shows the current listData.
					adapter.refresh(listData);
				}
			}
        });
	}
	
	/**
	 * Clearing before the request makes the first page start from an empty list, and the adapter
	 * is refreshed at once so the old rows vanish while loading. The announcement is refetched
	 * with each reset.
	 */
	public void resetPageData(){
		pageIndex = 1;
		listData.clear();
		adapter.refresh(listData);
		loadPageData();
		getAnnouncement();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_ll_start:
			Intent startIntent = new Intent(mActivity,CityActivity.class);
			mActivity.startActivityForResult(startIntent, TAG_START);
			break;
		case R.id.home_ll_end:
			Intent endIntent = new Intent(mActivity,CityActivity.class);
			mActivity.startActivityForResult(endIntent, TAG_END);
			break;
		case R.id.layout_home_search:
			// The only place where the picked labels become request filters, trimmed.
			start = tv_start.getText().toString().trim();
			end = tv_end.getText().toString().trim();
			resetPageData();
			break;
		case R.id.myroute_item_tv_call:
			// Here the tag is used directly as the listData index, without the -1 applied to item
			// clicks.
			int position = (Integer) v.getTag();
			callCount(listData.get(position).getHaulway_id());
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+listData.get(position).getHaulway_linkphone()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because the flag is restored to true after every resume, a city pick skips only the
		// single resume that follows it.
		if(isNeedFresh){
			resetPageData();
		}
		isNeedFresh = true;
	}
}
