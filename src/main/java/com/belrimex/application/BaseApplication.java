/*
 * Keeps the running Application in a static field and sets up the image loader once at start. It
 * also holds every screen passed to addActivity so that exit can finish them all together. isVip
 * is a static flag that other screens share.
 */
package com.belrimex.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例、已打开的界面和会员标记
 */
public class BaseApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static BaseApplication instance;

	/**
	 * 当前登录用户是否为会员（登录和刷新用户信息时更新）
	 */
	public static boolean isVip;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 记录打开的界面，退出时统一关闭
	 */
	public void addActivity(Activity activity) {
		// Screens register themselves twice (BaseActivity and their own onCreate); keep one entry.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有记录的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is cleared after the loop rather than inside it, because removing entries
		// during the for-each would throw ConcurrentModificationException.
		activityList.clear();
	}
}
