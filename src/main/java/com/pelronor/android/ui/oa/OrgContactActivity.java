/*
 * Shows one level of an organisation's contact tree from the local database and filters it as the
 * user types. The first load runs once, after the window first gains focus, through a short
 * Handler delay; every later load comes from the search box's text watcher. Each load rebuilds the
 * query and replaces the list adapter. Tapping a person opens a call/SMS/details dialog. Tapping
 * any other entry opens a new instance of this activity for that entry, passing the same userId
 * on.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.OrgContact;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.contact.OrgContactHomeAdapter;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrgContactActivity extends BaseActivity {

	private OrgContactHomeAdapter adapter;
	ArrayList<OrgContact> list;
	ArrayList<Map<String, Object>> contactslist = new ArrayList<Map<String, Object>>();
	private Map<Integer, OrgContact> contactIdMap = null;
	private boolean isSearch = false;

	private ListView contact_listView;
	private EditText searchText = null;
	private OrgContact _orgContact = null;
	private LinearLayout org_content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Set on the first focus gain so that later focus changes, such as returning from a dialog, do
	 * not trigger the initial load again.
	 */
	private boolean isLoad = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views are laid out before the window gains focus, so by the time the delayed load runs,
		// org_content.getHeight() in setAdapter should return a measured size rather than 0.
		if(hasFocus && !isLoad){
			isLoad = true;
			handler.sendEmptyMessageDelayed(1, 100);
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message to this handler loads with an empty filter; the message's what value is
			// ignored.
			loadContactData("");
		}
	};
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.orgcontact);
		// Without the extra, _orgContact stays null, the title falls back to a fixed text and the
		// query uses the root pId "d1".
		if (getIntent().hasExtra("orgContact")) {
			_orgContact = (OrgContact) getIntent().getSerializableExtra("orgContact");
		}
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, _orgContact == null ? "机构通讯录" : _orgContact.getOrgName(), 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		searchText = (EditText) findViewById(R.id.contact_search_text);
		contact_listView = (ListView) findViewById(R.id.contactslist);
		org_content = (LinearLayout) findViewById(R.id.org_content);
	}

	@Override
	protected void initListener() {
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires after every edit, so each keystroke runs a fresh database query and builds
				// a new adapter.
				loadContactData(searchText.getText().toString());
			}
		});
	}

	/**
	 * For text "13" the condition becomes (mobile LIKE '%13%' OR userName LIKE '%13%' OR pingyin
	 * LIKE '%13%') AND pId = orgId AND myId = userId. An empty text gives '%%', which matches any
	 * non-null value, so the whole level is listed. If the query throws, the error is only printed
	 * and the list keeps its previous content.
	 */
	private void loadContactData(String text) {
		try {
			//构造并发携带查询参数
			WhereBuilder wb = new WhereBuilder();
			wb.append("(");
			wb.append(new KeyValue("mobile", "%" + text + "%"), "like", "or");
			wb.append(new KeyValue("userName", "%" + text + "%"), "like", "or");
			wb.append(new KeyValue("pingyin", "%" + text + "%"), "like");
			// The trailing "and" joins the grouped OR clause to the pId and myId equality tests
			// that follow.
			wb.append(") and");
			String orgId = _orgContact == null ? "d1" : _orgContact.getKeyId();
			wb.append(new KeyValue("pId", orgId), "=", "and");
			wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")), "=");
			List<OrgContact> lstContact = dbHelper.db.findAll(OrgContact.class, wb);
			setAdapter(lstContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAdapter(List<OrgContact> list) {
		// Computed only while the stored value is empty: four times the content height, stored as
		// a string. For example, a height of 50 px stores "200". It is only written here.
		String mHight = getSharedPreferences("mHight");
		if(mHight.equals("") || mHight.equals(null)){
			mHight = org_content.getHeight() * 4 + "";
			setSharedPreferences("mHight", mHight);
		}
		adapter = new OrgContactHomeAdapter(this, list);
		contact_listView.setAdapter(adapter);
		// The listener is registered again on every reload; it reads from the field adapter, which
		// always holds the newest list.
		contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final OrgContact cb = ((OrgContact) adapter.getItem(position));
				// Type "1" marks a person. Any other type is treated as a sub-unit and opens a
				// nested list keyed by that entry's keyId.
				if (cb.getType().equals("1")) {
					
					 showContactDialog(lianxiren, cb, position);
				} else {
					Intent intent = new Intent();
					intent.setClass(OrgContactActivity.this, OrgContactActivity.class);
					intent.putExtra("userId", getIntent().getStringExtra("userId"));
					intent.putExtra("orgContact", cb);
					OrgContactActivity.this.startActivity(intent);
				}
			}
		});
	}

	private String[] lianxiren = new String[] { "拨打电话", "发送短信", "查看详细" };
	private String[] lianxiren1 = new String[] { "拨打电话", "发送短信", "通话记录" };

	private void showContactDialog(String[] arg, final OrgContact cb, final int position) {
		new AlertDialog.Builder(this).setTitle(cb.getUserName()).setItems(arg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 手机
					String toPhone = cb.getMobile();
					// Numbers shorter than 8 characters, for example a 7-digit value, are rejected
					// with a toast instead of being dialled.
					if (toPhone != null && toPhone.length() >= 8) {
						Uri uri = Uri.parse("tel:" + toPhone);
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						startActivity(it);
					} else {
						showToastText("电话号码为空...");
					}
					break;
				case 1:
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cb.getMobile()));
					sendIntent.putExtra("address", cb.getMobile());
					startActivity(sendIntent);
					break;
				case 2:
					Intent intent = new Intent();
					intent.setClass(OrgContactActivity.this, OrgContactInfoAcitivity.class);
					intent.putExtra("orgContact", cb);
					OrgContactActivity.this.startActivity(intent);
					break;
				default:
					break;

				}
			}
		}).show();
	}

	/**
	 * Returns the thread_id of the first SMS whose address contains the given text. Returns ""
	 * when the provider gives no cursor or no row matches. The cursor is closed on both paths
	 * where one is returned.
	 */
	private String getSMSThreadId(String adddress) {
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(Uri.parse("content://sms"), new String[] { "thread_id" }, " address like ? ", new String[] { "%" + adddress + "%" }, null);
		String threadId = "";
		if (cursor == null) {
			return threadId;
		}
		if (cursor.getCount() <= 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			threadId = cursor.getString(0);
			cursor.close();
		}
		return threadId;

	}

}
