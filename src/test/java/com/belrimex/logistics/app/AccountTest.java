/*
 * Drives the account screens under Robolectric against the server object from AppTest, whose
 * users, sent codes, update offer and failing map the tests set or read. A test builds an
 * activity, types and clicks, and waits for the asynchronous reply with the waitFor helpers. It
 * then checks the next started intent, the latest toast or dialog, the LastLogin preference in
 * SETTING_NAME, the user held by LocalData and the server's records. server.failing maps a method
 * name to the HTTP status that method then answers with.
 */
package com.belrimex.logistics.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The account jobs: start, log in and out, register, agreement and contact screens, passwords, token expiry. */
public class AccountTest extends AppTest {

	@Test
	public void startOpensLoginWithoutStoredLoginElseLogsInToMain() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStarted(start).getComponent().getClassName());

		// login() leaves a stored login; clearing the user in LocalData makes the next start log
		// in again from that stored login.
		String token = login().getC_user_token();
		LocalData.getInstance().setUserMod(null);
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), waitForStarted(start).getComponent().getClassName());
		// Logging in again makes the server issue a fresh token, and the app must hold that new
		// one rather than the old one.
		assertNotEquals(token, server.user(PHONE).c_user_token);
		assertEquals(server.user(PHONE).c_user_token, LocalData.getInstance().getUserMod().getC_user_token());

		// A login that fails or gets an empty reply, and a stored login without its password, open Login.
		for (int status : new int[] { 500, 200 }) {
			// Status 500 is tried first, then 200 replaces it in the failing map; both starts must
			// land on Login.
			server.failing.put("Login", status);
			start = Robolectric.buildActivity(StartActivity.class).setup().get();
			assertEquals(LoginActivity.class.getName(), waitForStarted(start).getComponent().getClassName());
		}
		// Stores a LastLogin JSON that has the phone but a null password.
		PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME, "LastLogin",
				"{\"c_user_phone\":\"" + PHONE + "\",\"c_user_password\":null}");
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStarted(start).getComponent().getClassName());
	}

	@Test
	public void startOffersANewerVersionOpensItsApkOrGoesOnWhenDeclined() {
		// A lastVerCode of 2 makes the start screen offer an update in a BAlertDialog, found
		// through its balert ids.
		server.update.lastVerCode = 2;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，前往更新？", text(dialog.getWindow().getDecorView(), R.id.balert_tv_message));
		dialog.findViewById(R.id.balert_btn_positive).performClick();
		// Accepting the offer opens the apk link as an ACTION_VIEW intent.
		Intent view = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.update.apkUrl, view.getDataString());

		// The offer is not forced: declining it goes on to Login.
		final Dialog offered = dialog;
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != offered;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.balert_btn_negative).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStarted(start).getComponent().getClassName());

		// A forced update without a link says so and opens nothing.
		server.update.force = 1;
		server.update.apkUrl = "";
		final Dialog declined = ShadowDialog.getLatestDialog();
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != declined;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.balert_btn_positive).performClick();
		assertEquals("无更新下载链接!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void logInChecksTheFieldsStoresTheLoginAndLogOutPrefillsIt() throws Exception {
		// opened from a notice: the tab and the notice go on to Main
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("tabIndex", 3)
						.putExtra("isOpenNotice", true)).setup().get();
		// Each row is a phone, a password and the toast it must produce: a ten-digit phone, a
		// five-character password, and then a well-formed but wrong password that only the server
		// can reject.
		String[][] cases = { { "1380000000", PASSWORD, "手机号格式不对" }, { PHONE, "12345", "密码长度为6-12位" },
				{ PHONE, "654321", "手机号或密码错误" } };
		for (String[] c : cases) {
			type(login, R.id.login_et_phone, c[0]);
			type(login, R.id.login_et_pwd, c[1]);
			button(login, "登录").performClick();
			waitForToast(c[2]);
		}
		// None of the failed attempts leaves the screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_et_pwd, PASSWORD);
		button(login, "登录").performClick();
		Intent main = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The extras given to Login are forwarded to Main.
		assertEquals(3, main.getIntExtra("tabIndex", 0));
		assertTrue(main.getBooleanExtra("isOpenNotice", false));
		// LastLogin holds the user as JSON, with the token the server issued last.
		UserMod stored = new Gson().fromJson(
				PreferencesUtils.getStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", ""), UserMod.class);
		assertEquals(server.user(PHONE).c_user_token, stored.getC_user_token());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_btn_loginout).performClick();
		assertFalse(LocalData.getInstance().getUserMod().isLogin());
		// Logging out starts Login; building it from that intent shows the phone and password
		// filled in from the stored login.
		LoginActivity again = Robolectric
				.buildActivity(LoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(PHONE, text(again, R.id.login_et_phone));
		assertEquals(PASSWORD, text(again, R.id.login_et_pwd));
		// the first Back only warns (the second ends the process with System.exit)
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerChecksEachFieldAndReturnsThePhoneToLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		button(login, "注册").performClick();
		// Register is started for a result so the phone can come back to Login.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, asked.intent).setup().get();
		View next = reg.findViewById(R.id.register_btn_nex);
		final Button code = (Button) reg.findViewById(R.id.register_btn_captcha);
		code.performClick();
		// The code button reports an empty phone before sending anything.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		String phone = "13900000009";
		type(reg, R.id.register_et_phone, phone);
		code.performClick();
		// With a phone set, a tap sends a code and starts the countdown.
		waitForCountdown(code);
		next.performClick();
		// Next refuses until the agreement tick is set.
		assertEquals("请先同意服务协议", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.register_iv_read).performClick();

		// wrong is whichever of two fixed codes differs from the sent one, so it can never match
		// by chance; if "000000" was sent, "111111" is used.
		String sent = server.lastCode(phone), wrong = sent.equals("000000") ? "111111" : "000000";
		// Each row is a phone, code, password, confirmation, company name and the expected toast.
		// Every failing row breaks exactly one rule, and only the last row passes, so the account
		// is created once, at the end. The " " row shows that a name of only a space counts as
		// missing.
		String[][] cases = { { "1390000000", sent, "abc123", "abc123", "新达物流", "手机号格式不对" },
				{ phone, "12345", "abc123", "abc123", "新达物流", "验证码格式不对" },
				{ phone, sent, "abc12", "abc12", "新达物流", "密码长度为6-12位" },
				{ phone, sent, "abc123", "abc124", "新达物流", "密码和确认密码不一致" },
				{ phone, sent, "abc123", "abc123", " ", "请输入公司名称" },
				{ phone, wrong, "abc123", "abc123", "新达物流", "验证码错误" },
				{ phone, sent, "abc123", "abc123", "新达物流", "注册成功" } };
		for (String[] c : cases) {
			type(reg, R.id.register_et_phone, c[0]);
			type(reg, R.id.register_et_captcha, c[1]);
			type(reg, R.id.register_et_pwd, c[2]);
			type(reg, R.id.register_et_cpwd, c[3]);
			type(reg, R.id.register_et_name, c[4]);
			next.performClick();
			waitForToast(c[5]);
		}
		assertTrue(reg.isFinishing());
		// The new account waits for review, stored as "-1".
		assertEquals("-1", server.user(phone).review_state);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Handing the result back to Login fills its phone field.
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(phone, text(login, R.id.login_et_phone));
	}

	@Test
	public void agreementContactUsAndAboutUsShowTheirContent() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.register_tv_readtext).performClick();
		AgreementActivity agreement = Robolectric
				.buildActivity(AgreementActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals("服务协议", text(agreement, R.id.titlebar_tv_name));
		String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_wv)).getLastLoadedUrl();
		// The agreement page is loaded from the local server's address.
		assertEquals("http://127.0.0.1:9001/Instruction/UserAgreeMent.aspx", url);
		// The "\\A" delimiter makes next() return the whole page, whose first paragraph must hold
		// the first line of server.agreement.
		Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains("<p>" + server.agreement.split("\n")[0] + "</p>"));
		page.close();
		// reading the agreement ticks it: registering now gets to the field checks
		reg.findViewById(R.id.register_btn_nex).performClick();
		// With every field still empty, the first check reached is the phone format.
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_contactus).performClick();
		ContactusActivity contact = Robolectric
				.buildActivity(ContactusActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals("联系我们", text(contact, R.id.titlebar_tv_name));
		assertTrue(text(contact, R.id.contactus_tv_content).contains("客服电话"));

		login();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_ll_aboutus).performClick();
		AboutusActivity about = Robolectric
				.buildActivity(AboutusActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("关于我们", text(about, R.id.titlebar_tv_name));
		// The about text ends with the same version line that settings shows.
		assertTrue(text(about, R.id.aboutus_tv_content).endsWith("版本号：v1.0"));
	}

	@Test
	public void retrievePasswordWithTheSentCodeThenLogInWithIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_forgetpwd).performClick();
		PwdRetrieveActivity retrieve = Robolectric
				.buildActivity(PwdRetrieveActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(retrieve, R.id.et_retrieve_username, PHONE);
		retrieve.findViewById(R.id.btn_retrieve_send).performClick();
		waitForCountdown((Button) retrieve.findViewById(R.id.btn_retrieve_send));
		// Types the code the server recorded for this phone.
		type(retrieve, R.id.et_retrieve_captcha, server.lastCode(PHONE));
		type(retrieve, R.id.et_retrieve_newpwd, "abc789");
		type(retrieve, R.id.et_retrieve_cpwd, "abc789");
		retrieve.findViewById(R.id.btn_retrieve_submit).performClick();
		// A successful reset returns to Login with the phone passed as regTel.
		Intent next = waitForStarted(retrieve);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("regTel"));
		// Logging in with the new password proves the server took it.
		assertEquals(PHONE, login(PHONE, "abc789").getC_user_phone());
	}

	@Test
	public void settingsShowVersionClearCacheAndChangeThePassword() throws Exception {
		login();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("版本号：v1.0", text(settings, R.id.setting_tv_version));
		settings.findViewById(R.id.setting_ll_clean).performClick();
		assertEquals("缓存已清除！", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.setting_ll_pwd).performClick();
		PwdchangeActivity change = Robolectric
				.buildActivity(PwdchangeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		type(change, R.id.et_pwd_oldpwd, "654321");
		type(change, R.id.et_pwd_newpwd, "abc789");
		type(change, R.id.et_pwd_cpwd, "abc789");
		change.findViewById(R.id.btn_pwd_submit).performClick();
		// A wrong old password is reported right after the click, without waiting for a reply.
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_pwd_oldpwd, PASSWORD);
		change.findViewById(R.id.btn_pwd_submit).performClick();
		// With the right old password the change reaches the server, so the test waits for its
		// reply.
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals("abc789", server.user(PHONE).c_user_password);
		// The stored login is updated with the new password as well.
		assertTrue(PreferencesUtils.getStringPreferences(CommonUtils.SETTING_NAME, "LastLogin", "").contains("abc789"));

		// Opened again, the page takes the new password as the old one; an empty reply is a failure.
		server.failing.put("ResetPassword", 200);
		change = Robolectric.buildActivity(PwdchangeActivity.class).setup().get();
		type(change, R.id.et_pwd_oldpwd, "abc789");
		type(change, R.id.et_pwd_newpwd, "abc790");
		type(change, R.id.et_pwd_cpwd, "abc790");
		change.findViewById(R.id.btn_pwd_submit).performClick();
		// The failed request leaves the page open so the user can retry.
		waitForToast("网络请求失败，请重试");
		assertFalse(change.isFinishing());
	}

	@Test
	public void aRequestAnswered401SendsTheUserToLogin() throws Exception {
		login();
		// a login elsewhere replaces the token this app holds
		post("methodname=Login&type=2&pushid=&phone=" + PHONE + "&password=" + PASSWORD);
		// Main's first request carries the replaced token; the 401 reply logs the user out and
		// opens Login flagged with isLoginOut.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = waitForStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLoginOut", false));
		assertEquals("登录凭证失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(LocalData.getInstance().getUserMod().isLogin());
	}

	/** Waits until the code button counts down (locked, "还有59秒"). */
	private static void waitForCountdown(final Button button) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// This is an exact match, so a poll that first sees a later tick of the countdown
				// does not pass.
				return button.getText().toString().equals("还有59秒");
			}
		});
		assertFalse(button.isEnabled());
	}

	/** The button of the screen with this text (for buttons the layout wires by android:onClick). */
	static Button button(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the label, ignoring case, so the
		// loop keeps only a Button whose text equals it exactly; a view whose text merely contains
		// "登录" is skipped.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof Button && ((TextView) v).getText().toString().equals(label))
				return (Button) v;
		// Failing with the label named shows which button the screen lacked.
		throw new AssertionError("no button " + label);
	}
}
