/*
 * Base for screens built on ActivityGroup: onCreate stores the application context in a static
 * field, sets up Common, then runs initialize, findViews and setListener in that order.
 * setListener wires only the title-bar buttons that exist by then, so setCustomTitleBar must run
 * in initialize or findViews for the left button to close the screen. Preferences go to the same
 * file name BaseActivity uses, so values written by either class are read by both.
 */
package com.pelronor.android.base;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.Common;

/**
 * Each screen keeps its own title-bar views, looked up by its first setCustomTitleBar.
 */
public abstract class BaseGroupActivity extends ActivityGroup {

	public static final int WHITE_REQUESTCODE = 1; // 特征码为1
	public static final int BLACK_REQUESTCODE = 2; // 特征码为2

	protected Button BtnLeft = null;
	public Button BtnRight = null;
	/**
	 * Shared by all instances; isConnection reads it, so some onCreate must have run first.
	 */
	protected static Context context = null;
	/** 自定义标题栏标题 */
	public TextView title = null;
	protected InputMethodManager imm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = getApplicationContext();
		Common.getInstance(context);
		super.onCreate(savedInstanceState);
		initialize();
		findViews();
		setListener();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 初始化资源方法
	 */
	protected abstract void initialize();

	/**
	 * 查找view资源的方法
	 */
	protected void findViews() {
	}

	/**
	 * 设置事件监听器。
	 */
	protected void setListener() {
		// The left button finishes this activity; the right button gets an empty listener, which a
		// subclass can replace after onCreate.
		if (BtnLeft != null) {
			BtnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (BtnRight != null) {
			BtnRight.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {				
				}				
			});
		}
	}

	protected void showToastText(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	protected void showToastTextLong(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
	}

	protected void showToastText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// 是否有可用网络
	public static boolean isConnection() {
		// Unlike BaseActivity, there is no demo-mode shortcut: the answer always comes from the
		// active network.
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	protected final void setCustomTitleBar(int leftResId, String leftText,
			int centerBgResId, String centerText, int rightResId, String rightText) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.yh_titlebar);
		// Views are looked up only while one is still null; unlike BaseActivity, no click listener
		// is attached here and no notification-count views are looked up.
		if (null == BtnLeft || null == BtnRight || null == title) {
			BtnLeft = (Button) findViewById(R.id.Button_TitleBar_Left);
			BtnRight = (Button) findViewById(R.id.Button_TitleBar_Right);
			title = (TextView) findViewById(R.id.TextView_TitleBar_Title);
		}
		if (null != BtnLeft) {
			BtnLeft.setText(leftText);
			BtnLeft.setBackgroundResource(leftResId);
		}

		if (null != BtnRight) {
			BtnRight.setText(rightText);
			BtnRight.setBackgroundResource(rightResId);
		}
		// Same dp-to-pixel rounding as BaseActivity: at density 3.0 a text title is 25 × 3 + 0.5 =
		// 75.5, truncated to 75 pixels.
		if (TextUtils.isEmpty(centerText)) {
			float scale = getResources().getDisplayMetrics().density;
			int pixels = (int) (20 * scale + 0.5f);
			if (null != title) {
				title.setHeight(pixels);
			}

		} else {
			float scale = getResources().getDisplayMetrics().density;
			int pixels = (int) (25 * scale + 0.5f);
			if (null != title) {
				title.setHeight(pixels);
				title.setText(centerText);
			}
		}
		if (null != title) {
			title.setBackgroundResource(centerBgResId);
		}
	}

	/**
	 * commit writes synchronously; all four preference methods here use this one private file.
	 */
	protected void setSharedPreferences(String key, String value) {
		SharedPreferences spf = getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	protected void setSharedPreferences(String key, boolean value) {
		SharedPreferences spf = getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected void setSharedPreferences(String key, int value) {
		SharedPreferences spf = getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	protected String getSharedPreferences(String key) {
		// Missing keys return an empty string.
		return getSharedPreferences("com.pelronor.mobile.sharedpreferences",
				MODE_PRIVATE).getString(key, "");

	}
}
