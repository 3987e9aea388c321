/*
 * Shows the user's address book from a local database and can refresh that database from the
 * server. The view switches between an organisation tree and a flat contact list. The org list is
 * loaded from findViews and again shortly after the window first gains focus. Typing in the search
 * box reruns a filtered query, chosen by the static type field. After confirmation, the sync
 * button chains two requests: getDIYContacts replaces the user's Contact rows, then getOrgContacts
 * replaces the user's OrgContact rows and reloads the org list. Each query and delete is scoped by
 * myId, equal to the userId extra of the launching intent.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Contact;
import com.pelronor.android.db.OrgContact;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.contact.ContactHomeAdapter;
import com.pelronor.android.ui.oa.contact.OrgContactHomeAdapter;
import com.pelronor.android.ui.oa.contact.PingYinUtil;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactActivity extends BaseActivity
{
    private ContactHomeAdapter adapter;
    
    private OrgContactHomeAdapter orgAdapter;
    
    private ListView contact_listView;
    
    private TextView person;
    
    private TextView company;
    
    private TextView system;
    
    private TextView pub;
    
    /**
     * Static, so one value is shared by every instance. "1" sends searches to the org-contact
     * query; any other value runs the Contact query for that contact type.
     */
    public static String type = "1";
    
    ArrayList<Contact> list;
    
    ArrayList<Map<String, Object>> contactslist = new ArrayList<Map<String, Object>>();
    
    private Map<Integer, Contact> contactIdMap = null;
    
    private EditText searchText = null;
    
    /**
     * Ensures the delayed reload is scheduled only on the first focus gain. Later focus changes,
     * such as returning from a dialog, do nothing because the flag is never cleared here.
     */
    private boolean isLoad = false;
    
    private int[] colors = {Color.parseColor("#7BDD6C"), Color.parseColor("#A7D3F5"), Color.parseColor("#E27F7F"),
            Color.parseColor("#BCA66A")};
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isLoad)
        {
            isLoad = true;
            // The handler ignores the what value 1. The 100 ms delay makes the reload run after
            // this callback has returned.
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }
    
    /**
     * Created during field initialisation on the thread that constructs the activity, which is the
     * main thread. handleMessage therefore runs there, where the list view may be touched.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Reloads the org list whatever the message holds.
            loadOrgContactData("1");
        }
    };
    
    @Override
    protected Activity initialize()
    {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.contact);
        setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "通讯录", 0, "同步");
        return this;
    }
    
    @Override
    protected void findViews()
    {
        searchText = (EditText)findViewById(R.id.contact_search_text);
        contact_listView = (ListView)findViewById(R.id.contactslist);
        // Fills the list as soon as the views are found, before the reload triggered by focus.
        loadOrgContactData("1");
    }
    
    @Override
    protected void initListener()
    {
        searchText.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, including deleting down to an empty box. In the org
                // branch, an empty text restores the pId filter.
                if ("1".equals(type)) {
                	loadOrgContactData(type, searchText.getText().toString());
                } else {
                	loadContactData(type, searchText.getText().toString());
                }
            }
        });
        // rightBarButton is inherited and belongs to the custom title bar; this title bar's right
        // label is the sync text.
        rightBarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// 同步
                final YHAlertDialog alert = new YHAlertDialog(ContactActivity.this);
                alert.setTitle("提示");
                alert.setMessage("是否同步通讯录到客户端吗？");
                alert.setPositiveButton("是", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alert.dismiss();
                        // Sync starts only from the confirming button.
                        syncContact();
                    }
                });
                alert.setNegativeButton("否", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alert.dismiss();
                    }
                });
            }
        });
    }
    
    /**
     * Replaces the user's custom contacts. On responseCode "1", all Contact rows with this myId
     * are deleted. Each department entry is then saved with contactType "3", pinyin and sort keys
     * derived from its name, and the owner id. The org sync follows only after that loop finishes.
     * Any other code shows responseMsg. An exception, such as getString or getJSONArray on a
     * missing key, shows its message instead.
     */
    private void syncContact()
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
        // orgId is sent with this request but not with the org sync request.
        params.addQueryStringParameter("orgId", getIntent().getStringExtra("orgId"));
        HttpService.getInstance(This).doPost("getDIYContacts", params, new RequestCallBack<String>()
        {
            @Override
            public LoadingParams onStart()
            {
                LoadingParams load = new LoadingParams();
                load.setText("正在同步自定义通讯录...");
                load.setCancelable(true);
                return load;
            }
            
            @Override
            public void onLoading(long total, long current)
            {
            }
            
            @Override
            public void onSuccess(String result)
            {
                Log.e("contact", result);
                try
                {
                    JSONObject json = new JSONObject(result);
                    String flag = json.getString("responseCode");
                    if ("1".equals(flag))
                    {
                        // 先清空表的数据
                        WhereBuilder wb = new WhereBuilder();
                        wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")), "=");
                        // The delete runs before the arrays are read. A parse failure later on
                        // therefore leaves the old rows gone and only the entries saved up to that
                        // point.
                        dbHelper.db.delete(Contact.class, wb);
                        
                        // 个人通讯录列表
                        JSONArray wsPersonal = json.getJSONArray("personTxlList");
                        // 部门通讯录列表
                        JSONArray wsBuMen = json.getJSONArray("buMenTxlList");
                        // 公共通讯录列表
                        JSONArray wsPub = json.getJSONArray("commonTxlList");
                        // 保存
                        if (wsBuMen != null && wsBuMen.length() > 0)
                        {
                            for (int i = 0; i < wsBuMen.length(); i++)
                            {
                                JSONObject jo = wsBuMen.getJSONObject(i);
                                Contact contact = new Contact();
                                contact.setAddress(jo.getString("address"));
                                contact.setMemo(jo.getString("memo"));
                                contact.setMobile(jo.getString("mobile"));
                                contact.setName(jo.getString("name"));
                                contact.setPost(jo.getString("post"));
                                contact.setTel(jo.getString("tel"));
                                contact.setEmail(jo.getString("email"));
                                contact.setZipCode(jo.getString("zipCode"));
                                contact.setFax(jo.getString("fax"));
                                contact.setBirthday(jo.getString("birthday"));
                                contact.setSzm(jo.getString("bp"));
                                // Type "3" is the value the Contact search queries filter on for
                                // these rows.
                                contact.setContactType("3");
                                // pingyin lets the like search match a romanised spelling; sortKey
                                // sets the list order.
                                contact.setPingyin(PingYinUtil.getPingYin(jo.getString("name")));
                                contact.setSortKey(getSortKey(jo.getString("name")));
                                contact.setMyId(getIntent().getStringExtra("userId"));
                                dbHelper.db.save(contact);
                            }
                        }
                        // 同步机构通讯录
                        sycnOrgContacts();
                    }
                    else
                    {
                        showToastText(json.getString("responseMsg"));
                    }
                }
                catch (Exception e1)
                {
                    showToastText(e1.getMessage());
                }
            }
            
            @Override
            public void onFailure(Throwable error, String msg)
            {
                showToastText(msg);
            }
        });
    }
    
    /**
     * Replaces the user's OrgContact rows from getOrgContacts, deleting the old rows first. An
     * entry of type "1" is saved as a person with all personal fields. Any other type is saved as
     * an organisation node with only name, address and parent. Both kinds get contactType "1", so
     * one org search finds them together, and pId links each row to its parent. On success the
     * list is reloaded. Exceptions are only printed, so a bad response gives the user no message.
     */
    private void sycnOrgContacts()
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
        HttpService.getInstance(This).doPost("getOrgContacts", params, new RequestCallBack<String>()
        {
            @Override
            public LoadingParams onStart()
            {
                LoadingParams load = new LoadingParams();
                load.setCancelable(true);
                load.setText("正在同步机构通讯录...");
                return load;
            }
            
            @Override
            public void onLoading(long total, long current)
            {
            }
            
            @Override
            public void onSuccess(String result)
            {
                Log.e("contact", result);
                try
                {
                    JSONObject jo = new JSONObject(result);
                    String appcode = jo.getString("responseCode");
                    if ("1".equals(appcode))
                    {
                        // 清空表
                        WhereBuilder wb = new WhereBuilder();
                        wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")), "=");
                        dbHelper.db.delete(OrgContact.class, wb);
                        // 获取列表
                        JSONArray list = jo.getJSONArray("orgContactsList");
                        for (int i = 0; i < list.length(); i++)
                        {
                            OrgContact org = new OrgContact();
                            JSONObject json = list.getJSONObject(i);
                            // This local type shadows the static field of the same name.
                            String type = json.getString("type");
                            if ("1".equals(type))
                            { // 机构选人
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
                                // For a person, the name fills both userName and orgName.
                                org.setOrgName(json.getString("name"));
                                org.setpId(json.getString("pId"));
                                org.setType(type);
                                org.setPingyin(PingYinUtil.getPingYin(json.getString("name")));
                                org.setSortKey(getSortKey(json.getString("name")));
                                org.setMyId(getIntent().getStringExtra("userId"));
                                org.setContactType("1");
                                dbHelper.db.save(org);
                            }
                            else
                            {// 机构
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
                        // Refreshes the list only after every row has been saved.
                        loadOrgContactData("1");
                    }
                    else
                    {
                        showToastText(jo.getString("responseMsg"));
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable error, String msg)
            {
                showToastText(msg);
            }
        });
    }
    
    /**
     * Builds the string rows are ordered by. Each character is followed by a space. A character
     * whose default-charset encoding is longer than one byte is preceded by its uppercase pinyin
     * and a space. For example, "Li" gives "L i ", while a multi-byte character c gives its
     * capitalised pinyin, a space, c and a space. Chinese names thus sort among Latin ones by
     * spelling. A null text throws, and an empty one gives an empty key.
     */
    public static String getSortKey(String text)
    {
        StringBuffer sortkey = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            String chartAt = String.valueOf(text.charAt(i));
            // getBytes uses the platform default charset, so which characters count as single-byte
            // depends on it; under UTF-8 only ASCII does.
            if (chartAt.getBytes().length != 1)
            {
                String pingyin = PingYinUtil.getPingYin(chartAt).toUpperCase();
                sortkey.append(pingyin).append(" ").append(chartAt).append(" ");
            }
            else
            {
                sortkey.append(chartAt).append(" ");
            }
        }
        return sortkey.toString();
    }
    
    // 查询无过滤条件
    private void loadContactData(String contactType)
    {
        try
        {
            // Selects the user's Contact rows of one contact type, ordered by sortKey. On failure
            // the exception is printed and the current adapter stays in place.
            WhereBuilder wb = new WhereBuilder();
            wb.append(new KeyValue("contactType", contactType), "=", "and");
            wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")), "=");
            List<Contact> lstContact = dbHelper.db.findAll(Contact.class, wb, "sortKey", false);
            setAdapter(lstContact);
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    // 查询过滤手机号码、姓名、拼音
    private void loadContactData(String contactType, String text)
    {
        try
        {
            WhereBuilder wb = new WhereBuilder();
            // The parentheses group the three like terms, so the or joins only them, and the type
            // and owner conditions apply to every match. For text "13" the condition amounts to
            // (mobile like %13% or name like %13% or pingyin like %13%) and contactType = ? and
            // myId = ?.
            wb.append("(");
            wb.append(new KeyValue("mobile", "%" + text + "%"), "like", "or");
            wb.append(new KeyValue("name", "%" + text + "%"), "like", "or");
            wb.append(new KeyValue("pingyin", "%" + text + "%"), "like");
            wb.append(") and");
            wb.append(new KeyValue("contactType", contactType), "=", "and");
            wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")), "=");
            List<Contact> lstContact = dbHelper.db.findAll(Contact.class, wb, "sortKey", false);
            setAdapter(lstContact);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void loadOrgContactData(String contactType)
    {
        try
        {
            WhereBuilder wb = new WhereBuilder();
            // Lists this user's rows whose pId equals "d1", the level shown before any search or
            // drill-down.
            wb.append(new KeyValue("pId", "d1"), "=", "and");
            wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")), "=");
            List<OrgContact> lstContact = dbHelper.db.findAll(OrgContact.class, wb, "sortKey", false);
            setAdapterOrg(lstContact);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void loadOrgContactData(String contactType, String text)
    {
        try
        {
            WhereBuilder wb = new WhereBuilder();
            wb.append("(");
            wb.append(new KeyValue("mobile", "%" + text + "%"), "like", "or");
            wb.append(new KeyValue("userName", "%" + text + "%"), "like", "or");
            wb.append(new KeyValue("pingyin", "%" + text + "%"), "like");
            wb.append(") and");
            // Every row saved by the org sync carries contactType "1".
            wb.append(new KeyValue("contactType", contactType), "=", "and");
            // With empty text each like pattern is "%%", which matches any non-null value. The pId
            // condition is then what brings the list back to the initial level. With text present,
            // the search spans every level of the tree.
            if ("".equals(text))
            {
                wb.append(new KeyValue("pId", "d1"), "=", "and");
            }
            wb.append(new KeyValue("myId", getIntent().getStringExtra("userId")), "=");
            List<OrgContact> lstContact = dbHelper.db.findAll(OrgContact.class, wb, "sortKey", false);
            setAdapterOrg(lstContact);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a new adapter and listener on each call. The listener reads orgAdapter, which holds
     * the adapter set here.
     */
    private void setAdapterOrg(final List<OrgContact> list)
    {
        orgAdapter = new OrgContactHomeAdapter(this, list);
        contact_listView.setAdapter(orgAdapter);
        contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final OrgContact cb = (OrgContact)orgAdapter.getItem(position);
                // Type "1" marks a person and opens the action menu. Any other type is an
                // organisation node, which is passed with userId to OrgContactActivity.
                if (cb.getType().equals("1"))
                {
                	
                    showOrgContactDialog(lianxiren, cb, position);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(This, OrgContactActivity.class);
                    intent.putExtra("userId", getIntent().getStringExtra("userId"));
                    intent.putExtra("orgContact", cb);
                    startActivity(intent);
                }
            }
        });
    }
    
    private void showOrgContactDialog(String[] arg, final OrgContact cb, final int position)
    {
        // The index which follows the order of the labels in arg.
        new AlertDialog.Builder(this).setTitle(cb.getUserName()).setItems(arg, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        String toPhone = cb.getMobile();
                        Log.e("toPhone", toPhone);
                        // A null or empty number shows a message instead of starting a call.
                        if (TextUtils.isEmpty(toPhone))
                        {// 如果电话号码为空
                            showToastText("电话号码为空...");
                        }
                        else
                        {
                            
                            Uri uri = Uri.parse("tel:"+toPhone);
                            // ACTION_CALL dials at once and requires the CALL_PHONE permission.
                            Intent it = new Intent(Intent.ACTION_CALL, uri);
                            startActivity(it);
                        }
                        break;
                    case 1:
                        // The number goes both in the smsto URI and in the address extra.
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cb.getMobile()));
                        sendIntent.putExtra("address", cb.getMobile());
                        startActivity(sendIntent);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        // The details screen receives the whole record under the "orgContact" key.
                        intent.setClass(This, OrgContactInfoAcitivity.class);
                        intent.putExtra("orgContact", cb);
                        startActivity(intent);
                        break;
                }
            }
        }).show();
    }
    
    /**
     * Follows the same pattern as setAdapterOrg for Contact rows, but every tap opens the action
     * menu because these rows form no tree.
     */
    private void setAdapter(final List<Contact> list)
    {
        adapter = new ContactHomeAdapter(this, list);
        contact_listView.setAdapter(adapter);
        contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final Contact cb = (Contact)adapter.getItem(position);
                showContactDialog(lianxiren, cb, position);
            }
        });
    }
    
    /**
     * Menu labels. Positions 0, 1 and 2 map to the call, message and details cases in both
     * dialogs, so reordering them changes which action each row runs.
     */
    private String[] lianxiren = {"拨打电话", "发送短信", "查看详细"};
    
    private String[] lianxiren1 = {"拨打电话", "发送短信", "通话记录"};
    
    /**
     * Offers the same three actions as the org dialog; details go to ContactInfoAcitivity.
     */
    private void showContactDialog(String[] arg, final Contact cb, final int position)
    {
        new AlertDialog.Builder(this).setTitle(cb.getName()).setItems(arg, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        String toPhone = cb.getMobile();
                        Log.e("toPhone", toPhone + "111");
                        Uri uri = Uri.parse("tel:"+toPhone);
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(it);
                        break;
                    case 1:
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cb.getMobile()));
                        sendIntent.putExtra("address", cb.getMobile());
                        startActivity(sendIntent);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setClass(ContactActivity.this, ContactInfoAcitivity.class);
                        // The details screen reads the record under "contact" rather than
                        // "orgContact".
                        intent.putExtra("contact", cb);
                        startActivity(intent);
                        break;
                }
            }
        }).show();
    }
    
}
