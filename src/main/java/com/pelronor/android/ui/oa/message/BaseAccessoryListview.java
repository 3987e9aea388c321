/*
 * Shows one message received through the intent, lists its attachments and reports the message as
 * read. onCreate builds the list view and reads comMessage, position, flag_type, userId and
 * userName from saved state or from the intent extras. It then either posts "getFjInfo" to fetch
 * attachments (when fjFlag is "1") or only calls setData, and it posts "setRead" when readFlag is
 * "0". Tapping an attachment with a listed extension opens OfficePreviewActivity. On finish, a
 * message whose readFlag is not "1" returns its list position as RESULT_OK, and the attachment
 * ListView is stretched to its full content height so the whole list scrolls inside the
 * ScrollView.
 */
package com.pelronor.android.ui.oa.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.MainActivity;
import com.pelronor.android.ui.oa.OfficePreviewActivity;
import com.pelronor.android.ui.oa.entity.Accessory;
import com.pelronor.android.ui.oa.entity.BaseEntity;
import com.pelronor.android.ui.oa.entity.ComMessage;
import com.pelronor.android.ui.oa.entity.RspAccesory;
import com.pelronor.android.util.Utils;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;

/**
 * Subclasses fill their own message views by overriding setData; the layout must contain the
 * scrollview and listview ids, because initView looks them up before any data is read.
 */
public abstract class BaseAccessoryListview extends BaseWebview {
	/** 所属类型 */
	private String flag_type = "";
	protected ComMessage comMessage;
	protected int position;// 所处列表位置，如果未点击,传过来什么就返回什么

	protected ListView listView;
	protected ScrollView scrollView;
	protected DataAdapter adapter;
	/**
	 * Fixed download folder under external storage, handed to the preview screen as the "docPath"
	 * extra.
	 */
	private String docPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yhoa/document/document/";
	protected String userId = "";
	protected String userName = "";

	/**
	 * Bundle.getString returns null for an absent key, so a bundle without "userId" or "userName"
	 * replaces the "" defaults with null.
	 */
	protected void getIntentInfo(Bundle bundle) {
		if (bundle != null) {
			userId = bundle.getString("userId");
			userName = bundle.getString("userName");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks only the current intent, not saved state: a missing or empty userId sends the
		// user to MainActivity and closes this screen, which also runs handFinish.
		if (!getIntent().hasExtra(("userId")) || "".equals(getIntent().getStringExtra(("userId")))) {
			Intent intent = new Intent();
			intent.setClass(BaseAccessoryListview.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist first, because loadFj may call setData and setAdapter, which both use
		// listView.
		initView();
		// Saved state takes priority over the launch intent; onSaveInstanceState writes the same
		// keys that getIntentData and getIntentInfo read back.
		if (savedInstanceState != null) {
			// 如果存在就从之前的Intent中获取Bundle
			getIntentData(savedInstanceState);
			getIntentInfo(savedInstanceState);
		} else if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				// 如果存在就从自己传的Intent中获取Bundle
				getIntentData(getIntent().getExtras());
				getIntentInfo(getIntent().getExtras());
			}

		}

		// 处理附件
		loadFj();
		// Only the exact string "0" triggers the read report; any other value, including null,
		// skips it.
		if ("0".equals(comMessage.readFlag)) {
			updateReadState();
		}

	}

	/**
	 * 设置为已读状态
	 */
	protected void updateReadState() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("userName", userName);
		params.addQueryStringParameter("type", flag_type);
		// Together with flag_type, the server uses this id to find which message is being marked.
		params.addQueryStringParameter("id", comMessage.id);

		HttpService.getInstance(This).doPost("setRead", params, new RequestCallBack<String>() {
			@Override
			public LoadingParams onStart() {
				return null;
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onSuccess(final String result) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				BaseEntity base = gson.fromJson(result, BaseEntity.class);
				// On a "1" response the per-user counter stored under "NOTIFICATION_TZ" plus
				// userId is decremented, never below zero: a stored 3 becomes 2, while a stored 0
				// is left as is. Other response codes and network failures leave the counter
				// unchanged.
				if ("1".equals(base.responseCode)) {
					int unreadCount = Utils.getSharedPreferencesInt(BaseAccessoryListview.this.getApplicationContext(), "NOTIFICATION_TZ" + BaseAccessoryListview.this.userId, 0);
					if (unreadCount > 0) {
						unreadCount--;
						Utils.setSharedPreferences(BaseAccessoryListview.this.getApplicationContext(), "NOTIFICATION_TZ" + BaseAccessoryListview.this.userId, unreadCount);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {

			}

		});
	}

	private void getIntentData(Bundle bundle) {
		// 取得传递过来的参数
		comMessage = (ComMessage) bundle.getSerializable("comMessage");
		// Defaults to 0 when the bundle has no "position"; the value is only handed back to the
		// caller in handFinish.
		position = bundle.getInt("position", 0);
		flag_type = bundle.getString("flag_type");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", position);
		outState.putSerializable("comMessage", comMessage);
		outState.putString("flag_type", flag_type);
		outState.putString("userId", userId);
		outState.putString("userName", userName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * fjFlag "1" means attachments must be fetched; loadData calls setData itself, so either
	 * branch ends up running setData exactly once.
	 */
	private void loadFj() {
		if ("1".equals(comMessage.fjFlag)) {
			loadData();
		} else {
			setData();
		}
	}

	protected void loadData() {

		// The message content is drawn before the attachment request is sent, so the text is
		// visible while the list is still loading.
		setData();
		// 请求附件列表
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("type", flag_type);
		params.addQueryStringParameter("id", comMessage.id);
		HttpService.getInstance(This).doPost("getFjInfo", params, new RequestCallBack<String>() {

			@Override
			public LoadingParams onStart() {
				LoadingParams p = new LoadingParams();
				p.setText("数据加载中...");
				return p;
			}

			@Override
			public void onLoading(long total, long current) {

			}

			@Override
			public void onSuccess(final String result) {

				// A "1" response code replaces the adapter with one built on rsp.output; any other
				// code only shows responseMsg, and the list keeps whatever adapter it had.
				RspAccesory rsp = new RspAccesory().decode(result);
				if ("1".equals(rsp.responseCode)) {
					adapter = new DataAdapter(rsp.output, getApplicationContext());
					setAdapter(adapter);
				} else {
					showToastText(rsp.responseMsg);
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Transport errors show the library's message and leave the list as it is.
				showToastText(strMsg);
			}

		});

	}

	/**
	 * Empty hook; subclasses put the message text into their own views here.
	 */
	protected void setData() {

	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Accessory ac = (Accessory) parent.getItemAtPosition(position);
				String type = ac.fjType;

				// Only exact matches from this set of 15 lowercase extensions are previewed, so
				// "DOC" or "Pdf" fall into the unsupported toast.
				if (!"doc".equals(type) && !"docx".equals(type) && !"ppt".equals(type) && !"pptx".equals(type) && !"xls".equals(type) && !"xlsx".equals(type) && !"txt".equals(type) && !"pdf".equals(type) && !"jpg".equals(type) && !"png".equals(type) && !"gif".equals(type) && !"chm".equals(type) && !"jpeg".equals(type)
						&& !"aip".equals(type) && !"bmp".equals(type)) {
					showToastText("该文件不支持本地预览!");
				} else {
					Intent intent = new Intent(BaseAccessoryListview.this, OfficePreviewActivity.class);
					intent.putExtra("id", ac.fjId);
					intent.putExtra("docPath", docPath);
					intent.putExtra("format", type);
					intent.putExtra("url", ac.fjUrl);
					// Maps flag_type to the preview "type" extra: "05" gives email, "03" gives
					// affiche, "01" gives notice; any other code sends no "type" extra.
					if (flag_type.equals("05")) {
						intent.putExtra("type", "email");
					} else if (flag_type.equals("03")) {
						intent.putExtra("type", "affiche");
					} else if (flag_type.equals("01")) {
						intent.putExtra("type", "notice");
					}
					intent.putExtra("userId", userId);
					startActivity(intent);

				}
			}
		});
	}

	@Override
	public void finish() {
		// The result has to be set before super.finish() for the caller to receive it.
		handFinish();
		super.finish();
	}

	protected void handFinish() {
		// Pairs with BaseMsgActivity.itemCilckSkip, which starts unread messages with
		// startActivityForResult and uses the returned position to mark that row read.
		if (!("1".equals(comMessage.readFlag))) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			BaseAccessoryListview.this.setResult(RESULT_OK, intent);
		}
	}

	/******************** 内部类begin *****************************/
	class DataAdapter extends BaseAdapter {

		/**
		 * May be null when the server output had no list; getCount then reports 0 rows.
		 */
		private ArrayList<Accessory> list;
		private LayoutInflater inflater;

		public DataAdapter(ArrayList<Accessory> list, Context context) {
			super();
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they change whenever the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			final Accessory fj = list.get(position);
			// A recycled row already carries its ViewHolder in the tag, so only new rows are
			// inflated and searched for child views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_fj_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_fj_name);
				holder.size = (TextView) convertView.findViewById(R.id.tv_fj_size);
				holder.imgMore = (ImageView) convertView.findViewById(R.id.img_fj_more);
				holder.imgType = (ImageView) convertView.findViewById(R.id.img_fj_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(fj.fjName);
			holder.size.setText(fj.fjSize);
			// Substring checks run in order: "docx" gets the doc icon and "xlsx" the xls icon,
			// while "ppt", "jpg" and the rest get the default icon.
			if (fj.fjType.contains("doc")) {
				holder.imgType.setImageResource(R.drawable.icon_file_doc);
			} else if (fj.fjType.contains("pdf")) {
				holder.imgType.setImageResource(R.drawable.icon_file_pdf);
			} else if (fj.fjType.contains("xls")) {
				holder.imgType.setImageResource(R.drawable.icon_file_xls);
			} else {

				holder.imgType.setImageResource(R.drawable.icon_file_default);
			}

			return convertView;
		}

		/**
		 * Swaps the backing list reference and redraws; the ListView height is not recalculated
		 * here.
		 */
		public void updateAll(ArrayList<Accessory> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		class ViewHolder {
			public TextView name, size;
			public ImageView imgMore, imgType;
		}
	}

	/******************** 内部类end *****************************/

	/** 重置listview适配器 */
	protected void setAdapter(BaseAdapter adapter) {
		// After the list is resized, the scroll to the top is posted so it runs after layout;
		// without it the ScrollView can be left scrolled down to the list.
		listView.setAdapter(adapter);
		setListViewHeightBasedOnChildren(listView);
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 动态设加载listview高度
	 */
	protected void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		if (listView != null) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				// Items are measured against the list's current width; this is 0 if the list has
				// not been laid out yet.
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
				for (int i = 0, len = listAdapter.getCount(); i < len; i++) {

					View listItem = listAdapter.getView(i, null, listView);
					if (i == 0)
						// 重新设置宽度

						listItem.setLayoutParams(new ViewGroup.LayoutParams(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT));

					// A heightMeasureSpec of 0 is UNSPECIFIED mode, so each row reports its
					// natural height.
					listItem.measure(widthMeasureSpec, 0);
					totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Row heights plus one divider between each pair of rows: three rows of 100px with
				// a 2px divider give 300 + 2 × 2 = 304.
				params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
				listView.setLayoutParams(params);
			}
		}

	}

}
