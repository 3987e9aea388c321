/*
 * Shows one email held in the base class's comMessage. initialize sets the layout and title bar,
 * findViews binds the header text views, and setData fills them and renders the HTML body in
 * mWebView. For received mail, the title bar's right button opens EmailRevertActivity with request
 * code 2, and that result sets hasReplyEmail. handFinish returns RESULT_OK with hasReplyEmail,
 * plus the list position when the message was unread, so EmailListActivity can mark the row read
 * and refresh sent mail.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.pelronor.android.ui.kmoa.R;

public class EmailDetailsActivity extends BaseAccessoryListview {
	
	private TextView tvTitle,tvSenduser,tvSendTime,tvContent,tvUserHint;
	private boolean hasReplyEmail = false;
	private boolean send;

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msg_notice_details);
		// send is true only when the item was opened from the sent-mail list. The sent-mail title
		// bar then gets an empty right-button label instead of the reply label.
		send = getIntent().getExtras().getBoolean("send",false);
		if(send){
			setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "邮件详情", 0, "");
		}else{
			setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "邮件详情", 0, "回复");
		}
		return this;
	}
	@Override
	protected void setData() {
		if(comMessage != null){
			tvTitle.setText(comMessage.title);
			if(send){
				// For sent mail userName holds the recipient, so only the label in front of it
				// changes.
				tvUserHint.setText("收件人：");
			}
			tvSenduser.setText(comMessage.userName);
			tvSendTime.setText(comMessage.sendTime);
			// The null base URL and explicit text/html with utf-8 make the body render as HTML
			// markup rather than as plain text.
			mWebView.loadDataWithBaseURL(null, comMessage.content, "text/html", "utf-8", null);
		}
	}
	@Override
	protected void findViews() {
		tvTitle = (TextView)findViewById(R.id.tv_notice_detail_title);
		tvSenduser = (TextView)findViewById(R.id.tv_notice_detail_senduser);
		tvSendTime = (TextView)findViewById(R.id.tv_notice_detail_sendtime);
		tvContent = (TextView)findViewById(R.id.tv_notice_detail_content);
		tvUserHint = (TextView)findViewById(R.id.tv_notice_detail_senduser_hint);
	}


	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmailDetailsActivity.this,EmailRevertActivity.class);
				intent.putExtra("comMessage", comMessage);
				startActivityForResult(intent, 2);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 2){
			hasReplyEmail = data.getExtras().getBoolean("hasReplyEmail",false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void handFinish() {
		Intent intent = new Intent();
		// position is attached only when readFlag is not "1". For example, an unread row 3 returns
		// position 3, and the list then calls updatePositon(3).
		if(!"1".equals(comMessage.readFlag)){
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
		}
		// The same intent also carries hasReplyEmail, so the second setResult delivers both extras
		// together.
		intent.putExtra("hasReplyEmail", hasReplyEmail);
		setResult(RESULT_OK, intent);
	}
}
