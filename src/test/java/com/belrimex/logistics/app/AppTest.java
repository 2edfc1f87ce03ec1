package com.belrimex.logistics.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.belrimex.application.BaseApplication;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

/**
 * Base of the app's tests: the server replacement runs in this JVM with its seed state, and the app
 * starts each test logged out. Volley replies arrive on the paused main looper, so tests wait for
 * them with {@link #waitFor}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The seeded carrier account (VIP, reviewed). */
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	protected State server;

	@Before
	public void resetServerAndLogin() {
		server = StubServer.state();
		server.reset();
		LocalData.getInstance().setUserMod(null);
		BaseApplication.isVip = false;
	}

	/**
	 * The app's request queue outlives a test: its replies still to come are cancelled and waited
	 * for, so none reaches the next test's screens or server state.
	 */
	@After
	public void dropPendingReplies() throws Exception {
		Field field = VolleyUtil.class.getDeclaredField("requestQueue");
		field.setAccessible(true);
		final RequestQueue queue = (RequestQueue) field.get(null);
		if (queue == null)
			return;
		queue.cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		final Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Set<?> requests = (Set<?>) current.get(queue);
				synchronized (requests) {
					return requests.isEmpty();
				}
			}
		});
	}

	/** Runs the main looper (and its clock) until the condition holds, for up to 15 s of real time. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits for the next activity that this one starts. */
	protected static Intent waitForStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Logs in as the app does after a good login: the server's user is cached and stored as LastLogin. */
	protected static UserMod login(String phone, String password) throws Exception {
		DataResult<UserMod> result = new Gson().fromJson(post("methodname=Login&type=2&pushid=&phone=" + phone
				+ "&password=" + password), new TypeToken<DataResult<UserMod>>() {
				}.getType());
		UserMod user = result.getData();
		user.setLogin(true);
		LocalData.getInstance().setUserMod(user);
		PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", new Gson().toJson(user));
		BaseApplication.isVip = "1".equals(user.getC_user_vip().trim());
		return user;
	}

	protected static UserMod login() throws Exception {
		return login(PHONE, PASSWORD);
	}

	/** Posts a form to the server replacement, as the app does, and returns the reply. */
	protected static String post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.url).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}

	protected static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits until the view of that id in this view tree shows this text. */
	protected static void waitForText(View root, int id, String text) {
		waitFor(() -> text.equals(text(root, id)));
	}

	/** Clicks the view of that id in this view tree (a list row, a screen); true if a click listener took it. */
	protected static boolean click(View root, int id) {
		return root.findViewById(id).performClick();
	}

	protected static boolean click(Activity a, int id) {
		return click(a.getWindow().getDecorView(), id);
	}

	/** The data rows of a list: its adapter without the header and footer rows of a pull-to-refresh list (null until set). */
	protected static ListAdapter dataRows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Waits until the list has this many data rows. */
	protected static void waitForRows(ListView list, int n) {
		waitFor(() -> dataRows(list) != null && dataRows(list).getCount() == n);
	}

	/**
	 * Takes a photo with the photo popup's camera while the system recreates the screen, as it may when memory is
	 * short: the camera writes the file it was handed and the new screen gets the result.
	 */
	protected static void cameraAcrossRecreation(ActivityController<? extends Activity> ctl) throws Exception {
		Activity a = ctl.get();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_btn_takepic)
				.performClick();
		IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ctl.recreate();
		shadowOf(ctl.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
	}

	/**
	 * Pulls a pull-to-refresh list up as it does when the user drags past its end: calls its refresh listener
	 * (handmark's mOnRefreshListener2, or onRefreshListener of our com.belrimex.pullrefresh lists).
	 */
	protected static void pullUp(View list) throws Exception {
		pull(list, "onPullUpToRefresh");
	}

	/** Pulls a pull-to-refresh list down (a reload from page 1) the same way. */
	protected static void pullDown(View list) throws Exception {
		pull(list, "onPullDownToRefresh");
	}

	private static void pull(View list, String direction) throws Exception {
		for (Class<?> c = list.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals("mOnRefreshListener2") || f.getName().equals("onRefreshListener")) {
					f.setAccessible(true);
					for (Method m : f.getType().getMethods())
						if (m.getName().equals(direction))
							m.invoke(f.get(list), list);
					return;
				}
		throw new AssertionError("no refresh listener in " + list);
	}
}
