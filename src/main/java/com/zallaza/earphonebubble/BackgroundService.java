package com.zallaza.earphonebubble;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the bubble is enabled. It listens for the earphone broadcast, which the system sends
 * only to receivers registered from code: plugged in (state 1) shows the bubble, pulled out removes
 * it. The broadcast is sticky, so earphones already in when the service starts count.
 */
public class BackgroundService extends Service {
	private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("state", 0) == 1) {
				// showWindow adds the view at each call, and a second add of it fails.
				if (!Utils.isWindowShowing()) {
					Utils.showWindow(BackgroundService.this);
				}
			} else {
				Utils.removeWindow(BackgroundService.this);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(headsetReceiver);
		Utils.removeWindow(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
