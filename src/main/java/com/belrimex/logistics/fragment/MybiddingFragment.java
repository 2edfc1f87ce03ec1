/*
 * Shows the user's bids in a pull-to-refresh list with two tabs, in progress and won, loaded ten
 * at a time from the GetCompetitionList API. Tab clicks, pull-down and onResume all go through
 * resetPageData, which clears the shared list and page counter and then calls loadPageData.
 * Pull-up calls loadPageData directly unless totalVal shows every row is already loaded.
 * currentType, pageIndex, listData and totalVal are shared by the request builder and its
 * callbacks. Tapping an item's detail view opens BiddingdetailActivity with that item attached.
 */
package com.belrimex.logistics.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.MybiddingAdapter;
import com.belrimex.logistics.app.BiddingdetailActivity;
import com.belrimex.logistics.app.MainActivity;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MybiddingMod;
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
 * @ClassName: MybiddingFragment
 */
public class MybiddingFragment extends BaseFragment implements OnClickListener{
	// 竞标中
	public static final String BIDDINGTYPE_ING = "-1";

	// 已命中
	public static final String BIDDINGTYPE_ED = "0";

	/**
	 * Set in initView; used to inflate the empty view, to send the user to login and as the
	 * context for the detail intent.
	 */
	private MainActivity mActivity = null;

	/**
	 * Each tab has a TextView shown while unselected and a LinearLayout shown while selected; the
	 * tab click handlers swap the two.
	 */
	private LinearLayout mybidding_ll_bidding_seleted;
	private TextView mybidding_tv_bidding_unseleted;

	private LinearLayout mybidding_ll_unbid_seleted;
	private TextView mybidding_tv_unbid_unseleted;

	/**
	 * Sent as the "type" request parameter: "-1" for in-progress bids, "0" for won bids.
	 */
	private String currentType = BIDDINGTYPE_ING;

	/**
	 * 1-based number of the next page to request; it only advances after a non-empty page arrives.
	 */
	private int pageIndex = 1;
	/**
	 * Holds every page loaded so far for the current tab; the adapter is always refreshed with
	 * this same list.
	 */
	private List<MybiddingMod> listData = new ArrayList<MybiddingMod>();
	private PullToRefreshListView listView;
	private MybiddingAdapter adapter;

	public MybiddingFragment() {
	}

	public MybiddingFragment(String title) {
		super(title);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_mybidding, container, false);
		initView(view);
		return view;
	}

	/**
	 * @Title: resetPageData
	 */
	public void resetPageData() {
		// The list is cleared before the request so the new first page is not appended to the old
		// tab's rows, and the adapter is refreshed so the screen empties at once.
		pageIndex = 1;
		listData.clear();
		adapter.refresh(listData);
		loadPageData();
	}

	/**
	 * Total row count from the last successful reply. It stays 0 until then, so an early pull-up
	 * gives (1 - 1) * 10 = 0 >= 0 and reports everything as loaded.
	 */
	private int totalVal;

	@SuppressLint("InflateParams")
	private void initView(View v) {
		// The cast requires the host activity to be a MainActivity.
		mActivity = (MainActivity) getActivity();
		mybidding_tv_bidding_unseleted = (TextView) v
				.findViewById(R.id.mybidding_tv_bidding_unseleted);
		mybidding_tv_unbid_unseleted = (TextView) v
				.findViewById(R.id.mybidding_tv_unbid_unseleted);

		mybidding_ll_bidding_seleted = (LinearLayout) v
				.findViewById(R.id.mybidding_ll_bidding_seleted);
		mybidding_ll_unbid_seleted = (LinearLayout) v
				.findViewById(R.id.mybidding_ll_unbid_seleted);

		listView = (PullToRefreshListView) v.findViewById(R.id.mybidding_ptrlv);
		listView.setMode(Mode.BOTH);
		// The empty view is inflated without a parent, so match-parent layout params are set by
		// hand. It is added to the list's parent so that it is in the view hierarchy before
		// setEmptyView uses it.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_empty, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		ImageView iv = (ImageView) view.findViewById(R.id.listview_iv_pic);
		iv.setImageResource(R.drawable.empty_jb);
		((TextView)view.findViewById(R.id.listview_tv_txt)).setText("暂无竞标");
		((ViewGroup) listView.getParent()).addView(view);
		listView.setEmptyView(view);
		
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPageData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with totalVal 25, after two pages pageIndex is 3 and 20 < 25, so page 3
				// loads; after that pageIndex is 4 and 30 >= 25, so nothing more is requested.
				if ((pageIndex - 1) * 10 >= totalVal) {
					// No request is made on this path, so onRefreshComplete is called here to
					// close the pull indicator.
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

		mybidding_tv_bidding_unseleted
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mybidding_tv_bidding_unseleted.setVisibility(View.GONE);
						mybidding_ll_bidding_seleted.setVisibility(View.VISIBLE);

						mybidding_tv_unbid_unseleted
								.setVisibility(View.VISIBLE);
						mybidding_ll_unbid_seleted.setVisibility(View.GONE);
						currentType = BIDDINGTYPE_ING;
						resetPageData();
					}
				});

		mybidding_tv_unbid_unseleted.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mybidding_tv_bidding_unseleted.setVisibility(View.VISIBLE);
						mybidding_ll_bidding_seleted.setVisibility(View.GONE);

						mybidding_tv_unbid_unseleted.setVisibility(View.GONE);
						mybidding_ll_unbid_seleted.setVisibility(View.VISIBLE);
						currentType = BIDDINGTYPE_ED;
						resetPageData();
					}
				});
		
		// The fragment itself is passed so that item views can route clicks to this class's
		// onClick.
		adapter = new MybiddingAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * @Title: loadPageData
	 */
	private void loadPageData() {
		// Shown for each request; it is dismissed on error, or on a reply for the tab that is
		// still current.
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<ArrayList<MybiddingMod>>>() {}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetCompetitionList");
		// Token and phone come from the stored user, so a user must already be present in
		// LocalData.
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("pageindex", String.valueOf(pageIndex));
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		// Must stay equal to the 10 used in the pull-up check, or that check will stop too early
		// or too late.
		param.put("pagesize", "10");
		param.put("type", currentType);
		// A reply for a tab that is no longer selected is dropped.
		final String type = currentType;
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<ArrayList<MybiddingMod>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						listView.onRefreshComplete();
						// With no error object no toast is shown. The dialog and the pull state are
						// still closed above.
						if (error != null) {
							if (error.getMessage() == null) {
								CustomToast.show("请求失败，请重试");
							} else {
								// A message containing "failed to connect" gets the generic
								// network text; any other message is shown trimmed, after a
								// prefix.
								String str = error.getMessage().contains(
										"failed to connect") ? "网络请求失败"
										: "失败：" + error.getMessage().toString().trim();
								CustomToast.show(str);
							}
						}
					}

					@Override
					public void onResponse(
							DataResult<ArrayList<MybiddingMod>> response) {
						// Returns before the dialog and pull state are closed, leaving that to the
						// reply for the newer request.
						if (!type.equals(currentType))
							return;
						getlDialog().dismiss();
						listView.onRefreshComplete();
						if (response == null) {
							CustomToast.show("请求失败，请重试");
							return;
						} else {
							if (DataResult.RESULT_OK.equals(response.getResCode())) {
								// The total arrives as a string and is parsed to an int here.
								totalVal = Integer.parseInt(response.getTotal());
								ArrayList<MybiddingMod> list = response
										.getData();
								// An empty page leaves pageIndex unchanged, so the next pull-up
								// asks for the same page again.
								if (list != null && list.size() > 0) {
									listData.addAll(list);
									pageIndex++;
								}
							} else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
								mActivity.goToLogin();
							} else if (response.getResCode().equals("500")) {
								CustomToast.show(response.getMsg());
							} else {
								CustomToast.show(response.getMsg());
							}
							// Runs for every non-null reply, including ones with error codes, so
							// the list is redrawn from listData each time.
							adapter.refresh(listData);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the detail view is handled; clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.mybidding_item_tv_detail:
			Intent it=new Intent(mActivity, BiddingdetailActivity.class);
			// The clicked view's tag must hold a MybiddingMod, or the cast throws.
			it.putExtra("mybiddingMod", (MybiddingMod)v.getTag());
			startActivity(it);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads from page 1 on every resume, including the first display, because
		// onCreateView does not load any data.
		resetPageData();
	}
}
