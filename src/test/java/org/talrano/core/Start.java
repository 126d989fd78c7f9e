package org.talrano.core;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric and runs a file of typed commands, one a line, named by the
 * system property "script":
 * <pre>
 * key NAME [press|release|both|repeat]   an Android key (DPAD_UP, 5, STAR, SOFT_LEFT, ...)
 * tap X Y | press X Y | drag X Y | release X Y   a touch at a point of the MIDP screen
 * menu [TITLE]                             opens the options menu, or picks its item TITLE
 * dialog TEXT                              picks a dialog's list item or button
 * type TEXT                                types into the text field shown
 * pause | resume                           pauses and stops, or restarts and resumes, the activity
 * wait MS                                  lets the app run
 * screenshot FILE                          saves the MIDP screen as a PNG
 * by-resolution [QUALIFIERS]               before the first command: the virtual device by screen
 *                                          size, on a screen such as w480dp-h800dp-mdpi
 * </pre>
 * Lines starting with # are skipped. After each key or touch the app runs for a moment, as between
 * a person's presses. Toasts, dialogs and log lines are printed as they appear.
 */
@RunWith(HostRunner.class)
public class Start {
	/** Milliseconds the app runs after each key or touch, as between a person's presses. */
	private static final long PACE = 200;

	@Test
	public void run() throws Exception {
		final String script = System.getProperty("script");
		final Host host = Host.prepare(System.out);
		boolean launched = false;
		try (BufferedReader in = new BufferedReader(new FileReader(script))) {
			String line;
			while ((line = in.readLine()) != null && !host.exited()) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				final String[] w = line.split("\\s+", 2);
				final String arg = w.length > 1 ? w[1] : "";
				if (w[0].equals("by-resolution") && !launched) {
					if (!arg.isEmpty()) {
						RuntimeEnvironment.setQualifiers(arg);
					}
					VirtualDeviceManager.setTargetVirtualDeviceID(VirtualDeviceManager.ID_BY_RESOLUTION);
					continue;
				}
				if (!launched) {
					System.out.println("> start");
					host.launch();
					launched = true;
				}
				System.out.println("> " + line);
				final String[] a = arg.split("\\s+");
				switch (w[0]) {
				case "key":
					host.key(KeyEvent.keyCodeFromString("KEYCODE_" + a[0]), a.length > 1 ? a[1] : "both");
					host.pause(PACE);
					break;
				case "tap":
				case "press":
				case "drag":
				case "release":
					host.touch(w[0], Integer.parseInt(a[0]), Integer.parseInt(a[1]));
					host.pause(PACE);
					break;
				case "menu":
					if (arg.isEmpty()) {
						host.openMenu();
					} else {
						host.pickMenu(arg);
					}
					break;
				case "dialog":
					host.pickDialog(arg);
					break;
				case "type":
					host.type(arg);
					break;
				case "pause":
					host.pauseActivity();
					break;
				case "resume":
					host.resumeActivity();
					break;
				case "wait":
					host.pause(Long.parseLong(arg));
					break;
				case "screenshot":
					host.screenshot(arg);
					break;
				default:
					throw new IllegalArgumentException("Unknown command: " + line);
				}
			}
		}
		if (!launched) {
			host.launch();
		}
		host.finish();
	}
}
