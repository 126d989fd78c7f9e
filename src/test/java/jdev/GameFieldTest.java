package jdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The field (map 2) played through keys and taps: the way there and back, the captain's task, battle
 * with the wolves and their king, skills, quick items, flight, the locked chest, titles and death.
 * Each test starts the app afresh (so the settings store, where purchases live, starts empty).
 */
public class GameFieldTest extends GameDriver {

	private static final int[] DIR_KEY = {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_LEFT};
	private static final int CH_WOLF = 7, CH_KING = 8, TASK = 1;

	private int hp() {
		return player().nShortData[3];
	}

	private int energy() {
		return player().nShortData[20];
	}

	/** Steps with the arrows onto the centre of cell (gx, gy) of this map, vertical first. */
	private void walkToCell(int gx, int gy) {
		final int tx = gx * 16 + 8, ty = gy * 16 + 8, map = game.TollGate;
		final long end = System.currentTimeMillis() + 60000;
		int stuck = 0;
		for (int n = 0; System.currentTimeMillis() < end && game.TollGate == map; n++) {
			if (!walking()) {
				if (dialog()) {                          // a person brushed in passing
					key(KeyEvent.KEYCODE_5);
				}
				host.pause(50);
				continue;
			}
			if (Math.abs(x() - tx) < 3 && Math.abs(y() - ty) < 3) {
				return;
			}
			final boolean vertical = Math.abs(y() - ty) >= 3;
			final int[] before = {x(), y()};
			if (stuck >= 2) {                           // blocked: a step aside
				hold(vertical ? (x() < tx || n % 2 == 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT)
						: (y() < ty || n % 2 == 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP), 120);
				stuck = 0;
				continue;
			}
			hold(vertical ? (y() < ty ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP)
					: x() < tx ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 40);
			stuck = before[0] == x() && before[1] == y() ? stuck + 1 : 0;
		}
		assertTrue("at " + gx + "," + gy + ", not " + x() + "," + y() + " (map " + game.TollGate + ", state " + state() + ", dialog "
				+ dialogText() + ")", Math.abs(x() - tx) < 3 && Math.abs(y() - ty) < 3);
	}

	/**
	 * Puts the standing player on the centre of cell (gx, gy) of the field: the start of an approach to
	 * a wolf, the king or the chest, in place of a walk across the field among the wolves, which move
	 * at random (walking and the gate have tests of their own). A frame that moved the player meanwhile
	 * (a bite throws him back) is met by putting him there again.
	 */
	private void place(int gx, int gy) {
		final short tx = (short) (gx * 16 + 8), ty = (short) (gy * 16 + 8);
		for (int i = 0; i < 5 && (x() != tx || y() != ty); i++) {
			awaitWalking();
			final XPlayer p = player();
			p.nShortData[0] = tx;
			p.nShortData[1] = ty;
			p.nByteData[0] = (byte) gx;
			p.nByteData[1] = (byte) gy;
			host.pause(200);
		}
		assertTrue("placed at " + gx + "," + gy + ", not " + x() + "," + y(), x() == tx && y() == ty);
	}

	/** Puts the player two cells beside the wolf, where nothing stands in the way. */
	private void placeNear(XObj wolf) {
		final int gx = wolf.nShortData[0] / 16, gy = wolf.nShortData[1] / 16;
		for (int[] d : new int[][] {{-2, 0}, {2, 0}, {0, -2}, {0, 2}}) {
			if (game.passAble((gx + d[0]) * 16 + 8, (gy + d[1]) * 16 + 8, 0, 0, player(), false, null, 3) == null) {
				place(gx + d[0], gy + d[1]);
				return;
			}
		}
		throw new AssertionError("no open cell beside the wolf at " + gx + "," + gy);
	}

	/** From the town's start: down to the road, right through the east gate; the loading screen; the field. */
	private void toField() {
		final boolean[] loading = {false};
		enterField(() -> loading[0] |= disp.nLoadPecent > 0 || state() == Games.GS_GOMAP
				|| state() == Games.GS_LOADMAP);
		assertTrue("loading screen", loading[0]);
		assertEquals(1, player().nByteData[0]);
		assertEquals(8, player().nByteData[1]);
	}

	/**
	 * Through the east gate into the field, watching each step of the way on a thread of its own until
	 * the player walks there: the map number changes before the loading starts, and the loading lasts
	 * less than a step of the test's own waits.
	 */
	private void enterField(Runnable watch) {
		toRoad();
		final Thread watcher = new Thread(() -> {
			while (!Thread.interrupted()) {
				watch.run();
			}
		});
		watcher.start();
		try {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT, "press");
			try {
				await("field", () -> game.TollGate == 2, 15000);
			} finally {
				host.key(KeyEvent.KEYCODE_DPAD_RIGHT, "release");
			}
			awaitWalking();
		} finally {
			watcher.interrupt();
		}
		try {
			watcher.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Onto the town's road (row 10), from above or below. */
	private void toRoad() {
		if (y() < 168) {
			hold(KeyEvent.KEYCODE_DPAD_DOWN, "road", () -> y() >= 168);
		} else if (y() > 168) {
			hold(KeyEvent.KEYCODE_DPAD_UP, "road", () -> y() <= 168);
		}
		awaitStill();
	}

	/** The living enemy of this character row nearest the player, or null. */
	private XObj enemy(int charRow) {
		XObj best = null;
		int bd = Integer.MAX_VALUE;
		for (int i = 0; i < game.npcs.size(); i++) {
			final XObj o = (XObj) game.npcs.elementAt(i);
			if (o.nDrawPos == null || o.enemyID != charRow || o.isDead(false)) {
				continue;
			}
			final int d = distance(o);
			if (d < bd) {
				bd = d;
				best = o;
			}
		}
		return best;
	}

	/** What fights showed: [0] the combo counter's best, [1] rounds with a damage number on the enemy, [2] the enemy moved. */
	private final int[] seen = new int[3];

	private int distance(XObj o) {
		return Math.abs(o.nShortData[0] - x()) + Math.abs(o.nShortData[1] - y());
	}

	/** The way (0 down, 1 right, 2 up, 3 left) toward the object, along the longer axis. */
	private int direction(XObj o) {
		final int dx = o.nShortData[0] - x(), dy = o.nShortData[1] - y();
		return Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 0 : 2);
	}

	/** Where the player stood before his last step that could move him (lastX -1: none), and a detour under way. */
	private int lastX = -1, lastY, detour, detourDir;

	/**
	 * A step toward the object along the longer axis. When the last step, already facing its way, was
	 * blocked, the player rounds the obstacle along the other axis for a while, the other way if that is
	 * blocked too.
	 */
	private void stepToward(XObj o) {
		int dir = direction(o);
		if (lastX == x() && lastY == y()) {
			final int dx = o.nShortData[0] - x(), dy = o.nShortData[1] - y();
			detourDir = detour > 0 ? (detourDir + 2) % 4 : Math.abs(dx) > Math.abs(dy) ? (dy > 0 ? 0 : 2) : (dx > 0 ? 1 : 3);
			detour = 6;
		}
		if (detour > 0) {
			detour--;
			dir = detourDir;
		}
		// a step that turns the player, or comes during a strike, may not move him
		lastX = player().nByteData[9] == dir && player().nByteData[10] <= 1 ? x() : -1;
		lastY = y();
		hold(DIR_KEY[dir], 60);
	}

	/** Beside the player, in line: where a strike lands. */
	private boolean inReach(XObj o) {
		final int adx = Math.abs(o.nShortData[0] - x()), ady = Math.abs(o.nShortData[1] - y());
		return (adx <= 14 && ady <= 28) || (ady <= 14 && adx <= 28);
	}

	/**
	 * Walks up to the enemy and attacks it with the key (or, for -1, the pad's attack button) until it
	 * dies; a small potion (*) when the health falls below potionBelow. Another wolf that stands in
	 * reach on the way is struck first. A title's popup is left open.
	 */
	private void fight(XObj o, int attackKey, int potionBelow) {
		lastX = -1;
		detour = 0;
		final int ox = o.nShortData[0], oy = o.nShortData[1];
		final long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end && !o.isDead(false) && player() != null) {
			if (o.nShortData[0] != ox || o.nShortData[1] != oy) {
				seen[2] = 1;
			}
			seen[0] = Math.max(seen[0], player().Combo);
			if (!walking()) {
				if (dialog() && !dialogText().contains("获得新勋章")) {
					key(KeyEvent.KEYCODE_5);
				} else {
					host.pause(40);
				}
				continue;
			}
			if (hp() < potionBelow && player().nArrayGoods[0][2] > 0) {
				key(KeyEvent.KEYCODE_STAR);
			}
			XObj t = o;
			final XObj wolf = enemy(CH_WOLF);
			if (!inReach(o) && wolf != null && inReach(wolf)) {
				t = wolf;
			}
			if (!inReach(t)) {
				stepToward(t);
				continue;
			}
			lastX = -1;
			detour = 0;
			final int dir = direction(t);
			if (player().nByteData[9] != dir) {
				key(DIR_KEY[dir]);
			}
			if (attackKey < 0) {
				padAttack();
			} else {
				key(attackKey);
			}
			seen[0] = Math.max(seen[0], player().Combo);
			if (t.nHurtNum != null && !t.nHurtNum.isEmpty()) {
				seen[1]++;
			}
		}
		assertTrue("killed: the enemy at " + o.nShortData[0] + "," + o.nShortData[1] + ", the player at " + (player() == null ? "-" : x() + "," + y())
				+ " (state " + state() + ", dialog " + dialogText() + ")", o.isDead(false));
	}

	/** A tap on the pad's attack button. */
	private void padAttack() {
		final Dpad dp = disp.dp;
		tap(dp.Dpad_Attack_XY[0] + dp.Dpad_Attack_WH[0] / 2, dp.Dpad_Attack_XY[1] + dp.Dpad_Attack_WH[1] / 2);
	}

	/** A tap on the pad's item slot i (0: key 0, 1: *, 2: #). */
	private void padItem(int i) {
		final Dpad dp = disp.dp;
		tap(dp.Dpad_Item_XY[2 * i] + dp.Dpad_Item_WH[0] / 2, dp.Dpad_Item_XY[2 * i + 1] + dp.Dpad_Item_WH[1] / 2);
	}

	/** Bumps the gate captain, south of the road's cell (23,10), until he speaks. */
	private void bumpCaptain(String firstWords) {
		toRoad();
		if (x() < 360) {
			hold(KeyEvent.KEYCODE_DPAD_RIGHT, "east", () -> x() >= 360);
		} else if (x() > 392) {
			hold(KeyEvent.KEYCODE_DPAD_LEFT, "west", () -> x() <= 392);
		}
		awaitStill();
		for (int i = 0; i < 20 && x() != 376; i++) {       // short steps onto the cell above him
			hold(x() < 376 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 20);
			awaitStill();
		}
		assertEquals(376, x());
		hold(KeyEvent.KEYCODE_DPAD_DOWN, "captain", this::dialog);
		awaitDialog(firstWords);
	}

	/** The captain's offer: declined once (the code's "not accepted"), then accepted with the route shown. */
	private void acceptTheTask() {
		bumpCaptain("野狼越来越多");
		answer("野狼越来越多", KeyEvent.KEYCODE_5);
		await("offer", () -> game.nTaskType == 1);
		host.pause(200);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		answer("任务未接受", KeyEvent.KEYCODE_5);
		answer("想通了再来找我", KeyEvent.KEYCODE_5);
		awaitWalking();
		assertEquals(0, game.nGameTask[TASK][0]);

		bumpCaptain("野狼越来越多");
		answer("野狼越来越多", KeyEvent.KEYCODE_5);
		await("offer", () -> game.nTaskType == 1);
		host.pause(200);
		key(KeyEvent.KEYCODE_5);
		// the world map with the route: NpcMap in guide mode, task 1's arrow from the town to the field
		await("route", () -> game.nTaskMap == TASK);
		host.pause(300);
		assertEquals(1, game.nGameTask[TASK][0]);
		key(KeyEvent.KEYCODE_5);
		answer("小心它们的狼王", KeyEvent.KEYCODE_5);
		awaitWalking();
	}

	/**
	 * The Tasks screen lists the task with its progress line: the wolves killed, as the game counts
	 * them (a strike under way as the menu opens may fell one more).
	 */
	private void assertTaskShows() {
		openMenu();
		openEntry(3);
		final String[] lines = this.<NpcTask> screen().ItemStr;
		assertNotNull(lines);
		final String text = String.join("", lines);
		assertTrue(text, text.contains("清剿野狼") && text.contains(game.nGameTask[TASK][4] + "/3"));
		back(Games.GS_NPCMAIN);
		back(Games.GS_RUN);
		awaitWalking();
	}

	// ---- Job 6 (offer, decline, accept, Tasks, route) and job 1 (to the field with the loading screen, and back)

	@Test
	public void theCaptainsTaskIsDeclinedThenAcceptedAndTheGateLeadsToTheFieldAndBack() {
		toTown();
		acceptTheTask();
		assertEquals(0, game.nGameTask[TASK][4]);
		assertTaskShows();
		toField();
		assertEquals(0, player().TryFlyTime);           // the field's first visit: five free flights
		// and back through the west edge
		hold(KeyEvent.KEYCODE_DPAD_LEFT, "town", () -> game.TollGate == 1);
		awaitWalking();
		assertEquals(24, player().nByteData[0]);
		assertEquals(10, player().nByteData[1]);
	}

	// ---- Jobs 2, 3 and the end of 6: wolves approach and bite; 5 and its combo, damage numbers; a kill
	// drops loot, gold and experience, and the wolf comes back; three kills raise the level and finish
	// the task; the captain pays

	@Test
	public void wolvesFightDropAndRespawnALevelIsGainedAndTheTaskPays() {
		toTown();
		acceptTheTask();
		toField();
		final int money = player().nMoney;

		// the nearest wolf comes once the player is within its range
		final XObj wolf = enemy(CH_WOLF);
		assertNotNull(wolf);
		fight(wolf, KeyEvent.KEYCODE_5, 40);
		assertTrue("the wolf came", seen[2] == 1);
		assertTrue("combo " + seen[0], seen[0] >= 2);
		assertTrue("damage numbers", seen[1] > 0);
		assertTrue("energy from hits", energy() > 0);
		await("gold and experience", () -> player().nMoney >= money + 30 && player().nLevelExp[0] >= 35);
		assertTrue("loot on the ground", game.gamesData.downGoods.size() > 0);
		assertTrue("task progress", game.nGameTask[TASK][4] >= 1);
		assertEquals(1, player().nByteData[5]);

		// up to three; the first comes back after ten seconds at full health
		for (int k = 0; k < 3 && game.nGameTask[TASK][4] < 3; k++) {
			await("a wolf", () -> enemy(CH_WOLF) != null, 15000);
			fight(enemy(CH_WOLF), KeyEvent.KEYCODE_5, 40);
		}
		await("level 2", () -> player().nByteData[5] == 2);
		assertEquals(1, player().nSkillValue);
		assertEquals(5, player().nStatusPoint);
		assertEquals(2, game.nGameTask[TASK][0]);
		assertTaskShows();
		await("respawn", () -> !wolf.isDead(false), 20000);
		assertEquals(wolf.nShortData[5], wolf.nShortData[3]);

		// back to the captain: 200 gold, 100 experience, three potions; the task is done
		place(1, 8);
		hold(KeyEvent.KEYCODE_DPAD_LEFT, "town", () -> game.TollGate == 1);
		awaitWalking();
		final int gold = player().nMoney, potions = player().nArrayGoods[0][2];
		bumpCaptain("干得好");
		answer("干得好", KeyEvent.KEYCODE_5);
		while (dialog()) {
			key(KeyEvent.KEYCODE_5);
			host.pause(100);
		}
		awaitWalking();
		assertEquals(gold + 200, player().nMoney);
		assertEquals(potions + 3, player().nArrayGoods[0][2]);
		assertEquals(3, game.nGameTask[TASK][0]);
	}

	// ---- Job 2's skills, job 4 (quick items), job 5 (flight), job 7 (the locked chest)

	/** In the Skills screen: the chosen skill onto slot 2 (key 3), then back to walking. */
	private void ontoSlot2(NpcSkill skills, int node) {
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_5);
		await("slots", () -> skills.nSelDetailed == 1);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_5);
		await("slot 2", () -> player().nShortcut[1] == node);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("tree", () -> skills.nSelDetailed == 0);
		back(Games.GS_NPCMAIN);
		back(Games.GS_RUN);
		awaitWalking();
	}

	@Test
	public void skillsQuickItemsFlightAndTheLockedChest() {
		toTown();
		train();
		// a point for 守护 (node 12) and on slot 2 (key 3), through the Skills screen
		openMenu();
		openEntry(2);
		final NpcSkill skills = screen();
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_5);
		await("point", () -> player().nSkill[12][1] == 1);
		ontoSlot2(skills, 12);
		toField();

		// flight, at the entrance, out of the wolves' range: five free take-offs, a flight ahead, landings;
		// the sixth is the offer, unpaid: grounded
		final int x0 = x();
		for (int i = 0; i < 5; i++) {
			until(() -> key(KeyEvent.KEYCODE_0), "flying " + i, () -> player().nByteData[10] == 11);
			if (i == 0) {
				hold(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
			}
			until(() -> key(KeyEvent.KEYCODE_0), "landed " + i, () -> player().nByteData[10] != 11 && !GamesData.FlyCrossMap);
		}
		assertEquals(5, player().TryFlyTime);
		assertTrue("ahead", x() > x0);
		until(() -> key(KeyEvent.KEYCODE_0), "flight offer", this::purchaseScreen);
		answerUnpaid();
		awaitWalking();
		assertTrue(player().nByteData[10] != 11);
		assertEquals(0, disp.nSMSEver[7]);

		// a wolf, fought with the pad's attack button
		fight(enemy(CH_WOLF), -1, 60);
		// quick items: # (the energy potion), then key 3: 守护 costs 20 energy and starts its buff
		final int e = energy();
		until(() -> key(KeyEvent.KEYCODE_POUND), "energy potion", () -> energy() > e);
		final int e0 = energy();
		assertTrue("energy " + e0, e0 >= 40);
		until(() -> key(KeyEvent.KEYCODE_3), "guard", () -> energy() <= e0 - 20);
		assertEquals(1, player().shouHuType);
		// the pad's skill button for slot 2 (key 3's place on the pad)
		final int e1 = energy();
		until(() -> tap(212, 119), "pad skill", () -> energy() <= e1 - 20);
		// key 1: 一闪 costs a stone
		final int stones = player().nArrayGoods[33][2];
		until(() -> key(KeyEvent.KEYCODE_1), "stone", () -> player().nArrayGoods[33][2] == stones - 1);
		// * heals when hurt; the pad's quick slot (*) takes a potion too
		if (hp() < player().nShortData[5]) {
			final int h = hp(), p = player().nArrayGoods[0][2];
			until(() -> key(KeyEvent.KEYCODE_STAR), "potion", () -> player().nArrayGoods[0][2] == p - 1 && hp() > h);
		}
		final int p = player().nArrayGoods[0][2];
		until(() -> padItem(1), "pad potion", () -> player().nArrayGoods[0][2] == p - 1);

		// the chest (6,2): locked, the offer, unpaid: still shut, no gold; a walk that a wolf may stop
		// starts again from (6,4)
		final int gold = player().nMoney;
		until(() -> {
			place(6, 4);
			host.key(KeyEvent.KEYCODE_DPAD_UP, "press");
		}, "chest", this::dialog);
		host.key(KeyEvent.KEYCODE_DPAD_UP, "release");
		answer("宝箱已锁", KeyEvent.KEYCODE_5);
		answerUnpaid();
		awaitWalking();
		assertEquals(0, disp.nSMSEver[4]);
		assertEquals(gold, player().nMoney);
	}

	// ---- Skills, continued: 一闪 spends its stone from any slot

	@Test
	public void oneFlashOnTheSecondSlotSpendsAStone() {
		toTown();
		// 一闪 (node 16, below node 12) onto slot 2 (key 3), through the Skills screen
		openMenu();
		openEntry(2);
		final NpcSkill skills = screen();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		await("一闪", () -> skills.nGoodsSel == 16);
		ontoSlot2(skills, 16);
		// skills are cast outside the town: at the field's entrance, out of the wolves' range
		enterField(() -> {});
		final int stones = player().nArrayGoods[33][2];
		until(() -> key(KeyEvent.KEYCODE_3), "stone", () -> player().nArrayGoods[33][2] == stones - 1);
	}

	// ---- Reach and magic, run on the game's own objects while its loop stands still: no code asks the
	// reach yet, and no skill in the game data casts these magics

	@Test
	public void aTargetAheadIsInReachWhicheverWayTheAttackerFaces() {
		launch();
		final XObj a = new XObj(game), t = new XObj(game);
		a.init(true);
		t.init(true);
		a.nShortData[0] = a.nShortData[1] = 100;
		// down, right, up, left: 30 px ahead, 5 px off the axis
		final int[][] ahead = {{5, 30}, {30, 5}, {-5, -30}, {-30, -5}};
		for (int d = 0; d < 4; d++) {
			a.nByteData[9] = (byte) d;
			t.nShortData[0] = (short) (100 + ahead[d][0]);
			t.nShortData[1] = (short) (100 + ahead[d][1]);
			assertTrue("ahead, facing " + d, a.isOnRange(t, 1, 1));
			assertTrue("along, facing " + d, a.isOnRange(t, 2, 1));
			t.nShortData[0] = (short) (100 - ahead[d][0]);
			t.nShortData[1] = (short) (100 - ahead[d][1]);
			assertFalse("behind, facing " + d, a.isOnRange(t, 1, 1));
			assertTrue("along behind, facing " + d, a.isOnRange(t, 2, 1));
		}
	}

	/** Stops the game's loop between two frames. */
	private void stopLoop() {
		disp.bSleepThread = true;
		await("the loop stands still", () -> {
			final int f = game.nGameStatus[0];
			host.pause(200);
			return f == game.nGameStatus[0];
		});
	}

	/** Runs the magic, a frame at a time, until it ends (at most 200 frames). */
	private void runOut(Magic m) {
		for (int n = 0; n < 200 && m.nPos[3] != -1; n++) {
			m.run();
		}
	}

	/** The player's sweep (27) cast on the object, with this magic id. */
	private void sweep(XObj o, int id) {
		final Magic m = new Magic(game);
		m.setBullet(o.nShortData[0], o.nShortData[1], new short[][] {player().nDrawPos[52]}, 0, 27, 0, 9, player(), id);
		runOut(m);
	}

	@Test
	public void magicEndsAtItsRangeAndOnAQuickKeyFrameAndAHitLeavesTheEnemyOpenToTheNext() {
		toTown();
		stopLoop();
		// the player's moving magic (22), a pixel a frame, along the open rows 15 and 16 of the town's
		// south: it ends after its 72 frames, 72 px on
		final Magic bolt = new Magic(game);
		bolt.setBullet(40, 264, new short[][] {player().nDrawPos[0]}, 1 << 10, 22, 1, 16, player(), 1);
		final int x0 = bolt.nPelsPos[0];
		runOut(bolt);
		assertEquals(-1, bolt.nPos[3]);
		assertEquals(x0 + 72, bolt.nPelsPos[0]);
		// a scripted effect (80) with a frame delay of 2, whose middle key frame has a delay multiplier of 0
		final int[][] frames = disp.nFramePos;
		final short idle = player().nDrawPos[0][0];
		final int[] quick = frames[idle].clone();
		quick[quick.length - 1] &= ~(0xf << 26);
		disp.nFramePos = Arrays.copyOf(frames, frames.length + 1);
		disp.nFramePos[frames.length] = quick;
		try {
			final Magic effect = new Magic(game);
			effect.setBullet(200, 200, new short[][] {{idle, (short) frames.length, idle}}, 2, 0, 0, 80, null, 2);
			runOut(effect);
			assertEquals(-1, effect.nPos[3]);
		} finally {
			disp.nFramePos = frames;
		}
		disp.bSleepThread = false;

		// a sweep (27) on a wolf, then another: both hit (the wolf is given the health for both)
		enterField(() -> {});
		final XObj wolf = enemy(CH_WOLF);
		placeNear(wolf);
		stopLoop();
		assertTrue("on screen", wolf.bScreen);
		wolf.nShortData[3] = 30000;
		sweep(wolf, 100);
		final int hp = wolf.nShortData[3];
		assertTrue("hit", hp < 30000);
		sweep(wolf, 101);
		assertTrue("hit again", wolf.nShortData[3] < hp);
		disp.bSleepThread = false;
	}

	// ---- Job 8 (the king's title) and job 9 (death, unpaid revive, the title, Continue)

	private boolean musicPlays() {
		return disp.nplayer[0] != null && disp.nplayer[0].getState() == Player.STARTED;
	}

	@Test
	public void theWolfKingsTitleThenDeathReturnsToTheTitleAndContinueLoads() {
		music = true;
		toTown();
		// a save at the recorder, left of the start, then the trainer's level 5 (back at the start)
		final int[] start = {x(), y()};
		hold(KeyEvent.KEYCODE_DPAD_LEFT, "recorder", this::dialog);
		answer("旅途劳累", KeyEvent.KEYCODE_5);
		answer("在此保存游戏吗", KeyEvent.KEYCODE_5);
		await("slots", () -> CatDisp.nStatus == 5 && disp.Rms != null);
		host.pause(100);
		key(KeyEvent.KEYCODE_5);
		answer("保存成功", KeyEvent.KEYCODE_5);
		awaitWalking();
		final int[] saved = {x(), y()};
		walkToCell(start[0] / 16, start[1] / 16);
		train();
		toField();

		// the king (26,14): a legend, so its kill shows the new-title popup
		place(21, 13);
		final XObj king = enemy(CH_KING);
		assertNotNull(king);
		fight(king, KeyEvent.KEYCODE_5, player().nShortData[5] / 2);
		awaitDialog("获得新勋章");
		answer("获得新勋章", KeyEvent.KEYCODE_5);
		awaitWalking();
		assertEquals(1, game.nTitle[1][0]);
		// Titles: equip it (group 1: row 0, column 1)
		openMenu();
		openEntry(5);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_5);
		await("title equipped", () -> game.nTitle[1][1] == 1);
		back(Games.GS_NPCMAIN);
		back(Games.GS_RUN);
		awaitWalking();

		// death: a long fight is stood in for by 1 HP (set directly), then a wolf's bite
		player().nShortData[3] = 1;
		await("a wolf", () -> enemy(CH_WOLF) != null, 15000);
		final XObj wolf = enemy(CH_WOLF);
		placeNear(wolf);
		lastX = -1;
		detour = 0;
		final long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && player() != null && !disp.GrayScreen && walking()) {
			if (distance(wolf) > 24) {
				stepToward(wolf);
			} else {
				host.pause(100);
			}
		}
		await("grey screen", () -> disp.GrayScreen, 20000);
		// the story pages with 5 up to the gift choice; a gift: the purchase screen, unpaid
		for (int n = 0; n < 40 && !purchaseScreen() && CatDisp.nStatus == 101; n++) {
			key(KeyEvent.KEYCODE_5);
			host.pause(100);
		}
		answerUnpaid();
		awaitTitle();
		assertTrue("title music", host.waitFor(this::musicPlays, 3000));
		// Continue (preselected) loads the save made at the recorder
		assertEquals(1, disp.nOffset);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await("slots", () -> CatDisp.nStatus == 5 && disp.Rms != null);
		host.pause(100);
		key(KeyEvent.KEYCODE_5);
		answer("读取此存档吗", KeyEvent.KEYCODE_5);
		awaitWalking();
		assertEquals(1, game.TollGate);
		assertEquals(saved[0], x());
		assertEquals(saved[1], y());
		assertEquals(1, player().nByteData[5]);
	}
}
