/*
 * Lists the user's approval to-do items fetched from the getTodoCenter endpoint, and opens
 * ApprovalInfoActivity for the item that is tapped. The user id comes from the userId extra of the
 * launching intent. Without it the activity redirects and finishes; otherwise every onResume and
 * every tap on the right title-bar button reloads the list. A load first swaps in an empty
 * adapter, then on success replaces it with one built from body.spList. The adapter's getCount
 * shows the empty-state layout whenever its list is empty.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.TodoCenter;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待办中心审批列表
 * 
 */

public class ApprovalActivity extends BaseActivity 
{
    private LinearLayout follow_empty = null;
    private ListView lv = null;

    /**
     * Only an explicitly empty userId is caught here, and it sends the user to MainActivity. A
     * missing extra gives null, which does not equal "", so that case is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if ("".equals(getIntent().getStringExtra("userId"))) 
        {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Runs on every return to the screen, so the list is fetched again each time. A missing or
     * empty userId sends the user to IndexActivity instead.
     */
    @Override
    protected void onResume() 
    {
        super.onResume();
        if ((this.getIntent().hasExtra("userId") == false) || ("".equals(getIntent().getStringExtra("userId")))) 
        {
            Intent intent = new Intent();
            intent.setClass(this, IndexActivity.class);
            startActivity(intent);
            this.finish();
        } 
        else 
        {
            loadListView();
        }
    }

    /**
     * requestWindowFeature must come before setContentView, or Android throws. The method returns
     * this activity to the base class.
     */
    @Override
    protected Activity initialize()
    {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.approval);
        setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "审批查看", R.drawable.query, "");
        return this;
    }

    /**
     * loadListView and the adapter's getCount use lv and follow_empty directly, so both views must
     * be found before either of those runs.
     */
    @Override
    protected void findViews() 
    {
        lv = (ListView) findViewById(R.id.approval_listview);
        follow_empty = (LinearLayout) findViewById(R.id.approval_empty);
    }

    @Override
    protected void initListener() 
    {
        // The right title-bar button runs the same load again.
        rightBarButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                loadListView();
            }
        });
        
    }



    /**
     * The load has two phases. First an empty adapter clears the old rows and, through getCount,
     * shows the empty-state view while the request runs. Then the POST sends userId under the key
     * rc0108.
     */
    private void loadListView() 
    {
        try 
        {
            List<TodoCenter> lstTodo = new ArrayList<TodoCenter>();
            ListViewAdapter adapter = new ListViewAdapter(this.context, lstTodo);

            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) 
        {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("rc0108", getIntent().getStringExtra("userId"));
        HttpService.getInstance(This).doPost("getTodoCenter", params, new RequestCallBack<String>() 
        {
            @Override
            public LoadingParams onStart() 
            {
                LoadingParams load = new LoadingParams();
                load.setText("正在加载,请稍候...");
                load.setCancelable(true);
                return load;
            }
            
            public void onLoading(long total, long current) {
                
            }

            public void onSuccess(String result) 
            {
                try 
                {
                    // The body is a JSON array whose first object holds flag and result. result is
                    // itself a JSON string, so it is parsed a second time. An empty array or a
                    // missing key throws; this is only logged, and the empty list stays.
                    JSONObject json = (new JSONArray(result)).getJSONObject(0);
                    String flag = json.getString("flag");
                    if ("1".equals(flag)) 
                    {
                        JSONObject wsJo = (new JSONObject(json.getString("result")));

                        List<TodoCenter> lstTodo = new ArrayList<TodoCenter>();
                        JSONArray wsSP = null;

                        // A missing spList, or one holding JSON null (detected by its text
                        // "null"), leaves wsSP null, so an empty list is shown.
                        if (wsJo.getJSONObject("body").has("spList")) 
                        {
                            if (wsJo.getJSONObject("body").get("spList") == null || "null".equals(wsJo.getJSONObject("body").get("spList").toString())) 
                            {
                                wsSP = null;
                            } 
                            else 
                            {
                                wsSP = wsJo.getJSONObject("body").getJSONArray("spList");
                            }

                        }
                        if (wsSP != null && wsSP.length() >= 1) 
                        {
                            for (int i = 0; i < wsSP.length(); i++) 
                            {
                                TodoCenter todo = new TodoCenter();
                                JSONObject jo = wsSP.getJSONObject(i);
                                if (jo.has("taskID")){
                                    todo.setId(jo.getString("taskID"));
                                }
                                if (jo.has("taskTitle")) {
                                    todo.setTitle(jo.getString("taskTitle"));
                                }
                                if (jo.has("startTime")){
                                    todo.setStartDate(jo.getString("startTime"));
                                }
                                if (jo.has("approvalType")){
                                    todo.setTodoCenterType(jo.getString("approvalType"));
                                }
                                if (jo.has("taskUrgency")){
                                    todo.setTaskUrgency(jo.getString("taskUrgency"));
                                }
                                lstTodo.add(todo);
                            }
                        }
                        ListViewAdapter adapter = new ListViewAdapter(context, lstTodo);

                        lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    } 
                    else 
                    {
                        // On a server-side failure the error text is shown. If error is absent,
                        // getString throws and the exception is only logged.
                        showToastText(json.getString("error"));
                    }

                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                }

            }

            // After a transport failure the list keeps the adapter set last, which is the empty
            // one from the start of this load.
            public void onFailure(Throwable error, String msg) {
                showToastText(msg);
            }
        });

    }

    public class ListViewAdapter extends BaseAdapter
    {
        private Context context = null;
        public List<TodoCenter> todos = null;

        public ListViewAdapter(Context context, List<TodoCenter> todos) 
        {
            this.todos = todos;
            this.context = context;
        }

        /**
         * Besides returning the size, this shows or hides follow_empty each time the ListView
         * asks: size 0 shows it, and size 3 hides it.
         */
        @Override
        public int getCount() 
        {
            if (todos.size() > 0) 
            {
                follow_empty.setVisibility(View.GONE);
            } 
            else 
            {
                follow_empty.setVisibility(View.VISIBLE);
            }
            return this.todos.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return this.todos.get(position);
        }

        /**
         * The position doubles as the id, so an item's id changes if its place in a reloaded list
         * changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            final TodoCenter todo = this.todos.get(position);
            final ListViewItem listItem = new ListViewItem(this.context, todo);
            listItem.setTag(todo);
            listItem.setBackgroundResource(R.drawable.list_item_select);

            listItem.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) 
                {
               Intent intent = new Intent(ApprovalActivity.this, ApprovalInfoActivity.class); 
               intent.putExtra("userId",getIntent().getStringExtra("userId"));
               intent.putExtra("approval", todo);
               startActivity(intent);
                }
            });
            return listItem;
        }

    }

    public class ListViewItem extends LinearLayout 
    {
        public ListViewItem(Context context,TodoCenter todo)
        {
            super(context);

            TextView title = null;
            TextView date = null;
            TextView type = null;
            LayoutInflater factory = LayoutInflater.from(context);
            View view = factory.inflate(R.layout.todocenter_item, this);
            title = (TextView) view.findViewById(R.id.ai_title);
            date = (TextView) view.findViewById(R.id.ai_date);
            type = (TextView)view.findViewById(R.id.ai_type);

            title.setText(todo.getTitle());
            date.setText(todo.getStartDate());

            // Only the five codes checked below get a label. A null or any other code leaves the
            // type view's text as the layout set it.
            if (todo.getTodoCenterType() != null) 
            {
                String types = todo.getTodoCenterType();
                if ("999".equals(types)) 
                {
                    type.setText("【待办日程】");
                } 
                else if ("FW".equals(types)) 
                {
                    type.setText("【发文】");
                } 
                else if ("GR".equals(types)) 
                {
                    type.setText("【个人】");
                } 
                else if ("SP".equals(types)) 
                {
                    type.setText("【审批】");
                } 
                else if ("SW".equals(types)) 
                {
                    type.setText("【收文】");
                }
            }

        }
    }
}
