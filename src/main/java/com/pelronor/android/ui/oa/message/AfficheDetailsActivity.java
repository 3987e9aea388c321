/*
 * Shows one notice: initialize sets up the window and layout, findViews binds the text views, and
 * setData fills them from the inherited comMessage, rendering its content in the inherited
 * WebView.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.view.Window;
import android.widget.TextView;

import com.pelronor.android.ui.kmoa.R;

/**
 * 公告 详情页面
 */
public class AfficheDetailsActivity extends BaseAccessoryListview {
	private TextView tvTitle;
	private TextView tvSenduser;
	private TextView tvSendTime;
	private TextView tvContent;

	@Override
	protected Activity initialize() {
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msg_notice_details);

		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "公告详情",
				0, "");
		return this;
	}

	@Override
	protected void setData() {
		if (comMessage != null) {
			tvTitle.setText(comMessage.title);
			tvSenduser.setText(comMessage.userName);
			tvSendTime.setText(comMessage.sendTime);
			// The content is HTML, so it goes to the WebView instead of a TextView, marked as
			// text/html in utf-8.
			mWebView.loadDataWithBaseURL(null, comMessage.content, "text/html","utf-8", null);
		}
	}

	@Override
	protected void findViews() {
		tvTitle = (TextView) findViewById(R.id.tv_notice_detail_title);
		tvSenduser = (TextView) findViewById(R.id.tv_notice_detail_senduser);
		tvSendTime = (TextView) findViewById(R.id.tv_notice_detail_sendtime);
		tvContent = (TextView) findViewById(R.id.tv_notice_detail_content);
	}

	@Override
	protected void initListener() {

	}
}
