package org.briviro.plugin;

import android.app.Activity;

/**
 * An advertisment plugin, loaded by AdvertismentManager from org.briviro.plugin.ad.
 */
public interface Advertisment {
	public void setTestMode(boolean test);

	public String getName();

	public void onCreate(Activity activity);
}
