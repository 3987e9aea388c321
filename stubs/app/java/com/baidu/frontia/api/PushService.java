package com.baidu.frontia.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Stand-in for the push SDK's push service (it can't be had). startWork binds this device at
 * once: the app id, user id and channel id are made up on the first start and kept, so they stay
 * the same on this device; the answer goes to the app's receiver as an ACTION_BIND broadcast,
 * errorCode 0, or ERROR_NETWORK while the device has no network connection.
 */
public final class PushService {
    public static final int ERROR_NETWORK = 10001;

    private PushService() {
    }

    public static void startWork(Context context) {
        SharedPreferences ids = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        if (!ids.contains("channelId")) {
            SecureRandom random = new SecureRandom();
            ids.edit().putString("appid", String.valueOf(1000000 + random.nextInt(9000000)))
                    .putString("userId", String.valueOf(random.nextLong() & Long.MAX_VALUE))
                    .putString("channelId", String.valueOf(random.nextLong() & Long.MAX_VALUE)).commit();
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        context.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_BIND)
                .setPackage(context.getPackageName())
                .putExtra("errorCode", network != null && network.isConnected() ? 0 : ERROR_NETWORK)
                .putExtra("appid", ids.getString("appid", ""))
                .putExtra("userId", ids.getString("userId", ""))
                .putExtra("channelId", ids.getString("channelId", ""))
                .putExtra("requestId", UUID.randomUUID().toString()));
    }
}
