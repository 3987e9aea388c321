/*
 * Posts a system notification for a pushed title and message, opening IndexActivity when
 * Constant.isLogin is set and MainActivity otherwise. A legacy Notification carries the icon,
 * defaults and flags, then recoverBuilder turns it into a builder that adds the "push" channel,
 * the texts and the click intent. hasIndexActivity checks whether the top activity of the most
 * recent task is IndexActivity.
 */
package com.pelronor.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.pelronor.android.ui.oa.IndexActivity;
import com.pelronor.android.ui.oa.MainActivity;
import com.pelronor.android.util.Constant;
import com.pelronor.android.util.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Notifier {

	private NotificationManager notificationManager;
	private Context context;
	
	/**
	 * Seeded from the clock and shared by all instances for both request codes and notification
	 * ids.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	public Notifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(String title, String message) {

		Notification notification = new Notification();
		// The icon id comes from the preference written by PushMessageReceiver.onBind; it is 0
		// when that was never stored.
		notification.icon = Utils.getSharedPreferencesInt(context, "NOTIFICATION_ICON", 0);
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		// Only the ticker parses the message as HTML; the content text set below gets it unparsed.
		notification.tickerText = Html.fromHtml(message);
		final Class<?> target = Constant.isLogin ? IndexActivity.class : MainActivity.class;
		Intent intent = new Intent(context, target)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) 
        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A random request code gives each notification its own PendingIntent rather than one
		// shared and updated by FLAG_UPDATE_CURRENT.
		PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Channels are required from Android 8; creating one whose id already exists keeps the
		// existing channel instead of adding a second.
		notificationManager.createNotificationChannel(new NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
		notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("push").setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();
		// A random id means a new notification normally sits beside earlier ones instead of
		// replacing them.
		notificationManager.notify(random.nextInt(), notification);

	}
	
	private boolean hasIndexActivity(){
		boolean isTop = false;
		try{
		ActivityManager activityManager = (ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
		Iterator<?> iterator = rti.iterator();
		while(iterator.hasNext()){
			ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) iterator.next(); 
			if(taskInfo.topActivity.getClassName().equals("com.pelronor.android.ui.oa.IndexActivity")){ 
				isTop = true;
				break;
			} 
		} 
		}catch(Exception e){
			// Any failure, such as a missing permission or a null top activity, reports false.
			isTop = false;
		}
		return isTop;
	}

}
