/*
 * Browses a server-side document tree and uploads files into it. loadListView posts "getDocument"
 * with a parent folder id (or "root"), turns the reply into Docs (folders first, then files) and
 * shows them in lv. Tapping a folder updates the shared state (myDocs, g_rootId, is5, upload
 * button visibility) and reloads with that folder. Tapping a supported file opens
 * OfficePreviewActivity. The root listing is kept in lstDocsDown, which the dropdown popup lists
 * so the user can jump back to a top-level folder. An upload sends the file picked by the user to
 * g_rootId and then reloads myDocs.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Docs;
import com.pelronor.android.office.HSVLayout;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.BaseEntity;
import com.pelronor.android.util.DensityUtil;
import com.pelronor.android.util.GetPathFromUri4kitkat;
import com.pelronor.android.util.Utils;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentActivity extends BaseActivity {

	private LinearLayout follow_empty = null;
	private ListView lv = null;

	/**
	 * Computed once when the activity is constructed and handed to the preview screen as its
	 * "docPath" extra.
	 */
	private String docPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yhoa/document/document/";

	// 路径展示
	private HSVLayout hsv = null;
	private HSVLayout.HSVAdapter adapter = null;

	// 点击展开、收起
	private HorizontalScrollView hs = null;
	private LinearLayout llDown = null;

	// popuwindow
	private PopupWindow popupWindow = null;
	/**
	 * Starts empty and is replaced by the list from the root response, so the popup lists nothing
	 * until that first load succeeds.
	 */
	private List<Docs> lstDocsDown = new ArrayList<Docs>();
	/**
	 * Last folder opened or reloaded; it stays null until then, so a reload after an upload with
	 * nothing opened requests the root again.
	 */
	private Docs myDocs;
	/**
	 * When true, every request sends rootId "-5". It changes only when a folder whose gg1702 is
	 * "root" is opened, and it then holds for all later loads.
	 */
	public boolean is5 = false;

	/**
	 * Holds getGg1700() of the last opened folder and stays "0" until one is opened. The upload
	 * target reads it.
	 */
	public String g_rootId = "0";
	private String rootId;
	private Button uploadBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The request is asynchronous and is started before the breadcrumb adapter is created; the
		// root reply (null _docs) never touches that adapter.
		loadListView(null, false);

		adapter = new HSVLayout.HSVAdapter(context);
		hsv.setAdapter(adapter, DocumentActivity.this);
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.document);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "我的文档", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		lv = (ListView) findViewById(R.id.document_listview);
		follow_empty = (LinearLayout) findViewById(R.id.document_empty);
		hsv = (HSVLayout) findViewById(R.id.doc_hsvlayout);
		hs = (HorizontalScrollView) findViewById(R.id.doc_hsv);
		llDown = (LinearLayout) findViewById(R.id.doc_down);
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
	}

	@Override
	protected void initListener() {
		llDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup();
			}
		});
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAttachment();
			}
		});
	}

	/**
	 * 显示popupwindow
	 */
	@SuppressWarnings("deprecation")
	private void popup() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.document_down, null, true);
		// The last argument makes the popup focusable, and a non-null background drawable lets
		// touches outside it dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.DocMenuAnimation);
		ListView listView = (ListView) view.findViewById(R.id.document_listview);
		// Binds whatever list lstDocsDown holds at the moment the popup opens; a new adapter is
		// built on every open.
		ListViewDownAdapter adapter = new ListViewDownAdapter(context, lstDocsDown);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// 显示在方框控件的下面
		popupWindow.showAsDropDown(hs);
		popupWindow.update();

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An ACTION_UP touch lower than 240dp inside the popup view closes it. For
				// example, at density 2.0 the threshold is 480px, so a release at y=500 dismisses
				// and one at y=300 does not. Returning true consumes every touch on the view.
				int height = DensityUtil.dip2px(context, 240);
				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 获取数据 isMove = true 移动、false = 点击
	 * 
	 * @param _docs
	 */
	public void loadListView(final Docs _docs, final boolean isMove) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				getIntent().getStringExtra("userId"));
		
		// is5 sends "-5"; otherwise an empty rootId is sent.
		params.addQueryStringParameter("rootId", is5 ? "-5" : "");

		// The parent folder's gg1700 becomes gg1702; a null gg1700 would be appended as the text
		// "null".
		params.addQueryStringParameter("gg1702", _docs == null ? "root"
				: new StringBuilder().append(_docs.getGg1700()).toString());

		HttpService.getInstance(This).doPost("getDocument", params,
				new RequestCallBack<String>() {

					@Override
					public LoadingParams onStart() {
						LoadingParams load = new LoadingParams();
						load.setText("正在加载,请稍候...");
						load.setCancelable(true);
						return load;
					}

					@Override
					public void onLoading(long total, long current) {

					}

					@Override
					public void onSuccess(String result) {
						// A responseCode other than "1" shows responseMsg. Any exception while
						// parsing is only printed, which leaves the current list and title as they
						// were.
						try {
							JSONObject json = new JSONObject(result);
							String flag = json.getString("responseCode");
							if ("1".equals(flag)) {
								// getJSONArray throws when a key is absent, which sends the whole
								// reply into the catch below.
								JSONArray wsFolder = json.getJSONArray("childDir");
								JSONArray wsFile = json.getJSONArray("childFile");

								List<Docs> lstDocs = new ArrayList<Docs>();
								JSONObject jo;
								Docs docs;
								if (wsFolder != null && wsFolder.length() > 0) {
									for (int i = 0; i < wsFolder.length(); i++) {
										docs = new Docs();
										jo = wsFolder.getJSONObject(i);
										docs.setGg1700(jo.getString("gg1700"));
										docs.setGg1702(jo.getString("gg1702"));
										docs.setGg1706(jo.getString("gg1706"));
										docs.setGg1707(jo.getString("gg1707"));
										docs.setGg1715(jo.getString("gg1715"));
										// Folders fill only the gg17xx fields and files only the
										// gg1xxx ones; isFile is what later code uses to tell the
										// two apart.
										docs.setFile(false);

										lstDocs.add(docs);
									}
								}

								if (wsFile != null && wsFile.length() > 0) {
									for (int i = 0; i < wsFile.length(); i++) {
										docs = new Docs();
										jo = wsFile.getJSONObject(i);
										docs.setGg1000(jo.getString("gg1000"));
										docs.setGg1100(jo.getString("gg1100"));
										docs.setGg1101(jo.getString("gg1101"));
										docs.setGg1102(jo.getString("gg1102"));
										docs.setGg1103(jo.getString("gg1103"));
										docs.setGg1104(jo.getString("gg1104"));
										docs.setGg1105(jo.getString("gg1105"));
										docs.setGg1114(jo.getString("gg1114"));

										docs.setFile(true);

										lstDocs.add(docs);
									}
								}

								// A folder load updates the title and pushes the folder onto the
								// breadcrumb through the field adapter; isMove is passed through
								// to addObject. A root load instead saves the list for the popup,
								// so the same list object is then shown in both places.
								if (_docs != null) {
									myDocs = _docs;
									title.setText(_docs.getGg1706());
									adapter.addObject(_docs, isMove);
									hsv.setAdapter(adapter, DocumentActivity.this);
									adapter.notifyDataSetChanged();
								} else {
									lstDocsDown = lstDocs;
								}

								// This local declaration shadows the breadcrumb adapter field from
								// here on, so the earlier line still used the field.
								ListViewAdapter adapter = new ListViewAdapter(context, lstDocs);

								lv.setAdapter(adapter);
								adapter.notifyDataSetChanged();

							} else {
								showToastText(json.getString("responseMsg"));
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

	// 列表展示数据的适配器
	public class ListViewAdapter extends BaseAdapter {
		private Context context = null;
		public List<Docs> docsList = null;

		public ListViewAdapter(Context context, List<Docs> docsList) {
			this.docsList = docsList;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The empty view's visibility is switched as a side effect each time the list asks for
			// the count.
			if (docsList.size() > 0) {
				follow_empty.setVisibility(View.GONE);
			} else {
				follow_empty.setVisibility(View.VISIBLE);
			}
			return docsList.size();
		}

		@Override
		public Object getItem(int position) {
			return docsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void removeAll() {
			this.docsList.clear();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is built on every call and convertView is ignored. Backgrounds depend on
			// the list size: one item gets fully rounded, two get top and bottom, and more get
			// top, middle and bottom; e.g. with four items, positions 0, 1, 2 and 3 get top,
			// middle, middle and bottom.
			final Docs docs = docsList.get(position);

			ListViewItem listItem = new ListViewItem(this.context, docs);
			if (docsList.size() == 1) {
				listItem.setBackgroundResource(R.drawable.list_rounditem);
			} else if (docsList.size() == 2) {
				if (position == 0) {
					listItem.setBackgroundResource(R.drawable.list_rounditem_top);
				} else {
					listItem.setBackgroundResource(R.drawable.list_rounditem_bottom);
				}
			} else {
				if (position == 0) {
					listItem.setBackgroundResource(R.drawable.list_rounditem_top);
				} else if (position == docsList.size() - 1) {
					listItem.setBackgroundResource(R.drawable.list_rounditem_bottom);
				} else {
					listItem.setBackgroundResource(R.drawable.list_rounditem_middle);
				}
			}

			listItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!docs.isFile()) {
						// State is updated before the reload, so an upload started while the reply
						// is pending already targets this folder.
						myDocs = docs;

						// 添加按钮什么时候显示
						g_rootId = docs.getGg1700();
						// A folder id of "-1" hides the upload button; any other id shows it.
						if (docs.getGg1700().equals("-1")) {
							uploadBtn.setVisibility(View.GONE);
						} else {
							uploadBtn.setVisibility(View.VISIBLE);
						}
						// Only top-level folders (parent "root") decide is5; opening a subfolder
						// keeps the value inherited from its root.
						if (docs.getGg1702().equals("root")) {
							g_rootId = docs.getGg1700();
							if (docs.getGg1700().equals("-5")) {
								is5 = true;
							} else {
								is5 = false;
							}
						}
						// isMove false marks a descent by tapping a row, as opposed to a jump from
						// the popup.
						loadListView(docs, false);
					} else {
						// 所有支持方式
						if ("doc".equals(docs.getGg1000())
								|| "docx".equals(docs.getGg1000())
								|| "ppt".equals(docs.getGg1000())
								|| "pptx".equals(docs.getGg1000())
								|| "xls".equals(docs.getGg1000())
								|| "xlsx".equals(docs.getGg1000())
								|| "txt".equals(docs.getGg1000())
								|| "pdf".equals(docs.getGg1000())
								|| "jpg".equals(docs.getGg1000())
								|| "png".equals(docs.getGg1000())
								|| "gif".equals(docs.getGg1000())
								|| "chm".equals(docs.getGg1000())
								|| "jpeg".equals(docs.getGg1000())
								|| "aip".equals(docs.getGg1000())
								|| "bmp".equals(docs.getGg1000())) {

							Intent intent = new Intent(DocumentActivity.this,
									OfficePreviewActivity.class);
							// The preview receives the file id (gg1100), the download directory,
							// the format, the URL (gg1102), the type "doc" and the caller's
							// userId.
							intent.putExtra("id", docs.getGg1100());
							intent.putExtra("docPath", docPath); // 文件路径
							intent.putExtra("format", docs.getGg1000());
							intent.putExtra("url", docs.getGg1102());
							intent.putExtra("type", "doc");
							intent.putExtra("userId", getIntent().getStringExtra("userId"));
							startActivity(intent);
						} else {
							showToastText("该文件不支持本地预览!");
						}
					}
				}
			});
			return listItem;
		}
	}

	// 点击下拉列表展示数据的适配器
	public class ListViewDownAdapter extends BaseAdapter {
		private Context context = null;
		public List<Docs> docsList = null;

		public ListViewDownAdapter(Context context, List<Docs> docsList) {
			this.docsList = docsList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return docsList.size();
		}

		@Override
		public Object getItem(int position) {
			return docsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void removeAll() {
			this.docsList.clear();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final Docs docs = docsList.get(position);

			ListViewItem listItem = new ListViewItem(this.context, docs);
			if (docsList.size() == 1) {
				listItem.setBackgroundResource(R.drawable.list_rounditem);
			} else if (docsList.size() == 2) {
				if (position == 0) {
					listItem.setBackgroundResource(R.drawable.list_rounditem_top);
				} else {
					listItem.setBackgroundResource(R.drawable.list_rounditem_bottom);
				}
			} else {
				if (position == 0) {
					listItem.setBackgroundResource(R.drawable.list_rounditem_top);
				} else if (position == docsList.size() - 1) {
					listItem.setBackgroundResource(R.drawable.list_rounditem_bottom);
				} else {
					listItem.setBackgroundResource(R.drawable.list_rounditem_middle);
				}
			}

			listItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!docs.isFile()) {
						myDocs = docs;

						// Dismisses the popup created by popup(); these rows exist only inside
						// that popup.
						popupWindow.dismiss();

						g_rootId = docs.getGg1700();
						if (docs.getGg1700().equals("-1")) {
							uploadBtn.setVisibility(View.GONE);
						} else {
							uploadBtn.setVisibility(View.VISIBLE);
						}

						if (docs.getGg1702().equals("root")) {
							g_rootId = docs.getGg1700();
							if (docs.getGg1700().equals("-5")) {
								is5 = true;
							} else {
								is5 = false;
							}
						}
						// isMove true marks a jump from the popup and is passed on to the
						// breadcrumb's addObject.
						loadListView(docs, true);
					}
				}
			});

			return listItem;
		}
	}

	/**
	 * Inflates document_item into itself and fills it from one Docs.
	 */
	public class ListViewItem extends LinearLayout {

		public ListViewItem(Context context, Docs docs) {
			super(context);
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			View view = mLayoutInflater.inflate(R.layout.document_item, this);

			ImageView iv = (ImageView) view.findViewById(R.id.docs_format);
			TextView name = (TextView) view.findViewById(R.id.docs_name);

			ImageView go = (ImageView) view.findViewById(R.id.go_detail_iv);

			// 文档格式
			String format = docs.getGg1000();

			if (!docs.isFile()) {
				go.setVisibility(View.VISIBLE);
				name.setText(docs.getGg1706());
				String caseIt = docs.getGg1700();

				// Folder ids "-1" to "-5" get their own icons and any other number gets the
				// generic folder icon; a non-numeric gg1700 makes parseInt throw
				// NumberFormatException.
				switch (Integer.parseInt(caseIt)) {
				case -1:
					iv.setBackgroundResource(R.drawable.doc_item_1);
					break;
				case -2:
					iv.setBackgroundResource(R.drawable.doc_item_2);
					break;
				case -3:
					iv.setBackgroundResource(R.drawable.doc_item_3);
					break;
				case -4:
					iv.setBackgroundResource(R.drawable.doc_item_4);
					break;
				case -5:
					iv.setBackgroundResource(R.drawable.doc_item_5);
					break;
				default:
					iv.setBackgroundResource(R.drawable.folder);
					break;
				}
			} else {
				// Files show gg1101 as the name and take their icon from the gg1000 extension.
				name.setText(docs.getGg1101());

				if ("doc".equals(format) || "docx".equals(format)) {
					iv.setBackgroundResource(R.drawable.word);
				} else if ("xls".equals(format) || "xlsx".equals(format)) {
					iv.setBackgroundResource(R.drawable.excel);
				} else if ("ppt".equals(format) || "pptx".equals(format)) {
					iv.setBackgroundResource(R.drawable.ppt);
				} else if ("pdf".equals(format)) {
					iv.setBackgroundResource(R.drawable.pdf);
				} else if ("txt".equals(format)) {
					iv.setBackgroundResource(R.drawable.txt);
				} else if ("rar".equals(format)) {
					// Several formats share icons: zip uses the rar icon, jpeg/png/gif/bmp use the
					// jpg icon and aip uses the pdf icon.
					iv.setBackgroundResource(R.drawable.rar);
				} else if ("zip".equals(format)) {
					iv.setBackgroundResource(R.drawable.rar);
				} else if ("jpg".equals(format)) {
					iv.setBackgroundResource(R.drawable.jpg);
				} else if ("jpeg".equals(format)) {
					iv.setBackgroundResource(R.drawable.jpg);
				} else if ("png".equals(format)) {
					iv.setBackgroundResource(R.drawable.jpg);
				} else if ("gif".equals(format)) {
					iv.setBackgroundResource(R.drawable.jpg);
				} else if ("bmp".equals(format)) {
					iv.setBackgroundResource(R.drawable.jpg);
				} else if ("aip".equals(format)) {
					iv.setBackgroundResource(R.drawable.pdf);
				} else {
					// Resource id 0 clears the background, so unknown formats show no icon.
					iv.setBackgroundResource(0);
				}
			}
		}
	}
	
	/**
	 * 上传文档
	 * 
	 * @param path
	 * @param rootId
	 */
	private void uploadFile(String path, String rootId) {
		Log.e("upload", path + "/" + "2222");
		RequestParams parms = new RequestParams();
		// The userId comes from the "BUSINESS_USERID" shared preference (default ""), not from the
		// intent extra that loadListView uses.
		parms.addQueryStringParameter("userId", Utils.getSharedPreferencesString(getApplicationContext(), "BUSINESS_USERID", ""));
		parms.addQueryStringParameter("gg1700", rootId);
		// The file is sent as the multipart body part "file_0", with the target folder in gg1700.
		parms.addBodyParameter("file_0", new File(path));
		
		HttpService.getInstance(This).doPost("fileUpload", parms, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("upload", "/" + "3333");
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();  
				BaseEntity rsp = gson.fromJson(result, BaseEntity.class);
				// Success reloads the current folder with isMove true so the new file appears.
				if ("1".equals(rsp.responseCode)) {
					Toast.makeText(DocumentActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					loadListView(myDocs, true);
				}else{
					showToastText(rsp.responseMsg);
				}
			}

			// Upload failures show no message.
			@Override
			public void onFailure(Throwable error, String msg) {

			}

			@Override
			public LoadingParams onStart() {
				LoadingParams loadingParams = new LoadingParams();
				loadingParams.setText("文件上传中...");
				return loadingParams;
			}

			@Override
			public void onLoading(long total, long current) {
			}

		});

	}

	/**
	 * 文档上传
	 */
	private void addAttachment() {
		Intent intent;
		// Below API 19 the generic content picker is used, with CATEGORY_OPENABLE restricting
		// results to streams that can be opened; from API 19 the document picker is used. Both
		// accept any MIME type, and request code 1 is matched in onActivityResult.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		    intent.setType("*/*");
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		    intent.setType("*/*");
		}
		 startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker usually returns null data, which lands here; resultCode is not
		// examined.
		if (data == null) {
			Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT)

			.show();
		} else {
			if (requestCode == 1) {

				// 获取到用户选择文件的URI
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
				}
				// Turns the picked content URI into a filesystem path, which uploadFile wraps in a
				// File.
				String path = GetPathFromUri4kitkat.getPath(this, uri);

				// 上传到服务器
				uploadFile(path, g_rootId);
			}
		}
	}
}
