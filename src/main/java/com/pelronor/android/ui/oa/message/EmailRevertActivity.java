/*
 * Reply form for a received email. It takes comMessage from the extras and fills the recipient
 * field with its sender. The title bar's right button posts the typed text to setReplyEmail, with
 * the user id taken from shared preferences. A successful response sets hasReplyEmail, and finish
 * always returns RESULT_OK with that flag, which EmailDetailsActivity reads under request code 2.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.BaseEntity;
import com.pelronor.android.ui.oa.entity.ComMessage;
import com.pelronor.android.util.Utils;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

public class EmailRevertActivity extends BaseActivity {
	private EditText etContent,etUser;
	private ComMessage comMessage;
	private boolean hasReplyEmail = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// comMessage must be read before initView, which copies its userName into the recipient
		// field.
		getIntentInfo(getIntent().getExtras());
		initView();
	}
	private void getIntentInfo(Bundle bundle) {
		if(bundle != null){
			comMessage = (ComMessage) bundle.getSerializable("comMessage");
		}
	}
	private void initView() {
		if(comMessage != null){
			etUser.setText(comMessage.userName);
		}
	}
	private void revertEmial() {
		// Empty text only shows a prompt; no request is sent.
		if(TextUtils.isEmpty(etContent.getText().toString())){
			showToastText("请输入回复类容");
		}else{
			RequestParams parms = new RequestParams();
			// The sender id comes from the stored BUSINESS_USERID preference, defaulting to an
			// empty string, not from the intent.
			parms.addQueryStringParameter("userId", Utils.getSharedPreferencesString(getApplicationContext(), "BUSINESS_USERID", ""));
			// emailId ties the reply to the message being answered.
			parms.addQueryStringParameter("emailId", comMessage.id);
			parms.addQueryStringParameter("content", etContent.getText().toString());
			HttpService.getInstance(This).doPost("setReplyEmail", parms, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current) {
					
				}

				@Override
				public LoadingParams onStart() {
					LoadingParams loadingParams = new LoadingParams();
					loadingParams.setText("数据提交中...");
					return loadingParams;
				}

				@Override
				public void onSuccess(String result) {
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					// The response is parsed into BaseEntity with Gson; responseCode "1" counts as
					// success.
					BaseEntity rsp = gson.fromJson(result, BaseEntity.class);
					if("1".equals(rsp.responseCode)){
						showToastText("邮件回复成功",EmailRevertActivity.this);
						// The flag is never reset, so after several sends it still reports a
						// single true.
						hasReplyEmail = true;
					}else{
						showToastText(rsp.responseMsg);
					}
				}

				@Override
				public void onFailure(Throwable error, String msg) {
					showToastText(msg);
				}
			});
		}
	}
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msg_email_revert);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "回复邮件", 0, "发送");
		return this;
	}
	@Override
	protected void findViews() {
		etContent = (EditText) findViewById(R.id.et_emails_content);
		etUser = (EditText) findViewById(R.id.et_emails_reciveuser);
	}
	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				revertEmial();

			}
		});
	}
	@Override
	public void finish() {
		// Every exit, including the back key, goes through finish, so the caller always gets
		// RESULT_OK. The flag is false when nothing was sent successfully.
		Intent intent = new Intent();
		intent.putExtra("hasReplyEmail", hasReplyEmail);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
