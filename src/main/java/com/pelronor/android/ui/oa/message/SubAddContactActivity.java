/*
 * Shows one level of the organisation contacts stored in the local database, filtered by the
 * search box, and lets the user tick people or open a nested level. Rows of type "1" are people:
 * tapping one toggles it in two lists kept paired by index. Any other row opens another instance
 * of this activity for that level with request code 2000, and whatever that instance returns is
 * appended to this page's lists. The first load waits for the first window focus and runs 100 ms
 * later through the handler, and each edit of the search text runs the query again. The title
 * bar's right button returns both lists with result code 2000.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.OrgContact;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.contact.OrgContactChooseAdapter;
import com.pelronor.android.ui.oa.contact.QuickAlphabeticBar;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: SubAddContactActivity
 * @Description: 添加联系人页面
 */
public class SubAddContactActivity extends BaseActivity {

	ArrayList<Map<String, Object>> contactslist = new ArrayList<Map<String, Object>>();
	private Map<Integer, OrgContact> contactIdMap = null;
	ArrayList<OrgContact> list;
	private boolean isSearch = false;
	private EditText searchText = null;
	private QuickAlphabeticBar alpha;
	private ListView contact_listView;
	private OrgContactChooseAdapter adapter;
	private OrgContactChooseAdapter orgAdapter;
	/**
	 * The level being shown, read from the "orgContact" extra; null means the top level, which is
	 * queried with pId "d1" and titled 机构通讯录.
	 */
	private OrgContact _orgContact = null;
	/**
	 * Its height times four is stored once in shared preferences under "mHight".
	 */
	private LinearLayout org_content = null;

	// 标记联系人数据是否已开始加载
	private boolean isLoad = false;

	// 已选择人员的姓名和编号
	private List<String> chooseUsersName = new ArrayList<String>();
	/**
	 * Paired with chooseUsersName by index: entry i of each list belongs to the same person, so
	 * every add and remove must touch both lists at the same position.
	 */
	private List<String> chooseUsersId = new ArrayList<String>();

	// 页面显示后再加载联系人数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Empty search text gives the pattern "%%", so rows are narrowed only by contactType,
			// pId and myId, apart from rows whose three searched columns are all null.
			loadContactData("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the nested page started from setAdapter uses 2000. Leaving that page with the back
		// key sets no result, so data is null and nothing is merged. The entries are appended
		// without checking for ids already chosen here.
		if (requestCode == 2000 && data != null) {
			chooseUsersName.addAll(data.getStringArrayListExtra("chooseUsersName"));
			chooseUsersId.addAll(data.getStringArrayListExtra("chooseUsersId"));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isLoad is set before the message is sent, so later focus changes, such as coming back
		// from a nested page, never queue a second initial load.
		if (hasFocus && !isLoad) {
			// 首次获得焦点时延迟加载数据
			isLoad = true;
			handler.sendEmptyMessageDelayed(1, 100);
		}
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 在setContentView前调用才有效果
		setContentView(R.layout.orgcontact);
		if (getIntent().hasExtra("orgContact")) {
			_orgContact = (OrgContact) getIntent().getSerializableExtra("orgContact");
		}
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, _orgContact == null ? "机构通讯录"
				: _orgContact.getOrgName(), 0, "添加");
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page finishes and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void findViews() {
		searchText = (EditText) findViewById(R.id.contact_search_text);
		alpha = (QuickAlphabeticBar) this.findViewById(R.id.fast_scroller);
		contact_listView = (ListView) findViewById(R.id.contactslist);
		org_content = (LinearLayout) this.findViewById(R.id.org_content);
	}

	@Override
	protected void initListener() {
		// --------------添加人员----------
		rightBarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are created as ArrayList and never reassigned, so these casts hold.
				// The parent page matches this result by its request code 2000.
				Intent data = new Intent();
				data.putStringArrayListExtra("chooseUsersName", (ArrayList<String>) chooseUsersName);
				data.putStringArrayListExtra("chooseUsersId", (ArrayList<String>) chooseUsersId);
				setResult(2000, data);
				finish();
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit runs the query again and replaces the list adapter.
				loadContactData(searchText.getText().toString());
			}
		});
	}

	/**
	 * 按搜索文本加载当前机构下的联系人数据
	 */
	private void loadContactData(String text) {
		try {
			// For text "li" and a level with key K this builds (mobile like "%li%" or userName
			// like "%li%" or pingyin like "%li%") and contactType = the extra and pId = K and myId
			// = the userId extra.
			WhereBuilder wb = new WhereBuilder();
			wb.append("(");
			wb.append(new KeyValue("mobile", "%" + text + "%"), "like", "or");
			wb.append(new KeyValue("userName", "%" + text + "%"), "like", "or");
			wb.append(new KeyValue("pingyin", "%" + text + "%"), "like");
			wb.append(") and");
			wb.append(new KeyValue("contactType", getIntent().getStringExtra("contactType")), "=",
					"and");
			wb.append(new KeyValue("pId", _orgContact == null ? "d1" : _orgContact.getKeyId()), "=",
					"and");
			wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")), "=");
			List<OrgContact> lstContact = dbHelper.db.findAll(OrgContact.class, wb);

			setAdapter(lstContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAdapter(List<OrgContact> list) {
		// 首次时记录机构区域的高度
		String mHight = getSharedPreferences("mHight");
		// Only the first call with nothing stored writes the value, for example a height of 120 px
		// is saved as "480".
		if (mHight.equals("") || mHight.equals(null)) {
			mHight = org_content.getHeight() * 4 + "";
			setSharedPreferences("mHight", mHight);
		}
		adapter = new OrgContactChooseAdapter(this, list);
		contact_listView.setAdapter(adapter);
		// The listener reads the adapter field, so it always uses the adapter installed by the
		// latest search.
		contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				OrgContact cb = (OrgContact) adapter.getItem(position);
				// 判断是进入子层还是选择人员
				if (cb.getType().equals("1")) {
					CheckBox checkbox = (CheckBox) view.findViewById(R.id.new_msg_cb);
					// Keyed by id, and the name at the same place goes with it, so two people of one
					// name keep the lists paired.
					int chosen = chooseUsersId.indexOf(cb.getKeyId());
					if (chosen > -1) {
						chooseUsersName.remove(chosen);
						chooseUsersId.remove(chosen);
						checkbox.setChecked(false);
					} else {
						chooseUsersName.add(cb.getUserName());
						chooseUsersId.add(cb.getKeyId());
						checkbox.setChecked(true);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(SubAddContactActivity.this, SubAddContactActivity.class);
					// userId and contactType are passed through unchanged, so the nested query
					// differs only in pId, which becomes the tapped row's key.
					intent.putExtra("userId", getIntent().getStringExtra("userId"));
					intent.putExtra("orgContact", cb);
					intent.putExtra("contactType", getIntent().getStringExtra("contactType"));
					// The nested page's selection comes back under 2000 and joins this page's.
					SubAddContactActivity.this.startActivityForResult(intent, 2000);
				}
			}
		});
	}

	/**
	 * Returns the thread_id of the first SMS whose address contains the given text, or "" when the
	 * cursor is null or empty. The cursor is closed on both paths.
	 */
	private String getSMSThreadId(String adddress) {
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(Uri.parse("content://sms"), new String[] { "thread_id" }, " address like ? ",
				new String[] { "%" + adddress + "%" }, null);

		String threadId = "";
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null)
				cursor.close();
		} else {
			cursor.moveToFirst();

			threadId = cursor.getString(0);
			cursor.close();
		}

		return threadId;
	}

}
