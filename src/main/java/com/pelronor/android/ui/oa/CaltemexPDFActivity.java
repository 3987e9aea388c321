/*
 * Handles one pending workflow item. It asks the server for the item's details, builds an
 * operation menu from the functions the server grants, downloads the item's document file and
 * shows it in an embedded document view, where the user can hand-write, seal, fill form fields and
 * insert text notes. onCreate turns the reply into field lists, node lists and menu entries;
 * downAIP then fetches the file and initAIP opens it on the next layout pass. The title bar button
 * opens a grid of the menu entries, and a tap runs through handler in two delayed steps before
 * itemClick performs the action. Send, back and add-sign save the view's edits into aipFilePath
 * and upload that file with the request, and onActivityResult continues the flows that were handed
 * to the node, user, number and add-sign pickers.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.djLayout;
import com.caltemex.showpdf.djLayout.onKybdsChangeListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.AttrBean;
import com.pelronor.android.db.Node;
import com.pelronor.android.db.User;
import com.pelronor.android.db.Waiting;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.BaseEntity;
import com.pelronor.android.ui.oa.entity.EditBox;
import com.pelronor.android.ui.oa.entity.NumberInfoList;
import com.pelronor.android.util.DensityUtil;
import com.pelronor.android.util.Utils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaltemexPDFActivity extends BaseActivity implements OnClickListener{
	/**
	 * Set to this in initialize; used by the download service, by the document view's constructor
	 * and for reading assets.
	 */
	private	Context context;
	/**
	 * Guards the pre-draw listener so the document view is created and added only once; it is
	 * cleared only after addView succeeds.
	 */
	private boolean isListener = true;
	private DJContentView contentView;
	/**
	 * Root of external storage; the seal and certificate files are kept under path + "/yhoa".
	 */
	private String path = Environment.getExternalStorageDirectory().getPath();//文件夹路径
	/**
	 * Downloaded document files are written into the "sp" subfolder of this directory.
	 */
	private String docPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yhoa/office/document/";
	/**
	 * Folder searched for a body file named zwFileName; when that file exists it is uploaded as
	 * zw_file, and it is deleted after a successful back, send or terminate.
	 */
	private String zwPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yhoa/document/document/";
	private String conFormat;
	private String conId;
	private String conName = null;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private RelativeLayout RLDown = null;
	private ProgressBar pb = null;
	private TextView pressText = null;
	private LinearLayout ll_layout = null;
	private RelativeLayout rl = null;
	private PopupWindow popupWindow;
	/**
	 * Menu entries in the order onCreate adds them; grid positions and itemClick index straight
	 * into this list.
	 */
	private List<SPMenu> imgList = new ArrayList<SPMenu>();
	
	private LinearLayout contentLayout;
	private LinearLayout luruLayout;
	
	/**
	 * Keys stored in each SPMenu and switched on in itemClick. FUN_JIAQIAN (11) is also the
	 * request code for the add-sign picker, so it must stay different from 0, 1 and REQUEST_NUMBER
	 * (6), which onActivityResult tells apart by value.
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
	private final int FUN_BIANHAO = 10;
	private final int FUN_JIAQIAN = 11;
	
	/**
	 * Body files from zwList, handed to the attachment screen under type "zw".
	 */
	private ArrayList<AttrBean> zwAttrList = new ArrayList<AttrBean>();
	/**
	 * Attachments from fjList, handed to the attachment screen under type "fj".
	 */
	private ArrayList<AttrBean> fjAttrList = new ArrayList<AttrBean>();
	/**
	 * Nodes the item can be returned to; with exactly one node FUN_BACK skips the picker.
	 */
	private ArrayList<Node> backNodeList = new ArrayList<Node>();
	/**
	 * Nodes the item can be sent to; their count and user counts decide whether FUN_SEND needs a
	 * picker.
	 */
	private ArrayList<Node> sendNodeList = new ArrayList<Node>();
	
	/**
	 * The pending item read from the "Waiting" intent extra; its id and type go into every server
	 * request.
	 */
	private Waiting wait = null;
	
	/**
	 * Set by initAIP to the downloaded file's path; saveFile writes the edits back to this path,
	 * and that file is then uploaded as aip_file.
	 */
	private String aipFilePath = "";//aip 保存在本地的路径
	/**
	 * The aipUrl from the detail reply, sent back as the attachment parameter by back, send and
	 * add-sign.
	 */
	private String aipServerPath = ""; //aip在服务器的路径
	/**
	 * Both zwUrl and zwFileName come from the last entry of zwList, since the parsing loop
	 * overwrites them on each pass.
	 */
	private String zwUrl;
	private String zwFileName;
	/**
	 * Read from funDesc; only sendSign sends it.
	 */
	private String taskId;
	
	/**
	 * Field names from the read-only and writable lists, with everything up to the first
	 * underscore removed; FUN_EDIT unlocks exactly these.
	 */
	private List<String> editNodes = new ArrayList<String>();//填充框（所有）
	private List<String> required = new ArrayList<String>();
	/**
	 * One entry per read-only or writable field, keeping the stripped name and its gg4108 value; a
	 * chosen number is written into the entries whose gg4108 is "BUMFNO".
	 */
	private List<EditBox> boxs = new ArrayList<EditBox>();
	/**
	 * Maps each stripped required field name to its gg4103 value, which the empty-field toast
	 * shows as the label; a duplicate name keeps the last label.
	 */
	private Map<String, String> requireds = new HashMap<String, String>();//填充框的名字和id
	/**
	 * Holds the full gg4102 value of each approval entry, without the prefix stripping used for
	 * the other lists.
	 */
	private List<String> approvalNodes = new ArrayList<String>();//批语节点
	
	/**
	 * defaultW and defaultH are the smallest input bar size in pixels; w and h hold the size for
	 * the current tap, grown to the tapped text box when it is larger.
	 */
	private int defaultW = 200;
	private int w = defaultW;
	private int defaultH = 100;
	private int h = defaultH;
	private int screenHeight;
	private int defaultHMax = 270;
	
	/**
	 * Position of the input bar for the current tap; luruy is also the spot the bar returns to
	 * when the keyboard closes.
	 */
	private float lurux = 0;
	private float luruy = 0;
	/**
	 * True while the bar has been lifted above the soft keyboard, so the hide event knows to put
	 * it back.
	 */
	private boolean ischangePostion = false;
	private Button b_cancel;
	private Button b_ok;
	private EditText inputText;
	private djLayout root;
	
	private final int REQUEST_NUMBER = 6;
	/**
	 * The number picked in the number screen; once set, runSend adds its gg4300 and gg4303 values
	 * to the result map.
	 */
	private NumberInfoList.NumberInfo info = null;
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The view is created on the first layout pass after download, so a rotation before that
		// has nothing to tell.
		if(contentView != null) {
			contentView.setScreeanChange(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightBarButton.setVisibility(View.GONE);
		
		// Reads wait, so wait must already have been set from the intent (initialize does this) by
		// the time this runs; userId is taken straight from the intent.
		RequestParams params = new RequestParams();		
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", wait.getId());
		params.addQueryStringParameter("type", wait.getType());
		Log.e("request","userid:"+getIntent().getStringExtra("userId")+"id:"+wait.getId()+"type:"+wait.getType());
		HttpService.getInstance(This).doPost("getAllWaitingDetail", params, new RequestCallBack<String>(){

			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				// The loading dialog may be cancelled here, unlike the later file download.
				load.setCancelable(true);
				load.setText("正在获取待办信息...");
				return load;
			}

			@Override
			public void onLoading(long total, long current) {
				
			}

			@Override
			public void onSuccess(String result) {
				Log.e("result", result);
				try {
					JSONObject jo = new JSONObject(result);
					String appcode = jo.getString("responseCode");
					// isOpen is checked before responseCode. When the file is in use the screen
					// closes after one second, which leaves time for the toast to show first.
					boolean isOpen = jo.getBoolean("isOpen");
					if(!isOpen){
						Toast.makeText(getApplicationContext(), "文件正被使用，请稍后重试", Toast.LENGTH_SHORT).show();
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								onBackPressed();
							}
						}, 1000);
					}else if("1".equals(appcode)){
						String funDesc = jo.getString("funDesc");
						JSONArray zwList = jo.getJSONArray("zwList");
						JSONArray fjList = jo.getJSONArray("fjList");
						// funDesc arrives as a JSON string inside the reply and is parsed a second
						// time; the presence of each key below decides whether that menu entry
						// exists.
						JSONObject joFun = new JSONObject(funDesc);
						
						taskId = joFun.getString("taskId");
						
						
						// handleFormRight is likewise a string that holds JSON, and it carries the
						// four field lists.
						String handFromRight = jo.getString("handleFormRight");
						JSONObject handleRight = new JSONObject(handFromRight);
						JSONArray isRequired = handleRight.getJSONArray("isrequired");
						// Each gg4102 keeps only the text after its first underscore, for example
						// "ab_Title" becomes "Title"; with no underscore indexOf gives -1, so the
						// whole string is kept.
						for(int i =0; i < isRequired.length(); i++) {
							JSONObject j = isRequired.getJSONObject(i);
							required.add(String.valueOf(j.get("gg4102")).substring(String.valueOf(j.get("gg4102")).indexOf("_")+1 , String.valueOf(j.get("gg4102")).length()));
							requireds.put(String.valueOf(j.get("gg4102")).substring(String.valueOf(j.get("gg4102")).indexOf("_")+1 , String.valueOf(j.get("gg4102")).length()), String.valueOf(j.get("gg4103")));
						}
						
						// Read-only and writable fields are handled the same way here: both go
						// into editNodes and boxs.
						JSONArray isRead = handleRight.getJSONArray("isreadonly");
						for(int i =0; i < isRead.length(); i++) {
							JSONObject j = isRead.getJSONObject(i);
							editNodes.add(String.valueOf(j.get("gg4102")).substring(String.valueOf(j.get("gg4102")).indexOf("_")+1, String.valueOf(j.get("gg4102")).length()));
							EditBox box = new EditBox();
							box.gg4102 = String.valueOf(j.get("gg4102")).substring(String.valueOf(j.get("gg4102")).indexOf("_")+1, String.valueOf(j.get("gg4102")).length());
							box.gg4108 = String.valueOf(j.get("gg4108"));
							boxs.add(box);
						}
						JSONArray isWrite = handleRight.getJSONArray("iswritable");
						for(int i =0; i < isWrite.length(); i++) {
							JSONObject j = isWrite.getJSONObject(i);
							editNodes.add(String.valueOf(j.get("gg4102")).substring(String.valueOf(j.get("gg4102")).indexOf("_")+1, String.valueOf(j.get("gg4102")).length()));
							EditBox box = new EditBox();
							box.gg4102 = String.valueOf(j.get("gg4102")).substring(String.valueOf(j.get("gg4102")).indexOf("_")+1, String.valueOf(j.get("gg4102")).length());
							box.gg4108 = String.valueOf(j.get("gg4108"));
							boxs.add(box);
						}
						JSONArray approval = handleRight.getJSONArray("isapproval");
						if(approval.length() > 0){
							for(int i =0; i < approval.length(); i++) {
								JSONObject j = approval.getJSONObject(i);
								approvalNodes.add(String.valueOf(j.get("gg4102")));
							}
						}
						// Edit and Browse come first in the menu and are added only when at least
						// one field was listed.
						if(editNodes.size() > 0) {
							SPMenu sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_edit_selector);
							sp.setText("编辑");
							sp.setKey(FUN_EDIT);
							imgList.add(sp);
							
							sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_liulan_selector);
							sp.setText("浏览");
							sp.setKey(FUN_LIULAN);
							imgList.add(sp);
						}
						
						// The order of these checks fixes the order of the grid. Back nodes take a
						// user list only when the node has a userList key.
						if(joFun.has("back")){//回退
							SPMenu sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_back_selector);
							sp.setText("回退");
							sp.setKey(FUN_BACK);
							imgList.add(sp);
							if(joFun.getJSONObject("back").has("nodeList")){
								JSONArray nodeArray = joFun.getJSONObject("back").getJSONArray("nodeList");
								for(int i = 0; i < nodeArray.length(); i++){
									JSONObject nodeJo = nodeArray.getJSONObject(i);
									Node node = new Node();
									node.setNodeId(nodeJo.getString("nodeId"));
									node.setNodeName(nodeJo.getString("nodeName"));
									if(nodeJo.has("userList")){
										ArrayList<User> lstUsers = new ArrayList<User>();
										JSONArray userArray = nodeJo.getJSONArray("userList"); 
										for(int j = 0; j < userArray.length(); j++){
											User u = new User();
											JSONObject joUser = userArray.getJSONObject(j);
											u.setUserId(joUser.getString("userId"));
											u.setUserName(joUser.getString("userName"));
											lstUsers.add(u);
										}
										node.setUserList(lstUsers);
									}
									backNodeList.add(node);
								}
							}
						}
						if(joFun.has("send")){//发送
							SPMenu sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_send_selector);
							sp.setText("发送");
							sp.setKey(FUN_SEND);
							imgList.add(sp);
							if(joFun.getJSONObject("send").has("nodeList")){
								JSONArray nodeArray = joFun.getJSONObject("send").getJSONArray("nodeList");
								// A send node gets a user list only when userList is present and
								// not empty; otherwise it keeps whatever list Node starts with.
								if(nodeArray.length() > 0){
									for(int i = 0; i < nodeArray.length(); i++){
										JSONObject nodeJo = nodeArray.getJSONObject(i);
										Node node = new Node();
										node.setNodeId(nodeJo.getString("nodeId"));
										node.setNodeName(nodeJo.getString("nodeName"));
										if(nodeJo.has("userList")){
											ArrayList<User> lstUsers = new ArrayList<User>();
											JSONArray userArray = nodeJo.getJSONArray("userList"); 
											if(userArray.length() > 0){
												for(int j = 0; j < userArray.length(); j++){
													User u = new User();
													JSONObject joUser = userArray.getJSONObject(j);
													u.setUserId(joUser.getString("userId"));
													u.setUserName(joUser.getString("userName"));
													lstUsers.add(u);
												}
												node.setUserList(lstUsers);
											}
										}
										sendNodeList.add(node);
									}
								}
							}
						}
						if(joFun.has("terminate")){//终止
							SPMenu sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_end_selector);
							sp.setText("终止");
							sp.setKey(FUN_END);
							imgList.add(sp);
						}
						if(joFun.has("saveAs")){//转存
							SPMenu sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_turn_selector);
							sp.setText("转存");
							sp.setKey(FUN_TRUN);
							imgList.add(sp);
						}
						if(joFun.has("sign")){//签字
							SPMenu sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_sign_selector);
							sp.setText("签字");
							sp.setKey(FUN_SING);
							imgList.add(sp);
						}
						if(joFun.has("seal")){//签章
							SPMenu sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_seal_selector);
							sp.setText("签章");
							sp.setKey(FUN_SEAL);
							imgList.add(sp);
						}
						// Body and attachment entries need both the granted key and at least one
						// file in the matching list.
						if(joFun.has("content")){//正文
							if(zwList.length() > 0){
								SPMenu sp = new SPMenu();
								sp.setImgDraw(R.drawable.sp_menu_content_selector);
								sp.setText("正文");
								sp.setKey(FUN_CONTENT);
								imgList.add(sp);
							}
						}
						if(joFun.has("attachment")){//附件
							if(fjList.length() > 0){
								SPMenu sp = new SPMenu();
								sp.setImgDraw(R.drawable.sp_menu_attr_selector);
								sp.setText("附件");
								sp.setKey(FUN_ATTA);
								imgList.add(sp);
							}
						}
						// Number and add-sign reuse the attachment icon and differ from it only by
						// label and key.
						if(joFun.has("getno")){//获取编号
								SPMenu sp = new SPMenu();
								sp.setImgDraw(R.drawable.sp_menu_attr_selector);
								sp.setText("编号");
								sp.setKey(FUN_BIANHAO);
								imgList.add(sp);
						}
						if(joFun.has("hassign")){//加签
							SPMenu sp = new SPMenu();
							sp.setImgDraw(R.drawable.sp_menu_attr_selector);
							sp.setText("加签");
							sp.setKey(FUN_JIAQIAN);
							imgList.add(sp);
						}
						// getString throws when aipUrl is absent; the catch below only prints the
						// error, so no download starts and the menu stays as already filled.
						String aipUrl = jo.getString("aipUrl");
						// For a userId of "u1", zwId "9" and zwType "doc" the name becomes
						// "u1_9_sp.doc"; with several entries the last one decides the name, zwUrl
						// and conId.
						for(int i = 0; i < zwList.length(); i++){
							AttrBean ab = new AttrBean();
							JSONObject zwJo = zwList.getJSONObject(i);
							ab.setId(zwJo.getString("zwId"));
							ab.setName(zwJo.getString("zwName"));
							ab.setType(zwJo.getString("zwType"));
							ab.setUrl(zwJo.getString("zwUrl"));
							zwUrl = zwJo.getString("zwUrl"); 
							conId = zwJo.getString("zwId"); 
							zwAttrList.add(ab);
							zwFileName = getIntent().getStringExtra("userId")+"_"+conId+"_"+"sp"+"."+zwJo.getString("zwType");
						}
						for(int i = 0; i < fjList.length(); i++){
							AttrBean ab = new AttrBean();
							JSONObject fjJo = fjList.getJSONObject(i);
							ab.setId(fjJo.getString("fjId"));
							ab.setName(fjJo.getString("fjName"));
							ab.setType(fjJo.getString("fjType"));
							ab.setUrl(fjJo.getString("fjUrl"));
							ab.setSize(fjJo.getString("fjSize"));
							fjAttrList.add(ab);
						}
						// A slash is required because downAIP takes the file name from the text
						// after the last slash.
						if(aipUrl != null && !"".equals(aipUrl) && aipUrl.lastIndexOf("/") > -1){
							downAIP(aipUrl);
						}else{
							rightBarButton.setVisibility(View.GONE);
							showToastText("非法的附件路径");
						}
					}else{
						showToastText(jo.getString("responseMsg"));
					}
				}catch(Exception e){
					e.printStackTrace();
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
		// Releases the document view's resources before the activity is torn down, and only when
		// the view was ever created.
		if(contentView != null) {
			contentView.disposeResource();
		}
		super.onDestroy();
	}
	

	private void downAIP(String filePath){
		// For "a/b/c.aip" the name is "c.aip", so the file is stored as docPath + "sp/c.aip".
		aipServerPath = filePath;
		String dir = docPath+"sp"+"/";//下载后文件存放在SDCard中
		String fileName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		File files = new File(dir,fileName);
		// The document on the server changes at every step, so an earlier local copy is removed.
		if(files.exists()){
			files.delete();
		}
		
		RequestParams params = new RequestParams();		
		params.addQueryStringParameter("filename", filePath);
		// Not cancelable; the saved file's path is handed to initAIP on success, and failures only
		// show the service message.
		HttpService.getInstance(context).download("downloadFile",
				params, dir+fileName, 
				new RequestCallBack<File>(){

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
						initAIP(result.getPath());
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);
					}
			
		});
		
	}
	
	private void initAIP(String filepath){
		
		// Kept so later saves go back into this same file, which is the one uploaded.
		this.aipFilePath = filepath;
		byte[] data = getBytes(filepath);
		// An empty file is reported as a failed download and the view is never built.
		if(data.length == 0){//文件为空时提示下载失败
			showToastText("文件下载失败!");
		}else{
			contentLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			
			root = (djLayout) findViewById(R.id.djroot);
			// When the keyboard opens, the bar is raised to sit just above it if the text box
			// would be hidden. With a new root height of 1000, an input 100 high and a button 60
			// high, any box whose top is below 840 moves the bar to y = 840.
			root.setOnkbdStateListener(new onKybdsChangeListener() {//输入法监听事件
				@SuppressLint("NewApi") @Override
				public void onKeyBoardStateChange(int state) {//state=-3弹出软键盘，state=-2关闭键盘
					switch (state) {
					case -2:
						if(ischangePostion){//还原编辑栏位置
							ischangePostion = false;
							luruLayout.setY(luruy);
						}
						break;
					case -3:
						final int newscreenHeight = root.getHeight();//新获取的分辨率高度（因为弹出软键盘之后减小了）
						if(contentView != null && contentView.getLuruText().top > newscreenHeight - inputText.getHeight() - b_ok.getHeight()){//编辑栏被软键盘遮挡时上移
							ischangePostion = true;
							luruLayout.setY(newscreenHeight - inputText.getHeight() - b_ok.getHeight());//y轴位移
						}
						break;
					default:
						break;
					}
				}
			});
	
			// Runs before every draw of the layout, but isListener stops the work after the first
			// success. If opening throws, isListener stays true, so the next pass retries;
			// contentView is then already set and only addView runs.
			contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if(isListener) {
						try {
							if(contentView == null) {
								contentView = new DJContentView(context);
								contentView.setValue("SET_FONTFILES_PATH", "/storage/emulated/0/fonts/");
								// The operation button appears only once the document view exists,
								// since every menu action uses it.
								rightBarButton.setVisibility(View.VISIBLE);
								// Every event is forwarded to the view first. On a finger lift
								// while a field is editable, the input bar is placed over the
								// tapped text box and clamped to the screen: with a width of 1080,
								// w 200 and a box left of 950, lurux becomes 880.
								contentView.setOnTouchListener(new OnTouchListener() {
									@SuppressLint("NewApi") @Override
									public boolean onTouch(View v, MotionEvent event) {
										contentView.onTouchEvent(event);
										if ((contentView.getCurrAction() == OperType.TEXT || contentView.getCurrAction() == OperType.EDITTEXT)
												&& contentView.canEditText && ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)) {
											luruLayout = (LinearLayout) findViewById(R.id.luruLayout);
											lurux = contentView.getLuruText().left;
											luruy = contentView.getLuruText().top;
											screenHeight = root.getMeasuredHeight();
											w = defaultW;
											h = defaultH;
											//宽度
											if(contentView.getLuruText().width() > defaultW){//如果编辑框宽度大于编辑栏宽度
												w =contentView.getLuruText().width();
											}
											//高度
											if(contentView.getLuruText().height() > defaultH){
												h = contentView.getLuruText().height();
											}
											int screenW = root.getWidth();//分辨率的宽度
											if(contentView.getLuruText().left > screenW-w){
												lurux = screenW-w;
											}
											// Keeps the bar and its buttons on screen: with a
											// height of 1800, h 100 and a button 80 high, any top
											// beyond 1620 is moved to 1620.
											if(contentView.getLuruText().top > screenHeight-h-b_ok.getMeasuredHeight()){
												luruy = screenHeight-b_ok.getMeasuredHeight()-h;
											}
											luruLayout.setX(lurux);//x轴
											luruLayout.setY(luruy);//y轴
											luruLayout.setVisibility(View.VISIBLE);//显示编辑框
											imm.showSoftInput(inputText,0);//显示输入法
										} else if (contentView.getCurrAction() == OperType.TEXT && contentView.canInsertText && ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)) {
											luruLayout = (LinearLayout) findViewById(R.id.luruLayout);
											lurux = contentView.getLuruText().left;
											luruy = contentView.getLuruText().top;
											w = defaultW;
											h = defaultH;
											//宽度
											if(contentView.getLuruText().width() > defaultW){
												w =contentView.getLuruText().width();
											}
											inputText.setWidth(w);
											//高度
											if(contentView.getLuruText().height() > defaultH){
												h = contentView.getLuruText().height();
											}
											inputText.setHeight(h);
											int screenW = root.getWidth();
											screenHeight = root.getMeasuredHeight();

											if(contentView.getLuruText().left > screenW-w){
												lurux = screenW-w;
											}
											if(contentView.getLuruText().top > screenHeight-h-b_ok.getMeasuredHeight()){
												luruy = screenHeight-b_ok.getMeasuredHeight()-h;
											}
											luruLayout.setX(lurux);
											luruLayout.setY(luruy);
											luruLayout.setVisibility(View.VISIBLE);
											imm.showSoftInput(inputText,0);
											contentView.setCurrAction(OperType.NONE);
										}
										return true;
									}
								});
								// Files ending in ".aip" are opened with openTempFile and all
								// other files with openFile.
								if(filepath.endsWith(".aip")){
									contentView.openTempFile(filepath);
								}else{
									contentView.openFile(filepath);
								}
								contentView.setPenProp(2, 0);
								// Signs in to the view under the name passed in the intent's
								// userName extra.
								String uname = getIntent().getStringExtra("userName");
								contentView.login(uname, 2, "");
							}
							contentLayout.setScrollbarFadingEnabled(true);
							contentLayout.addView(contentView);
							// Cleared only after the view has been added, so the listener never
							// adds it twice.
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
		// The custom title feature is requested before setContentView, as Android requires for
		// window features.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dianjupdf);
		context = this;
		wait = (Waiting) getIntent().getSerializableExtra("Waiting");
		String type = wait.getType();
		String title = "";
		// Type "01", "02" or "03" picks the title; any other type leaves it empty.
		if("01".equals(type)){
			title = "发文办理";
		}else if("02".equals(type)){
			title = "收文办理";
		}else if("03".equals(type)){
			title = "审批办理";
		}
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, title, 0, "操作");
	    return this;
	}

	@Override
	protected void findViews() {
		// Buttons bun1 to bun5 and the input bar's OK and Cancel all go to this activity's
		// onClick.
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

	@Override
	protected void initListener() {
		// The title bar's right button is the only way to open the operation menu.
		rightBarButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popup();
			}
			
		});
	}

	/**
	 * 读取文件的全部字节
	 * 
	 * @param filepath
	 *            要读取的文件路径
	 */
	public byte[] getBytes(String filepath) {
		// Reads the file in 1000-byte chunks into memory. Returns null when the file is missing or
		// a read fails, because buffer is assigned only after a full read.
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
	
    //签字、签章、翻页及编辑栏按钮
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
			// Every case uses contentView, so these buttons are meant to be used only after the
			// document view is open.
			switch (v.getId()) {
			case R.id.bun1:
				// Toggles between handwriting and browsing, and the label always names the mode a
				// tap would switch to.
				if (contentView.getCurrAction() == OperType.WRITE) {// 浏览签名时
					contentView.setCurrAction(OperType.NONE);
					btn1.setText("手写");
				} else {
					btn1.setText("浏览");
					contentView.setPenProp(5,Color.rgb(0x00,0x00,0xff));
					contentView.setCurrAction(OperType.WRITE);// 手写签名
				}
				break;
			case R.id.bun3:
				// The seal and certificate files must already exist under path/yhoa. FUN_SEAL
				// copies them from assets before it shows this button; the certificate's password
				// is the sealPassword setting of yh.properties.
				contentView.addSeal(path + "/yhoa/djtest.sel",path + "/yhoa/djseal.pfx",getProperties("sealPassword"), 2);
				break;
			case R.id.bun2:
				// Passes false to the view's undoAll and uses no other state.
				contentView.undoAll(false);
				break;
			case R.id.bun4:// 上翻页
				contentView.changePage(-1);
				break;
			case R.id.bun5:// 下翻页
				contentView.changePage(1);
				break;
			case R.id.cancel:
				// Cancel discards the typed text and hides both the bar and the keyboard without
				// changing the document.
				inputText.setText("");
				luruLayout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				break;
			case R.id.ok:
				// An editable field under the bar gets the text directly. Otherwise a new note is
				// inserted at the tapped area.
				if (contentView.canEditText) {
					contentView.setValue(contentView.currNodeName,inputText.getText().toString());
					contentView.freshPDF();
					imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				} else {
					Date d = new Date();
					DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					// The note name is "Edit" followed by a 14-digit time stamp to the second.
					String nodename = "Edit" + format.format(d);
					// Converts the screen corners of the text box to page coordinates. Corners at
					// (100, 200) and (300, 260) give a note 200 wide and 60 high, in font size 14
					// on the current page.
					int[] xy = contentView.getPageXY(contentView.getLuruText().left,
							contentView.getLuruText().top);
					int[] RB = contentView.getPageXY(contentView.getLuruText().right,
							contentView.getLuruText().bottom);
					int w = RB[0] - xy[0];
					int h = RB[1] - xy[1];
					contentView.insertNote(nodename, 14, contentView.getCurrPage(), xy[0], xy[1], w, h);
					contentView.setValue(nodename, inputText.getText().toString());
					contentView.freshPDF();
				}
				// Both paths clear the input, hide the bar and hide the keyboard.
				inputText.setText("");
				luruLayout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				break;
			}
			
	}

	//菜单Adapter
	public class ImageAdapter extends BaseAdapter {
		private Context mContext = null;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hodler;
			if(convertView == null){
				// Inflates a new cell only when no recycled view is given, and stores the holder
				// in the view's tag for reuse.
				convertView = getLayoutInflater().inflate(R.layout.gridicon, parent, false);
				hodler = new ViewHolder();
				hodler.mIconIV = (ImageView) convertView.findViewById(R.id.iconimg);
				hodler.mNum = (TextView)convertView.findViewById(R.id.icon_num);
				hodler.mTextTV = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(hodler);
			}else{
				hodler = (ViewHolder) convertView.getTag();
			}
			SPMenu m = imgList.get(position);
			hodler.mIconIV.setBackgroundResource(m.getImgDraw());
			hodler.mTextTV.setText(m.getText());
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView mIconIV;
			public TextView mTextTV,mNum;
		}
	}
	
	/**
	 * Builds a new full-size popup on every call. The vertical offset of minus rl's height puts
	 * the popup's top at rl's top instead of below it.
	 */
	private void popup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sp_menu, null, true);
		popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		// A non-null background drawable is set on the popup, which PopupWindow needs for outside
		// touches and the back key to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.MenuAnimation);
		popupWindow.showAsDropDown(rl,0,-rl.getHeight());
		popupWindow.update();
		
		GridView mGrid = (GridView) view.findViewById(R.id.gridView);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGrid.setAdapter(new ImageAdapter(this));
		// 点击响应事件
		mGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// arg1 -1 marks the first step. The handler closes the popup after 200 ms and runs
				// the action about 300 ms later.
				Message msg = new Message();
				msg.arg1 = -1;
				msg.arg2 = position;
				handler.sendMessageDelayed(msg, 200);
			}
		});
		popupWindow.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {
				
			}
		});
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A finger lift below 240 dp from the popup's top closes it; at a density of 3
				// that is anything below 720 pixels.
				int height = DensityUtil.dip2px(context, 240.0F);
				int y = (int) event.getY();
				//点击掉空白处，退出
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}

		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Step one closes the popup and re-posts the position with arg1 0; step two runs the
			// menu action.
			if(msg.arg1 == -1){
				popupWindow.dismiss();
				Message msg2 = new Message();
				msg2.arg2 = msg.arg2;
				msg2.arg1 = 0;
				handler.sendMessageDelayed(msg2, 300);
			}else{
				itemClick(msg.arg2);
			}
		}
		
	};
	
	//菜单点击响应事件
	private void itemClick(int pos){
		Intent intent = new Intent();
		SPMenu sp = imgList.get(pos);
		switch(sp.getKey()){
			case FUN_BACK://回退
			{
				// With exactly one back node the user only confirms. Zero or several nodes open
				// the node picker under request code 0.
				if(backNodeList.size() == 1){
					YHAlertDialog alert = new YHAlertDialog(This);
					alert.setTitle("提示");
					alert.setMessage("确认要回退该流程吗？");
					alert.setPositiveButton("确认", new OnClickListener(){

						@Override
						public void onClick(View v) {
							alert.dismiss();
							try {
								runBack(backNodeList.get(0));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					alert.setNegativeButton("放弃", new OnClickListener(){

						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
				}else{
					intent.setClass(This, SpNodeActivity.class);
					intent.putExtra("nodes", backNodeList);
					startActivityForResult(intent, 0);//requestCode为0时，说明是回退
				}
				break;
			}
			// Opens the attachment screen for the body files and passes conId, which is the last
			// body id parsed.
			case FUN_CONTENT://内容
			{
				intent.setClass(This, SpAttrActivity.class);
				intent.putExtra("type", "zw");
				intent.putExtra("attrs", zwAttrList);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("conId", conId);
				startActivity(intent);
				break;
			}
			case FUN_ATTA://附件
			{
				//显示附件列表界面
				intent.setClass(This, SpAttrActivity.class);
				intent.putExtra("type", "fj");
				intent.putExtra("attrs", fjAttrList);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				startActivity(intent);
				break;
			}
			case FUN_SEND://发送
			{

				// Stops at the first required field the view reports as "errorcode=-3" and names
				// it by its label. HashMap order decides which empty field is reported first.
				Iterator<String> iterator = requireds.keySet().iterator();
				while(iterator.hasNext()){
				String key = iterator.next();//通过Iterator的next()方法得到key
				String str = contentView == null ? "" : contentView.getValueEx(key, 2, "", 0, "");
				if("errorcode=-3".equals(str)){
					Toast.makeText(this, requireds.get(key)+" 不能为空，请重新填写！", Toast.LENGTH_SHORT).show();
					return;
				}
				}
				File destDir=new File(path + "/yhoa");
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				// Sending needs the view, because its edits are saved into aipFilePath before any
				// target is chosen.
				if(contentView == null) {
					showToastText("文件打开失败,请重新打开");
					break;
				}
				// This save is the only one on the send path; runSend uploads the file as it was
				// saved here, even after a detour through the picker.
				contentView.saveFile(aipFilePath);
				// No send nodes sends with a null node; one node with one user sends after a
				// confirm; anything else opens the node and user picker under request code 1.
				if(sendNodeList.size() == 0){
					alert(null);
				}else if(sendNodeList.size() == 1 && sendNodeList.get(0).getUserList().size() == 1){
					alert(sendNodeList.get(0));
				}else{
					intent.setClass(This, SpNodeUserActivity.class);
					intent.putExtra("nodes", sendNodeList);
					startActivityForResult(intent, 1);//requestCode为1时，说明是发送
				}
				break;
			}
			// Asks for confirmation before terminating; only the confirm button calls
			// runTerminate.
			case FUN_END://终止
			{
				YHAlertDialog alert = new YHAlertDialog(This);
				alert.setTitle("提示");
				alert.setMessage("确认要转终止该流程吗？");
				alert.setPositiveButton("确认", new OnClickListener(){

					@Override
					public void onClick(View v) {
						alert.dismiss();
						try {
							runTerminate();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				alert.setNegativeButton("放弃", new OnClickListener(){

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				break;
			}
			// Asks for confirmation before saving the file elsewhere; only the confirm button
			// calls runSaveAs.
			case FUN_TRUN://转存
			{
				YHAlertDialog alert = new YHAlertDialog(This);
				alert.setTitle("提示");
				alert.setMessage("确认要转存该文件吗？");
				alert.setPositiveButton("确认", new OnClickListener(){

					@Override
					public void onClick(View v) {
						alert.dismiss();
						try {
							runSaveAs();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				alert.setNegativeButton("放弃", new OnClickListener(){

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				break;
			}
			// Shows the handwriting bar with a blue pen of width 5 and hides the seal button. The
			// page buttons appear only for documents with more than one page.
			case FUN_SING://签字
			{
				ll_layout.setVisibility(View.VISIBLE);// 设置签字/签章布局显示
				btn1.setVisibility(View.VISIBLE);// 设置签字布局显示
				btn3.setVisibility(View.GONE);// 设置签章布局隐藏
				btn1.setText("浏览");
				contentView.setPenProp(5,Color.rgb(0x00,0x00,0xff));
				contentView.setCurrAction(OperType.WRITE);// 手写签名
				int count = contentView.getPageCount();
				if (count <= 1) {
					btn4.setVisibility(View.GONE);
					btn5.setVisibility(View.GONE);
				} else {
					btn4.setVisibility(View.VISIBLE);
					btn5.setVisibility(View.VISIBLE);
				}
				break;
			}
			case FUN_SEAL://签章
			{
				// Copies the seal and certificate files from the assets when they are missing, so
				// that bun3 finds them under path + "/yhoa".
				File sel = new File(path + "/yhoa/djtest.sel");
				File pfx = new File(path + "/yhoa/djseal.pfx");
				if (!sel.exists()) {
					copyFile(Utils.getAssetsFile(context, "djtest.sel"), path
							+ "/yhoa/djtest.sel");
				}
				if (!pfx.exists()) {
					copyFile(Utils.getAssetsFile(context, "djseal.pfx"), path
							+ "/yhoa/djseal.pfx");
				}
				ll_layout.setVisibility(View.VISIBLE);// 设置签字/签章布局显示
				btn1.setVisibility(View.GONE);// 设置签字布局隐藏
				btn3.setVisibility(View.VISIBLE);// 设置签章布局显示

				int count = contentView.getPageCount();
				if (count <= 1) {
					btn4.setVisibility(View.GONE);
					btn5.setVisibility(View.GONE);
				} else {
					btn4.setVisibility(View.VISIBLE);
					btn5.setVisibility(View.VISIBLE);
				}
				break;
			}
			case FUN_LIULAN://浏览
			{
				// Returns the view to plain browsing, so taps stop opening the input bar.
				contentView.setCurrAction(OperType.NONE);
				break;
			}
			case FUN_EDIT://编辑
			{
				// Sets the ":PROP::LABEL:0" property on each listed field. It then gives the view
				// the field list and the input box and enters EDITTEXT mode, so tapping one of
				// these fields opens the bar.
				for(int i=0; i<editNodes.size(); i++){
					contentView.setValue(editNodes.get(i),":PROP::LABEL:0");
				}
				contentView.setEditNodes(editNodes);
				contentView.setEditTextNote(inputText);
				contentView.setCurrAction(OperType.EDITTEXT);
				break;
			}
			case FUN_BIANHAO://编号
			{
				intent.setClass(This, ChooseNoActivity.class);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				// The picked number comes back through onActivityResult under REQUEST_NUMBER.
				startActivityForResult(intent, REQUEST_NUMBER);
				break;
			}
			case FUN_JIAQIAN://加签
			{
				// Runs the same required-field check as send. The user, user name and organization
				// ids go to the add-sign picker, whose result reaches sendSign.
				Iterator<String> iterator = requireds.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();//通过Iterator的next()方法得到key
					String str = contentView == null ? "" : contentView.getValueEx(key, 2, "", 0, "");
					if("errorcode=-3".equals(str)){
						Toast.makeText(this, requireds.get(key)+" 不能为空，请重新填写！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				File destDir2 = new File(path + "/yhoa");
				if (!destDir2.exists()) {
					destDir2.mkdirs();
				}
				if(contentView == null) {
					showToastText("文件打开失败,请重新打开");
					break;
				}
				
				intent.setClass(This, JiaqianActivity.class);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("userName", getIntent().getStringExtra("userName"));
				intent.putExtra("orgId", getIntent().getStringExtra("orgId"));
				startActivityForResult(intent, FUN_JIAQIAN);
				break;
			}
		}
	}
	
	/**
	 * node may be null when there are no send nodes; runSend then sends a nodeList holding null.
	 */
	private void alert(final Node node){
		try {
			YHAlertDialog alert = new YHAlertDialog(This);
			alert.setTitle("提示");
			alert.setMessage("确认要发送该流程吗？");
			alert.setPositiveButton("确认", new OnClickListener(){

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
			alert.setNegativeButton("放弃", new OnClickListener(){

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//通过流输入的方式赋值文件（把路径下的文件在复制到指定路径）
	public void copyFile(InputStream inStream, String newPath) {
		FileOutputStream fs;
		try {
			fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			int byteread = 0; 
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			fs.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back expects result code 0, the same value as Activity.RESULT_CANCELED, so the data !=
		// null check is what tells a picked node from a plain cancel.
		if(requestCode == 0 && resultCode == 0 && data != null){
			final Node node = (Node) data.getSerializableExtra("result");
			final YHAlertDialog alert = new YHAlertDialog(This);
			alert.setTitle("提示");
			alert.setMessage("确认要回退该流程吗？");
			alert.setPositiveButton("确认", new OnClickListener(){

				@Override
				public void onClick(View v) {
					alert.dismiss();
					try {
						runBack(node);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			alert.setNegativeButton("放弃", new OnClickListener(){

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		}else if(requestCode == 1 && resultCode == 1 && data != null){
			final Node node = (Node) data.getSerializableExtra("result");
			final YHAlertDialog alert = new YHAlertDialog(This);
			alert.setTitle("提示");
			alert.setMessage("确认要发送该流程吗？");
			alert.setPositiveButton("确认", new OnClickListener(){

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
			alert.setNegativeButton("放弃", new OnClickListener(){

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		}else if(requestCode == REQUEST_NUMBER && resultCode == 1 && data != null){
			// Writes the chosen number into every box typed "BUMFNO". info is kept so a later send
			// also carries the number's ids.
			info = (NumberInfoList.NumberInfo) data.getSerializableExtra("numberInfo");
			Log.e("box", boxs.size()+"");
			for(int i=0; i<boxs.size(); i++){	
				Log.e("box", boxs.get(i).gg4102);
				if("BUMFNO".equals(boxs.get(i).gg4108)){
					contentView.setValue(boxs.get(i).gg4102, info.number);
				}
			}
		}else if(requestCode == FUN_JIAQIAN && resultCode == 1 && data!= null){
			// users and signType come from the add-sign picker and are passed to the server
			// unchanged.
			String users = data.getStringExtra("users");
			String signType = data.getStringExtra("signType");
			sendSign(users, signType);
		}
	}

	private void sendSign(String users, String signType){
		// Saves the edits first, because the request uploads the file at aipFilePath.
		contentView.saveFile(aipFilePath);
		RequestParams parms = new RequestParams();
		parms.addQueryStringParameter("users", users);
		parms.addQueryStringParameter("taskId", taskId);
		parms.addQueryStringParameter("signType", signType);
		parms.addQueryStringParameter("id", wait.getId());
		parms.addQueryStringParameter("type", wait.getType());
		parms.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		parms.addQueryStringParameter("attachment", aipServerPath);
		parms.addBodyParameter("aip_file", new File(aipFilePath));
		parms.addQueryStringParameter("zwUrl", zwUrl);
		String zwFilePath = zwPath+zwFileName;
		File f = new File(zwFilePath);
		// The body file is attached only when a local copy exists under zwPath.
		if(f.exists()){
			parms.addBodyParameter("zw_file", new File(zwFilePath));
		}
		HttpService.getInstance(This).doPost("addSign", parms, new RequestCallBack<String>(){

			@Override
			public LoadingParams onStart() {
				LoadingParams loadingParams=new LoadingParams();
				loadingParams.setText("加签中...");
				return loadingParams;
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onSuccess(String result) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				// The reply is parsed with Gson into BaseEntity. A responseCode of "1" counts as
				// success and closes the screen.
				BaseEntity rsp = gson.fromJson(result, BaseEntity.class);
				if("1".equals(rsp.responseCode)){
					Toast.makeText(getApplicationContext(), "加签成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					showToastText(rsp.responseMsg);
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				showToastText(msg);
			}
			
		});
	}
	
	private void runBack(Node node) throws JSONException {
		// Saves edits before upload. The result parameter is JSON shaped as {"nodeList":[node]}.
		contentView.saveFile(aipFilePath);
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		ArrayList<Node> nodeList = new ArrayList<Node>();
		nodeList.add(node);
		Map<String,ArrayList<Node>> m = new HashMap<String,ArrayList<Node>>();
		m.put("nodeList", nodeList);
		RequestParams params = new RequestParams();	
		String zwFilePath = zwPath+zwFileName;
		final File file = new File(zwFilePath);
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", wait.getId());
		params.addQueryStringParameter("runType", "back");
		params.addQueryStringParameter("type", wait.getType());
		params.addQueryStringParameter("attachment", aipServerPath);
		params.addBodyParameter("aip_file", new File(aipFilePath));
		params.addQueryStringParameter("zwUrl", zwUrl);
		File f = new File(zwFilePath);
		if(f.exists()){
			params.addBodyParameter("zw_file", new File(zwFilePath));
		}
		params.addQueryStringParameter("result", gson.toJson(m));
		
		HttpService.getInstance(This).doPost("handleAllWaiting", params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try{
					JSONObject jo = new JSONObject(result);
					String appcode = jo.getString("responseCode");
					if("1".equals(appcode)){
						showAndroidToast("回退成功!");
						// On success the local body copy is deleted and the screen closes. Without
						// a responseMsg the fallback text reports a failed send, even though this
						// request is a return.
						if(file.exists()){
							file.delete();
						}
						finish();
					}else{
						if(jo.has("responseMsg")){
							showToastText(jo.getString("responseMsg"));
						}else{
							showToastText("发送失败！");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setCancelable(true);
				load.setText("正在回退,请稍候...");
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
	 * Does not save the view itself: both paths into it start from FUN_SEND, which already saved.
	 * The result map gains gg4300 and gg4303 only after a number was picked.
	 */
	private void runSend(Node node) throws JSONException {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		ArrayList<Node> nodeList = new ArrayList<Node>();
		nodeList.add(node);
		Map m = new HashMap();
		m.put("nodeList", nodeList);
		if( info != null){
			m.put("gg4300", info.gg4300);
			m.put("gg4303", info.gg4303);
		}
		RequestParams params = new RequestParams();	
		String zwFilePath = zwPath+zwFileName;
		final File file = new File(zwFilePath);
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", wait.getId());
		params.addQueryStringParameter("runType", "send");
		params.addQueryStringParameter("type", wait.getType());
		params.addQueryStringParameter("attachment", aipServerPath);
		params.addBodyParameter("aip_file", new File(aipFilePath));
		params.addQueryStringParameter("zwUrl", zwUrl);
		File f = new File(zwFilePath);
		if(f.exists()){
			params.addBodyParameter("zw_file", new File(zwFilePath));
		}
		params.addQueryStringParameter("result", gson.toJson(m));
		Log.e("map", gson.toJson(m));
		
		HttpService.getInstance(This).doPost("handleAllWaiting", params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try{
					JSONObject jo = new JSONObject(result);
					String appcode = jo.getString("responseCode");
					if("1".equals(appcode)){
						showAndroidToast("处理完成");
						// On success the local body copy is deleted and the screen closes;
						// otherwise the server message, or a fallback, is shown.
						if(file.exists()){
							file.delete();
						}
						finish();
					}else{
						if(jo.has("responseMsg")){
							showToastText(jo.getString("responseMsg"));
						}else{
							showToastText("处理失败！");
						}
					}
				}catch(Exception e){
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
	 * No file is uploaded: attachment is empty and the result is {"terminate":"1"}.
	 */
	private void runTerminate() throws JSONException {
		JSONObject param_jo = new JSONObject();
		param_jo.put("terminate", "1");
		RequestParams params = new RequestParams();	
		String zwFilePath = zwPath+zwFileName;
		final File file = new File(zwFilePath);
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", wait.getId());
		params.addQueryStringParameter("runType", "terminate");
		params.addQueryStringParameter("type", wait.getType());
		params.addQueryStringParameter("attachment", "");
		params.addQueryStringParameter("result", param_jo.toString());
		
		HttpService.getInstance(This).doPost("handleAllWaiting", params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try{
					JSONObject jo = new JSONObject(result);
					String appcode = jo.getString("responseCode");
					if("1".equals(appcode)){
						showToastText("终止成功!", This);
						// On success the local body copy is deleted, but unlike back and send the
						// screen stays open.
						if(file.exists()){
							file.delete();
						}
					}else{
						showToastText(jo.getString("responseMsg"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setCancelable(true);
				load.setText("正在终止,请稍候...");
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
	 * Sends {"saveAs":"1"} with an empty attachment; no file is saved, uploaded or deleted.
	 */
	private void runSaveAs() throws JSONException {
		JSONObject param_jo = new JSONObject();
		param_jo.put("saveAs", "1");
		RequestParams params = new RequestParams();	
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", wait.getId());
		params.addQueryStringParameter("runType", "saveAs");
		params.addQueryStringParameter("type", wait.getType());
		params.addQueryStringParameter("attachment", "");
		params.addQueryStringParameter("result", param_jo.toString());
		
		HttpService.getInstance(This).doPost("handleAllWaiting", params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try{
					JSONObject jo = new JSONObject(result);
					String appcode = jo.getString("responseCode");
					if("1".equals(appcode)){
						// Success only shows a message, and the screen stays open.
						showToastText("转存成功\r\n你的文件已转存到个人文件柜->公文包");
					}else{
						showToastText(jo.getString("responseMsg"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setCancelable(true);
				load.setText("转存中,请稍候...");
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

	//定义的图片实体类
	private class SPMenu{
		/**
		 * The drawable resource for the grid icon; the label and the FUN_ key stored with it
		 * decide what itemClick does.
		 */
		private int imgDraw;
		private String text;
		private int key;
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
	}
}
