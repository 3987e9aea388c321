/*
 * Lists the current user's stored messages and lets the user open or delete them. onResume needs a
 * non-empty "userId" extra; without one it sends the user to IndexActivity. With one, MsgAsyncTask
 * reads that user's rows from the database off the main thread and puts a fresh MessageAdapter on
 * the list. Each row is a MessageItem. Tapping a row starts MessageDisplayActivity, which marks
 * the message read. A long press asks for confirmation and then removes the message from both the
 * list and the database.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Message;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;
import com.pelronor.xutils.exception.DbException;

import java.util.List;

public class MessageActivity extends BaseActivity {
	private LinearLayout msg_empty = null;
	private ListView lv = null;
	private Dialog  dialog =null;

	private MessageAdapter adapter = null;

	/**
	 * Runs on every return to this screen, so read-state changes made in MessageDisplayActivity
	 * show up when the user comes back.
	 */
	protected void onResume() {
		super.onResume();
		if(getIntent().hasExtra("userId") && !"".equals(getIntent().getStringExtra("userId"))){
			new MsgAsyncTask().execute("");
		}else{
			Intent intent = new Intent();
			intent.setClass(this, IndexActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * The String parameter is ignored. Each run builds a new adapter from the query result and
	 * replaces the old one.
	 */
	class MsgAsyncTask extends AsyncTask<String,Integer,List<Message>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Message> doInBackground(String... params) {
			WhereBuilder wb = new WhereBuilder();
			// Filters on the same "userId" extra that onResume has already checked to be
			// non-empty.
			wb.append(new KeyValue("userId",getIntent().getStringExtra("userId")),"=");
			List<Message> messages = null;
			try {
				// isRead is sorted descending, so rows with "1" come before rows with "0". Within
				// each group, rows are ordered by msgTime in the default ascending order.
				messages = dbHelper.db.findAll(Message.class,wb,"isRead desc,msgTime",true);
			} catch (DbException e) {
				// When the query fails, the method returns null and onPostExecute leaves the
				// current list as it is.
				e.printStackTrace();
			}
			return messages;
		}
		@Override
		protected void onPostExecute(List<Message> result) {
			if(result != null){
				// Also assigns the shared adapter field that the long-press delete handler reads.
				adapter = new MessageAdapter(getApplicationContext(), result);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
				
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = smallDialog();
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.message);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "我的消息", R.drawable.weather_refresh, "");
		return this;
	}

	@Override
	protected void findViews() {
		msg_empty = (LinearLayout) findViewById(R.id.msg_empty);
		lv = (ListView) findViewById(R.id.msg_listview);
	}

	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MsgAsyncTask().execute("");
			}
		});
	}


	/**
	 * Wraps the list that the query returned and removes entries from it in place.
	 */
	public class MessageAdapter extends BaseAdapter {
		private Context context = null;
		public List<Message> messages = null;

		public MessageAdapter(Context context, List<Message> messages) {
			this.messages = messages;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Has a side effect: every time the ListView asks for the count, the empty placeholder
			// is shown or hidden to match.
			if (messages.size() > 0) {
				msg_empty.setVisibility(View.GONE);
			} else {
				msg_empty.setVisibility(View.VISIBLE);
			}
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids shift after a delete.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so a new MessageItem is inflated for every row the list
			// requests.
			final Message message = messages.get(position);

			final MessageItem listItem = new MessageItem(context,message);
			// The click handler reads the message back from this tag.
			listItem.setTag(message);
			listItem.setBackgroundResource(R.drawable.list_item_select);
			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = (Message) v.getTag();
					{
						Intent intent = new Intent(MessageActivity.this,MessageDisplayActivity.class);
						// With isNotification false, MessageDisplayActivity finds the row by "id"
						// rather than by date.
						intent.putExtra("isNotification",false);
						intent.putExtra("date",msg.getMsgTime());
						intent.putExtra("title",msg.getTitle());
						intent.putExtra("content",msg.getMessage());
						intent.putExtra("id",msg.getId());
						startActivity(intent);
					}
				}
			});

			listItem.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true at the end consumes the long press, so the row's click
					// handler does not also open the message.
					final YHAlertDialog alert = new YHAlertDialog(MessageActivity.this);
					alert.setTitle("提示");
					alert.setMessage("是否删除该消息？");
					alert.setPositiveButton("刪除", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes by the position captured when this row was built.
							// notifyDataSetChanged then rebuilds the rows, so later rows get new
							// positions.
							adapter.messages.remove(position);
							adapter.notifyDataSetChanged();
							// Any exception from the delete is swallowed. The entry has already
							// been removed from the list either way.
							try {
								dbHelper.db.deleteById(Message.class, message.getId());
							} catch (Exception e) {
							}
							alert.dismiss();
						}
					});
					alert.setNegativeButton("取消", new View.OnClickListener() {
						@Override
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

	public class MessageItem extends LinearLayout{
		public MessageItem(Context context,Message message){
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.message_item, this);
			TextView statusView = (TextView) view.findViewById(R.id.ml_status);
			// "1" shows the closed-mail icon and "0" the open one. Any other value keeps the
			// layout's default background.
			if ("1".equals(message.getIsRead())) {
				statusView.setBackgroundResource(R.drawable.icon_mail);
			}
			if ("0".equals(message.getIsRead())) {
				statusView.setBackgroundResource(R.drawable.icon_mail_open);
			}
			TextView dateView = (TextView) view.findViewById(R.id.ml_date);
			dateView.setText(message.getMsgTime());

			TextView titleView = (TextView) view.findViewById(R.id.ml_title);
			titleView.setText(message.getTitle());

			TextView contentView = (TextView) findViewById(R.id.ml_content);
			contentView.setText(message.getMessage());

			TextView typeView = (TextView) findViewById(R.id.ml_type);
			// Maps the type codes "01", "02" and "03" to bracketed labels. Any other code leaves
			// the layout's default text.
			if("01".equals(message.getType())){
				typeView.setText("【通知】");
			}else if("02".equals(message.getType())){
				typeView.setText("【消息】");
			}else if("03".equals(message.getType())){
				typeView.setText("【公告】");
			}
		}
	}

}
