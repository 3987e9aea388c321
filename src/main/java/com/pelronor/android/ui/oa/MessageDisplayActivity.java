/*
 * Shows one message passed in through intent extras and marks its database row as read by setting
 * isRead to "0". The row is found by "id", or by "msgTime" equal to the "date" extra when
 * "isNotification" is true. If the lookup or update fails, the failure is ignored and the screen
 * still shows the text from the extras.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Message;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;

public class MessageDisplayActivity extends BaseActivity {
	private TextView msg_date = null;
	private TextView msg_title = null;
	private TextView msg_content = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must already be bound by findViews when these lines run, or setText throws a
		// NullPointerException.
		msg_date.setText(getIntent().getStringExtra("date"));
		msg_title.setText(getIntent().getStringExtra("title"));
		// Adds three leading spaces to the content.
		msg_content.setText("   "+getIntent().getStringExtra("content"));
		try{
			WhereBuilder wb = new WhereBuilder();
			if(!getIntent().getBooleanExtra("isNotification",false)){
				// If "id" is missing, this looks up id 0.
				wb.append(new KeyValue("id",getIntent().getIntExtra("id",0)),"=");
			}else{
				wb.append(new KeyValue("msgTime",getIntent().getStringExtra("date")),"=");
			}
			// findFirst can return null when nothing matches. The resulting NullPointerException
			// is caught below along with every other exception, so the row simply stays unread.
			Message msg = dbHelper.db.findFirst(Message.class,wb);
			msg.setIsRead("0");
			dbHelper.db.update(msg);
		}catch(Exception e){
			
		}
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.messagedisplay);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "系統消息",0,"");
		return this;
	}

	@Override
	protected void findViews() {
		msg_date = (TextView) findViewById(R.id.msg_date);
		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_content = (TextView) findViewById(R.id.msg_content);
	}

	@Override
	protected void initListener() {
		leftBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Back returns to MessageActivity, which reloads the list with the updated read state.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
