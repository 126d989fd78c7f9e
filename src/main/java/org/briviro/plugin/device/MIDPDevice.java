package org.briviro.plugin.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.briviro.plugin.Device;
import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.SurfaceUpdater;
import org.talrano.core.BriviroView;
import org.talrano.core.JavaApplicationManager;

/**
 * A MIDP phone: a screen of the size that the device properties give, shown in a BriviroView,
 * and the MIDlet suite's resources read from the assets.
 */
public class MIDPDevice implements Device {
	public static final String LOG_TAG = "MIDPDevice";

	private Activity activity;
	private BriviroView view;

	@Override
	public void onCreate(final Properties properties) {
		final AndroidActivityProxy proxy = JavaApplicationManager.getInstance()
				.getAndroidActivityProxy();
		activity = proxy.getActivity();
		final int width = Integer.parseInt(properties.getProperty("screen.width"));
		final int height = Integer.parseInt(properties.getProperty("screen.height"));
		BriviroView.virtualScreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view = new BriviroView(activity);
		proxy.changeContentView(view);
		Log.i(LOG_TAG, "MIDP screen " + width + "x" + height + " created.");
	}

	/**
	 * Reads the whole resource into memory, so callers may skip and read as they like.
	 */
	@Override
	public InputStream getResourceAsStream(final String name) {
		try {
			final InputStream is = activity.getAssets().open(
					name.startsWith("/") ? name.substring(1) : name);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			is.close();
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			Log.w(LOG_TAG, "No resource " + name);
			return null;
		}
	}

	@Override
	public SurfaceUpdater getSurfaceUpdater() {
		return view;
	}

	@Override
	public void onGC() {
		System.gc();
	}

	@Override
	public void onDestroy() {
		view.onDestory();
	}
}
