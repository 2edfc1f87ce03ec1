/*
 * Robolectric tests drive the more tab and the screens it opens, then check texts, images, toasts
 * and what `server` has stored. Each test logs in first, builds an activity, clicks its views and
 * waits on polled conditions, because replies arrive asynchronously. When a click starts another
 * screen, that screen is built from the intent Main recorded, so the flow crosses activities the
 * way the app does. The last test expires the token on the server before each screen starts and
 * expects LoginActivity with isLoginOut. Two private helpers wait for list rows to be laid out as
 * children and for a bitmap of a given width.
 */
package com.belrimex.logistics.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.belrimex.delslide.DelSlideListView;
import com.belrimex.delslide.PullToRefreshDelSlideListView;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import stubserver.Model;

/** The more tab, my info, notices and monthly bills. */
public class MoreScreensTest extends AppTest {

	/** Company, link phone and head image; the unread dot goes once the notices were opened; each row opens its screen. */
	@Test
	public void moreTabShowsTheCompanyAndTheUnreadDotAndOpensItsRows() throws Exception {
		// The MainActivity below reads the logged-in user, so login must come before setup.
		login();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		main.findViewById(R.id.main_rb_more).performClick();
		final View dot = main.findViewById(R.id.morefragment_iv_hasnews);
		// The company name and the unread dot are awaited together, because both come from the
		// same asynchronous load after the tab click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "顺达物流有限公司".equals(text(main, R.id.more_tv_name)) && dot.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("13800000001", text(main, R.id.more_tv_phone));
		// Only the width is compared, because getBitmap yields null for any drawable that is not a
		// BitmapDrawable, and waiting on the width keeps polling until a decoded bitmap is in
		// place.
		waitForImage((ImageView) main.findViewById(R.id.more_riv), 8);

		main.findViewById(R.id.more_ll_noticemore).performClick();
		// The notice screen is built from the intent Main started; opening it is what drives the
		// server's unread count for "1" down to zero.
		Robolectric.buildActivity(NoticeActivity.class, waitForStarted(main)).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.unread("1") == 0;
			}
		});
		// The dot is checked again only after a pause and resume of Main, which is when the more
		// tab can see the changed count.
		c.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.GONE;
			}
		});

		// rows and screens are parallel arrays: a click on rows[i] must start screens[i], so both
		// must keep the same order and length.
		int[] rows = { R.id.more_rl_infomore, R.id.more_ll_billmore, R.id.more_ll_settingmore };
		Class<?>[] screens = { MyinfoActivity.class, MonthlybillActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), waitForStarted(main).getComponent().getClassName());
		}
	}

	/** The stored user's fields, a head image from the album, an empty link phone refused, submit, the licence viewer. */
	@Test
	public void myInfoUploadsTheHeadImageAndStoresTheLinkPhone() throws Exception {
		login();
		final MyinfoActivity a = Robolectric.buildActivity(MyinfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyinfoActivity.class)).setup().get();
		assertEquals("顺达物流有限公司", text(a, R.id.myinfo_tv_name2));
		assertEquals(PHONE, text(a, R.id.myinfo_tv_phone));
		assertEquals("13800000001", text(a, R.id.myinfo_et_linkphone));

		a.findViewById(R.id.myinfo_iv_licence).performClick();
		// The licence tap opens a dialog, and its iv_picshow image is loaded after it shows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitForImage((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_picshow), 8);

		a.findViewById(R.id.myinfo_riv_head).performClick();
		// The photo choice appears in a PopupWindow, which Robolectric tracks on the application
		// rather than on the activity.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.photo_btn_album).performClick();
		// The album button starts a PICK intent for a result, and the test answers it below as the
		// gallery would.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.intent.action.PICK", pick.intent.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 60×60 PNG is written to the cache dir, and its file Uri is handed back as the picked
		// image.
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// the 60 px picture decoded at a sample size of 10 shows once the server has stored it
		waitForImage((ImageView) a.findViewById(R.id.myinfo_riv_head), 6);
		// uploaded keeps the last key under "upload/4/" in the map's iteration order, and it stays
		// null if no upload landed there.
		String uploaded = null;
		for (String k : server.images.keySet())
			if (k.startsWith("upload/4/"))
				uploaded = k;

		// Two spaces are refused like an empty field, so the link phone check must trim before
		// testing.
		type(a, R.id.myinfo_et_linkphone, "  ");
		a.findViewById(R.id.myinfo_btn_submit).performClick();
		assertEquals("联系电话 不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.myinfo_et_linkphone, "13911112222");
		a.findViewById(R.id.myinfo_btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// A good submit has to reach three places: the server's user, the LocalData user, and the
		// LastLogin preference string.
		Model.User u = server.user(PHONE);
		assertEquals("13911112222", u.c_user_linkphone);
		assertEquals(uploaded, u.c_user_headurl);
		assertEquals(uploaded, LocalData.getInstance().getUserMod().getC_user_headurl());
		String stored = PreferencesUtils.getStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", "");
		assertTrue(stored.contains("13911112222") && stored.contains(uploaded));

		// a photo taken while the screen was recreated is still uploaded
		ActivityController<MyinfoActivity> again = Robolectric.buildActivity(MyinfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyinfoActivity.class)).setup();
		// The head tap comes before cameraAcrossRecreation, and the image count is taken between
		// them, so the single new stored image can only come from that photo.
		again.get().findViewById(R.id.myinfo_riv_head).performClick();
		int images = server.images.size();
		cameraAcrossRecreation(again);
		waitFor(() -> server.images.size() == images + 1);
	}

	/** Notices and their paging stop: labels, two pages then "all loaded", read on opening, slide and delete. */
	@Test
	public void noticesPageMarkReadAndDeleteASlidRow() throws Exception {
		login();
		final NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)).setup().get();
		PullToRefreshDelSlideListView ptr = (PullToRefreshDelSlideListView) a.findViewById(R.id.notice_ptrlv);
		final DelSlideListView list = ptr.getRefreshableView();
		// Ten laid-out rows are the first page.
		waitForLaidOutRows(list, 10);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.unread("1") == 0;
			}
		});
		View first = list.getChildAt(0);
		assertEquals("系统通知", text(first, R.id.notice_item_tv_type));
		assertEquals("系统维护", text(first, R.id.notice_item_tv_title));
		assertEquals("竞标通知", text(list.getChildAt(1), R.id.notice_item_tv_type));

		// The first pull-up adds the second page, giving 12 rows; the second pull-up finds nothing
		// more and toasts the all-loaded text.
		pullUp(ptr);
		waitForLaidOutRows(list, 12);
		pullUp(ptr);
		assertEquals("已加载全部了", ShadowToast.getTextOfLatestToast());

		// a horizontal slide over the first row shows its delete button
		final View button = list.getChildAt(0).findViewById(R.id.item_notice_btn_delete);
		assertEquals(View.GONE, button.getVisibility());
		// y is the vertical middle of the first row, so every event lands on that row.
		int y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// The gesture is a DOWN at x 20, MOVEs at 60 and 120 and an UP at 200, each 20 ms apart,
		// which makes a 180 px rightward slide with no vertical change.
		float[] xs = { 20, 60, 120, 200 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// MotionEvent.obtain takes the down time t and an event time t + i·20; each event is
			// recycled after dispatch.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// After the delete, 11 rows remain, and no server notice keeps id "512".
		waitForLaidOutRows(list, 11);
		for (Model.Notice n : server.notices)
			assertFalse("512".equals(n.notice_id));
		assertTrue(text(list.getChildAt(0), R.id.notice_item_tv_content).contains("石材"));

		// a reload that fails leaves the list empty, not out of step with its rows
		server.failing.put("GetMyNoticeList", 500);
		// With GetMyNoticeList failing, a pull-down must end in the error toast.
		pullDown(ptr);
		waitForToast("请求失败，请重试");
		// The main looper is idled so the list's adapter change is applied before the count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Header and footer views are subtracted from getCount, so only data rows are counted and
		// zero means an empty list.
		assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** The customers, a customer's bills of this month, another month from the title bar picker. */
	@Test
	public void monthlyBillsOpenACustomersBillsAndPickAnotherMonth() throws Exception {
		login();
		MonthlybillActivity m = Robolectric.buildActivity(MonthlybillActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MonthlybillActivity.class)).setup().get();
		final ListView customers = ((PullToRefreshListView) m.findViewById(R.id.monthlybill_ptrlv)).getRefreshableView();
		// On this handmark list child 0 is the header, so the two customers are children 1 and 2.
		waitForLaidOutRows(customers, 2);
		assertEquals("华联商贸有限公司", text(customers.getChildAt(1), R.id.monthlybill_item_tv_companyname));
		assertEquals("远航电子科技有限公司", text(customers.getChildAt(2), R.id.monthlybill_item_tv_companyname));
		// Position 1 and id 1 are passed because the header takes position 0.
		customers.performItemClick(customers.getChildAt(1), 1, 1);
		Intent next = waitForStarted(m);
		assertEquals("21", next.getStringExtra("company_id"));

		final BilldetailActivity b = Robolectric.buildActivity(BilldetailActivity.class, next).setup().get();
		final ListView bills = ((PullToRefreshListView) b.findViewById(R.id.billdetail_ptrlv)).getRefreshableView();
		waitForLaidOutRows(bills, 1);
		assertEquals("1900.00元", text(bills.getChildAt(1), R.id.billdetail_item_iv_income));
		assertTrue(text(bills.getChildAt(1), R.id.billdetail_item_iv_detail).contains("电风扇"));
		Calendar now = Calendar.getInstance();
		// %tF formats now as yyyy-MM-dd, so the bill must be dated today.
		assertTrue(text(bills.getChildAt(1), R.id.billdetail_item_iv_date).startsWith(String.format("%tF", now)));

		b.findViewById(R.id.titlebar_iv_ok).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The day picker is hidden, so this picker chooses only a month.
		assertEquals(View.GONE, picker.findViewById(R.id.datepicker_np_day).getVisibility());
		// Moving back one month can also roll the year back, which is why the year is set from now
		// too; Calendar.MONTH is zero-based, so 0 for January is set as 1.
		now.add(Calendar.MONTH, -1);
		((NumberPicker) picker.findViewById(R.id.datepicker_np_year)).setValue(now.get(Calendar.YEAR));
		((NumberPicker) picker.findViewById(R.id.datepicker_np_month)).setValue(now.get(Calendar.MONTH) + 1);
		picker.findViewById(R.id.datepicker_btn_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the child count and the new detail text are awaited, so the check cannot
				// pass on the old month's rows.
				return bills.getChildCount() == 3 && text(bills.getChildAt(1), R.id.billdetail_item_iv_detail).contains("热水器");
			}
		});
		assertEquals("3200.00元", text(bills.getChildAt(1), R.id.billdetail_item_iv_income));
	}

	/** An expired login sends each of these screens to Login. */
	@Test
	public void expiredLoginOpensLogin() throws Exception {
		Class<?>[] screens = { NoticeActivity.class, MonthlybillActivity.class, BilldetailActivity.class, MyinfoActivity.class };
		for (Class<?> s : screens) {
			// Each screen gets a fresh login, and only then is the stored token changed to
			// "expired", so that screen's first authenticated call is refused.
			login();
			server.user(PHONE).c_user_token = "expired";
			// company_id "21" is added to every intent so that BilldetailActivity has a customer
			// to load.
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) s,
					new Intent(RuntimeEnvironment.getApplication(), s).putExtra("company_id", "21")).setup().get();
			// For MyinfoActivity the test taps submit before it expects Login.
			if (s == MyinfoActivity.class)
				a.findViewById(R.id.myinfo_btn_submit).performClick();
			Intent next = waitForStarted(a);
			// The screen's simple name is the failure message, so a failing assertion names the
			// screen.
			assertEquals(s.getSimpleName(), LoginActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("isLoginOut", false));
		}
	}

	/** Waits for this many data rows, laid out as the list's children (on handmark's lists child 0 is its header). */
	private static void waitForLaidOutRows(ListView list, int rows) {
		waitForRows(list, rows);
		// waitForRows can be satisfied before layout, so the wait goes on until the list has
		// children that the callers can read.
		waitFor(() -> list.getChildCount() > 0);
	}

	/** Waits until the view shows a loaded bitmap of this width. */
	private static void waitForImage(final ImageView view, final int width) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Bitmap b = getBitmap(view);
				return b != null && b.getWidth() == width;
			}
		});
	}

	private static Bitmap getBitmap(ImageView view) {
		Drawable d = view.getDrawable();
		// A drawable that is not a BitmapDrawable, or no drawable at all, gives null, and callers
		// treat that as not loaded yet.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
