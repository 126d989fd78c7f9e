/*
 * Hosts a MIDlet runtime inside an Android activity. On a fresh start it sets up the window, binds
 * itself to the shared JavaApplicationManager, loads the real and virtual devices and requests the
 * MIDlet launcher; a recreated activity instead adopts the running MIDlet's view. Lifecycle
 * callbacks become MIDlet start, pause and resume notifications, and the options menu mirrors the
 * current screen's commands. The proxy methods let the runtime show dialogs and swap content from
 * any thread, open links or the dialer, and reach system services.
 */
package org.talrano.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import dalvik.system.VMRuntime;

import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.PlatformRequestListener;

public class dragonworld_2010_11_11_16 extends Activity implements
		PlatformRequestListener, AndroidActivityProxy {
	public static final String LOG_TAG = "BriviroActivity";

	private static final int OPTION_EXIT_BRIVIRO = 0;
	private static final int OPTION_ABOUT = 1;
	private static final int OPTION_RESTART_BRIVIRO = 2;

	/**
	 * 12 * 1024 * 1024 = 12582912 bytes, passed as the heap floor in initActivity.
	 */
	private static final int MIN_HEAP_SIZE = 12 * 1024 * 1024;

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/**
	 * Process-wide singleton, so a recreated activity sees the MIDlet started by an earlier one.
	 */
	private JavaApplicationManager jam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.jam = JavaApplicationManager.getInstance();

		// No current MIDlet means a fresh start. loadVirtualDevice reads DeviceManager.device, so
		// the device is loaded first.
		if (this.jam.getCurrentMIDlet() == null) {
			this.initActivity();
			this.initJAM();
			DeviceManager.loadDevice(this);
			VirtualDeviceManager.loadVirtualDevice(this);
			AdvertismentManager.initAdvertisments(this);
			this.jam.requestMIDletLauncher();
		} else {
			// A recreated activity is bound to the manager and takes over the screen that the
			// MIDlet shows in the old one.
			final View content = ((ViewGroup) this.jam.getAndroidActivityProxy().getActivity()
					.findViewById(android.R.id.content)).getChildAt(0);
			((ViewGroup) content.getParent()).removeView(content);
			// initActivity must run before setContentView, because Android rejects
			// requestWindowFeature once content is set.
			this.initActivity();
			this.initJAM();
			setContentView(content);
		}

	}

	@Override
	public void initActivity() {
		VMRuntime.getRuntime().setMinimumHeapSize(MIN_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void initJAM() {
		// Registers this activity as the runtime's proxy and URL handler, then opens record
		// storage with this context.
		this.jam.setBriviroActivity(this);
		Log.i(LOG_TAG, "Bind Activity success.");
		this.jam.setPlatformRequestListener(this);
		this.jam.initRMS(this);
		Log.i(LOG_TAG, "RMS initilized complete.");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, so it matches the current screen's commands.
		menu.clear();
		if (this.jam.getCurrentMIDlet() != null
				&& Display.getCurrentDisplayAccess() != null
				&& Display.getCurrentDisplayAccess().getCurrent() != null) {
			Displayable current = Display.getCurrentDisplayAccess()
					.getCurrent();
			List<Command> cmds = current.getCommands();
			if (current != null && !cmds.isEmpty()) {
				// Command i gets item ID i + 3, above the fixed IDs 0 to 2; for example, two
				// commands become IDs 3 and 4.
				for (int i = 0; i < cmds.size(); i++)
					menu.add(OPTION_EXIT_BRIVIRO , (i + 3) , i, cmds.get(i).getLabel());
			}
		}
		// Exit and About are added after the commands, and all items share group 0.
		menu.add(OPTION_EXIT_BRIVIRO ,OPTION_EXIT_BRIVIRO, 0 , R.string.exit_briviro);
		menu.add(OPTION_EXIT_BRIVIRO ,OPTION_ABOUT, 0 ,R.string.about);
		return true;
	}

	@Override
	public void showAbout() {
		Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.about);
		dlgBuilder.setMessage(R.string.about_tri);
		AlertDialog ad = dlgBuilder.create();
		ad.show();
	}

	@Override
	public void showDialog(final String title, final View view) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Builder dlgBuilder = new AlertDialog.Builder(dragonworld_2010_11_11_16.this);
				if (title != null)
					dlgBuilder.setTitle(title);
				dlgBuilder.setView(view);
				AlertDialog ad = dlgBuilder.create();
				ad.show();
			}

		});
	}

	@Override
	public void changeContentView(final View view) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(view);
			}

		});
	}

	@Override
	public void changeContentView(final int layoutResID) {

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(layoutResID);
			}

		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(LOG_TAG, "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case OPTION_EXIT_BRIVIRO:
			this.showExit();
			handled = true;
			break;
		case OPTION_ABOUT:
			this.showAbout();
			handled = true;
			break;
		// Restart is consumed with no action.
		case OPTION_RESTART_BRIVIRO:
			handled = true;
			break;
		default:
			// Command items map back as ID - 3, so ID 4 runs cmds.get(1) through the screen's
			// command listener. The return value still comes from the superclass.
			if (this.jam.getCurrentMIDlet() != null
					&& Display.getCurrentDisplayAccess() != null
					&& Display.getCurrentDisplayAccess().getCurrent() != null) {
				Displayable current = Display.getCurrentDisplayAccess().getCurrent();
				List<Command> cmds = current.getCommands();
				if (!cmds.isEmpty() && current.getCommandListener() != null)
					current.getCommandListener().commandAction(
							cmds.get(item.getItemId() - OPTION_RESTART_BRIVIRO - 1), current);
			}
			handled =   super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void showExit() {
		Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.exit_title);
		dlgBuilder.setMessage(R.string.exit_string);
		dlgBuilder.setPositiveButton(R.string.exit_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button destroys the MIDlet and ends the process.
						if (which == Dialog.BUTTON_POSITIVE) {
							dragonworld_2010_11_11_16.this.jam.notifyDestroyed();
							dragonworld_2010_11_11_16.this.safeExit();
						}
					}

				});

		dlgBuilder.setNegativeButton(R.string.exit_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dragonworld_2010_11_11_16.this.jam.notifyResumed();
					}

				});
		dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dragonworld_2010_11_11_16.this.jam.notifyResumed();
			}

		});
		// The MIDlet is paused while the dialog is open. Cancel, or the back key, resumes it;
		// confirm destroys it and exits.
		this.jam.notifyPaused();
		Dialog ad = dlgBuilder.create();
		ad.show();
	}

	@Override
	public void safeExit() {
		finish();
		System.exit(0);
		Process.killProcess(Process.myPid());
	}

	/**
	 * onStart, onRestart and onResume each call jam.onStart; only onResume then sends
	 * notifyResumed.
	 */
	@Override
	protected void onStart() {
		Log.i(LOG_TAG, "OnStart.");
		super.onStart();
		jam.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "OnRestart.");
		jam.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		jam.onStart();
		Log.i(LOG_TAG, "OnResume.");
		jam.notifyResumed();
	}

	/**
	 * Pause, stop and destroy each only pause the MIDlet; destroying it happens only from the exit
	 * dialog.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "OnPause.");
		jam.notifyPaused();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "OnStop.");
		jam.notifyPaused();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "OnDestroy.");
		jam.notifyPaused();
	}

	@Override
	public boolean platformRequest(String URL)
			throws ConnectionNotFoundException {
		if (URL.startsWith("http://")) {
			Uri uri = Uri.parse(URL);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(it);
		} else if (URL.startsWith("tel:")) {
			Uri uri = Uri.parse(URL);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			this.startActivity(it);
		} else {
			Log.w(LOG_TAG, "Not supported " + URL);
			throw new ConnectionNotFoundException(URL);
		}
		return true;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Each of these getters looks the service up again on every call.
	 */
	@Override
	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	@Override
	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	@Override
	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
}
