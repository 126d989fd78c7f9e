/*
 * Surface view that draws the emulated device's output by locking its surface canvas and passing
 * it to VirtualDeviceManager.onDraw. Drawing happens only while the surface exists, as tracked
 * through the SurfaceHolder callbacks, and the view is attached to a window; otherwise
 * updateSurface does nothing. Attaching registers the callbacks and draws once, and each surface
 * change triggers another draw with a null clip. Trackball input is forwarded to
 * VirtualDeviceManager.
 */
package org.talrano.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.briviro.util.SurfaceUpdater;

/**
 * The view for showing Briviro output.
 * 
 */
public final class BriviroView extends SurfaceView implements
		SurfaceHolder.Callback, SurfaceUpdater {

	/**
	 * Cleared while updateSurface paints a frame, so isFinishRepaint reports false during drawing.
	 */
	private boolean finishRepaint = true;

	private boolean isAttached;
	private boolean surfaceCreated;

	private SurfaceHolder surfaceHolder;
	
	public static Bitmap virtualScreen;

	public BriviroView(final Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);

		surfaceHolder = getHolder();

		// Tries the hardware, then GPU, then normal surface types; mode records which attempt was
		// reached, for the log message only.
		int mode = 1;
		try {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		} catch (Exception ignore) {
			mode = 2;
			try {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			} catch (Exception ignore2) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			}
		}
		switch (mode) {
		case 1:
			Log.i("SurfaceUpdater", "Hardware surface");
			break;
		case 2:
			Log.i("SurfaceUpdater", "GPU surface");
			break;
		default:
			Log.i("SurfaceUpdater", "No hardware acceleration available");
		}
	}

	public boolean onTrackballEvent(final MotionEvent event) {
		return VirtualDeviceManager.onTrackballEvent(event);
	}

	@Override
	public void surfaceChanged(final SurfaceHolder surfaceHolder,
			final int pixelFormat, final int width, final int height) {
		// A null clip becomes a null Rect through transRect before reaching onDraw.
		updateSurface(null);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		surfaceCreated = true;
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		surfaceCreated = false;
	}

	private Rect transRect(final org.briviro.util.Rect rect) {
		return (rect != null) ? new Rect(rect.left, rect.top, rect.right,
				rect.bottom) : null;
	}

	@Override
	public void updateSurface(final org.briviro.util.Rect tempClip) {
		if (surfaceCreated && isAttached) {
			finishRepaint = false;
			// Only one caller at a time can hold the canvas between locking it and posting it.
			synchronized (surfaceHolder) {
				final Canvas canvas = surfaceHolder.lockCanvas();
				// lockCanvas can return null when no surface is ready; then nothing is drawn or
				// posted.
				if (canvas != null) {
					VirtualDeviceManager.onDraw(canvas, transRect(tempClip));
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			finishRepaint = true;
		}
	}

	@Override
	public boolean isFinishRepaint() {
		return finishRepaint;
	}

	@Override
	public void onDestory() {

	}

	@Override
	public View getSurfaceView() {
		return this;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Callbacks are registered only while attached and removed on detach, so surfaceCreated
		// follows the surface only during that window.
		surfaceHolder.addCallback(this);
		isAttached = true;
		updateSurface(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		surfaceHolder.removeCallback(this);
		isAttached = false;
	}

	public Bitmap getVirtualScreen() {
		return virtualScreen;
	}

}
