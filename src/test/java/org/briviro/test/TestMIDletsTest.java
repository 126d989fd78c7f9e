/*
 * Each test starts a fresh Host, picks one test MIDlet from the launcher dialog, and drives it
 * with keys, taps, menu picks and typing. Results are read from the current Displayable's private
 * fields through reflection, and from pixels of the shared virtual screen. The @After method ends
 * the activity unless the app already exited.
 */
package org.briviro.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.talrano.core.BriviroView;
import org.talrano.core.Host;
import org.talrano.core.HostRunner;

/**
 * The suite's test MIDlets, picked in the launcher and driven as a user would.
 */
@RunWith(HostRunner.class)
public class TestMIDletsTest {
	/**
	 * The stream writes into a buffer that is never read, so the Host's log, toast and dialog
	 * reports are dropped.
	 */
	private final PrintStream out = new PrintStream(new ByteArrayOutputStream(), true);
	private Host host;

	@After
	public void finish() {
		// After an exit, every Host step returns at once, so finishing would do nothing.
		if (host != null && !host.exited()) {
			host.finish();
		}
	}

	private void pick(String name) {
		host = Host.start(out);
		host.pickDialog(name);
		// Gives the MIDlet 300 ms on its own threads to start and paint before any assertion runs.
		host.pause(300);
	}

	private static Displayable current() {
		return Display.getCurrentDisplayAccess().getCurrent();
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		final Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static int pixel(int x, int y) {
		final Bitmap screen = BriviroView.virtualScreen;
		// Holds the bitmap's monitor while reading, as Host.screenshot does while writing the PNG.
		synchronized (screen) {
			return screen.getPixel(x, y);
		}
	}

	@Test
	public void testMIDlet2PaintsAndShowsKeysAndTaps() throws Exception {
		pick("TestMIDlet2");
		assertEquals(0xFF000000, pixel(300, 100));
		// The image at y 128, and below it the same rows mirrored.
		assertNotEquals(pixel(10, 140), pixel(229, 140));
		assertEquals(pixel(10, 140), pixel(229, 180));
		assertEquals(pixel(229, 140), pixel(10, 180));

		host.key(KeyEvent.KEYCODE_DPAD_UP, "press");
		assertEquals("Key Pressed:-1", field(current(), "keyEvent"));
		// "repeat" sends a down, a repeated down and then an up, so the last event recorded is the
		// release of '5', key code 53.
		host.key(KeyEvent.KEYCODE_5, "repeat");
		assertEquals("Key Released:53", field(current(), "keyEvent"));
		host.key(KeyEvent.KEYCODE_STAR, "press");
		host.key(KeyEvent.KEYCODE_STAR, "repeat");
		host.key(KeyEvent.KEYCODE_POUND, "press");
		assertEquals("Key Pressed:35", field(current(), "keyEvent"));

		host.touch("tap", 200, 60);
		host.touch("tap", 250, 150);
		host.pause(300);
		// Two taps give a count of 2, and x and y keep the second tap's point.
		assertEquals(2, field(current(), "time"));
		assertEquals(250, field(current(), "x"));
		assertEquals(150, field(current(), "y"));
		// The top-left block, with its text, is copied to the release point.
		for (int i = 0; i < 40; i += 3) {
			for (int j = 0; j < 40; j += 3) {
				assertEquals(pixel(i, j), pixel(250 + i, 150 + j));
			}
		}
	}

	@Test
	public void testMIDlet4CarriesTheTypedTextToTheCanvas() throws Exception {
		pick("TestMIDlet4");
		assertTrue(host.texts().contains("bbb"));
		assertTrue(host.texts().contains("aa"));
		host.type("hello");
		host.pickMenu("ok");
		host.pause(300);
		assertEquals("hello", field(current(), "string"));
		assertEquals(0xFFFFFFFF, whitest(0, 0, 40, 16));

		host.pickMenu("back");
		assertTrue(current() instanceof TextBox);
		assertTrue(host.texts().contains("Input"));
		host.type("world");
		host.pickMenu("ok");
		assertEquals("world", field(current(), "string"));
	}

	@Test
	public void testMIDlet4TakesAnEmptyField() throws Exception {
		pick("TestMIDlet4");
		host.pickMenu("ok");
		host.pause(300);
		assertEquals("", field(current(), "string"));
		// An empty string draws nothing, so no pixel on the 320 by 240 screen is lighter than
		// opaque black.
		assertEquals(0xFF000000, whitest(0, 0, 320, 240));
	}

	/** The lightest pixel in a block, as an opaque colour. */
	private static int whitest(int x, int y, int w, int h) {
		int max = 0xFF000000;
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				// Masking drops alpha and compares RGB as whole integers: with max 0xFF000000 and
				// pixel 0xFF102030, the result is 0x102030 with alpha set back, giving 0xFF102030.
				max = Math.max(max & 0xFFFFFF, pixel(i, j) & 0xFFFFFF) | 0xFF000000;
			}
		}
		return max;
	}

	@Test
	public void testMIDlet5PollsHeldKeysAndEndsOnTheFourthTap() throws Exception {
		pick("TestMIDlet5");
		host.key(KeyEvent.KEYCODE_DPAD_UP, "press");
		host.key(KeyEvent.KEYCODE_6, "press");
		// 0x22 is UP_PRESSED (0x02) plus RIGHT_PRESSED (0x20), with key 6 mapped to the RIGHT game
		// action.
		assertEquals(0x22, ((GameCanvas) current()).getKeyStates());
		host.key(KeyEvent.KEYCODE_DPAD_UP, "release");
		assertEquals(0x20, ((GameCanvas) current()).getKeyStates());
		host.touch("tap", 10, 20);
		host.pause(300);
		assertEquals(10, field(current(), "x"));
		assertEquals(20, field(current(), "y"));
		// These three taps make four in all; pause then returns early once the exit is trapped.
		for (int i = 0; i < 3; i++) {
			host.touch("tap", 70, 80);
		}
		host.pause(500);
		assertTrue(host.exited());
		assertTrue(host.activity.isFinishing());
	}
}
