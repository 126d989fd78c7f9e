package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.view.View;

import org.talrano.core.BriviroView;
import org.talrano.core.DeviceManager;

/**
 * A screen the MIDlet paints itself. It paints into the MIDP screen bitmap, which the virtual
 * device draws into the BriviroView.
 */
public abstract class Canvas extends Displayable {
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;

	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	/** Bits 1 << game action of the keys now held, as GameCanvas reports them. */
	protected int keyStates;
	/** Set by GameCanvas: game keys are not handed to the key callbacks. */
	protected boolean suppressKeyEvents;

	private boolean shown;

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	public int getWidth() {
		return BriviroView.virtualScreen.getWidth();
	}

	public int getHeight() {
		return BriviroView.virtualScreen.getHeight();
	}

	public void setFullScreenMode(boolean mode) {
		// The MIDP screen always fills the view.
	}

	/**
	 * Paints at once into the MIDP screen and shows it, when this canvas is shown; from any
	 * thread.
	 */
	public final void repaint() {
		final Bitmap screen = BriviroView.virtualScreen;
		if (!shown || screen == null) {
			return;
		}
		synchronized (screen) {
			paint(new Graphics(screen));
		}
		DeviceManager.device.getSurfaceUpdater().updateSurface(null);
	}

	/**
	 * repaint paints at once, so there is nothing left to wait for.
	 */
	public final void serviceRepaints() {
	}

	@Override
	View getView() {
		return DeviceManager.device.getSurfaceUpdater().getSurfaceView();
	}

	@Override
	void setShown(boolean shown) {
		if (shown == this.shown) {
			return;
		}
		this.shown = shown;
		if (shown) {
			showNotify();
			repaint();
		} else {
			keyStates = 0;
			hideNotify();
		}
	}

	void keyEvent(int type, int keyCode) {
		final int action = gameAction(keyCode);
		if (action != 0) {
			if (type == Display.RELEASED) {
				keyStates &= ~(1 << action);
			} else {
				keyStates |= 1 << action;
			}
			if (suppressKeyEvents) {
				return;
			}
		}
		if (type == Display.PRESSED) {
			keyPressed(keyCode);
		} else if (type == Display.RELEASED) {
			keyReleased(keyCode);
		} else {
			keyRepeated(keyCode);
		}
	}

	void pointerEvent(int type, int x, int y) {
		if (type == Display.PRESSED) {
			pointerPressed(x, y);
		} else if (type == Display.RELEASED) {
			pointerReleased(x, y);
		} else {
			pointerDragged(x, y);
		}
	}

	/**
	 * The game action of a key: arrows and fire, and 2, 4, 6, 8, 5, 1, 3, 7, 9; 0 for others.
	 */
	private static int gameAction(int keyCode) {
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			return UP;
		case -2:
		case KEY_NUM8:
			return DOWN;
		case -3:
		case KEY_NUM4:
			return LEFT;
		case -4:
		case KEY_NUM6:
			return RIGHT;
		case -5:
		case KEY_NUM5:
			return FIRE;
		case KEY_NUM1:
			return GAME_A;
		case KEY_NUM3:
			return GAME_B;
		case KEY_NUM7:
			return GAME_C;
		case KEY_NUM9:
			return GAME_D;
		default:
			return 0;
		}
	}
}
