package com.net.two.nine.three.tel.telink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by NetServiceRestartReceiver (by class); it does no work and cannot be bound.
 */
public class TalkNetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
