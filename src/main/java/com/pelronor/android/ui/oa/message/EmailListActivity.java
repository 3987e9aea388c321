/*
 * Two-tab mail list: received mail on the first page and sent mail on the second, each paged by
 * pagenowOne or pagenowTwo from BaseViewPager and filled by a POST to getAllEmail or getSentEmail.
 * onCreate restores userId and userName, attaches empty adapters and loads the first tab. Tapping
 * a received item opens EmailDetailsActivity for a result; the result marks the row read and,
 * after a reply, restarts sent-mail paging. Sent items open the same screen with send=true and no
 * result. The right bar button starts NewEmailActivity with the launch ids and the fjPath from the
 * last received-mail load.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.MainActivity;
import com.pelronor.android.ui.oa.entity.ComMessage;
import com.pelronor.android.ui.oa.entity.RspComMsg;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;

public class EmailListActivity extends BaseViewPager{

	/**
	 * Both ids default to empty strings; they are sent with every list request and passed on to
	 * the detail screens.
	 */
	protected String userId  = "";
	protected String userName = "";
	private boolean hasReplyEmail = false;
	/**
	 * Directory returned by getAllEmail. It stays null until the first successful load and is
	 * handed to NewEmailActivity.
	 */
	private String fjPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the launch extras, so the ids survive recreation of the
		// activity.
		if(savedInstanceState != null ){
			getIntentInfo(savedInstanceState);
		}else{
			getIntentInfo(getIntent().getExtras());
		}
		// Both adapters start with empty lists and their own empty-state views; the loads fill
		// them through handleRsponseOne and handleRsponseTwo.
		adapterOne = new EmailReciveAdapter(new ArrayList<ComMessage>(), getApplicationContext(),llemptyOne);
		listviewOne.setAdapter(adapterOne);
		adapterTwo = new EmailSenddapter(new ArrayList<ComMessage>(), getApplicationContext(),llemptyTwo);
		listviewTwo.setAdapter(adapterTwo);
		loadDataOne();
	}
	protected void getIntentInfo(Bundle bundle) {
		if(bundle != null){
			userId = bundle.getString("userId");
			userName = bundle.getString("userName");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("userId", userId);
		outState.putString("userName", userName);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This checks the launching intent, not the restored fields. Without a non-empty userId
		// extra, the user is sent to MainActivity and this screen closes.
		if(!getIntent().hasExtra("userId") || "".equals(getIntent().getStringExtra("userId")) ){
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	@Override
	protected void onListviewOneItemClickListener(AdapterView<?> parent,
			View view, int position, long id) {
		ComMessage msg = (ComMessage) parent.getItemAtPosition(position);
		// Received items go through itemCilckSkip, which uses request code 1 so the read state and
		// reply flag come back to onActivityResult.
		itemCilckSkip(msg, "05", position, EmailDetailsActivity.class);
	}
	@Override
	protected void onListviewTwoItemClickListener(AdapterView<?> parent,
			View view, int position, long id) {
		ComMessage msg = (ComMessage) parent.getItemAtPosition(position);
		Intent  intent = new Intent(this, EmailDetailsActivity.class);
		intent.putExtra("flag_type", "05");
		intent.putExtra("comMessage", msg);
		intent.putExtra("position", position);
		intent.putExtra("userId", userId);
		// Sent items start the detail screen without a result; send=true relabels the user field
		// as recipient and drops the reply label.
		intent.putExtra("send", true);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, used for received items, is handled, and only when the result
		// carries extras.
		if(resultCode == RESULT_OK && data != null && data.getExtras() != null && requestCode == 1){
			int  p = data.getExtras().getInt("position",-1);
			// -1 is the default when no position came back, meaning the message was already read.
			// Otherwise updatePositon hides that row's unread icon.
			if(p != -1){
				adapterOne.updatePositon(p);
			}
			hasReplyEmail = data.getExtras().getBoolean("hasReplyEmail",false);
			if(hasReplyEmail ){
				// A reply adds a sent message, so sent paging restarts at page 1. If the sent tab
				// (curentSelect 1) is showing, it reloads now; otherwise SecnodViewFirstRequest is
				// set for the base class to act on.
				pagenowTwo = 1;
				if(curentSelect == 1){
					loadDataTwo();
				}else{
					SecnodViewFirstRequest = true;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void itemCilckSkip( ComMessage msg, String flag_type,int position,Class cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("flag_type", flag_type);
		intent.putExtra("comMessage", msg);
		intent.putExtra("position", position);
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		// Request code 1 is what onActivityResult matches on.
		startActivityForResult(intent,1);
	}
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msg_email_base);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "工作协同", 0, "新建协同");
		return this;
	}
	@Override
	protected void findViews() {
		viewPager  = (ViewPager) findViewById(R.id.viewpager);
		tvOne = (TextView)findViewById(R.id.tv_emails_recive);
		tvTwo = (TextView)findViewById(R.id.tv_emails_send);
		initBaseViewPager();
	}
	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmailListActivity.this,NewEmailActivity.class);
				// These ids come from the launching intent's extras, not from the userId and
				// userName fields; orgId is read only here.
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("userName",getIntent().getStringExtra("userName"));
				intent.putExtra("orgId",getIntent().getStringExtra("orgId"));	
				intent.putExtra("fjPath",fjPath);	
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void loadDataOne() {
		RequestParams parms = new RequestParams();
		parms.addQueryStringParameter("userId", userId);
		parms.addQueryStringParameter("currPage", String.valueOf(pagenowOne));
		HttpService.getInstance(This).doPost("getAllEmail",parms,new RequestCallBack<String>() {
			@Override
			public LoadingParams onStart() {
				LoadingParams loadingParams = null;
				// A loading indicator is configured only for page 1; later pages pass a null
				// LoadingParams.
				if(pagenowOne == 1){
				 loadingParams = new LoadingParams();
				loadingParams.setText("数据加载中...");
				}
				return loadingParams;
			}
			@Override
			public void onLoading(long total, long current) {
				
			}
			@Override
			public void onSuccess(String result) {
				RspComMsg rsp = new RspComMsg().decode(result);
				// responseCode "1" means success. fjPath is updated only on success; any other
				// code shows responseMsg.
				if("1".equals(rsp.responseCode)){
					handleRsponseOne(rsp.output);
					fjPath = rsp.directory;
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
	@Override
	protected void loadDataTwo() {
		RequestParams parms = new RequestParams();
		parms.addQueryStringParameter("userId", userId);
		parms.addQueryStringParameter("currPage", String.valueOf(pagenowTwo));
		// Same flow as loadDataOne, but against getSentEmail with pagenowTwo and without touching
		// fjPath.
		HttpService.getInstance(This).doPost("getSentEmail",parms,new RequestCallBack<String>() {
			@Override
			public LoadingParams onStart() {
				LoadingParams loadingParams = null;
				if(pagenowTwo == 1){
					loadingParams = new LoadingParams();
					loadingParams.setText("数据加载中...");
				}
				return loadingParams;
			}
			@Override
			public void onLoading(long total, long current) {
				
			}
			@Override
			public void onSuccess(String result) {
				RspComMsg rsp = new RspComMsg().decode(result);
				if("1".equals(rsp.responseCode)){
					handleRsponseTwo(rsp.output);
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
}
