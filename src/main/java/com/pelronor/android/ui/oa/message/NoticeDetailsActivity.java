/*
 * Shows one notice's title, sender, send time and HTML body, drawing the message (comMessage) and
 * the web view (mWebView) from the BaseAccessoryListview parent.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.view.Window;
import android.widget.TextView;

import com.pelronor.android.ui.kmoa.R;

public class NoticeDetailsActivity extends BaseAccessoryListview {

	private TextView tvTitle;
	private TextView tvSenduser;
	private TextView tvSendTime;
	private TextView tvContent;

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msg_notice_details);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "通知详情",
				0, "");
		return this;
	}

	@Override
	protected void setData() {
			// With no message set, every view stays as laid out.
			if(comMessage!= null){
				tvTitle.setText(comMessage.title);
				tvSenduser.setText(comMessage.userName);
				tvSendTime.setText(comMessage.sendTime);
				// The body is rendered as HTML in the web view rather than as plain text, with no
				// base URL, so relative links and images have nothing to resolve against.
				mWebView.loadDataWithBaseURL(null,comMessage.content,"text/html", "utf-8",null);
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
