/*
 * A MIDlet that draws on a GameCanvas from its own loop rather than through paint. It shows the
 * last pointer-release position, the polled key states and an image. It refreshes the screen every
 * 100 ms and stops the MIDlet after the fourth pointer release. startApp has to set the midlet
 * field before it starts the thread.
 */
package org.briviro.test;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TestMIDlet5 extends MIDlet {

	private static Display display;
	
	public class TestCanvas extends GameCanvas implements Runnable {

		int currentDisplay;
		private String keyEvent;
		/**
		 * Written by pointerReleased on the event thread and read by the run loop; volatile makes
		 * each new count visible to the loop.
		 */
		private volatile int time;
		private int x;
		private int y;
		public MIDlet midlet;
		private Image image;

		/**
		 * Passing true suppresses key events, so keys are read only by polling getKeyStates.
		 */
		protected TestCanvas(boolean suppressKeyEvents) {
			super(suppressKeyEvents);
			try {
				image = Image.createImage("/sina60.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		protected void pointerReleased(int x, int y) {
			this.x = x;
			this.y = y;
			this.time++;
		}
		
		// Draws until the pointer has been released four times, then exits the MIDlet.
		public void run() {
			while (time < 4){
				try {
					// A bitmask of the game keys pressed since the last call, shown in hex, for
					// example 0x2 when only UP was pressed.
					int keystate = this.getKeyStates();
					Graphics g = this.getGraphics();
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.drawImage(image, 0, 128, Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffFFff);
					g.drawString("x="+x, 0, 0, Graphics.TOP | Graphics.LEFT);
					g.drawString("y="+y, 0, 24, Graphics.TOP | Graphics.LEFT);
					g.drawString("key="+Integer.toHexString(keystate), 0, 48, Graphics.TOP | Graphics.LEFT);
					// Drawing goes to the off-screen buffer and only reaches the screen here.
					this.flushGraphics();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Depends on midlet being set, which startApp does before it starts the thread.
			midlet.notifyDestroyed();
		}
	}

	@Override
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		
	}

	@Override
	protected void pauseApp() {
		
	}

	@Override
	protected void startApp() throws MIDletStateChangeException {
		TestCanvas tc = new TestCanvas(true);
		tc.midlet = this;
		this.display = Display.getDisplay(this);
		this.display.setCurrent(tc);
		new Thread(tc).start();
	}

}
