/*
 * Operations that a wrapper around an Android Activity provides: replacing its content view,
 * showing dialogs, about and exit prompts, exiting, and giving access to the notification, audio
 * and telephony system services and initialization hooks.
 */
package org.briviro.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;

public interface AndroidActivityProxy {
	public void initActivity();
	public void changeContentView(int layoutResID);
	public void changeContentView(View view);
	public void safeExit();
	public void showAbout();
	public void showExit();
	public Activity getActivity();
	public void showDialog(String title,View view);

	public NotificationManager getNotificationManager();
	public AudioManager getAudioManager();
	public TelephonyManager getTelephonyManager();
	public void initJAM();

}
