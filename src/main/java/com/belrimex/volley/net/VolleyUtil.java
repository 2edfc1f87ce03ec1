package com.belrimex.volley.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.belrimex.application.BaseApplication;
import com.belrimex.logistics.bean.ApiConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 接口请求：表单 POST，返回的 JSON 用 Gson 解析成指定类型
 */
public class VolleyUtil {

	private static RequestQueue requestQueue;

	private static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(BaseApplication.getInstance());
		}
		return requestQueue;
	}

	/**
	 * 以表单（application/x-www-form-urlencoded; UTF-8）提交 params，结果在主线程交给 listener
	 * 
	 * @param url
	 *            接口地址
	 * @param params
	 *            表单参数，methodname 指定接口
	 * @param type
	 *            返回数据的类型
	 * @param listener
	 *            回调
	 */
	public static <T> void postObjectApi(String url, final Map<String, String> params, final Type type,
			final ResponseListener<T> listener) {
		Request<T> request = new Request<T>(Request.Method.POST, url, listener) {

			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				try {
					String body = new String(response.data, "UTF-8");
					T result = new Gson().fromJson(body, type);
					return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				} catch (JsonParseException e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(T response) {
				listener.onResponse(response);
			}
		};
		// Volley applies one timeout to both connecting and reading; no retries.
		request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.TimeoutConnection + ApiConfig.TimeoutSocket, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Every call posts to the same url, so replies must never come from the cache.
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}
}
