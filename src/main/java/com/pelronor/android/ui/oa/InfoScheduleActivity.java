/*
 * Shows one schedule passed in the "schedule" intent extra and lets the user either open it for
 * editing or mark it finished on the server. onCreate fills the views from that Schedule after the
 * base class has bound them through initialize and findViews. The title bar's right button hands
 * the same Schedule to EditScheduleActivity. The ok button asks for confirmation and then calls
 * saveSchedule, which posts every field with the finished value set to "1". It then writes each
 * row the server returns into the local database.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Schedule;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.NoteText;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.DateUtil;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoScheduleActivity extends BaseActivity {

	private NoteText noteText = null;
	private TextView beginTv = null;
	private TextView endTv = null;
	private RadioButton normalRadio = null;
	private RadioButton importantRadio = null;
	private RelativeLayout endLL = null;
	private LinearLayout successLL = null;
	/**
	 * Parses the stored start and end strings and is reused by onCreate for display, so both must
	 * be in this pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Read once from the intent. It is the source for the editor hand-off and for every parameter
	 * saveSchedule sends.
	 */
	private Schedule schedule = null;
	private Button ok = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no null check, so the "schedule" extra must be present; the next line
		// dereferences it.
		schedule = (Schedule) getIntent().getSerializableExtra("schedule");
		noteText.setText(schedule.getContent());
		// A finished schedule loses both the complete button and the edit button and shows the
		// success area instead, so it cannot be completed or edited again from here.
		if ("1".equals(schedule.getFinished())) {
			ok.setVisibility(View.GONE);
			rightBarButton.setVisibility(View.GONE);
			successLL.setVisibility(View.VISIBLE);
		}
		try {
			// A ParseException on the start date skips the end date text and the remind check too,
			// since all three share one try block.
			beginTv.setText("开始时间：" + DateUtil.datetimeToString(dateFormat.parse(schedule.getStartDate()), "yyyy-MM-dd HH:mm"));
			endTv.setText("结束时间：" + DateUtil.datetimeToString(dateFormat.parse(schedule.getEndDate()), "yyyy-MM-dd HH:mm"));
			// A remind value of "1" hides the end time row; any other value, null included, leaves
			// it shown.
			if ("1".equals(schedule.getRemind())) {
				endLL.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only "0" selects normalRadio. Any other value, null included, selects importantRadio.
		if ("0".equals(schedule.getImportant())) {
			normalRadio.setChecked(true);
		} else {
			importantRadio.setChecked(true);
		}
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.infoschedule);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "我的任务", R.drawable.icon_edit, "");
		return this;
	}

	@Override
	protected void findViews() {
		noteText = (NoteText) findViewById(R.id.es_edit_text);
		beginTv = (TextView) findViewById(R.id.es_begin_text);
		endTv = (TextView) findViewById(R.id.es_end_text);
		endLL = (RelativeLayout) findViewById(R.id.es_end_left);
		successLL = (LinearLayout) findViewById(R.id.is_success);
		normalRadio = (RadioButton) findViewById(R.id.es_important_01);
		importantRadio = (RadioButton) findViewById(R.id.es_important_02);
		ok = (Button) findViewById(R.id.btnScheduleOk);
	}

	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwards the caller's userId with isUpdate true, then finishes so Back does not
				// return to this now stale detail screen.
				Intent intent = new Intent();
				intent.setClass(InfoScheduleActivity.this, EditScheduleActivity.class);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("schedule", schedule);
				intent.putExtra("isUpdate", true);
				startActivity(intent);
				finish();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the positive button reaches saveSchedule. Each button dismisses the dialog
				// before doing anything else.
				final YHAlertDialog alert = new YHAlertDialog(InfoScheduleActivity.this);
				alert.setTitle("提示");
				alert.setMessage("确定该日程已完成吗？");
				alert.setPositiveButton("完成", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alert.dismiss();
						saveSchedule();
					}
				});
				alert.setNegativeButton("返回", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			}
		});
	}

	private void saveSchedule() {
		RequestParams params = new RequestParams();
		// The same intent userId is sent under both rc0108 and rc0101. rc0105 is fixed at "1", and
		// it is the key the response loop below copies into finished.
		params.addQueryStringParameter("rc0108", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("rc0100", schedule.getSid());
		params.addQueryStringParameter("rc0101", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("rc0102", schedule.getStartDate());
		params.addQueryStringParameter("rc0111", schedule.getEndDate());
		params.addQueryStringParameter("rc0103", schedule.getContent());
		params.addQueryStringParameter("rc0105", "1");
		params.addQueryStringParameter("rc0106", schedule.getImportant());
		params.addQueryStringParameter("rc0112", schedule.getRemind());
		params.addQueryStringParameter("rc0113", "1");

		HttpService.getInstance(InfoScheduleActivity.this).doPost("saveSchedule", params,
				new RequestCallBack<String>() {

					@Override
					public LoadingParams onStart() {
						// Cancelable, so the user can dismiss the loading indicator while the
						// request runs.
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
						try {
							// The response must be a JSON array whose first element carries
							// "flag"; any other shape throws and ends in the catch toast.
							JSONObject json = new JSONArray(result).getJSONObject(0);
							String flag = json.getString("flag");
							if ("1".equals(flag)) {
								JSONObject wsJo = new JSONObject(json.getString("result"));
								// bodyList must exist, be non-null and not be the JSON null
								// literal before getJSONArray is called. Otherwise that call would
								// throw. When the check fails, no toast appears at all.
								if (wsJo.getJSONObject("body").has("bodyList")
										&& wsJo.getJSONObject("body").get("bodyList")!=null
										&&!"null".equals(wsJo.getJSONObject("body").get("bodyList").toString())) {
									JSONArray wsBody = wsJo.getJSONObject("body").getJSONArray("bodyList");
									for (int i = 0; i < wsBody.length(); i++) {
										// This local shadows the field, so the activity's own
										// schedule and its views keep their old values after
										// saving.
										Schedule schedule = new Schedule();
										JSONObject jo = wsBody.getJSONObject(i);
										// Only keys present in the row are copied. Missing ones
										// stay at the new Schedule's defaults, and userId always
										// comes from the intent.
										if (jo.has("rc0100")) {
											schedule.setSid(jo.getString("rc0100"));
										}
										if (jo.has("rc0109")) {
											schedule.setTitle(jo.getString("rc0109"));
										}
										if (jo.has("rc0103")) {
											schedule.setContent(jo.getString("rc0103"));
										}
										if (jo.has("rc0110")) {
											schedule.setCreateDate(jo.getString("rc0110"));
										}
										if (jo.has("rc0102")) {
											schedule.setStartDate(jo.getString("rc0102"));
										}
										if (jo.has("rc0111")) {
											schedule.setEndDate(jo.getString("rc0111"));
										}
										if (jo.has("rc0112")) {
											schedule.setRemind(jo.getString("rc0112"));
										}
										if (jo.has("rc0106")) {
											schedule.setImportant(jo.getString("rc0106"));
										}
										if (jo.has("rc0105")) {
											schedule.setFinished(jo.getString("rc0105"));
										}
										schedule.setUserId(getIntent().getStringExtra("userId"));
										// Each returned row is written separately, so several rows
										// mean several database writes before the single success
										// toast.
										dbHelper.db.saveOrUpdate(schedule);
									}
									showToastText("日程保存成功!", InfoScheduleActivity.this);
								}
							} else {
								// Any flag other than "1" shows the server's "error" text. If that
								// key is missing, getString throws into the catch.
								showToastText(json.getString("error"));
							}
						} catch (Exception e) {
							showToastText(e.getMessage());
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);
					}

				});
	}
}
