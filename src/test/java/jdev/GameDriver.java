package jdev;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.runner.RunWith;
import org.talrano.core.Host;
import org.talrano.core.HostRunner;

/**
 * What the game tests share: the app started as it runs, keys and taps that wait until the game has
 * taken them, and the way from the launch into the town. Each test starts the app afresh.
 */
@RunWith(HostRunner.class)
public abstract class GameDriver {

	private final PrintStream out = new PrintStream(new ByteArrayOutputStream(), true);
	protected Host host;
	protected CatDisp disp;
	protected Games game;
	/** The sound choice at the launch: music on, or off. */
	protected boolean music;

	@After
	public void finish() throws ReflectiveOperationException {
		// the game's loop ends, as on Quit, so that it does not run on beside the next test
		if (disp != null) {
			declared(CatDisp.class, "bStopThread").setBoolean(disp, true);
		}
		if (host != null && !host.exited()) {
			host.finish();
		}
	}

	private static Field declared(Class<?> c, String name) throws NoSuchFieldException {
		final Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static Object field(Class<?> c, Object o, String name) {
		try {
			return declared(c, name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the game run until the condition holds; fails after ms. */
	protected void await(String what, BooleanSupplier condition, long ms) {
		final long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end && !host.exited()) {
			host.pause(20);
		}
		assertTrue(what + " (state " + (game == null || player() == null ? -1 : state()) + ", status " + CatDisp.nStatus
				+ ", dialog " + dialogText() + ")", condition.getAsBoolean());
	}

	protected void await(String what, BooleanSupplier condition) {
		await(what, condition, 5000);
	}

	/** Waits, without failing, until the game has taken its input. */
	private void settle(BooleanSupplier taken) {
		final long end = System.currentTimeMillis() + 3000;
		while (!taken.getAsBoolean() && System.currentTimeMillis() < end && !host.exited()) {
			host.pause(10);
		}
		host.pause(60);
	}

	/** A short key press, then a wait until the game has taken it. */
	protected void key(int keyCode) {
		host.key(keyCode, "both");
		settle(() -> ((Integer) field(CatDisp.class, disp, "nKey")) == 0);
	}

	/** Presses (or taps) until the game shows it took the input: a key meets a hurt player's deaf frames. */
	protected void until(Runnable input, String what, BooleanSupplier condition) {
		for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) {
			awaitWalking();
			input.run();
			final long end = System.currentTimeMillis() + 1500;
			while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
				host.pause(20);
			}
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** A key held until the condition holds. */
	protected void hold(int keyCode, String what, BooleanSupplier condition) {
		host.key(keyCode, "press");
		try {
			await(what, condition);
		} finally {
			host.key(keyCode, "release");
		}
	}

	/** A key held for ms, then a moment for the game to take the release. */
	protected void hold(int keyCode, long ms) {
		host.key(keyCode, "press");
		host.pause(ms);
		host.key(keyCode, "release");
		host.pause(60);
	}

	/** A tap, then a wait until the game has taken it. */
	protected void tap(int x, int y) {
		host.touch("tap", x, y);
		settle(() -> ((Short) field(CatDisp.class, disp, "nPointX")) < 0);
	}

	/** The game's state inside play (Games.GS_*). */
	protected int state() {
		return game.getSetStatus(0, 0, false);
	}

	protected XPlayer player() {
		return game.player;
	}

	protected int x() {
		return player().nShortData[0];
	}

	protected int y() {
		return player().nShortData[1];
	}

	protected boolean dialog() {
		return Dialog.strInfo != null;
	}

	protected String dialogText() {
		final String[] s = Dialog.strInfo;
		return s == null ? "" : String.join("", s);
	}

	/** Waits for a dialog box with this text and lets it settle until it takes keys. */
	protected void awaitDialog(String text) {
		await("dialog " + text + ", not " + dialogText(), () -> dialogText().contains(text));
		host.pause(200);
	}

	/**
	 * Answers the dialog box with this text by a key; it closes or gives way to the next. A box takes
	 * keys once it has opened, so a key given while it opens is given again.
	 */
	protected void answer(String text, int keyCode) {
		answer(text, () -> key(keyCode));
	}

	protected void answer(String text, Runnable input) {
		awaitDialog(text);
		again(input, () -> !dialogText().contains(text));
		assertFalse("dialog " + text + " answered", dialogText().contains(text));
		host.pause(150);                                // the code that showed it carries on
	}

	protected boolean walking() {
		return player() != null && state() == Games.GS_RUN && !dialog() && CatDisp.nStatus == 101;
	}

	protected void awaitWalking() {
		// Walking must last a few frames: a map's entry script may start a frame after the map. A map
		// loads slowly while earlier tests' games still run in the JVM.
		for (int i = 0; i < 3; i++) {
			await("walking", this::walking, 10000);
			host.pause(100);
		}
		assertTrue("walking: state " + state() + ", status " + CatDisp.nStatus + ", dialog " + dialogText(), walking());
	}

	/** Waits until the player stands still. */
	protected void awaitStill() {
		await("standing", () -> player().nByteData[10] == 0);
		host.pause(100);
	}

	/** The purchase screen that sends the premium SMS. */
	protected boolean purchaseScreen() {
		return Display.getDisplay(CatMID.instance).getCurrent() instanceof SMSCanvas;
	}

	/** On the purchase screen: confirm, the stand-in answers unpaid, then any key returns. */
	protected void answerUnpaid() {
		await("purchase screen", this::purchaseScreen);
		host.pause(200);
		key(KeyEvent.KEYCODE_5);
		// SMSCanvas.run polls its static key fields in a loop without a pause; they must be volatile
		// for the loop to see a key at all
		await("the purchase screen takes the confirm key", () -> SMSSender.getSmsState() == 5);
		host.pause(200);
		key(KeyEvent.KEYCODE_5);
		await("back from the purchase screen", () -> !purchaseScreen());
		host.pause(150);                                // the code that asked carries on
	}

	/** Launches the app and picks the game: the logo, then the sound choice. */
	protected void launch() {
		host = Host.start(out);
		host.pickDialog("Game");
		disp = (CatDisp) field(CatMID.class, null, "disp");
		await("sound choice", () -> CatDisp.nStatus == 2 && field(CatDisp.class, disp, "game") != null);
		game = (Games) field(CatDisp.class, disp, "game");
	}

	/** From the launch to the title menu, with the sound as chosen (music, as offered, or off). */
	protected void toTitle() {
		launch();
		if (!music) {
			key(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		awaitTitle();
	}

	protected void awaitTitle() {
		await("title menu", () -> CatDisp.nStatus == CatDisp.STMenu && field(CatDisp.class, disp, "strMenu") != null);
	}

	/** New game from the title; the intro starts. */
	protected void startNewGame() {
		toTitle();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// its first frames: the map's first tick has cleared the keys
		await("intro", () -> CatDisp.nStatus == 101 && game.TollGate == 36 && game.nCGFrame >= 2);
	}

	/** New game, the intro skipped with the back key: the town, walking. */
	protected void toTown() {
		startNewGame();
		hold(KeyEvent.KEYCODE_SOFT_RIGHT, "town", () -> game.TollGate == 1);
		awaitWalking();
	}

	/** Walks into a person until they speak. */
	protected void walkTo(int keyCode, String firstWords) {
		hold(keyCode, "talk", this::dialog);
		awaitDialog(firstWords);
	}

	/** The trainer's yes: level 5, points, a title, a wooden sword and two potions. */
	protected void train() {
		walkTo(KeyEvent.KEYCODE_DPAD_UP, "想变强吗");
		answer("想变强吗", KeyEvent.KEYCODE_5);
		answer("接受教官的训练吗", KeyEvent.KEYCODE_SOFT_LEFT);
		answer("获得新勋章", KeyEvent.KEYCODE_5);
		answer("木剑", KeyEvent.KEYCODE_5);
		answer("可以在菜单里分配", KeyEvent.KEYCODE_5);
		awaitWalking();
	}

	/** Opens the in-game menu with the left soft key. */
	protected void openMenu() {
		until(() -> key(KeyEvent.KEYCODE_SOFT_LEFT), "menu", () -> state() == Games.GS_NPCMAIN);
	}

	/** The in-game menu's entry i (0 status .. 7 paid shop), tapped twice: select, then open. */
	protected void openEntry(int i) {
		final int x = 90 + 74 * (i % 2) + 37, y = 52 + 32 * (i / 2) + 16;
		tap(x, y);
		await("entry " + i + " selected", () -> ((NpcMain) game.nother.elementAt(0)).nGoodsSel == i);
		tap(x, y);
		await("entry " + i, () -> state() == 6 + i && game.nother.size() == 1);
	}

	@SuppressWarnings("unchecked")
	protected <T> T screen() {
		return (T) game.nother.elementAt(0);
	}

	/** Goes back a screen; a key given while the last screen closes is cleared with it, so it is given again. */
	protected void back(int state) {
		again(() -> key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> state() == state);
		await("back to " + state, () -> state() == state);
	}

	/** Gives the input again while it shows no effect after a while, at most three times. */
	private void again(Runnable input, BooleanSupplier done) {
		for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
			input.run();
			final long end = System.currentTimeMillis() + 1500;
			while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
				host.pause(20);
			}
		}
	}
}
