/*
 * Contract that WzService forwards its lifecycle callbacks to, so built-in and runtime-loaded
 * implementations are interchangeable; getVersionCode decides which runs.
 */
package com.tallano.location.toolkit;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 定位类
 */
public interface ILocation {

	void onCreate(Context context);
	
	int onStartCommand(Intent intent, int flags, int startId);
	
	IBinder onBind(Intent intent);
	
	boolean onUnBind(Intent intent);
	
	void onDestroy();
	
	int getVersionCode();

	String getVersion();

}
