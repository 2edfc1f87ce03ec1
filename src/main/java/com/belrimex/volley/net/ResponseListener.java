package com.belrimex.volley.net;

import com.android.volley.Response;

/**
 * 请求结果回调：成功时 onResponse，网络、HTTP 或解析错误时 onErrorResponse
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
