/*
 * Lets the user pick one node from the list passed under the "nodes" extra and returns it to the
 * caller. It reuses the document list layout. onCreate builds ListViewAdapter over the list and
 * then hides daohang. Each row shows only the node name, with both images hidden, and gets a
 * rounded background by position. Tapping a row puts its Node under "result", sets result code 0
 * and finishes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Node;
import com.pelronor.android.ui.kmoa.R;

import java.util.ArrayList;

/**
 * 回退节点列表
 */
public class SpNodeActivity extends BaseActivity{

	private LinearLayout follow_empty = null;
	private ListView lv = null;
	private LinearLayout daohang = null;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be a non-null ArrayList of Node, because the adapter reads it directly.
		ArrayList<Node> lst = (ArrayList<Node>) getIntent().getSerializableExtra("nodes");
		loadListView(lst);
		// daohang is assigned only in findViews, so this line needs findViews to have run by now.
		daohang.setVisibility(View.GONE);
	}
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.document);
		// 顶部标题栏
		setCustomTitleBar(R.drawable.tb_button_back_select,
				"", 			// 左侧按钮的图片及文本
				0, "回退节点列表",		// 中间的文本
				0, ""); 
		return this;
	}

	@Override
	protected void findViews() {
		lv = (ListView)findViewById(R.id.document_listview);
		follow_empty = (LinearLayout)findViewById(R.id.document_empty);
		daohang = (LinearLayout)findViewById(R.id.doc_daohang);
	}

	@Override
	protected void initListener() {
		
	}
	
	private void loadListView(ArrayList<Node> lst) {
		ListViewAdapter adapter = new ListViewAdapter(context, lst);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public class ListViewAdapter extends BaseAdapter {

		private Context context = null;

		public ArrayList<Node> nodes = null;

		public ListViewAdapter(Context context, ArrayList<Node> nodes) {
			this.nodes = nodes;
			this.context = context;
		}

		/**
		 * The empty view follows each count query: zero nodes show it and any node hides it.
		 */
		public int getCount() {
			if (nodes.size() > 0) {
				follow_empty.setVisibility(View.GONE);
			} else {
				follow_empty.setVisibility(View.VISIBLE);
			}
			return nodes.size();
		}

		public Object getItem(int position) {
			return nodes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void removeAll(){
			nodes.clear();
		}
		/**
		 * A new row is built on every call and convertView is ignored, so each row carries its own
		 * tag and listener.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Node node = nodes.get(position);
			ListViewItem listItem = new ListViewItem(context, node);
			// Uses the same rounding scheme as the attachment list; for example, 3 nodes give top,
			// middle, bottom.
			if(nodes.size() == 1){
				listItem.setBackgroundResource(R.drawable.list_rounditem);
			}else if(nodes.size() == 2){
				if(position == 0){
					listItem.setBackgroundResource(R.drawable.list_rounditem_top);
				}else{
					listItem.setBackgroundResource(R.drawable.list_rounditem_bottom);
				}
			}else{
				if(position == 0){
					listItem.setBackgroundResource(R.drawable.list_rounditem_top);
				}else if(position == nodes.size() - 1){
					listItem.setBackgroundResource(R.drawable.list_rounditem_bottom);
				}else{
					listItem.setBackgroundResource(R.drawable.list_rounditem_middle);
				}
			}
			// The tag carries the node so the click reads it from the view; here it is the same
			// object as the captured node.
			listItem.setTag(node);
			listItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The reply holds the tapped Node under "result" and goes back with code 0.
					// Because 0 equals Activity.RESULT_CANCELED, the caller has to check the extra
					// to see the pick.
					Intent mIntent = new Intent();
					mIntent.putExtra("result", (Node)v.getTag()); 
			        //设置结果，并进行传送  
			        setResult(0, mIntent);
					// Closes right after setting the result, so one tap returns one node.
					finish();
				}
			});
			return listItem;
		}

	}

	/**
	 * A row showing only the node name; the format icon and go_detail_iv are both hidden.
	 */
	public class ListViewItem extends LinearLayout {
		public ListViewItem(Context context, Node node) {
			super(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.document_item, this);
			ImageView iv = (ImageView) view.findViewById(R.id.docs_format);
			TextView name = (TextView) view.findViewById(R.id.docs_name);
			ImageView go = (ImageView) view.findViewById(R.id.go_detail_iv);
			name.setText(node.getNodeName());
			go.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}
	}
}
