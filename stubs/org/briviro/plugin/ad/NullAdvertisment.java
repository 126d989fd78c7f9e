package org.briviro.plugin.ad;

import android.app.Activity;
import android.util.Log;

import org.briviro.plugin.Advertisment;

/**
 * An ad stand-in: ad services are not rebuilt, so this shows nothing and only logs. Load it with
 * AdvertismentManager.addAdvertisment("NullAdvertisment", test).
 */
public class NullAdvertisment implements Advertisment {
	public static final String LOG_TAG = "NullAdvertisment";

	private boolean test;

	public void setTestMode(final boolean test) {
		this.test = test;
	}

	public String getName() {
		return "NullAdvertisment";
	}

	public void onCreate(final Activity activity) {
		Log.i(LOG_TAG, "No ad shown (test mode " + test + ").");
	}
}
