/*
 * A MIDlet that appends each lifecycle and canvas visibility call to a static list that tests read
 * and clear. startApp makes its canvas current, and the canvas's showNotify and hideNotify add
 * their own entries. Its "Go" command records "command Go".
 */
package org.talrano.core;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet that records the lifecycle calls it and its canvas get, with one command "Go".
 */
public class RecordingMIDlet extends MIDlet {
	/**
	 * Static, so the list survives the MIDlet's creation inside the host, and tests must clear it
	 * between steps.
	 */
	static final List<String> calls = new ArrayList<String>();
	/**
	 * Set in the constructor, so it always refers to the most recently created MIDlet.
	 */
	static RecordingMIDlet instance;

	final Canvas canvas = new Canvas() {
		@Override
		protected void paint(Graphics g) {
		}

		@Override
		protected void showNotify() {
			calls.add("showNotify");
		}

		@Override
		protected void hideNotify() {
			calls.add("hideNotify");
		}
	};

	public RecordingMIDlet() {
		instance = this;
		canvas.addCommand(new Command("Go", Command.OK, 0));
		canvas.setCommandListener((c, d) -> calls.add("command " + c.getLabel()));
	}

	@Override
	protected void startApp() {
		calls.add("startApp");
		Display.getDisplay(this).setCurrent(canvas);
	}

	@Override
	protected void pauseApp() {
		calls.add("pauseApp");
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		calls.add("destroyApp");
	}
}
