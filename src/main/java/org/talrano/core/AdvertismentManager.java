package org.talrano.core;

import android.app.Activity;
import android.util.Log;

import java.util.Vector;

import org.briviro.plugin.Advertisment;

/**
 * A manager for init the advertisment plugin.
 * 
 */
public class AdvertismentManager {
	public static final String LOG_TAG = "AdvertismentManager";

	private static Vector<Advertisment> ads = new Vector<Advertisment>();
	
	/**
	 * Loads the class org.briviro.plugin.ad.<adtypename> by reflection, sets its test mode and
	 * registers it. Returns null and registers nothing when the class can't be found or
	 * instantiated.
	 */
	public static Advertisment addAdvertisment(final String adtypename, final boolean test) {
		Advertisment ad = null;
		try {
			ad = (Advertisment) Class.forName("org.briviro.plugin.ad."+adtypename).newInstance();
			ad.setTestMode(test);
			ads.add(ad);
			Log.i(LOG_TAG, ad.getName() + " advertisment has added.");
		} catch (IllegalAccessException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		}
		return ad;
	}

	/**
	 * Calls onCreate on every registered ad in the order added. Ads added after this call are not
	 * initialized by it.
	 */
	public static void initAdvertisments(final Activity activity) {
		if(ads.isEmpty() == false){
			for(Advertisment ad:ads){
				ad.onCreate(activity);
				Log.i(LOG_TAG, ad.getName() + " advertisment has initilized.");		
			}
			return;
		}
		Log.i(LOG_TAG, "No advertisment.");		
	}

}
