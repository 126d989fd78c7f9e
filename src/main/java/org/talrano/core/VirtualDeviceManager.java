/*
 * Connects an Android activity to a pluggable virtual device and routes input and drawing to it.
 * loadVirtualDevice picks a raw properties resource (a fixed one, one chosen by screen size, or
 * none) and creates the device class named in it. It then binds the single shared instance as key
 * and touch listener on the surface view and as accelerometer listener. Key, touch, fling,
 * trackball and sensor events go to static listener lists that callers fill through the add and
 * remove methods, and onDraw paints the registered layers. All of this state is static, and
 * recycle empties the lists and stops sensor delivery.
 */
package org.talrano.core;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.briviro.plugin.VirtualDevice;
import org.briviro.plugin.VirtualDevice.KeyEventListener;
import org.briviro.plugin.VirtualDevice.Layer;
import org.briviro.plugin.VirtualDevice.MotionEventListener;
import org.briviro.plugin.VirtualDevice.SensorChangeEventListener;
import org.briviro.plugin.VirtualDevice.SimpleGestureEventListener;
import org.briviro.plugin.VirtualDevice.TrackballEventListener;

@SuppressWarnings("unchecked")
public final class VirtualDeviceManager implements OnKeyListener,
		OnTouchListener, SensorEventListener {
	public static final String LOG_TAG = "VDManager";

	/**
	 * Simple class name used when the properties give no virtualdevice.class;
	 * setTargetVirtualDevice replaces it, and it must be set before loadVirtualDevice to take
	 * effect.
	 */
	public static String DEFAULTVD = "DefaultVirtualDevice";
	/**
	 * Set by initVirtualDevice, and it stays null or keeps an earlier device if creation throws.
	 * Key, trackball, sensor, fling and draw dispatch do nothing while it is null; touch dispatch
	 * does not check it.
	 */
	public static VirtualDevice virtualDevice;
	/**
	 * Sole instance; it is the object registered as key, touch and sensor listener, and it holds
	 * the per-load state below.
	 */
	private static final VirtualDeviceManager instance = new VirtualDeviceManager();
	private SensorManager sensorManager;
	private SimpleGestureListener simpleGestureListener;
	private GestureDetector gestureDetector;
	/**
	 * Holds ID_DEFAULT (no resource, default class), ID_BY_RESOLUTION (choose by screen size) or
	 * the raw resource ID of a properties file. After a by-resolution load it holds the resolved
	 * resource ID instead.
	 */
	private int targetVirtualDeviceID = ID_DEFAULT;
	public static final int ID_BY_RESOLUTION = -1;
	public static final int ID_DEFAULT = 0;

	private static final ArrayList<MotionEvent> MOTION_EVENTS = new ArrayList<MotionEvent>();

	/**
	 * Each listener list is shared by all callers and added to at index 0, so the most recently
	 * added listener is asked first.
	 */
	private static final ArrayList<KeyEventListener> keyEventListeners = new ArrayList<KeyEventListener>();
	private static final ArrayList<MotionEventListener> motionEventListeners = new ArrayList<MotionEventListener>();
	private static final ArrayList<TrackballEventListener> trackballEventListeners = new ArrayList<TrackballEventListener>();
	private static final ArrayList<SensorChangeEventListener> sensorChangeEventListeners = new ArrayList<SensorChangeEventListener>();
	private static final ArrayList<SimpleGestureEventListener> simpleGestureEventListeners = new ArrayList<SimpleGestureEventListener>();

	/**
	 * Layers are appended, so they are drawn in the order added, each later one over the earlier
	 * ones.
	 */
	private static final ArrayList<Layer> layers = new ArrayList<Layer>();

	/**
	 * DeviceManager.device must already be loaded, because its surface view receives the
	 * listeners. With no surface view nothing is bound, but the device is still created.
	 */
	public static VirtualDevice loadVirtualDevice(Activity activity) {
		InputStream is;
		Properties deviceProps = new Properties();
		// With ID_DEFAULT no file is read, and the empty properties lead to the default class.
		if (VirtualDeviceManager.instance.targetVirtualDeviceID != ID_DEFAULT) {
			if (activity != null) {
				try {
					if (VirtualDeviceManager.instance.targetVirtualDeviceID == ID_BY_RESOLUTION) {
						// Throws IllegalArgumentException for an unlisted screen size; the default
						// virtual device is then created.
						VirtualDeviceManager.instance.targetVirtualDeviceID = detectVirtualDeviceResolution(activity);
					}
					is = activity
							.getResources()
							.openRawResource(
									VirtualDeviceManager.instance.targetVirtualDeviceID);
					if (is == null)
						throw new IOException();
					// For example, an 800x480 screen loads the WVGA resource here, and its
					// virtualdevice.class key picks the class. If reading fails, the properties
					// stay empty or partly filled and the catch only logs.
					deviceProps.load(is);
					is.close();
				} catch (IOException e) {
					Log.w(LOG_TAG, "The device property file "
							+ activity.getString(VirtualDeviceManager.instance.targetVirtualDeviceID)
							+ " is not valid.");
				} catch (IllegalArgumentException e) {
					Log.w(LOG_TAG, e.getMessage());
				}
			} else {
				Log.w(LOG_TAG, "Activity is null.");
			}

		} else {
			Log.w(LOG_TAG, "Load default virtual device now .");
		}
		// Runs in every branch, so creating a device is attempted even after a skipped or failed
		// load.
		VirtualDeviceManager.initVirtualDevice(activity, deviceProps);
		View surfaceView = DeviceManager.device.getSurfaceUpdater()
				.getSurfaceView();
		if (surfaceView != null) {
			surfaceView.setOnKeyListener(VirtualDeviceManager.instance);
			Log.i(LOG_TAG, "OnKeyListener is binded .");
			surfaceView.setOnTouchListener(VirtualDeviceManager.instance);
			Log.i(LOG_TAG, "OnTouchListener is binded .");
			// The detector is created only here, next to binding onTouch, so onTouch always has a
			// detector to feed.
			VirtualDeviceManager.instance.simpleGestureListener = new SimpleGestureListener();
			VirtualDeviceManager.instance.gestureDetector = new GestureDetector(
					activity,
					VirtualDeviceManager.instance.simpleGestureListener);
			Log.i(LOG_TAG, "GestureDetector is binded .");

			VirtualDeviceManager.instance.sensorManager = (SensorManager) activity
					.getSystemService(Activity.SENSOR_SERVICE);
			// Accelerometer readings arrive at game rate in onSensorChanged until recycle
			// unregisters the instance.
			VirtualDeviceManager.instance.sensorManager.registerListener(
					VirtualDeviceManager.instance,
					VirtualDeviceManager.instance.sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			Log.w(LOG_TAG, "SensorManager is registed.");
		}
		Log.i(LOG_TAG, "GestureDetector is binded .");
		// May be null when the class could not be created, because initVirtualDevice only logs
		// those failures.
		return virtualDevice;
	}

	/**
	 * Once a by-resolution load has run, this returns the resolved resource ID rather than
	 * ID_BY_RESOLUTION.
	 */
	public static int currentDeviceID() {
		return VirtualDeviceManager.instance.targetVirtualDeviceID;
	}

	/**
	 * Uses the no-argument constructor and passes the whole property set to onCreate. Failures are
	 * logged, not thrown; if onCreate itself fails, virtualDevice already points to the new
	 * object.
	 */
	private final static void initVirtualDevice(Activity activity,
			Properties properties) {
		String virtualdeviceclass;
		try {
			// The class name is a simple name resolved inside org.briviro.plugin.vd. For
			// example, "DefaultVirtualDevice" becomes
			// org.briviro.plugin.vd.DefaultVirtualDevice.
			if (properties.isEmpty()
					|| !properties.containsKey("virtualdevice.class")) {
				virtualDevice = (VirtualDevice) Class.forName(
						"org.briviro.plugin.vd." + DEFAULTVD).newInstance();
				Log.i(LOG_TAG, "Default VirtualDevice created.");
			} else {
				virtualdeviceclass = properties
						.getProperty("virtualdevice.class");
				virtualDevice = (VirtualDevice) Class.forName(
						"org.briviro.plugin.vd." + virtualdeviceclass)
						.newInstance();
				Log.i(LOG_TAG, "VirtualDevice " + virtualdeviceclass
						+ " created.");
			}
			virtualDevice.onCreate(properties);
			Log.i(LOG_TAG, "VirtualDevice initilized complete .");
		} catch (Resources.NotFoundException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Matches the display size in either orientation against five fixed sizes and returns the raw
	 * resource ID for it. For example, 854x480 or 480x854 gives the FWVGA file.
	 */
	private static int detectVirtualDeviceResolution(Activity activity) {
		int deviceID;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		Log.i(LOG_TAG, "Screen full width is " + width + "px and height is "
				+ height + "px.");
		if ((width == 480 && height == 854) || (width == 854 && height == 480)) {
			deviceID = R.raw.device_fwvga;
			// FWVGA
		} else if ((width == 480 && height == 800)
				|| (width == 800 && height == 480)) {
			deviceID = R.raw.device_wvga;
			// WVGA
		} else if ((width == 360 && height == 640)
				|| (width == 640 && height == 360)) {
			deviceID = R.raw.device_nhd;
			// nHD
		} else if ((width == 320 && height == 480)
				|| (width == 480 && height == 320)) {
			deviceID = R.raw.device_hvga;
			// HVGA
		} else if ((width == 240 && height == 320)
				|| (width == 320 && height == 240)) {
			// QVGA
			deviceID = R.raw.device_qvga;
		} else {
			throw new IllegalArgumentException("Invalid full width is " + width
					+ "px and height is " + height + "px.");
		}
		return deviceID;
	}

	/**
	 * Takes effect only on the next loadVirtualDevice; pass ID_DEFAULT, ID_BY_RESOLUTION or a raw
	 * resource ID.
	 */
	public static void setTargetVirtualDeviceID(int targetVD) {
		VirtualDeviceManager.instance.targetVirtualDeviceID = targetVD;
	}

	/**
	 * @param target
	 *            VirtualDevice name.for example, DefaultVirtualDevice.
	 */
	public static void setTargetVirtualDevice(String target) {
		DEFAULTVD = target;
	}

	/**
	 * The first listener that returns true stops the loop and consumes the touch; returning false
	 * lets the view handle it itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Flings are found in every touch, whoever consumes it.
		gestureDetector.onTouchEvent(event);
		if (motionEventListeners.isEmpty())
			return false;
		Iterator<MotionEventListener> it = motionEventListeners.iterator();
		MotionEventListener e;
		while (it.hasNext()) {
			e = it.next();
			if (e.onTouch(event))
				return true;
		}
		return false;
	}

	/**
	 * Unlike touch, nothing is dispatched while virtualDevice is null; the first listener that
	 * returns true consumes the key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyEventListeners.isEmpty())
			return false;
		if (virtualDevice != null) {
			Iterator<KeyEventListener> it = keyEventListeners.iterator();
			KeyEventListener e;
			while (it.hasNext()) {
				e = it.next();
				if (e.onKey(event))
					return true;
			}
		}
		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Every listener receives each reading; none can consume it.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (sensorChangeEventListeners.isEmpty() || virtualDevice == null)
			return;
		for (SensorChangeEventListener e : sensorChangeEventListeners)
			e.onSensorChanged(event);
	}

	/**
	 * Not bound to any view here, so whoever receives trackball events must pass them in. The
	 * first listener that returns true consumes the event.
	 */
	public static boolean onTrackballEvent(MotionEvent event) {
		if (trackballEventListeners.isEmpty())
			return false;
		if (virtualDevice != null) {
			Iterator<TrackballEventListener> it = trackballEventListeners
					.iterator();
			TrackballEventListener e;
			while (it.hasNext()) {
				e = it.next();
				if (e.onTrackballEvent(event))
					return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing until a device exists, even if layers are registered.
	 */
	public static void onDraw(Canvas canvas, Rect area) {
		if (layers.isEmpty() || virtualDevice == null)
			return;
		for (Layer l : layers)
			l.onDraw(canvas, area);
	}

	public final static void addKeyEventListener(
			KeyEventListener keyEventListener) {
		keyEventListeners.add(ID_DEFAULT, keyEventListener);
	}

	public final static void removeKeyEventListener(
			KeyEventListener keyEventListener) {
		keyEventListeners.remove(keyEventListener);
	}

	public final static void addMotionEventListener(
			MotionEventListener motionEventListener) {
		motionEventListeners.add(ID_DEFAULT, motionEventListener);
	}

	public final static void removeMotionEventListener(
			MotionEventListener motionEventListener) {
		motionEventListeners.remove(motionEventListener);
	}

	public final static void addTrackballEventListener(
			TrackballEventListener trackballEventListener) {
		trackballEventListeners.add(ID_DEFAULT, trackballEventListener);
	}

	public final static void removeTrackballEventListener(
			TrackballEventListener trackballEventListener) {
		trackballEventListeners.remove(trackballEventListener);
	}

	public final static void addSensorChangeEventListener(
			SensorChangeEventListener sensorEventListener) {
		sensorChangeEventListeners.add(ID_DEFAULT, sensorEventListener);
	}

	public final static void removeSensorChangeEventListener(
			SensorChangeEventListener sensorEventListener) {
		sensorChangeEventListeners.remove(sensorEventListener);
	}

	public final static void addSimpleGestureEventListener(
			SimpleGestureEventListener simpleGestureEventListener) {
		simpleGestureEventListeners
				.add(ID_DEFAULT, simpleGestureEventListener);
	}

	public final static void removeSimpleGestureEventListener(
			SimpleGestureEventListener simpleGestureEventListener) {
		simpleGestureEventListeners.remove(simpleGestureEventListener);
	}

	public static final void addLayer(Layer layer) {
		layers.add(layer);
	}

	public static final void removeLayer(Layer layer) {
		layers.remove(layer);
	}

	/**
	 * Clears every listener and layer list and stops accelerometer delivery. The key and touch
	 * listeners stay set on the surface view, so later events find empty lists and return false.
	 * virtualDevice and the target ID are kept.
	 */
	public final static void recycle() {
		layers.clear();

		simpleGestureEventListeners.clear();

		sensorChangeEventListeners.clear();

		motionEventListeners.clear();

		trackballEventListeners.clear();

		keyEventListeners.clear();

		// sensorManager is still null when no surface view was found at load, since nothing was
		// registered then.
		if (VirtualDeviceManager.instance.sensorManager != null)
			VirtualDeviceManager.instance.sensorManager.unregisterListener(instance);
		Log.i(LOG_TAG, "SensorManager is unregisted.");
	}

	/**
	 * Receives gestures from the detector that onTouch feeds; of these, only flings are forwarded.
	 */
	private static final class SimpleGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Fling listeners are asked newest first, and the first one that returns true consumes
			// the fling.
			if (simpleGestureEventListeners.isEmpty())
				return false;
			if (virtualDevice != null) {
				Iterator<SimpleGestureEventListener> it = simpleGestureEventListeners
						.iterator();
				SimpleGestureEventListener e;
				while (it.hasNext()) {
					e = it.next();
					if (e.onFling(e1, e2, velocityX, velocityY))
						return true;
				}
			}
			return false;
		}
	}
}
