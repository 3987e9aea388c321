/*
 * Shows the nodes passed in the intent as expandable groups, each listing its users with a
 * checkbox, and returns the users that were ticked. onCreate reads the node list and hands it to
 * an adapter, then expands every group. The adapter builds one child view per group and child
 * pair, caches it in childMap and records it in llc. The right title-bar button scans llc for
 * ticked boxes and finishes with a single Node that holds those users.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Node;
import com.pelronor.android.db.User;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpNodeUserActivity extends BaseActivity {
	private ExpandableListView lv = null;
	/**
	 * Group positions index this list, and child positions index each node's user list.
	 */
	private ArrayList<Node> lst;
	private MyAdapter adapter;
	/**
	 * Holds one entry per child view ever inflated, in creation order. The confirm button and the
	 * checkbox listener reach the checkboxes only through this list, so rows never built are never
	 * scanned.
	 */
	private List<MyAdapter.ListChild> llc = new ArrayList<MyAdapter.ListChild>();
	// child views cached by "group_child" so checkbox states are kept
	private Map<String, View> childMap = new HashMap<String, View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a non-null list under "nodes", because the adapter calls size() on
		// it at once.
		this.lst = (ArrayList<Node>) getIntent().getSerializableExtra("nodes");
		// lv must already be non-null here, because loadListView calls setAdapter on it.
		loadListView(lst);
	}
	@Override
	protected Activity initialize() {
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.spnodeuser);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "下一节点人员列表", 0, "确定");
		return this;
	}
	@Override
	protected void findViews() {
		lv = (ExpandableListView)this.findViewById(R.id.expandableListView);
	}
	
	@Override
	protected void initListener() {
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			// Returns false and records nothing; users are chosen only through the checkboxes.
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
			
		});
		
		rightBarButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each ticked child copies its group's id and name into node over the previous
				// one, so the node of the last ticked entry in llc wins. Users are added in llc
				// order, which is the order their views were first created. Example: ticks on
				// children 2 and 0 of group 1 give that node's id and name with users in creation
				// order.
				Node node = new Node();
				ArrayList<User> lu = new ArrayList<User>();
				boolean isSelected = false;
				for(int i=0;i<llc.size();i++){
					MyAdapter.ListChild lc = llc.get(i);
					if(lc.vh.cb.isChecked()){
						isSelected = true;
						Node _node = lst.get(lc.groupId);
						User _user = _node.getUserList().get(lc.childId);
						node.setNodeId(_node.getNodeId());
						node.setNodeName(_node.getNodeName());
						lu.add(_user);
					}
				}
				if(!isSelected){
					showToastText("请选择下一节点人员!");
				}else{
					node.setUserList(lu);
					Intent mIntent = new Intent();  
					mIntent.putExtra("result", node);  
				    setResult(1, mIntent);  
				    finish();
				}
			}
		});
	}
	
	/**
	 * Expands every group after setting the adapter, so users are listed without tapping a group.
	 */
	private void loadListView(ArrayList<Node> lst){
		adapter = new MyAdapter(this,lst);
		lv.setAdapter(adapter);
		for(int k = 0;k < adapter.getGroupCount();k++){
			lv.expandGroup(k);
		}
	}
	
	public class MyAdapter extends BaseExpandableListAdapter{

		private Context context;
		private ArrayList<Node> group;
		
		public MyAdapter(Context context,ArrayList<Node> group){
			this.context = context;
			this.group = group;
		}


		@Override
		public int getGroupCount() {
			return group.size();
		}


		@Override
		public int getChildrenCount(int groupPosition) {
			return group.get(groupPosition).getUserList().size();
		}


		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}


		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return group.get(groupPosition).getUserList().get(childPosition);
		}


		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group rows recycle convertView through a ViewHolder and show only the node name,
			// with the icon and the arrow hidden.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.document_item,null);
				ImageView iv = (ImageView) convertView.findViewById(R.id.docs_format);
				TextView name = (TextView) convertView.findViewById(R.id.docs_name);
				ImageView go = (ImageView) convertView.findViewById(R.id.go_detail_iv);
				iv.setVisibility(View.GONE);
				go.setVisibility(View.GONE);
				holder = new ViewHolder();
				holder.textView = name;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(group.get(groupPosition).getNodeName());
			holder.textView.setTextSize(20);
			holder.textView.setPadding(70, 10, 0, 10);
			
			return convertView;
		}


		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The cached view is looked up by "group_child" and convertView is ignored, so each
			// position keeps one view for the adapter's life. A ListChild is added to llc only on
			// that first inflate, so llc holds no duplicates.
			View childView = childMap.get(new StringBuilder().append(groupPosition).append("_").append(childPosition).toString());
			ViewHolder holder;
			if (childView == null) {
				childView = LayoutInflater.from(context).inflate(R.layout.document_item,null);
				ImageView iv = (ImageView) childView.findViewById(R.id.docs_format);
				TextView name = (TextView) childView.findViewById(R.id.docs_name);
				ImageView go = (ImageView) childView.findViewById(R.id.go_detail_iv);
				CheckBox cb = (CheckBox)childView.findViewById(R.id.id_cb);
				iv.setVisibility(View.GONE);
				go.setVisibility(View.GONE);
				cb.setVisibility(View.VISIBLE);
				
				holder = new ViewHolder();
				holder.textView = name;
				holder.cb = cb;
				childView.setTag(holder);
				ListChild lc = new ListChild();
				lc.groupId = groupPosition;
				lc.childId = childPosition;
				lc.vh = holder;
				llc.add(lc);

				holder.cb.setTag(lc);
				childMap.put(new StringBuilder().append(groupPosition).append("_").append(childPosition).toString(), childView);
			} else {
				holder = (ViewHolder)childView.getTag();	
			}
			holder.textView.setText(group.get(groupPosition).getUserList().get(childPosition).getUserName());
			holder.textView.setPadding(DensityUtil.dip2px(context, 100), 0, 0, 0);
			// only users of one node may be selected: uncheck those of other nodes
			holder.cb.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Runs on every click, whether it ticks or unticks, and clears every box in
					// other groups, including rows scrolled away, since llc holds them all.
					// Example: with a tick in group 0, clicking a box in group 2 clears group 0.
					ListChild child = (ListChild) v.getTag();
					for(int i=0;i<llc.size();i++){
						ListChild lc = llc.get(i);
						if(lc.groupId != child.groupId){
							lc.vh.cb.setChecked(false);
						}
					}
				}
				
			});
					
			return childView;
		}

		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			System.out.println("aaaaa");
			return true;
		}
		
		/**
		 * Group rows leave cb null; only child rows set it.
		 */
		class ViewHolder {
			
			TextView textView;
			
			CheckBox cb;
			
		}
		
		/**
		 * Ties a checkbox to the positions it came from, so a tick maps back to a node in lst and
		 * a user in that node's list.
		 */
		class ListChild {
			public int groupId;
			public int childId;
			public ViewHolder vh;
		}

	}
}
