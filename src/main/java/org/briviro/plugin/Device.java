package org.briviro.plugin;

import java.io.InputStream;
import java.util.Properties;

import org.briviro.util.SurfaceUpdater;

/**
 * The device a MIDlet runs on: its screen, its view and its resources. Loaded by DeviceManager.
 */
public interface Device {
	public void onCreate(Properties properties);

	/**
	 * Reads a resource of the MIDlet suite, such as "/res.png"; null when there is none.
	 */
	public InputStream getResourceAsStream(String name);

	public SurfaceUpdater getSurfaceUpdater();

	public void onGC();

	public void onDestroy();
}
