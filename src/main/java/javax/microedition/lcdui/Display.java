package javax.microedition.lcdui;

import android.view.View;

import javax.microedition.midlet.MIDlet;

import org.talrano.core.JavaApplicationManager;

/**
 * The one display of the suite. It shows the current Displayable through the activity and hands
 * it the input that the virtual device turns into MIDP events.
 */
public class Display {

	/** Event types of keyEvent and pointerEvent. */
	public static final int PRESSED = 0;
	public static final int RELEASED = 1;
	public static final int REPEATED = 2;
	public static final int DRAGGED = 2;

	private static final Display display = new Display();

	private Displayable current;
	private View contentView;

	private Display() {
	}

	public static Display getDisplay(MIDlet m) {
		return display;
	}

	/**
	 * The display whose current Displayable the host serves.
	 */
	public static Display getCurrentDisplayAccess() {
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	public void setCurrent(Displayable next) {
		if (next == null || next == current) {
			return;
		}
		final Displayable old = current;
		current = next;
		if (old != null) {
			old.setShown(false);
		}
		final View view = next.getView();
		if (view != contentView) {
			contentView = view;
			JavaApplicationManager.getInstance().getAndroidActivityProxy().changeContentView(view);
			// Keys go to the focused view, also in touch mode.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.requestFocus();
				}
			});
		}
		next.setShown(true);
	}

	/**
	 * The activity went to the background.
	 */
	public void hideNotify() {
		if (current != null) {
			current.setShown(false);
		}
	}

	/**
	 * The activity came back to the foreground.
	 */
	public void showNotify() {
		if (current != null) {
			current.setShown(true);
		}
	}

	/**
	 * Hands a key event with a MIDP key code to the current Canvas.
	 */
	public void keyEvent(int type, int keyCode) {
		final Displayable d = current;
		if (d instanceof Canvas) {
			((Canvas) d).keyEvent(type, keyCode);
		}
	}

	/**
	 * Hands a pointer event in MIDP screen coordinates to the current Canvas.
	 */
	public void pointerEvent(int type, int x, int y) {
		final Displayable d = current;
		if (d instanceof Canvas) {
			((Canvas) d).pointerEvent(type, x, y);
		}
	}
}
