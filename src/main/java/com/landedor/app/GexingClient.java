/*
 * Process-wide holder of one AsyncHttpClient: every get and post overload forwards its arguments
 * unchanged to that client, so settings applied through getClient reach all later requests. The
 * Context overloads hand the Context to the library, which can use it to cancel those requests
 * together.
 */
package com.landedor.app;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 全局共用的一个AsyncHttpClient
 */
public class GexingClient {
	private static GexingClient instance;
	private AsyncHttpClient client;

	private GexingClient() {
		client = new AsyncHttpClient();
	}

	/**
	 * synchronized stops two threads racing on first use from each building its own client.
	 */
	public static synchronized GexingClient getInstance() {
		if (instance == null) {
			instance = new GexingClient();
		}
		return instance;
	}

	public AsyncHttpClient getClient() {
		return client;
	}

	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		client.get(context, url, responseHandler);
	}

	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(context, url, params, responseHandler);
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}
}
