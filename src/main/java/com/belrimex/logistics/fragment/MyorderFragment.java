/*
 * Shows the user's orders in a pull-to-refresh list with three tabs, loaded ten per page from the
 * GetOrderList API with usertype "1". Tab clicks and pull-down call resetPageData, which clears
 * the list and page counter and then calls loadPageData. Pull-up loads the next page unless
 * totalVal says all rows are already in. onCreateView loads the first page right after initView,
 * which has to run first because it creates the adapter. ORDERSTATE is a static lookup from order
 * status codes to display labels, and callIngSeleted and callEdSeleted switch tabs by simulating a
 * tab click.
 */
package com.belrimex.logistics.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.MyorderAdapter;
import com.belrimex.logistics.app.MainActivity;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MyorderMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MyorderFragment
 */
@SuppressLint("NewApi")
public class MyorderFragment extends BaseFragment {
	// 未提货
	public static final String ORDERTYPE_UN = "1";
	// 提货中
	public static final String ONEONE = "1-1";
	/**
	 * The "1-x" codes are sub-states of ORDERTYPE_UN. Here they serve only as ORDERSTATE keys,
	 * never as request filters.
	 */
	public static final String ONETWO = "1-2";

	// 运输中
	public static final String ORDERTYPE_ING = "2";
	/**
	 * Sub-states of ORDERTYPE_ING, used as ORDERSTATE keys.
	 */
	public static final String TWOONE = "2-1";
	public static final String TWOTWO = "2-2";
	public static final String TWOTHREE = "2-3";
	
	// 已完成
	public static final String ORDERTYPE_ED = "3";
	/**
	 * Has the same value as ORDERTYPE_ED, so "3" is both a tab filter and a status key.
	 */
	public static final String THREE = "3";
	
	/**
	 * Filled once in the static block below. Its "-1" key has the same value as the in-progress
	 * bidding type used by the bidding list.
	 */
	public static final HashMap<String, String> ORDERSTATE = new HashMap<String, String>();
	static{
		ORDERSTATE.put("-1", "竞标中");
		ORDERSTATE.put(ONEONE, "待提货");
		ORDERSTATE.put(ONETWO, "提货中");
		ORDERSTATE.put(TWOONE, "待出发");
		ORDERSTATE.put(TWOTWO, "在途中");
		ORDERSTATE.put(TWOTHREE, "待收货");
		ORDERSTATE.put(THREE, "已完成");
	}

	/**
	 * Set in initView and used for the progress dialog, for login redirects and as the adapter's
	 * context.
	 */
	private MainActivity mActivity = null;

	/**
	 * Each of the three tabs pairs a TextView shown while unselected with a LinearLayout shown
	 * while selected.
	 */
	private LinearLayout myorder_ll_un_seleted;
	private TextView myorder_tv_un_unseleted;

	private LinearLayout myorder_ll_ing_seleted;
	private TextView myorder_tv_ing_unseleted;

	private LinearLayout myorder_ll_ed_seleted;
	private TextView myorder_tv_ed_unseleted;

	/**
	 * Starts on the first tab, "1", and is sent as the "type" request parameter.
	 */
	private String currentType = ORDERTYPE_UN;

	/**
	 * 1-based number of the next page to request; it advances only when a non-empty page arrives.
	 */
	private int pageIndex = 1;
	/**
	 * Holds every page loaded for the current tab; the adapter is refreshed with this list.
	 */
	private List<MyorderMod> listData = new ArrayList<MyorderMod>();
	private PullToRefreshListView listView;
	private MyorderAdapter adapter;

	public MyorderFragment() {
	}

	public MyorderFragment(String title) {
		super(title);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_myorder, container, false);
		initView(view);
		resetPageData();
		return view;
	}

	/**
	 * @Title: resetPageData
	 */
	public void resetPageData() {
		// Clearing happens before the request so the new first page does not mix with old rows.
		// The adapter refresh empties the screen at once.
		pageIndex = 1;
		listData.clear();
		adapter.refresh(listData);
		loadPageData();
	}

	/**
	 * Total row count from the last successful reply, and 0 before any reply.
	 */
	private int totalVal;

	/**
	 * Finds the tab and list views, wires their listeners and creates the adapter last;
	 * resetPageData needs that adapter.
	 */
	private void initView(View v) {
		mActivity = (MainActivity) getActivity();
		myorder_tv_un_unseleted = (TextView) v
				.findViewById(R.id.myorder_tv_un_unseleted);
		myorder_tv_ing_unseleted = (TextView) v
				.findViewById(R.id.myorder_tv_ing_unseleted);
		myorder_tv_ed_unseleted = (TextView) v
				.findViewById(R.id.myorder_tv_ed_unseleted);

		myorder_ll_un_seleted = (LinearLayout) v
				.findViewById(R.id.myorder_ll_un_seleted);
		myorder_ll_ing_seleted = (LinearLayout) v
				.findViewById(R.id.myorder_ll_ing_seleted);
		myorder_ll_ed_seleted = (LinearLayout) v
				.findViewById(R.id.myorder_ll_ed_seleted);

		listView = (PullToRefreshListView) v.findViewById(R.id.myorder_ptrlv);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPageData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with totalVal 10, after one page pageIndex is 2 and 10 >= 10, so the
				// delayed toast runs instead of a request.
				if ((pageIndex - 1) * 10 >= totalVal) {
					// No request is sent on this path, so the pull indicator is closed here after
					// 300 ms.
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

		// Each tab handler hides its own TextView, shows its own LinearLayout, resets the other
		// two tabs, sets currentType and reloads from page 1.
		myorder_tv_un_unseleted.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myorder_tv_un_unseleted.setVisibility(View.GONE);
				myorder_ll_un_seleted.setVisibility(View.VISIBLE);

				myorder_tv_ing_unseleted.setVisibility(View.VISIBLE);
				myorder_ll_ing_seleted.setVisibility(View.GONE);

				myorder_tv_ed_unseleted.setVisibility(View.VISIBLE);
				myorder_ll_ed_seleted.setVisibility(View.GONE);
				
				currentType = ORDERTYPE_UN;
				resetPageData();
			}
		});

		myorder_tv_ing_unseleted.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myorder_tv_un_unseleted.setVisibility(View.VISIBLE);
				myorder_ll_un_seleted.setVisibility(View.GONE);

				myorder_tv_ing_unseleted.setVisibility(View.GONE);
				myorder_ll_ing_seleted.setVisibility(View.VISIBLE);

				myorder_tv_ed_unseleted.setVisibility(View.VISIBLE);
				myorder_ll_ed_seleted.setVisibility(View.GONE);
				currentType = ORDERTYPE_ING;
				resetPageData();
			}
		});

		myorder_tv_ed_unseleted.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myorder_tv_un_unseleted.setVisibility(View.VISIBLE);
				myorder_ll_un_seleted.setVisibility(View.GONE);

				myorder_tv_ing_unseleted.setVisibility(View.VISIBLE);
				myorder_ll_ing_seleted.setVisibility(View.GONE);

				myorder_tv_ed_unseleted.setVisibility(View.GONE);
				myorder_ll_ed_seleted.setVisibility(View.VISIBLE);
				currentType = ORDERTYPE_ED;
				resetPageData();
			}
		});
		// Unlike the bidding list, the adapter gets the activity, not the fragment.
		adapter = new MyorderAdapter(mActivity);
		listView.setAdapter(adapter);
	}

	/**
	 * @Title: loadPageData
	 */
	private void loadPageData() {
		// The dialog belongs to the activity; it is dismissed on error or on a reply for the
		// current tab.
		mActivity.getlDialog().show();
		Type classtype = new TypeToken<DataResult<ArrayList<MyorderMod>>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetOrderList");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("pageindex", String.valueOf(pageIndex));
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		// Must stay equal to the 10 in the pull-up check.
		param.put("pagesize", "10");
		param.put("type", currentType);
		// A reply for a tab that is no longer selected is dropped.
		final String type = currentType;
		// Sent on every order request, whatever tab is selected.
		param.put("usertype", "1");
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<ArrayList<MyorderMod>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.getlDialog().dismiss();
						listView.onRefreshComplete();
						// With no error object no toast is shown. The dialog and the pull state are
						// still closed above.
						if (error != null) {
							if (error.getMessage() == null) {
								CustomToast.show("请求失败，请重试");
							} else {
								// A connection failure gets the generic network text; any other
								// message is shown trimmed, after a prefix.
								String str = error.getMessage().contains(
										"failed to connect") ? "网络请求失败"
										: "失败：" + error.getMessage().toString().trim();
								CustomToast.show(str);
							}
						}
					}

					@Override
					public void onResponse(DataResult<ArrayList<MyorderMod>> response) {
						// A reply for an old tab returns before the dialog and pull state are
						// closed; the newer request's reply closes them.
						if (!type.equals(currentType))
							return;
						mActivity.getlDialog().dismiss();
						listView.onRefreshComplete();
						if (response == null) {
							CustomToast.show("请求失败，请重试");
						}else {
							if (DataResult.RESULT_OK.equals(response.getResCode())) {
								// The total arrives as a string and is parsed here.
								totalVal = Integer.parseInt(response.getTotal());
								ArrayList<MyorderMod> list = response.getData();
								// An empty page leaves pageIndex unchanged, so the next pull-up
								// asks for the same page again.
								if (list != null && list.size() > 0) {
									listData.addAll(list);
									pageIndex++;
								}
							} else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
								mActivity.goToLogin();
							} else {
								CustomToast.show(response.getMsg());
							}
							// Runs for every non-null reply, including error codes, redrawing from
							// listData.
							adapter.refresh(listData);
						}
					}
				});
	}
	
	/**
	 * Runs the in-transit tab's click handler, which switches the visible tab and reloads page 1;
	 * initView must have run first.
	 */
	public void callIngSeleted(){
		myorder_tv_ing_unseleted.callOnClick();
	}
	
	/**
	 * Runs the completed tab's click handler in the same way; initView must have run first.
	 */
	public void callEdSeleted(){
		myorder_tv_ed_unseleted.callOnClick();
	}
	
	@Override
	public void onResume() {
		// Unlike the bidding list, resuming does not reload; data loads only in onCreateView and
		// on user actions.
		super.onResume();
	}
}
