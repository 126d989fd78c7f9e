package org.talrano.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * The application binds the BriviroService, which holds the
 * JavaApplicationManager instance.
 * 
 */
public class BriviroApplication extends Application {
	public static final String LOG_TAG = "BriviroApplication";

	private BriviroService briviroService;
	/**
	 * briviroService is null until the binding connects and again after a disconnect, so readers
	 * must check for null.
	 */
	private ServiceConnection jamServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			briviroService = null;
			Log.i(LOG_TAG, "BriviroService is disconnected.");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			briviroService = ((BriviroService.LocalBinder)service).getService();
			Log.i(LOG_TAG, "BriviroService is connected.");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// BIND_AUTO_CREATE starts the service if needed, and the service's onCreate creates the
		// JavaApplicationManager singleton.
		bindService(new Intent(this, BriviroService.class), jamServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases the binding made in onCreate.
		unbindService(jamServiceConnection);
	}
}
