/*
 * Lets the user pick email recipients from contact lists cached in the local database, and
 * refreshes that cache from the server. Views are bound in findViews, which at once lists the
 * top-level organisation entries. Each edit of the search box re-queries either OrgContact or
 * Contact rows, chosen by the static type field, and every query rebuilds the list adapter. Picked
 * people collect in the paired chooseUsersName and chooseUsersId lists, fed by taps on person rows
 * and by results from SubAddContactActivity (request 2000). The Add button hands both lists back
 * with result code 1000, and the refresh button chains syncContact into sycnOrgContacts, each
 * deleting the user's rows before saving the server's copy.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.db.Contact;
import com.pelronor.android.db.OrgContact;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.contact.ContactChooseAdapter;
import com.pelronor.android.ui.oa.contact.OrgContactChooseAdapter;
import com.pelronor.android.ui.oa.contact.PingYinUtil;
import com.pelronor.android.ui.oa.contact.QuickAlphabeticBar;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every query and delete is scoped to the userId extra of the launching intent, which sync stores
 * as myId on each row, so several users' contacts can share one database.
 */
public class EmailAddContactsActivity extends BaseListViewPage {

	private EditText searchText = null;
	private ListView contact_listView;
	private ContactChooseAdapter contactAdp;
	private OrgContactChooseAdapter orgContactAdp;
	private QuickAlphabeticBar alpha;
	private ImageButton btnRefresh;
	/**
	 * "1" makes searches query OrgContact rows; any other value queries Contact rows with that
	 * contactType. Sync writes Contact rows as 2, 3 or 4 and OrgContact rows as 1 or 5. Being
	 * static, the value is shared by every instance of this screen.
	 */
	public static String type = "1";// 通讯录类型
	private boolean isLoad = false;// 判断是否已经加载过通讯录

	private TextView person;
	private TextView system;
	private TextView company;
	private TextView pub;

	ArrayList<Contact> list;
	ArrayList<Map<String, Object>> contactslist = new ArrayList<Map<String, Object>>();
	private Map<Integer, Contact> contactIdMap = null;

	/**
	 * Paired lists: the name at index i belongs to the id at index i, so every add or remove must
	 * touch both at the same index. These two lists are what the Add button returns.
	 */
	private List<String> chooseUsersName = new ArrayList<String>();
	private List<String> chooseUsersId = new ArrayList<String>();
	/**
	 * Hold only the last lists returned by SubAddContactActivity; their entries are copied into
	 * the choose lists, which are the ones returned.
	 */
	private List<String> checkedUsersName = new ArrayList<String>();
	private List<String> checkedUsersId = new ArrayList<String>();

	private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contact_listView is assigned only in findViews, so this call needs the views to be bound
		// by the time super.onCreate returns.
		contact_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	protected Activity initialize() {
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msg_add_contacts);
		this.setCustomTitleBar(R.drawable.tb_button_back_select, "", 0,
				"添加联系人", 0, "添加");
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 2000 is the request code setAdapterOrg uses to open SubAddContactActivity for an org
		// node. The result code is not checked; any non-null data is merged.
		case 2000:
			if (data != null) {
				this.checkedUsersName = data
						.getStringArrayListExtra("chooseUsersName");
				this.checkedUsersId = data
						.getStringArrayListExtra("chooseUsersId");
				// Returned entries are appended after the current picks, adding to them rather
				// than replacing them; an id already chosen here is appended a second time.
				for (int i = 0; i < checkedUsersName.size(); i++) {
					chooseUsersName.add(checkedUsersName.get(i));
				}
				for (int i = 0; i < checkedUsersId.size(); i++) {
					chooseUsersId.add(checkedUsersId.get(i));
				}
			}
			break;
		}
	}

	@Override
	protected void findViews() {
		searchText = (EditText) this.findViewById(R.id.search_contacts);
		alpha = (QuickAlphabeticBar) this.findViewById(R.id.scroller);
		contact_listView = (ListView) this.findViewById(R.id.add_contacts_list);
		btnRefresh = (ImageButton) this.findViewById(R.id.btn_refresh);
		// First listing: top-level nodes (pId d1) of contact type 1, the same set a cleared search
		// shows.
		this.loadOrgContactData("1");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets no picked users; only the Add button
		// returns them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The casts hold because both choose lists are created as ArrayList and never
				// reassigned; onActivityResult reassigns only the checked lists.
				intent.putStringArrayListExtra("chooseUsersName",
						(ArrayList<String>) chooseUsersName);
				intent.putStringArrayListExtra("chooseUsersId",
						(ArrayList<String>) chooseUsersId);
				setResult(1000, intent);
				finish();
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs a full database query on every edit. An empty box is searched too: the org
				// path then falls back to top-level nodes, and the Contact path matches every row
				// with a non-null mobile, name or pingyin.
				if ("1".equals(type)) {
					loadOrgContactData(type, searchText.getText().toString());
				} else {
					loadContactData(type, searchText.getText().toString());
				}
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sync starts only from the positive button; the negative one just closes the
				// dialog.
				final YHAlertDialog alert = new YHAlertDialog(
						EmailAddContactsActivity.this);
				alert.setTitle("提示");
				alert.setMessage("同步通讯录到客户端吗？");
				alert.setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						// syncContact goes on to sycnOrgContacts, which reloads the list, so fresh
						// data appears only after both requests succeed.
						syncContact();
					}
				});
				alert.setNegativeButton("否", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			};

		});
	}

	/**
	 * 同步私有通讯录
	 */
	private void syncContact() {
		// Both ids come from the launching intent; userId also becomes myId on every saved row and
		// scopes the delete.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				this.getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("orgId",
				this.getIntent().getStringExtra("orgId"));
		HttpService.getInstance(This).doPost("getDIYContacts", params,
				new RequestCallBack<String>() {

					@Override
					public LoadingParams onStart() {
						LoadingParams loadinCall = new LoadingParams();
						loadinCall.setText("正在同步自定义通讯录...");
						loadinCall.setCancelable(true);
						return loadinCall;
					}

					@Override
					public void onLoading(long total, long current) {
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String flag = json.getString("responseCode");
							// Any responseCode other than "1" leaves the local cache as it was and
							// shows the server's responseMsg.
							if ("1".equals(flag)) {
								// 先删除再添加
								WhereBuilder wb = new WhereBuilder();
								// The delete runs before any insert and is not undone: if a later
								// getString throws on a missing key, rows saved so far stay, the
								// rest are lost, and sycnOrgContacts is skipped.
								wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")),"=");
								dbHelper.db.delete(Contact.class, wb);
								
								// getJSONArray throws if any of the three keys is absent, which
								// sends control to the catch after the delete has already run.
								JSONArray wsPerson = json
										.getJSONArray("personTxlList");
								JSONArray wsBuMen = json
										.getJSONArray("buMenTxlList");
								JSONArray wsCommon = json
										.getJSONArray("commonTxlList");
								// The three arrays map field for field onto Contact and differ
								// only in contactType: 2 for personTxlList, 3 for buMenTxlList, 4
								// for commonTxlList. loadContactData finds them only when type
								// holds the matching value.
								if (wsPerson != null && wsPerson.length() > 0) {
									for (int i = 0; i < wsPerson.length(); i++) {
										JSONObject jo = wsPerson
												.getJSONObject(i);
										Contact contact = new Contact();
										contact.setAddress(jo
												.getString("address"));
										contact.setMemo(jo.getString("memo"));
										contact.setMobile(jo
												.getString("mobile"));
										contact.setName(jo.getString("name"));
										contact.setPost(jo.getString("post"));
										contact.setTel(jo.getString("tel"));
										contact.setEmail(jo.getString("email"));
										contact.setZipCode(jo
												.getString("zipCode"));
										contact.setFax(jo.getString("fax"));
										contact.setBirthday(jo
												.getString("birthday"));
										// szm is filled from the bp key.
										contact.setSzm(jo.getString("bp"));
										contact.setContactType("2");
										// pingyin feeds the search's like filter; sortKey, built
										// from the same name by getSortKey, is the order the load
										// methods use.
										contact.setPingyin(PingYinUtil
												.getPingYin(jo
														.getString("name")));
										contact.setSortKey(getSortKey(jo
												.getString("name")));
										contact.setMyId(getIntent()
												.getStringExtra("userId"));
										dbHelper.db.save(contact);
									}
								}
								if (wsBuMen != null && wsBuMen.length() > 0) {
									for (int i = 0; i < wsBuMen.length(); i++) {
										JSONObject jo = wsBuMen
												.getJSONObject(i);
										Contact contact = new Contact();
										contact.setAddress(jo
												.getString("address"));
										contact.setMemo(jo.getString("memo"));
										contact.setMobile(jo
												.getString("mobile"));
										contact.setName(jo.getString("name"));
										contact.setPost(jo.getString("post"));
										contact.setTel(jo.getString("tel"));
										contact.setEmail(jo.getString("email"));
										contact.setZipCode(jo
												.getString("zipCode"));
										contact.setFax(jo.getString("fax"));
										contact.setBirthday(jo
												.getString("birthday"));
										contact.setSzm(jo.getString("bp"));
										contact.setContactType("3");
										contact.setPingyin(PingYinUtil
												.getPingYin(jo
														.getString("name")));
										contact.setSortKey(getSortKey(jo
												.getString("name")));
										contact.setMyId(getIntent()
												.getStringExtra("userId"));
										dbHelper.db.save(contact);
									}
								}
								if (wsCommon != null && wsCommon.length() > 0) {
									for (int i = 0; i < wsCommon.length(); i++) {
										JSONObject jo = wsCommon
												.getJSONObject(i);
										Contact contact = new Contact();
										contact.setAddress(jo
												.getString("address"));
										contact.setMemo(jo.getString("memo"));
										contact.setMobile(jo
												.getString("mobile"));
										contact.setName(jo.getString("name"));
										contact.setPost(jo.getString("post"));
										contact.setTel(jo.getString("tel"));
										contact.setEmail(jo.getString("email"));
										contact.setZipCode(jo
												.getString("zipCode"));
										contact.setFax(jo.getString("fax"));
										contact.setBirthday(jo
												.getString("birthday"));
										contact.setSzm(jo.getString("bp"));
										contact.setContactType("4");
										contact.setPingyin(PingYinUtil
												.getPingYin(jo
														.getString("name")));
										contact.setSortKey(getSortKey(jo
												.getString("name")));
										contact.setMyId(getIntent()
												.getStringExtra("userId"));
										dbHelper.db.save(contact);
									}
								}
								// Runs only after the private contacts are saved; the org sync
								// then refreshes the visible list.
								sycnOrgContacts();
							} else {
								showToastText(json.getString("responseMsg"));
							}
						} catch (Exception e) {
							// JSON errors, including missing keys, end here and show the exception
							// message as a toast.
							showToastText(e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);
					}
				});
	}
	
	/**
	 * 同步机构联系人
	 */
	private void sycnOrgContacts(){
		RequestParams params = new RequestParams();
		// Unlike syncContact, only userId is sent.
		params.addQueryStringParameter("userId", this.getIntent().getStringExtra("userId"));
		HttpService.getInstance(This).doPost("getOrgContacts",params, new RequestCallBack<String>() {
			@Override
			public LoadingParams onStart() {
				LoadingParams loadinCall = new LoadingParams();
				loadinCall.setCancelable(true);
				loadinCall.setText("正在同步机构通讯录...");
				return loadinCall;
			}
			@Override
			public void onLoading(long total, long current) {
			}
			@Override
			public void onSuccess(String result) {
				try{
					JSONObject jo = new JSONObject(result);
					String appcode = jo.getString("responseCode");
					if("1".equals(appcode)){
						WhereBuilder wb = new WhereBuilder();
						// The delete filters on myId alone, so it also clears this user's
						// contactType 5 rows written by sycnQXContacts, not only the type 1 rows
						// saved below.
						wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")),"=");
						dbHelper.db.delete(OrgContact.class,wb);
						JSONArray list = jo.getJSONArray("orgContactsList");
						for(int i = 0; i < list.length(); i++){
							OrgContact org = new OrgContact();
							JSONObject json = list.getJSONObject(i);
							String type = json.getString("type");
							// Type "1" entries are people and carry the full set of personal
							// fields; any other type is an org node with only id, name, address
							// and parent id. Both kinds store name in userName and orgName, so a
							// userName search finds nodes too.
							if ("1".equals(type)) {
								org.setKeyId(json.getString("id"));
								org.setUserName(json.getString("name"));
								org.setSex(json.getString("sex"));
								org.setSort(json.getString("sort"));
								org.setBirthday(json.getString("birthday"));
								org.setTel(json.getString("tel"));
								org.setFax(json.getString("fax"));
								org.setMobile(json.getString("mobile"));
								org.setEmail(json.getString("email"));
								org.setAddress(json.getString("address"));
								org.setZipCode(json.getString("zipCode"));
								org.setPost(json.getString("post"));
								org.setMemo(json.getString("memo"));
								org.setOrgName(json.getString("name"));
								// pId links a row to its parent node; the org load methods treat
								// pId d1 as the top level.
								org.setpId(json.getString("pId"));
								org.setType(type);
								org.setPingyin(PingYinUtil.getPingYin(json.getString("name")));
								org.setSortKey(getSortKey(json.getString("name")));
								org.setMyId(getIntent().getStringExtra("userId"));
								org.setContactType("1");
								dbHelper.db.save(org);
							} else {
								org.setKeyId(json.getString("id"));
								org.setUserName(json.getString("name"));
								org.setAddress(json.getString("address"));
								org.setOrgName(json.getString("name"));
								org.setpId(json.getString("pId"));
								org.setType(type);
								org.setPingyin(PingYinUtil.getPingYin(json.getString("name")));
								org.setSortKey(getSortKey(json.getString("name")));
								org.setMyId(getIntent().getStringExtra("userId"));
								org.setContactType("1");
								dbHelper.db.save(org);
							}
						}
						// Reloads the top level so the list shows the rows just saved.
						loadOrgContactData("1");
					}else{
						showToastText(jo.getString("responseMsg"));
					}
				}catch(Exception e){
					// Failures here are only logged, with no toast, while server errors still show
					// responseMsg.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String msg) {
				showToastText(msg);
			}
			
		});
	}

	/**
	 * 同步区县联系人
	 */
	private void sycnQXContacts() {
		// Same parsing as sycnOrgContacts, but rows are saved with contactType 5 and the delete is
		// limited to contactType 5 for this user, so type 1 rows survive. No list reload follows
		// the save.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				this.getIntent().getStringExtra("userId"));
		HttpService.getInstance(This).doPost("getQxOrgContacts", params,
				new RequestCallBack<String>() {
					@Override
					public LoadingParams onStart() {
						LoadingParams p = new LoadingParams();
						p.setCancelable(true);
						p.setText("正在同步区县通讯录...");
						return p;
					}

					@Override
					public void onLoading(long total, long current) {
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							String appcode = jo.getString("responseCode");
							if ("1".equals(appcode)) {
								WhereBuilder wb = new WhereBuilder();
								// The and joiner links this test to the myId test appended next.
								wb.append(new KeyValue("contactType", "5"),"=","and");
								wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")),"=");
								dbHelper.db.delete(OrgContact.class,wb);
								JSONArray list = jo
										.getJSONArray("orgContactsList");
								for (int i = 0; i < list.length(); i++) {
									OrgContact org = new OrgContact();
									JSONObject json = list.getJSONObject(i);
									String type = json.getString("type");
									if ("1".equals(type)) {
										org.setKeyId(json.getString("id"));
										org.setUserName(json.getString("name"));
										org.setSex(json.getString("sex"));
										org.setSort(json.getString("sort"));
										org.setBirthday(json
												.getString("birthday"));
										org.setTel(json.getString("tel"));
										org.setFax(json.getString("fax"));
										org.setMobile(json.getString("mobile"));
										org.setEmail(json.getString("email"));
										org.setAddress(json.getString("address"));
										org.setZipCode(json.getString("zipCode"));
										org.setPost(json.getString("post"));
										org.setMemo(json.getString("memo"));
										org.setOrgName(json.getString("name"));
										org.setpId(json.getString("pId"));
										org.setType(type);
										org.setPingyin(PingYinUtil
												.getPingYin(json
														.getString("name")));
										org.setSortKey(getSortKey(json
												.getString("name")));
										org.setMyId(getIntent().getStringExtra(
												"userId"));
										org.setContactType("5");
										dbHelper.db.save(org);
									} else {
										org.setKeyId(json.getString("id"));
										org.setUserName(json.getString("name"));
										org.setAddress(json.getString("address"));
										org.setOrgName(json.getString("name"));
										org.setpId(json.getString("pId"));
										org.setType(type);
										org.setPingyin(PingYinUtil
												.getPingYin(json
														.getString("name")));
										org.setSortKey(getSortKey(json
												.getString("name")));
										org.setMyId(getIntent().getStringExtra(
												"userId"));
										org.setContactType("5");
										dbHelper.db.save(org);
									}
								}
							} else {
								showToastText(jo.getString("responseMsg"));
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

	/**
	 * Builds a space-separated key: a character whose default-charset encoding is one byte (ASCII
	 * under Android's UTF-8) is copied as is, and any other becomes its pinyin in upper case
	 * followed by the character itself. For "A张", if PingYinUtil gives zhang, the key is "A ZHANG
	 * 张 ", so Chinese names sort among Latin letters by sound. A null name throws
	 * NullPointerException.
	 */
	public static String getSortKey(String nameFromPinyin4j) {
		StringBuffer sortString = new StringBuffer();
		char[] charString = nameFromPinyin4j.toCharArray();
		for (int i = 0; i < charString.length; i++) {
			String letter = String.valueOf(charString[i]);
			// Tests the encoded byte length in the platform default charset, not the character's
			// value.
			if (letter.getBytes().length == 1) {

				sortString.append(letter).append(" ");
			} else {
				letter = PingYinUtil.getPingYin(letter).toUpperCase();
				sortString.append(letter).append(" ").append(charString[i])
						.append(" ");
			}
		}
		return sortString.toString();
	}

	/**
	 * Lists this user's Contact rows of one contactType, ordered by sortKey, and swaps in a fresh
	 * adapter. Database errors are only logged and leave the previous adapter showing.
	 */
	private void loadContactData(String type) {
		try {
			WhereBuilder wb = new WhereBuilder();
			wb.append(new KeyValue("contactType", type),"=","and");
			wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")),"=");
			List<Contact> lstContact = dbHelper.db.findAll(Contact.class,wb,"sortKey",false);
			setAdapter(lstContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadContactData(String type, String val) {
		try {
			WhereBuilder wb = new WhereBuilder();
			// The brackets keep the or tests from swallowing the type and user filters; the clause
			// reads (mobile like %val% or name like %val% or pingyin like %val%) and contactType =
			// type and myId = userId. For val "li" a row matches if any of those three columns
			// contains li.
			wb.append("(");
			wb.append(new KeyValue("mobile", "%"+val+"%"),"like","or");
			wb.append(new KeyValue("name", "%"+val+"%"),"like","or");
			wb.append(new KeyValue("pingyin", "%"+val+"%"),"like");
			wb.append(") and");
			wb.append(new KeyValue("contactType", type),"=","and");
			wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")),"=");
			List<Contact> lstContact = dbHelper.db.findAll(Contact.class,wb,"sortKey",false);
			setAdapter(lstContact);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For type 1 only top-level nodes (pId d1) are listed; for any other type pId must equal the
	 * text null.
	 */
	private void loadOrgContactData(String type) {
		try {
			WhereBuilder wb = new WhereBuilder();
			wb.append(new KeyValue("pId", "1".equals(type) ? "d1" : "null"),"=","and");
			wb.append(new KeyValue("contactType", type),"=","and");
			wb.append(new KeyValue("myId",getIntent().getStringExtra("userId")),"=");
			List<OrgContact> lstContact = dbHelper.db.findAll(OrgContact.class,wb,"sortKey",false);
			setAdapterOrg(lstContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadOrgContactData(String type, String val) {
		try {
			WhereBuilder wb = new WhereBuilder();
			wb.append("(");
			wb.append(new KeyValue("mobile", "%"+val+"%"),"like","or");
			// Org rows match on userName, which sync fills with the name for people and nodes
			// alike.
			wb.append(new KeyValue("userName", "%"+val+"%"),"like","or");
			wb.append(new KeyValue("pingyin", "%"+val+"%"),"like");
			wb.append(") and");
			wb.append(new KeyValue("contactType", type),"=","and");
			// 无搜索内容时只显示顶层机构
			if ("".equals(val)) {
				// Appended before the myId test and ends with and, so the clause still closes on
				// myId.
				wb.append(new KeyValue("pId", "d1"),"=","and");
			}
			wb.append(new KeyValue("myId",getIntent().getStringExtra("userId")),"=");
			List<OrgContact> lstContact = dbHelper.db.findAll(OrgContact.class,wb,"sortKey",false);
			
			setAdapterOrg(lstContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by every org load, so each query installs a new adapter and a new click handler.
	 */
	private void setAdapterOrg(final List<OrgContact> list) {
		// The height is derived once, as four times the search box's height, then kept in shared
		// preferences and reused.
		String mHight = this.getSharedPreferences("mHight");
		if (mHight.equals("") || mHight.equals(null)) {
			mHight = searchText.getHeight() * 4 + "";
			this.setSharedPreferences("mHight", mHight);
		}
		orgContactAdp = new OrgContactChooseAdapter(this, list);
		contact_listView.setAdapter(orgContactAdp);
		contact_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						OrgContact cb = (OrgContact) orgContactAdp
								.getItem(position);
						// Person rows toggle selection; any other type is an org node, opened in
						// SubAddContactActivity with request 2000 so its picks come back through
						// onActivityResult.
						if (cb.getType().equals("1")) {
							CheckBox checkbox = (CheckBox) view
									.findViewById(R.id.new_msg_cb);
							// The selection is keyed by id, and the name at the same place goes with
							// it, so the two lists stay paired even when two people share a name.
							int chosen = chooseUsersId.indexOf(cb.getKeyId());
							// Tapping a picked person again removes them from both lists at the
							// same index; otherwise name and id are appended together.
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
							intent.setClass(This, SubAddContactActivity.class);
							intent.putExtra("userId", getIntent()
									.getStringExtra("userId"));
							// Passes the static type field.
							intent.putExtra("contactType", type);
							intent.putExtra("orgContact", cb);
							startActivityForResult(intent, 2000);
						}
					}
				});
	}

	/**
	 * Same height caching as setAdapterOrg; here the stored height sizes the alphabet bar. For a
	 * 40-pixel search box the stored text is 160 and setHight receives 160.0.
	 */
	private void setAdapter(final List<Contact> list) {
		String mHight = this.getSharedPreferences("mHight");
		if (mHight.equals("") || mHight.equals(null)) {
			mHight = searchText.getHeight() * 4 + "";
			this.setSharedPreferences("mHight", mHight);
		}
		contactAdp = new ContactChooseAdapter(this, list, alpha);
		contact_listView.setAdapter(contactAdp);
		// The alphabet bar is re-initialised and pointed at the list each time a new adapter is
		// set.
		alpha.init(this);
		alpha.setListView(contact_listView);
		// parseFloat throws NumberFormatException if the stored text is not numeric, and nothing
		// here catches it.
		alpha.setHight(Float.parseFloat(mHight));
		// The list view is shared: the handler left by setAdapterOrg casts items to OrgContact,
		// and this empty handler keeps it from running on Contact rows.
		contact_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
	}
}
