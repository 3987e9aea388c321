/*
 * Personal-centre screen with four rows: version check, cache clearing, a scanner screen and
 * password change. findViews also fills in the app's version name and the size of the "yhoa"
 * folder on external storage. Cache clearing runs on an AsyncTask that shows a dialog while it
 * works. The version check posts to the server and passes any differing version to UpdateManager.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.UpdateManager;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonCenterActvity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llVersioin;
	private LinearLayout llCache;
	private LinearLayout llZxing;
	private TextView tvVersion;
	private TextView tvCache;
	private LinearLayout llChangePass;

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_center_act);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "个人中心", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		llVersioin = (LinearLayout) findViewById(R.id.ll_per_cen_check_vision);
		llCache = (LinearLayout) findViewById(R.id.ll_per_cen_clean_cache);
		llZxing = (LinearLayout) findViewById(R.id.ll_per_cen_check_zxing);
		llChangePass = (LinearLayout) findViewById(R.id.ll_per_cen_change_pass);

		tvVersion = (TextView) findViewById(R.id.tv_person_center_version);
		tvCache = (TextView) findViewById(R.id.tv_person_center_cache_size);

		// The version label is set while the views are bound, so it depends on the package lookup
		// below.
		tvVersion.setText("版本号:" + getVersionName());

		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yhoa";
		// The same path is cleared by chearCache, which afterwards resets this label to a fixed
		// "0KB" instead of measuring the folder again.
		tvCache.setText(FileTools.getAutoFileOrFilesSize(filePath));
	}

	/** 返回版本号 */
	private String getVersionName() {
		return getPackageInfo(getApplicationContext()).versionName;
	}

	/** 返回包信息 */
	private PackageInfo getPackageInfo(Context context) {
		// Stays null if the package lookup throws; the exception is only printed.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	@Override
	protected void initListener() {
		llCache.setOnClickListener(this);
		llVersioin.setOnClickListener(this);
		llZxing.setOnClickListener(this);
		llChangePass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_per_cen_check_vision:
			checkApkVersion();
			break;
		case R.id.ll_per_cen_clean_cache:
			chearCache();
			break;
		case R.id.ll_per_cen_check_zxing:
			Intent intent = new Intent(This, ZxingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_per_cen_change_pass:
			Intent intent2 = new Intent(This, PasswordChangeActivity.class);
			// Forwards the userId and loginid extras that PasswordChangeActivity sends with its
			// modifyPassword request.
			intent2.putExtra("userId", getIntent().getStringExtra("userId"));
			intent2.putExtra("loginid", getIntent().getStringExtra("loginid"));
			startActivity(intent2);
			break;
		}

	}

	private void chearCache() {
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yhoa";
		new ClearThread().execute(filePath);
	}

	/**
	 * Each execute() uses a new instance, so the lazy dialog check in onPreExecute always creates
	 * a fresh dialog. doInBackground deletes the files off the UI thread and returns null;
	 * onPostExecute runs back on the UI thread to dismiss the dialog and update the label.
	 */
	private class ClearThread extends AsyncTask<String, String, String> {
		private Dialog dialog;

		protected void onPreExecute() {
			if (dialog == null) {
				dialog = smallDialog("数据清理中...", 0);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
			}
			dialog.show();
		};

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			FileTools.clearFile(path);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null)
				dialog.dismiss();
			tvCache.setText("0KB");
			showAndroidToast("清理成功");
		}

	}

	/**
	 * 检查apk版本
	 */
	private void checkApkVersion() {
		// The request carries no parameters; the server returns the current release in JSON.
		RequestParams params = new RequestParams();
		HttpService.getInstance(This).doPost("getMobileVersion", params, new RequestCallBack<String>() {

			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setText("正在检测版本信息...");
				load.setCancelable(true);
				return load;
			}

			@Override
			public void onLoading(long total, long current) {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ver = new JSONObject(result);
					String flag = ver.getString("responseCode");
					if ("1".equals(flag)) {
						// bbh is compared with the installed version, xzlj is passed as the
						// download path, tsxx as the message, and qzsj equal to "1" becomes
						// UpdateManager's boolean flag.
						String apkVersion = ver.getString("bbh");
						String isUpgrade = ver.getString("qzsj");
						String downloadPath = ver.getString("xzlj");
						String himt = ver.getString("tsxx");
						String csVersion = getAppVersionName();
						// Any difference triggers the update flow, not only a newer number; for
						// example, a server value of "2.0" against a local "2.1" still prompts.
						if (!csVersion.equals(apkVersion)) {
							UpdateManager um = new UpdateManager(PersonCenterActvity.this, himt, downloadPath, "1".equals(isUpgrade));
							um.checkUpdateInfo(new UpdateManager.UpdateCallBack() {
								@Override
								public void callBack() {
								}
							});
						} else {
							showAndroidToast("已是最新版本");
						}
					} else {
						showToastText(ver.getString("responseMsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				showToastText(msg);
			}
		});
	}

}
