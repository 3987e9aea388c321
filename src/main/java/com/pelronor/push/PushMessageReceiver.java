/*
 * Handles push-service callbacks. onBind stores the bind result and ids in shared preferences,
 * retries through a one-shot timer after a failure, and after a success reports the binding to the
 * business server via bindUser when the stored flags call for it. onMessage turns each JSON
 * message into a notification through Notifier and saves it as a Message row for the current
 * business user. bindUser sends the push ids with the stored user id and tag, and clears the
 * stored tag whenever the server does not confirm the binding.
 */
package com.pelronor.push;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.pelronor.android.db.Message;
import com.pelronor.android.service.DataBaseHelper;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.DateUtil;
import com.pelronor.android.util.Utils;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.exception.DbException;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver：onBind处理startWork的返回值，onMessage处理透传消息。
 */

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// Only 0 counts as success; any other code clears the bind flag and schedules a retry.
		if (errorCode == 0) {
			// 设置状态信息icon
			Utils.setSharedPreferences(context,"NOTIFICATION_ICON", R.drawable.notification);
			Utils.setSharedPreferences(context,"BAIDUCLOUD_BIND", true);
			Utils.setSharedPreferences(context,"BAIDUCLOUD_CHANNELID", channelId);
			Utils.setSharedPreferences(context,"BAIDUCLOUD_APPID",appid);
			Utils.setSharedPreferences(context,"BAIDUCLOUD_USERID", userId);
			System.out.println("绑定成功...............userID:"+userId+",channelId:"+channelId);
			// Both flags default to false, so with nothing stored no server binding is sent; it
			// runs only when BAIDUCLOUD_ISCHANGE is true and BAIDUCLOUD_BACKGROUND is false.
			boolean isBackground = Utils.getSharedPreferencesBoolean(context,"BAIDUCLOUD_BACKGROUND",false);
			boolean isChange = Utils.getSharedPreferencesBoolean(context,"BAIDUCLOUD_ISCHANGE",false);
			if(!(isBackground)&& isChange){
				// No password is passed from here.
				bindUser(context, userId, channelId, "");
			}
		} else {
			// 绑定失败，尝试重新绑定
			Utils.setSharedPreferences(context,"BAIDUCLOUD_BIND", false);
			System.out.println("绑定失败,重新绑定!errorCode="+errorCode);
			// Each failure gets its own Timer thread, which fires once 30 000 ms later and cancels
			// itself after calling startWork; a further failing onBind schedules another retry the
			// same way.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					PushManager.getInstance(context).startWork(); 
					timer.cancel();
				}
			}, new Date(System.currentTimeMillis()+(1000*30)));
		}
	}

	/**
	 * The tag, click and unbind callbacks are left empty, so their results are ignored.
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		System.out.println("消息内容：" + message+ "自定义的内容："+customContentString);
		try{
			// The message must be a JSON object with title, msgType and description. If it is not
			// JSON or a key is missing, a JSONException is logged and no notification is shown.
			// msgType becomes the type of the message stored for 我的消息.
			JSONObject datas = new JSONObject(message);
			String msgTitle = datas.getString("title");
			String msgType = datas.getString("msgType");
			String msgContent = datas.getString("description");
		    System.out.println("消息类型--------------："+msgType);
		    // The notification is posted before the database save, so it still appears if saving
		    // throws DbException.
		    Notifier notifier = new Notifier(context);
			notifier.notify(msgTitle, msgContent);
			// 存为当前用户的未读消息（我的消息）
			Message msg = new Message();
			// Empty string when no business user id is stored, so the row then carries no user.
			msg.setUserId(Utils.getSharedPreferencesString(context, "BUSINESS_USERID", ""));
			msg.setTitle(msgTitle);
			msg.setMessage(msgContent);
			msg.setMsgTime(DateUtil.datetimeToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			msg.setType(msgType);
			msg.setIsRead("1");
			DataBaseHelper.getInstance(context).db.save(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		
	}

	/**
	 * userId here is the push-service user id, sent as pushUserId; the business user id and tag
	 * are read from preferences, each defaulting to an empty string.
	 */
	public static void bindUser(final Context context,String userId,String channelId,String passwd){
	     RequestParams params = new RequestParams();
	     params.addQueryStringParameter("userId", Utils.getSharedPreferencesString(context,"BUSINESS_USERID",""));
	     params.addQueryStringParameter("passwd", passwd);
	     params.addQueryStringParameter("tag", Utils.getSharedPreferencesString(context,"BAIDUCLOUD_TAG",""));
	     params.addQueryStringParameter("pushUserId", userId);
	     params.addQueryStringParameter("channelId", channelId);
	     params.addQueryStringParameter("deviceType", "3");
	     // The server's reply is handled in the callback below, not returned from this method.
	     HttpService.getInstance(context).doPost("bindPushUser", 
	    		 params,
	    		 new RequestCallBack<String>() {
	    	 
                  @Override
                  public LoadingParams onStart() {
                     return null;
                  }

                  @Override
                  public void onLoading(long total, long current) {
                	  
                  }
               
                  @Override
                  public void onSuccess(String result) {
                	  try {
                		  // Success needs a JSON array whose first object has flag "1"; any other
                		  // flag logs the error field and clears BAIDUCLOUD_TAG.
                		  JSONArray jos = new JSONArray(result);
                		  JSONObject jo = jos.getJSONObject(0);
                		  String appcode = jo.getString("flag");
                		  if("1".equals(appcode)){
                			  System.out.println("业务系统推送服务绑定成功!");
                		  }else{
                			  System.out.println("业务系统推送服务绑定失败:"+jo.getString("error"));
                			  Utils.setSharedPreferences(context,"BAIDUCLOUD_TAG", "");
                		  }
                	  } catch (Exception e) {
                			// A malformed reply, an empty array or a missing key lands here and
                			// also clears the tag.
                			Utils.setSharedPreferences(context,"BAIDUCLOUD_TAG", "");
                			e.printStackTrace();
                	  }
                  }
               
                  @Override
                  public void onFailure(Throwable error, String msg) {
                	  System.out.println("业务系统绑定推送异常："+msg);
                	  // Request failures clear the stored tag too.
                	  Utils.setSharedPreferences(context,"BAIDUCLOUD_TAG", "");
                  }
            });
	}	
}
