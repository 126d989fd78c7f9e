package org.talrano.core;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.briviro.plugin.Device;

public final class DeviceManager {

	private static String targetDevice;
	public static Device device;

	public static final String LOG_TAG = "DeviceManager";

	public static final String MIDP = "MIDPDevice";

	/**
	 * Instantiates org.briviro.plugin.device.<targetDevice>, with MIDPDevice as the default when
	 * no target was set. It then passes the device the properties from the raw device resource and
	 * keeps it in the static device field used elsewhere.
	 */
	public static final Device loadDevice(final Activity activity) {
		if (targetDevice == null) {
			targetDevice = MIDP;
		}

		try {
			device = (Device) Class.forName("org.briviro.plugin.device." + targetDevice)
					.newInstance();
		} catch (IllegalAccessException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		}

		final Properties device_properties = new Properties();
		try {
			final InputStream is = activity.getResources().openRawResource(R.raw.device);
			// If the resource can't be read, the device still gets onCreate, with an empty or
			// partly loaded property set.
			device_properties.load(is);
			is.close();
		} catch (IOException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		}

		device.onCreate(device_properties);

		return device;
	}

	/**
	 * Set actual target device.
	 * 
	 * @param targetDevice
	 */
	public final static void setTargetDevice(final String targetDevice) {
		// Takes effect only on the next loadDevice call; an already loaded device is not replaced.
		DeviceManager.targetDevice = targetDevice;
	}
}
