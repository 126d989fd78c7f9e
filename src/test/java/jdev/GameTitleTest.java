/*
 * Drives the game under HostRunner from its launch to the title menu by sending keys and taps to
 * the host, then reading CatDisp's state. launch must run first: it starts the host, picks the
 * Game entry and pulls the static disp from CatMID by reflection. Each input helper waits until
 * the game clears its input field, so no key or tap is lost or merged with the next. status,
 * soundChoice and menu poll with timeouts, and finish ends a host still running after each test.
 */
package jdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.talrano.core.BriviroView;
import org.talrano.core.Host;
import org.talrano.core.HostRunner;

/**
 * The game from its launch to the title menu: logo, sound choice, the menu's entries and pause.
 */
@RunWith(HostRunner.class)
public class GameTitleTest {
	/**
	 * Host output goes to an in-memory buffer that nothing reads.
	 */
	private final PrintStream out = new PrintStream(new ByteArrayOutputStream(), true);
	private Host host;
	private CatDisp disp;

	@After
	public void finish() {
		// A test that quits the app leaves the host already exited.
		if (host != null && !host.exited()) {
			host.finish();
		}
	}

	private void launch() throws Exception {
		host = Host.start(out);
		host.pickDialog("Game");
		final Field f = CatMID.class.getDeclaredField("disp");
		f.setAccessible(true);
		// The field is static, so it is read with a null receiver.
		disp = (CatDisp) f.get(null);
	}

	private void status(int status) {
		// The message is built before the wait, so it shows the status at the call, not at the
		// timeout.
		assertTrue("status " + CatDisp.nStatus, host.waitFor(() -> CatDisp.nStatus == status, 5000));
	}

	/** A key press, once the game has taken it. */
	private void key(int keyCode) {
		host.key(keyCode, "both");
		// nKey back at 0 means the game has read the key.
		taken("nKey", 0);
	}

	/** A tap, once the game has taken it. */
	private void tap(int x, int y) {
		host.touch("tap", x, y);
		// A tap counts as taken once nPointX is back at -1.
		taken("nPointX", -1);
	}

	/** Waits for the game to clear this input field to its empty value. */
	private void taken(String input, int empty) {
		try {
			final Field f = CatDisp.class.getDeclaredField(input);
			f.setAccessible(true);
			assertTrue(host.waitFor(() -> {
				try {
					return ((Number) f.get(disp)).intValue() == empty;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}, 3000));
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
		// A short pause after the field clears, before the next input is sent.
		host.pause(50);
	}

	/** Waits for the sound choice to take input. */
	private void soundChoice() {
		status(2);
		// Status 2 is reached before the choice takes input, so nMaxH reaching 4 is awaited too.
		assertTrue(host.waitFor(() -> disp.nMaxH == 4, 3000));
	}

	private void toTitle() throws Exception {
		launch();
		soundChoice();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		menu();
	}

	/** Waits for the title menu to take input. */
	private void menu() throws Exception {
		status(CatDisp.STMenu);
		final Field f = CatDisp.class.getDeclaredField("strMenu");
		f.setAccessible(true);
		assertTrue(host.waitFor(() -> {
			try {
				// The status alone is not enough; the menu takes input only once strMenu is set.
				return f.get(disp) != null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 3000));
	}

	private boolean musicPlays() {
		// Music plays only when the first player exists and reports Player.STARTED.
		return disp.nplayer[0] != null && disp.nplayer[0].getState() == Player.STARTED;
	}

	@Test
	public void launchShowsTheLogoThenTheSoundChoice() throws Exception {
		launch();
		assertEquals(0, CatDisp.nStatus);
		host.pause(300);
		// The logo stands on white.
		assertEquals(0xFFFFFFFF, BriviroView.virtualScreen.getPixel(5, 5));
		assertTrue(BriviroView.virtualScreen.getPixel(100, 100) != 0xFFFFFFFF);
		status(2);
	}

	@Test
	public void theSoundChoiceSetsTheVolumeAndStartsTheTitleMusic() throws Exception {
		launch();
		soundChoice();
		assertEquals(0, disp.nOffset);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, disp.nOffset);
		tap(185, 110);
		assertEquals(2, disp.nOffset);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, disp.nOffset);
		// A tap left of centre steps left (3 to 2), a tap right of centre steps right, and a tap
		// near the centre confirms.
		tap(120, 110);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, disp.nOffset);
		tap(155, 110);
		status(CatDisp.STMenu);
		assertEquals(1, disp.soundLevel);
		assertTrue(disp.bSound);
		assertTrue(host.waitFor(this::musicPlays, 2000));
	}

	@Test
	public void soundOffLeavesTheTitleSilent() throws Exception {
		launch();
		soundChoice();
		// Left from offset 0 wraps to 3, the last of the four entries, which turns sound off.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(3, disp.nOffset);
		key(KeyEvent.KEYCODE_5);
		status(CatDisp.STMenu);
		assertFalse(disp.bSound);
		assertNull(disp.nplayer[0]);
	}

	@Test
	public void theTitleMenuMovesAndHelpAndAboutShowTheirText() throws Exception {
		toTitle();
		assertEquals(0, disp.nOffset);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		tap(210, 220);
		assertEquals(2, disp.nOffset);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_4);
		// x 100 steps left and x 210 steps right; from 0 a left step wraps to 5, the last of six
		// entries.
		tap(100, 220);
		assertEquals(5, disp.nOffset);

		tap(210, 220);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, disp.nOffset);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		status(3);
		// A key held across frames scrolls on each of them.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_8);
		// In the text screen nOffset is the scroll position.
		final int down = disp.nOffset;
		assertTrue(down >= 2);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(disp.nOffset < down);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		menu();

		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_5);
		status(4);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		status(CatDisp.STMenu);
	}

	@Test
	public void continueShowsEmptySlotsAndSoundReturnsToTheSoundChoice() throws Exception {
		toTitle();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		status(5);
		final Field game = CatDisp.class.getDeclaredField("game");
		game.setAccessible(true);
		// StrWords[81] is the label that each empty slot shows.
		final String empty = ((Games) game.get(disp)).StrWords[81];
		assertEquals(empty, RMSMg.nStrSave[0]);
		assertEquals(empty, RMSMg.nStrSave[1]);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Confirming the empty second slot opens a dialog instead of loading.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.waitFor(() -> Dialog.strInfo != null, 2000));
		assertEquals("此存档为空！", String.join("", Dialog.strInfo));
		tap(160, 200);
		assertTrue(host.waitFor(() -> Dialog.strInfo == null, 2000));
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		menu();

		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		soundChoice();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		status(CatDisp.STMenu);
		assertEquals(2, disp.soundLevel);
	}

	@Test
	public void quitSavesTheSettingsAndEndsTheApp() throws Exception {
		toTitle();
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Left from offset 0 wraps to the last entry, which quits.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.waitFor(host::exited, 3000));
		final RecordStore settings = RecordStore.openRecordStore("game", false);
		// A new record store's first ID is 1, so a next ID of 2 means one record was added.
		assertEquals(2, settings.getNextRecordID());
	}

	@Test
	public void pauseShowsThePauseScreenAndStopsTheMusic() throws Exception {
		toTitle();
		assertTrue(host.waitFor(this::musicPlays, 2000));
		host.pauseActivity();
		// Pausing switches to status 102 and stops the player at once.
		assertEquals(102, CatDisp.nStatus);
		assertFalse(musicPlays());
		host.resumeActivity();
		host.pause(200);
		// Resuming alone keeps the pause screen; a key is needed to return to the menu and its
		// music.
		assertEquals(102, CatDisp.nStatus);
		key(KeyEvent.KEYCODE_DPAD_UP);
		status(CatDisp.STMenu);
		assertTrue(host.waitFor(this::musicPlays, 2000));
		assertNotNull(disp.nplayer[0]);
	}
}
