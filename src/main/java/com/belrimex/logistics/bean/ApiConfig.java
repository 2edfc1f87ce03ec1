/*
 * Static settings: timeouts, page size, image size limits, cache folders on external storage named
 * after app_name_en, and server URLs built from serverIP, which the "serverIP" system property can
 * replace.
 */
package com.belrimex.logistics.bean;

import android.os.Environment;

import com.belrimex.application.BaseApplication;
import com.belrimex.logistics.app.R;

public class ApiConfig {
	//thread's timeout
	public static int TimeoutConnection = 5000;
	public static int TimeoutSocket = 5000;
	public static int pageSize = 5;
	static String Save_RootFile = BaseApplication.getInstance().getString(R.string.app_name_en);
	public static final long FILE_IMAGE_MAXSIZE = 100 * 1024;

	public static final long IMAGE_MAXSIZE = 100;
	/**
	 * Save_RootFile is declared above these paths, so static initialization has already set it
	 * when they are joined.
	 */
	public static final String CACHE_SAVE_IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Save_RootFile + "/cache/save/";
	public static final String CACHE_IMG_TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Save_RootFile + "/cache/temp/";

	public static String serverIP = System.getProperty("serverIP", "http://203.0.113.12");
	/**
	 * Built once at class initialization, so assigning serverIP later does not change these URLs.
	 */
	public static String urlUpdate = serverIP + ":9001/API6/app_update/android_update_company.txt";
	public static String url = serverIP + ":9001/API6/LW.ashx";
	public static String urlPic = serverIP + ":9001/API6/";
}
