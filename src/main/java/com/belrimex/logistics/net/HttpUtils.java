/*
 * Opens a GET connection with the timeouts from ApiConfig and hands back the body stream.
 */
package com.belrimex.logistics.net;

import com.belrimex.logistics.bean.ApiConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP 读取
 */
public class HttpUtils {

	/**
	 * GET 请求 url，返回响应内容的输入流（由调用方读取并关闭）
	 * 
	 * @throws IOException
	 *             连接失败、超时或服务器返回错误状态
	 */
	public static InputStream readXMLDataFromInternet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(ApiConfig.TimeoutConnection);
		conn.setReadTimeout(ApiConfig.TimeoutSocket);
		// getInputStream performs the request and throws an IOException for HTTP statuses of 400
		// and up.
		return conn.getInputStream();
	}
}
