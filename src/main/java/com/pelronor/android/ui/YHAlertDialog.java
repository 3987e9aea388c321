/*
 * A centered pop-up alert: the constructor inflates the yh_alertdialog layout into a separate
 * inner Dialog, sizes that dialog's window to a share of the screen and shows it at once. The
 * setters that follow write straight into the views of that visible inner dialog, and dismiss
 * closes it. The dialog object that callers hold only serves as the handle for these calls.
 */
package com.pelronor.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.android.ui.kmoa.R;

/**
 * 自定义小弹出窗。
 * 自定义特别之处在于：弹出窗口为浮动在正中间的。
 *
 */
public class YHAlertDialog extends Dialog{

	private Context context = null;
	/**
	 * The dialog actually shown; every view below lives in its content view, not in this object's
	 * own window.
	 */
	private Dialog smallDialog = null;
	private ImageView icon = null;//提示图标
	private TextView titleView= null;//弹出窗口标题
	private TextView messageView= null;//弹出窗口内容
	private LinearLayout buttonLayout = null;//窗口底部布局
	private LinearLayout buttonLayoutLeft = null;//窗口底部左部布局
	private LinearLayout buttonLayoutRight = null;//窗口底部右部布局
	private Button leftBtn = null;//左侧按钮
	private Button rightBtn = null;//右侧按钮

	public YHAlertDialog(Activity activity) {
		super(activity);
		
		context = activity;

		View contentView = View.inflate(context, R.layout.yh_alertdialog, null);

		// The inner dialog uses the selectorDialog style, and everything drawn comes from this
		// dialog.
		smallDialog = new Dialog(context,R.style.selectorDialog);
		
		/**
         * 获取控件
         */	
		icon = (ImageView) contentView.findViewById(R.id.yh_alertDialog_icon);
		titleView = (TextView) contentView.findViewById(R.id.yh_alertDialog_title);
		messageView = (TextView) contentView.findViewById(R.id.yh_alertdialog_text);
		buttonLayout = (LinearLayout) contentView.findViewById(R.id.yh_alertdialog_bottom);
		buttonLayoutLeft = (LinearLayout) contentView.findViewById(R.id.yh_alertdialog_leftbtn_ll);
		buttonLayoutRight = (LinearLayout) contentView.findViewById(R.id.yh_alertdialog_rightbtn_ll);
		leftBtn = (Button) contentView.findViewById(R.id.yh_alertdialog_btnLeft);
		rightBtn = (Button) contentView.findViewById(R.id.yh_alertdialog_btnRight);
		
		/**
		 * 设置内容
		 */
		smallDialog.setContentView(contentView);

		Window mWindow = smallDialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Gravity CENTER is what makes the window float in the middle of the screen.
		mWindow.setGravity(Gravity.CENTER);
		// 宽度
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The size comes from the activity's display, for example 1080×1920 px gives 864×576.
		lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕的80%
		lp.height = (int) (display.getHeight() * 0.3);
		// Passing the edited attributes back is what applies the new size to the window.
		smallDialog.onWindowAttributesChanged(lp);
		smallDialog.setCancelable(true);
		smallDialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before any setter runs, so titles, text and buttons set later change
		// a dialog that is already visible.
		smallDialog.show();
	}
	
	/**
	 * 设置弹出窗口的提示图标
	 * @param id - 该Id为本地声明的Id
	 */
	public void setIcon(int id)
	{
		icon.setBackgroundResource(id);
	}
	
	/**
	 * 设置弹出窗口的标题
	 * @param id - 该Id为本地声明的Id
	 */
	@Override
	public void setTitle(int id)
	{
		titleView.setText(id);
	}
	
	/**
	 * 设置弹出窗口的标题
	 * @param title - 提示标题
	 */
	public void setTitle(String title)
	{
		titleView.setText(title);
	}
	
	/**
	 * 设置弹出窗口的内容
	 * @param id - 该Id为本地声明的Id
	 */
	public void setMessage(int id)
	{
		messageView.setText(id);
	}
	
	/**
	 * 设置弹出窗口的内容
	 * @param message - 自定义内容
	 */	
	public void setMessage(String message)
	{
		messageView.setText(message);
	}
	
	/**
	 * 设置左侧按钮内容以及监听事件
	 * @param text - 自定义显示内容
	 * @param l - 监听事件
	 */
	public void setPositiveButton(String text,View.OnClickListener l)
	{
		// A null text hides the whole left button area, and its listener is then ignored; a
		// non-null text leaves that area's visibility as it is.
		if(text == null)
		{
			buttonLayoutLeft.setVisibility(View.GONE);
		}else
		{
			leftBtn.setText(text);
			leftBtn.setOnClickListener(l);
		}	
	}
	
	/**
	 * 设置右侧按钮内容以及监听事件
	 * @param text - 自定义显示内容
	 * @param l - 监听事件
	 */
	public void setNegativeButton(String text,View.OnClickListener l)
	{
		// This is the same rule as the left button, applied to the right button area.
		if(text == null)
		{
			buttonLayoutRight.setVisibility(View.GONE);
		}else
		{
			rightBtn.setText(text);
			rightBtn.setOnClickListener(l);
		}	
	}
	
	/**
	 * This closes the inner dialog that was shown, which is the visible window.
	 */
	@Override
	public void dismiss() 
	{
		smallDialog.dismiss();
	}
}
