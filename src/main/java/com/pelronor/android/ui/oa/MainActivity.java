/*
 * Runs the login screen. It checks the typed name and password, posts them to the validteLoginUser
 * service and, when the reply's flag is "1", stores the user's identifiers in shared preferences,
 * marks the app logged in, starts push work and opens IndexActivity. onCreate restores a
 * remembered user name from the preferences that remember writes, and also the password when
 * Constant.ISCATCH is set. IndexActivity and the screens it starts read the BUSINESS_* keys
 * written here.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.Common;
import com.pelronor.android.util.Constant;
import com.pelronor.push.PushManager;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录
 */
public class MainActivity extends BaseActivity {

	/** Preference keys of the logged-in user's name and organisation, read by IndexActivity. */
	public static final String BUSINESS_USERNAME = "BUSINESS_USERNAME";
	public static final String BUSINESS_ORGID = "BUSINESS_ORGID";
	public static final String BUSINESS_LOGINID = "BUSINESS_LOGINID";

	private EditText userName = null;
	private EditText passwd = null;
	private Button setting = null;
	private CheckBox isRemember = null;
	private Button btnLogin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view fields are used after super.onCreate returns, so they must have been found by
		// then. When nothing is remembered, the fields stay as the layout left them.
		if (getSharedPreferences().getBoolean(Constant.REMEMBER_USERID_KEY, false)) {
			isRemember.setChecked(true);
			userName.setText(getSharedPreferences(Constant.USERID_KEY));
			if (Constant.ISCATCH) {
				passwd.setText(getSharedPreferences(Constant.USERID_PASS));
			}
		}
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		return this;
	}

	@Override
	protected void findViews() {
		userName = (EditText) findViewById(R.id.userName);
		passwd = (EditText) findViewById(R.id.passwd);
		setting = (Button) findViewById(R.id.setting);
		isRemember = (CheckBox) findViewById(R.id.isRemember);
		btnLogin = (Button) findViewById(R.id.btnLogin);
	}

	@Override
	protected void initListener() {
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SystemSettingActivity.class));
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The name is trimmed, but the password is sent exactly as typed, so leading or trailing
		// spaces count as part of it.
		final String name = userName.getText().toString().trim();
		final String pass = passwd.getText().toString();
		if ("".equals(name) || "".equals(pass)) {
			showToastText("用户名和密码不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginName", name);
		params.addQueryStringParameter("passwd", pass);
		HttpService.getInstance(This).doPost("validteLoginUser", params, new RequestCallBack<String>() {
			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setCancelable(true);
				load.setText("正在登录,请稍候...");
				return load;
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onSuccess(String result) {
				try {
					// The reply is a JSON array whose first object carries flag, errMsg and the
					// user fields. A parse error, or a missing field read with getString, lands in
					// the catch and shows a generic failure.
					JSONObject json = new JSONArray(result).getJSONObject(0);
					if (!"1".equals(json.getString("flag"))) {
						showToastText(json.optString("errMsg", "登录失败"));
						return;
					}
					// Remembering happens only after a successful login, so a failed attempt never
					// overwrites the saved user name.
					remember(name, pass);
					setSharedPreferences(Constant.BUSINESS_USERID, json.getString("userId"));
					setSharedPreferences(BUSINESS_USERNAME, json.getString("userName"));
					// orgId is read with optString, so a reply without it stores an empty string
					// rather than failing the login.
					setSharedPreferences(BUSINESS_ORGID, json.optString("orgId"));
					setSharedPreferences(BUSINESS_LOGINID, json.getString("loginName"));
					Common.setUserName(name);
					Common.setUserPass(pass);
					Constant.isLogin = true;
					setSharedPreferences(Constant.BAIDUCLOUD_ISCHANGE, true);
					PushManager.getInstance(This).startWork();
					startActivity(new Intent(MainActivity.this, IndexActivity.class));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					showToastText("登录失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				showToastText(msg);
			}
		});
	}

	/** Keeps the user name (and the password only when Constant.ISCATCH) for the next start. */
	private void remember(String name, String pass) {
		setSharedPreferences(Constant.REMEMBER_USERID_KEY, isRemember.isChecked());
		// Storing empty values when the box is unticked means a login without the box also forgets
		// any name and password remembered earlier.
		setSharedPreferences(Constant.USERID_KEY, isRemember.isChecked() ? name : "");
		setSharedPreferences(Constant.USERID_PASS, isRemember.isChecked() && Constant.ISCATCH ? pass : "");
	}
}
