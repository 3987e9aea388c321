package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the push SDK's receiver base class (the SDK can't be had). The push service
 * stand-in (PushService) answers as broadcasts to the app's package: ACTION_BIND with the bind's
 * errorCode, appid, userId, channelId and requestId, and ACTION_MESSAGE with a message and its
 * customContent; onReceive hands them to onBind and onMessage. The other callbacks are declared
 * for the app to override; the stand-in sends nothing that reaches them.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_BIND = "com.baidu.frontia.api.action.BIND";
    public static final String ACTION_MESSAGE = "com.baidu.frontia.api.action.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"),
                    intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
                    intent.getStringExtra("requestId"));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContent"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags,
            List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags,
            List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);
}
