/*
 * Base activity that asks the user to confirm sending or terminating a pending workflow item, then
 * posts that choice to the handleAllWaiting endpoint. handleSend and handleEnd each prepare a
 * confirm/abandon dialog, and confirming dismisses it and runs runSend or runTerminate. Both
 * requests carry the userId extra of the launching intent, the item's id and type, a runType and a
 * JSON result, and both treat responseCode "1" as success.
 */
package com.pelronor.android.ui.base;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Waiting;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.oa.entity.FunList;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSendEndHanding extends BaseActivity 
{
    /**
     * Prepares the send confirmation for item w. funlist is serialized only when the user
     * confirms, so changes made to it before then are included. A JSONException from the send is
     * only logged.
     */
    protected void handleSend(final Waiting w, final FunList funlist) 
    {
        final YHAlertDialog alert = new YHAlertDialog(This);
        alert.setTitle("提示");
        alert.setMessage("确认要发送吗？");
        alert.setPositiveButton("确认", new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                alert.dismiss();
                try 
                {
                    runSend(funlist, w);
                } 
                catch (JSONException e) 
                {
                    e.printStackTrace();
                }
            }
        });

        // Abandoning only dismisses the dialog; no request is made.
        alert.setNegativeButton("放弃", new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                alert.dismiss();
            }
        });
    }

    /**
     * Same confirm/abandon flow as handleSend, but confirming runs runTerminate for w.
     */
    protected void handleEnd(final Waiting w) 
    {
        final YHAlertDialog alert = new YHAlertDialog(This);
        alert.setTitle("提示");
        alert.setMessage("确认要终止该流程吗？");
        alert.setPositiveButton("确认", new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                alert.dismiss();
                try 
                {
                    runTerminate(w);
                } 
                catch (JSONException e) 
                {
                    e.printStackTrace();
                }
            }
        });

        alert.setNegativeButton("放弃", new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                alert.dismiss();
            }
        });
    }
    
    /**
     * Sends funList as Gson JSON in the result parameter, with empty attachment and zwUrl values.
     * On responseCode "1" it shows a toast and finish() closes this activity. Otherwise it shows
     * responseMsg when present, or else a generic failure text.
     */
    private void runSend(FunList funList, final Waiting w) throws JSONException 
    {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String result = gson.toJson(funList);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
        params.addQueryStringParameter("id", w.getId());
        params.addQueryStringParameter("runType", "send");
        params.addQueryStringParameter("type", w.getType());
        params.addQueryStringParameter("attachment", "");
        params.addQueryStringParameter("result", result);
        params.addQueryStringParameter("zwUrl", "");
        

        HttpService hs = HttpService.getInstance(This);
        hs.doPost("handleAllWaiting", params, new RequestCallBack<String>() 
        {
            public void onSuccess(String result) 
            {
                try 
                {
                    // A body that is not JSON or lacks responseCode throws here. The exception is
                    // only logged and no toast appears.
                    JSONObject jo = new JSONObject(result);
                    String appcode = jo.getString("responseCode");
                    if ("1".equals(appcode)) 
                    {
                        showAndroidToast("处理完成");
                        finish();
                    } 
                    else if (jo.has("responseMsg")) 
                    {
                        showToastText(jo.getString("responseMsg"));
                    } 
                    else 
                    {
                        showToastText("处理失败！");
                    }
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }

            // On a transport failure the message from the HTTP layer is shown as a toast
            // unchanged.
            public void onFailure(Throwable error, String msg) 
            {
              showToastText(msg);
            }

            public void onLoading(long total, long current) 
            {
            }

            // The returned LoadingParams give the waiting text and mark the wait as cancelable
            // while the request runs.
            public LoadingParams onStart() 
            {
                LoadingParams load = new LoadingParams();
                load.setCancelable(true);
                load.setText("正在发送,请稍候...");
                return load;
            }
        });

    }

    /**
     * Terminates w: result is the JSON text {"terminate":"1"} and no zwUrl is sent. Unlike
     * runSend, success shows a toast but does not call finish(), so the activity stays open.
     */
    private void runTerminate(final Waiting w) throws JSONException 
    {
        JSONObject param_jo = new JSONObject();
        param_jo.put("terminate", "1");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
        params.addQueryStringParameter("id", w.getId());
        params.addQueryStringParameter("runType", "terminate");
        params.addQueryStringParameter("type", w.getType());
        params.addQueryStringParameter("attachment", "");
        params.addQueryStringParameter("result", param_jo.toString());

        HttpService hs = HttpService.getInstance(This);
        hs.doPost("handleAllWaiting", params, new RequestCallBack<String>() 
        {
            public void onSuccess(String result) 
            {
                try 
                {
                    JSONObject jo = new JSONObject(result);
                    String appcode = jo.getString("responseCode");
                    if ("1".equals(appcode)) 
                    {
                        showToastText("终止成功!", This);
                    } 
                    else 
                    {
                        // With no responseMsg, a generic failure is shown, as runSend does.
                        showToastText(jo.optString("responseMsg", "终止失败!"));
                    }
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }

            public void onFailure(Throwable error, String msg) 
            {
                showToastText(msg);
            }

            public void onLoading(long total, long current) 
            {
            }

            public LoadingParams onStart() 
            {
                LoadingParams load = new LoadingParams();
                load.setCancelable(true);
                load.setText("正在终止,请稍候...");
                return load;
            }
        });
    }
}
