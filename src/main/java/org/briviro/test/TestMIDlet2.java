/*
 * A MIDlet with a full-screen canvas that shows the last pointer-release position, how many
 * releases have occurred, the last key event and an image drawn twice. startApp builds the canvas
 * once, makes it current and starts a thread that repaints it every 100 ms. The input callbacks
 * only update fields, and paint reads those fields on the next repaint.
 */
package org.briviro.test;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TestMIDlet2 extends MIDlet {
	
	private static Display display;

	private TestCanvas tc;
	
	public static class TestCanvas extends Canvas implements Runnable {

		int currentDisplay;
		private String keyEvent;
		private int time;
		private int x;
		private int y;
		private MIDlet midlet;
		private Image image;

		/**
		 * If the image resource fails to load, the error is printed and image stays null, so paint
		 * skips both image draws.
		 */
		public TestCanvas(MIDlet midlet){
			this.midlet = midlet;
			try {
				image = Image.createImage("/sina60.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		protected void paint(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffFFff);
			g.drawString("x="+x, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString("y="+y, 0, 24, Graphics.TOP | Graphics.LEFT);
			g.drawString("time="+time, 0, 48, Graphics.TOP | Graphics.LEFT);
			// keyEvent stays null until the first key callback fires.
			if (this.keyEvent != null){
				g.drawString(keyEvent, 0, 72, Graphics.TOP | Graphics.LEFT);
			}
			if (image != null){
				g.drawImage(image, 0, 128, Graphics.TOP | Graphics.LEFT);
				// Takes a 240x40 region from the image's top-left corner and draws it mirrored at
				// y=168, just below the plain copy.
				g.drawRegion(image, 0, 0, 240, 40, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 0, 168, Graphics.TOP | Graphics.LEFT);
			}
			// Copies the 40x40 block at the top-left corner of the screen, which holds the x text,
			// to the last release point (0,0 before any release).
			g.copyArea(0,0,40,40,x,y,Graphics.TOP | Graphics.LEFT);
		}
		
		protected void pointerReleased(int x, int y) {
			this.x = x;
			this.y = y;
			// time counts pointer releases; it does not count elapsed time.
			this.time++;
		}
		
		protected void keyPressed(int keyCode){
			this.keyEvent = "Key Pressed:" + keyCode;
			System.out.println(keyEvent);
		}
		
		protected void keyReleased(int keyCode){
			this.keyEvent = "Key Released:" + keyCode;
			System.out.println(keyEvent);
		}
		
		protected void keyRepeated(int keyCode){
			this.keyEvent = "Key Repeated:" + keyCode;
			System.out.println(keyEvent);
		}
		
		public void run() {
			while (true){
				try {
					// The sleep comes first, so the first repaint happens 100 ms after start; an
					// interrupt is only logged and the loop keeps going.
					Thread.sleep(100);
			
					this.repaint();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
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
		// startApp also runs on resume, when the canvas and its thread are already there.
		if (tc != null)
			return;
		tc = new TestCanvas(this);
		this.display = Display.getDisplay(this);
		this.display.setCurrent(tc);
		new Thread(tc).start();
	}

}
