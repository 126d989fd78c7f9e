/*
 * A MIDlet that opens on a form with one text field. ok on the form or on a text box copies the
 * entered text to a canvas and shows it, and back on the canvas shows the text box. The canvas
 * repaints itself every 100 ms from its own thread.
 */
package org.briviro.test;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TestMIDlet4 extends MIDlet implements CommandListener {

	
	
	public TestMIDlet4(){
		// tc, ok and back are field initializers, so they already hold values when this
		// constructor body runs.
		tc.addCommand(back);
		tc.setCommandListener(this);
		// The text box starts empty, holds up to 1024 characters and uses constraint 0 (any text).
		tb = new TextBox("Input",null,1024,0);
		tb.addCommand(ok);
		tb.setCommandListener(this);
		form = new Form("bbb");
		TextField textField = new TextField("aa", "", 1024, 0);
		form.append(textField);
		form.addCommand(ok);
		form.setCommandListener(this);
		display = Display.getDisplay(this);
	}
	public static class TestCanvas extends Canvas implements Runnable {

		private String string;

		public TestCanvas(){
			// The thread starts as soon as the canvas is built, which happens during the MIDlet's
			// field initialization, so it runs even before the canvas is shown.
			new Thread(this).start();
		}
		
		protected void paint(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffFFff);
			if (this.getString() != null){
				g.drawString(this.getString(), 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		public void run() {
			while (true){
				this.repaint();

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		public void setString(String string) {
			this.string = string;
		}
		public String getString() {
			return string;
		}
	}

	@Override
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		
	}

	@Override
	protected void pauseApp() {
		
	}

	Command ok = new Command("ok", Command.OK, 0);
	Command back = new Command("back", Command.BACK, 0);
	TestCanvas tc = new TestCanvas();
	TextBox tb;
	Form form;
	Display display;
	@Override
	protected void startApp() throws MIDletStateChangeException {
		display.setCurrent(form);
	}
	@Override
	public void commandAction(Command c, Displayable d) {
		// ok is shared by tb and form; the text is read from the one that was shown.
		if (c == ok){
			// get(0) is the one text field appended in the constructor, so the cast holds while
			// that stays the form's first item.
			String string = d == tb ? tb.getString() : ((TextField)form.get(0)).getString();
			tc.setString(string);
			display.setCurrent(tc);
		}else if(c == back){
			display.setCurrent(tb);
		}
	}

}
