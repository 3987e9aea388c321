/*
 * Lists candidate users from the "user" intent extra, each with a checkbox, and returns the ids of
 * the users who are ticked. Ticks are kept only in selectedUser: each row's checkbox listener
 * updates it, and each newly built row restores its checked state from it. The right title-bar
 * button refuses an empty selection and otherwise finishes with the id list.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.SelectUserDomain;
import com.pelronor.android.ui.kmoa.R;

import java.util.ArrayList;
import java.util.List;

public class TaskUserActivity extends BaseActivity {

	private LinearLayout follow_empty = null;
	private ListView lv = null;
	
	/**
	 * Holds user ids as strings, in the order they were ticked; this list is returned as the
	 * result.
	 */
	private ArrayList<String> selectedUser = new ArrayList<String>();
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<SelectUserDomain> lstUser = (ArrayList<SelectUserDomain>) this.getIntent().getSerializableExtra("user");
		ListViewAdapter adapter = new ListViewAdapter(context, lstUser);
		// lv must already be non-null here, because setAdapter is called on it.
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected Activity initialize() {

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.taskuser);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "选择下一审核人员", R.drawable.tb_button_home_select, "");
		return this;
	}

	@Override
	protected void findViews() {
		follow_empty = (LinearLayout) this.findViewById(R.id.taskuser_empty);
		lv = (ListView)this.findViewById(R.id.taskuser_listview);
	}
	
	@Override
	protected void initListener() {
		rightBarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(selectedUser.size() == 0){
					showToastText("你还没有选择人员");
				}else{
					Intent mIntent = new Intent();  
					mIntent.putExtra("result", selectedUser);  
				    // Result code 1, with the ArrayList of ids under "result".
				    setResult(1, mIntent);  
				    finish();
				}
			}
		});
	}
	
	public class ListViewAdapter extends BaseAdapter {

		private Context context = null;
		public List<SelectUserDomain> users = null;
		
		public ListViewAdapter(Context context,List<SelectUserDomain> users) {
			this.users = users; 
			this.context = context;
		}
		@Override
		public int getCount() {
			// Each count query also shows the empty-state layout when there are no users and hides
			// it otherwise.
			if (users.size() > 0) {
				follow_empty.setVisibility(View.GONE);
			} else {
				follow_empty.setVisibility(View.VISIBLE);
			}
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectUserDomain user = users.get(position);
			// Every call builds a new row; its checkbox shows whether selectedUser, the only
			// record of the choices, holds the user.
			ListViewItem listItem = new ListViewItem(context, user);
			listItem.setTag(user);
			listItem.setBackgroundResource(R.drawable.list_item_select);
			return listItem;
		}
	}
	public class ListViewItem extends LinearLayout {

		public ListViewItem(Context context, SelectUserDomain userDomain) {
			super(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.taskuser_item, this);
			CheckBox cb = (CheckBox)view.findViewById(R.id.user_chk);
			// The id rides on the tag so that the listener can read it from the button it
			// receives.
			cb.setTag(userDomain.getId());
			// The checked state is restored before the listener is attached, so this setChecked
			// adds nothing to selectedUser. A row that is shown again therefore cannot add its id
			// a second time.
			cb.setChecked(selectedUser.contains(userDomain.getId()));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String userId = buttonView.getTag().toString();
					if(isChecked){
						selectedUser.add(userId);
					}else{
						// remove(Object) drops the first matching id. The listener fires only on a
						// real toggle, so at most one copy is ever present.
						selectedUser.remove(userId);
					}
				}
				
			});
			TextView user = (TextView) view.findViewById(R.id.task_user);
			// The row shows the name followed by the organisation in parentheses, e.g.
			// "Name(Finance)".
			user.setText(userDomain.getName()+"("+userDomain.getOrgName()+")");
		}
	}
}
