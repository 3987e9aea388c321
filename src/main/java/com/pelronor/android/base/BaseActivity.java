/*
 * Base for the app's screens: onCreate stores the application context in a static field, sets up
 * Common, then calls initialize, findViews and initListener in that order. Both setContentView
 * overrides inject annotated views and fetch the database and bitmap helpers, so those helpers
 * stay null until a subclass sets its layout. Shared helpers cover popup toasts on the window of
 * the activity that initialize returns, a custom title bar whose lookups feed setRightNum and
 * setRightNumVisible, one private preferences file, PNG down-sampling, and a date picker that
 * writes into a view named by dialog arguments.
 */
package com.pelronor.android.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelronor.android.exception.CrashApplication;
import com.pelronor.android.service.BitmapHelper;
import com.pelronor.android.service.DataBaseHelper;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.Common;
import com.pelronor.android.util.DateUtil;
import com.pelronor.android.util.Utils;
import com.pelronor.xutils.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends Activity {

	public static final int WHITE_REQUESTCODE = 1; // 特征码为1
	public static final int BLACK_REQUESTCODE = 2; // 特征码为2

	protected Button leftBarButton = null;// 自定义标题栏左侧按钮
	protected Button rightBarButton = null;// 自定义标题栏右侧按钮
	protected Button rightBarButton1 = null;/** 自定义标题栏右侧1按钮 */
	private RelativeLayout rightBarNumRL = null;/** 自定义标题栏右侧通知数量最外层布局 */
	private TextView rightBarText = null;/** 自定义标题栏右侧通知数量显示控件 */
	protected TextView title = null;
	protected InputMethodManager imm = null;

	/**
	 * Set from initialize's return value; the one- and two-argument toast methods show their popup
	 * on this activity's window, so it must not be null.
	 */
	protected Activity This = null;
	protected DataBaseHelper dbHelper = null;
	/**
	 * Static, so all instances share it; the static isConnection and getAppVersionName read it and
	 * need some onCreate to have run first.
	 */
	protected static Context context = null;
	protected BitmapHelper bitmapHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = getApplicationContext();
		Common.getInstance(context);
		super.onCreate(savedInstanceState);

		This = initialize();
		CrashApplication.getInstance().addActivity(This);
		findViews();
		initListener();
		// Assigned after the three hooks, so imm is still null inside initialize, findViews and
		// initListener.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 初始化资源，子类必须实现该方法，并把this指针返回
	 * 
	 * @return 当前Activity的实例
	 */
	protected abstract Activity initialize();

	/**
	 * 查找view子类必须实现该方法，可使用@ViewInject注解注入View
	 */
	protected abstract void findViews();

	/**
	 * 设置事件监听器，子类必须实现该方法。
	 * <p>
	 * 标题栏事件比如返回按钮的监听实现在该方法内
	 */
	protected abstract void initListener();

	
	
	@Override
	public void setContentView(int layoutResID){
		super.setContentView(layoutResID);
		// Injection happens only here, so views marked for injection are filled in once the
		// subclass sets its layout, not during onCreate itself.
		ViewUtils.inject(this);
		dbHelper = DataBaseHelper.getInstance(this);
		bitmapHelper = BitmapHelper.getInstance(this);
	}
	
	protected String getProperties(String key){
		// Looks the key up in yh.properties through Utils, using the static application context.
		return Utils.readProperties(context, "yh.properties", key);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// 由于使用注解方式@ViewInject使用时必须在setContentView之后才能正常工作
		// 写这个方法看似有些多余，但是为了显示这个点。还是加上。
		ViewUtils.inject(this);
		// 初始化公共变量
		dbHelper = DataBaseHelper.getInstance(this);
		bitmapHelper = BitmapHelper.getInstance(this);
	}

	/**
	 * Finishes the activity about 1200 ms later. The task runs on the Timer's own thread, not the
	 * UI thread, and then ends that thread.
	 */
	protected void closeWinLater() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				BaseActivity.this.finish();
				timer.cancel();
			};
		}, new Date(System.currentTimeMillis() + 1200));
	}

	protected void showToastText(String text, Activity activity) {
		myToast(text, activity);
	}

	protected void showToastText(String text) {
		myToast(text);
	}
	
	protected void showToastText(String text, View view) {
		myToast(text, view);
	}
	/** 调用系统Toast显示功能 */
	protected void showAndroidToast(String text){
		Toast toast =Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		// Moves the system toast from its default position to the screen centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 以Toast方式显示文本内容.
	 * 
	 * @param msg
	 *            要显示的文字内容
	 */
	private void myToast(String msg) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.yh_toast, null, true);
		// The fourth argument makes the popup focusable; there is no timer, so it stays until
		// dismissed, for example by a tap on its own layout.
		final PopupWindow popupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		TextView tv = (TextView) layout.findViewById(R.id.toast_show_text);
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		tv.setText(msg);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Placed at the top centre of this activity's window, 70 pixels down from the top edge.
		popupWindow.showAtLocation(This.getWindow().getDecorView(),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
		popupWindow.update();
	}
	
	private void myToast(String msg, final Activity activity) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.yh_toast, null, true);
		final PopupWindow popupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		TextView tv = (TextView) layout.findViewById(R.id.toast_show_text);
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Any dismissal, including the tap on the layout, finishes the activity passed in, so that
		// screen closes once the message goes away.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				activity.finish();
			}
		});
		tv.setText(msg);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(This.getWindow().getDecorView(),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
		popupWindow.update();
	}
	
	private void myToast(String msg, View view){
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.yh_toast, null, true);
		final PopupWindow popupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv = (TextView)layout.findViewById(R.id.toast_show_text);
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		tv.setText(msg);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Unlike the other two variants, this one is anchored to the given view at the bottom
		// centre and does not call setOutsideTouchable.
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();
	}

	
	// 是否有可用网络
	public static boolean isConnection() {
		// In demo mode a connection is reported without asking the system; otherwise an active
		// network must exist and report itself available.
		if (!Common.getInstance().getIsDemo()) {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			return (info != null && info.isAvailable());
		} else {
			return true;
		}
	}

	protected final void setCustomTitleBar(int leftResId, String leftText,
			int centerBgResId, String centerText, int rightResId, String rightText) {
		// setFeatureInt only takes effect if the subclass requested FEATURE_CUSTOM_TITLE before
		// setting its content view.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.yh_titlebar);

		//加载通知布局
		rightBarButton1 = (Button)findViewById(R.id.Button_TitleBar_Right_1);
		// 检测控件是否为空
		if (null == leftBarButton || null == rightBarButton || null == title) {
			// This lookup runs only while one of the three main views is still null, so later
			// calls reuse the views found first; rightBarButton1 above is looked up on every call.
			// rightBarNumRL and rightBarText are assigned only here, so setRightNum and
			// setRightNumVisible need this method to have run first.
			leftBarButton = (Button) findViewById(R.id.Button_TitleBar_Left);
			rightBarButton = (Button) findViewById(R.id.Button_TitleBar_Right);
			rightBarNumRL = (RelativeLayout) findViewById(R.id.num_titleBar_right);
			rightBarText = (TextView) findViewById(R.id.text_num_titleBar_right);
			title = (TextView) findViewById(R.id.TextView_TitleBar_Title);
		}
		if (null != leftBarButton) {
			leftBarButton.setText(leftText);
			leftBarButton.setBackgroundResource(leftResId);
		}

		if (null != rightBarButton) {
			rightBarButton.setText(rightText);
			rightBarButton.setBackgroundResource(rightResId);
		}
		// Converts dp to pixels with rounding: 20 dp with no title text, otherwise 25 dp. At
		// density 1.5, 25 × 1.5 + 0.5 = 38 pixels; at 2.0, 20 × 2 + 0.5 = 40.5, truncated to 40.
		// An empty title leaves any earlier text in place.
		if (TextUtils.isEmpty(centerText)) {
			float scale = getResources().getDisplayMetrics().density;
			int pixels = (int) (20 * scale + 0.5f);
			if (null != title) {
				title.setHeight(pixels);
			}

		} else {
			float scale = getResources().getDisplayMetrics().density;
			int pixels = (int) (25 * scale + 0.5f);
			if (null != title) {
				title.setHeight(pixels);
				title.setText(centerText);
			}
		}
		if (null != title) {
			title.setBackgroundResource(centerBgResId);
		}

		if (null != leftBarButton) {
			// Replaces any click listener already on the left button, so it always finishes this
			// activity.
			leftBarButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/** 设置右侧通知的数量 */
	protected void setRightNum(String num){
		rightBarText.setText(num);
	}
	/** 设置是否展示通知的数量
	 *  RelativeLayout.GONE or RelativeLayout.VISIBLE
	 * */
	protected void setRightNumVisible(int visibility){
		rightBarNumRL.setVisibility(visibility);
	}
	
	/**
	 * Every preference method in this class uses this one private file; commit writes it
	 * synchronously before returning.
	 */
	public void setSharedPreferences(String key, String value) {
		SharedPreferences spf = getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	protected void setSharedPreferences(String key, boolean value) {
		SharedPreferences spf = getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected void setSharedPreferences(String key, int value) {
		SharedPreferences spf = getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	protected String getSharedPreferences(String key) {
		// Returns an empty string when the key is missing.
		return getSharedPreferences("com.pelronor.mobile.sharedpreferences",
				MODE_PRIVATE).getString(key, "");
	}

	protected String getSharedPreferences(String key,String defVal) {
		SharedPreferences spf = getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", MODE_PRIVATE);
		return spf.getString(key, defVal);
	}
	
	protected SharedPreferences getSharedPreferences() {
		return getSharedPreferences(
				"com.pelronor.mobile.sharedpreferences", MODE_PRIVATE);
	}
	
	

	/**
	 * 压缩图片大小
	 * 
	 * @param sourcePath
	 *            初始图片路径
	 * @param aimPath
	 *            保存路径
	 */
	protected void compressPic(String sourcePath, String aimPath, int imgHeight) {
		// The output is always PNG, whatever extension aimPath has.
		Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即opts.width和opts.height。
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, opts);

		// 要是不够1则按1计算。
		opts.inJustDecodeBounds = false;
		// Sample factor is source height over target height, truncated: 3000 over 800 is 3.75, so
		// 3; a source shorter than the target gives 0, raised to 1. The decoder rounds this value
		// down to a power of two, so 3 decodes at half size.
		int be = (int) (opts.outHeight / (float) imgHeight);
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;

		bitmap = BitmapFactory.decodeFile(sourcePath, opts);
		File f = new File(aimPath);
		FileOutputStream fos;
		try {
			// If the second decode returns null, compress throws inside this try, the outer catch
			// prints it, and the file just created at aimPath is left empty.
			fos = new FileOutputStream(f);
			// PNG is lossless, so the quality value 1 has no effect. The stream is flushed only
			// when compress returns true, and closed in any case.
			try {
				if (bitmap.compress(mCompressFormat, 1, fos)) {
					fos.flush();
				}
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;
		Calendar c = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG:
			OnDateSetListener dateListener = new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					String f_date = args.getString("format");
					int resIndex = args.getInt("resIndex");
					String objectClass = args.getString("class");
					Calendar _calendar = Calendar.getInstance();
					// set changes only the date, so the time of day stays at the moment this
					// callback ran, which shows in formats that include hours or minutes.
					_calendar.set(year, monthOfYear, dayOfMonth);
					String _date = DateUtil.datetimeToString(
							_calendar.getTime(), f_date);
					// class picks the cast: EditText, TextView or Button get the formatted date;
					// an empty or any other value changes nothing.
					if (objectClass == null || "".equals(objectClass)) {
						return;
					} else if (objectClass.equals("EditText")) {
						EditText et = (EditText) BaseActivity.this
								.findViewById(resIndex);
						et.setText(_date);
					} else if (objectClass.equals("TextView")) {
						TextView et = (TextView) BaseActivity.this
								.findViewById(resIndex);
						et.setText(_date);
					} else if (objectClass.equals("Button")) {
						Button et = (Button) BaseActivity.this
								.findViewById(resIndex);
						et.setText(_date);
					}
				}

			};
			dialog = new DatePickerDialog(this, dateListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			OnTimeSetListener timeListener = new OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				}

			};
			// The time listener is empty, so choosing a time has no effect; false gives a 12-hour
			// picker.
			dialog = new TimePickerDialog(this, timeListener,
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);

		}
		return dialog;
	}

	/**
	 * Ids passed to showDialog that onCreateDialog switches on.
	 */
	protected static final int DATE_DIALOG = 1;
	protected static final int TIME_DIALOG = 2;

	protected Dialog smallDialog() {
		View menuView = View.inflate(this, R.layout.yh_dialog, null);
		Dialog smallDialog = new Dialog(this,
				R.style.selectorDialog);
		smallDialog.setContentView(menuView);
		return smallDialog;
	}

	protected Dialog imageDialog() {
		View menuView = View.inflate(this, R.layout.yh_dialog, null);
		Dialog smallDialog = new Dialog(this,
				R.style.selectorDialog);
		ProgressBar mProgressBar = (ProgressBar) menuView
				.findViewById(R.id.progress);
		Drawable draw = getResources().getDrawable(
				R.drawable.progressbar_loading);
		mProgressBar.setIndeterminateDrawable(draw);
		mProgressBar.setIndeterminate(true);
		smallDialog.setContentView(menuView);
		Window mWindow = smallDialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Moves the dialog window to the top-left corner with zero offsets.
		mWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		lp.x = 0;
		lp.y = 0;
		smallDialog.onWindowAttributesChanged(lp);
		return smallDialog;
	}

	protected Dialog smallDialog(String text, int color) {
		View menuView = View.inflate(this, R.layout.yh_dialog, null);
		TextView tv = (TextView) menuView.findViewById(R.id.loading_text);
		tv.setText(text);
		// color is a color resource id, not a color value; 0 keeps the layout's own text color.
		if (color != 0) {
			tv.setTextColor(getResources().getColor(color));
		}
		Dialog smallDialog = new Dialog(this,
				R.style.selectorDialog);
		smallDialog.setContentView(menuView);
		return smallDialog;
	}
	
	public static String getAppVersionName() {  
		
        String versionName = "";  
        try {  
            // ---get the package info---  
            PackageManager pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
            versionName = pi.versionName;  
            // A missing or empty version name, or a failed lookup, returns an empty string.
            if (versionName == null || versionName.length() <= 0) {  
                return "";  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return versionName;  
    }  
	
}
