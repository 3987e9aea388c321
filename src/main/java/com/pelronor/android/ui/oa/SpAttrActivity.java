/*
 * Lists the attachments passed in under the "attrs" extra and opens supported ones for preview.
 * onCreate hides daohang and hands the list to ListViewAdapter. The adapter builds a new
 * ListViewItem row for each position, gives it a rounded background by its place in the list, and
 * shows the empty view when the list has no items. Tapping a row whose type is one of fifteen
 * extensions starts OfficePreviewActivity with the item's id, url and type, the docPath, the
 * caller's userId and the fixed type "sp". Any other type gets a toast.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import com.pelronor.android.db.AttrBean;
import com.pelronor.android.ui.kmoa.R;

import java.util.ArrayList;

public class SpAttrActivity extends BaseActivity{

	private LinearLayout follow_empty = null;
	private ListView lv = null;
	/**
	 * Absolute external storage path plus /yhoa/document/document/; passed unchanged to the
	 * preview as docPath.
	 */
	private String docPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yhoa/document/document/";
	private LinearLayout daohang = null;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// daohang is assigned only in findViews, so this line needs findViews to have run by now.
		daohang.setVisibility(View.GONE);
		// The adapter uses this list directly, so the extra must be present and non-null.
		ArrayList<AttrBean> lst = (ArrayList<AttrBean>) getIntent().getSerializableExtra("attrs");
		loadListView(lst);
	}
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.document);
		// 顶部标题栏
		setCustomTitleBar(R.drawable.tb_button_back_select,
				"", 			// 左侧按钮的图片及文本
				0, "正文列表",		// 中间的文本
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
	
	private void loadListView(ArrayList<AttrBean> lst) {
		// The adapter keeps this same list object rather than a copy, so removeAll also clears the
		// list taken from the intent.
		ListViewAdapter adapter = new ListViewAdapter(context, lst);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public class ListViewAdapter extends BaseAdapter {

		private Context context = null;

		public ArrayList<AttrBean> attrs = null;

		public ListViewAdapter(Context context, ArrayList<AttrBean> attrs) {
			this.attrs = attrs;
			this.context = context;
		}

		/**
		 * Each count query also sets the empty view: for example, size 0 makes it visible and size
		 * 3 hides it.
		 */
		public int getCount() {
			if (attrs.size() > 0) {
				follow_empty.setVisibility(View.GONE);
			} else {
				follow_empty.setVisibility(View.VISIBLE);
			}
			return attrs.size();
		}

		public Object getItem(int position) {
			return attrs.get(position);
		}

		/**
		 * The row id is just the position.
		 */
		public long getItemId(int position) {
			return position;
		}

		public void removeAll(){
			attrs.clear();
		}
		/**
		 * Builds a new row on every call and ignores convertView, so no reused row keeps an old
		 * background or listener.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final AttrBean docs = attrs.get(position);
			ListViewItem listItem = new ListViewItem(context, docs);
			// Background by position: a single item gets the fully rounded shape; otherwise the
			// first is top, the last is bottom and the rest are middle. For example, 4 items give
			// top, middle, middle, bottom, and 2 items give top, bottom.
			if(attrs.size() == 1){
				listItem.setBackgroundResource(R.drawable.list_rounditem);
			}else if(attrs.size() == 2){
				if(position == 0){
					listItem.setBackgroundResource(R.drawable.list_rounditem_top);
				}else{
					listItem.setBackgroundResource(R.drawable.list_rounditem_bottom);
				}
			}else{
				if(position == 0){
					listItem.setBackgroundResource(R.drawable.list_rounditem_top);
				}else if(position == attrs.size() - 1){
					listItem.setBackgroundResource(R.drawable.list_rounditem_bottom);
				}else{
					listItem.setBackgroundResource(R.drawable.list_rounditem_middle);
				}
			}
			listItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The type match is exact and case-sensitive, so "PDF" or a null type falls
					// through to the toast.
					if("doc".equals(docs.getType())||"docx".equals(docs.getType())||
							"ppt".equals(docs.getType())||"pptx".equals(docs.getType())||
							"xls".equals(docs.getType())||"xlsx".equals(docs.getType())||
							"txt".equals(docs.getType())||"pdf".equals(docs.getType())||
							"jpg".equals(docs.getType())||"png".equals(docs.getType())||
							"gif".equals(docs.getType())||"aip".equals(docs.getType())||
							"chm".equals(docs.getType())||"jpeg".equals(docs.getType())||
							"bmp".equals(docs.getType())){
						Intent intent = new Intent(This,OfficePreviewActivity.class);
						intent.putExtra("id", docs.getId());
						intent.putExtra("docPath", docPath);
						intent.putExtra("format", docs.getType());
						intent.putExtra("url", docs.getUrl());
						intent.putExtra("type", "sp");
						// userId is forwarded from this activity's own launching intent.
						intent.putExtra("userId", getIntent().getStringExtra("userId"));
						startActivity(intent);
					}else{
						showToastText("该文件不支持本地预览!");
					}
				}
			});
			return listItem;
		}

	}

	/**
	 * A row inflated into itself from document_item. It sets the name, hides go_detail_iv and
	 * picks an icon by type.
	 */
	public class ListViewItem extends LinearLayout {
		public ListViewItem(Context context, AttrBean docs) {
			super(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.document_item, this);
			ImageView iv = (ImageView) view.findViewById(R.id.docs_format);
			TextView name = (TextView) view.findViewById(R.id.docs_name);
			ImageView go = (ImageView) view.findViewById(R.id.go_detail_iv);
			name.setText(docs.getName());
			String format = docs.getType();
			go.setVisibility(View.GONE);
			// doc is tested in its own if, before the else-if chain; it matches nothing later, so
			// it keeps the word icon. Types with no case, such as aip or chm, get no background
			// set here. rar and zip share one icon, and jpeg, png, gif and bmp use the jpg icon.
			if ("doc".equals(format)) {
				iv.setBackgroundResource(R.drawable.word);
			}
			if ("docx".equals(format)) {
				iv.setBackgroundResource(R.drawable.word);
			} else if ("xls".equals(format)) {
				iv.setBackgroundResource(R.drawable.excel);
			} else if ("xlsx".equals(format)) {
				iv.setBackgroundResource(R.drawable.excel);
			} else if ("ppt".equals(format)) {
				iv.setBackgroundResource(R.drawable.ppt);
			} else if ("pptx".equals(format)) {
				iv.setBackgroundResource(R.drawable.ppt);
			} else if ("pdf".equals(format)) {
				iv.setBackgroundResource(R.drawable.pdf);
			} else if ("txt".equals(format)) {
				iv.setBackgroundResource(R.drawable.txt);
			} else if ("rar".equals(format)) {
				iv.setBackgroundResource(R.drawable.rar);
			} else if ("zip".equals(format)) {
				iv.setBackgroundResource(R.drawable.rar);
			} else if ("jpg".equals(format)) {
				iv.setBackgroundResource(R.drawable.jpg);
			} else if ("jpeg".equals(format)) {
				iv.setBackgroundResource(R.drawable.jpg);
			} else if ("png".equals(format)) {
				iv.setBackgroundResource(R.drawable.jpg);
			} else if ("gif".equals(format)) {
				iv.setBackgroundResource(R.drawable.jpg);
			} else if ("bmp".equals(format)) {
				iv.setBackgroundResource(R.drawable.jpg);
			}
		}
	}
}
