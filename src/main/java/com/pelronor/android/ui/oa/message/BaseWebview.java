/*
 * Gives web screens a shared mWebView field, looked up by the id my_webview once super.onCreate
 * returns. The field stays null when the subclass's layout lacks that view.
 */
package com.pelronor.android.ui.oa.message;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.ui.kmoa.R;

/**
 * A screen with a WebView (id my_webview) in the layout its subclass's initialize() sets; the
 * subclass fills mWebView once onCreate has found it.
 */
public abstract class BaseWebview extends BaseActivity {

	protected WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = (WebView) findViewById(R.id.my_webview);
	}
}
