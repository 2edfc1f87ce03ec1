/*
 * Shows one route's details in a list header, pages that route's messages into a pull-to-refresh
 * list below it, and offers sharing the route to QQ, WeChat or WeChat Moments from a bottom popup.
 * onCreate runs SDK init, initView, initPopupWindow and then loadPageData in that order, because
 * loading reads the route taken from the intent and sharing needs both the popup and a saved image
 * path. Paging state (pageIndex, totalVal, listData) is shared by the refresh listener,
 * resetPageData and the network callback. Share results come back through handleMessage as codes 1
 * to 3.
 */
package com.belrimex.logistics.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.adapter.MessageAdapter;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.MessageMod;
import com.belrimex.logistics.bean.MyrouteMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutedetailActivity extends BaseActivity implements
		OnClickListener, Callback {
	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	private PopupWindow pop;
	private ImageView routedetail_iv_head;
	private TextView routedetail_item_tv_state, routedetail_item_tv_fromto,
			routedetail_item_tv_scan, routedetail_item_tv_tel,
			routedetail_item_tv_weight, routedetail_item_tv_cube,
			routedetail_item_tv_companyname, routedetail_item_tv_address,
			routedetail_item_tv_contacts, routedetail_item_tv_phote;
	private MyrouteMod myrouteMod;
	/**
	 * Next 1-based page to request; it advances only when a page returns at least one row, so an
	 * empty page is asked for again on the next pull up.
	 */
	private int pageIndex = 1;
	/**
	 * Total row count reported by the server; together with pageIndex it decides when pulling up
	 * stops loading.
	 */
	private int totalVal;
	/**
	 * Rows from every page loaded so far; the adapter is always refreshed with this whole list,
	 * not with the latest page alone.
	 */
	private List<MessageMod> listData = new ArrayList<MessageMod>();
	/**
	 * Path of the image written by savePic, or an empty string if saving failed; passed to the
	 * share call as the image.
	 */
	private String sharePath;

	/**
	 * Maps the route's state code to the label shown in the header; a code outside 0 to 2 yields
	 * null, so no text is shown.
	 */
	public static final HashMap<String, String> ROUTESTATE = new HashMap<String, String>();
	static {
		ROUTESTATE.put("0", "审核中");
		ROUTESTATE.put("1", "审核成功");
		ROUTESTATE.put("2", "审核失败");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routedetail);
		// Initialised here, before share can look up any Platform.
		ShareSDK.initSDK(this);
		initView();
		initPopupWindow();
		loadPageData();
	}

	private void initView() {
		setBack();
		setTitleName("路线详情");
		// Saved once per screen, before the popup can be opened, so share always has a value to
		// pass.
		sharePath = savePic();
		ImageView titlebar_iv_ok = (ImageView) findViewById(R.id.titlebar_iv_ok);
		titlebar_iv_ok.setVisibility(View.VISIBLE);
		titlebar_iv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while the popup is already open are ignored, so it is never shown twice.
				if (!pop.isShowing()) {
					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					// The window is dimmed shortly after the popup appears; the popup's dismiss
					// listener restores full alpha.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setAlpha(0.7f);
						}
					}, 50);

				}
			}
		});
		// The route must be passed in the intent; the header and every page request read from it.
		myrouteMod = (MyrouteMod) getIntent().getSerializableExtra("myrouteMod");
		listView = (PullToRefreshListView) findViewById(R.id.routedetail_ptrlv);
		LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent but not attached, then added as the list's header so it
		// scrolls with the messages.
		View headerView = lif.inflate(R.layout.header_listview_routedetail,
				listView, false);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(layoutParams);
		listView.getRefreshableView().addHeaderView(headerView);
		// Both directions are enabled: pulling down reloads from page 1, and pulling up appends
		// the next page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPageData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageIndex - 1 is the number of pages already loaded at 10 rows each. With
				// totalVal 25, after three pages pageIndex is 4 and 30 >= 25, so only the toast is
				// shown; after two pages 20 < 25, so the next page loads.
				if ((pageIndex - 1) * 10 >= totalVal) {
					// onRefreshComplete must still be called on this branch, since no request will
					// end the pull-up indicator.
					listView.postDelayed(new Runnable() {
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
		routedetail_item_tv_state = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_state);
		routedetail_item_tv_fromto = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_fromto);
		routedetail_item_tv_scan = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_scan);
		routedetail_item_tv_tel = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_tel);
		routedetail_item_tv_weight = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_weight);
		routedetail_item_tv_cube = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_cube);
		routedetail_item_tv_companyname = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_companyname);
		routedetail_item_tv_address = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_address);
		routedetail_item_tv_contacts = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_contacts);
		routedetail_item_tv_phote = (TextView) headerView
				.findViewById(R.id.routedetail_item_tv_phote);
		routedetail_iv_head = (ImageView) headerView
				.findViewById(R.id.routedetail_iv_head);
		routedetail_item_tv_state.setText(ROUTESTATE.get(myrouteMod
				.getHaulway_state()));
		routedetail_item_tv_fromto.setText(myrouteMod.getHaulway_start() + "——"
				+ myrouteMod.getHaulway_end());
		routedetail_item_tv_scan.setText("浏览次数："
				+ myrouteMod.getHaulway_browse_total());
		routedetail_item_tv_tel.setText("电话次数："
				+ myrouteMod.getHaulway_tel_total());
		routedetail_item_tv_weight.setText(myrouteMod.getHaulway_weight());
		routedetail_item_tv_cube.setText(myrouteMod.getHaulway_cube());
		routedetail_item_tv_companyname.setText(myrouteMod
				.getHaulway_companyname());
		routedetail_item_tv_address.setText(myrouteMod.getHaulway_companyaddr());
		routedetail_item_tv_contacts.setText(myrouteMod.getHaulway_contacts());
		routedetail_item_tv_phote.setText(myrouteMod.getHaulway_linkphone());
		String[] urls = myrouteMod.getList_photo();
		// Only the first photo is shown; without photos the header image keeps what the layout
		// gives it.
		if (urls != null && urls.length > 0) {
			ImageLoader.getInstance().displayImage(ApiConfig.urlPic + urls[0],
					routedetail_iv_head);
		}
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
	}

	private void initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_share, null);
		view.findViewById(R.id.popup_share_ll_qq).setOnClickListener(this);
		view.findViewById(R.id.popup_share_ll_wechat).setOnClickListener(this);
		view.findViewById(R.id.popup_share_ll_quan).setOnClickListener(this);
		view.findViewById(R.id.popup_share_iv_cancle).setOnClickListener(this);
		// Focusable popup spanning the screen width; with a background drawable set and outside
		// touches enabled, tapping outside dismisses it, which runs the alpha reset.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(1f);
			}
		});
	}

	/**
	 * Clears the shown list before reloading so page 1 is not appended after old rows.
	 */
	private void resetPageData() {
		pageIndex = 1;
		listData.clear();
		adapter.refresh(listData);
		loadPageData();
	}

	private void loadPageData() {
		// A loading dialog is shown for every request; both callbacks dismiss it.
		getlDialog().show();
		// Gson needs the full generic type to parse the response into a DataResult holding a
		// MessageMod list.
		Type classtype = new TypeToken<DataResult<ArrayList<MessageMod>>>() {
		}.getType();

		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "GetHaulwayMsg");
		param.put("pageindex", String.valueOf(pageIndex));
		// The page size must match the 10 used by the end-of-list check in onPullUpToRefresh.
		param.put("pagesize", "10");
		param.put("haulway_id", myrouteMod.getHaulway_id());

		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<ArrayList<MessageMod>>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						// Ends the pull indicator whichever direction started the request.
						listView.onRefreshComplete();
						// Every error shows a toast; a failed connection gets the network text.
						if (error != null) {
							if (error.getMessage() == null) {
								CustomToast.show("请求失败，请重试");
							} else {
								String msg;
								if (error.getMessage().contains(
										"failed to connect")) {
									msg = "网络请求失败";
								} else {
									msg = "失败：" + error.getMessage().toString().trim();
								}
								CustomToast.show(msg);
							}
						}
					}

					@Override
					public void onResponse(
							DataResult<ArrayList<MessageMod>> response) {
						getlDialog().dismiss();
						listView.onRefreshComplete();
						if (response == null) {
							CustomToast.show("请求失败，请重试");
						} else {
							if (DataResult.RESULT_OK.equals(response.getResCode())) {
								// The total is updated on every successful page, so a changed
								// count on the server moves the end-of-list point.
								totalVal = Integer.parseInt(response.getTotal());
								ArrayList<MessageMod> list = response.getData();
								// An empty page leaves pageIndex unchanged.
								if (list != null && list.size() > 0) {
									listData.addAll(list);
									pageIndex ++;
								}
							} else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
								goToLogin();
							} else {
								CustomToast.show(response.getMsg());
							}
							// Runs for every non-null response, including error codes, and redraws
							// the current list.
							adapter.refresh(listData);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each platform row shows a waiting toast and starts sharing; the popup stays open until
		// cancel or an outside tap.
		switch (v.getId()) {
		case R.id.popup_share_ll_qq:
			CustomToast.show("跳转中，请稍等...");
			share(QQ.NAME);
			break;
		case R.id.popup_share_ll_wechat:
			CustomToast.show("跳转中，请稍等...");
			share(Wechat.NAME);
			break;
		case R.id.popup_share_ll_quan:
			CustomToast.show("跳转中，请稍等...");
			share(WechatMoments.NAME);
			break;
		case R.id.popup_share_iv_cancle:
			pop.dismiss();
			break;
		}
	}

	private void share(String platformName) {
		Platform.ShareParams sp = new ShareParams();
		sp.setShareType(4);
		sp.setTitle("示例物流端");
		sp.setText("公司：" + myrouteMod.getHaulway_companyname() + "\r\n"
				+ "路线：" + myrouteMod.getHaulway_start() + "——"
				+ myrouteMod.getHaulway_end());
		// This link carries the route id and is used both as the share link and as the title link.
		String url = ApiConfig.urlPic + "Share/qybfx.aspx?haulway_id="
				+ myrouteMod.getHaulway_id();
		sp.setUrl(url);
		sp.setTitleUrl(url);
		// May be an empty string if savePic failed.
		sp.setImagePath(sharePath);
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int errorCode,
					Throwable throwable) {
				// Each result is posted to a Handler on the main looper with this activity as its
				// callback, so the toast in handleMessage runs on the UI thread whatever thread
				// the SDK calls back on; 1 is error, 2 is complete, 3 is cancel.
				new Handler(getMainLooper(), RoutedetailActivity.this)
						.sendEmptyMessage(1);
				System.err.println(throwable.getMessage());
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				new Handler(getMainLooper(), RoutedetailActivity.this)
						.sendEmptyMessage(2);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				new Handler(getMainLooper(), RoutedetailActivity.this)
						.sendEmptyMessage(3);
			}
		});
		platform.share(sp);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			CustomToast.show("分享失败");
			break;
		case 2:
			CustomToast.show("分享成功");
			break;
		case 3:
			CustomToast.show("分享取消");
			break;
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	/**
	 * Copies the bundled share.png asset into the root of external storage by decoding it and
	 * re-encoding it as PNG, then returns the copy's absolute path. Any file or stream error is
	 * printed and yields an empty string; the same file is overwritten on each call.
	 */
	private String savePic() {
		String fileName = "share.png";
		File f = new File(Environment.getExternalStorageDirectory(),
				fileName);
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
			InputStream in = getResources().getAssets().open(fileName);
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			// PNG is lossless, so the quality value 100 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
