/*
 * Shows the home grid of fifteen tiles, each pairing an icon, a label and the screen to open.
 * initialize fills the tile list, findViews binds that list to the GridView through an inline
 * adapter, and initListener opens the tapped tile's screen with the user's identifiers read from
 * shared preferences. onResume sends the user back to the login screen whenever the login flag is
 * off or the stored user id is empty. The grid is therefore usable only after MainActivity has
 * stored those preferences.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.message.AfficheListActivity;
import com.pelronor.android.ui.oa.message.EmailListActivity;
import com.pelronor.android.ui.oa.message.NoticeListActivity;
import com.pelronor.android.ui.oa.my.ApplyedListActivity;
import com.pelronor.android.ui.oa.my.ApproveListActivity;
import com.pelronor.android.util.Constant;
import com.pelronor.android.view.GridImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: a tile for each screen, started with the logged-in user's userId, userName, orgId and
 * loginid.
 */
public class IndexActivity extends BaseActivity {

	/**
	 * One grid entry: the drawable shown, the label under it and the Activity class started when
	 * it is tapped.
	 */
	private static class Tile {
		final int icon;
		final String name;
		final Class<? extends Activity> target;

		Tile(int icon, String name, Class<? extends Activity> target) {
			this.icon = icon;
			this.name = name;
			this.target = target;
		}
	}

	/**
	 * Tile order here is grid order. The adapter and the click listener both index this list by
	 * position, so what is drawn and what is opened always agree.
	 */
	private final List<Tile> tiles = new ArrayList<Tile>();
	private GridView gridView = null;

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.index);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, getString(R.string.app_name), 0, "");
		tiles.add(new Tile(R.drawable.menu_setting, "服务器设置", SystemSettingActivity.class));
		tiles.add(new Tile(R.drawable.menu_13_over, "个人中心", PersonCenterActvity.class));
		tiles.add(new Tile(R.drawable.menu_14_over, "数据统计", BusinessActivity.class));
		tiles.add(new Tile(R.drawable.menu_1_over, "审批查看", ApprovalActivity.class));
		tiles.add(new Tile(R.drawable.menu_9_over, "通讯录", ContactActivity.class));
		tiles.add(new Tile(R.drawable.menu_7_over, "我的日程", ScheduleActivity.class));
		tiles.add(new Tile(R.drawable.menu_2_over, "待办事项", TodoCenterActivity.class));
		tiles.add(new Tile(R.drawable.menu_8_over, "我的文档", DocumentActivity.class));
		tiles.add(new Tile(R.drawable.menu_4_over, "拟稿", DraftListActivity.class));
		tiles.add(new Tile(R.drawable.menu_10_over, "通知", NoticeListActivity.class));
		tiles.add(new Tile(R.drawable.menu_11_over, "公告", AfficheListActivity.class));
		tiles.add(new Tile(R.drawable.menu_12_over, "工作协同", EmailListActivity.class));
		tiles.add(new Tile(R.drawable.menu_6_over, "我的消息", MessageActivity.class));
		tiles.add(new Tile(R.drawable.menu_3_over, "我的申请", ApplyedListActivity.class));
		tiles.add(new Tile(R.drawable.menu_5_over, "经我审批", ApproveListActivity.class));
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty stored user id counts as logged out, as does Constant.isLogin being false.
		// Calling finish() keeps this screen from staying on the back stack under the login
		// screen.
		if (!Constant.isLogin || "".equals(getSharedPreferences(Constant.BUSINESS_USERID))) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void findViews() {
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return tiles.size();
			}

			@Override
			public Object getItem(int position) {
				return tiles.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell keeps its inflated layout, and only its icon and label are
				// reset. That is enough because every cell uses the same layout.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.indexgridicon, parent, false);
				}
				((GridImageView) convertView.findViewById(R.id.iconimg)).setBg(tiles.get(position).icon);
				((TextView) convertView.findViewById(R.id.idx_name)).setText(tiles.get(position).name);
				return convertView;
			}
		});
	}

	@Override
	protected void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The four extras are read from preferences at the moment of the tap, so the
				// started screen sees whatever the last login stored. orgId may be empty, because
				// login stores it with optString.
				Intent intent = new Intent(IndexActivity.this, tiles.get(position).target);
				intent.putExtra("userId", getSharedPreferences(Constant.BUSINESS_USERID));
				intent.putExtra("userName", getSharedPreferences(MainActivity.BUSINESS_USERNAME));
				intent.putExtra("orgId", getSharedPreferences(MainActivity.BUSINESS_ORGID));
				intent.putExtra("loginid", getSharedPreferences(MainActivity.BUSINESS_LOGINID));
				startActivity(intent);
			}
		});
	}
}
