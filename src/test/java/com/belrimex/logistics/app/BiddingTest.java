/*
 * Drives the main screen's shipper-demand and my-bids tabs, and the screens they open, against the
 * in-JVM server replacement, which the base class resets to its seed before each test. Most tests
 * log in straight through the server, build MainActivity fully set up, switch to a tab and wait
 * for its rows. They then click rows and buttons and follow each started intent by building the
 * named activity themselves, since Robolectric only records the start. Replies arrive only while
 * the looper is driven, so every check on fetched data sits behind a waitFor helper. Tests also
 * edit server state mid-run (review state, tokens, failing methods, extra bids) to steer which
 * branch the app takes.
 */
package com.belrimex.logistics.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belrimex.logistics.bean.MybiddingMod;
import com.belrimex.logistics.bean.ShipperdemandMod;
import com.belrimex.logistics.fragment.ShipperdemandFragment;
import com.belrimex.ui.ProvincePopupWin;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.Model;

/** Shipper demands, demand detail, the quote flow, quotation, profile completion, my bids, bid detail. */
public class BiddingTest extends AppTest {

	/**
	 * Set by openTab and kept so a test can fetch Main again or pause and resume it to make the
	 * open tab reload; null until openTab has run in that test.
	 */
	private ActivityController<MainActivity> mainCtl;

	/** Main as after a login, with the tab of that radio button opened; answers the tab's list. */
	private ListView openTab(int radio, int list) throws Exception {
		// setup() creates, starts and resumes Main, so its tabs exist before the radio click; the
		// login done earlier is what lets Main open as a logged-in user.
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainCtl.get();
		click(main, radio);
		// The id names the pull-to-refresh wrapper, but rows live in its inner ListView; tests
		// that pull look the wrapper up again by the same id, because pullUp needs the wrapper's
		// listener field.
		return ((PullToRefreshListView) main.findViewById(list)).getRefreshableView();
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row from the data adapter with no view to recycle, so index 0 is the
		// first data row and the refresh list's header rows never count; the row is not attached
		// to the list.
		return dataRows(lv).getView(i, null, lv);
	}

	/** Lets the looper run for a while, so a late reply would have arrived. */
	private static void settle() {
		// The deadline is fixed once, outside the callable, so the condition only compares clocks
		// while waitFor keeps idling the looper; 1500 ms stays well inside waitFor's 15 s limit.
		final long end = System.currentTimeMillis() + 1500;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Types a price until the service charge (computed once the user's company_per is in) reads cprice. */
	private static void typePrice(final Activity a, final int et, final String price, final int tv, final String cprice) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Retyping on every poll matters: the charge is recomputed from the text, and
				// company_per may arrive from the server after the first typing, which would leave
				// a stale or empty charge.
				type(a, et, price);
				return cprice.equals(text(a, tv));
			}
		});
	}

	/** Waits for the shown tip that a colleague with this phone has already quoted. */
	private static void waitForTip(final String tel) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the newest dialog is checked; the message view is null-checked because a
				// dialog of another layout lacks it and text() would then fail on a null view.
				Dialog tip = ShadowDialog.getLatestDialog();
				return tip != null && tip.isShowing() && tip.findViewById(R.id.balert_tv_message) != null
						&& text(tip.getWindow().getDecorView(), R.id.balert_tv_message).contains(tel);
			}
		});
	}

	private static void waitForBidsTab(final MainActivity main) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The switch to the bids tab is seen through the radio's checked state, which Main
				// sets once it handles the quote result.
				return ((RadioButton) main.findViewById(R.id.main_rb_mybidding)).isChecked();
			}
		});
	}

	/** Waits for the first tick of the countdown of demand 101 (it ends 45 minutes after the seed load). */
	private static void assertCountdownFrom45Minutes(final View root, final int minutes) {
		// The minutes view stays empty until the first tick, and parseInt on an empty string would
		// throw.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root, minutes).length() > 0;
			}
		});
		// Demand 101 ends 45 minutes after the seed load, so the first tick shows at most 44 whole
		// minutes; accepting down to 40 leaves room for the time already spent in the test.
		int min = Integer.parseInt(text(root, minutes));
		assertTrue(min >= 40 && min <= 44);
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// Checks the started intent targets the expected class before building it, so a wrong
		// route fails here instead of later as a missing extra or cast error.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	private void setState(String state) {
		// Edits the seeded user in place on the server; requests made after this see the new
		// review state without any reload.
		server.user(PHONE).review_state = state;
	}

	/** The demands tab pages by ten, stops at the end, and counts down a demand ending within the hour. */
	@Test
	public void demandsTabPagesAndCountsDownTheLastHour() throws Exception {
		// Caches the user locally and as LastLogin, as the app does after a good login, so Main
		// opens without the login screen.
		login();
		ListView lv = openTab(R.id.main_rb_shipperdemand, R.id.shipperdemand_ptrlv);
		// The first page holds ten rows; one pull up adds the remaining three (13), and a second
		// pull finds nothing and toasts instead of adding rows.
		waitForRows(lv, 10);
		View first = row(lv, 0);
		assertEquals("货物名称：冰箱", text(first, R.id.shipperdemand_item_tv_goods));
		assertEquals("货主：华联商贸", text(first, R.id.shipperdemand_item_tv_shipper));
		// Only row 0 (demand 101) ends within the hour, so only its timer block is visible.
		assertEquals(View.VISIBLE, first.findViewById(R.id.shipperdemand_item_ll_timer).getVisibility());
		assertCountdownFrom45Minutes(first, R.id.shipperdemand_item_tv_min);
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.shipperdemand_item_ll_timer).getVisibility());
		View ptr = mainCtl.get().findViewById(R.id.shipperdemand_ptrlv);
		pullUp(ptr);
		waitForRows(lv, 13);
		assertEquals("货物名称：石材", text(row(lv, 12), R.id.shipperdemand_item_tv_goods));
		pullUp(ptr);
		waitForToast("已加载全部了");
		// The count stays 13 after the end-of-data toast, so the empty page neither cleared nor
		// duplicated rows.
		assertEquals(13, dataRows(lv).getCount());

		// A row whose countdown has run out counts again when it shows a demand ending within the
		// hour, and hides the timer for a demand already ended.
		final View recycled = row(lv, 1);
		// The detail view carries the row's model as its tag; editing that object and calling
		// getView with the same view imitates list recycling with new data.
		ShipperdemandMod m = (ShipperdemandMod) recycled.findViewById(R.id.shipperdemand_item_tv_detail).getTag();
		// Ending in 2 s starts this row's countdown; the two settles (about 3 s) let it run out,
		// so the binds below work on a row whose timer already finished.
		m.setDemand_endtime(endingIn(2));
		dataRows(lv).getView(1, recycled, lv);
		settle();
		settle();
		m.setDemand_endtime(endingIn(1800));
		dataRows(lv).getView(1, recycled, lv);
		// 1800 s is 30 minutes, so the first tick shows 29 whole minutes left.
		waitForText(recycled, R.id.shipperdemand_item_tv_min, "29");
		// An end 60 s in the past must hide the timer block rather than count.
		m.setDemand_endtime(endingIn(-60));
		dataRows(lv).getView(1, recycled, lv);
		assertEquals(View.GONE, recycled.findViewById(R.id.shipperdemand_item_ll_timer).getVisibility());
	}

	/** The end time, as the server writes it, of a demand ending in that many seconds. */
	private static String endingIn(int seconds) {
		// seconds * 1000L keeps the product in long; TIME_DIFFERENCE is taken off so the written
		// time lines up with the fragment's own countdown reckoning, e.g. endingIn(1800) formats
		// now + 1,800,000 ms − TIME_DIFFERENCE.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(
				new Date(System.currentTimeMillis() + seconds * 1000L - ShipperdemandFragment.TIME_DIFFERENCE));
	}

	/** The detail opened from a row shows the demand, its photos and countdown; 联系货主 dials the shipper. */
	@Test
	public void demandDetailShowsTheDemandAndDialsTheShipper() throws Exception {
		login();
		ListView lv = openTab(R.id.main_rb_shipperdemand, R.id.shipperdemand_ptrlv);
		waitForRows(lv, 10);
		// Main only records the started intent; start() checks it names the detail screen and
		// builds that screen.
		click(row(lv, 0), R.id.shipperdemand_item_tv_detail);
		DemanddetailActivity d = start(DemanddetailActivity.class, waitForStarted(mainCtl.get()));
		// The fields fill from a server reply, so waiting on the goods text makes the following
		// plain asserts safe.
		waitForText(decor(d), R.id.order_tv_goods, "冰箱");
		assertEquals("101", text(d, R.id.order_tv_bidding));
		assertEquals("华联商贸有限公司", text(d, R.id.order_tv_company));
		assertEquals("王经理", text(d, R.id.order_tv_shipper));
		assertEquals("13900000001", text(d, R.id.order_tv_tel));
		assertEquals("普通货物", text(d, R.id.order_tv_state));
		assertEquals("12吨", text(d, R.id.order_tv_weight));
		assertEquals("月结", text(d, R.id.order_tv_paytype));
		assertEquals("普通增值税发票", text(d, R.id.order_tv_tax));
		assertEquals("是", text(d, R.id.order_tv_ptdjk));
		assertEquals("轻拿轻放", text(d, R.id.order_tv_remark));
		// Demand 101 has a single photo: the first slot shows, the second stays gone, and the
		// drawable appears only once the image load completes.
		final ImageView photo = (ImageView) d.findViewById(R.id.order_iv_1);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.order_iv_2).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() != null;
			}
		});
		assertEquals(View.VISIBLE, d.findViewById(R.id.shipperdemand_ll_timer).getVisibility());
		assertCountdownFrom45Minutes(decor(d), R.id.demanddetail_tv_min);
		// ACTION_DIAL with a tel: URI only opens the dialer on the shipper's number; nothing is
		// called.
		click(d, R.id.demanddetail_btn_contact);
		Intent dial = waitForStarted(d);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getData().toString());
	}

	/** Quoting from the list: own bid → bid detail, a colleague's → tip, else quotation; after a quote, tab 我的竞标. */
	@Test
	public void quoteFromTheListGoesByTheExistingBid() throws Exception {
		login();
		ListView lv = openTab(R.id.main_rb_shipperdemand, R.id.shipperdemand_ptrlv);
		MainActivity main = mainCtl.get();
		waitForRows(lv, 10);
		// Rows map to seeded demands: row 2 (103) already has the user's own bid, row 3 has a
		// colleague's from 13800000002, and row 0 (101) has none.
		click(row(lv, 2), R.id.shipperdemand_item_btn_quote);
		assertEquals("103", start(BiddingdetailActivity.class, waitForStarted(main)).getIntent().getStringExtra("demand_id"));
		click(row(lv, 3), R.id.shipperdemand_item_btn_quote);
		waitForTip("13800000002");
		click(row(lv, 0), R.id.shipperdemand_item_btn_quote);
		Intent quote = waitForStarted(main);
		assertEquals(QuotationActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals("101", ((ShipperdemandMod) quote.getSerializableExtra("shipperdemandMod")).getDemand_id());
		// Hands the quotation's OK result back to Main as if that screen had finished; Main
		// answers by switching to the bids tab.
		shadowOf(main).receiveResult(quote, Activity.RESULT_OK, quote);
		waitForBidsTab(main);
		assertEquals("我的竞标", text(main, R.id.titlebar_tv_name));
	}

	/** Quoting from the detail: the same routes, the detail closes after its own bid or a quote, Main shows 我的竞标. */
	@Test
	public void quoteFromTheDetailGoesByTheExistingBid() throws Exception {
		login();
		ListView lv = openTab(R.id.main_rb_shipperdemand, R.id.shipperdemand_ptrlv);
		MainActivity main = mainCtl.get();
		waitForRows(lv, 10);
		click(row(lv, 3), R.id.shipperdemand_item_tv_detail);
		DemanddetailActivity d = start(DemanddetailActivity.class, waitForStarted(main));
		click(d, R.id.demanddetail_btn_quote);
		waitForTip("13800000002");
		click(row(lv, 2), R.id.shipperdemand_item_tv_detail);
		d = start(DemanddetailActivity.class, waitForStarted(main));
		click(d, R.id.demanddetail_btn_quote);
		// The own-bid route opens the bid detail for 103 and finishes the demand detail.
		assertEquals("103", start(BiddingdetailActivity.class, waitForStarted(d)).getIntent().getStringExtra("demand_id"));
		assertTrue(d.isFinishing());
		click(row(lv, 0), R.id.shipperdemand_item_tv_detail);
		Intent detail = waitForStarted(main);
		d = start(DemanddetailActivity.class, detail);
		click(d, R.id.demanddetail_btn_quote);
		Intent quote = waitForStarted(d);
		assertEquals(QuotationActivity.class.getName(), quote.getComponent().getClassName());
		// The detail relays the quotation's OK as its own result and closes; that relayed intent,
		// not the quotation's, is what Main then receives.
		shadowOf(d).receiveResult(quote, Activity.RESULT_OK, quote);
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		waitForBidsTab(main);
	}

	/** The quote waits for the review: "-1" opens profile completion, "2" and "3" only tell why (list and detail). */
	@Test
	public void quoteNeedsAnApprovedProfile() throws Exception {
		login();
		ListView lv = openTab(R.id.main_rb_shipperdemand, R.id.shipperdemand_ptrlv);
		MainActivity main = mainCtl.get();
		waitForRows(lv, 10);
		// The same button view is clicked after each state change; the list is not rebuilt, so
		// each click reflects the server's current review state.
		View quote = row(lv, 0).findViewById(R.id.shipperdemand_item_btn_quote);
		setState("-1");
		quote.performClick();
		waitForToast("完善资料后才能报价");
		start(InfoperfectActivity.class, waitForStarted(main));
		setState("2");
		quote.performClick();
		waitForToast("资料审核中");
		setState("3");
		quote.performClick();
		waitForToast("资料审核失败，请联系客服");
		// States 2 and 3 only toast: nothing was started after the profile-completion screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		click(row(lv, 0), R.id.shipperdemand_item_tv_detail);
		DemanddetailActivity d = start(DemanddetailActivity.class, waitForStarted(main));
		setState("-1");
		// Clears earlier toasts so the repeated toast wait below cannot pass on the one already
		// shown from the list.
		ShadowToast.reset();
		click(d, R.id.demanddetail_btn_quote);
		waitForToast("完善资料后才能报价");
		start(InfoperfectActivity.class, waitForStarted(d));
	}

	/** The service charge is company_per of the price rounded up to tens; the quote creates the bid. */
	@Test
	public void quotationShowsTheChargeAndCreatesTheBid() throws Exception {
		login();
		ListView lv = openTab(R.id.main_rb_shipperdemand, R.id.shipperdemand_ptrlv);
		waitForRows(lv, 10);
		click(row(lv, 0), R.id.shipperdemand_item_btn_quote);
		QuotationActivity q = start(QuotationActivity.class, waitForStarted(mainCtl.get()));
		assertEquals("冰箱", text(q, R.id.quotation_tv_goods));
		// Both values fit a 5% rate rounded up to tens: 1200 gives 60 exactly, 1234 gives 61.7,
		// shown as 70.
		typePrice(q, R.id.quotation_et_price, "1200", R.id.quotation_tv_cprice, "60");
		typePrice(q, R.id.quotation_et_price, "1234", R.id.quotation_tv_cprice, "70");
		click(q, R.id.quotation_btn_submit);
		waitForToast("报价成功");
		// The new bid is the last one appended; c_user_id "1" is the seeded login user.
		Model.Bid bid = server.bids.get(server.bids.size() - 1);
		assertEquals("101", bid.demand_id);
		assertEquals("1234", bid.com_price);
		assertEquals("70", bid.com_serviceprice);
		assertEquals("1", bid.c_user_id);
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
	}

	/** An empty price is refused on the screen; when a colleague has quoted meanwhile the server refuses and the screen stays. */
	@Test
	public void quotationRefusals() throws Exception {
		login();
		ListView lv = openTab(R.id.main_rb_shipperdemand, R.id.shipperdemand_ptrlv);
		waitForRows(lv, 10);
		click(row(lv, 0), R.id.shipperdemand_item_btn_quote);
		QuotationActivity q = start(QuotationActivity.class, waitForStarted(mainCtl.get()));
		click(q, R.id.quotation_btn_submit);
		waitForToast("请输入竞标价格");
		// A colleague's bid (another user, company 11) on demand 101 goes straight into server
		// state after the screen opened, so only the server can refuse the submit.
		Model.Bid colleague = new Model.Bid();
		colleague.com_id = "900";
		colleague.demand_id = "101";
		colleague.c_user_id = "2";
		colleague.company_id = "11";
		colleague.com_price = "900";
		server.bids.add(colleague);
		int before = server.bids.size();
		typePrice(q, R.id.quotation_et_price, "800", R.id.quotation_tv_cprice, "40");
		click(q, R.id.quotation_btn_submit);
		waitForToast("贵公司已对该需求报价");
		assertEquals(before, server.bids.size());
		assertTrue(!q.isFinishing());
		// Puts AddCompetition in the server's failing map with code 200; the app shows its
		// network-failure toast and the screen stays open.
		server.failing.put("AddCompetition", 200);
		click(q, R.id.quotation_btn_submit);
		waitForToast("网络请求失败，请重试");
		assertTrue(!q.isFinishing());
	}

	/** Address picker, eight album photos uploaded and shown, delete mark, missing photo named, submit → "2". */
	@Test
	public void profileCompletionUploadsThePapers() throws Exception {
		setState("-1");
		login();
		ActivityController<InfoperfectActivity> ctl = Robolectric.buildActivity(InfoperfectActivity.class).setup();
		final InfoperfectActivity a = ctl.get();
		click(a, R.id.infoperfect_tv_address);
		// The address click leaves ProvincePopupWin.pp as the shown popup; confirming its
		// preselected region fills the address line.
		ProvincePopupWin.pp.getContentView().findViewById(R.id.province_btn_ok).performClick();
		assertEquals("广东省广州市天河区", text(a, R.id.infoperfect_tv_address));
		type(a, R.id.infoperfect_et_address, "天河路1号");
		((EditText) a.findViewById(R.id.infoperfect_et_address)).getText().delete(0, 3);
		// Deleting the first three characters leaves only "1号", so the text field holds just the
		// typed street, not the picked region.
		assertEquals("1号", text(a, R.id.infoperfect_et_address));
		type(a, R.id.infoperfect_et_address, "天河路1号");
		click(a, R.id.infoperfect_et_submit);
		// With no photo picked, submit names the first missing one, the shop-front photo.
		waitForToast("公司门头照 不能为空");

		// One 64×64 PNG in the cache dir serves for every slot.
		File png = new File(a.getCacheDir(), "paper.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		int[] slots = { R.id.infoperfect_iv_company, R.id.infoperfect_iv_photo_front, R.id.infoperfect_iv_photo_back,
				R.id.infoperfect_iv_yyzz, R.id.infoperfect_iv_dlxkz, R.id.infoperfect_iv_swdjz,
				R.id.infoperfect_iv_zzjgdmz, R.id.infoperfect_iv_bxd };
		int[] dels = { R.id.infoperfect_iv_company_del, R.id.infoperfect_iv_photo_front_del,
				R.id.infoperfect_iv_photo_back_del, R.id.infoperfect_iv_yyzz_del, R.id.infoperfect_iv_dlxkz_del,
				R.id.infoperfect_iv_swdjz_del, R.id.infoperfect_iv_zzjgdmz_del, R.id.infoperfect_iv_bxd_del };
		// For each slot: tap it to open the photo popup, answer the album choice, then wait for
		// the delete mark, which shows only after the upload reply.
		for (int i = 0; i < 8; i++) {
			click(a, slots[i]);
			final View del = a.findViewById(dels[i]);
			pickAlbumPhoto(a, png);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return del.getVisibility() == View.VISIBLE;
				}
			});
			assertTrue(showsPhoto(a, slots[i]));
		}
		// The seed already holds three images, so eight uploads bring the store to eleven.
		assertEquals(8, server.images.size() - 3);
		// Deleting the license slot hides its mark and brings back the placeholder, so submit
		// names that slot again.
		click(a, dels[3]);
		assertEquals(View.GONE, a.findViewById(dels[3]).getVisibility());
		assertTrue(!showsPhoto(a, slots[3]));
		click(a, R.id.infoperfect_et_submit);
		waitForToast("营业执照  不能为空");
		// a failed upload leaves the slot empty for submit
		server.failing.put("UploadImage", 500);
		click(a, slots[3]);
		pickAlbumPhoto(a, png);
		waitForToast("网络请求失败，请重试");
		// Clears toasts so the next wait sees a fresh refusal, not the earlier one.
		ShadowToast.reset();
		click(a, R.id.infoperfect_et_submit);
		waitForToast("营业执照  不能为空");
		server.failing.clear();
		click(a, slots[3]);
		pickAlbumPhoto(a, png);
		final View del = a.findViewById(dels[3]);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return del.getVisibility() == View.VISIBLE;
			}
		});
		click(a, R.id.infoperfect_et_submit);
		waitForToast("提交成功，请等待审核");
		Model.User u = server.user(PHONE);
		assertEquals("广东省广州市天河区天河路1号", u.company_address);
		// Uploaded papers are stored under upload/ paths, and submit copies them onto the server's
		// user record.
		assertTrue(u.c_user_yyzz.startsWith("upload/8/"));
		assertTrue(u.c_user_bxd.startsWith("upload/12/"));
		// After submit the server reports review state "2".
		assertTrue(post("methodname=GetUserState&type=1&phone=" + PHONE).contains("\"data\":\"2\""));

		// a photo taken while the screen was recreated is still uploaded
		ctl = Robolectric.buildActivity(InfoperfectActivity.class).setup();
		click(ctl.get(), slots[0]);
		int stored = server.images.size();
		cameraAcrossRecreation(ctl);
		waitFor(() -> server.images.size() == stored + 1);
	}

	/** The slot shows a picked photo, not its placeholder. */
	private static boolean showsPhoto(Activity a, int slot) {
		// A slot with no picked photo still has the drawable made from R.drawable.quotation_photo;
		// the shadow reports which resource a drawable came from.
		return shadowOf(((ImageView) a.findViewById(slot)).getDrawable()).getCreatedFromResId() != R.drawable.quotation_photo;
	}

	/** Answers the album choice of the photo popup with the image file. */
	private static void pickAlbumPhoto(Activity a, File png) {
		// The album button starts ACTION_PICK, which the test answers with a file Uri, as a
		// gallery would.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.photo_btn_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	/** Both tabs list their bids once each, the ended tab pages, a row opens the bid detail. */
	@Test
	public void myBidsListBothTabsOnceAndOpenTheDetail() throws Exception {
		// Three bids on demand 206 join the seeded ones at the front; the ended tab then holds 11
		// rows (8 without them, as the next test shows): a page of ten and one more.
		for (int i = 0; i < 3; i++) {
			Model.Bid b = new Model.Bid();
			b.com_id = "90" + i;
			b.demand_id = "206";
			b.c_user_id = "1";
			b.company_id = "11";
			b.com_price = "1000";
			b.demand_type = "0";
			server.bids.add(0, b);
		}
		login();
		ListView lv = openTab(R.id.main_rb_mybidding, R.id.mybidding_ptrlv);
		waitForRows(lv, 2);
		// Waits past any late reply: a second load of the live tab would add rows, so the count
		// staying at 2 shows it loaded once.
		settle();
		assertEquals(2, dataRows(lv).getCount());
		View live = row(lv, 0);
		assertEquals("货物名称：锂电池", text(live, R.id.mybidding_item_tv_goods));
		// Live bids hide the price; ended ones show it.
		assertEquals(View.GONE, live.findViewById(R.id.mybidding_item_tv_price).getVisibility());
		click(mainCtl.get(), R.id.mybidding_tv_unbid_unseleted);
		waitForRows(lv, 10);
		View ended = row(lv, 0);
		assertEquals("货物名称：显卡", text(ended, R.id.mybidding_item_tv_goods));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.mybidding_item_tv_price).getVisibility());
		View ptr = mainCtl.get().findViewById(R.id.mybidding_ptrlv);
		pullUp(ptr);
		waitForRows(lv, 11);
		pullUp(ptr);
		waitForToast("已加载全部了");
		settle();
		assertEquals(11, dataRows(lv).getCount());
		click(ended, R.id.mybidding_item_tv_detail);
		Intent detail = waitForStarted(mainCtl.get());
		assertEquals(BiddingdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("208", ((MybiddingMod) detail.getSerializableExtra("mybiddingMod")).getDemand_id());
	}

	/** A live bid's price is changed and the bid cancelled (it leaves the live tab); an ended bid shows its price and times and is deleted. */
	@Test
	public void bidDetailChangesCancelsAndDeletes() throws Exception {
		login();
		ListView lv = openTab(R.id.main_rb_mybidding, R.id.mybidding_ptrlv);
		MainActivity main = mainCtl.get();
		waitForRows(lv, 2);
		// Row 1 of the live tab is bid 301, 洗衣机 at 1200.
		click(row(lv, 1), R.id.mybidding_item_tv_detail);
		ActivityController<BiddingdetailActivity> ctl = Robolectric.buildActivity(BiddingdetailActivity.class,
				waitForStarted(main)).setup();
		BiddingdetailActivity d = ctl.get();
		waitForText(decor(d), R.id.biddingdetail_tv_price, "我的报价：1200元");
		assertEquals("竞标中", text(d, R.id.biddingdetail_tv_state));
		assertEquals("洗衣机", text(d, R.id.order_tv_goods));
		click(d, R.id.biddingdetail_btn_change);
		QuotationreviseActivity r = start(QuotationreviseActivity.class, waitForStarted(d));
		assertEquals("301", r.getIntent().getStringExtra("com_id"));
		typePrice(r, R.id.quotationrevise_et_price, "1300", R.id.quotationrevise_tv_cprice, "70");
		ArrayList<View> change = new ArrayList<View>();
		decor(r).findViewsWithText(change, "修改报价", View.FIND_VIEWS_WITH_TEXT);
		for (View v : change)
			if (v instanceof Button)
				v.performClick();
		waitForToast("修改成功");
		assertEquals("1300", server.bid("301").com_price);
		assertEquals("70", server.bid("301").com_serviceprice);
		assertTrue(r.isFinishing());
		// Pausing and resuming the detail makes it reload, which picks up the revised price.
		ctl.pause().resume();
		waitForText(decor(d), R.id.biddingdetail_tv_price, "我的报价：1300元");
		click(d, R.id.biddingdetail_btn_cancle);
		waitForToast("已取消竞标");
		assertNull(server.bid("301"));
		assertTrue(d.isFinishing());
		// Main reloads the tab on resume, so the cancelled bid drops out, leaving one row.
		mainCtl.pause().resume();
		waitForRows(lv, 1);
		assertEquals("货物名称：锂电池", text(row(lv, 0), R.id.mybidding_item_tv_goods));

		// Without the extra bids the ended tab holds 8 rows; row 7 is bid 311.
		click(main, R.id.mybidding_tv_unbid_unseleted);
		waitForRows(lv, 8);
		click(row(lv, 7), R.id.mybidding_item_tv_detail);
		d = start(BiddingdetailActivity.class, waitForStarted(main));
		Model.Bid bid = server.bid("311");
		waitForText(decor(d), R.id.order_tv_price, "1500元");
		assertEquals("已结束", text(d, R.id.biddingdetail_tv_state));
		assertEquals(bid.com_chosentime, text(d, R.id.order_tv_time));
		assertEquals("投标时间：" + bid.com_createtime, text(d, R.id.biddingdetail_tv_mytime));
		assertEquals(View.VISIBLE, d.findViewById(R.id.biddingdetail_btn_del).getVisibility());
		// opened by the demand alone, as the quote flow does, with a price in cents
		bid.com_price = "1500.50";
		BiddingdetailActivity byDemand = start(BiddingdetailActivity.class,
				new Intent(main, BiddingdetailActivity.class).putExtra("demand_id", bid.demand_id));
		waitForText(decor(byDemand), R.id.biddingdetail_tv_price, "我的报价：1500.50元");
		assertEquals(bid.com_chosentime, text(byDemand, R.id.order_tv_time));
		// Deletes through the detail opened from the row, not the by-demand one.
		click(d, R.id.biddingdetail_btn_del);
		waitForToast("删除成功");
		assertNull(server.bid("311"));
		assertTrue(d.isFinishing());
	}

	/** An expired login on the quote or the bid detail opens the login screen. */
	@Test
	public void expiredLoginOpensLogin() throws Exception {
		login();
		ListView lv = openTab(R.id.main_rb_shipperdemand, R.id.shipperdemand_ptrlv);
		MainActivity main = mainCtl.get();
		waitForRows(lv, 10);
		// The stale token makes the next request answer as an expired login; the app then opens
		// LoginActivity with isLoginOut set.
		server.user(PHONE).c_user_token = "expired";
		click(row(lv, 0), R.id.shipperdemand_item_btn_quote);
		Intent next = waitForStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLoginOut", false));
		// Logs in again for a fresh token before expiring it once more for the bid detail.
		login();
		server.user(PHONE).c_user_token = "expired";
		Intent intent = new Intent(main, BiddingdetailActivity.class).putExtra("demand_id", "103");
		BiddingdetailActivity d = start(BiddingdetailActivity.class, intent);
		assertEquals(LoginActivity.class.getName(), waitForStarted(d).getComponent().getClassName());
	}
}
