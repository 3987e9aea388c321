/*
 * Shows one pending approval task, taken from the "approval" extra, and lets the user approve or
 * reject it with a written opinion. onCreate posts getTaskDetail. Its callback fills in the title,
 * date, content and up to two attachment rows, and stores processID, isConfirm and selectUsers in
 * fields that the buttons and saveApproval read later. OK either goes straight to a confirm
 * dialog, or, when isConfirm is set, first opens TaskUserActivity and resumes in onActivityResult.
 * Every path ends in saveApproval, which posts completeTask with flag "1" (approve) or "0"
 * (reject).
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.SelectUserDomain;
import com.pelronor.android.db.TodoCenter;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalInfoActivity extends BaseActivity {
	
	private TextView tv_title = null;
	private TextView tv_date = null;
	private TextView tv_attachment = null;
	private TextView tv_attachmentForm = null;
	private TextView tv_content = null;
	private LinearLayout ll_atta = null;
	private LinearLayout ll_attaForm = null;
	private ImageView iv_atta = null;
	private ImageView iv_attaForm = null;
	private EditText et_opinion = null;
	private Button btn_ok = null;
	private Button btn_cancel = null;
	private LinearLayout approvalLL = null;
	
	/**
	 * Directory handed to OfficePreviewActivity with every attachment click, for the offline
	 * copies of documents.
	 */
	private String docPath = Environment.getExternalStorageDirectory().getPath()+"/yhoa/office/document/";//离线文档存放路径
	private TodoCenter todo = null;
	/**
	 * Stays empty if no detail entry carries processID; saveApproval sends whatever value is here.
	 */
	private String processID = "";//流程ID
	private String nodeDefId;//节点ID
	private String procDefineId;//流程id
	private boolean isSign = false;//是否需要会签
	/**
	 * Set from beforeTask.confirm; when true, the OK button routes through user selection before
	 * saving.
	 */
	private boolean isConfirm = false;//是否需要选人
	/**
	 * Remains null unless the response has a non-null beforeTask.selectUsers array; it is passed
	 * as is to TaskUserActivity.
	 */
	private ArrayList<SelectUserDomain> selectUsers = null;//选人信息
	
	/**
	 * Stored as the tag of an attachment row so that the click listener knows what to open: id is
	 * the task id, format is the URL's extension and url is the download address.
	 */
	class Attac{
		String id;
		String format;
		String url;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// approvalLL is assigned only in findViews, so that call must have happened by the time
		// super.onCreate returns; the panel stays hidden until the detail list turns out to be
		// non-empty.
		approvalLL.setVisibility(View.GONE);
		
		/*----------------------------获取待办中对的任务详细信息-----------------------------------*/
		todo = (TodoCenter) getIntent().getSerializableExtra("approval");
		
		RequestParams params = new RequestParams();
		// The server expects the user id under the key rc0108 here, but under userId in
		// completeTask.
		params.addQueryStringParameter("rc0108", getIntent().getStringExtra("userId"));//用户rc0108
		params.addQueryStringParameter("taskID", todo.getId());//待办报文中的identi
		HttpService.getInstance(This).doPost("getTaskDetail", params,new RequestCallBack<String>() {
					
					@Override
					public LoadingParams onStart() {
						// The returned settings drive the cancelable progress message shown while
						// the request runs.
						LoadingParams load = new LoadingParams();
						load.setText("正在加载,请稍候...");
						load.setCancelable(true);
						return load;
					}
					
					@Override
					public void onLoading(long total,long current){
						
					}
					
					@Override
					public void onSuccess(String result) {
						try{
							// The reply is a JSON array whose first element holds flag. Only "1"
							// means success, and then its result field is itself a JSON string to
							// be parsed again.
							JSONArray jsonArray = new JSONArray(result);
							JSONObject json = jsonArray.getJSONObject(0);
							String flag = json.getString("flag");
							if("1".equals(flag)){
								JSONObject wsJo = new JSONObject(json.getString("result"));
								// The JSON null value prints as "null", so this check skips a
								// missing spDetailList as well as an explicit null. In either case
								// nothing is shown and no message appears.
								if (wsJo.getJSONObject("body").has("spDetailList")
										&& wsJo.getJSONObject("body").get("spDetailList") != null
										&& !"null".equals(wsJo.getJSONObject("body").get("spDetailList").toString())) {
									JSONArray details = wsJo.getJSONObject("body").getJSONArray("spDetailList");
									if(details != null && details.length() > 0){
										// Both attachment rows start hidden and are shown again
										// only by an entry that carries a usable URL.
										approvalLL.setVisibility(View.VISIBLE);
										ll_atta.setVisibility(View.GONE);
										ll_attaForm.setVisibility(View.GONE);
										// Every entry writes into the same fields and views, so
										// when several entries are present the last one that has a
										// key wins.
										for (int i = 0; i < details.length(); i++) {
											JSONObject jo = details.getJSONObject(i);
											tv_title.setText(todo.getTitle());
											tv_date.setText(todo.getStartDate());
											if(jo.has("nodeDefId")){
												nodeDefId = jo.getString("nodeDefId");
											}
											if(jo.has("procDefineId")){
												procDefineId = jo.getString("procDefineId");
											}
											// beforeTask holds the sign/confirm flags and the
											// candidate users for the next step.
											if(jo.has("beforeTask") && jo.get("beforeTask") != null && !"null".equals(jo.get("beforeTask").toString())){
												JSONObject beforeTask = jo.getJSONObject("beforeTask");
												if(beforeTask.has("sign")){
													isSign = beforeTask.getBoolean("sign");
												}
												if(beforeTask.has("confirm")){
													isConfirm = beforeTask.getBoolean("confirm");
												}
												if(beforeTask.has("selectUsers") && beforeTask.get("selectUsers") != null && !"null".equals(beforeTask.get("selectUsers").toString())){
													JSONArray user = beforeTask.getJSONArray("selectUsers");
													// A fresh list each time, so a later entry's users
													// replace an earlier entry's rather than adding to
													// them.
													selectUsers = new ArrayList<SelectUserDomain>();
													for (int k = 0; k < user.length(); k++) {
														JSONObject joUser = user.getJSONObject(k);
														String _id = joUser.getString("id");
														String _name = joUser.getString("name");
														String _orgName = joUser.getString("orgName");
														String _postName = joUser.getString("postName");
														SelectUserDomain domain = new SelectUserDomain();
														domain.setId(_id);
														domain.setName(_name);
														domain.setOrgName(_orgName);
														domain.setPostName(_postName);
														selectUsers.add(domain);
													}
												}
											}
											if(jo.has("bodyUrl")){
												Attac attac = new Attac();
												attac.id = todo.getId();
												String bodyUrl = jo.getString("bodyUrl");
												String bodyName = jo.getString("bodyName");
												if(bodyUrl != null && !"null".equals(bodyUrl)){
													// The extension is the text after the last dot: for
													// example, ".../files/plan.doc" gives "doc", and the
													// label becomes bodyName + ".doc". With no dot,
													// lastIndexOf returns -1 and the whole URL is used.
													String format = bodyUrl.substring(bodyUrl.lastIndexOf(".")+1,bodyUrl.length());
													String fileName = bodyName+"."+format;
													ll_atta.setVisibility(View.VISIBLE);
													tv_attachment.setText(fileName);
													attac.format = format;
													attac.url = bodyUrl;
													// Only these five extensions change the icon; any
													// other format leaves the ImageView's background as
													// it was.
													if("doc".equals(format)){
														iv_atta.setBackgroundResource(R.drawable.word);
													}else if("xls".equals(format)){
														iv_atta.setBackgroundResource(R.drawable.excel);
													}else if("ppt".equals(format)){
														iv_atta.setBackgroundResource(R.drawable.ppt);
													}else if("pdf".equals(format)){
														iv_atta.setBackgroundResource(R.drawable.pdf);
													}else if("txt".equals(format)){
														iv_atta.setBackgroundResource(R.drawable.txt);
													}
													// The tag is set only together with VISIBLE, so a
													// row the user can click always has an Attac to
													// read.
													ll_atta.setTag(attac);
												}else{
													ll_atta.setVisibility(View.GONE);
												}
											}
											// Same handling as the body block, applied to the form
											// attachment and its own row.
											if(jo.has("formUrl")){
												Attac attac = new Attac();
												attac.id = todo.getId();
												String formUrl = jo.getString("formUrl");
												String formName = jo.getString("formName");
												if(formUrl != null && !"null".equals(formUrl)){
													String format = formUrl.substring(formUrl.lastIndexOf(".")+1,formUrl.length());
													String fileName = formName+"."+format;
													ll_attaForm.setVisibility(View.VISIBLE);
													tv_attachmentForm.setText(fileName);
													attac.format = format;
													attac.url = formUrl;
													if("doc".equals(format)){
														iv_attaForm.setBackgroundResource(R.drawable.word);
													}else if("xls".equals(format)){
														iv_attaForm.setBackgroundResource(R.drawable.excel);
													}else if("ppt".equals(format)){
														iv_attaForm.setBackgroundResource(R.drawable.ppt);
													}else if("pdf".equals(format)){
														iv_attaForm.setBackgroundResource(R.drawable.pdf);
													}else if("txt".equals(format)){
														iv_attaForm.setBackgroundResource(R.drawable.txt);
													}
													ll_attaForm.setTag(attac);
												}else{
													ll_attaForm.setVisibility(View.GONE);
												}
											}
											if(jo.has("taskContent")){
												String taskContent = jo.getString("taskContent");
												// An empty or "null" content hides the text view; a
												// later entry with content sets the text but does
												// not make it visible again.
												if(taskContent != null && !"null".equals(taskContent) && !"".equals(taskContent)){
													tv_content.setText(taskContent);
												}else{
													tv_content.setText("");
													tv_content.setVisibility(View.GONE);
												}
											}
											if(jo.has("processID")){
												processID = jo.getString("processID");
											}
										}
									}else{
										showToastText("未查询到该审批详情!");
									}
								}
							}else{
								// When flag is not "1", the first element's error field is shown
								// as the message.
								showToastText(json.getString("error"));
							}
						}catch(Exception e){
							// Any parse failure, such as a missing key read with getString, is
							// reported by its exception message, and the screen keeps whatever was
							// already filled in.
							showToastText(e.getMessage());
						}
					}
					
					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);
					}
		});
		/*--------------------------------------------END---------------------------------------*/
	}

	@Override
	protected Activity initialize() {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.approvalinfo);
		this.setCustomTitleBar(R.drawable.tb_button_back_select,"", 0, "审批详细", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		this.tv_title = (TextView) this.findViewById(R.id.appInfo_title);
		this.tv_date = (TextView) this.findViewById(R.id.appInfo_date);
		this.tv_attachment = (TextView) this.findViewById(R.id.appInfo_atta);
		this.tv_attachmentForm = (TextView) this.findViewById(R.id.appInfo_attaform);
		this.tv_content = (TextView) this.findViewById(R.id.appInfo_content);
		this.et_opinion = (EditText) this.findViewById(R.id.appInfo_opinion);
		this.btn_ok = (Button) this.findViewById(R.id.appInfo_Ok);
		this.btn_cancel = (Button) this.findViewById(R.id.appInfo_Cancel);
		this.ll_atta = (LinearLayout) this.findViewById(R.id.app_ll_atta);
		this.ll_attaForm = (LinearLayout) this.findViewById(R.id.app_ll_attaform);
		this.iv_atta = (ImageView) this.findViewById(R.id.app_iv_atta);
		this.iv_attaForm = (ImageView) this.findViewById(R.id.app_iv_attaform);
		this.approvalLL = (LinearLayout) this.findViewById(R.id.approvalDisable);
	}

	@Override
	protected void initListener() {
		ll_atta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApprovalInfoActivity.this,OfficePreviewActivity.class);
				Attac attac = (Attac)v.getTag();
				intent.putExtra("id", attac.id);
				intent.putExtra("docPath",docPath);
				intent.putExtra("format", attac.format);
				intent.putExtra("url", attac.url);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				// "body" or "form" tells the preview screen which of the two attachments is being
				// opened.
				intent.putExtra("type", "body");
				startActivity(intent);
			}
		});
		ll_attaForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApprovalInfoActivity.this,OfficePreviewActivity.class);
				Attac attac = (Attac)v.getTag();
				intent.putExtra("id", attac.id);
				intent.putExtra("docPath",docPath);
				intent.putExtra("format", attac.format);
				intent.putExtra("url", attac.url);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("type", "form");
				startActivity(intent);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty opinion is rejected; text made of spaces passes.
				final String opinion = et_opinion.getText().toString();
				if("".equals(opinion)){
					showToastText("请输入审批意见!");
				}else{
					// When isConfirm is set, users are picked first, and the confirm dialog comes
					// from onActivityResult with request code 0.
					if(isConfirm){
						Intent intent = new Intent();
						intent.setClass(ApprovalInfoActivity.this, TaskUserActivity.class);
						intent.putExtra("user", selectUsers);
						startActivityForResult(intent, 0);
					}else{
						final YHAlertDialog alert = new YHAlertDialog(ApprovalInfoActivity.this);
						alert.setTitle("提示");
						alert.setMessage("该审批意见为【确认通过】,是否继续？");
						// 确定
						alert.setPositiveButton("是", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								// Approve without a user list; users is sent as an empty string.
								saveApproval("1","");
							}
						});
						// 取消
						alert.setNegativeButton("否", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
						});
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String opinion = et_opinion.getText().toString();
				if("".equals(opinion)){
					showToastText("请输入审批意见!");
				}else{
					final YHAlertDialog alert = new YHAlertDialog(ApprovalInfoActivity.this);
					alert.setTitle("提示");
					alert.setMessage("该审批意见为【不同意】,是否继续？");
					// 确定
					alert.setPositiveButton("是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							// Reject is never sent with users, regardless of isConfirm.
							saveApproval("0","");
						}
					});
					// 取消
					alert.setNegativeButton("否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to the request started from the OK button, and only when TaskUserActivity
		// returns result code 1.
		if(requestCode==0 && resultCode==1){
			if(data != null && data.hasExtra("result")){
				ArrayList<String> users = (ArrayList<String>) data.getSerializableExtra("result");
				StringBuffer sb = new StringBuffer();
				for (String str : users) {
					sb.append(str).append(",");
				}
				// Joins the chosen ids with commas and drops the trailing one: ["u1","u2"] becomes
				// "u1,u2," and then "u1,u2". The list must hold at least one id, because
				// deleteCharAt(-1) on an empty buffer throws.
				final String _user = sb.deleteCharAt(sb.length()-1).toString();
				final YHAlertDialog alert = new YHAlertDialog(ApprovalInfoActivity.this);
				alert.setTitle("提示");
				alert.setMessage("该审批意见为【确认通过】,是否继续？");
				// 确定
				alert.setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						saveApproval("1",_user);
					}
				});
				// 取消
				alert.setNegativeButton("否", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			}
		}
	}
	
	/**
	 * flag is "1" to approve or "0" to reject, and users is a comma-separated id list or empty.
	 * The opinion is read from the field again at send time, so it is the current text and not the
	 * text that was checked on click.
	 */
	private void saveApproval(String flag,String users){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("taskId", todo.getId());
		params.addQueryStringParameter("users", users);
		params.addQueryStringParameter("processId", processID);
		params.addQueryStringParameter("taskFlag", flag);
		params.addQueryStringParameter("taskOpinion", et_opinion.getText().toString());
		HttpService.getInstance(This).doPost("completeTask", params,new RequestCallBack<String>() {
					
					@Override
					public LoadingParams onStart() {
						LoadingParams load = new LoadingParams();
						load.setText("正在保存审批意见...");
						load.setCancelable(true);
						return load;
					}
					
					@Override
					public void onLoading(long total,long current){
						
					}
					
					@Override
					public void onSuccess(String result) {
						try{
							JSONArray jsonArray = new JSONArray(result);
							JSONObject json = jsonArray.getJSONObject(0);
							String flag = json.getString("flag");
							if("1".equals(flag)){
								JSONObject wsJo = new JSONObject(json.getString("result"));
								// Only response_code "0" counts as failure; a head without that
								// key, or with any other code, is treated as saved.
								if (wsJo.has("head")) {
									JSONObject jo = wsJo.getJSONObject("head");
									if(jo.has("response_code") && "0".equals(jo.getString("response_code"))){
										showToastText("审批意见保存失败!");
									}else{
										showToastText("审批意见保存成功!", ApprovalInfoActivity.this);
									}
								} else {
									showToastText("审批意见保存失败!");
								}
							}else{
								showToastText(json.getString("error"));
							}
						}catch(Exception e){
							showToastText(e.getMessage());
						}
					}
					
					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);
					}
		});
	}

}
