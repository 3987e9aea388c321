/*
 * Shows the data statistics web page for the user in the "userId" extra, inside the WebViewBase
 * screen. The title bar's back button and the device back key both step back through the page
 * history first and close the screen once there is none.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.pelronor.android.base.WebViewBase;
import com.pelronor.android.ui.kmoa.R;

public class BusinessActivity extends WebViewBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		leftBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.business);
		this.setCustomTitleBar(R.drawable.tb_button_back_select,"", 0, "数据统计", 0, "");
		// The address is built from the host and port returned by getSharedPreferences for httpIp
		// and httpPort, with the user id appended as the userid query parameter.
		baseurl = "http://"+getSharedPreferences("httpIp", "203.0.113.16")+":"+getSharedPreferences("httpPort", "8080")+"/oa/myChart/mobile_query.jsp?userid="+getIntent().getStringExtra("userId");
		return this;
	}

	@Override
	protected void findViews() {
		
	}

	@Override
	protected void initListener() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over only while the web view has history; otherwise the base class
		// handles it, which normally closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared by the title bar button and the back key: goes back one page when possible, otherwise
	 * finishes the activity.
	 */
	private void back(){
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
