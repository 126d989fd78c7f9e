package org.briviro.plugin.vd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Properties;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.briviro.plugin.VirtualDevice;
import org.talrano.core.BriviroView;
import org.talrano.core.DeviceManager;
import org.talrano.core.VirtualDeviceManager;

/**
 * Draws the MIDP screen scaled to the whole surface, and turns Android keys and touches into MIDP
 * key codes and pointer events for the current Canvas.
 */
public class DefaultVirtualDevice implements VirtualDevice, VirtualDevice.Layer,
		VirtualDevice.KeyEventListener, VirtualDevice.MotionEventListener {

	@Override
	public void onCreate(final Properties properties) {
		VirtualDeviceManager.addLayer(this);
		VirtualDeviceManager.addKeyEventListener(this);
		VirtualDeviceManager.addMotionEventListener(this);
	}

	@Override
	public void onDestroy() {
		VirtualDeviceManager.removeLayer(this);
		VirtualDeviceManager.removeKeyEventListener(this);
		VirtualDeviceManager.removeMotionEventListener(this);
	}

	@Override
	public void onDraw(final Canvas canvas, final Rect area) {
		final Bitmap screen = BriviroView.virtualScreen;
		synchronized (screen) {
			canvas.drawBitmap(screen, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
					null);
		}
	}

	@Override
	public boolean onKey(final KeyEvent event) {
		final int keyCode = midpKeyCode(event.getKeyCode());
		if (keyCode == 0 || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return false;
		}
		final int type;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			type = Display.RELEASED;
		} else if (event.getRepeatCount() > 0) {
			type = Display.REPEATED;
		} else {
			type = Display.PRESSED;
		}
		Display.getCurrentDisplayAccess().keyEvent(type, keyCode);
		return true;
	}

	@Override
	public boolean onTouch(final MotionEvent event) {
		final int type;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			type = Display.PRESSED;
			break;
		case MotionEvent.ACTION_UP:
			type = Display.RELEASED;
			break;
		case MotionEvent.ACTION_MOVE:
			type = Display.DRAGGED;
			break;
		default:
			return false;
		}
		// The screen is scaled to the whole view, so view coordinates scale back the same way.
		final View view = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
		final Bitmap screen = BriviroView.virtualScreen;
		Display.getCurrentDisplayAccess().pointerEvent(type,
				(int) (event.getX() * screen.getWidth() / view.getWidth()),
				(int) (event.getY() * screen.getHeight() / view.getHeight()));
		return true;
	}

	/**
	 * MIDP's key code for an Android key: arrows -1..-4, fire -5, soft keys -6 and -7, clear -8,
	 * menu -9, digits, star and pound as their characters; 0 for keys a MIDlet does not get.
	 */
	private static int midpKeyCode(final int androidKeyCode) {
		switch (androidKeyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_CLEAR:
		case KeyEvent.KEYCODE_DEL:
			return -8;
		case KeyEvent.KEYCODE_MENU:
			// The menu key opens the options menu, unless a Canvas has no commands to put there.
			final Displayable current = Display.getCurrentDisplayAccess().getCurrent();
			return current instanceof javax.microedition.lcdui.Canvas
					&& current.getCommands().isEmpty() ? -9 : 0;
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		default:
			if (androidKeyCode >= KeyEvent.KEYCODE_0 && androidKeyCode <= KeyEvent.KEYCODE_9) {
				return '0' + androidKeyCode - KeyEvent.KEYCODE_0;
			}
			return 0;
		}
	}
}
