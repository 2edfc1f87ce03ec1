/*
 * Lets the user record a new position for one shipment and confirm its arrival, while showing that
 * shipment's position history as a paged pull-to-refresh list. Every request posts a methodname
 * and the demand_id from the launching intent to ApiConfig.url: GoodsPositionList for the list,
 * AddGoodsPosition for an update and ConfirmGoods for arrival. loadPageData, resetPageData and the
 * pull-up handler share pageIndex, totalVal and listData: each non-empty page is appended and
 * advances pageIndex, and a reset clears both before reloading. A successful update clears the
 * inputs and reloads from page 1, and a successful arrival closes the screen with RESULT_OK.
 */
package com.belrimex.logistics.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.LocationupdateAdapter;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.LocationMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.ProvincePopupWin;
import com.belrimex.util.NetworkUtils;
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
 * 更新位置页
 */

public class LocationupdateActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView listView;
	/**
	 * Total row count from the last successful list response, compared with the pages already
	 * loaded to decide whether a pull-up should fetch more; it stays 0 until a list request
	 * succeeds.
	 */
	private int totalVal;
	/**
	 * One-based index of the next page to request; it advances only after a page returns rows, so
	 * after two full pages it is 3.
	 */
	private int pageIndex = 1;
	/**
	 * Accumulates every loaded page and is passed whole to the adapter on each refresh.
	 */
	private List<LocationMod> listData = new ArrayList<LocationMod>();
	private LocationupdateAdapter adapter;
	
	private EditText locationupdate_et_detail;
	/**
	 * Kept in a field so the confirm listener can read the popup's selection.
	 */
	private ProvincePopupWin ppw;
	private TextView locationupdate_tv_city;
	private Button locationupdate_btn_update;
	private Button locationupdate_btn_arrive;// 到达

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationupdate);
		initView();
		// The first page loads as soon as the screen is built; later reloads go through
		// resetPageData.
		loadPageData();
	}
	
	private void initView() {
		setBack();
		setTitleName("更新位置");

		locationupdate_et_detail = (EditText) findViewById(R.id.locationupdate_et_detail);
		locationupdate_tv_city = (TextView) findViewById(R.id.locationupdate_tv_city);
		locationupdate_btn_update = (Button) findViewById(R.id.locationupdate_btn_update);
		locationupdate_btn_arrive = (Button) findViewById(R.id.locationupdate_btn_arrive);
		

		locationupdate_tv_city.setOnClickListener(this);
		locationupdate_btn_update.setOnClickListener(this);
		locationupdate_btn_arrive.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.locationupdate_ptrlv);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPageData();// 初始化数据
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With 10 rows per page, pageIndex - 1 pages are loaded; for example totalVal 25
				// and pageIndex 4 gives 30 >= 25, so nothing is fetched. Before any successful
				// response, 0 >= 0 also reports everything loaded.
				if ((pageIndex - 1) * 10 >= totalVal) {
					// The toast and the stop of the indicator run 300 ms later, so the pull
					// animation shows briefly even though no request is made.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							CustomToast.show("已加载全部了");
							listView.onRefreshComplete();// 停止刷新
						}
					}, 300);
				} else {
					loadPageData();// 加载更多数据
				}
			}
		});
		adapter = new LocationupdateAdapter(LocationupdateActivity.this);
		listView.setAdapter(adapter);
	}

	/** 初始化数据 */
	private void resetPageData() {
		// Emptying the list and the adapter before the request keeps the reloaded page 1 from
		// being appended to the old rows.
		pageIndex = 1;
		listData.clear();
		adapter.refresh(listData);

		loadPageData();
	}

	private void update() {
		// The city text is set only by the province popup and is cleared after a successful
		// update, so an empty value means nothing is selected.
		String city = locationupdate_tv_city.getText().toString().trim();
		if (city.length() == 0) {
			CustomToast.show("省市区 不能为空");
		} else {

			String detail = locationupdate_et_detail.getText().toString().trim();
			Map<String, String> param = new HashMap<String, String>();

			param.put("methodname", "AddGoodsPosition");
			param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
			param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
			param.put("demand_id", getIntent().getStringExtra("demand_id"));
			// The region and the detail are joined with no separator, and the detail may be empty.
			param.put("position_info", city + detail);

			// The dialog is shown before the request, and every callback path dismisses it first.
			getlDialog().show();
			Type classtype = new TypeToken<DataResult<String>>() {
			}.getType();
			VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					getlDialog().dismiss();
					// A failed request is reported as no network when connectivity is down,
					// otherwise as a generic retry message.
					if (!NetworkUtils.isNetworkAvailable()) {
						CustomToast.show(getString(R.string.hint_NoNetwork));
					} else {
						CustomToast.show("网络请求失败，请重试");
					}
				}

				@Override
				public void onResponse(DataResult<String> response) {
					getlDialog().dismiss();
					// The server message is shown for any non-null response, success included.
					if (response != null) {
						CustomToast.show(response.getMsg());
					}
					if (response == null) {
						return;
					}
					if (DataResult.RESULT_OK.equals(response.getResCode())) {
						
						// After success the inputs are cleared and the list is reloaded from page
						// 1, so the new position appears.
						locationupdate_tv_city.setText("");
						locationupdate_et_detail.setText("");
						
						resetPageData();
						
					} else {
						// A not-logged-in result code sends the user to the login screen.
						if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
							goToLogin();
						} else {
							CustomToast.show(response.getMsg());
						}
					}
				}
			});
		}
	}
	
	private void arrive() {
		Map<String, String> param = new HashMap<String, String>();

		param.put("methodname", "ConfirmGoods");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("demand_id", getIntent().getStringExtra("demand_id"));
		param.put("type", "3");

		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>() {
		}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {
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
					CustomToast.show(response.getMsg());
					if (DataResult.RESULT_OK.equals(response.getResCode())) {
						// The launching intent is returned with RESULT_OK so the caller learns
						// that arrival was confirmed.
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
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

	// 获得货物位置列表
	private void loadPageData() {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<ArrayList<LocationMod>>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GoodsPositionList");
		// The page size of 10 sent here matches the 10 used in the pull-up check.
		param.put("pageindex", String.valueOf(pageIndex));
		param.put("pagesize", "10");
		param.put("demand_id", getIntent().getStringExtra("demand_id"));
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,new ResponseListener<DataResult<ArrayList<LocationMod>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						// The indicator is stopped on errors as well as on responses, so the pull
						// animation ends in both cases.
						listView.onRefreshComplete();// 停止刷新
						// A toast appears only when the error carries a network response;
						// otherwise only the dialog and the indicator are stopped.
						if (error != null && error.networkResponse != null) {
							if (error.getMessage() == null) {
								CustomToast.show("请求失败，请重试");
							} else {
								if (error.getMessage().contains("failed to connect")) {
									CustomToast.show("网络请求失败");
								} else {
									CustomToast.show("失败：" + error.getMessage().toString().trim());
								}
							}
						}
					}

					@Override
					public void onResponse(DataResult<ArrayList<LocationMod>> response) {
						getlDialog().dismiss();
						listView.onRefreshComplete();// 停止刷新
						if (response == null) {
							CustomToast.show("请求失败，请重试");
						} else {
							if (DataResult.RESULT_OK.equals(response.getResCode())) {
								// The total arrives as text and is parsed as a decimal integer.
								totalVal = Integer.parseInt(response.getTotal());
								ArrayList<LocationMod> list = response.getData();
								// An empty or missing page leaves pageIndex unchanged, so the next
								// pull-up asks for the same page again.
								if (list != null && list.size() > 0) {
									listData.addAll(list);
									pageIndex++;
								}
							} else {
								if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
									goToLogin();
								} else {
									CustomToast.show(response.getMsg());
								}
							}
							// The adapter is refreshed with the whole accumulated list even when
							// the result code is not OK.
							adapter.refresh(listData);
						}
					}
				});
	}
	
	private void showProvincePopWin() {
		ppw = new ProvincePopupWin(LocationupdateActivity.this);
		ppw.setButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing fires the listener set below, which restores full window alpha; then
				// the selection is copied into the city field.
				ProvincePopupWin.pp.dismiss();
				locationupdate_tv_city.setText(ppw.getSelected());
			}
		});
		ppw.setUpData();
		ProvincePopupWin.pp.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(1F);
			}
		});
		ppw.show();
		// The window dims to 0.7 alpha 200 ms after the popup is shown, and the dismiss listener
		// puts it back to 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setAlpha(0.7f);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the three views registered in initView: region picker, update and
		// arrive.
		switch (v.getId()) {
		case R.id.locationupdate_tv_city:
			showProvincePopWin();
			break;
		case R.id.locationupdate_btn_update:
			update();
			break;
		case R.id.locationupdate_btn_arrive:
			arrive();
			break;
		default:
			break;
		}
	}
	
}
