/*
 * Shows the details of one archive-borrowing pending item and lets the user send it on or
 * terminate it. onCreate takes the Waiting object from the launching intent and posts
 * getAllWaitingDetail with the user id and the item's id and type. The decoded reply is kept in
 * rsp. It decides which title-bar buttons stay visible and fills the ten text views found in
 * findViews. Both buttons hand the same Waiting object to handleSend or handleEnd, and send also
 * needs the send descriptor from rsp.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelronor.android.db.Waiting;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.base.BaseSendEndHanding;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.DaContent;
import com.pelronor.android.ui.oa.entity.RspWattingDetails;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

/**
 * 档案借阅
 */
public class ProActivity extends BaseSendEndHanding{
	
	/**
	 * These ten views stay null until findViews runs, and only showContent writes to them.
	 */
	private TextView daNumber = null;//档号
	private TextView daName = null;//题名
	private TextView daSecurity = null;//密级
	private TextView daPage = null;//份页数
	private TextView daInfo = null;//内容摘要
	
	
	private TextView borrowName = null;//借阅人
	private TextView borrowTime = null;//借阅时间
	private TextView returnTime = null;//预计归还时间
	private TextView borrowCause = null;//借阅事由
	private TextView daType = null;//档案类型
	
	/**
	 * Holds the last decoded reply, which is stored even when responseCode is not "1", so the send
	 * click checks funDesc as well as rsp.
	 */
	private RspWattingDetails rsp;
	
	/**
	 * The pending item passed in under the "Waiting" extra; loadNetData and both button handlers
	 * read it.
	 */
	private Waiting w;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before loadNetData, which takes the id and type from it.
		w = (Waiting)getIntent().getSerializableExtra("Waiting");
		loadNetData();
	}
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.pro_archives_details);
		// 顶部标题栏
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "档案借阅", 0, "发送");
		// The terminate button starts visible; a successful reply may hide it.
		rightBarButton1.setText("终止");
		rightBarButton1.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	protected void findViews() {
		daNumber = (TextView) findViewById(R.id.pro_archives_daNumber);
		daName = (TextView) findViewById(R.id.pro_archives_daName);
		daSecurity = (TextView) findViewById(R.id.pro_archives_daSecurity);
		daPage = (TextView) findViewById(R.id.pro_archives_daPage);
		daInfo = (TextView) findViewById(R.id.pro_archives_daInfo);
		borrowName = (TextView) findViewById(R.id.pro_archives_borrowName);
		borrowTime = (TextView) findViewById(R.id.pro_archives_borrowTime);
		returnTime = (TextView) findViewById(R.id.pro_archives_returnTime);
		borrowCause = (TextView) findViewById(R.id.pro_archives_borrowCause);
		daType = (TextView) findViewById(R.id.pro_archives_daType);
	}

	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the send descriptor from the most recently decoded response; until one has
				// come (still loading, failed or refused) the tap does nothing.
				if (rsp != null && rsp.funDesc != null) {
					handleSend(w,rsp.funDesc.send);
				}
			}
			
		});
		
		rightBarButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike send, this does not wait for rsp; it hands over only the Waiting item.
				handleEnd(w);
			}
			
		});
		
	}
	
	private void loadNetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", w.getId());
		params.addQueryStringParameter("type", w.getType());
		HttpService.getInstance(This).doPost("getAllWaitingDetail", params,
				new RequestCallBack<String>() {
					@Override
					public LoadingParams onStart() {
						// These settings are given back to the request helper for the loading
						// phase: cancelable, with a message saying the pending-item details are
						// being fetched.
						LoadingParams load = new LoadingParams();
						load.setCancelable(true);
						load.setText("正在获取待办信息...");
						return load;
					}

					@Override
					public void onLoading(long total, long current) {
					}

					@Override
					public void onSuccess(String result) {
						// rsp is replaced before the code is checked, so a refused reply still
						// becomes the current one.
						rsp = new RspWattingDetails().decode(result);
						// Only code "1" counts as success; any other value shows the server
						// message and leaves both buttons as they were.
						if ("1".equals(rsp.responseCode)) {
							// Terminate stays visible only when the flag is exactly "1"; for
							// example "0" or a missing flag hides it.
							if ("1".equals(rsp.funDesc.terminate)) {
								rightBarButton1.setVisibility(View.VISIBLE);
							}else{
								rightBarButton1.setVisibility(View.GONE);
							}
							
							// Send is shown whenever a send descriptor exists, whatever it
							// contains.
							if(rsp.funDesc.send != null){
								rightBarButton.setVisibility(View.VISIBLE);
							}else{
								rightBarButton.setVisibility(View.GONE);
							}
							
							showContent(rsp.da);
						} else {
							showToastText(rsp.responseMsg);
						}

					}

					// Copies each DaContent field into its view and needs findViews to have
					// assigned them.
					private void showContent(DaContent con) {
						daNumber.setText(con.daNumber);//档号
						daName.setText(con.daName);//题名
						daSecurity.setText(con.daSecurity);//密级
						daPage.setText(con.daPage);//份页数
						daInfo.setText(con.daInfo);//内容摘要
						
						borrowName.setText(con.borrowName);//借阅人
						borrowTime.setText(con.borrowTime);//借阅时间
						returnTime.setText(con.returnTime);//归还时间
						borrowCause.setText(con.borrowCause);//借阅事由
						daType.setText(con.daType);//档案类型
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						// On failure rsp keeps its earlier value, which is null on the first load,
						// so a send tap does nothing.
						showToastText(msg);
					}
				});
	}

}
