/*
 * A receiver whose only action on any broadcast is printing a service-start message to standard
 * output.
 */
package com.pelronor.android.ui.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenOnBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("启动服务..........");
	}

}
