package org.briviro.util;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Serves MIDlet.platformRequest on the host.
 */
public interface PlatformRequestListener {
	public boolean platformRequest(String url) throws ConnectionNotFoundException;
}
