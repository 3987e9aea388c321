/*
 * Sends GET, POST and download requests through HttpUtils to a server address built from shared
 * preferences and yh.properties. Each getInstance call stores its context in a static field and
 * builds a new HttpService. The constructor then rebuilds the static httpUrl, sign and
 * currRequestExpiry from that context, so getInstance must run before any request and the latest
 * call's settings apply to every instance. Each request method uses a fresh HttpUtils and forms
 * its target by replacing sign in httpUrl with the method name.
 */
package com.pelronor.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelronor.android.util.Common;
import com.pelronor.android.util.Utils;
import com.pelronor.xutils.HttpUtils;
import com.pelronor.xutils.http.HttpHandler;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.HttpRequest;
import com.pelronor.xutils.http.client.RequestParams;

import java.io.File;

public class HttpService {
	private static HttpService instance;
	private static String PNAME = "yh.properties";
	public static String httpUrl = "";
	/**
	 * Filled from the properties file; if that value is not a valid integer, Integer.parseInt
	 * throws and getInstance fails.
	 */
	private static int currRequestExpiry = 0;
	private static String sign = "";
	private static Context context = null;

	/**
	 * Reads from the app's private preferences file and returns defaultVal when the key is absent.
	 */
	private String getSharedPreferences(Context activity, String key,
			String defaultVal) {
		SharedPreferences pref = activity.getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", Activity.MODE_PRIVATE);
		return pref.getString(key, defaultVal);
	}

	/**
	 * Relies on the static context set by getInstance just before. Host, port and root come from
	 * preferences with built-in defaults, while sign and the request expiry come from the
	 * properties file.
	 */
	private HttpService() {
		String httpRoot = getSharedPreferences(context, "httpRoot",
				"/yhoaMobile");
		String root = httpRoot + "/YHOAMobileAction!?.do";
		String ip = getSharedPreferences(context, "httpIp", "10.100.102.16");
		String port = getSharedPreferences(context, "httpPort", "8080");
		sign = Utils.readProperties(context, PNAME, "httpMethodReplaceSign");
		currRequestExpiry = Integer.parseInt(Utils.readProperties(context,
				PNAME, "currRequestExpiry"));
		httpUrl = "http://" + ip + ":" + port + root;
	}

	/**
	 * Unlike the other helpers, this builds a new instance on every call and resets the shared
	 * context and URL.
	 */
	public static HttpService getInstance(Activity activity) {
		context = activity;
		return new HttpService();
	}

	public static HttpService getInstance(Context ctx) {
		context = ctx;
		return new HttpService();
	}

	/**
	 * String.replace swaps every occurrence of sign for method; for example, if sign were "?",
	 * method "login" would turn the default root into /yhoaMobile/YHOAMobileAction!login.do.
	 */
	public void doGet(String method, RequestParams params,
			RequestCallBack<? extends Object> callBack) {
		HttpUtils http = new HttpUtils();
		http.configCurrRequestExpiry(currRequestExpiry);
		http.send(HttpRequest.HttpMethod.GET, (httpUrl.replace(sign, method)), params,
				callBack, context);
	}

	public void doPost(String method, RequestParams params,
			RequestCallBack callBack) {
		HttpUtils http = new HttpUtils();
		// Only this overload sets a 30-second timeout; doGet and the contentType POST keep
		// HttpUtils's own setting.
		http.configTimeout(30000);
		http.configCurrRequestExpiry(currRequestExpiry);
		http.send(HttpRequest.HttpMethod.POST, (httpUrl.replace(sign, method)), params,
				callBack, context);
		// Logs the final address at error level after the request has been handed to send.
		Log.e("httpUrl", httpUrl.replace(sign, method));
	}

	/**
	 * Same as the plain POST, but passes contentType through to send and sets no timeout.
	 */
	public void doPost(String method, RequestParams params,
			String contentType, RequestCallBack callBack) {
		HttpUtils http = new HttpUtils();
		http.configCurrRequestExpiry(currRequestExpiry);
		http.send(HttpRequest.HttpMethod.POST, (httpUrl.replace(sign, method)), params,
				contentType, callBack, context);
	}

	/**
	 * Downloads from the given full URL as is, with no sign replacement and no expiry or timeout
	 * settings.
	 */
	public HttpHandler download(String url, String path,
			RequestCallBack<File> callBack) {
		HttpUtils http = new HttpUtils();
		return http.download(url, path, callBack, context);
	}

	/**
	 * Builds the address from method in the same way as the request methods, and uses a 10-second
	 * timeout.
	 */
	public HttpHandler download(String method, RequestParams params,
			String path, RequestCallBack<File> callBack) {
		HttpUtils http = new HttpUtils();
		http.configCurrRequestExpiry(currRequestExpiry);
		http.configTimeout(10000);
		return http.download(httpUrl.replace(sign, method), params, path, true,
				callBack, context);
	}

	/**
	 * Returns true in demo mode; otherwise returns true only when an active network exists and
	 * reports itself available.
	 */
	@SuppressWarnings("unused")
	private boolean isConnection() {
		boolean flag = true;
		if (!Common.getInstance().getIsDemo()) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			flag = info != null && info.isAvailable();
		}
		return flag;
	}

}
