package org.talrano.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The Android host's part under Robolectric: starts the activity as Android launches it, delivers
 * input to its views, and reports the toasts, dialogs and log lines that the app shows.
 */
public final class Host {

	/** Thrown in place of System.exit, which would end the whole run. */
	public static final class ExitException extends SecurityException {
		public final int status;

		ExitException(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	private static volatile Integer exitStatus;

	public final ActivityController<dragonworld_2010_11_11_16> controller;
	public final dragonworld_2010_11_11_16 activity;
	private final PrintStream out;
	private int toastsSeen;
	private int dialogsSeen;
	private int logsSeen;
	private RoboMenu menu;

	@SuppressWarnings("unchecked")
	private Host(PrintStream out, Class<? extends dragonworld_2010_11_11_16> activityClass) {
		this.out = out;
		trapExit();
		// Robolectric's MediaPlayer plays any source it is told about; this tells it about all.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		// BriviroApplication binds BriviroService as it is created; as on Android, the binding
		// connects to the service's own binder. The application is created lazily, so the binder is
		// known first.
		final BriviroService service = new BriviroService();
		try {
			final Method bind = ShadowInstrumentation.class.getDeclaredMethod(
					"setComponentNameAndServiceForBindService", ComponentName.class, IBinder.class);
			bind.setAccessible(true);
			bind.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()), new ComponentName(
					"org.talrano.core", BriviroService.class.getName()), service.onBind(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		final Application app = RuntimeEnvironment.getApplication();
		ServiceController.of(service, new Intent(app, BriviroService.class)).create();
		controller = (ActivityController<dragonworld_2010_11_11_16>) Robolectric.buildActivity(activityClass);
		activity = controller.get();
	}

	/**
	 * Launches the app.
	 */
	public static Host start(PrintStream out) {
		final Host host = prepare(out);
		host.launch();
		return host;
	}

	/**
	 * Builds the host without starting the activity, for settings made before the launch.
	 */
	public static Host prepare(PrintStream out) {
		return new Host(out, dragonworld_2010_11_11_16.class);
	}

	/**
	 * Builds the host for an activity that reads a suite of its own.
	 */
	public static Host prepare(PrintStream out, Class<? extends dragonworld_2010_11_11_16> activityClass) {
		return new Host(out, activityClass);
	}

	public void launch() {
		run(() -> controller.setup());
		idle();
	}

	/**
	 * Ends the activity, as when the user leaves it, and reports the last lines.
	 */
	public void finish() {
		run(() -> controller.pause().stop().destroy());
		idle();
	}

	public boolean exited() {
		return exitStatus != null;
	}

	/**
	 * Press, release or both, of an Android key code; "both" is a short press, released before
	 * the app's next frame.
	 */
	public void key(int keyCode, String mode) {
		final long now = SystemClock.uptimeMillis();
		if (!"release".equals(mode)) {
			run(() -> activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0)));
		}
		if ("repeat".equals(mode)) {
			run(() -> activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 1)));
		}
		if (!"press".equals(mode)) {
			run(() -> activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0)));
		}
		idle();
	}

	/**
	 * A touch at a point of the MIDP screen, delivered to the view that shows it: "press",
	 * "drag", "release" or "tap" (press and release).
	 */
	public void touch(String mode, int x, int y) {
		final View view = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
		final Bitmap screen = BriviroView.virtualScreen;
		final float vx = (x + 0.5f) * view.getWidth() / screen.getWidth();
		final float vy = (y + 0.5f) * view.getHeight() / screen.getHeight();
		if (mode.equals("tap") || mode.equals("press")) {
			motion(view, MotionEvent.ACTION_DOWN, vx, vy);
		}
		if (mode.equals("drag")) {
			motion(view, MotionEvent.ACTION_MOVE, vx, vy);
		}
		if (mode.equals("tap") || mode.equals("release")) {
			motion(view, MotionEvent.ACTION_UP, vx, vy);
		}
	}

	private void motion(View view, int action, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		final MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		run(() -> view.dispatchTouchEvent(e));
		idle();
	}

	/**
	 * Opens the options menu and returns its items' titles.
	 */
	public List<String> openMenu() {
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(String.valueOf(menu.getItem(i).getTitle()));
		}
		out.println("menu: " + titles);
		return titles;
	}

	/**
	 * Picks the options menu item with this title.
	 */
	public void pickMenu(String title) {
		if (menu == null) {
			openMenu();
		}
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				menu = null;
				run(() -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
				idle();
				return;
			}
		}
		throw new IllegalArgumentException("No menu item " + title);
	}

	/**
	 * Picks the list item or the button with this text in the dialog on top.
	 */
	public void pickDialog(String text) {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog) {
			final AlertDialog alert = (AlertDialog) dialog;
			final ListView list = alert.getListView();
			if (list != null) {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
						final int item = i;
						run(() -> shadowOf(alert).clickOnItem(item));
						idle();
						return;
					}
				}
			}
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
					AlertDialog.BUTTON_NEUTRAL }) {
				final Button b = alert.getButton(which);
				if (b != null && text.equals(String.valueOf(b.getText()))) {
					run(() -> b.performClick());
					idle();
					return;
				}
			}
		}
		throw new IllegalArgumentException("No dialog choice " + text);
	}

	/**
	 * Types into the first text field that is shown.
	 */
	public void type(String text) {
		final EditText field = find(activity.getWindow().getDecorView(), EditText.class);
		run(() -> field.setText(text));
		idle();
	}

	public void pauseActivity() {
		run(() -> controller.pause().stop());
		idle();
	}

	public void resumeActivity() {
		run(() -> controller.restart().resume());
		idle();
	}

	/**
	 * Lets the app run for this long, on its own threads and on the main looper.
	 */
	public void pause(long ms) {
		final long end = System.currentTimeMillis() + ms;
		while (!exited() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			idle();
		}
	}

	/**
	 * Lets the app run until the condition holds, for at most this long; tells whether it holds.
	 */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		final long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && !exited() && System.currentTimeMillis() < end) {
			pause(20);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Writes the MIDP screen as a PNG.
	 */
	public void screenshot(String file) throws IOException {
		final Bitmap screen = BriviroView.virtualScreen;
		try (FileOutputStream os = new FileOutputStream(file)) {
			synchronized (screen) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
		}
		out.println("screenshot: " + file);
	}

	/**
	 * Runs the main looper's due work and prints what the app showed meanwhile.
	 */
	public void idle() {
		run(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)));
		report();
	}

	public void report() {
		final List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsSeen < logs.size(); logsSeen++) {
			final ShadowLog.LogItem item = logs.get(logsSeen);
			if (item.tag != null && item.tag.matches(
					"BriviroActivity|JAM|DeviceManager|VDManager|MIDPDevice|BriviroApplication|AdvertismentManager|NullAdvertisment")) {
				out.println("log: " + item.tag + ": " + item.msg);
			}
		}
		for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		final List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			out.println("dialog: " + describe(dialogs.get(dialogsSeen)));
		}
		if (exited() && !exitReported) {
			exitReported = true;
			out.println("exit: the app called System.exit(" + exitStatus + ")");
		}
	}

	/**
	 * The title, message, list items and buttons of a dialog.
	 */
	public static String describe(Dialog dialog) {
		final StringBuilder sb = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			final AlertDialog alert = (AlertDialog) dialog;
			sb.append(shadowOf(alert).getTitle());
			if (shadowOf(alert).getMessage() != null && shadowOf(alert).getMessage().length() > 0) {
				sb.append(" | ").append(shadowOf(alert).getMessage());
			}
			final ListView list = alert.getListView();
			if (list != null && list.getAdapter() != null) {
				sb.append(" | items:");
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					sb.append(' ').append(list.getAdapter().getItem(i));
				}
			}
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				final Button b = alert.getButton(which);
				if (b != null && b.getText() != null && b.getText().length() > 0) {
					sb.append(" [").append(b.getText()).append(']');
				}
			}
		} else {
			sb.append(dialog);
		}
		return sb.toString();
	}

	/**
	 * The texts of the views the activity shows, such as a Form's labels.
	 */
	public List<String> texts() {
		final List<String> list = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), list);
		return list;
	}

	private static void collect(View v, List<String> list) {
		if (v instanceof TextView) {
			list.add(String.valueOf(((TextView) v).getText()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), list);
			}
		}
	}

	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				final T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs a step of the app, reporting an exit instead of ending the run.
	 */
	private void run(Runnable step) {
		if (exited()) {
			return;
		}
		try {
			step.run();
		} catch (ExitException e) {
			// reported below
		}
		report();
	}

	private boolean exitReported;

	private static void trapExit() {
		exitStatus = null;
		if (!(System.getSecurityManager() instanceof ExitTrap)) {
			System.setSecurityManager(new ExitTrap());
			final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			// A MIDlet thread that ends the app stops there, as the process would.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
				if (!(e instanceof ExitException)) {
					if (handler != null) {
						handler.uncaughtException(t, e);
					} else {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private static final class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			if (calledByApp()) {
				exitStatus = status;
				throw new ExitException(status);
			}
		}

		private static boolean calledByApp() {
			for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
				if (e.getClassName().startsWith("org.talrano.core.dragonworld")) {
					return true;
				}
			}
			return false;
		}
	}
}
