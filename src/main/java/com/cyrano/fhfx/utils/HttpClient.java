/*
 * Funnels every POST through one static AsyncHttpClient. Timed posts are the exception: each gets
 * a new client with only the timeout changed.
 */
package com.cyrano.fhfx.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 所有接口请求 (POST act + param)
 */
public class HttpClient {
	// 每个请求用自己的 HttpContext：共用时并发请求会取到别的请求已释放的连接 (Connection has been shut down)
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// BasicHttpContext(parent) reads missing attributes from the passed context but keeps its
		// own writes, so per-request state stays separate.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// Passing a context lets AsyncHttpClient group this request for cancelRequests(context).
		client.post(context, url, params, handler);
	}

	/**
	 * 带超时的请求 (毫秒)
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler, int timeoutMs) {
		// A fresh client per call leaves the shared client's timeout untouched, but it does not
		// get the per-request context override above.
		AsyncHttpClient timed = new AsyncHttpClient();
		timed.setTimeout(timeoutMs);
		timed.post(url, params, handler);
	}
}
