/*
 * Runs the drafting screen for a workflow document. On start it asks the server for the template
 * details of the Draft passed in the intent, builds the operation menu and the field tables from
 * the reply, then downloads the template and opens it in a DJContentView inside contentLayout. The
 * user fills fields, writes by hand, seals, or adds free-text notes through an input overlay
 * placed over the tapped area, and picks a body file and attachments in other activities. Sending
 * reads every field back from the view, checks the required ones, saves the document over the
 * downloaded file and posts it with the chosen files and the target node.
 */
package com.pelronor.android.ui.oa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.djLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.AttrBean;
import com.pelronor.android.db.Node;
import com.pelronor.android.db.User;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.AipData;
import com.pelronor.android.ui.oa.entity.Draft;
import com.pelronor.android.util.DensityUtil;
import com.pelronor.android.util.FileUtils;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftPDFActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request codes for the file-picking activity; onActivityResult tells the body file (5) from
	 * the attachments (6) by them, and both differ from FUN_SEND, which is also used as a request
	 * code.
	 */
	private static final int REQUEST_CHECK_FJ = 6;
	private static final int REQUEST_CHECK_ZW = 5;
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, b_cancel, b_ok;
	private djLayout root;
	private EditText inputText;
	/**
	 * Root of external storage; the seal files and the send working directory are built under it.
	 */
	private String path = Environment.getExternalStorageDirectory().getPath();
	/**
	 * The template is downloaded into the "sp/" subfolder of this directory.
	 */
	private String docPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yhoa/office/document/";
	private String zwPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yhoa/document/document/";
	private String conName = null, zwFileName, fj_path, zwUrl, zw_path;
	/**
	 * Guards the pre-draw listener in initAIP so the document view is set up on one draw only; it
	 * is cleared only after setup finishes without an exception.
	 */
	private boolean isListener = true;

	private DJContentView contentView;
	private RelativeLayout RLDown = null;
	private ProgressBar pb = null;
	private TextView pressText = null;
	private LinearLayout ll_layout = null;
	private RelativeLayout rl = null;
	/**
	 * Entries of the operation menu in grid order; the grid position passed to itemClick indexes
	 * this list.
	 */
	private List<SPMenu> imgList = new ArrayList<SPMenu>();
	private Context context;
	/**
	 * Keys stored in SPMenu entries and switched on in itemClick; FUN_SEND also serves as the
	 * request code of the node picker.
	 */
	private final int FUN_BACK = 0;
	private final int FUN_SEND = 1;
	private final int FUN_END = 2;
	private final int FUN_TRUN = 3;
	private final int FUN_SING = 4;
	private final int FUN_SEAL = 5;
	private final int FUN_CONTENT = 6;
	private final int FUN_ATTA = 7;
	private final int FUN_EDIT = 8;
	private final int FUN_LIULAN = 9;
	private ArrayList<AttrBean> zwAttrList = new ArrayList<AttrBean>();
	private ArrayList<AttrBean> fjAttrList = new ArrayList<AttrBean>();
	private ArrayList<Node> backNodeList = new ArrayList<Node>();
	private ArrayList<Node> sendNodeList = new ArrayList<Node>();
	private String type = "";
	/**
	 * Read from the intent in initialize(); onCreate and runSend take the gg3221, gg0002 and
	 * gg3200 values from it, so it must be set before either runs.
	 */
	private Draft wait = null;// 流程信息
	/**
	 * Local path of the downloaded template; the view saves the edited document back to it, and
	 * runSend uploads it as aip_file.
	 */
	private String aipFilePath = "";
	private String aipServerPath = "";
	private LinearLayout contentLayout;
	/**
	 * Field keys that may be edited, taken from both the read-only and the writable lists of the
	 * template reply; a key in both lists appears twice.
	 */
	private List<String> editNodes = new ArrayList<String>();
	/**
	 * Maps a required field key to its label, which is shown in the "cannot be empty" toast when
	 * sending.
	 */
	private Map<String, String> requireds = new HashMap<String, String>();
	private PopupWindow popupWindow;
	private String conId, conFormat;
	/**
	 * Minimum size of the input overlay; w and h hold the size last computed for it from the
	 * tapped text rectangle.
	 */
	private int defaultW = 200, w = defaultW, defaultH = 100, h = defaultH,
			defaultHMax = 270;
	/**
	 * Position of the input overlay in root coordinates; luruy is restored when the keyboard
	 * hides.
	 */
	private float lurux = 0, luruy = 0;
	private LinearLayout luruLayout;
	private int screenHeight;
	/**
	 * Set when the keyboard listener moved the overlay up, so that hiding the keyboard puts it
	 * back at luruy.
	 */
	private boolean ischangePostion = false;
	/**
	 * Field metadata keyed like editNodes; a later entry with the same key replaces an earlier
	 * one. runSend serialises the values.
	 */
	private Map<String, AipData> aipDatas = new HashMap<String, AipData>();
	private String nameStr = "";
	/**
	 * Full paths of the chosen attachments; onActivityResult replaces the list and runSend uploads
	 * each entry.
	 */
	private List names = new ArrayList<String>();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Once the document view exists it is told about the screen change.
		if (contentView != null) {
			contentView.setScreeanChange(true);
		}
	}

	/**
	 * Loads the template description for the current draft; the menu and field tables are filled
	 * only when responseCode is "1", and only then does the download start.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Font asset names are only logged; an IOException is printed and startup goes on.
			String[] fonts = getAssets().list("fonts");
			for (int i = 0; i < fonts.length; i++) {
				Log.e("path", fonts[i]);
			}
		} catch (final IOException e1) {
			e1.printStackTrace();
		}
		// Kept hidden until the document view has been created in initAIP, so the menu cannot open
		// on an empty screen.
		rightBarButton.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				getIntent().getStringExtra("userId"));
		// Requires wait to be non-null, since this method does not set it itself.
		params.addQueryStringParameter("gg3221", wait.getGg3221());
		Log.e("request", "user:" + getIntent().getStringExtra("userId")
				+ "gg3221:" + wait.getGg3221());
		HttpService.getInstance(This).doPost("getTemplateDetail", params,
				new RequestCallBack<String>() {

					@Override
					public LoadingParams onStart() {
						Log.e("isnew", "new");
						LoadingParams load = new LoadingParams();
						load.setCancelable(true);
						load.setText("正在获取拟稿模板...");
						return load;
					}

					@Override
					public void onLoading(long total, long current) {

					}

					@Override
					public void onSuccess(String result) {
						Log.e("request", "user:" + result);
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							String appcode = jo.getString("responseCode");
							// Any other code shows responseMsg and leaves the menu empty; a JSON
							// error anywhere below is only printed, and the fields filled so far
							// are kept.
							if ("1".equals(appcode)) {
								String funDesc = jo.getString("funDesc");
								JSONObject joFun = new JSONObject(funDesc);
								String handFromRight = jo
										.getString("handleFormRight");
								JSONObject handleRight = new JSONObject(
										handFromRight);
								JSONArray isRequired = handleRight
										.getJSONArray("isrequired");
								JSONArray iswritable = handleRight
										.getJSONArray("iswritable");
								// The key is the part of gg4102 after its first underscore; with
								// no underscore indexOf gives -1, so the whole string is used. For
								// example, "F_TITLE_1" gives "TITLE_1".
								for (int i = 0; i < isRequired.length(); i++) {
									JSONObject j = isRequired.getJSONObject(i);
									requireds.put(
											String.valueOf(j.get("gg4102"))
													.substring(
															String.valueOf(
																	j.get("gg4102"))
																	.indexOf(
																			"_") + 1,
															String.valueOf(j
																	.get("gg4102"))
																	.length()),
											String.valueOf(j.get("gg4103"))); // 必填项
								}
								// 这是可读的
								JSONArray isRead = handleRight
										.getJSONArray("isreadonly");
								// Read-only and writable entries are handled the same way: each
								// goes into editNodes and into aipDatas under the shortened key,
								// while the AipData keeps the full gg4102.
								for (int i = 0; i < isRead.length(); i++) {
									JSONObject j = isRead.getJSONObject(i);
									String gg4102 = String
											.valueOf(j.get("gg4102"))
											.substring(
													String.valueOf(
															j.get("gg4102"))
															.indexOf("_") + 1,
													String.valueOf(j
															.get("gg4102"))
															.length());
									editNodes.add(gg4102);
									AipData data = new AipData();
									data.gg4102 = String.valueOf(j
											.get("gg4102"));
									data.gg4105 = String.valueOf(j
											.get("gg4105"));
									data.gg4108 = String.valueOf(j
											.get("gg4108"));
									aipDatas.put(gg4102, data);// key是gg4102中第一个下划线之后的部分
								}
								// 这是可编辑的
								for (int i = 0; i < iswritable.length(); i++) {
									JSONObject j = iswritable.getJSONObject(i);
									String gg4102 = String
											.valueOf(j.get("gg4102"))
											.substring(
													String.valueOf(
															j.get("gg4102"))
															.indexOf("_") + 1,
													String.valueOf(j
															.get("gg4102"))
															.length());
									editNodes.add(gg4102);
									AipData data = new AipData();
									data.gg4102 = String.valueOf(j
											.get("gg4102"));
									data.gg4105 = String.valueOf(j
											.get("gg4105"));
									data.gg4108 = String.valueOf(j
											.get("gg4108"));
									aipDatas.put(gg4102, data);// key是名称
								}
								// Edit and browse entries come first and appear only when some
								// field is editable; send follows if funDesc has "send", and the
								// body and attachment entries are always added.
								if (editNodes.size() > 0) {
									SPMenu sp = new SPMenu();
									sp.setImgDraw(R.drawable.sp_menu_edit_selector);
									sp.setText("编辑");
									sp.setKey(FUN_EDIT);
									imgList.add(sp);

									SPMenu sp1 = new SPMenu();
									sp1.setImgDraw(R.drawable.sp_menu_liulan_selector);
									sp1.setText("浏览");
									sp1.setKey(FUN_LIULAN);
									imgList.add(sp1);
								}
								if (joFun.has("send")) {
									SPMenu sp = new SPMenu();
									sp.setImgDraw(R.drawable.sp_menu_send_selector);
									sp.setText("发送");
									sp.setKey(FUN_SEND);
									imgList.add(sp);
									if (joFun.getJSONObject("send").has(
											"nodeList")) {
										JSONArray nodeArray = joFun
												.getJSONObject("send")
												.getJSONArray("nodeList");
										// Each send target node is copied with its users when a
										// userList is present; itemClick later chooses a flow from
										// how many nodes and users there are.
										for (int i = 0; i < nodeArray.length(); i++) {
											JSONObject nodeJo = nodeArray
													.getJSONObject(i);
											Node node = new Node();
											node.setNodeId(nodeJo
													.getString("nodeId"));
											node.setNodeName(nodeJo
													.getString("nodeName"));
											if (nodeJo
													.has("userList")) {
												ArrayList<User> lstUsers = new ArrayList<User>();
												JSONArray userArray = nodeJo
														.getJSONArray("userList");
												for (int j = 0; j < userArray
														.length(); j++) {
													User u = new User();
													JSONObject joUser = userArray
															.getJSONObject(j);
													u.setUserId(joUser
															.getString("userId"));
													u.setUserName(joUser
															.getString("userName"));
													lstUsers.add(u);
												}
												node.setUserList(lstUsers);
											}
											sendNodeList.add(node);
										}
									}
								}
								SPMenu sp = new SPMenu();
								sp.setImgDraw(R.drawable.sp_menu_content_selector);
								sp.setText("正文");
								sp.setKey(FUN_CONTENT);
								imgList.add(sp);

								SPMenu sp2 = new SPMenu();
								sp2.setImgDraw(R.drawable.sp_menu_attr_selector);
								sp2.setText("附件");
								sp2.setKey(FUN_ATTA);
								imgList.add(sp2);
								String aipUrl = jo.getString("aipUrl");
								// The URL must contain a "/" because downAIP takes the file name
								// after the last slash.
								if (aipUrl != null && !"".equals(aipUrl)
										&& aipUrl.lastIndexOf("/") > -1) {
									Log.e("downAIP", "1111111");
									downAIP(aipUrl);
								} else {
									rightBarButton.setVisibility(View.GONE);
									showToastText("非法的附件路径");
								}

							} else {
								showToastText(jo.getString("responseMsg"));
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);

					}
				});
	}

	@Override
	protected void onDestroy() {
		if (contentView != null) {
			contentView.disposeResource();
		}
		super.onDestroy();
	}

	/**
	 * Downloads the template named by the server URL into docPath + "sp/" and opens it on success;
	 * on failure only a toast is shown.
	 */
	private void downAIP(String filePath) {
		aipServerPath = filePath;
		String dir = docPath + "sp/";
		// Everything after the last slash is used as the file name; for "a/b/t.aip" that is
		// "t.aip".
		String fileName = filePath
				.substring(filePath.lastIndexOf("/") + 1, filePath.length());
		File file = new File(dir);
		if (!file.exists())
			file.mkdirs();

		Log.e("filepath", "filepath+" + fileName);
		File files = new File(dir, fileName);
		// A local copy (an earlier draft saved over the template) is deleted, so the download
		// brings the server's document.
		if (files.exists()) {
			files.delete();
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("filename", filePath);
		params.addQueryStringParameter("flag", "1");
		HttpService.getInstance(context).download("downloadFile", params,
				dir + fileName, new RequestCallBack<File>() {
					@Override
					public LoadingParams onStart() {
						LoadingParams load = new LoadingParams();
						load.setCancelable(false);
						load.setText("文件下载中...");
						return load;
					}

					@Override
					public void onLoading(long total, long current) {
					}

					@Override
					public void onSuccess(File result) {
						// The download callback hands the saved file's path to initAIP, which
						// records it as aipFilePath.
						initAIP(result.getPath());
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);
					}
				});
	}

	/**
	 * Opens the downloaded file in a DJContentView once contentLayout is about to draw, and wires
	 * the keyboard and touch handling for the input overlay.
	 */
	private void initAIP(String filepath) {
		aipFilePath = filepath;
		// The whole file is read only to check that it is non-empty; a missing or empty file stops
		// here with a failure toast.
		byte[] data = getBytes(filepath);
		if (data == null || data.length == 0) {
			showToastText("文件下载失败!");
		} else {
			contentLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			root = (djLayout) findViewById(R.id.djroot);
			root.setOnkbdStateListener(new djLayout.onKybdsChangeListener() {
				@SuppressLint("NewApi")
				public void onKeyBoardStateChange(int state) {
					switch (state) {
					case -3:// 键盘弹出
						// When the keyboard shows, the overlay is moved up if the text rectangle's
						// top lies below the new root height minus the input and button heights.
						int newscreenHeight = root.getHeight();
						if (contentView != null) {
							if (contentView.getLuruText().top > (newscreenHeight
									- inputText.getHeight() - b_ok.getHeight())) {
								ischangePostion = true;
								luruLayout
										.setY(newscreenHeight
												- inputText.getHeight()
												- b_ok.getHeight());
							}
						}
						break;
					case -2:// 键盘收起
						if (ischangePostion) {
							ischangePostion = false;

							luruLayout.setY(luruy);
						}
						break;
					}
				}
			});
			contentLayout.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {

							// Returning true lets the draw go on; after a successful setup
							// isListener is false, so later draws do nothing here.
							if (isListener) {
								try {
									if (contentView == null) {
										contentView = new DJContentView(context);
										contentView.setValue("SET_FONTFILES_PATH",
												"/storage/emulated/0/fonts/");
										rightBarButton.setVisibility(View.VISIBLE);
										contentView
												.setOnTouchListener(new View.OnTouchListener() {
													@SuppressLint("NewApi")
													@Override
													public boolean onTouch(View v,
															MotionEvent event) {
														// Every touch is forwarded to the document view
														// first, so drawing and selection keep working; the
														// overlay is handled only on ACTION_UP.
														contentView
																.onTouchEvent(event);

														// Editing an existing field in TEXT or EDITTEXT
														// mode: the overlay is placed at the field's
														// rectangle, at least defaultW by defaultH, and kept
														// on screen.
														if ((contentView.getCurrAction() == OperType.TEXT
																|| contentView
																		.getCurrAction() == OperType.EDITTEXT)
																&& contentView.canEditText
																&& (event
																		.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
															luruLayout = (LinearLayout) findViewById(R.id.luruLayout);
															lurux = contentView
																	.getLuruText().left;
															luruy = contentView
																	.getLuruText().top;
															w = defaultW;
															h = defaultH;
															if (contentView
																	.getLuruText()
																	.width() > defaultW) {
																w = contentView
																		.getLuruText()
																		.width();
															}
															if (contentView
																	.getLuruText()
																	.height() > defaultH) {
																h = contentView
																		.getLuruText()
																		.height();
															}
															int screenW = root
																	.getWidth();
															screenHeight = root
																	.getMeasuredHeight();

															// Clamps to the right edge. For example, with root
															// width 1080, w 200 and left 1000, the overlay is
															// moved to x 880.
															if (contentView
																	.getLuruText().left > (screenW - w)) {

																lurux = screenW
																		- w;
															}
															// Clamps to the bottom, leaving room for the OK
															// button. With height 1800, h 100 and a button 80
															// high, any top above 1620 becomes 1620.
															if (contentView
																	.getLuruText().top > (screenHeight
																	- h - b_ok
																		.getMeasuredHeight())) {
																luruy = screenHeight
																		- b_ok.getMeasuredHeight()
																		- h;
															}
															luruLayout
																	.setX(lurux);
															luruLayout
																	.setY(luruy);
															luruLayout
																	.setVisibility(View.VISIBLE);
															imm.showSoftInput(
																	inputText,
																	0);// 显示
														} else if (contentView
																.getCurrAction() == OperType.TEXT
																&& contentView.canInsertText
																&& (event
																		.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
															luruLayout = (LinearLayout) findViewById(R.id.luruLayout);
															lurux = contentView
																	.getLuruText().left;
															luruy = contentView
																	.getLuruText().top;
															w = defaultW;
															h = defaultH;
															if (contentView
																	.getLuruText()
																	.width() > defaultW) {
																w = contentView
																		.getLuruText()
																		.width();
															}
															inputText.setWidth(w);
															if (contentView
																	.getLuruText()
																	.height() > defaultH) {
																h = contentView
																		.getLuruText()
																		.height();
															}
															inputText.setHeight(h);
															int screenW = root
																	.getWidth();
															screenHeight = root
																	.getMeasuredHeight();

															if (contentView
																	.getLuruText().left > (screenW - w)) {

																lurux = screenW
																		- w;
															}
															if (contentView
																	.getLuruText().top > (screenHeight
																	- h - b_ok
																		.getMeasuredHeight())) {
																luruy = screenHeight
																		- b_ok.getMeasuredHeight()
																		- h;
															}
															luruLayout
																	.setX(lurux);
															luruLayout
																	.setY(luruy);
															luruLayout
																	.setVisibility(View.VISIBLE);
															imm.showSoftInput(
																	inputText,
																	0);// 显示
															contentView
																	.setCurrAction(OperType.NONE);
														}

														return true;
													}

												});

										// Files ending in ".aip" are opened as templates, and any
										// other file as a plain document.
										if (filepath.endsWith(".aip"))
											contentView.openTempFile(filepath);
										else
											contentView.openFile(filepath);
										contentView.setPenProp(2, 0);
										String uname = getIntent()
												.getStringExtra("userName");
										contentView.login(uname, 2, "");
									}

									contentLayout.setScrollbarFadingEnabled(true);
									contentLayout.addView(contentView);
									long time = System.currentTimeMillis();
									SimpleDateFormat format = new SimpleDateFormat(
											"yyyy年MM月dd日");
									Date date = new Date(time);
									String formatTime = format.format(date);
									// Fields tagged NAME receive the user name from the intent,
									// and fields tagged TIME receive today's date in the
									// year-month-day pattern above.
									for (String key : aipDatas.keySet()) {
										if ("NAME"
												.equals(aipDatas.get(key).gg4108)) {
											contentView
													.setValue(key, getIntent()
															.getStringExtra(
																	"userName"));
										}
										if ("TIME"
												.equals(aipDatas.get(key).gg4108)) {
											contentView.setValue(key, formatTime);

										}
									}
									isListener = false;
								} catch (Exception e) {
									showToastText("文件太大!");
									e.printStackTrace();
								}
							}
							return true;
						}
					});
		}
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dianjupdf);
		context = this;
		wait = (Draft) getIntent().getSerializableExtra("Waiting");
		String title = getIntent().getStringExtra("topTitle");
		type = getIntent().getStringExtra("type");
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, title, 0,
				"操作");
		return this;
	}

	/**
	 * Binds the toolbar buttons and the input overlay's OK and Cancel buttons to onClick in this
	 * class.
	 */
	protected void findViews() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout1);
		btn1 = (Button) findViewById(R.id.bun1);
		btn2 = (Button) findViewById(R.id.bun2);
		btn3 = (Button) findViewById(R.id.bun3);
		btn4 = (Button) findViewById(R.id.bun4);
		btn5 = (Button) findViewById(R.id.bun5);
		b_cancel = (Button) findViewById(R.id.cancel);
		b_ok = (Button) findViewById(R.id.ok);
		inputText = (EditText) findViewById(R.id.editText1);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		b_ok.setOnClickListener(this);
		b_cancel.setOnClickListener(this);
		RLDown = (RelativeLayout) findViewById(R.id.office_down);
		pb = (ProgressBar) findViewById(R.id.office_progress);
		pressText = (TextView) findViewById(R.id.office_text);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		rl = (RelativeLayout) findViewById(R.id.rl_content);

	}

	protected void initListener() {
		// The title-bar button opens the operation menu popup.
		rightBarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup();
			}
		});
	}

	/**
	 * Reads the whole file into memory in 1000-byte chunks; it returns null if the file is missing
	 * or cannot be read.
	 */
	public byte[] getBytes(String filepath) {
		byte[] buffer = null;
		try {
			File file = new File(filepath);

			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {
		// The buttons act on the document view, which exists only once the document has opened.
		if (contentView == null) {
			return;
		}
		switch (v.getId()) {

		case R.id.bun1:
			// Toggles handwriting mode; the label names the mode a second tap will switch to, and
			// the pen is set to blue.
			if (contentView.getCurrAction() == OperType.WRITE) {
				contentView.setCurrAction(OperType.NONE);
				btn1.setText("手写");
			} else {
				btn1.setText("浏览");
				contentView.setPenProp(5, Color.rgb(0, 0, 255));
				contentView.setCurrAction(OperType.WRITE);
			}

			break;
		case R.id.bun3:
			// Places a seal from fixed files under external storage, with the password read
			// through getProperties.
			contentView.addSeal(path + "/yhoa/djtest.sel", path
					+ "/yhoa/djseal.pfx", getProperties("sealPassword"), 2);
			break;
		case R.id.bun2:
			contentView.undoAll(false);
			break;
		case R.id.bun4:
			// Moves one page back; bun5 moves one page forward.
			contentView.changePage(-1);
			break;
		case R.id.bun5:
			contentView.changePage(1);
			break;
		case R.id.cancel:// 取消按钮
			inputText.setText("");
			luruLayout.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			break;
		case R.id.ok:// 提交按钮
			// An existing field gets the typed text as its value. Otherwise a new note, named
			// "Edit" plus a second-precision timestamp, is created at the overlay rectangle
			// converted to page coordinates.
			if (contentView.canEditText) {
				contentView.setValue(contentView.currNodeName,
						inputText.getText().toString());
				contentView.freshPDF();
				imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			} else {
				Date d = new Date();
				DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String nodename = "Edit" + format.format(d);
				int[] xy = contentView.getPageXY(
						contentView.getLuruText().left,
						contentView.getLuruText().top);
				int[] RB = contentView.getPageXY(
						contentView.getLuruText().right,
						contentView.getLuruText().bottom);
				// The size comes from the two converted corners; for example, corners (100,200)
				// and (300,260) give a 200 by 60 note.
				int w = RB[0] - xy[0];
				int h = RB[1] - xy[1];
				contentView.insertNote(nodename,
						14,
						contentView.getCurrPage(), xy[0], xy[1], w, h);
				contentView.setValue(nodename, inputText.getText().toString());
				contentView.freshPDF();
			}
			inputText.setText("");
			luruLayout.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			break;
		}
	}

	/**
	 * Shows the operation menu as a full-screen popup over rl, with a grid built from imgList.
	 */
	private void popup() {
		// 布局文件
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sp_menu, null, true);
		// 创建一个PopupWindow对象
		// 第一个参数是内容view,第二个参数宽,第三个参数高,第四个参数是否获取焦点
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置PopupWindow的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置动画格式
		popupWindow.setAnimationStyle(R.style.MenuAnimation);
		// 显示popupWindow
		// 第一个参数view,即PopupWindow是要依附于这个控件的,
		// 第二个参数x方向的偏移量,第三个参数y方向的偏移量
		popupWindow.showAsDropDown(rl, 0, -rl.getHeight());
		// 刷新用的
		popupWindow.update();
		GridView mGrid = (GridView) view.findViewById(R.id.gridView);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGrid.setAdapter(new ImageAdapter(this));
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// arg1 -1 marks the first stage of the Handler's two-step sequence: the popup is
				// dismissed, and the action itself runs 300 ms later.
				Message msg = new Message();
				msg.arg1 = -1;
				msg.arg2 = position;
				handler.sendMessageDelayed(msg, 200);
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A release more than 240dp down the popup, below the grid area, closes the menu
				// without choosing.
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
	 * Runs the menu action at grid position pos. The edit entry needs contentView to exist, but
	 * only the send entry checks for it.
	 */
	private void itemClick(int pos) {
		Intent intent = new Intent();
		SPMenu sp = imgList.get(pos);
		switch (sp.getKey()) {
		case FUN_SEND:

			File destDir = new File(path + "/yhoa");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			if (contentView == null) {
				showToastText("文件打开失败,请重新打开");
				break;
			}
			// Values are read back from the view; any reply containing "errorcode" is stored as an
			// empty value.
			for (String key : aipDatas.keySet()) {
				String str = contentView
						.getValueEx(key, 2, "", 0, "");
				if (str.contains("errorcode")) {
					aipDatas.get(key).val = "";
				} else {
					aipDatas.get(key).val = str;
				}
				Log.e("content",
						aipDatas.get(key).toString() + "key" + key + "str:"
								+ str);
			}
			for (String key : requireds.keySet()) {
				String str = contentView
						.getValueEx(key, 2, "", 0, "");
				// Only the exact reply "errorcode=-3" for a required field stops the send, and it
				// names that field's label.
				if ("errorcode=-3".equals(str)) {
					Toast.makeText(this, requireds.get(key) + " 不能为空，请重新填写！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// The edited document is written over the downloaded file, which runSend then uploads.
			contentView.saveFile(aipFilePath);// 保存到aip文件路径
			// With no target nodes the send goes without a node, and a single node with a single
			// user is confirmed directly; any other case opens the picker and resumes in
			// onActivityResult.
			if (sendNodeList.size() == 0) {
				alert(null);
			} else if (sendNodeList.size() == 1
					&& sendNodeList.get(0).getUserList().size() == 1) {
				alert(sendNodeList.get(0));
			} else {
				intent.setClass(This, SpNodeUserActivity.class);
				intent.putExtra("nodes", sendNodeList);
				startActivityForResult(intent, FUN_SEND);
			}

			break;
		case FUN_CONTENT:
			intent.setClass(This, UploadAttchmentActivity.class);
			intent.putExtra("type", "zw");
			startActivityForResult(intent, REQUEST_CHECK_ZW);
			break;
		case FUN_ATTA:
			intent.setClass(This, UploadAttchmentActivity.class);
			intent.putExtra("type", "fj");
			startActivityForResult(intent, REQUEST_CHECK_FJ);
			break;
		case FUN_EDIT:
			for (int i = 0; i < editNodes.size(); i++) {
				String str = editNodes.get(i);
				// Each editable field gets the same property string before the view enters
				// EDITTEXT mode with the list and the input box.
				contentView.setValue(str, ":PROP::LABEL:0");
			}
			contentView.setEditNodes(editNodes);
			contentView.setEditTextNote(inputText);
			contentView
					.setCurrAction(OperType.EDITTEXT);
			break;
		case FUN_LIULAN:
			contentView.setCurrAction(OperType.NONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the system file picker for any type: GET_CONTENT with the openable category below API
	 * 19, OPEN_DOCUMENT from API 19 on. The result arrives under requestCode.
	 */
	private void addAttachment(int requestCode) {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.setType("*/*");
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Asks for confirmation and calls runSend with node, which may be null when the template lists
	 * no send nodes. A JSON error is only printed.
	 */
	private void alert(final Node node) {
		try {
			final YHAlertDialog alert = new YHAlertDialog(This);
			alert.setTitle("提示");
			alert.setMessage("确认要发送该流程吗？");
			alert.setPositiveButton("确认", new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					try {
						runSend(node);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			alert.setNegativeButton("放弃", new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream to newPath in 1444-byte chunks and closes both streams. Any exception is
	 * only printed, so the caller gets no sign of failure.
	 */
	public void copyFile(InputStream inStream, String newPath) {
		try {
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			int byteread;
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			fs.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The node picker returns the chosen node under "result" with result code 1, and the send
		// is then confirmed as in alert.
		if (requestCode == FUN_SEND && resultCode == 1 && data != null) {
			final Node node = (Node) data.getSerializableExtra("result");
			final YHAlertDialog alert = new YHAlertDialog(This);
			alert.setTitle("提示");
			alert.setMessage("确认要发送该流程吗？");
			alert.setPositiveButton("确认", new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					try {
						runSend(node);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			alert.setNegativeButton("放弃", new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		}
		// Any result without data, or with a code other than 1, shows the empty-content toast,
		// cancelled node picks included.
		if (data != null && resultCode == 1) {
			if (requestCode == REQUEST_CHECK_ZW) {
				zw_path = data.getStringExtra("name");
				showToastText("正文选择成功");
				Log.e("name", "zw_name" + zw_path);
			} else if (requestCode == REQUEST_CHECK_FJ) {
				// Attachment names are joined with commas and no trailing comma, such as
				// "x.doc,y.pdf", and written into every ATTACHMENT field. The full paths stay in
				// names for upload.
				nameStr = "";
				names = data.getStringArrayListExtra("names");
				for (int i = 0; i < names.size(); i++) {
					if (names.size() == i + 1)
						nameStr += (FileUtils.getFileName(names.get(i)
								.toString())) + "";
					else
						nameStr += (FileUtils.getFileName(names.get(i)
								.toString())) + ",";
				}
				Log.e("name", nameStr);
				for (String key : aipDatas.keySet()) {
					if ("ATTACHMENT".equals(aipDatas.get(key).gg4108)) {
						contentView.setValue(key, nameStr);
					}
				}
				showToastText("附件选择成功");
			}
		} else {
			showToastText("内容为空");
		}
	}

	/**
	 * Posts the draft to processStart: the field values as a JSON array, the saved document, the
	 * optional body file, each attachment, and the target node wrapped as {"nodeList":[node]}.
	 */
	private void runSend(Node node) throws JSONException {

		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String jsonStr = "";
		for (String key : aipDatas.keySet()) {
			// Gson objects are joined with commas and then wrapped in brackets, so two fields give
			// "[{...},{...}]".
			jsonStr += (jsonStr.length() > 0 ? "," : "") + gson.toJson(aipDatas.get(key));
			Log.e("content", "" + jsonStr + "gson");
		}
		String json = "[" + jsonStr + "]";
		Log.e("content", "" + json + "gson111");
		ArrayList<Node> nodeList = new ArrayList<Node>();
		nodeList.add(node);
		Map<String, ArrayList<Node>> m = new HashMap<String, ArrayList<Node>>();
		m.put("nodeList", nodeList);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("gg0002", wait.getGg0002());
		params.addQueryStringParameter("gg3221", wait.getGg3221());
		params.addQueryStringParameter("gg3200", wait.getGg3200());
		params.addQueryStringParameter("aipData", json);
		params.addBodyParameter("aip_file", new File(aipFilePath));
		if (!TextUtils.isEmpty(zw_path))
			params.addBodyParameter("zw_file", new File(zw_path));
		if (names.size() > 0) {
			for (int i = 0; i < names.size(); i++) {
				// Attachments are uploaded as fj_file_0, fj_file_1 and so on, in the order they
				// were chosen.
				params.addBodyParameter("fj_file_" + i, new File(names.get(i)
						.toString()));
			}
		}
		params.addQueryStringParameter("result", gson.toJson(m));
		HttpService.getInstance(This).doPost("processStart", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						try {

							JSONObject jo = new JSONObject(result);
							String appcode = jo.getString("responseCode");
							// Only responseCode "1" closes the screen; otherwise the server
							// message or a generic failure toast is shown.
							if ("1".equals(appcode)) {
								showAndroidToast("处理完成");
								finish();
							} else if (jo.has("responseMsg")) {
								showToastText(jo.getString("responseMsg"));
							} else {
								showToastText("处理失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public LoadingParams onStart() {
						LoadingParams load = new LoadingParams();
						load.setCancelable(true);
						load.setText("正在发送,请稍候...");
						return load;
					}

					@Override
					public void onLoading(long total, long current) {

					}

					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);
					}
				});

	}

	/**
	 * A menu entry: an icon drawable, a label, and the FUN_ key that itemClick switches on.
	 */
	private class SPMenu {
		private int imgDraw;
		private String text;

		public int getImgDraw() {
			return imgDraw;
		}

		public void setImgDraw(int imgDraw) {
			this.imgDraw = imgDraw;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		private int key;
	}

	/**
	 * The delayed two-step menu action: arg1 -1 closes the popup and posts arg1 0 with the same
	 * position 300 ms later, and any other arg1 runs itemClick.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == -1) {
				popupWindow.dismiss();
				Message msg1 = new Message();
				msg1.arg1 = 0;
				msg1.arg2 = msg.arg2;
				handler.sendMessageDelayed(msg1, 300);
			} else {
				itemClick(msg.arg2);
			}
		}
	};

	/**
	 * 操作菜单的格子适配器
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext = null;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * The grid has one cell per imgList entry, and getItem returns only the position.
		 */
		public int getCount() {
			return imgList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse their holder from the view tag; only the icon and the label are
			// filled, and mNum is left as inflated.
			ViewHolder hodler;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gridicon,
						parent, false);
				hodler = new ViewHolder();
				hodler.mIconIV = (ImageView) convertView
						.findViewById(R.id.iconimg);
				hodler.mNum = (TextView) convertView.findViewById(R.id.icon_num);
				hodler.mTextTV = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
			}

			SPMenu m = imgList.get(position);
			hodler.mIconIV.setBackgroundResource(m.getImgDraw());
			hodler.mTextTV.setText(m.getText());
			return convertView;
		}

		public class ViewHolder {
			ImageView mIconIV;
			TextView mTextTV;
			TextView mNum;
		}
	}
}
