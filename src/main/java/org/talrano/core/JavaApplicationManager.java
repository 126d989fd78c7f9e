/*
 * Process-wide singleton that finds the MIDlets packaged with the app, starts one and drives its
 * lifecycle. requestMIDletLauncher reads META-INF/MANIFEST.MF from the assets of the activity
 * given to setBriviroActivity, which must be called first. Lines whose key looks like
 * MIDlet-<digit> become name-to-class entries, and every other key:value line goes into the
 * descriptor map that getAppProperty reads. launchMIDlet instantiates the chosen class by
 * reflection and, with autoStart on, starts it. The paused flag lets notifyPaused and
 * notifyResumed act once per transition, and notifyExit tears down the virtual and real devices
 * before the activity exits.
 */
package org.talrano.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.talrano.core.dragonworld_2010_11_11_16;
import org.briviro.plugin.Device;
import org.briviro.plugin.gcf.util.SMSRecvListener;
import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.MIDletAccess;
import org.briviro.util.PlatformRequestListener;

public final class JavaApplicationManager {

	public static final String LOG_TAG = "JAM";

	/**
	 * Created lazily on the first getInstance call and shared by all callers afterwards.
	 */
	private static JavaApplicationManager jam;

	/**
	 * Both maps are replaced on each launcher request; LinkedHashMap keeps manifest order, so the
	 * dialog lists MIDlets in the order declared.
	 */
	private Map<String, String> midlets;
	private Map<String, String> jad;
	private MIDletAccess currentMIDlet;

	private PlatformRequestListener platformRequestListener;
	private SMSRecvListener smsRecvListener;

	private AndroidActivityProxy briviroActivity;

	/**
	 * Defaults to true, so launchMIDlet starts a new MIDlet immediately unless setAutoStart(false)
	 * was called.
	 */
	private boolean autoStart = true;
	private boolean paused = false;

	private JavaApplicationManager() {
	}

	public static final JavaApplicationManager getInstance() {
		if (jam == null) {
			jam = new JavaApplicationManager();
		}

		return jam;
	}

	/**
	 * Show up the launcher and start selected MIDlet.
	 */
	public void requestMIDletLauncher() {
		try {
			midlets = new LinkedHashMap<String, String>();
			jad = new LinkedHashMap<String, String>();
			InputStream is = briviroActivity.getActivity().getAssets()
					.open("META-INF/MANIFEST.MF");
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line.trim();
				final int pos = line.indexOf(':');
				if (pos > -1) {
					final String midletKey = line.substring(0, pos).trim();
					final String midletValue = line.substring(pos + 1).trim();
					// Matches keys such as MIDlet-1; a key like MIDlet-Name has a letter after the
					// hyphen, so its pair goes to the descriptor map instead.
					if (Pattern.compile("\\bMIDlet-\\d").matcher(line).find()) {
						// An entry has the form name, icon, class and is split at the first and
						// last commas. MIDlet-1: Game, /i.png, com.x.Game gives name Game and
						// class com.x.Game. With a single comma p1 equals p2, the icon is empty
						// and the text after the comma is the class; with no comma both are -1 and
						// only a warning is logged.
						final int p1 = midletValue.indexOf(',');
						final int p2 = midletValue.lastIndexOf(',');
						if (p1 > -1 && p2 > -1) {
							final String midletName = midletValue.substring(0, p1).trim();
							final String midletIcon = midletValue.substring(p1 + 1, p2).trim();
							final String midletClass = midletValue.substring(p2 + 1).trim();
							// A repeated name overwrites the earlier entry, so only the last class
							// for that name is kept.
							midlets.put(midletName, midletClass);
							Log.d(LOG_TAG, "The midlet " + midletKey + " has added.");
						} else {
							Log.w(LOG_TAG, "The midlet " + midletKey + ":"
									+ midletValue + " where p1=" + p1 + " p2=" + p2);
						}
					} else {
						jad.put(midletKey, midletValue);
					}
				}
			}
			br.close();
			jam.processDescriptionExtra(jad);
			// No entries shows a toast, exactly one entry is launched without asking, and two or
			// more are offered in a dialog.
			if (midlets.isEmpty()) {
				Toast.makeText(briviroActivity.getActivity(),
						R.string.no_midlet_found,
						Toast.LENGTH_LONG).show();
			} else if (midlets.size() == 1) {
				launchMIDlet((String) midlets.values().toArray()[0]);
			} else {
				final String[] midletNames = new String[midlets.keySet().size()];
				midlets.keySet().toArray(midletNames);
				AlertDialog.Builder builder = new AlertDialog.Builder(briviroActivity.getActivity());
				builder.setTitle(R.string.launcher);
				builder.setItems(midletNames,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int item) {
								// midletNames follows the map's key order, so the clicked index
								// selects the matching class.
								launchMIDlet(midlets
										.get(midletNames[item]));
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start a MIDlet via its class name.
	 * 
	 * @param midletClass
	 */
	public void launchMIDlet(final String midletClass) {
		// created stays null when reflection fails, which blocks the autostart below;
		// currentMIDlet then keeps its previous value.
		MIDletAccess created = null;
		try {
			final MIDlet midlet = (MIDlet) Class.forName(midletClass)
					.newInstance();
			currentMIDlet = created = midlet.getMidletAccess();
		} catch (IllegalAccessException e) {
			Log.w(LOG_TAG, e.toString());
		} catch (InstantiationException e) {
			Log.w(LOG_TAG, e.toString());
		} catch (ClassNotFoundException e) {
			Log.w(LOG_TAG, e.toString());
			// Only a missing class is reported to the user; the other failures are only logged.
			Toast.makeText(briviroActivity.getActivity(),
					R.string.midlet_not_found, Toast.LENGTH_SHORT).show();
		}
		// With autostart on, a MIDlet that was created is started at once. Otherwise a caller
		// must call startMIDlet.
		if (jam.isAutoStart() && created != null) {
			jam.autoStart();
		}
	}

	/**
	 * orig is not used; every lookup goes to the device set by DeviceManager.loadDevice, which
	 * must have run first.
	 */
	public static InputStream getResourceAsStream(final Class orig,
			final String filename) throws IOException {
		return DeviceManager.device.getResourceAsStream(filename);
	}

	public static final void notifyGC() {
		DeviceManager.device.onGC();
	}

	public void onStart() {

	}

	public void initRMS(final Activity context) {
		RecordStore.initRecordStore(context);
	}

	public void autoStart() {
		startMIDlet(currentMIDlet);
	}

	/**
	 * The MIDlet becomes current before startApp runs, so it stays current even when startApp
	 * throws and false is returned.
	 */
	public boolean startMIDlet(final MIDletAccess midlet) {
		try {
			this.currentMIDlet = midlet;
			
			midlet.startApp();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w(LOG_TAG, "StartApp exception!" + e.toString());
			return false;
		}
		Log.i(LOG_TAG, "StartApp " + midlet.midlet.getClass().getName() + " success!");
		return true;
	}

	/**
	 * The midlet argument is not consulted: every MIDlet reads the same descriptor map, filled by
	 * the latest requestMIDletLauncher call, which must have run.
	 */
	public final String getAppProperty(final MIDletAccess midlet,
			final String key) {
		return jad.get(key);
	}

	public final void notifyDestroyed() {
		try {
			if (currentMIDlet != null) {
				currentMIDlet.destroyApp(true);
				Log.i(LOG_TAG, "DestroyApp " + currentMIDlet.midlet.getClass().getName()
						+ " success.");
			}
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w(LOG_TAG, e.toString());
		}
	}

	/**
	 * Tears down the virtual device, then the device, then asks the activity to exit.
	 */
	public final void notifyExit() {
		VirtualDeviceManager.virtualDevice.onDestroy();
		DeviceManager.device.onDestroy();
		briviroActivity.safeExit();
	}

	public final void notifyPaused() {
		final MIDletAccess m = currentMIDlet;
		// The paused flag turns repeated pause calls into no-ops until a resume clears it;
		// hideNotify runs only when a displayable is currently shown.
		if (m != null && !paused) {
			m.pauseApp();
			if(Display.getCurrentDisplayAccess().getCurrent()!=null)
				Display.getCurrentDisplayAccess().hideNotify();
			paused = true;
			Log.i(LOG_TAG, "PauseApp " + m.midlet.getClass().getName()
					+ " success.");
		}
	}

	public final void notifyResumed() {
		final MIDletAccess m = currentMIDlet;
		// Runs only after a pause; paused is cleared only when startApp succeeds, so a failed
		// resume is attempted again by the next call.
		if (m != null && paused) {
			if(Display.getCurrentDisplayAccess().getCurrent()!=null)
				Display.getCurrentDisplayAccess().showNotify();
			try {
				m.startApp();
				paused = false;
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "ResumeApp exception!" + e.toString());
			}
			Log.i(LOG_TAG, "ResumeApp " + m.midlet.getClass().getName()
					+ " success.");
		}
	}

	public final boolean platformRequest(final String URL)
			throws ConnectionNotFoundException {
		// With no listener registered, every request returns false.
		if (platformRequestListener != null) {
			return platformRequestListener.platformRequest(URL);
		}
		return false;
	}

	/**
	 * Called with the descriptor map after each manifest parse; here it returns without using the
	 * map.
	 */
	public void processDescriptionExtra(final Map properties) {
		return;
	}

	public MIDletAccess getCurrentMIDlet() {
		return currentMIDlet;
	}

	public void setCurrentMIDlet(final MIDletAccess currentMIDlet) {
		this.currentMIDlet = currentMIDlet;
	}

	public void setAutoStart(final boolean autoStart) {
		this.autoStart = autoStart;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public Device getDevice() {
		return DeviceManager.device;
	}

	public void setBriviroActivity(
			final dragonworld_2010_11_11_16 briviroActivity) {
		this.briviroActivity = briviroActivity;
	}

	public AndroidActivityProxy getAndroidActivityProxy() {
		return briviroActivity;
	}

	public void setPlatformRequestListener(
			final PlatformRequestListener platformRequestListener) {
		this.platformRequestListener = platformRequestListener;
	}

	public PlatformRequestListener getPlatformRequestListener() {
		return platformRequestListener;
	}

	public void setSmsRecvListener(final SMSRecvListener smsRecvListener) {
		this.smsRecvListener = smsRecvListener;
	}

	public SMSRecvListener getSmsRecvListener() {
		return smsRecvListener;
	}
}
