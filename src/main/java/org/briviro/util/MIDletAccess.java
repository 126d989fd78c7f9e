package org.briviro.util;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Lets the application manager call a MIDlet's protected lifecycle methods. Each MIDlet creates
 * its own instance.
 */
public abstract class MIDletAccess {
	public MIDlet midlet;

	public abstract void startApp() throws MIDletStateChangeException;

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
}
