/*
 * Lets the user view and change the server settings kept in shared preferences. onCreate fills the
 * fields from the stored values, falling back to built-in defaults for root, host and port. The
 * right title-bar button writes all five fields back.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.ui.kmoa.R;

public class SystemSettingActivity extends BaseActivity {
	
	private EditText serverRoot = null;
	private EditText serverIp = null;
	private EditText serverPort = null;
	private EditText vpnUser = null;
	private EditText vpnPass = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String httpRoot = getSharedPreferences("httpRoot", "/yhoaMobile");
		String httpIp = getSharedPreferences("httpIp", "10.100.102.16");
		String httpPort = getSharedPreferences("httpPort", "8080");
		getSharedPreferences("fileIp", "192.168.10.20");
		getSharedPreferences("filePort", "80");
		// The fields must already be bound here, because setText is called on each of them.
		serverRoot.setText(httpRoot);
		serverIp.setText(httpIp);
		serverPort.setText(httpPort);
		// The VPN fields use the one-argument lookup, which passes no built-in default.
		vpnUser.setText(getSharedPreferences("vpnUser"));
		vpnPass.setText(getSharedPreferences("vpnPass"));
	}
	
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sys);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "服务器设置", R.drawable.tb_button_home_select, "");
		return this;
	}

	@Override
	protected void findViews() {
		serverRoot = (EditText) findViewById(R.id.sys_01);
		serverIp = (EditText) findViewById(R.id.sys_02);
		serverPort = (EditText) findViewById(R.id.sys_03);
		vpnUser = (EditText) findViewById(R.id.vpn_user);
		vpnPass = (EditText) findViewById(R.id.vpn_passwd);
	}

	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field is stored exactly as typed, so an emptied field saves an empty
				// string. The toast then tells the user to leave the system and log in again.
				setSharedPreferences("httpRoot", serverRoot.getText().toString());
				setSharedPreferences("httpIp", serverIp.getText().toString());
				setSharedPreferences("httpPort", serverPort.getText().toString());
				setSharedPreferences("vpnUser", vpnUser.getText().toString());
				setSharedPreferences("vpnPass", vpnPass.getText().toString());
				showToastText("服务器设置成功,请退出系统重新登陆", SystemSettingActivity.this);
			}
		});
	}

}
