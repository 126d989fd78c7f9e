package org.briviro.plugin;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Properties;

/**
 * Turns Android input into MIDP input and draws the MIDP screen into the surface, through the
 * listeners and layers it registers with VirtualDeviceManager.
 */
public interface VirtualDevice {
	public void onCreate(Properties properties) throws IOException;

	public void onDestroy();

	public interface KeyEventListener {
		public boolean onKey(KeyEvent event);
	}

	public interface MotionEventListener {
		public boolean onTouch(MotionEvent event);
	}

	public interface TrackballEventListener {
		public boolean onTrackballEvent(MotionEvent event);
	}

	public interface SensorChangeEventListener {
		public void onSensorChanged(SensorEvent event);
	}

	public interface SimpleGestureEventListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	public interface Layer {
		public void onDraw(Canvas canvas, Rect area);
	}
}
