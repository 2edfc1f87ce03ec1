/*
 * Robolectric tests walk "my orders" from the tabbed list through each detail screen and each
 * state change, 1-1, 1-2, 2-1, 2-2, 2-3 and 3, checking the server's demand_type after every move.
 * A @Before method logs in and keeps the UserMod, whose token order() uses to fetch orders
 * straight from GetOrderList. Detail screens are started either by start(), which passes the order
 * as the "myorderMod" extra, or from the intent that a click recorded. Results are fed back by
 * hand with receiveResult, so the caller's reaction to RESULT_OK can be checked. The list helpers
 * read rows through the adapter rather than the laid-out children, and the local waitForRows adds
 * a 400 ms settle before recounting.
 */
package com.belrimex.logistics.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.MyorderMod;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.ui.ProvincePopupWin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import stubserver.Model;

/** My orders: the list, the detail screens by state and every move up to the receipt. */
public class OrderTest extends AppTest {

	/**
	 * Set before every test; order() needs its token.
	 */
	private UserMod user;

	@Before
	public void loginFirst() throws Exception {
		user = login();
	}

	/** The three tabs list their orders once with their labels, the finished tab pages, 详情 opens by state. */
	@Test
	public void myOrdersListTabsOnceWithPagingAndOpenDetailByState() throws Exception {
		// Ten extra demands of type "3" (ids 301 to 310, company "11") plus the seeded finished
		// orders give the finished tab 13 rows: a page of 10, then 3.
		for (int i = 0; i < 10; i++) {
			Model.Demand d = new Model.Demand();
			d.demand_id = String.valueOf(301 + i);
			d.demand_type = "3";
			d.company_id = "11";
			server.demands.add(d);
		}
		MainActivity main = mainOnOrders(2);
		assertEquals("订单号：202 提货中|订单号：201 待提货", rows(main));
		// the reply for a tab left before it came is dropped
		tap(main, R.id.myorder_tv_ed_unseleted);
		tap(main, R.id.myorder_tv_un_unseleted);
		// Only the reply for the tab now shown may fill the list, so the 待提货 rows must hold at
		// two, unchanged.
		waitForRows(main, 2);
		assertEquals("订单号：202 提货中|订单号：201 待提货", rows(main));
		tap(main, R.id.myorder_tv_ing_unseleted);
		waitForRows(main, 3);
		assertEquals("订单号：205 待收货|订单号：204 在途中|订单号：203 待出发", rows(main));
		tap(main, R.id.myorder_tv_ed_unseleted);
		waitForRows(main, 10);
		pullUp(main.findViewById(R.id.myorder_ptrlv));
		waitForRows(main, 13);
		// After the second page the last two rows are 207 and 206, so the finished tab is ordered
		// by descending id.
		assertTrue(rows(main).endsWith("订单号：207 已完成|订单号：206 已完成"));
		pullUp(main.findViewById(R.id.myorder_ptrlv));
		waitForToast("已加载全部了");
		assertEquals(13, orderCount(main));

		// Row 12 is the last of the 13, and it opens Orderdetail3Activity with a plain start.
		detail(main, 12);
		assertEquals(Orderdetail3Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		tap(main, R.id.myorder_tv_ing_unseleted);
		waitForRows(main, 3);
		// Each entry pairs a class with a request code; -1 is what Robolectric records for a plain
		// startActivity. Row 0 is started for result 223, rows 1 and 2 are not.
		String[] screens = { Orderdetail2Activity.class.getName() + " 223", Orderdetail2Activity.class.getName() + " -1",
				Orderdetail1Activity.class.getName() + " -1" };
		for (int i = 0; i < 3; i++) {
			detail(main, i);
			IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(screens[i], next.intent.getComponent().getClassName() + " " + next.requestCode);
		}
	}

	/** 1-1: 提货 opens the pickup upload; its checks; a good upload moves the order to 1-2 and is kept for next time. */
	@Test
	public void pickupPersonUploadMovesTo12AndIsPrefilledNextTime() throws Exception {
		Orderdetail1Activity detail = start(Orderdetail1Activity.class, order("201"));
		assertEquals("待提货", text(detail, R.id.orderdetail1_tv_state));
		// Goods come from a separate load after setup, so they are awaited before the submit tap.
		waitFor(() -> text(detail, R.id.order_tv_goods).equals("微波炉"));
		tap(detail, R.id.orderdetail1_btn_submit);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(PickeruploadActivity.class.getName(), next.getComponent().getClassName());
		PickeruploadActivity up = Robolectric.buildActivity(PickeruploadActivity.class, next).setup().get();
		// The first upload starts with an empty name, in contrast with the prefill checked at the
		// end.
		assertEquals("", text(up, R.id.pickerupload_et_name));
		// Each row is name, phone, plate and the expected toast; the checks run in field order, so
		// each row breaks exactly one field.
		String[][] refused = { { "", "13700000009", "粤B1", "提货人 不能为空" },
				{ "钱师傅", "1370000", "粤B1", "联系电话 格式不正确" }, { "钱师傅", "13700000009", " ", "车牌号 不能为空" } };
		for (String[] r : refused) {
			fillPicker(up, r[0], r[1], r[2]);
			tap(up, R.id.pickerupload_btn_submit);
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
		}
		// The refused attempts must leave the server state at 1-1.
		assertEquals("1-1", server.demand("201").demand_type);
		fillPicker(up, "钱师傅", "13700000009", "粤B99999");
		tap(up, R.id.pickerupload_btn_submit);
		waitFor(up::isFinishing);
		assertEquals("1-2", server.demand("201").demand_type);
		// Delivering the upload's result back to the detail screen makes it finish, so the list
		// behind it can refresh.
		shadowOf(detail).receiveResult(next, Activity.RESULT_OK, shadowOf(up).getResultIntent());
		assertTrue(detail.isFinishing());

		// A new upload for another demand, 202, gets the last good name, phone and plate.
		PickeruploadActivity again = Robolectric.buildActivity(PickeruploadActivity.class,
				new Intent().putExtra("demand_id", "202")).setup().get();
		assertEquals("钱师傅 13700000009 粤B99999", text(again, R.id.pickerupload_et_name) + " "
				+ text(again, R.id.pickerupload_et_tel) + " " + text(again, R.id.pickerupload_et_license));
	}

	/** 1-2: the pickup person shows; 确认提货 moves to 2-1 and Main shows the 运输中 tab with the order once. */
	@Test
	public void confirmPickupMovesTo21AndMainShowsInTransportTab() throws Exception {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainOnOrders(mc, 2);
		detail(main, 0);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// Row 0 of the 待提货 tab, order 202, is started for result 212.
		assertEquals(212, next.requestCode);
		Orderdetail2Activity detail = Robolectric.buildActivity(Orderdetail2Activity.class, next.intent).setup().get();
		waitFor(() -> text(detail, R.id.orderdetail2_tv_picker).equals("张师傅"));
		assertEquals("提货中 提货人： 13700000001 粤B12345 确认提货", text(detail, R.id.orderdetail2_tv_state) + " "
				+ text(detail, R.id.orderdetail2_tv_labpicker) + " " + text(detail, R.id.orderdetail2_tv_pickertel)
				+ " " + text(detail, R.id.orderdetail2_tv_license) + " " + text(detail, R.id.orderdetail2_btn_submit));
		tap(detail, R.id.orderdetail2_btn_submit);
		waitFor(detail::isFinishing);
		assertEquals("2-1", server.demand("202").demand_type);

		// Main is stopped before the result arrives and restarted after it, the order Android uses
		// when a started screen returns; the reload that the result triggers then runs on resume.
		mc.pause().stop();
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		mc.restart().resume();
		// The moved order now shows as a fourth row on the 运输中 tab, and that tab's selected view
		// is visible.
		waitForRows(main, 4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.myorder_ll_ing_seleted).getVisibility());
		assertEquals("订单号：205 待收货|订单号：204 在途中|订单号：203 待出发|订单号：202 待出发", rows(main));
	}

	/** 2-1: 录入司机信息 opens the driver upload; the upload moves the order to 2-2. */
	@Test
	public void driverUploadMovesTo22() throws Exception {
		Orderdetail1Activity detail = start(Orderdetail1Activity.class, order("203"));
		assertEquals("待出发 录入司机信息", text(detail, R.id.orderdetail1_tv_state) + " "
				+ text(detail, R.id.orderdetail1_btn_submit));
		tap(detail, R.id.orderdetail1_btn_submit);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(DriveruploadActivity.class.getName(), next.getComponent().getClassName());
		DriveruploadActivity up = Robolectric.buildActivity(DriveruploadActivity.class, next).setup().get();
		type(up, R.id.driverupload_et_name, "孙师傅");
		type(up, R.id.driverupload_et_tel, "13700000008");
		type(up, R.id.driverupload_et_license, "粤B88888");
		tap(up, R.id.driverupload_btn_submit);
		waitFor(up::isFinishing);
		assertEquals("2-2", server.demand("203").demand_type);
		// The last driver added on the server is the one just typed.
		assertEquals("孙师傅", server.drivers.get(server.drivers.size() - 1).driver_name);
	}

	/** 2-2: the driver shows; positions list, one is added from the province picker, 到达 moves to 2-3. */
	@Test
	public void positionUpdatesAndArriveMoveTo23() throws Exception {
		Orderdetail2Activity detail = start(Orderdetail2Activity.class, order("204"));
		waitFor(() -> text(detail, R.id.orderdetail2_tv_picker).equals("王师傅"));
		assertEquals("司机信息 更新货物信息", text(detail, R.id.orderdetail2_tv_titlename) + " "
				+ text(detail, R.id.orderdetail2_btn_submit));
		tap(detail, R.id.orderdetail2_btn_submit);
		Intent next = shadowOf(detail).getNextStartedActivity();
		LocationupdateActivity loc = Robolectric.buildActivity(LocationupdateActivity.class, next).setup().get();
		// The existing positions are two rows, and row 0 is read through the adapter.
		waitForRows(list(loc, R.id.locationupdate_ptrlv), 2);
		assertEquals("河南省郑州市金水区", text(row(loc, R.id.locationupdate_ptrlv, 0), R.id.location_item_tv_info));

		type(loc, R.id.locationupdate_et_detail, "人民路1号");
		tap(loc, R.id.locationupdate_btn_update);
		// A detail line alone is refused while no province, city and district is chosen.
		assertEquals("省市区 不能为空", ShadowToast.getTextOfLatestToast());
		tap(loc, R.id.locationupdate_tv_city);
		// ProvincePopupWin keeps its popup in the static pp, so the test reaches it there.
		assertTrue(ProvincePopupWin.pp.isShowing());
		ProvincePopupWin.pp.getContentView().findViewById(R.id.province_btn_ok).performClick();
		// Confirming the picker's default choice fills the city text shown.
		assertEquals("广东省广州市天河区", text(loc, R.id.locationupdate_tv_city));
		tap(loc, R.id.locationupdate_btn_update);
		waitForRows(list(loc, R.id.locationupdate_ptrlv), 3);
		// The new position is first in the list, as city plus detail, and the city field is then
		// cleared for the next entry.
		assertEquals("广东省广州市天河区人民路1号", text(row(loc, R.id.locationupdate_ptrlv, 0), R.id.location_item_tv_info));
		assertEquals("", text(loc, R.id.locationupdate_tv_city));

		tap(loc, R.id.locationupdate_btn_arrive);
		waitFor(loc::isFinishing);
		assertEquals("2-3", server.demand("204").demand_type);
		// As with the pickup, the arrive result makes the detail screen finish.
		shadowOf(detail).receiveResult(next, Activity.RESULT_OK, shadowOf(loc).getResultIntent());
		assertTrue(detail.isFinishing());
	}

	/** 2-3: consignee, time (no future), photos from the album (replace keeps the count, delete shifts), confirm → 3 and Main's 已完成 tab. */
	@Test
	public void receiptWithPhotosMovesTo3AndMainShowsFinishedTab() throws Exception {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainOnOrders(mc, 2);
		tap(main, R.id.myorder_tv_ing_unseleted);
		waitForRows(main, 3);
		detail(main, 0);
		IntentForResult toDetail = shadowOf(main).getNextStartedActivityForResult();
		Orderdetail2Activity detail = Robolectric.buildActivity(Orderdetail2Activity.class, toDetail.intent).setup()
				.get();
		waitFor(() -> text(detail, R.id.orderdetail2_tv_picker).equals("陈师傅"));
		tap(detail, R.id.orderdetail2_btn_submit);
		IntentForResult toUp = shadowOf(detail).getNextStartedActivityForResult();
		ReceiptuploadActivity up = Robolectric.buildActivity(ReceiptuploadActivity.class, toUp.intent).setup().get();
		type(up, R.id.receiptupload_et_name, "周敏");
		type(up, R.id.receiptupload_et_tel, "13922220009");

		// Three photos, then the second one replaced.
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		// The fourth tap goes to slot 1 again, so yellow replaces green: three photos, the second
		// one replaced.
		int[] ivs = { R.id.receiptupload_iv_0, R.id.receiptupload_iv_1, R.id.receiptupload_iv_2,
				R.id.receiptupload_iv_1 };
		for (int i = 0; i < 4; i++) {
			final int iv = ivs[i];
			// before is kept to compare by reference, so the wait ends only when a new bitmap
			// object is set.
			final Bitmap before = bitmap(up, iv);
			tap(up, ivs[i]);
			shadowOf(up.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.photo_btn_album).performClick();
			Intent pick = shadowOf(up).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(colors[i])));
			waitFor(() -> bitmap(up, iv) != before);
		}
		// With three photos the next row of slots shows.
		assertEquals(View.VISIBLE, up.findViewById(R.id.receiptupload_ll_3).getVisibility());
		Bitmap second = bitmap(up, R.id.receiptupload_iv_1);
		// Deleting slot 0 shifts the others down: slot 0 now holds slot 1's bitmap, slot 2 empties
		// and loses its delete button, and the third row hides again.
		tap(up, R.id.receiptupload_iv_0_del);
		assertSame(second, bitmap(up, R.id.receiptupload_iv_0));
		assertEquals(View.GONE, up.findViewById(R.id.receiptupload_iv_2_del).getVisibility());
		assertEquals(View.GONE, up.findViewById(R.id.receiptupload_ll_3).getVisibility());

		tap(up, R.id.receiptupload_tv_time);
		PopupWindow picker = shadowOf(up.getApplication()).getLatestPopupWindow();
		NumberPicker year = (NumberPicker) picker.getContentView().findViewById(R.id.datepicker_np_year);
		int now = Calendar.getInstance().get(Calendar.YEAR);
		// Next year's date is refused as later than now; the same year with the picker's other
		// defaults passes.
		year.setValue(now + 1);
		picker.getContentView().findViewById(R.id.datepicker_btn_ok).performClick();
		tap(up, R.id.receiptupload_btn_receive);
		assertEquals("收货时间 不能晚于现在", ShadowToast.getTextOfLatestToast());
		tap(up, R.id.receiptupload_tv_time);
		year.setValue(now);
		picker.getContentView().findViewById(R.id.datepicker_btn_ok).performClick();
		// With ConfirmReceipt failing, the screen toasts and stays open; clearing failing lets the
		// retry through.
		server.failing.put("ConfirmReceipt", 200);
		tap(up, R.id.receiptupload_btn_receive);
		waitForToast("网络请求失败，请重试");
		assertFalse(up.isFinishing());
		server.failing.clear();
		tap(up, R.id.receiptupload_btn_receive);
		waitFor(up::isFinishing);

		assertEquals("3", server.demand("205").demand_type);
		Model.Receipt r = server.receipt("205");
		// The keys are sorted so that the check rests on the sorted order of keys under
		// "upload/13/", taken as upload order.
		TreeSet<String> uploads = new TreeSet<String>();
		for (String k : server.images.keySet())
			if (k.startsWith("upload/13/"))
				uploads.add(k);
		List<String> u = new ArrayList<String>(uploads);
		// The receipt holds the fourth upload (yellow, now in slot 0) and then the third (blue,
		// shifted to slot 1); green and red were replaced or deleted.
		assertEquals(java.util.Arrays.asList(u.get(3), u.get(2)), java.util.Arrays.asList(r.photos));
		assertEquals("周敏 " + text(up, R.id.receiptupload_tv_time), r.con_name + " " + r.con_time);

		shadowOf(detail).receiveResult(toUp.intent, Activity.RESULT_OK, shadowOf(up).getResultIntent());
		assertTrue(detail.isFinishing());
		mc.pause().stop();
		// The chain unwinds in reverse: the upload's result closes the detail, then the detail's
		// result reaches a stopped Main.
		shadowOf(main).receiveResult(toDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		mc.restart().resume();
		waitForRows(main, 4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.myorder_ll_ed_seleted).getVisibility());
		// Main lands on the 已完成 tab with 205 on the first page.
		assertEquals("订单号：208 已完成|订单号：207 已完成|订单号：206 已完成|订单号：205 已完成", rows(main));

		// a photo taken while the screen was recreated is still uploaded
		ActivityController<ReceiptuploadActivity> again = Robolectric.buildActivity(ReceiptuploadActivity.class,
				toUp.intent).setup();
		// Slot 0 is tapped before counting, so the recreated photo flow adds exactly one stored
		// image.
		tap(again.get(), R.id.receiptupload_iv_0);
		int stored = server.images.size();
		cameraAcrossRecreation(again);
		waitFor(() -> server.images.size() == stored + 1);
	}

	/** 3: the finished order with its consignee and receipt photos. */
	@Test
	public void finishedOrderShowsConsigneeAndReceiptPhotos() throws Exception {
		Orderdetail3Activity detail = start(Orderdetail3Activity.class, order("206"));
		waitFor(() -> text(detail, R.id.orderdetail3_tv_picker).equals("周敏"));
		waitFor(() -> text(detail, R.id.order_tv_goods).equals("电风扇"));
		assertEquals("已完成 13922220001 330102199001011234", text(detail, R.id.orderdetail3_tv_state) + " "
				+ text(detail, R.id.orderdetail3_tv_pickertel) + " " + text(detail, R.id.orderdetail3_tv_license));
		assertEquals("月结 普通增值税发票", text(detail, R.id.order_tv_paytype) + " " + text(detail, R.id.order_tv_tax));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderdetail3_iv_1).getVisibility());
		// The second photo view shows and the third is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.orderdetail3_iv_2).getVisibility());
	}

	/** Tapping an address hands a geo: intent for that point to the map app; blank coordinates are refused. */
	@Test
	public void tapAddressNavigatesWithGeoIntent() throws Exception {
		Orderdetail1Activity detail = start(Orderdetail1Activity.class, order("201"));
		// Each expected value is the geo: prefix for the start or destination coordinates,
		// followed by a ?q= query.
		String[] expected = { "geo:39.904,116.407", "geo:31.23,121.473" };
		int[] address = { R.id.order_tv_saddr, R.id.order_tv_daddr };
		for (int i = 0; i < 2; i++) {
			tap(detail, address[i]);
			Intent next = shadowOf(detail).getNextStartedActivity();
			assertEquals(MapMainActivity.class.getName(), next.getComponent().getClassName());
			MapMainActivity map = Robolectric.buildActivity(MapMainActivity.class, next).setup().get();
			Intent geo = shadowOf(map).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, geo.getAction());
			assertTrue(geo.getDataString(), geo.getDataString().startsWith(expected[i] + "?q="));
			// MapMainActivity only hands on the geo intent and finishes.
			assertTrue(map.isFinishing());
		}
		// A blank latitude on the server reaches the screen through order(), so the tap is refused
		// with a toast and nothing starts.
		server.demand("204").destination_lat = " ";
		Orderdetail2Activity blank = start(Orderdetail2Activity.class, order("204"));
		tap(blank, R.id.order_tv_daddr);
		assertEquals("经纬度有误，不能导航", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(blank).getNextStartedActivity());
	}

	/** Moves the server refuses (stale state) stay on the screen with its message; an expired login goes to Login. */
	@Test
	public void staleStateIsRefusedAndExpiredLoginGoesToLogin() throws Exception {
		// The order is fetched while 202 is still 1-2, and only then is the server moved to 2-1,
		// so the screen's confirm carries a stale state.
		MyorderMod stale = order("202");
		server.demand("202").demand_type = "2-1";
		Orderdetail2Activity detail = start(Orderdetail2Activity.class, stale);
		tap(detail, R.id.orderdetail2_btn_submit);
		waitForToast("订单状态已变化，请刷新");
		assertFalse(detail.isFinishing());
		assertEquals("2-1", server.demand("202").demand_type);

		LocationupdateActivity loc = Robolectric.buildActivity(LocationupdateActivity.class,
				new Intent().putExtra("demand_id", "204")).setup().get();
		// The token expires after the screen is built, so the arrive call is the first request to
		// be refused, and 204 stays at 2-2.
		server.user(PHONE).c_user_token = "expired";
		tap(loc, R.id.locationupdate_btn_arrive);
		Intent next = waitForStarted(loc);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2-2", server.demand("204").demand_type);
	}

	/** The receipt is refused, in this order, without consignee, a good phone, a time or a photo. */
	@Test
	public void receiptChecksRefuseMissingFields() throws Exception {
		ReceiptuploadActivity up = Robolectric.buildActivity(ReceiptuploadActivity.class,
				new Intent().putExtra("demand_id", "205")).setup().get();
		String[][] steps = { { "", "", "收货人姓名 不能为空" }, { "周敏", "1392222", "联系电话 格式不正确" },
				{ "周敏", "13922220009", "收货时间 不能为空" }, { "周敏", "13922220009", "回执单 不能为空" } };
		for (String[] s : steps) {
			type(up, R.id.receiptupload_et_name, s[0]);
			type(up, R.id.receiptupload_et_tel, s[1]);
			// For the last step a time is set by accepting the picker's default, which leaves only
			// the missing photo to refuse.
			if (s[2].startsWith("回执单")) {
				tap(up, R.id.receiptupload_tv_time);
				shadowOf(up.getApplication()).getLatestPopupWindow().getContentView()
						.findViewById(R.id.datepicker_btn_ok).performClick();
			}
			tap(up, R.id.receiptupload_btn_receive);
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("2-3", server.demand("205").demand_type);
	}

	// ---------------------------------------------------------------- helpers

	/** The order as GetOrderList gives it to the list (and the list to the detail screens). */
	private MyorderMod order(String id) throws Exception {
		// Each tab type is tried, but only its first page of 10; an order beyond that is not found
		// and ends in the AssertionError.
		for (String type : new String[] { "1", "2", "3" }) {
			DataResult<ArrayList<MyorderMod>> r = new Gson().fromJson(post("methodname=GetOrderList&usertype=1"
					+ "&pageindex=1&pagesize=10&type=" + type + "&phone=" + PHONE + "&token="
					+ enc(user.getC_user_token())), new TypeToken<DataResult<ArrayList<MyorderMod>>>() {
					}.getType());
			for (MyorderMod m : r.getData())
				if (m.getDemand_id().equals(id))
					return m;
		}
		throw new AssertionError("no order " + id);
	}

	/** Starts a detail screen as MainActivity.gotoOrderDetail does. */
	private static <T extends Activity> T start(Class<T> screen, MyorderMod mod) {
		// The order travels as a Serializable extra under "myorderMod".
		Bundle bundle = new Bundle();
		bundle.putSerializable("myorderMod", mod);
		return Robolectric.buildActivity(screen, new Intent().putExtras(bundle)).setup().get();
	}

	private MainActivity mainOnOrders(int rows) {
		return mainOnOrders(Robolectric.buildActivity(MainActivity.class).setup(), rows);
	}

	/** Main after its start (tab 0 set 100 ms later), then the "我的订单" tab with its first page. */
	private MainActivity mainOnOrders(ActivityController<MainActivity> mc, int rows) {
		MainActivity main = mc.get();
		// Idling 200 ms lets the delayed switch to tab 0 run before the click, so it cannot undo
		// the orders tab.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		((RadioButton) main.findViewById(R.id.main_rb_myorder)).performClick();
		waitForRows(main, rows);
		return main;
	}

	/** Waits for the order rows, then lets any further reply arrive and checks the count still holds (no page shown twice). */
	private static void waitForRows(Activity a, int n) {
		waitForRows(list(a, R.id.myorder_ptrlv), n);
		// end is fixed before the lambda, and the wait idles 400 ms so that any late duplicate
		// reply can land before the recount.
		long end = System.currentTimeMillis() + 400;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(n, orderCount(a));
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int orderCount(Activity a) {
		return dataRows(list(a, R.id.myorder_ptrlv)).getCount();
	}

	private static View row(Activity a, int list, int i) {
		// The row is built by the adapter's getView with no recycled view, so rows not laid out
		// can still be read.
		return dataRows(list(a, list)).getView(i, null, list(a, list));
	}

	/** The rows as "订单号：id label", joined by "|". */
	private static String rows(Activity a) {
		List<String> out = new ArrayList<String>();
		// orderCount is read again on each pass, and each row yields its number text and its state
		// label.
		for (int i = 0; i < orderCount(a); i++) {
			View row = row(a, R.id.myorder_ptrlv, i);
			out.add(text(row, R.id.myorder_item_tv_bidding) + " " + text(row, R.id.myorder_item_tv_state));
		}
		return String.join("|", out);
	}

	/** Taps the row's "详情". */
	private static void detail(Activity a, int i) {
		row(a, R.id.myorder_ptrlv, i).findViewById(R.id.myorder_item_tv_detail).performClick();
	}

	/** Clicks the view of that id and checks that a click listener took it. */
	private static void tap(Activity a, int id) {
		assertTrue(click(a, id));
	}

	private static void fillPicker(Activity a, String name, String tel, String plate) {
		type(a, R.id.pickerupload_et_name, name);
		type(a, R.id.pickerupload_et_tel, tel);
		type(a, R.id.pickerupload_et_license, plate);
	}

	private static Bitmap bitmap(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** A small PNG of one colour in the app's files, as the album hands it back. */
	private static Uri png(int color) throws Exception {
		// Each call writes a 40×40 PNG filled with one colour to a new temp file and returns its
		// file Uri, so successive picks differ in content.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("receipt", ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(f);
		return Uri.fromFile(f);
	}
}
