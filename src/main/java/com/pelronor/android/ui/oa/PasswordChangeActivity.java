/*
 * Changes the user's password on the server. save checks locally that the new password and its
 * confirmation match, then posts the old and new passwords together with the userId and loginid
 * extras. The three fields are cleared only when the server replies with responseCode "1".
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.RspWattingDetails;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

public class PasswordChangeActivity extends BaseActivity {

	private EditText oldpassword = null;
	private EditText newpassword = null;
	private EditText comfirePass = null;
	
	private RspWattingDetails rsp;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.passwordchange);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "修改密码", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		oldpassword = (EditText) findViewById(R.id.oldPassword);
		newpassword = (EditText) findViewById(R.id.newPassword);
		comfirePass = (EditText) findViewById(R.id.comfireNewPassword);
	}

	@Override
	protected void initListener() {

	}

	/**
	 * Its View parameter is unused. The only local check is new == confirm, so two empty fields
	 * pass and the old password is not checked here at all.
	 */
	public void save(View view) {
		String newPass = newpassword.getText().toString();
		String comfirm = comfirePass.getText().toString();
		if (!newPass.equals(comfirm)) {
			showToastText("两次密码不正确，请重新输入");
		} else {
			RequestParams params = new RequestParams();
			// userId and loginid come from the intent extras that PersonCenterActvity forwards
			// when it opens this screen.
			params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
			params.addQueryStringParameter("oldPassword", oldpassword.getText().toString());
			params.addQueryStringParameter("newPassword", newpassword.getText().toString());
			params.addQueryStringParameter("loginid", getIntent().getStringExtra("loginid"));
			Log.e("user", getIntent().getStringExtra("userId") + "+" + getIntent().getStringExtra("userName") + 1);
			HttpService.getInstance(This).doPost("modifyPassword", params, new RequestCallBack<String>() {
				@Override
				public LoadingParams onStart() {
					// The returned parameters describe the progress indicator shown while the
					// request runs; the user can cancel it.
					LoadingParams load = new LoadingParams();
					load.setCancelable(true);
					load.setText("正在修改...");
					return load;
				}
				@Override
				public void onLoading(long total, long current) {

				}

				@Override
				public void onSuccess(String result) {
					// Decodes the reply into the rsp field. Any responseCode other than "1" shows
					// the server's responseMsg and leaves the inputs as they are.
					rsp = new RspWattingDetails().decode(result);
					if ("1".equals(rsp.responseCode)) {
						Toast.makeText(PasswordChangeActivity.this, "修改密码成功!", Toast.LENGTH_SHORT).show();
						oldpassword.setText("");
						newpassword.setText("");
						comfirePass.setText("");
					} else {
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
}
