/*
 * Shows a month calendar of the user's schedules and lists the entries for the selected day. The
 * user id comes from the launching intent. Each cell's entries are read from the local database
 * and cached in calendar_Datesource, keyed by "yyyy-MM-dd". updateCalendar repaints the 42 cells
 * from calStartDate and fills the list for the selected day. Month buttons, swipes and cell taps
 * change calSelected and calStartDate and then call it again. Syncing and deleting post to
 * HttpService, update the local database, then rebuild the calendar the same way.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.calendar.DateWidgetDayCell;
import com.pelronor.android.calendar.DateWidgetDayHeader;
import com.pelronor.android.calendar.DayStyle;
import com.pelronor.android.db.Schedule;
import com.pelronor.android.db.ScheduleSyncNumber;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.DateUtil;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding the calendar grid, the selected-day header and the schedule list. The hasPage
 * flag decides whether the next updateCalendar reloads entries from the database or reuses the
 * calendar_Datesource cache.
 */
public class ScheduleActivity extends BaseActivity {

	/**
	 * First date in the top-left cell of the grid, always a Monday on or before the 1st of the
	 * shown month. It is static and shared, and updateCalendar and the month listeners move it in
	 * place.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	/**
	 * Colours loaded from resources in onCreate. They are public static so they can be read
	 * without an instance of this activity.
	 */
	public static int Calendar_WeekBgColor = 0;

	public static int Calendar_DayBgColor = 0;

	public static int isHoliday_BgColor = 0;

	public static int unPresentMonth_FontColor = 0;

	public static int isPresentMonth_FontColor = 0;

	public static int isToday_BgColor = 0;

	public static int special_Reminder = 0;

	public static int common_Reminder = 0;

	public static int Calendar_WeekFontColor = 0;

	public static int recordremindtext_color = 0;

	private LinearLayout layContent = null;

	/**
	 * All 42 day cells in row order (6 rows of 7). updateCalendar pairs index i with calStartDate
	 * plus i days.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	private Calendar calToday = Calendar.getInstance();
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Selected day. A time of 0 ms means no selection; the month buttons set it to 0. Its initial
	 * value is the current moment, so today starts selected.
	 */
	private Calendar calSelected = Calendar.getInstance();

	/**
	 * Zero-based month (0 to 11) and year of the shown month, kept in step with calStartDate by
	 * UpdateStartDateForMonth and the month listeners.
	 */
	private int iMonthViewCurrentMonth = 0;

	private int iMonthViewCurrentYear = 0;

	private int iFirstDayOfWeek = Calendar.MONDAY;
	
	private int Calendar_Width = 0;

	private int Cell_Width = 0;
	
	/**
	 * When true, the next updateCalendar queries the database for every cell. When false it only
	 * reads the calendar_Datesource cache; a cell tap sets false so a tap reuses what the month
	 * load found.
	 */
	private boolean hasPage = false;

	TextView Top_Date = null;
	Button btn_pre_month = null;
	Button btn_next_month = null;
	LinearLayout mainLayout = null;
	LinearLayout arrange_layout = null;
	private ListView scheduleLv = null;
	private TextView dateText = null;
	private ListViewAdapter adapter = null;
	
	ArrayList<String> Calendar_Source = null;
	Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>();
	/**
	 * Cache from a "yyyy-MM-dd" day to that day's schedules. Only days with at least one entry are
	 * stored, so containsKey means the day has records.
	 */
	Hashtable<String, List<Schedule>> calendar_Datesource = new Hashtable<String, List<Schedule>>();

	Boolean[] flag = null;

	/**
	 * Grid range built by GetStartDate and GetEndDate: the first cell and that date plus 41 days,
	 * the last of the 42 cells.
	 */
	Calendar startDate = null;

	Calendar endDate = null;



	int dayvalue = -1;
	private float DownX = 0;
	private float UpX = 0;
	
	private Dialog dialog = null;
	
	/**
	 * Unsynced-count record loaded by UpdateNum. It stays null until that task finishes, and
	 * syncSchedule only updates the badge when it is set.
	 */
	private ScheduleSyncNumber syncNumber = null;

	@Override
	protected Activity initialize() {
		// The custom title feature must be requested before setContentView. The right bar button
		// gets the refresh icon that initListener wires to the sync prompt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.schedule, null);
		setContentView(mainLayout);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "我的日程", R.drawable.weather_refresh, "");
		return this;
	}

	@Override
	protected void findViews() {
		Top_Date = (TextView) findViewById(R.id.Top_Date);
		btn_pre_month = (Button) findViewById(R.id.btn_pre_month);
		btn_next_month = (Button) findViewById(R.id.btn_next_month);
	}

	@Override
	protected void initListener() {
		btn_pre_month.setOnClickListener(new Pre_MonthOnClickListener());
		btn_next_month.setOnClickListener(new Next_MonthOnClickListener());
		
		// The refresh button asks for confirmation ("sync schedules to the client?") and only runs
		// syncSchedule on the positive button.
		rightBarButton.setOnClickListener(new OnClickListener() {
			YHAlertDialog alert = null;
			@Override
			public void onClick(View v) {
				alert = new YHAlertDialog(ScheduleActivity.this);
				alert.setTitle("提示");
				alert.setMessage("是否同步日程到客户端吗？");
				alert.setPositiveButton("是", new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						syncSchedule();
					}
				});
				alert.setNegativeButton("否", new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		// The calendar is only built when a non-empty userId extra is present. Without it
		// MainActivity is started instead.
		if(getIntent().hasExtra("userId") && getIntent().getStringExtra("userId")!=null && !"".equals(getIntent().getStringExtra("userId"))){
			
			// Loads the unsynced count in the background to drive the badge on the right bar
			// button.
			new UpdateNum().execute(getIntent().getStringExtra("userId"));
			
			calendar_Datesource.clear();
			
			hasPage = true;
			 //取得屏幕对象   
		    WindowManager windowManager = getWindowManager();
		    Display display = windowManager.getDefaultDisplay();
		    //屏幕宽度   
		    int screenWidth = display.getWidth();
			Calendar_Width = screenWidth;
			// One seventh of the screen plus one pixel, so seven cells cover at least the full
			// width. For example, 720 px gives 103 per cell and 721 px in total.
			Cell_Width = (Calendar_Width / 7) + 1;
			calStartDate = getCalendarStartDate();
			// Order matters: days, dateText and scheduleLv must exist before updateCalendar, which
			// fills the cells and writes the header and list.
			View dateView = generateCalendarMain();
			mainLayout.addView(dateView);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			mainLayout.addView(getShowSelectedDate(), params);
			scheduleLv = getListView();
			mainLayout.addView(scheduleLv);
			DateWidgetDayCell daySelected = updateCalendar();
			if (daySelected != null) {
				daySelected.requestFocus();
			}
			android.widget.LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
			ScrollView view = new ScrollView(this);
			arrange_layout = createLayout(LinearLayout.VERTICAL);
			arrange_layout.setPadding(5, 2, 0, 0);
			// startDate and endDate span the 42 cells of the current month's grid, using the same
			// Monday rule as calStartDate.
			startDate=GetStartDate();
			calToday=GetTodayDate();
			endDate=GetEndDate(startDate);
			view.addView(arrange_layout, scrollParams);
			mainLayout.addView(view);
			//开始加载文件，并对日期进行监听
			new Thread() {
			public void run() {
			int day = GetNumFromDate(calToday,startDate);
			if (calendar_Hashtable != null
			&& calendar_Hashtable.containsKey(day)) {
						dayvalue = calendar_Hashtable.get(day);
					}
				};
			}.start();
	        Calendar_WeekBgColor = getResources().getColor(R.color.Calendar_WeekBgColor);

	        Calendar_DayBgColor = getResources().getColor(R.color.Calendar_DayBgColor);

	        isHoliday_BgColor = getResources().getColor(R.color.isHoliday_BgColor);

	        unPresentMonth_FontColor = getResources().getColor(R.color.unPresentMonth_FontColor);

	        isPresentMonth_FontColor = getResources().getColor(R.color.isPresentMonth_FontColor);

	        isToday_BgColor = getResources().getColor(R.color.isToday_BgColor);

	        special_Reminder = getResources().getColor(R.color.specialReminder);

	        common_Reminder = getResources().getColor(R.color.commonReminder);

	        Calendar_WeekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor);

	        recordremindtext_color = getResources().getColor(R.color.recordremindtext_color);
	        
	        // Turns a horizontal drag on the grid into month paging. On release, a move of more
	        // than 30 px to the right clicks the previous-month button and one of more than 30 px
	        // to the left clicks the next-month button. Returning true consumes every touch on the
	        // grid.
	        dateView.setOnTouchListener(new OnTouchListener(){
	        	
	        	public boolean onTouch(View v, MotionEvent event) {
	        		switch(event.getAction()){
	        			case MotionEvent.ACTION_DOWN:
	        				DownX= event.getX();
	        			case MotionEvent.ACTION_UP:
	        				UpX=event.getX();
	        				// 向右滑动显示上个月，向左滑动显示下个月
	        				if(UpX - DownX>30){
	        					btn_pre_month.performClick();
	        				}
	        				if(DownX - UpX>30){
	        					btn_next_month.performClick();
	        				}
	        				break;
	        			default:
	        				break;
	        			}
	        			return true;
				 		
	        	}

	        });
		}else{
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds the schedule list with a white divider, no fading edges and the scrolling cache
	 * turned off, filling the remaining space.
	 */
	private ListView getListView(){
		ListView lv = new ListView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lv.setLayoutParams(params);
		lv.setScrollingCacheEnabled(false);
		lv.setDivider(getResources().getDrawable(R.color.col_white));
		lv.setFadingEdgeLength(0);
		return lv;
	}
	
	/**
	 * Builds the selected-day header row. Its add icon opens EditScheduleActivity for the selected
	 * day in create mode.
	 */
	private View getShowSelectedDate(){
		LinearLayout rl = (LinearLayout)getLayoutInflater().inflate(R.layout.scheduledate, null);
		dateText = (TextView)rl.findViewById(R.id.sd_text);
		
		ImageView iv = (ImageView)rl.findViewById(R.id.sd_add);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScheduleActivity.this, EditScheduleActivity.class);
				// With no selection (time 0), the new schedule defaults to the 1st of the shown
				// month.
				if (calSelected.getTimeInMillis() == 0) calSelected.setTimeInMillis(new java.util.GregorianCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth, 1).getTimeInMillis());
				int iSelectedYear = calSelected.get(Calendar.YEAR);
				int iSelectedMonth = calSelected.get(Calendar.MONTH) + 1;
				int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);
				// Formats "yyyy-MM-dd" with zero padding. For example, month 3 and day 7 become
				// "03" and "07".
				intent.putExtra("selectedDate", iSelectedYear + "-" + (iSelectedMonth < 10 ? "0" + iSelectedMonth : iSelectedMonth) + "-" + (iSelectedDay < 10 ? "0" + iSelectedDay : iSelectedDay));
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("isUpdate", false);
				startActivity(intent);
			}
		});
		return rl;
	}
	
	/**
	 * Asks the server for the user's schedules ("querySchedule", with the user id as rc0108). Each
	 * returned item is stored locally with saveOrUpdate. The calendar then reloads from the
	 * database and the unsynced badge is lowered by the number of items received.
	 */
	private void syncSchedule(){
		//询问后台
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("rc0108", getIntent().getStringExtra("userId"));
		HttpService.getInstance(This).doPost("querySchedule", params, new RequestCallBack<String>(){
			
			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setText("正在同步日程...");
				load.setCancelable(true);
				return load;
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onSuccess(String result) {
				try {
					// The response is a JSON array whose first object carries flag. Only flag "1"
					// has a "result" string, which holds a further JSON document with
					// body.bodyList.
					JSONObject json = new JSONArray(result).getJSONObject(0);
					String flag = json.getString("flag");
					if ("1".equals(flag)) {
						// 正常情况
						JSONObject wsJo = new JSONObject(json.getString("result"));

						JSONArray wsBody = null;
						// bodyList can be missing, JSON null or the text "null". Each of these is
						// treated as zero items.
						if (wsJo.getJSONObject("body").has("bodyList") && wsJo.getJSONObject("body").get("bodyList") != null && !"null".equals(wsJo.getJSONObject("body").get("bodyList").toString())) {
							wsBody = wsJo.getJSONObject("body").getJSONArray("bodyList");
						}
						if(wsBody!=null){
							for(int i=0;i<wsBody.length();i++){
								Schedule schedule = new Schedule();
								JSONObject jo = wsBody.getJSONObject(i);
								// Copies each known server field into the Schedule only when
								// present. Absent keys leave the Schedule's defaults.
								if(jo.has("rc0100")){
									schedule.setSid(jo.getString("rc0100"));
								}
								if(jo.has("rc0109")){
									schedule.setTitle(jo.getString("rc0109"));
								}
								if(jo.has("rc0103")){
									schedule.setContent(jo.getString("rc0103"));
								}
								if(jo.has("rc0110")){
									schedule.setCreateDate(jo.getString("rc0110"));
								}
								if(jo.has("rc0102")){
									schedule.setStartDate(jo.getString("rc0102"));
								}
								if(jo.has("rc0111")){
									schedule.setEndDate(jo.getString("rc0111"));
								}
								if(jo.has("rc0112")){
									schedule.setRemind(jo.getString("rc0112"));
								}
								if(jo.has("rc0106")){
									schedule.setImportant(jo.getString("rc0106"));
								}
								if(jo.has("rc0105")){
									schedule.setFinished(jo.getString("rc0105"));
								}
								schedule.setUserId(getIntent().getStringExtra("userId"));
								dbHelper.db.saveOrUpdate(schedule);
							}
							// hasPage true makes updateCalendar read the newly saved rows from the
							// database.
							hasPage = true;
							updateCalendar();
							showToastText("成功同步 " + wsBody.length() + " 条日程");
							//更新红点的显示状态
							if(syncNumber!=null){
								// Badge arithmetic: with a stored count of 5 and 3 items synced,
								// the badge shows 2. With 5 synced, the badge is hidden. The
								// stored count is saved as the plain difference.
								if(syncNumber.getNum() - wsBody.length()<=0){
									setRightNumVisible(View.GONE);
								}else{
									setRightNum(String.valueOf(syncNumber.getNum() - wsBody.length()));
								}
								syncNumber.setNum(syncNumber.getNum() - wsBody.length());
								dbHelper.db.saveOrUpdate(syncNumber);
							}
						}else{
							showToastText("成功同步0条日程");
						}
					} else {
						showToastText(json.getString("error"));
					}
				} catch (Exception e) {
					showToastText(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				showToastText(msg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same check as in onCreate, so the calendar is only updated when its views were built.
		// On failure this activity finishes after opening IndexActivity.
		if (getIntent().hasExtra("userId") && getIntent().getStringExtra("userId")!=null && !"".equals(getIntent().getStringExtra("userId"))) {
			//允许查找
			hasPage = true;
			// Clears the cache so entries changed in the edit or detail screens are read again
			// from the database.
			calendar_Datesource.clear();
			updateCalendar();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, IndexActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds "year/month/day" without zero padding. For example, a MONTH field of 2 and day 7 give
	 * ".../3/7".
	 */
	protected String GetDateShortString(Calendar date) {
		String returnString = date.get(Calendar.YEAR) + ("/");

		returnString = returnString + (date.get(Calendar.MONTH) + 1) + ("/");

		return returnString + date.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 计算两个日期之间相差的天数
	 */
	private int GetNumFromDate(Calendar now, Calendar returnDate) {
		// Works on clones so the callers' calendars keep their time of day.
		Calendar cNow = (Calendar) now.clone();
		Calendar cReturnDate = (Calendar) returnDate.clone();
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		
		// 计算两个日期的差值
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		// Positive when returnDate is earlier than now. For example, now on the 10th and
		// returnDate on the 8th give 2.
		long intervalMs = todayMs - returnMs;
		return millisecondsToDays(intervalMs);
	}

	private int millisecondsToDays(long intervalMs) {

		// Divides by the number of milliseconds in a day, 86,400,000.
		return Math.round(intervalMs / (1000 * 86400));

	}

	private void setTimeToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Creates a LinearLayout of the given orientation that fills the width and wraps its height.
	 */
	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	/***
	 * 内容头部的内容的生成与加载
	 */
	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			 
			// One header per column, 35 px high. DayStyle.getWeekDay gives the weekday for column
			// iDay when weeks start on iFirstDayOfWeek.
			DateWidgetDayHeader day = new DateWidgetDayHeader(this, Cell_Width, 35);
			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay);
			layRow.addView(day);
		}
		return layRow;
	}

	/***
	 * 具体日期的加载
	 */
	private View generateCalendarMain() {
		// 内容
		layContent = createLayout(LinearLayout.VERTICAL);
		// Light grey background behind the grid.
		layContent.setBackgroundColor(Color.argb(235, 235, 235, 235));
		// 头部
		layContent.addView(generateCalendarHeader());
		// 内容体
		days.clear();
		// 共6行
		for (int iRow = 0; iRow < 6; iRow++) {
			layContent.addView(generateCalendarRow());
		}
		return layContent;
	}

	/***
	 * 生成一行日期格子
	 */
	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			// Cells are Cell_Width wide and 8 px shorter than that. Every cell shares
			// mOnDayCellClick.
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width,
					Cell_Width - 8);
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	/***
	 * 计算月视图的起始日期
	 */
	private Calendar getCalendarStartDate() {
		// Refreshes today. The month shown is the selected day's month, or the current month when
		// there is no selection (time 0).
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}
		UpdateStartDateForMonth();
		return calStartDate;
	}

	/***
	 * 日期的更新
	 */
	private void UpdateStartDateForMonth() {
		// Records the month before snapping to the 1st, then rewinds to the week's first day. For
		// example, if the 1st is a Wednesday (DAY_OF_WEEK 4) and weeks start on Monday, iDay = 4 -
		// 2 = 2 and the start moves back two days.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		UpdateCurrentMonthDisplay();
		// 星期一是2 ~星期日是1
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			// A Sunday 1st gives 1 - 2 = -1 and is mapped to 6, moving back to the previous
			// Monday.
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// Subtracting on DAY_OF_WEEK rolls over into the previous month like a date subtraction,
		// so the first row can start in the prior month.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/***
	 * 日期更新，需要加载是否有事件
	 */
	private DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell daySelected = null;
		boolean bIsSelection = false;
		if (calSelected.getTimeInMillis() != 0) {
			bIsSelection = true;
		}
		int iSelectedYear = calSelected.get(Calendar.YEAR);
		int iSelectedMonth = calSelected.get(Calendar.MONTH);
		int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			int iYear = calCalendar.get(Calendar.YEAR);
			int iMonth = calCalendar.get(Calendar.MONTH);
			int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell dayCell = days.get(i);
			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear)
				if (calToday.get(Calendar.MONTH) == iMonth)
					if (calToday.get(Calendar.DAY_OF_MONTH) == iDay)
						bToday = true;
			boolean bHoliday = false;
			// Weekends and January 1 are drawn as holidays.
			if ((iDayOfWeek == Calendar.SATURDAY)
					|| (iDayOfWeek == Calendar.SUNDAY))
				bHoliday = true;
			if ((iMonth == Calendar.JANUARY) && (iDay == 1))
				bHoliday = true;
			boolean bSelected = false;
			if (bIsSelection)
				if ((iSelectedDay == iDay) && (iSelectedMonth == iMonth)
						&& (iSelectedYear == iYear))
					bSelected = true;
			dayCell.setSelected(bSelected);
			boolean hasRecord = false;
			
			String date = DateUtil.datetimeToString(calCalendar.getTime(), "yyyy-MM-dd");
			
			//是否有该天的约会记录
			if(hasPage){
				WhereBuilder wb = new WhereBuilder();
				wb.append(new KeyValue("userId", getIntent().getStringExtra("userId")), "=", "and");
				// Matches any startDate containing the day's "yyyy-MM-dd" text, so stored dates
				// with a time part still match. With hasPage true this runs one query per cell, 42
				// per refresh.
				wb.append(new KeyValue("startDate", "%"+date+"%"),"like");
				try {
					List<Schedule> lsch = dbHelper.db.findAll(Schedule.class, wb);
					if(lsch.size()>0){
						System.out.println("date:"+date+"  size:"+lsch.size());
						calendar_Datesource.put(date, lsch);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(calendar_Datesource.containsKey(date)){
				hasRecord = true;
			}
			if(bSelected){
				daySelected = dayCell;
				// Both days are taken at midnight, so the difference is in whole days.
				int between = GetNumFromDate(calToday, calSelected);
				String relativeDay = "";
				if (between == 0) {
					relativeDay = "今天";
				} else if (between == 1) {
					relativeDay = "昨天";
				} else if (between == 2) {
					relativeDay = "前天";
				} else if (between > 2) {
					relativeDay = between + "天前";
				} else if (between == -1) {
					relativeDay = "明天";
				} else if (between == -2) {
					relativeDay = "后天";
				} else if (between < -2) {
					relativeDay = Math.abs(between) + "天后";
				}
				dateText.setText((iSelectedMonth + 1) + "月" + iSelectedDay + "日  " + relativeDay);
				if (adapter != null) {
					// Empties the list first, so a selected day without entries shows an empty
					// list instead of the previous day's items.
					adapter.removeAll();
				}
				if(calendar_Datesource.containsKey(date)){
					List<Schedule> lsch = calendar_Datesource.get(date);
					adapter = new ListViewAdapter(context,lsch);
					scheduleLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday,
					iMonthViewCurrentMonth, hasRecord);
			// The next cell is the next calendar day; month and year boundaries are handled by
			// Calendar.
			calCalendar.add(Calendar.DATE, 1);
		}
		layContent.invalidate();
		return daySelected;
	}

	/**
	 * A tap selects the cell's date and shows that day's cached entries. It then sets hasPage
	 * false so the following updateCalendar repaints selection and labels from the cache without
	 * querying the database again.
	 */
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		public void OnClick(DateWidgetDayCell item) {
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			GetNumFromDate(calSelected,startDate);
			
			String date = DateUtil.datetimeToString(item.getDate().getTime(), "yyyy-MM-dd");
			if (adapter != null) {
				adapter.removeAll();
			}
			if(calendar_Datesource.containsKey(date)){
				List<Schedule> lsch = calendar_Datesource.get(date);
				System.out.println(lsch.size());
				adapter = new ListViewAdapter(context,lsch);
				scheduleLv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			hasPage = false;
			item.setSelected(true);
			updateCalendar();
		}
	};

	/**
	 * Adapter over one day's schedules. Each row opens InfoScheduleActivity on click and offers
	 * deletion on long click.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private Context context = null;
		public List<Schedule> schedules = null;

		public ListViewAdapter(Context context, List<Schedule> schedules) {
			this.schedules = schedules;
			this.context = context;
		}

		@Override
		public int getCount() {
			return schedules.size();
		}

		@Override
		public Object getItem(int position) {
			return schedules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the activity's adapter field with a new empty adapter and installs it on the
		 * list, rather than clearing this instance's list.
		 */
		public void removeAll() {
			List<Schedule> ds = new ArrayList<Schedule>();
			adapter = new ListViewAdapter(context, ds);
			scheduleLv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		/**
		 * 重写getview
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A new row view is built on every call. The schedule is captured as final so both
			// listeners act on this row's entry.
			final Schedule schedule = schedules.get(position);
			ListViewItem listItem = new ListViewItem(context, schedule);
			listItem.setBackgroundResource(R.drawable.list_item_select);
			listItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ScheduleActivity.this, InfoScheduleActivity.class);
					intent.putExtra("userId", getIntent().getStringExtra("userId"));
					intent.putExtra("schedule", schedule);
					startActivity(intent);
				}
			});
			listItem.setOnLongClickListener(new OnLongClickListener() {
				YHAlertDialog alert = null;
				@Override
				public boolean onLongClick(View v) {
					alert = new YHAlertDialog(ScheduleActivity.this);
					alert.setTitle("提示");
					alert.setMessage("确定要删除该日程吗？");
					alert.setPositiveButton("确定", new OnClickListener(){
						public void onClick(View v) {
							alert.dismiss();
							// Deletion goes through the server first; the local row is removed
							// only when the server confirms.
							deleteSchedule(schedule);
						}
					});
					alert.setNegativeButton("返回", new OnClickListener(){
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					return true;
				}
			});
			return listItem;
		}

	}

	/**
	 * Row view for one schedule. It puts the schedule's content in the si_title view and its start
	 * time in si_date.
	 */
	public class ListViewItem extends LinearLayout {
		public ListViewItem(Context context, Schedule schedule) {
			super(context);
			
			View view = LayoutInflater.from(context).inflate(R.layout.schedule_item, this);
			TextView tv = (TextView)view.findViewById(R.id.si_title);
			TextView date = (TextView)view.findViewById(R.id.si_date);
			tv.setText(schedule.getContent());
			//格式化日期  
		    DateFormat dateFormat= new  SimpleDateFormat( "yyyy-MM-dd HH:mm" );  
		    try {
				// Parses startDate as "yyyy-MM-dd HH:mm" and formats it the same way. A parse
				// failure is swallowed and leaves the date view as inflated.
				date.setText(DateUtil.datetimeToString(dateFormat.parse(schedule.getStartDate()),"yyyy-MM-dd HH:mm"));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes "year年month月" for the month at calStartDate. At this point calStartDate is still
	 * inside the shown month because UpdateStartDateForMonth calls it before rewinding.
	 */
	private void UpdateCurrentMonthDisplay() {
		String date = calStartDate.get(Calendar.YEAR) + ("年")
				+ (calStartDate.get(Calendar.MONTH) + 1) + ("月");
		Top_Date.setText(date);
	}

	/**
	 * 左边一个月的事件
	 */
	class Pre_MonthOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears the selection so the grid shows no selected day after paging. Month 0 wraps
			// to 11 of the previous year.
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth--;
			if (iMonthViewCurrentMonth == -1) {
				iMonthViewCurrentMonth = 11;
				iMonthViewCurrentYear--;
			}
			// Day 1 is set before changing the month so a later day such as the 31st cannot roll
			// the date into another month.
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			calStartDate.set(Calendar.HOUR_OF_DAY, 0);
			calStartDate.set(Calendar.MINUTE, 0);
			calStartDate.set(Calendar.SECOND, 0);
			calStartDate.set(Calendar.MILLISECOND, 0);
			UpdateStartDateForMonth();
			// startDate tracks the new grid's first cell, and endDate is 41 days after it.
			startDate = (Calendar) calStartDate.clone();
            endDate=GetEndDate(startDate);
            
            //开始加载文件，并对日期进行监听
			new Thread() {
				public void run() {
					int day = GetNumFromDate(calToday,startDate);
					if (calendar_Hashtable != null
							&& calendar_Hashtable.containsKey(day)) {
						dayvalue = calendar_Hashtable.get(day);
					}
				};
			}.start();
			// Clears the cache and forces database reads for the new range.
			calendar_Datesource.clear();
			hasPage = true;
			updateCalendar();

		}
	}

	/*
	 * 右面一个月的事件
	 */
	class Next_MonthOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth++;
			// Month 11 wraps to 0 of the next year.
			if (iMonthViewCurrentMonth == 12) {
				iMonthViewCurrentMonth = 0;
				iMonthViewCurrentYear++;
			}
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			UpdateStartDateForMonth();
			startDate = (Calendar) calStartDate.clone();
			endDate=GetEndDate(startDate);
			//开始加载文件，并对日期进行监听
			new Thread() {
				public void run() {
					int day = 5;
					if (calendar_Hashtable != null
							&& calendar_Hashtable.containsKey(day)) {
						dayvalue = calendar_Hashtable.get(day);
					}
				};
			}.start();
			calendar_Datesource.clear();
			hasPage = true;
			updateCalendar();
		}
	}

	/**
	 * Today with the hour, minute and second set to zero, weeks starting Monday.
	 */
	public Calendar GetTodayDate() {
		Calendar cal_Today = Calendar.getInstance();
		cal_Today.set(Calendar.HOUR_OF_DAY, 0);
		cal_Today.set(Calendar.MINUTE, 0);
		cal_Today.set(Calendar.SECOND, 0);
		cal_Today.setFirstDayOfWeek(Calendar.MONDAY);
		return cal_Today;
	}

	/**
	 * Same rule as UpdateStartDateForMonth, for the current month: the Monday on or before the
	 * 1st.
	 */
	public Calendar GetStartDate() {
		Calendar cal_Now = Calendar.getInstance();
		cal_Now.set(Calendar.DATE, 1);
		cal_Now.set(Calendar.HOUR_OF_DAY, 0);
		cal_Now.set(Calendar.MINUTE, 0);
		cal_Now.set(Calendar.SECOND, 0);
		// 设置星期1为一周开始的第一天
		cal_Now.setFirstDayOfWeek(Calendar.MONDAY);
		// 获得当前日期是一个星期的第几天
		int iDay = cal_Now.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		if (iDay < 0) {
			iDay = 6;
		}
		cal_Now.add(Calendar.DAY_OF_WEEK, -iDay);
		return cal_Now;
	}

	public Calendar GetEndDate(Calendar startDate) {
		Calendar endDate = (Calendar) startDate.clone();
		// 41 days after the first cell is the date in the last of the 6 x 7 cells.
		endDate.add(Calendar.DATE, 41);
		return endDate;
	}
	
	/**
	 * Asks the server to delete the schedule (user id as rc0108, schedule id as rc0100). Only a
	 * flag "1" with head.response_code "1" deletes the local row and reloads the calendar from the
	 * database.
	 */
	public void deleteSchedule(final Schedule schedule){
		//询问后台
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("rc0108", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("rc0100", schedule.getSid());
		HttpService.getInstance(This).doPost("deleteSchedule", params, new RequestCallBack<String>(){
			
			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setText("正在删除日程,请稍候...");
				load.setCancelable(true);
				return load;
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONArray(result).getJSONObject(0);
					String flag = json.getString("flag");
					if ("1".equals(flag)) {
						// 正常情况
						JSONObject wsJo = new JSONObject(json.getString("result"));
						if(wsJo.has("head") && wsJo.getJSONObject("head")!=null && !"null".equals(wsJo.getJSONObject("head"))){
							JSONObject wsHeader = wsJo.getJSONObject("head");
							if(wsHeader.has("response_code") && "1".equals(wsHeader.getString("response_code"))){
								//删除成功
								showToastText("删除成功");
								dbHelper.db.delete(schedule);
								hasPage = true;
								calendar_Datesource.clear();
								updateCalendar();
							}else{
								// Shows the server's error_message when present, otherwise a
								// generic failure toast. If head is missing, nothing is shown.
								if(wsHeader.has("error_message")){
									showToastText(wsHeader.getString("error_message"));
								}else{
									showToastText("删除失败！");
								}
							}
						}
					}else {
						showToastText(json.getString("error"));
					}
				} catch (Exception e) {
					showToastText(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				showToastText(msg);
			}
		});
	}
	
	/**
	 * Loads the user's ScheduleSyncNumber off the UI thread behind a non-cancelable dialog. It
	 * stores the record in syncNumber and shows the badge only for a count above zero.
	 */
	private class UpdateNum extends AsyncTask<String, Void, ScheduleSyncNumber>{
		@Override
		protected void onPreExecute() {
			dialog = smallDialog("正在加载...", R.color.col_white);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		@Override
		protected ScheduleSyncNumber doInBackground(String... params) {
			String userId = params[0];
			try {
				WhereBuilder wb = new WhereBuilder();
				wb.append(new KeyValue("userId", userId), "=");
				// Assigns the shared field from the background thread, so syncSchedule sees it
				// only after this finishes.
				syncNumber = dbHelper.db.findFirst(ScheduleSyncNumber.class, wb);
				return syncNumber;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(ScheduleSyncNumber result) {
			dialog.dismiss();
			System.out.println("同步对象："+result);
			// A missing record or a count of 0 or less hides the badge.
			if(result!=null && result.getNum() > 0){
				setRightNumVisible(View.VISIBLE);
				setRightNum(String.valueOf(result.getNum()));
			}else{
				setRightNumVisible(View.GONE);
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}
	}
}
