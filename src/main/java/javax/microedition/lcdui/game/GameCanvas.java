package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas with an off-screen buffer that flushGraphics shows, and polled key states.
 */
public abstract class GameCanvas extends Canvas {
	private final Image buffer;

	protected GameCanvas(boolean suppressKeyEvents) {
		this.suppressKeyEvents = suppressKeyEvents;
		buffer = Image.createImage(getWidth(), getHeight());
	}

	protected Graphics getGraphics() {
		return buffer.getGraphics();
	}

	/**
	 * The game keys now held, as bits 1 << game action.
	 */
	public int getKeyStates() {
		return keyStates;
	}

	public void flushGraphics() {
		repaint();
	}

	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
