/*
 * Lets the user pick one number from a list fetched from the server and hands the choice back to
 * the calling activity. onCreate posts the getFwNumberList request with the userId from the
 * launching intent. On success, Gson parses the JSON body into a NumberInfoList, and its output
 * list becomes the backing list of MyAdapter. A row tap puts that row's item under the
 * "numberInfo" extra, sets result code 1 and finishes. The list view field is shared between
 * findViews and the response callback, so it must be found before the response is handled.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.NumberInfoList;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.List;

public class ChooseNoActivity extends BaseActivity
{
    private ListView lv = null;
    private MyAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        RequestParams params = new RequestParams();
        // getStringExtra returns null when the caller did not put a userId extra.
        params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
        HttpService.getInstance(This).doPost("getFwNumberList", params, new RequestCallBack<String>()
        {
            
            @Override
            public LoadingParams onStart()
            {
                LoadingParams load = new LoadingParams();
                load.setCancelable(true);
                // The returned settings describe the loading prompt that belongs to this request.
                load.setText("正在获取待办信息...");
                return load;
            }
            
            @Override
            public void onLoading(long total, long current)
            {
                
            }
            
            @Override
            public void onSuccess(String result)
            {
                
                Gson gson = new Gson();
                // The anonymous TypeToken subclass captures the target type. Since NumberInfoList
                // is not generic, this matches parsing with NumberInfoList.class. An empty body
                // makes Gson return null, and reading output then throws.
                NumberInfoList responce = gson.fromJson(result, new TypeToken<NumberInfoList>()
                {
                }.getType());
                loadListView(responce.output);
            }
            
            @Override
            public void onFailure(Throwable error, String msg)
            {
                showToastText(msg);
            }
        });
    }
    
    @Override
    protected Activity initialize()
    {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.choose_no);
        setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "选择编号", 0, "");
        return this;
    }
    
    @Override
    protected void findViews()
    {
        
        lv = (ListView)findViewById(R.id.listView);
    }
    
    @Override
    protected void initListener()
    {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // Rows exist only after loadListView has set adapter, so any tap finds it set. The
                // position indexes straight into the server list.
                intent.putExtra("numberInfo", adapter.getItem(position));
                // Result code 1 is the value the caller has to test for; it is neither RESULT_OK
                // (-1) nor RESULT_CANCELED (0).
                setResult(1, intent);
                finish();
            }
        });
    }
    
    /**
     * Wraps the parsed list without copying it: the count, item lookup and ids all map directly to
     * list positions.
     */
    public class MyAdapter extends BaseAdapter
    {
        
        private List<NumberInfoList.NumberInfo> list;
        
        private Context context;
        
        public MyAdapter(Context context, List<NumberInfoList.NumberInfo> list)
        {
            this.context = context;
            this.list = list;
        }
        
        public int getCount()
        {
            return list.size();
        }
        
        public NumberInfoList.NumberInfo getItem(int position)
        {
            return list.get(position);
        }
        
        public long getItemId(int position)
        {
            // Ids are just positions, so they do not stay tied to an item when the list is
            // replaced.
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A recycled row reuses the holder stored as its tag, which saves a findViewById per
            // bind. A new row inflates number_item without a parent and stores a fresh holder.
            if (null == convertView)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.number_item, null);
                holder = new ViewHolder();
                holder.number = (TextView)convertView.findViewById(R.id.tv_fj_name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            NumberInfoList.NumberInfo item = getItem(position);
            holder.number.setText(item.number);
            
            return convertView;
            
        }
        
        private class ViewHolder
        {
            TextView number;
        }
        
    }
    
    /**
     * Builds a new adapter on every call. A null list would make getCount throw as soon as the
     * list view asks for the count.
     */
    private void loadListView(List<NumberInfoList.NumberInfo> lst)
    {
        adapter = new MyAdapter(this, lst);
        lv.setAdapter(adapter);
    }
    
}
