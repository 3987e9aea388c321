/*
 * Message list base that adds the user identity: userId and userName come from saved state or from
 * intent extras and are written back on save. If the intent lacks a non-empty userId, the screen
 * redirects to MainActivity. itemCilckSkip opens a message detail screen, starting unread messages
 * with request code 1, and a RESULT_OK position returned for that code is passed to
 * adapter.updatePositon so the row shows as read.
 */
package com.pelronor.android.ui.oa.message;

import android.content.Intent;
import android.os.Bundle;

import com.pelronor.android.ui.oa.MainActivity;
import com.pelronor.android.ui.oa.entity.ComMessage;

public abstract class BaseMsgActivity extends BaseListViewPage {

	protected String userId = "";
	protected String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			getIntentInfo(savedInstanceState);
		} else {
			// getIntentInfo skips a null bundle, so a launch without extras keeps the "" defaults.
			getIntentInfo(getIntent().getExtras());
		}
	}

	protected void getIntentInfo(Bundle bundle) {
		if (bundle != null) {
			userId = bundle.getString("userId");
			userName = bundle.getString("userName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("userId", userId);
		outState.putString("userName", userName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!getIntent().hasExtra(("userId")) || "".equals(getIntent().getStringExtra(("userId")))) {
			Intent intent = new Intent();
			intent.setClass(BaseMsgActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 1 matches the one used for unread messages in itemCilckSkip.
			if (requestCode == 1 && data != null) {// 某一项点击后变为已读状态
				if (data.getExtras() != null) {
					int position = data.getExtras().getInt("position");
					adapter.updatePositon(position);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @param targetClass 要跳转的页面
	 */
	protected void itemCilckSkip(ComMessage msg, String flag_type, int position, Class targetClass) {
		// 创建一个Intent
		Intent intent = new Intent(BaseMsgActivity.this, targetClass);
		intent.putExtra("flag_type", flag_type);
		intent.putExtra("comMessage", msg);
		intent.putExtra("position", position);
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		// Messages whose readFlag is "1" need no result, so they are started plainly; every other
		// readFlag expects a returned position.
		if ("1".equals(msg.readFlag)) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, 1);
		}

	}
}
