/*
 * Base for screens that show one web page, with JavaScript on, in the layout's WebView.
 */
package com.pelronor.android.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelronor.android.ui.kmoa.R;

/**
 * 网页界面: the subclass's initialize() sets its layout (holding the WebView webview) and baseurl;
 * the page and the links it follows open in mWebView.
 */
public abstract class WebViewBase extends BaseActivity {

	protected WebView mWebView = null;
	protected String baseurl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout that holds webview must be set before this line, or findViewById returns
		// null.
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(baseurl);
	}
}
