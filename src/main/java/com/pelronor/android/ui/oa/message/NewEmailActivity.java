/*
 * Composes a message with recipients, a title, body text and file attachments, and posts it to the
 * server's setSendEmail action. Recipients come back from EmailAddContactsActivity under request
 * code 1000 as index-aligned name and id lists, and files come from the system document picker
 * under request code 1; both results arrive in onActivityResult. Picked files live in the
 * GridViewAdapter's list, which is both what the grid shows and what sendEmail uploads, and
 * tapping a tile offers to remove it. The title bar's right button calls sendEmail, which checks
 * the recipient and title fields before building the request.
 */
package com.pelronor.android.ui.oa.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Attachment;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.contact.GridViewAdapter;
import com.pelronor.android.ui.oa.entity.BaseEntity;
import com.pelronor.android.ui.oa.entity.ComMessage;
import com.pelronor.android.util.GetPathFromUri4kitkat;
import com.pelronor.android.util.Utils;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * InlinedApi is suppressed because Intent.ACTION_OPEN_DOCUMENT is referenced, and it is reached
 * only when the SDK level is 19 or higher.
 */
@SuppressLint("InlinedApi")
public class NewEmailActivity extends BaseActivity {
	private EditText etName;
	private EditText etMailName;
	private EditText etContent;
	private GridView gv_fj;
	/**
	 * Null until onCreate builds it, after which every attachment add, delete and upload goes
	 * through this one instance.
	 */
	private GridViewAdapter adapter = null;
	private ImageButton add_fj;
	private ImageButton addContacts;
	/**
	 * Names and ids from the contacts screen, index-aligned and replaced as a whole on each pick,
	 * never merged. They start empty, so if the recipient field is typed by hand, userIds and
	 * userNames go out as [].
	 */
	private List<String> chooseUsersName = new ArrayList<String>();
	private List<String> chooseUsersId = new ArrayList<String>();
	/**
	 * Last picked attachment; the three att fields below copy its path, name and size, and are
	 * read only by the log line after them.
	 */
	private Attachment affInfos;
	private String attName;
	private String attPath;
	private long attSize;
	private String fjId;
	private ComMessage comMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// gv_fj is used straight after super.onCreate, so findViews must have assigned it by then
		// or these calls throw NullPointerException.
		adapter = new GridViewAdapter(this);
		gv_fj.setAdapter(adapter);
		gv_fj.setOnItemClickListener(new MyOnItemClickListener());
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msg_send_email);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "新建协同", 0,
				"发送");
		return this;
	}

	@Override
	protected void findViews() {
		etName = (EditText) findViewById(R.id.et_new_emails_reciveuser);
		etContent = (EditText) findViewById(R.id.et_new_emails_content);
		add_fj = (ImageButton) findViewById(R.id.btn_add_fj);
		addContacts = (ImageButton) findViewById(R.id.add_contacts);
		gv_fj = (GridView) findViewById(R.id.pre_view);
		etMailName = (EditText) findViewById(R.id.et_new_emails_name);
	}

	@Override
	protected void initListener() {
		addContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The caller's own userId, userName and orgId extras are passed on to the contacts
				// screen, whose result comes back under request code 1000.
				Intent i = new Intent(NewEmailActivity.this,
						EmailAddContactsActivity.class);
				i.putExtra("userId", getIntent().getStringExtra("userId"));
				i.putExtra("userName", getIntent().getStringExtra("userName"));
				i.putExtra("orgId", getIntent().getStringExtra("orgId"));
				startActivityForResult(i, 1000);
			}
		});

		add_fj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAttachment();
			}
		});
		rightBarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendEmail();
			}
		});
	}

	private void addAttachment() {
		Intent intent;
		// ACTION_OPEN_DOCUMENT exists from API 19 on; older devices use ACTION_GET_CONTENT limited
		// to openable content, and both accept any MIME type.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.setType("*/*"); // 无类型限制
		}
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For either request, a missing result intent only shows a toast and leaves the form
		// unchanged.
		if (data == null) {
			Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (requestCode == 1000) {
				chooseUsersName = data.getStringArrayListExtra("chooseUsersName");
				chooseUsersId = data.getStringArrayListExtra("chooseUsersId");
				// Names are wrapped in angle brackets and joined with semicolons, with none after
				// the last: [A, B] gives <A>;<B>, and an empty list clears the field.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < chooseUsersName.size(); i++) {
					if (i == chooseUsersName.size() - 1) {
						sb.append("<" + chooseUsersName.get(i) + ">");
					} else {
						sb.append("<" + chooseUsersName.get(i) + ">" + ";");
					}
				}
				etName.setText(sb.toString());
			} else {
				if (requestCode == 1) {
					Uri uri = null;
					if (data != null) {
						uri = data.getData();
					}
					// The picked content URI is turned into a file path, since the upload later
					// builds a File from it.
					String path = GetPathFromUri4kitkat.getPath(this, uri);
					// A document with no local file (the helper gives null) is not attached.
					if (path == null) {
						Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Log.e("path", path);
					// The new entry is appended to the adapter's list, which sendEmail uploads
					// later, and the grid is refreshed through fitGrid and notifyDataSetChanged.
					affInfos = Attachment.GetFileInfo(path);

					attPath = affInfos.getattPath();
					attName = affInfos.getattName();
					attSize = affInfos.getattSize();
					Log.e("path", "attPath" + attPath + "attName" + attName
							+ "attSize" + attSize);
					adapter.appendToList(affInfos);
					adapter.fitGrid(gv_fj);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The dialog is titled with the tapped attachment's name.
			Attachment infos = (Attachment) adapter.getItem(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					NewEmailActivity.this);
			builder.setTitle(infos.getattName());
			int color = getResources().getColor(android.R.color.transparent);
			builder.setIcon(color);
			builder.setMessage("是否删除当前附件");
			// The negative button carries the confirm label and removes the entry at the tapped
			// position, which is final so the listener can capture it; the positive button carries
			// the cancel label and, with a null listener, only closes the dialog.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							adapter.clearPositionList(position);
							// After a delete the height is worked out as after an add, so every
							// remaining row is laid out and sent.
							adapter.fitGrid(gv_fj);
						}
					});
			builder.setPositiveButton("取消", null);
			builder.create().show();
		}
	}

	/*
	 * 描述：发送邮件
	 */
	private void sendEmail() {
		// Recipient and title must be non-empty (TextUtils.isEmpty treats a single space as text),
		// while the body may be empty.
		if (TextUtils.isEmpty(etName.getText().toString())) {
			showToastText("请选择收件人");
			return;
		} else if (TextUtils.isEmpty(etMailName.getText().toString())) {
			showToastText("请输入邮件标题");
			return;
		}
		RequestParams parms = new RequestParams();
		
		// Files come from the adapter's list, so those of rows not laid out in the grid are sent
		// too. Parts are named file_0, file_1, and so on, in the order they were attached.
		for (int i = 0; i < adapter.getList().size(); i++) {
			String path = adapter.getList().get(i).getattPath();
			parms.addBodyParameter("file_" + i, new File(path));
			Log.e("upload", path + "email");
		}
		// flag tells the server whether file parts are present: true when the list holds at least
		// one attachment.
		if (adapter.getList().size() > 0) {
			parms.addQueryStringParameter("flag", "true");
		} else {
			parms.addQueryStringParameter("flag", "false");
		}
		// Both lists go out in ArrayList.toString form, so ids 7 and 9 become the string "[7, 9]".
		parms.addQueryStringParameter("userIds", chooseUsersId.toString());
		parms.addQueryStringParameter("userNames", chooseUsersName.toString());
		parms.addQueryStringParameter("content", etContent.getText().toString());
		// Sender id comes from the BUSINESS_USERID preference, empty when unset, while sender name
		// and fileDir come from the launching intent's userName and fjPath extras.
		parms.addQueryStringParameter("userId", Utils.getSharedPreferencesString(
				getApplicationContext(), "BUSINESS_USERID", ""));
		parms.addQueryStringParameter("userName", getIntent()
				.getStringExtra("userName"));
		parms.addQueryStringParameter("title", etMailName.getText().toString());
		parms.addQueryStringParameter("fileDir", getIntent().getStringExtra("fjPath"));
		HttpService.getInstance(This).doPost("setSendEmail", parms, new RequestCallBack<String>() {
					@Override
					public LoadingParams onStart() {
						LoadingParams params = new LoadingParams();
						params.setText("邮件发送中...");
						return params;
					}
					@Override
					public void onLoading(long total, long current) {
					}
					@Override
					public void onSuccess(String result) {
						// The reply is parsed as a BaseEntity; responseCode "1" means success, and
						// any other code shows the server's responseMsg.
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						BaseEntity rsp = gson.fromJson(result,
								BaseEntity.class);
						if ("1".equals(rsp.responseCode)) {
							showToastText("邮件发送成功", NewEmailActivity.this);
						} else {
							showToastText(rsp.responseMsg);
						}
					}
					@Override
					public void onFailure(Throwable error, String msg) {
						// A transport failure shows the message handed back by the request
						// library.
						showToastText(msg);
					}
					
				});
	}
}
