/*
 * Bound service that fetches the shared JavaApplicationManager singleton when created; binding
 * clients receive a LocalBinder whose getService returns this very service instance.
 */
package org.talrano.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class BriviroService extends Service {

	private JavaApplicationManager jam;

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		BriviroService getService() {
			return BriviroService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Holds a reference to the process-wide singleton for as long as this service object
		// lives.
		jam = JavaApplicationManager.getInstance();
		Log.i("BriviroService", "OnCreate");
	}

	@Override
	public IBinder onBind(final Intent intent) {
		Log.i("BriviroService", "OnBind: " + intent);
		return mBinder;
	}
}
