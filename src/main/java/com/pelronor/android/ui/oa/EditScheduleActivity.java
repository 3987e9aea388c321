/*
 * Creates or edits a calendar schedule entry and posts it to a server. onCreate fills the form in
 * one of two ways: from a Schedule passed in the intent in update mode, or from the selected day
 * plus the current time. The real form state lives in view tags rather than in visible text. The
 * begin and end rows carry "yyyy-MM-dd HH:mm" strings, the type switch carries "0" or "1", and the
 * remind label carries comma-separated option indices. The title bar's right button asks for
 * confirmation, then calls saveSchedule, which sends these values and writes each schedule in the
 * server's bodyList into the local database.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Schedule;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.NoteText;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.timePicker.ScreenInfo;
import com.pelronor.android.ui.timePicker.WheelMain;
import com.pelronor.android.util.DateUtil;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditScheduleActivity extends BaseActivity{

	private NoteText noteText = null;
	private RelativeLayout beginLL = null;
	private RelativeLayout endLL = null;
	private TextView beginTv = null;
	private TextView endTv = null;
	private WheelMain wheelMain;
	/**
	 * Day from the intent. It is joined with " HH:mm" into the begin and end tags, which are later
	 * parsed with dateFormat, so it must be in yyyy-MM-dd form.
	 */
	private String editDate = null;
	/**
	 * Minute-precision pattern shared by the tags, the pickers' input parsing and the update-mode
	 * reformatting.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private TextView remindTv = null;
	private LinearLayout schedule_type_ll = null;
	private LinearLayout schedule_type = null;
	private LinearLayout schedule_type_repeat_ll = null;
	private TextView schedule_type_01 = null;
	private TextView schedule_type_02 = null;
	private TextView es_remind_repeat = null;
	private RadioButton normalRadio = null;
	private RadioButton importantRadio = null;
	/**
	 * Maps a remind option index 0 to 6 to its label. The order must match the policyRLs and
	 * policyCbs arrays in openRemindDialog, because a checked box's array index is used as the
	 * key.
	 */
	private final Map<Integer,String> policyMap = new HashMap<Integer, String>();
	/**
	 * Maps a repeat row index 0 to 2 to the label shown in es_remind_repeat.
	 */
	private final Map<Integer,String> repeatMap = new HashMap<Integer, String>();
	private ScrollView sv = null;
	/**
	 * When true, saveSchedule sends the passed schedule's sid as rc0100 instead of an empty
	 * string.
	 */
	private boolean isUpdate = false;
	/**
	 * Set only in update mode; otherwise it stays null.
	 */
	private Schedule schedule = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editDate = getIntent().getStringExtra("selectedDate");
		policyMap.put(0, "正点");
		policyMap.put(1, "5分钟前");
		policyMap.put(2, "10分钟前");
		policyMap.put(3, "30分钟前");
		policyMap.put(4, "1小时前");
		policyMap.put(5, "1天前");
		policyMap.put(6, "3天前");
		repeatMap.put(0, "按月");
		repeatMap.put(1, "按周");
		repeatMap.put(2, "按天");
		// These views are used right after super.onCreate, so they must already be bound by then.
		// The empty tag means no remind option is selected yet.
		remindTv.setTag("");
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		if(isUpdate){
			schedule = (Schedule) getIntent().getSerializableExtra("schedule");
			noteText.setText(schedule.getContent());
			try {
				// dateFormat.parse reads only what the pattern needs and ignores trailing text. A
				// stored time ending in 09:05:00 therefore yields 09:05, giving the
				// minute-precision string the tags require. On a parse failure the exception is
				// only printed and the tags stay unset.
				beginTv.setText("开始时间：" + DateUtil.datetimeToString(dateFormat.parse(schedule.getStartDate()), "yyyy-MM-dd HH:mm"));
				endTv.setText("结束时间：" + DateUtil.datetimeToString(dateFormat.parse(schedule.getEndDate()), "yyyy-MM-dd HH:mm"));
				beginLL.setTag(DateUtil.datetimeToString(dateFormat.parse(schedule.getStartDate()), "yyyy-MM-dd HH:mm"));
				endLL.setTag(DateUtil.datetimeToString(dateFormat.parse(schedule.getEndDate()), "yyyy-MM-dd HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// "0" selects normal; any other value, null included, selects important.
			if("0".equals(schedule.getImportant())){
				normalRadio.setChecked(true);
			}else{
				importantRadio.setChecked(true);
			}
			// "0" gives the one-off layout: end row shown, repeat row hidden, tag "0". Any other
			// value gives the repeating layout with the end row hidden. This duplicates the toggle
			// in initListener, so the two must be changed together.
			if("0".equals(schedule.getRemind())){
				schedule_type.setBackgroundResource(R.drawable.button_switch_right);
				schedule_type_02.setTextColor(getResources().getColor(R.color.col_blue_color));
				schedule_type_01.setTextColor(getResources().getColor(R.color.col_black));
				schedule_type_repeat_ll.setVisibility(View.GONE);
				schedule_type.setTag("0");
				endLL.setVisibility(View.VISIBLE);
			}else{
				schedule_type.setBackgroundResource(R.drawable.button_switch_left);
				schedule_type_01.setTextColor(getResources().getColor(R.color.col_blue_color));
				schedule_type_02.setTextColor(getResources().getColor(R.color.col_black));
				schedule_type_repeat_ll.setVisibility(View.VISIBLE);
				schedule_type.setTag("1");
				endLL.setVisibility(View.GONE);
			}
		}else{
			// New schedule: begin and end start at the same minute of the selected day. Because
			// the pickers reject begin >= end, with both at 09:05 a begin of 09:30 is refused
			// until the end is moved later first.
			Calendar calendar = Calendar.getInstance();
			Calendar currToday = Calendar.getInstance();
			currToday.setTimeInMillis(System.currentTimeMillis());
			String currHour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
			String currMin = String.format("%02d", calendar.get(Calendar.MINUTE));
			// Hour and minute are zero-padded, as the pickers and saveSchedule read this tag back
			// as a "yyyy-MM-dd HH:mm" string.
			beginLL.setTag(editDate + " " + currHour + ":" + currMin);
			endLL.setTag(editDate + " " + currHour + ":" + currMin);
			beginTv.setText("开始时间：" + editDate + " " + currHour + ":" + currMin);
			endTv.setText("结束时间：" + editDate + " " + currHour + ":" + currMin);
			// The type starts as one-off; the switch background is left as the layout defines it.
			schedule_type.setTag("0");
		}
	}

	@Override
	protected Activity initialize() {
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.editschedule);
		setCustomTitleBar(R.drawable.tb_button_back_select, "",
				0, "任务编辑", R.drawable.tb_button_home_select, "");
		return this;
	}

	@Override
	protected void findViews() {
		noteText = (NoteText) findViewById(R.id.es_edit_text);
		beginLL = (RelativeLayout) findViewById(R.id.es_begin_left);
		endLL = (RelativeLayout) findViewById(R.id.es_end_left);
		beginTv = (TextView) findViewById(R.id.es_begin_text);
		endTv = (TextView) findViewById(R.id.es_end_text);
		remindTv = (TextView) findViewById(R.id.es_remind_policy);
		schedule_type_ll = (LinearLayout) findViewById(R.id.schedule_type_ll);
		schedule_type = (LinearLayout) findViewById(R.id.schedule_type);
		schedule_type_repeat_ll = (LinearLayout) findViewById(R.id.schedule_type_repeat_ll);
		schedule_type_01 = (TextView) findViewById(R.id.schedule_type_01);
		schedule_type_02 = (TextView) findViewById(R.id.schedule_type_02);
		es_remind_repeat = (TextView) findViewById(R.id.es_remind_repeat);
		normalRadio = (RadioButton) findViewById(R.id.es_important_01);
		importantRadio = (RadioButton) findViewById(R.id.es_important_02);
		sv = (ScrollView) findViewById(R.id.es_scrollview);
	}
	
	/**
	 * 保存日程
	 */
	private void saveSchedule(){
		// Every value comes from view tags or check state, not from the displayed text, except the
		// note content.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("rc0108", getIntent().getStringExtra("userId"));//rc0108
		// Empty for a new schedule; in update mode it is the sid of the schedule from the intent.
		params.addQueryStringParameter("rc0100", (isUpdate ? schedule.getSid() : ""));//rc0100
		params.addQueryStringParameter("rc0101", getIntent().getStringExtra("userId"));//rc0101
		// Tags hold minutes only, so ":00" adds seconds; "... 09:05" is sent as "... 09:05:00".
		// The end is sent even for repeating schedules, whose end row is hidden.
		params.addQueryStringParameter("rc0102", beginLL.getTag().toString() + ":00");//rc0102
		params.addQueryStringParameter("rc0111", endLL.getTag().toString() + ":00");//rc0111
		params.addQueryStringParameter("rc0103", noteText.getText().toString());//rc0103
		params.addQueryStringParameter("rc0105", "0");//rc0105
		// A checked normal radio sends "0", otherwise "1", the same coding onCreate reads back.
		params.addQueryStringParameter("rc0106", (normalRadio.isChecked() ? "0" : "1"));//rc0106
		// "0" for one-off or "1" for repeating, as set by onCreate or the type switch.
		params.addQueryStringParameter("rc0112", schedule_type.getTag().toString());//rc0112
		params.addQueryStringParameter("rc0113", "1");//rc0113
		HttpService.getInstance(This).doPost("saveSchedule", params, new RequestCallBack<String>() {

			@Override
			public LoadingParams onStart() {
				// The loading text shows while the request runs, and the user may cancel it.
				LoadingParams load = new LoadingParams();
				load.setText("正在保存日程,请稍候...");
				load.setCancelable(true);
				return load;
			}

			@Override
			public void onLoading(long total, long current) {

			}

			@Override
			public void onSuccess(String result) {
				try{
					// Expects a JSON array whose first object has a flag. On "1" its "result"
					// field is itself a JSON string that must be parsed a second time.
					JSONObject json = new JSONArray(result).getJSONObject(0);
					String flag = json.getString("flag");
					if("1".equals(flag)){
						JSONObject wsJo = new JSONObject(json.getString("result"));
						// If bodyList is absent, JSON null or the text "null", nothing is stored
						// and no success toast appears.
						if(wsJo.getJSONObject("body").has("bodyList") && wsJo.getJSONObject("body").get("bodyList") != null && !"null".equals(wsJo.getJSONObject("body").get("bodyList").toString())){
							JSONArray wsBody = wsJo.getJSONObject("body").getJSONArray("bodyList");
							for(int i = 0;i < wsBody.length();i++){
								// This local shadows the field. Each row gets a fresh object, and
								// keys missing from the row leave that property unset.
								Schedule schedule = new Schedule();
								JSONObject jo = wsBody.getJSONObject(i);
								if(jo.has("rc0100")){
									schedule.setSid(jo.getString("rc0100"));//sid 主键id
								}
								if(jo.has("rc0109")){
									schedule.setTitle(jo.getString("rc0109"));//title 日程标题
								}
								if(jo.has("rc0103")){
									schedule.setContent(jo.getString("rc0103"));//content 日程内容
								}
								if(jo.has("rc0110")){
									schedule.setCreateDate(jo.getString("rc0110"));//createDate 日程创建时间
								}
								if(jo.has("rc0102")){
									schedule.setStartDate(jo.getString("rc0102"));//startDate 日程开始时间
								}
								if(jo.has("rc0111")){
									schedule.setEndDate(jo.getString("rc0111"));//endDate 日程结束时间
								}
								if(jo.has("rc0112")){
									schedule.setRemind(jo.getString("rc0112"));//remind 1为周期性任务 0为一次性任务
								}
								if(jo.has("rc0106")){
									schedule.setImportant(jo.getString("rc0106"));//important（0/1）
								}
								// The owner comes from the intent, not from the response.
								schedule.setUserId(getIntent().getStringExtra("userId"));
								dbHelper.db.saveOrUpdate(schedule);
							}
							showToastText("日程保存成功!",EditScheduleActivity.this);
						}
					}else{
						showToastText(json.getString("error"));
					}
				}catch(Exception e){
					showToastText(e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				// Transport failures show the message the HTTP layer supplies.
				showToastText(msg);
			}
		});
	}

	@Override
	protected void initListener() {
		// 任务类型切换事件
		schedule_type_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current mode is read from the background drawable. If it matches
				// button_switch_right (one-off), the tap switches to repeating; otherwise it
				// switches back to one-off.
				if (schedule_type.getBackground().getConstantState()
						.equals(getResources().getDrawable(R.drawable.button_switch_right).getConstantState())) {
					schedule_type.setBackgroundResource(R.drawable.button_switch_left);
					schedule_type_01.setTextColor(getResources().getColor(R.color.col_blue_color));
					schedule_type_02.setTextColor(getResources().getColor(R.color.col_black));
					schedule_type_repeat_ll.setVisibility(View.VISIBLE);
					schedule_type.setTag("1");
					endLL.setVisibility(View.GONE);
				} else {
					schedule_type.setBackgroundResource(R.drawable.button_switch_right);
					schedule_type_02.setTextColor(getResources().getColor(R.color.col_blue_color));
					schedule_type_01.setTextColor(getResources().getColor(R.color.col_black));
					schedule_type_repeat_ll.setVisibility(View.GONE);
					schedule_type.setTag("0");
					endLL.setVisibility(View.VISIBLE);
					// Makes sure the end row has a time when it becomes visible, by copying the
					// begin tag.
					if(endLL.getTag() == null){
						endLL.setTag(beginLL.getTag());
					}
				}
			}
		});
		
		
		// saveSchedule runs only from this dialog's positive button; the negative button just
		// closes it.
		rightBarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final YHAlertDialog alert = new YHAlertDialog(EditScheduleActivity.this);
				alert.setTitle("提示");
				alert.setMessage("确定保存该日程吗？");
				alert.setPositiveButton("保存", new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						saveSchedule();//保存日程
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
		
		beginLL.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				//弹窗选择时间
				final View timepickerview = LayoutInflater.from(EditScheduleActivity.this).inflate(R.layout.yh_timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(EditScheduleActivity.this);
				// A new WheelMain replaces the field on each open, and the OK callback reads the
				// field, so it uses the picker of the most recently opened dialog.
				wheelMain = new WheelMain(timepickerview, true);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				// v is beginLL, whose tag holds "yyyy-MM-dd HH:mm". If parsing fails, the calendar
				// keeps the current time.
				String startDate = v.getTag().toString();
				try {
					calendar.setTime(dateFormat.parse(startDate));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based (January is 0) and is passed unchanged.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				wheelMain.initDateTimePicker(year, month, day, hour, min);
				new AlertDialog.Builder(EditScheduleActivity.this)
				.setTitle("选择任务开始时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String _beginDate = wheelMain.getTime();
						String _endDate = endLL.getTag().toString();
						Date beginDate = DateUtil.stringToDate(_beginDate, "yyyy-MM-dd HH:mm");
						Date endDate = DateUtil.stringToDate(_endDate, "yyyy-MM-dd HH:mm");
						// Equal times are refused too, so begin 10:00 with end 10:00 is rejected.
						// A rejected choice leaves both tag and text unchanged. The check uses the
						// end tag even while the end row is hidden.
						if(beginDate.compareTo(endDate) >= 0){
							showToastText("开始时间必需小于结束时间!");
						}else{
							beginTv.setText("开始时间：" + wheelMain.getTime());
							beginLL.setTag(wheelMain.getTime());
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
			}
		});
		
		endLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹窗选择时间
				final View timepickerview = LayoutInflater.from(EditScheduleActivity.this).inflate(R.layout.yh_timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(EditScheduleActivity.this);
				wheelMain = new WheelMain(timepickerview, true);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				// Same set-up as the begin picker, seeded from endLL's tag.
				String endDate = v.getTag().toString();
				try {
					calendar.setTime(dateFormat.parse(endDate));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				wheelMain.initDateTimePicker(year, month, day, hour, min);
				new AlertDialog.Builder(EditScheduleActivity.this)
				.setTitle("选择任务结束时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String _beginDate = beginLL.getTag().toString();
						String _endDate = wheelMain.getTime();
						Date beginDate = DateUtil.stringToDate(_beginDate, "yyyy-MM-dd HH:mm");
						Date endDate = DateUtil.stringToDate(_endDate, "yyyy-MM-dd HH:mm");
						// The end must be strictly after the begin; equal minutes are refused.
						if(beginDate.compareTo(endDate) >= 0){
							showToastText("结束时间必需大于开始时间");
						}else{
							endTv.setText("结束时间：" + wheelMain.getTime());
							endLL.setTag(wheelMain.getTime());
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
			}
		});
		
		remindTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openRemindDialog();//打开提醒设置框
			}
		});
		
		es_remind_repeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openRepeatDialog();//打开重复设置框
			}
		});
		
	}

	/**
	 * 显示提醒设置菜单框
	 */
	private void openRemindDialog() {
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup is focusable (last argument true), so it takes input while shown.
		final View menuView = inflater.inflate(R.layout.policy_dialog, null, true);

		final PopupWindow popupWindow = new PopupWindow(menuView,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		final Button btnOk = (Button) menuView.findViewById(R.id.policy_btnOk);
		final RelativeLayout[] policyRLs = new RelativeLayout[]{
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_01),//正点
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_02),//5分钟前
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_03),//10分钟前
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_04),//30分钟前
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_05),//1小时前
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_06),//1天前
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_07)//3天前
		};
		final CheckBox[] policyCbs = new CheckBox[]{
				(CheckBox) menuView.findViewById(R.id.policy_cb_01),//正点
				(CheckBox) menuView.findViewById(R.id.policy_cb_02),//5分钟前
				(CheckBox) menuView.findViewById(R.id.policy_cb_03),//10分钟前
				(CheckBox) menuView.findViewById(R.id.policy_cb_04),//30分钟前
				(CheckBox) menuView.findViewById(R.id.policy_cb_05),//1小时前
				(CheckBox) menuView.findViewById(R.id.policy_cb_06),//1天前
				(CheckBox) menuView.findViewById(R.id.policy_cb_07)//3天前
		};

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.PopupAnimation2);
		// 显示窗口 设置layout在PopupWindow中显示的位置
		popupWindow.showAtLocation((View) findViewById(R.id.Button_TitleBar_Right), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0 ,0);
		popupWindow.update();
		// Hides any soft keyboard while the popup is shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		//恢复上次保存的提醒选项
		String keys = (String) remindTv.getTag();
		// The tag holds indices with a trailing comma, such as "1,3,". split drops the trailing
		// empty string, giving "1" and "3", which re-check boxes 1 and 3. An empty tag checks
		// nothing.
		if(keys != null && keys.length() > 0){
			String[] keyArray = keys.split(",");
			for(int i = 0; i < keyArray.length; i++){
				// Each index must lie in 0 to 6, matching the seven check boxes.
				policyCbs[Integer.parseInt(keyArray[i])].setChecked(true);
			}
		}
		for(int i = 0; i < policyRLs.length; i++){
			final int k = i;
			policyRLs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap flips one box, then rebuilds both the label and the key tag from
					// all boxes. Tapping box 3 and then box 1 still yields key "1,3,". The text
					// loses its final comma, but the key keeps it, which the split above
					// tolerates.
					policyCbs[k].setChecked(!policyCbs[k].isChecked());
					final StringBuffer sb = new StringBuffer();
					final StringBuffer key = new StringBuffer();
					for(int i = 0; i < policyCbs.length; i++){
						if(policyCbs[i].isChecked()){
							key.append(i).append(",");
							sb.append(policyMap.get(i)).append(",");
						}
					}
					String str = sb.toString();
					// With no box checked, both text and tag become empty.
					if(str.length() > 0){
						// 去掉末尾的逗号
						str = str.substring(0, str.length()-1);
					}
					remindTv.setText(str);
					remindTv.setTag(key.toString());
				}
			});
		}

		// 监听触屏事件事件
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touch on the popup root: an ACTION_UP above pop_layout's top, in the transparent
				// strip, dismisses it. Returning true consumes every touch that reaches the root.
				int height = menuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();// 点击窗口外消失窗口
					}
				}
				return true;
			}
		});

		// Choices are already stored on each tap, so OK only closes the popup.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();// 点击确定关闭窗口
			}
		});
	}

	/**
	 * 显示重复设置菜单框
	 */
	private void openRepeatDialog() {
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View menuView = inflater.inflate(R.layout.repeat_dialog, null, true);

		final PopupWindow popupWindow = new PopupWindow(menuView,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		// Row index k maps through repeatMap to the label that is shown.
		final RelativeLayout[] policyRLs = new RelativeLayout[]{
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_01),//按月
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_02),//按周
				(RelativeLayout) menuView.findViewById(R.id.policy_rl_03)//按天
		};
		@SuppressWarnings("unused")
		final CheckBox[] boxs = new CheckBox[]{
				(CheckBox) menuView.findViewById(R.id.policy_cb_01),//按月
				(CheckBox) menuView.findViewById(R.id.policy_cb_02),//按周
				(CheckBox) menuView.findViewById(R.id.policy_cb_03)//按天
		};

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.PopupAnimation2);
		// 显示窗口 设置layout在PopupWindow中显示的位置
		popupWindow.showAtLocation((View) findViewById(R.id.Button_TitleBar_Right), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0 ,0);
		popupWindow.update();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// A tap closes the popup and stores the choice only as es_remind_repeat's text; the check
		// boxes are left as they are.
		for(int i = 0; i < policyRLs.length; i++){
			final int k = i;
			policyRLs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();// 选择后关闭窗口
					es_remind_repeat.setText(repeatMap.get(k));
				}
			});
		}

		// 监听触屏事件事件
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Same outside-tap rule as the remind popup: an ACTION_UP above pop_layout's top
				// dismisses it, and all touches are consumed.
				int height = menuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();// 点击窗口外消失窗口
					}
				}
				return true;
			}
		});
	}

}
