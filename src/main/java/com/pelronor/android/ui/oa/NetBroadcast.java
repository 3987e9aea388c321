/*
 * Reacts to connectivity-change broadcasts by printing a line. It also fetches the active network
 * info, but the returned value is discarded, so no state changes.
 */
package com.pelronor.android.ui.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获得网络的连接状态
		System.out.println("网络状态改变...");
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			connectivityManager.getActiveNetworkInfo();
		}
	}
}
