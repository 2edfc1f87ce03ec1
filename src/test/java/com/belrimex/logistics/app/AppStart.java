package com.belrimex.logistics.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start command (README), left out of the normal test run: with the server replacement
 * running (AppTest starts it with its seed), it opens the app as the launcher does, follows it to
 * the screen it opens, logs in there with the seeded account and prints the main screen.
 * <p>
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ActivityInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
		launch.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = open(launch);

		screen = open(waitForStarted(screen));
		if (screen instanceof LoginActivity) {
			type(screen, R.id.login_et_phone, PHONE);
			type(screen, R.id.login_et_pwd, PASSWORD);
			System.out.println("[app] log in as " + PHONE);
			AccountTest.button(screen, "登录").performClick();
			screen = open(waitForStarted(screen));
		}
		System.out.println("[app] title: " + text(screen, R.id.titlebar_tv_name));
		int[] tabs = { R.id.main_rb_home, R.id.main_rb_shipperdemand, R.id.main_rb_mybidding, R.id.main_rb_myorder,
				R.id.main_rb_more };
		StringBuilder line = new StringBuilder("[app] tabs:");
		for (int tab : tabs)
			line.append(' ').append(text(screen, tab));
		System.out.println(line);
	}

	/** Creates, starts and resumes the activity the intent names, and says which screen shows. */
	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("[app] screen: " + type.getSimpleName());
		return a;
	}
}
