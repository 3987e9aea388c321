/*
 * Collects the people to add as extra signers and a sign type, then returns both to the caller.
 * The image button opens EmailAddContactsActivity with request code 1000. Its result is turned
 * into a name label and a semicolon-separated id string. The radio group sets signType to "0", "1"
 * or "2". The title bar's confirm button accepts only when both a signer and a type are chosen,
 * then finishes with result code 1.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.message.EmailAddContactsActivity;

import java.util.ArrayList;
import java.util.List;

public class JiaqianActivity extends BaseActivity {

	private TextView names;
	private TextView type;
	private ImageButton button;
	private RadioGroup chooseType;
	private RadioButton type1, type2, type3;
	private List<String> chooseUsersName = new ArrayList<String>();
	private List<String> chooseUsersId = new ArrayList<String>();
	/**
	 * Holds ids with a leading and a trailing ";" once a contacts result arrives, for example
	 * ";12;7;".
	 */
	private String users = "";
	/**
	 * Stays null until a radio button is checked, and the confirm check rejects it while empty.
	 */
	private String signType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jiaqian);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "加签", 0, "确定");
		return this;
	}

	@Override
	protected void findViews() {
		names = (TextView) findViewById(R.id.names);
		type = (TextView) findViewById(R.id.type);
		chooseType = (RadioGroup) findViewById(R.id.chooseType);
		type1 = (RadioButton) findViewById(R.id.type1);
		type2 = (RadioButton) findViewById(R.id.type2);
		type3 = (RadioButton) findViewById(R.id.type3);
		button = (ImageButton) findViewById(R.id.add_contacts);
	}

	@Override
	protected void initListener() {
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes the caller's userId, userName and orgId through to the picker. Request
				// code 1000 is the only one onActivityResult handles.
				Intent intent = new Intent(JiaqianActivity.this, EmailAddContactsActivity.class);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("userName", getIntent().getStringExtra("userName"));
				intent.putExtra("orgId", getIntent().getStringExtra("orgId"));
				startActivityForResult(intent, 1000);
			}
		});
		chooseType.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Mirrors the chosen button's label into the type text. Each button maps to its
				// own code: type1 to "0", type2 to "1" and type3 to "2".
				switch (checkedId) {
				case R.id.type1:
					type.setText(type1.getText());
					signType = "0";
					break;
				case R.id.type2:
					type.setText(type2.getText());
					signType = "1";
					break;
				case R.id.type3:
					type.setText(type3.getText());
					signType = "2";
					break;
				default:
					break;
				}
			}
		});
		rightBarButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// users starts as "". After any contacts result it is at least ";", which is an
				// empty selection as well.
				if (TextUtils.isEmpty(users) || ";".equals(users)) {
					showToastText("您未选择加签人！");
				}else if(TextUtils.isEmpty(signType)){
					showToastText("您未选择加签类别！");
				}else {
					showToastText("选择成功！");
					Intent intent = new Intent();
					intent.putExtra("users", users);
					intent.putExtra("signType", signType);
					// The caller reads "users" and "signType" from this intent under result code
					// 1.
					JiaqianActivity.this.setResult(1, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, which is what a picker closed without a result delivers, only shows a
		// toast and keeps the previous selection.
		if (data == null) {
			Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT).show();
		} else {
			switch (requestCode) {
			case 1000:
				chooseUsersName = data.getStringArrayListExtra("chooseUsersName");
				chooseUsersId = data.getStringArrayListExtra("chooseUsersId");
				StringBuilder str = new StringBuilder();
				// Reset on every result, so a new pick replaces the earlier list instead of adding
				// to it.
				users = ";";
				// The two branches differ only in the label separator. For names A, B and ids e12,
				// e7, the label becomes "<A>;<B>" and users becomes ";12;7;".
				for (int i = 0; i < chooseUsersName.size(); i++) {
					if (i == chooseUsersName.size() - 1) {
						str.append("<" + chooseUsersName.get(i) + ">");
						// replace drops every "e" anywhere in the id, not just a leading one.
						users += chooseUsersId.get(i).replace("e", "") + ";";
					} else {
						str.append("<" + chooseUsersName.get(i) + ">;");
						users += chooseUsersId.get(i).replace("e", "") + ";";
					}
				}
				names.setText(str.toString());
				Log.e("users", users);
				break;
			}
		}
	}

}
