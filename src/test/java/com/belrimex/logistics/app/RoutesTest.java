/*
 * Robolectric tests drive the app's screens against the test server that the superclass holds: the
 * main tabs, the home list with paging and the city filter, route details for VIP and non-VIP
 * users, my routes with reload and sharing, the picture viewer and the expired-login rule. Each
 * test logs in, builds its activity with buildActivity(...).setup() and then acts through clicks.
 * It then waits on started intents, on toasts or on what the server recorded, such as a route's
 * counts, phone requests and images. The share list is cleared before every test, so the shares
 * one test makes are read from index 0 on.
 */
package com.belrimex.logistics.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrimex.application.BaseApplication;
import com.belrimex.base.DataResult2;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MyrouteMod;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.logistics.fragment.HomeFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** Main screen, home routes, city picker, route details, my routes, sharing, pictures. */
public class RoutesTest extends AppTest {

	@Before
	public void clearShares() {
		// Platform.shared collects each share made; emptying it here lets the share test read
		// entries 0, 1 and 2 in the order it clicked them.
		Platform.shared.clear();
	}

	@Test
	public void mainTabsSwitchFragmentsTitleAndRouteButton() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup().get();
		// tabs, titles and views are indexed alike: tab i shows titles[i] and the view views[i].
		int[] tabs = { R.id.main_rb_home, R.id.main_rb_shipperdemand, R.id.main_rb_mybidding, R.id.main_rb_myorder,
				R.id.main_rb_more };
		String[] titles = { "首页", "货主需求", "我的竞标", "我的订单", "更多" };
		int[] views = { R.id.pickroute_ptrl, R.id.shipperdemand_ptrlv, R.id.mybidding_ptrlv, R.id.myorder_ptrlv,
				R.id.more_tv_name };
		// The home tab is shown at start, so index 0 is the first previous view.
		int prev = 0;
		// Starting away from home and ending on it checks every tab once and leaves the home tab
		// shown for the route button checks that follow.
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(titles[i], text(main, R.id.titlebar_tv_name));
			assertTrue(main.findViewById(views[i]).isShown());
			assertFalse(main.findViewById(views[prev]).isShown());
			// The title bar button shows only on the home tab (i == 0).
			assertEquals(i == 0, main.findViewById(R.id.titlebar_btn_ok).isShown());
			prev = i;
		}
		assertEquals("我的路线", text(main, R.id.titlebar_btn_ok));
		main.findViewById(R.id.titlebar_btn_ok).performClick();
		assertEquals(MyrouteActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
		// A tabIndex extra (as the login screen passes on) opens that tab, 100 ms later.
		for (int i = 1; i < 5; i++) {
			MainActivity tab = Robolectric.buildActivity(MainActivity.class,
					intent(MainActivity.class).putExtra("tabIndex", i)).setup().get();
			// The tab only switches after a delay, so the test waits instead of asserting at once.
			waitForShown(tab, views[i]);
			assertEquals(titles[i], text(tab, R.id.titlebar_tv_name));
			assertFalse(tab.findViewById(R.id.titlebar_btn_ok).isShown());
		}
	}

	@Test
	public void homeListsPagesFiltersByCityAndOpensRoute() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.pickroute_ptrl);
		ListView lv = ptr.getRefreshableView();
		// The first page holds 10 routes; the first pull-up adds the last 2, and a second one only
		// gives the end toast.
		waitForRows(lv, 10);
		// This waits for the announcement's text as well as its view; see waitForShown.
		waitForShown(main, R.id.tv_home_ann);
		assertEquals(server.announcement, text(main, R.id.tv_home_ann).trim());
		pullUp(ptr);
		waitForRows(lv, 12);
		pullUp(ptr);
		waitForToast("已加载全部了");
		assertEquals(12, dataRows(lv).getCount());

		pickCity(main, R.id.home_ll_start, HomeFragment.TAG_START, "北京", R.id.tv_home_start);
		pickCity(main, R.id.home_ll_end, HomeFragment.TAG_END, "上海", R.id.tv_home_end);
		// The search filters by both picked cities, and a single route matches.
		main.findViewById(R.id.layout_home_search).performClick();
		waitForRows(lv, 1);
		// List positions count header views, so the first route sits at the header count, for
		// example at 1 with one header.
		int pos = lv.getHeaderViewsCount();
		View row = lv.getAdapter().getView(pos, null, lv);
		assertEquals("北京——上海", text(row, R.id.myroute_item_tv_fromto));

		lv.performItemClick(row, pos, pos);
		Intent detail = waitForStarted(main);
		assertEquals(PickroutedetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("601", ((MyrouteMod) detail.getSerializableExtra("myrouteMod")).getHaulway_id());
		// After the detail opens, the server holds route 601 at 16 views and 3 calls; the call
		// below raises only the call count, to 4.
		waitForCount("601", 16, 3);

		row.findViewById(R.id.myroute_item_tv_call).performClick();
		Intent dial = waitForStarted(main);
		// Either the dial or the call action is accepted from the list row's button.
		assertTrue(Intent.ACTION_DIAL.equals(dial.getAction()) || Intent.ACTION_CALL.equals(dial.getAction()));
		assertEquals("tel:13800000001", dial.getDataString());
		waitForCount("601", 16, 4);
	}

	@Test
	public void routeDetailFromHomeShowsRouteAndVipPhoneMessagesCallsAndSendsPhone() throws Exception {
		login();
		PickroutedetailActivity d = Robolectric.buildActivity(PickroutedetailActivity.class,
				routeIntent(PickroutedetailActivity.class, "601")).setup().get();
		// The screen gets the route as the intent carries it, built by routeIntent.
		assertEquals("北京——上海", text(d, R.id.tv_orddetail_path));
		assertEquals("顺达物流有限公司", text(d, R.id.tv_orddetail_companyname));
		// The five fields are joined by spaces so that one assertion checks them all: weight 30,
		// cube 80, address, contact and view count 15.
		assertEquals("30 80 北京市朝阳区建国路88号 李强 15", text(d, R.id.tv_orddetail_weight) + " "
				+ text(d, R.id.tv_orddetail_cube) + " " + text(d, R.id.tv_orddetail_addr) + " "
				+ text(d, R.id.tv_orddetail_contact) + " " + text(d, R.id.tv_orddetail_times));
		for (int id : new int[] { R.id.iv_orderdet_pic1, R.id.iv_orderdet_pic2, R.id.iv_orderdet_pic3 })
			assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
		assertEquals("13800000001", text(d, R.id.tv_orddetail_phone));
		assertEquals("联系他(3次)", text(d, R.id.tv_orddetail_call));
		// Messages page by 5: 5, 10, 12, then the end.
		com.belrimex.pullrefresh.PullToRefreshListView msgs = (com.belrimex.pullrefresh.PullToRefreshListView) d
				.findViewById(R.id.lv_orddetail_msg);
		ListView lv = msgs.getRefreshableView();
		waitForRows(lv, 5);
		assertTrue(d.findViewById(R.id.ll_orddetail_msg).isShown());
		pullUp(msgs);
		waitForRows(lv, 10);
		pullUp(msgs);
		waitForRows(lv, 12);
		pullUp(msgs);
		waitForToast("已加载全部了");

		d.findViewById(R.id.ll_orddetail_call).performClick();
		Intent dial = waitForStarted(d);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		// The label rises from 3 to 4 after the call, and the server count matches.
		waitForText(d.getWindow().getDecorView(), R.id.tv_orddetail_call, "联系他(4次)");
		assertEquals(4, server.route("601").haulway_tel_total);

		// The message button sends the user's phone to the server, which records one request
		// holding the logged-in phone and the route's phone.
		d.findViewById(R.id.btn_orddetail_msg).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.phoneRequests.size() == 1;
			}
		});
		assertEquals(PHONE + " 13800000001", server.phoneRequests.get(0).phone + " "
				+ server.phoneRequests.get(0).link_phone);

		// A non-VIP user sees the masked number and no messages.
		login("13800000002", PASSWORD);
		PickroutedetailActivity n = Robolectric.buildActivity(PickroutedetailActivity.class,
				routeIntent(PickroutedetailActivity.class, "601")).setup().get();
		assertEquals("*********** (成为会员可查看)", text(n, R.id.tv_orddetail_phone));
		// The sleep and the idle let any answer that has come in reach the screen before the
		// hidden message area and the empty list are checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(n.findViewById(R.id.ll_orddetail_msg).isShown());
		assertEquals(0, dataRows(((com.belrimex.pullrefresh.PullToRefreshListView) n.findViewById(R.id.lv_orddetail_msg))
				.getRefreshableView()).getCount());
	}

	@Test
	public void myRoutesOpenDetailWithMessagesAndShare() throws Exception {
		login();
		MyrouteActivity my = Robolectric.buildActivity(MyrouteActivity.class, intent(MyrouteActivity.class)).setup()
				.get();
		ListView routes = ((PullToRefreshListView) my.findViewById(R.id.myroute_ptrlv)).getRefreshableView();
		// The user has 3 routes.
		waitForRows(routes, 3);
		// A row bound again to a route without photos shows the placeholder, not the last company's photo.
		final View recycled = dataRows(routes).getView(2, null, routes);
		final ImageView head = (ImageView) recycled.findViewById(R.id.myroute_item_iv_head);
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.pic_default);
		// The server's route 603 now has no photos, so after the reload the row rebinds without
		// one.
		server.route("603").List_photo = new String[0];
		PullToRefreshListView ptr = (PullToRefreshListView) my.findViewById(R.id.myroute_ptrlv);
		pullDown(ptr);
		waitForRows(routes, 3);
		// Passing the same view as convertView binds it again, which must put pic_default back.
		dataRows(routes).getView(0, recycled, routes);
		assertEquals(R.drawable.pic_default, shadowOf(head.getDrawable()).getCreatedFromResId());
		// A reload that fails leaves the list empty, not out of step with its rows.
		server.failing.put("GetMyHaulwayList", 500);
		pullDown(ptr);
		waitForToast("请求失败，请重试");
		shadowOf(Looper.getMainLooper()).idle();
		// The data row count is the total minus header and footer views, and must be 0.
		assertEquals(0, routes.getCount() - routes.getHeaderViewsCount() - routes.getFooterViewsCount());
		// Clearing failing lets the next reload succeed with the 3 routes.
		server.failing.clear();
		pullDown(ptr);
		waitForRows(routes, 3);
		// Adding 2 to the header count gives the third route.
		int pos = routes.getHeaderViewsCount() + 2;
		routes.performItemClick(routes.getAdapter().getView(pos, null, routes), pos, pos);
		// Robolectric records started activities without launching them, so the detail is built
		// from the recorded intent.
		RoutedetailActivity d = Robolectric.buildActivity(RoutedetailActivity.class, waitForStarted(my)).setup().get();
		// The eight fields are joined by "|" so that one assertion checks them all.
		assertEquals("审核成功|北京——上海|浏览次数：15|电话次数：3|顺达物流有限公司|北京市朝阳区建国路88号|李强|13800000001",
				text(d, R.id.routedetail_item_tv_state) + "|" + text(d, R.id.routedetail_item_tv_fromto) + "|"
						+ text(d, R.id.routedetail_item_tv_scan) + "|"
						+ text(d, R.id.routedetail_item_tv_tel) + "|" + text(d, R.id.routedetail_item_tv_companyname)
						+ "|" + text(d, R.id.routedetail_item_tv_address) + "|"
						+ text(d, R.id.routedetail_item_tv_contacts) + "|" + text(d, R.id.routedetail_item_tv_phote));
		ptr = (PullToRefreshListView) d.findViewById(R.id.routedetail_ptrlv);
		// Messages here page by 10: 10, then 12, then the end toast.
		waitForRows(ptr.getRefreshableView(), 10);
		pullUp(ptr);
		waitForRows(ptr.getRefreshableView(), 12);
		pullUp(ptr);
		waitForToast("已加载全部了");

		// The title bar icon opens the share popup.
		d.findViewById(R.id.titlebar_iv_ok).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		int[] ids = { R.id.popup_share_ll_qq, R.id.popup_share_ll_wechat, R.id.popup_share_ll_quan };
		String[] names = { QQ.NAME, Wechat.NAME, WechatMoments.NAME };
		for (int i = 0; i < 3; i++) {
			// Resetting the toasts makes each wait match the toast of this click, not the one
			// before.
			ShadowToast.reset();
			pop.getContentView().findViewById(ids[i]).performClick();
			waitForToast("分享成功");
			HashMap<String, Object> shared = Platform.shared.get(i);
			assertEquals(names[i], shared.get("platform"));
			assertEquals("公司：顺达物流有限公司\r\n路线：北京——上海", shared.get("text"));
			// The share link is ApiConfig.urlPic plus the share page with the route id 601.
			assertEquals(ApiConfig.urlPic + "Share/qybfx.aspx?haulway_id=601", shared.get("url"));
			// The image to share must be a file that exists.
			assertTrue(new File((String) shared.get("imagePath")).isFile());
		}
	}

	@Test
	public void pictureViewerOpensSavesOnLongPressAndClosesOnTap() throws Exception {
		login();
		PickroutedetailActivity d = Robolectric.buildActivity(PickroutedetailActivity.class,
				routeIntent(PickroutedetailActivity.class, "601")).setup().get();
		d.findViewById(R.id.iv_orderdet_pic1).performClick();
		Dialog pic = ShadowDialog.getLatestDialog();
		assertTrue(pic.isShowing());
		View image = pic.findViewById(R.id.iv_picshow), download = pic.findViewById(R.id.btn_download);
		// The download button starts hidden and appears only after a long press.
		assertFalse(download.isShown());
		image.performLongClick();
		assertTrue(download.isShown());
		image.performClick(); // with the button shown, a tap only hides it
		assertFalse(download.isShown());
		assertTrue(pic.isShowing());
		// The button has to be shown again before it can be clicked.
		image.performLongClick();
		download.performClick();
		// The image is saved under CACHE_SAVE_IMG_PATH with the file name from its server path,
		// img/blue.png.
		File saved = new File(ApiConfig.CACHE_SAVE_IMG_PATH, "blue.png");
		waitForToast("图片已保存到" + saved.getAbsolutePath());
		// The saved file must hold exactly the server's bytes.
		assertArrayEquals(server.images.get("img/blue.png"), Files.readAllBytes(saved.toPath()));
		// With the button hidden, a tap closes the viewer.
		image.performClick();
		assertFalse(pic.isShowing());
	}

	/** Rules of the main screen: onResume refreshes the VIP flag; an expired login goes back to Login. */
	@Test
	public void mainRefreshesVipFlagAndSendsExpiredLoginToLogin() throws Exception {
		// User 13800000002 logs in as non-VIP; the server then marks the user VIP, so only a
		// refresh can set BaseApplication.isVip.
		login("13800000002", PASSWORD);
		server.user("13800000002").c_user_vip = "1";
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class))
				.setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BaseApplication.isVip;
			}
		});
		// A new token on the server makes the app's stored token stale, as a login elsewhere
		// would.
		server.user("13800000002").c_user_token = "elsewhere";
		// Pausing and resuming runs onResume again, which checks the token and sends the user to
		// Login.
		c.pause().resume();
		Intent next = waitForStarted(c.get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLoginOut", false));
		assertFalse(LocalData.getInstance().getUserMod().isLogin());
		assertTrue(ShadowToast.showedToast("登录凭证失效，请重新登录"));
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The intent the home list builds for a tapped route, with the route as the server lists it. */
	private static Intent routeIntent(Class<?> screen, String id) throws Exception {
		// The request uses the stored user's token and phone, with empty start and end.
		UserMod u = LocalData.getInstance().getUserMod();
		// One page of 50 covers the 12 routes that the home list pages through, so any listed id
		// is found.
		DataResult2<ArrayList<MyrouteMod>> r = new Gson().fromJson(post("methodname=GetHaulwayListWL&token="
				+ u.getC_user_token() + "&phone=" + u.getC_user_phone() + "&pageindex=1&pagesize=50&start=&end="),
				new TypeToken<DataResult2<ArrayList<MyrouteMod>>>() {
				}.getType());
		for (MyrouteMod m : r.getData())
			if (m.getHaulway_id().equals(id))
				return intent(screen).putExtra("myrouteMod", m);
		// An id that is not listed fails the test here instead of passing a null route.
		throw new AssertionError("no route " + id);
	}

	/** Taps a city field, picks the city in CityActivity and hands its answer back to Main. */
	private static void pickCity(MainActivity main, int field, int request, String city, int shownIn) {
		main.findViewById(field).performClick();
		// Robolectric records the result request, so the intent and the request code can be
		// checked and reused.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(request, pick.requestCode);
		CityActivity c = Robolectric.buildActivity(CityActivity.class, pick.intent).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.city_lv);
		// The city's index in adapters_cities is taken as its row in city_lv.
		int pos = Arrays.asList(c.getResources().getStringArray(R.array.adapters_cities)).indexOf(city);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// A pick finishes CityActivity.
		assertTrue(c.isFinishing());
		// Robolectric does not return results by itself, so the picker's result code and intent
		// are handed to Main by hand.
		shadowOf(main).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(city, text(main, shownIn));
	}

	private static void waitForShown(final Activity a, final int id) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				// For the announcement view, a visible but empty text does not count, so callers
				// only go on once the text has arrived.
				return v != null && v.isShown() && (id != R.id.tv_home_ann || text(a, id).length() > 0);
			}
		});
	}

	/** Waits until the server holds these browse and call counts for the route. */
	private void waitForCount(final String id, final int browse, final int tel) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both counts must match at the same poll.
				return server.route(id).haulway_browse_total == browse && server.route(id).haulway_tel_total == tel;
			}
		});
	}
}
