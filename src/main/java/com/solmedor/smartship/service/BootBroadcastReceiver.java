/*
 * Starts DataService whenever this receiver gets a broadcast; onReceive does not check the
 * intent's action.
 */
package com.solmedor.smartship.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.tinylog.Logger;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("收到开机广播，启动服务");

        Intent serviceIntent = new Intent(context, DataService.class);
        context.startService(serviceIntent);
    }
}
