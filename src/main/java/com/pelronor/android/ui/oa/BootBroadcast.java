/*
 * Receives broadcasts and compares the action against ACTION_BOOT_COMPLETED without acting on the
 * result.
 */
package com.pelronor.android.ui.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机广播接收器
 *
 */
public class BootBroadcast extends BroadcastReceiver {

    @Override    
    public void onReceive(Context context, Intent intent) {    
        // 仅检查开机广播，不做任何处理
        Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
   }
}
