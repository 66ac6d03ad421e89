/*
 * On a shutdown broadcast, opens the sailing log database, and if the latest sailing log is not
 * finished, stores the current time in epoch seconds as its shutdown time.
 */
package com.solmedor.smartship.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmedor.smartship.Settings;
import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.db.SailingLogEntry;

import org.tinylog.Logger;

/**
 * 接收关机广播，将关机时间保存到未结束的出航记录
 */

public class ShutdownReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.info("收到关机广播");

		SailingLogDbHelper dbh = new SailingLogDbHelper(Settings.getSailingLogDbFile());
		// With no sailing log at all there is nothing to record.
		SailingLogEntry sl = dbh.getLastSailingLog();
		if (sl == null) {
			return;
		}
		if (!sl.isFinished()) {
			Logger.info("保存关机时间到出航记录");
			dbh.setLastShutdownTime(sl.getId(), System.currentTimeMillis() / 1000);
		}
	}
}
