/*
 * Keeps text responses as files under an external-storage cache folder, one file per URL.
 * SetUrlToFilePath turns a URL into the file path; setUrlCache writes the file, clearCacheByUrl
 * deletes it, and getUrlCache reads it back unless it is older than the limit for the current
 * network type.
 */
package com.belrimex.logistics.net;

import android.os.Environment;
import android.util.Log;

import com.belrimex.util.FileUtils;
import com.belrimex.util.NetworkUtils;

import java.io.File;
import java.io.IOException;

public class CacheUtils {
	private final static String TAG = CacheUtils.class.getName();

	static String Save_RootFile = "qyb";
	public static String CACHE_TYPE_FILE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ Save_RootFile
			+ File.separator + "cache/filecache/";
	// 缓存文件超时时间
	private static final int CONFIG_CACHE_MOBILE_TIMEOUT = 1000 * 60 * 60 * 24 * 7;
	/**
	 * Limit on file age in milliseconds applied when the network type is 1.
	 */
	private static final int CONFIG_CACHE_WIFI_TIMEOUT = 1568930816;

	/**
	 * 根据Url获得缓存文本文件的内容
	 * 
	 * @param url
	 *            要取得的Url地址
	 * @return 如果缓存失效或不存在，返回null
	 */
	public static String getUrlCache(String url) {
		// A null URL returns null before any path is built.
		if (url == null) {
			return null;
		}
		String result = null;
		int NETWORKTYPE = NetworkUtils.getNetworkState();
		String filePath = SetUrlToFilePath(CACHE_TYPE_FILE_PATH, url);
		File file = new File(filePath);
		// A missing file, or a directory at that path, gives null.
		if (file.exists() && file.isFile()) {
			long expiredTime = System.currentTimeMillis() - file.lastModified();
			Log.d(TAG, file.getAbsolutePath() + " expiredTime:"
					+ expiredTime / 1000 / 60 + "min");
			// 网络类型：0 无网络，1 WIFI，2 移动网络
			if (NETWORKTYPE == 0
					|| expiredTime >= 0) {
				// With network type 0 the file is read at any age. Type 1 uses the WIFI limit, and
				// type 2 uses the mobile limit of 1000*60*60*24*7 = 604,800,000 ms, which is seven
				// days. Any other type reads the file.
				if (NETWORKTYPE == 1
						&& expiredTime > CONFIG_CACHE_WIFI_TIMEOUT) {
					result = null;
				} else if (NETWORKTYPE == 2
						&& expiredTime > CONFIG_CACHE_MOBILE_TIMEOUT) {
					result = null;
				} else {
					// A read error is printed and the result stays null.
					try {
						result = FileUtils.readTextFile(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public static String SetUrlToFilePath(String fileSavePath, String url) {
		// Each run of /, |, &, ?, : or % becomes one underscore and ".dat" is appended, so
		// "a/b?c=1" becomes "a_b_c=1.dat" under the given folder.
		fileSavePath = fileSavePath
				+ url.replaceAll("[/|&|?|:|%]+", "_") + ".dat";
		return fileSavePath;
	}

	/**
	 * 将UTF-8内容写到缓存文件中
	 * 
	 * @param url
	 *            缓存对应的Url地址
	 * @param data
	 *            缓存内容
	 */
	public static void setUrlCache(String data, String url) {
		String filePath = SetUrlToFilePath(CACHE_TYPE_FILE_PATH, url);
		File file = new File(filePath);
		try {
			// A write failure is logged and swallowed, so callers get no signal.
			FileUtils.writeTextFile(file, data);
		} catch (IOException e) {
			Log.d(TAG, "write " + file.getAbsolutePath() + " data failed!");
			e.printStackTrace();
		}
	}

	public static void clearCacheByUrl(String url) {
		String filePath = SetUrlToFilePath(CACHE_TYPE_FILE_PATH, url);
		File file = new File(filePath);
		// Deletes the file at the same path getUrlCache reads for this URL.
		FileUtils.delFile(file);
	}
}
