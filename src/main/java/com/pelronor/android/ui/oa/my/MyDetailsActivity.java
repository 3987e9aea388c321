/*
 * Shows the detail of an item the user submitted and lets them act on it. The activity posts
 * "getMyApplyed" with the user id and fields from the Waiting object in the intent, fills the menu
 * list and the body and attachment lists from the JSON reply, and downloads the file named by
 * aipUrl. On the first pre-draw pass it opens that file in a DJContentView inside contentLayout.
 * Tapping a document field moves the luruLayout input panel over it, and the OK button writes the
 * typed text back into the document. The title-bar button opens a grid popup built from imgList.
 * onCreate reads flag and wait, which are set only in initialize(), so initialize() must run
 * first.
 */
package com.pelronor.android.ui.oa.my;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.djLayout;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.AttrBean;
import com.pelronor.android.db.Waiting;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.OperType;
import com.pelronor.android.ui.oa.SpAttrActivity;
import com.pelronor.android.util.DensityUtil;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailsActivity extends BaseActivity{
	private Context context;
	private EditText inputText;
	private Button b_ok;
	private DJContentView contentView;
	private LinearLayout contentLayout;
	private LinearLayout luruLayout;
	/**
	 * Stays true until contentView has been added to contentLayout, so the pre-draw listener adds
	 * the view only once.
	 */
	private boolean isListener=true;
	private int flag;
	/**
	 * Local root for downloaded documents; downAIP saves into its "sp/" subfolder.
	 */
	private String docPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/yhoa/office/document/";
	/**
	 * Menu entries in display order; the grid position is used directly as the index into this
	 * list in itemClick.
	 */
	private List<SPMenu> imgList=new ArrayList<SPMenu>();
	private ArrayList<AttrBean> zwAttrList=new ArrayList<AttrBean>();//正文
	private ArrayList<AttrBean> fjAttrList=new ArrayList<AttrBean>();//附件
	private PopupWindow popupWindow;
	/**
	 * Keys stored in SPMenu entries and matched by the switch in itemClick.
	 */
	private final int FUN_BACK=0,FUN_CONTENT=6,FUN_ATTA=7;
	private djLayout root;
	private RelativeLayout rl=null;
	private Waiting wait=null;
	private String conId;

	/**
	 * Minimum input panel size in pixels; w and h are raised to the tapped field's size when that
	 * is larger.
	 */
	private int defaultW=200,w=defaultW;
	private int defaultH=100,h=defaultH;
	private int screenHeight;
	/**
	 * Panel position last computed from a tap, after clamping; keyboard state -2 moves the panel
	 * back to luruy.
	 */
	private float lurux=0,luruy=0;
	/**
	 * Set when the keyboard handler has moved the panel up, so the restore step runs only after
	 * such a move.
	 */
	private boolean ischangePostion=false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// contentView exists only once the downloaded document has been opened.
		if(contentView!=null){
			contentView.setScreeanChange(true);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action button stays hidden until the document view is created in the pre-draw
		// listener.
		rightBarButton.setVisibility(View.GONE);
			// flag 1 also sends the process instance and node ids; flag 2 sends an empty
			// procinstid; any other value sends neither.
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
			params.addQueryStringParameter("gw0100", wait.getGw0100());
			params.addQueryStringParameter("type", wait.getType());
			if(flag==1){
				params.addQueryStringParameter("procinstid", wait.getProcinstid());
				params.addQueryStringParameter("nodedefid", wait.getNodedefid());
			}else if(flag==2){
				params.addQueryStringParameter("procinstid", "");
			}
			HttpService.getInstance(This).doPost("getMyApplyed", params,new RequestCallBack<String>() {
				@Override
				public LoadingParams onStart() {
					LoadingParams load=new LoadingParams();
					load.setCancelable(true);
					load.setText("正在获取待办信息...");
					return load;
				}
				@Override
				public void onLoading(long total, long current) {
						
				}
					
				@Override
				public void onSuccess(String result) {
					try{
						JSONObject jo=new JSONObject(result);
						String appcode=jo.getString("responseCode");
						// Any responseCode other than "1" shows the server's responseMsg, and
						// nothing else is built.
						if("1".equals(appcode)){
							JSONArray zwList=jo.getJSONArray("zwList");
							JSONArray fjList=jo.getJSONArray("fjList");
							String aipUrl=jo.getString("aipUrl");
							String fhflag=jo.getString("flag");
							// The withdraw entry is added only for flag 1 when the server's own
							// flag is "1", and it is always first in the menu.
							if(flag==1&&"1".equals(fhflag)){
								SPMenu sp=new SPMenu();
								sp.setImgDraw(R.drawable.sp_menu_back_selector);
								sp.setText("撤回");
								sp.setKey(FUN_BACK);
								imgList.add(sp);
							}
							for(int i=0;i<zwList.length();i++){
								AttrBean ab=new AttrBean();
								JSONObject zwJo=zwList.getJSONObject(i);
								ab.setId(zwJo.getString("zwId"));
								ab.setName(zwJo.getString("zwName"));
								ab.setType(zwJo.getString("zwType"));
								ab.setUrl(zwJo.getString("zwUrl"));
								// conId is overwritten on each pass, so it ends up holding the id
								// of the last body entry.
								conId=zwJo.getString("zwId");
								zwAttrList.add(ab);
							}
							for(int i=0;i<fjList.length();i++){
								AttrBean ab=new AttrBean();
								JSONObject fjJo=fjList.getJSONObject(i);
								ab.setId(fjJo.getString("fjId"));
								ab.setName(fjJo.getString("fjName"));
								ab.setType(fjJo.getString("fjType"));
								ab.setUrl(fjJo.getString("fjUrl"));
								ab.setSize(fjJo.getString("fjSize"));
								fjAttrList.add(ab);
							}
							// The body and attachment entries are added only when their lists are
							// non-empty, so the menu holds from zero to three items.
							if(zwList.length()>0){
								SPMenu sp=new SPMenu();
								sp.setImgDraw(R.drawable.sp_menu_content_selector);
								sp.setText("正文");
								sp.setKey(FUN_CONTENT);
								imgList.add(sp);
							}
							if(fjList.length()>0){
								SPMenu sp=new SPMenu();
								sp.setImgDraw(R.drawable.sp_menu_attr_selector);
								sp.setText("附件");
								sp.setKey(FUN_ATTA);
								imgList.add(sp);
							}
							// With no entries the button text is cleared, but the button stays in
							// the layout.
							if(imgList.size()==0){
								rightBarButton.setText("");
							}
							// The URL must be non-empty and contain a "/", because downAIP takes
							// the file name from after the last slash.
							if(aipUrl!=null&&!"".equals(aipUrl)&&aipUrl.lastIndexOf("/")>-1){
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
		// Releases the document view's resources before the activity itself is torn down.
		if(contentView!=null){
			contentView.disposeResource();
		}
		super.onDestroy();
	}

	private void downAIP(String filePath){
		String dir=docPath+"sp/";
		// The file name is the part after the last slash, e.g. "a/b/doc.aip" gives "doc.aip".
		String fileName=filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
		File file = new File(dir);    
		if  (!file.exists()  && !file.isDirectory())      
		{    
		    file .mkdirs();               
		} 
		File files=new File(dir,fileName);
		// The document on the server changes at every step, so an earlier local copy is removed.
		if(files.exists()){
			files.delete();
		}
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("filename", filePath);
		// The download cannot be cancelled; on success the saved file is opened in the document
		// view.
		HttpService.getInstance(context).download("downloadFile",params,dir+fileName,new RequestCallBack<File>() {
			@Override
			public LoadingParams onStart() {
				LoadingParams load=new LoadingParams();
				load.setCancelable(false);
				load.setText("文件下载中...");
				return load;
			}
			@Override
			public void onLoading(long total, long current) {}
				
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
		// The file is read fully only to check that it is non-empty before the view is set up.
		byte[] data=getBytes(filepath);
		if(data.length==0){
			showToastText("文件下载失败!");
		}else{
			// Hiding and then showing contentLayout makes it go through layout again, so a
			// pre-draw pass follows.
			contentLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			root=(djLayout) findViewById(R.id.djroot);
			// Moves the input panel so the soft keyboard does not cover it, and back when the
			// panel had been moved.
			root.setOnkbdStateListener(new djLayout.onKybdsChangeListener() {
				@SuppressLint("NewApi")
				@Override
				public void onKeyBoardStateChange(int state) {
					switch (state) {
					case -2:
						if(ischangePostion){
							ischangePostion=false;
							luruLayout.setY(luruy);
						}
						break;
					// When the field's top lies below the root height minus the input and button
					// heights, the panel is lifted to that limit. For example, with root height
					// 1000, input 100 and button 120, a top of 900 moves the panel to 780.
					case -3:
						// 输入框被软键盘遮挡时上移
						int newscreenHeight = root.getHeight();
						if(contentView!=null){
							if(contentView.getLuruText().top>newscreenHeight-inputText.getHeight()-b_ok.getHeight()){
								ischangePostion=true;
								luruLayout.setY(newscreenHeight-inputText.getHeight()-b_ok.getHeight());
							}
						}			
						break;
					}
				}
			});
			// Builds the document view on a pre-draw pass, when contentLayout's size is known.
			// Returning true lets that frame draw.
			contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					
					if(isListener){
						try{
							if(contentView==null){
								// Built only if not created on an earlier pass, so a retry after
								// an exception reuses it.
								contentView = new DJContentView(context);
								rightBarButton.setVisibility(View.VISIBLE);
								// Passes a fixed font folder to the document view.
								contentView.setValue("SET_FONTFILES_PATH", "/storage/emulated/0/fonts/");
								contentView.setOnTouchListener(new View.OnTouchListener() {
									@SuppressLint("NewApi")
									public boolean onTouch(View v, MotionEvent event) {
										contentView.onTouchEvent(event);
										// Action 6 or 7 with canEditText only places the panel;
										// action 6 with canInsertText also sizes inputText to w by h
										// and resets the view's action to 0.
										if((contentView.getCurrAction() == OperType.TEXT || contentView.getCurrAction() == OperType.EDITTEXT)&&contentView.canEditText){
											// The panel is placed only on ACTION_UP, once the view
											// has handled the whole gesture and set getLuruText().
											if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
												luruLayout=(LinearLayout) findViewById(R.id.luruLayout);
                                                lurux=contentView.getLuruText().left;
                                                luruy=contentView.getLuruText().top;
                                                w=defaultW;
                                                h=defaultH;
                                                // The field rectangle decides the panel size when it
                                                // exceeds the 200 by 100 default.
                                                if(contentView.getLuruText().width()>defaultW){
                                                    w=contentView.getLuruText().width();
                                                }
                                                if(contentView.getLuruText().height()>defaultH){
                                                    h=contentView.getLuruText().height();
                                                }
                                                int screenW=root.getWidth();
                                                screenHeight = root.getMeasuredHeight();
                                                // Clamps the panel inside the root. For example,
                                                // with width 1080, w 200 and left 950, lurux becomes
                                                // 880; with height 1800, h 100, button 120 and top
                                                // 1700, luruy becomes 1580.
                                                if(contentView.getLuruText().left>screenW-w){
                                                    lurux=screenW-w;
                                                }
                                                if(contentView.getLuruText().top>screenHeight-h-b_ok.getMeasuredHeight()){
                                                    luruy=screenHeight-b_ok.getMeasuredHeight()-h;
                                                }
                                                luruLayout.setX(lurux);
                                                luruLayout.setY(luruy);
												luruLayout.setVisibility(View.VISIBLE);
												imm.showSoftInput(inputText, 0);
											}
										}else if(contentView.getCurrAction() == OperType.TEXT && contentView.canInsertText){
											if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){ 
												luruLayout=(LinearLayout) findViewById(R.id.luruLayout);
												lurux=contentView.getLuruText().left;
												luruy=contentView.getLuruText().top;
                                                w=defaultW;
                                                h=defaultH;
                                                if(contentView.getLuruText().width()>defaultW){
                                                    w=contentView.getLuruText().width();
                                                }
                                                inputText.setWidth(w);
                                                if(contentView.getLuruText().height()>defaultH){
                                                    h=contentView.getLuruText().height();
                                                }
                                                inputText.setHeight(h);
                                                int screenW=root.getWidth();
                                                screenHeight = root.getMeasuredHeight();
                                                if(contentView.getLuruText().left>screenW-w){
                                                    lurux=screenW-w;
                                                }
                                                if(contentView.getLuruText().top>screenHeight-h-b_ok.getMeasuredHeight()){
                                                    luruy=screenHeight-b_ok.getMeasuredHeight()-h;
                                                }
                                                luruLayout.setX(lurux);
                                                luruLayout.setY(luruy);
												luruLayout.setVisibility(View.VISIBLE);
												imm.showSoftInput(inputText, 0);
												// Clearing the action keeps later touches from
												// reopening the panel until a new action is chosen.
												contentView.setCurrAction(OperType.NONE);
											}	 
										}
										return true;
									}
								});
								// Files ending in ".aip" go through openTempFile; every other file
								// goes through openFile.
								if(filepath.endsWith(".aip")){
									contentView.openTempFile(filepath);
								}else{
									contentView.openFile(filepath);
								}
								// Sets the pen properties, then logs in under the userName passed
								// in the intent.
								contentView.setPenProp(2, 0);
								String uname=getIntent().getStringExtra("userName");
								contentView.login(uname, 2, "");
							}
							
							contentLayout.setScrollbarFadingEnabled(true);
							contentLayout.addView(contentView); // 将contentView添加到LinearLayout中
							// The flag is cleared only after addView succeeds; if an exception is
							// thrown it stays true, so a later pre-draw pass tries again.
							isListener=false;
						}catch(Exception e){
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
		context=this;
		// A missing extra defaults to 2, the branch that sends an empty procinstid.
		flag=getIntent().getIntExtra("flag", 2);
		// wait must be present in the intent, because its getType() result is read on the next
		// line and onCreate reads it again.
		wait=(Waiting) getIntent().getSerializableExtra("Waiting");
		String type=wait.getType();
		String title="";
		// Type "01", "02" or "03" picks the title; any other type leaves the title empty.
		if("01".equals(type)){
			title="发文办理";
		}else if("02".equals(type)){
			title="收文办理";
		}else if("03".equals(type)){
			title="审批办理";
		}
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, title, 0, "操作");
		return this;
	}
	
	@Override
	protected void findViews() {
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout1);
		b_ok=(Button) findViewById(R.id.ok);
		inputText=(EditText) findViewById(R.id.editText1);
		rl = (RelativeLayout) findViewById(R.id.rl_content);
		
	}

	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup();
			}
		});
		b_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text goes into the field that was tapped; the panel and keyboard then close.
				if(contentView.canEditText){
					contentView.setValue(contentView.currNodeName, inputText.getText().toString());
					contentView.freshPDF();
				}
				// The input is cleared and the panel is hidden whether or not the text was written
				// into the document.
				inputText.setText("");
				luruLayout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			}
		});
	}
	
	private byte[] getBytes(String filepath) {
		// Returns the whole file as a byte array; if a FileNotFoundException or IOException is
		// caught, buffer stays null.
		byte[] buffer = null;
		try {
			File file = new File(filepath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			// Copies in chunks of up to 1000 bytes until read returns -1 at end of file.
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

	/**
	 * Copies in 1444-byte chunks until end of stream and closes both streams after a full copy;
	 * errors are printed and swallowed.
	 */
	public void copyFile(InputStream inStream, String newPath) { //复制文件
		try {
			int byteread = 0;
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			fs.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//撤回
	private void runBack() throws JSONException{
		// Posts "canel" with the user id and the Waiting id. On responseCode "1" the activity
		// closes; otherwise responseMsg is shown if present, else a fixed failure text.
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", wait.getId());
		HttpService.getInstance(This).doPost("canel", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try{
					JSONObject jo=new JSONObject(result);
					String appcode=jo.getString("responseCode");
					if("1".equals(appcode)){
						showAndroidToast("撤回成功!");
						MyDetailsActivity.this.finish();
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
				LoadingParams load=new LoadingParams();
				load.setCancelable(true);
				load.setText("正在撤回,请稍候...");
				return load;
			}
			public void onLoading(long total, long current) {}
			
				@Override
				public void onFailure(Throwable error, String msg) {
					showToastText(msg);
				}
		});
	}
	
	private void popup(){
	    // The popup covers the whole screen and is focusable; its content is the sp_menu layout
	    // with a grid of imgList entries.
	    View view=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sp_menu,null,true);
	    popupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
	    // A PopupWindow needs a background drawable to respond to the back key and to outside
	    // touches on older Android versions.
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow.setAnimationStyle(R.style.MenuAnimation);
	    // The offset of minus rl's height lines the popup up with the top of rl instead of its
	    // bottom.
	    popupWindow.showAsDropDown(rl, 0, -rl.getHeight());
	    popupWindow.update();
	    GridView mGrid=(GridView) view.findViewById(R.id.gridView);
	    mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    mGrid.setAdapter(new ImageAdapter(this));
	    
	    mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				itemClick(position);			
			}
		});
	    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
					
			}
	    });
	    // Consumes every touch on the popup's root; an ACTION_UP below the first 240dp closes it,
	    // e.g. below 720 pixels on a density-3 screen.
	    view.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				int height=DensityUtil.dip2px(context, 240);
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y>height){
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

	}
	
	private void itemClick(int pos){
		Intent intent=new Intent();
		// The grid position indexes imgList, and the chosen entry's key picks the action, so the
		// order of the list needs no fixed layout.
		SPMenu sp=imgList.get(pos);
		switch(sp.getKey()){
		case FUN_BACK:
			final YHAlertDialog alert=new YHAlertDialog(This);
			alert.setTitle("提示");
			alert.setMessage("确认要撤回该流程吗？");
			// The dialog is dismissed before runBack starts the request; "放弃" only dismisses it.
			alert.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					try {
						MyDetailsActivity.this.runBack();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			alert.setNegativeButton("放弃", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			break;
		// Hands the attachment list to SpAttrActivity with type "fj".
		case FUN_ATTA:
			intent.setClass(This, SpAttrActivity.class);
			intent.putExtra("type", "fj");
			intent.putExtra("attrs", fjAttrList);
			startActivity(intent); 
			break;
		// The body view also receives the user id and conId, which is the last body entry's id.
		case FUN_CONTENT:
			intent.setClass(This, SpAttrActivity.class);
			intent.putExtra("type", "zw");
			intent.putExtra("attrs", zwAttrList);
			intent.putExtra("userId",getIntent().getStringExtra("userId"));
			intent.putExtra("conId",conId);
			startActivity(intent); 
			break;
		}
	}
	/**
	 * Grid adapter backed directly by imgList, so items added to that list show up on the next
	 * popup.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext = null;
		
		public ImageAdapter(Context c){
			mContext = c;
		}
		public int getCount() {
			return imgList.size();  
		}

		/**
		 * Returns the position itself; getView reads imgList for the data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hodler = null;
			
			// Inflates the cell only when there is no view to reuse; a reused cell brings its
			// ViewHolder through the view's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gridicon, parent, false);
				hodler = new ViewHolder();
				hodler.mIconIV = (ImageView) convertView.findViewById(R.id.iconimg);
				hodler.mNum =  (TextView) convertView.findViewById(R.id.icon_num);
				hodler.mTextTV = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(hodler);

			} else {
				hodler = (ViewHolder) convertView.getTag();
			}
			// Only the icon and label are set; mNum is looked up but never filled.
			SPMenu m=imgList.get(position);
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
	
	/**
	 * One popup menu entry: an icon drawable resource id, a label, and the FUN_* key that
	 * itemClick dispatches on.
	 */
	private class SPMenu{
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
