/*
 * Wraps PushService.startWork. Each getInstance call makes a fresh instance that holds only the
 * application context.
 */
package com.pelronor.push;

import android.content.Context;

import com.baidu.frontia.api.PushService;

/**
 * Starts the push service for this app; the service answers with a bind that reaches
 * PushMessageReceiver.onBind.
 */
public class PushManager {
	private final Context context;

	private PushManager(Context context) {
		// Keeping the application context means the manager never holds an activity.
		this.context = context.getApplicationContext();
	}

	public static PushManager getInstance(Context context) {
		return new PushManager(context);
	}

	public void startWork() {
		PushService.startWork(context);
	}
}
