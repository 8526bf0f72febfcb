package com.cyrano.fhfx.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 所有接口请求 (POST act + param)
 */
public class HttpClient {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}

	/**
	 * 带超时的请求 (毫秒)
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler, int timeoutMs) {
		AsyncHttpClient timed = new AsyncHttpClient();
		timed.setTimeout(timeoutMs);
		timed.post(url, params, handler);
	}
}
