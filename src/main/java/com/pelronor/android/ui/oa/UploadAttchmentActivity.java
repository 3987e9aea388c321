/*
 * Lets the user pick local files through the system document picker and hands their paths back to
 * the caller, in one of two modes set by the "type" extra: "fj" collects any number of
 * attachments, while "zw" keeps a single main-body file. Each picked file becomes an Attachment
 * via Attachment.GetFileInfo and is shown in a GridView, and tapping a grid item offers to delete
 * it. The title-bar right button finishes with result code 1, carrying the paths in "names" (fj)
 * or "name" (zw). Deletions must keep the path list and zw_path in step with the adapter.
 */
package com.pelronor.android.ui.oa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Attachment;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.contact.GridViewAdapter;
import com.pelronor.android.ui.oa.entity.ComMessage;
import com.pelronor.android.util.GetPathFromUri4kitkat;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class UploadAttchmentActivity extends BaseActivity {

	private TextView chooseTypeTv;
	private String type;

	private ImageButton addContacts;

	private Attachment affInfos;
	private String attPath, attName, fjId;
	private long attSize;
	private GridView gv_fj;
	private GridViewAdapter adapter = null;
	private ComMessage comMessage;
	/**
	 * File paths picked in "fj" mode, in pick order; it is created as an ArrayList, which the
	 * confirm handler relies on when it casts it for putStringArrayListExtra.
	 */
	private List<String> chooseAttchmentName = new ArrayList<String>();
	/**
	 * Path of the single main-body file in "zw" mode; each new pick overwrites it and deleting an
	 * item sets it back to null.
	 */
	private String zw_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// gv_fj is only assigned in findViews, so that must have run before this point or
		// setAdapter throws a NullPointerException.
		adapter = new GridViewAdapter(this);
		gv_fj.setAdapter(adapter);
		gv_fj.setOnItemClickListener(new MyOnItemClickListener());
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.upload_attchment);
		// The launching Intent must carry "type", since every type.equals call in this class
		// throws without it; findViews reads it too, so this must run first, and values other than
		// "fj" or "zw" leave the title and label unset.
		type = getIntent().getStringExtra("type");
		if (type.equals("fj"))
			setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "选择附件",
					0, "确定");
		else if (type.equals("zw"))
			setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "选择正文",
					0, "确定");
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Request code 1 is the one addAttachment uses; resultCode is not inspected.
			if (requestCode == 1) {
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
				}

				String filePath = GetPathFromUri4kitkat.getPath(this, uri);
				// A document with no local file (the helper gives null) is not attached.
				if (filePath == null) {
					Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// In fj mode the Attachment is appended and its path added to the result list, so
				// picking one file twice lists it twice; in zw mode setList is used and zw_path
				// replaced, so only the latest pick is returned.
				if(type.equals("fj")){
				affInfos = Attachment.GetFileInfo(filePath);
				attPath = affInfos.getattPath();
				attName = affInfos.getattName();
				attSize = affInfos.getattSize();
				adapter.appendToList(affInfos);
				chooseAttchmentName.add(filePath);
				}else if(type.equals("zw")){
					affInfos = Attachment.GetFileInfo(filePath);
					attPath = affInfos.getattPath();
					attName = affInfos.getattName();
					attSize = affInfos.getattSize();
					adapter.setList(affInfos);
					zw_path=filePath;
				}
				// The grid is refitted after every change, before notifyDataSetChanged redraws it.
				adapter.fitGrid(gv_fj);
				adapter.notifyDataSetChanged();
			}

		}

	}

	@Override
	protected void findViews() {

		chooseTypeTv = (TextView) findViewById(R.id.chooseTypeTv);

		addContacts = (ImageButton) findViewById(R.id.add_contacts);

		gv_fj = (GridView) findViewById(R.id.pre_view);

		if (type.equals("fj"))
			chooseTypeTv.setText("选择附件");
		else if (type.equals("zw"))
			chooseTypeTv.setText("选择正文");

	}

	@Override
	protected void initListener() {
		addContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addAttachment();
			}
		});
		rightBarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The result holds either "names" (fj) or "name" (zw), never both, and code 1 is
				// returned whether or not anything was picked.
				Intent data = new Intent();
				if(type.equals("fj"))
				data.putStringArrayListExtra("names",
						(ArrayList<String>) chooseAttchmentName);
				else if(type.equals("zw"))
					data.putExtra("name",zw_path);
				setResult(1, data);
				finish();
			}
		});

	}

	/**
	 * 添加本地附件
	 */
	private void addAttachment() {
		Intent i = null;
		// Below API 19, ACTION_GET_CONTENT limited to openable content is used; from 19,
		// ACTION_OPEN_DOCUMENT; both accept any MIME type.
		if (Build.VERSION.SDK_INT < 19) {
			i = new Intent(Intent.ACTION_GET_CONTENT);

			i.setType("*/*");
			i.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			i.setType("*/*");
		}
		startActivityForResult(i, 1);
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			final Attachment infos = (Attachment) adapter.getItem(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					UploadAttchmentActivity.this);
			builder.setTitle(infos.getattName());
			builder.setIcon(getResources().getColor(android.R.color.transparent));
			builder.setMessage("是否删除当前附件");
			// The negative button, labelled as confirm, performs the delete; the positive one,
			// labelled as cancel, has no listener and only closes the dialog.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							adapter.clearPositionList(position);
							// Removes the first entry equal to the item's attPath; if none
							// matches, the list is left unchanged.
							chooseAttchmentName.remove(infos.getattPath());
							if (type.equals("zw"))
								zw_path = null;
							// The height is recomputed after removal as after an add.
							adapter.fitGrid(gv_fj);

						}
					});
			builder.setPositiveButton("取消", null);

			AlertDialog alert = builder.create();

			alert.show();

		}
	}

}
