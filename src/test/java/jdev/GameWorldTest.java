package jdev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.talrano.core.BriviroView;

/**
 * New game's world played as the app runs it, through keys and taps: the intro, walking, talking,
 * the shop, saving and loading, and the in-game menu. One test per job; each starts the app afresh.
 */
public class GameWorldTest extends GameDriver {

	/** Answers the dialog box with this text by a tap. */
	private void answerByTap(String text, int x, int y) {
		answer(text, () -> tap(x, y));
	}

	private int[] position() {
		return new int[] {player().nShortData[0], player().nShortData[1]};
	}

	// ---- Job 1: New game plays the intro (map 36) with its scenes and captions; a tap on its skip
	// area ends it and the game enters the town with the items that New game hands out. (The other
	// game tests skip it with the back key.)

	/** Light pixels in a box: text on the intro's black. */
	private int whitePixels(int x0, int y0, int x1, int y1) {
		final Bitmap screen = BriviroView.virtualScreen;
		int n = 0;
		synchronized (screen) {
			for (int y = y0; y < y1; y++) {
				for (int x = x0; x < x1; x++) {
					final int c = screen.getPixel(x, y);
					if ((c & 0xFF) > 0xC0 && (c >> 8 & 0xFF) > 0xC0 && (c >> 16 & 0xFF) > 0xC0) {
						n++;
					}
				}
			}
		}
		return n;
	}

	@Test
	public void newGamePlaysTheIntroThenTheTownStartsWithTheNewGameItems() {
		startNewGame();
		assertEquals(0, game.nCGcurrent);              // scene 0 plays
		// scene 1 draws its first caption under the picture
		await("scene 1", () -> game.nCGcurrent == 1 && game.nCGFrame >= 3, 6000);
		host.pause(200);
		assertTrue(game.nCGFrame < 25);
		assertTrue("caption", whitePixels(10, 210, 280, 234) > 30);
		assertTrue("picture", BriviroView.virtualScreen.getPixel(160, 120) != 0xFF000000);

		// the skip area in the bottom-right corner
		tap(305, 228);
		await("town", () -> game.TollGate == 1);
		awaitWalking();
		assertEquals(16, player().nByteData[0]);
		assertEquals(9, player().nByteData[1]);
		assertEquals(1, player().nByteData[5]);
		// New game's stock: 10 small HP potions, 3 energy potions, 3 stones; the system script's gold
		assertEquals(10, player().nArrayGoods[0][2]);
		assertEquals(3, player().nArrayGoods[3][2]);
		assertEquals(3, player().nArrayGoods[33][2]);
		assertEquals(200, player().nMoney);
		// the town is drawn: grass under the player's feet, the pad at the bottom left
		assertTrue(BriviroView.virtualScreen.getPixel(150, 140) != 0xFF000000);
		// the grey screen that death and scripts set draws the scene in grey
		final int green = BriviroView.virtualScreen.getPixel(150, 140);
		assertTrue(((green >> 8) & 0xFF) != (green & 0xFF));
		disp.GrayScreen = true;
		await("grey", () -> {
			final int p = BriviroView.virtualScreen.getPixel(150, 140);
			return ((p >> 16) & 0xFF) == (p & 0xFF) && ((p >> 8) & 0xFF) == (p & 0xFF);
		});
		disp.GrayScreen = false;
	}

	// ---- Job 1's New game, with words put ahead of the system script's: a timer, which runs before any
	// map has given its script table, and a move and a level change (SET_POS types 2 and 3) of a person
	// whom no drawn object carries. The game goes on into the intro.

	@Test
	public void newGameStartsWithATimerAndAMoveOfAMissingPersonInTheSystemScript() {
		toTitle();
		final int[] words = {GameShare.CMD_TIMER << 20 | 300, GameShare.CMD_SET_POS << 20 | 7 << 14 | 2 << 12 | 5 << 6 | 5,
				GameShare.CMD_SET_POS << 20 | 7 << 14 | 3 << 12 | 1 << 6 | 1};
		final int[] system = disp.nGameData;
		disp.nGameData = new int[words.length + system.length];
		System.arraycopy(words, 0, disp.nGameData, 0, words.length);
		System.arraycopy(system, 0, disp.nGameData, words.length, system.length);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await("intro", () -> CatDisp.nStatus == 101 && game.TollGate == 36 && game.nCGFrame >= 2);
	}

	// ---- Job 2: walking in the town with the arrow keys, 2/4/6/8 and the on-screen pad; a house
	// blocks the way, and the camera follows the player across the map, which is larger than the
	// screen. The way keeps clear of the people, whom a longer step would bump into.

	@Test
	public void arrowsDigitsAndThePadWalkUntilAHouseAndTheCameraFollows() {
		toTown();
		assertEquals(264, x());
		assertEquals(152, y());
		final int cameraY = game.nWorkData[7];

		// an arrow key: right a cell
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, "right", () -> x() >= 280);
		awaitStill();
		assertEquals(152, y());

		// 2: up until the house above blocks; holding longer moves nothing; the camera follows up
		// (the map is 18 cells high)
		hold(KeyEvent.KEYCODE_2, 1500);
		awaitStill();
		final int wall = y();
		assertTrue("stopped at " + wall, wall - 6 >= 6 * 16 && wall < 7 * 16 + 8);
		hold(KeyEvent.KEYCODE_2, 400);
		assertEquals(wall, y());
		await("camera up", () -> game.nWorkData[7] > cameraY);

		// 8 down, 4 left, 6 right
		hold(KeyEvent.KEYCODE_8, "down", () -> y() >= 136);
		awaitStill();
		final int x1 = x();
		hold(KeyEvent.KEYCODE_4, "left", () -> x() <= x1 - 8);
		awaitStill();
		final int x2 = x();
		hold(KeyEvent.KEYCODE_6, "right", () -> x() >= x2 + 8);
		awaitStill();

		// the pad's left arm, held: the arm shows pressed, the player walks, the camera follows left
		final int cameraX = game.nWorkData[6];
		final int x0 = x();
		host.touch("press", 32, 170);
		try {
			await("pad left", () -> x() <= x0 - 48);
			assertEquals(3, disp.dp.Crosskey);
		} finally {
			host.touch("release", 32, 170);
		}
		awaitStill();
		assertEquals(0, disp.dp.Crosskey);
		await("camera left", () -> game.nWorkData[6] > cameraX);

		// the pad's up arm
		final int y0 = y();
		host.touch("press", 65, 138);
		try {
			await("pad up", () -> y() <= y0 - 8);
		} finally {
			host.touch("release", 65, 138);
		}
		awaitStill();
		assertEquals(Games.GS_RUN, state());
		assertEquals(1, game.TollGate);
	}

	// ---- Job 3: walking into the villager runs her script: dialog boxes that close with keys and
	// taps, a yes/no question answered both ways, and on yes a story that pages.

	/** The story box's last line shown so far. */
	private int storyLine() {
		return (Integer) field(Dialog.class, Dialog.getInstance(game), "nTempj");
	}

	@Test
	public void theVillagerTalksAsksAndTellsAStoryThatPages() {
		toTown();
		walkTo(KeyEvent.KEYCODE_DPAD_DOWN, "欢迎来到晨曦镇");
		assertEquals("村民", Dialog.getInstance(game).nName);
		answer("欢迎来到晨曦镇", KeyEvent.KEYCODE_5);
		answerByTap("镇上有商店", 160, 120);            // a tap on the box closes it
		// no, with the back key: the farewell
		answer("要听听这个小镇的故事吗", KeyEvent.KEYCODE_SOFT_RIGHT);
		answer("祝你旅途愉快", KeyEvent.KEYCODE_SOFT_LEFT);
		awaitWalking();
		assertEquals(Games.GS_RUN, state());

		// again; the boxes close with a tap on the bottom-left corner and the centre key
		walkTo(KeyEvent.KEYCODE_DPAD_DOWN, "欢迎来到晨曦镇");
		answerByTap("欢迎来到晨曦镇", 30, 230);
		answer("镇上有商店", KeyEvent.KEYCODE_DPAD_CENTER);
		// yes, with a tap on its OK corner: the story, three lines a page
		answerByTap("要听听这个小镇的故事吗", 30, 230);
		await("story", () -> Dialog.nCharType == 1 && dialogText().contains("巨龙"));
		await("first page", () -> storyLine() == 2);
		final int lines = Dialog.strInfo.length;
		assertTrue("lines " + lines, lines > 3);
		host.pause(300);
		assertEquals(2, storyLine());                    // waits for the reader
		tap(160, 100);
		await("second page", () -> storyLine() == Math.min(5, lines - 1));
		if (lines > 6) {
			host.pause(200);
			key(KeyEvent.KEYCODE_5);
			await("last page", () -> storyLine() == lines - 1);
		}
		host.pause(200);
		assertTrue(dialog());
		tap(290, 225);                                   // the story's skip corner closes it
		awaitWalking();
	}

	// ---- Job 4: the merchant's shop buys with gold (a stack asks a quantity) and sells; with too
	// little gold the purchase offer appears and, answered unpaid, nothing is bought.

	private NpcShopping shop() {
		return (NpcShopping) game.nother.elementAt(0);
	}

	@Test
	public void theMerchantSellsBuysAndOffersGoldWhenItIsShort() {
		toTown();
		walkTo(KeyEvent.KEYCODE_DPAD_RIGHT, "欢迎光临");
		answer("欢迎光临", KeyEvent.KEYCODE_5);
		await("shop menu", () -> state() == Games.GS_NPCSHOPPING && game.nother.size() == 1);
		host.pause(100);

		// buy: the wares of sale area 1; three small HP potions, the quantity chosen with a key and a tap
		key(KeyEvent.KEYCODE_5);
		await("wares", () -> GameUI.nUIStatus == 2);
		assertEquals(6, shop().nTempGoods.length);
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		await("small HP potions", () -> shop().nGoodsSel == 4);
		key(KeyEvent.KEYCODE_5);
		await("quantity", () -> shop().nSelDetailed == 1);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		tap(187, 87);                                   // the quantity's right arrow
		await("three", () -> shop().nGoodsSelX == 2);
		key(KeyEvent.KEYCODE_5);
		answer("成功购买小红药X3", KeyEvent.KEYCODE_5);
		assertEquals(170, player().nMoney);
		assertEquals(13, player().nArrayGoods[0][2]);

		// sell two of them back at a quarter of the price
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("shop menu", () -> GameUI.nUIStatus == 0);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_5);
		await("bag", () -> GameUI.nUIStatus == 3);
		key(KeyEvent.KEYCODE_5);
		await("quantity", () -> shop().nSelDetailed == 2);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		await("two", () -> shop().nGoodsSelX == 1);
		key(KeyEvent.KEYCODE_5);
		answer("出售获得金币4", KeyEvent.KEYCODE_5);
		assertEquals(174, player().nMoney);
		assertEquals(11, player().nArrayGoods[0][2]);

		// buy a wooden sword, one piece
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("shop menu", () -> GameUI.nUIStatus == 0);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_5);
		await("wares", () -> GameUI.nUIStatus == 2);
		key(KeyEvent.KEYCODE_5);
		answer("成功购买木剑X1", KeyEvent.KEYCODE_5);
		assertEquals(114, player().nMoney);
		assertEquals(1, player().nGoods.size());

		// the iron sword costs 500: the offer of gold, answered unpaid, then "not enough gold"
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		await("iron sword", () -> shop().nGoodsSel == 1);
		key(KeyEvent.KEYCODE_5);
		answerUnpaid();
		answer("金币不足", KeyEvent.KEYCODE_5);
		assertEquals(114, player().nMoney);
		assertEquals(1, player().nGoods.size());

		// leave
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("shop menu", () -> GameUI.nUIStatus == 0);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		awaitWalking();
		assertTrue(game.nother.isEmpty());
	}

	// ---- Job 5: the recorder saves into either slot for free; System's Load and Continue on the title
	// menu load a save back: map, position, items and gold. A save that cannot be written says so.

	/** Talks to the recorder (to the left) and saves into slot 0 or 1. */
	private void saveAtTheRecorder(int slot) {
		walkTo(KeyEvent.KEYCODE_DPAD_LEFT, "旅途劳累");
		answer("旅途劳累", KeyEvent.KEYCODE_5);
		answer("在此保存游戏吗", KeyEvent.KEYCODE_5);
		await("slots", () -> CatDisp.nStatus == 5 && disp.Rms != null);
		host.pause(100);
		if (slot == 1) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
			await("slot 2", () -> disp.Rms.decSel == 1);
		}
		key(KeyEvent.KEYCODE_5);
		answer("保存成功", KeyEvent.KEYCODE_5);
		awaitWalking();
	}

	/** On the slot screen: picks a slot and says yes to loading it. */
	private void loadSlot(int slot) {
		await("slots", () -> CatDisp.nStatus == 5 && disp.Rms != null);
		host.pause(100);
		if (slot == 1) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
			await("slot 2", () -> disp.Rms.decSel == 1);
		}
		key(KeyEvent.KEYCODE_5);
		answer("读取此存档吗", KeyEvent.KEYCODE_5);
		awaitWalking();
	}

	private void assertSaved(int[] at) {
		assertEquals(1, game.TollGate);
		assertArrayEquals(at, position());
		assertEquals(11, player().nArrayGoods[0][2]);
		assertEquals(190, player().nMoney);
	}

	@Test
	public void theRecorderSavesAndSystemLoadAndContinueBringTheSaveBack() {
		toTown();
		// one potion from the merchant: 190 gold, 11 potions
		walkTo(KeyEvent.KEYCODE_DPAD_RIGHT, "欢迎光临");
		answer("欢迎光临", KeyEvent.KEYCODE_5);
		await("shop", () -> state() == Games.GS_NPCSHOPPING && game.nother.size() == 1);
		key(KeyEvent.KEYCODE_5);
		await("wares", () -> GameUI.nUIStatus == 2);
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		key(KeyEvent.KEYCODE_5);
		await("quantity", () -> ((NpcShopping) game.nother.elementAt(0)).nSelDetailed == 1);
		key(KeyEvent.KEYCODE_5);
		answer("成功购买小红药X1", KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("shop menu", () -> GameUI.nUIStatus == 0);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		awaitWalking();

		// both slots, at the recorder
		assertEquals(game.StrWords[81], RMSMg.nStrSave[0]);
		saveAtTheRecorder(0);
		final int[] at = position();
		saveAtTheRecorder(1);
		assertEquals("存档一", RMSMg.nStrSave[0]);
		assertEquals("存档二", RMSMg.nStrSave[1]);
		assertEquals(190, player().nMoney);

		// a potion used with the star key, a few steps away
		key(KeyEvent.KEYCODE_STAR);
		await("potion used", () -> player().nArrayGoods[0][2] == 10);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 300);

		// System, Load, slot 2
		openMenu();
		openEntry(6);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_5);
		loadSlot(1);
		assertSaved(at);

		// System, back to the title, then Continue: slot 1
		key(KeyEvent.KEYCODE_STAR);
		openMenu();
		openEntry(6);
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_5);
		answer("返回标题画面", KeyEvent.KEYCODE_5);
		awaitTitle();
		assertEquals(1, disp.nOffset);                  // Continue is preselected
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		loadSlot(0);
		assertEquals(101, CatDisp.nStatus);
		assertSaved(at);
	}

	@Test
	public void aSaveWhoseDataCannotBeWrittenSaysSoAndLeavesTheSlotEmpty() {
		toTown();
		walkTo(KeyEvent.KEYCODE_DPAD_LEFT, "旅途劳累");
		answer("旅途劳累", KeyEvent.KEYCODE_5);
		answer("在此保存游戏吗", KeyEvent.KEYCODE_5);
		await("slots", () -> CatDisp.nStatus == 5 && disp.Rms != null);
		host.pause(100);
		// a field of the save cannot be written
		final byte[] off = player().nGoodsOff;
		player().nGoodsOff = null;
		key(KeyEvent.KEYCODE_5);
		awaitDialog(disp.getString(4, 5));
		player().nGoodsOff = off;
		answer(disp.getString(4, 5), KeyEvent.KEYCODE_5);
		awaitWalking();
		assertEquals(game.StrWords[81], RMSMg.nStrSave[0]);
	}

	// ---- Job 6: the in-game menu and its eight entries, after the trainer's lesson (level 5: points,
	// a title, a sword). Two runs: the character's entries, then the world's; and the purchase screen's
	// prompt and a send that throws.

	/** In the goods screen: a bag cell tapped twice, its action menu. */
	private void bagCell(int i) {
		final int x = 100 + 20 * (i % 7), y = 122 + 20 * (i / 7);
		tap(x, y);
		tap(x, y);
		await("actions", () -> this.<NpcGoods> screen().nSelDetailed == 1);
	}

	/** In an action menu: the i-th action. */
	private void action(int i) {
		for (int k = 0; k < i; k++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_5);
	}

	@Test
	public void statusGoodsSkillsAndTasks() {
		toTown();
		train();
		assertEquals(5, player().nByteData[5]);
		openMenu();

		// Status: a point on attack with the key, one on defence with taps on its row
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await("status", () -> state() == Games.GS_NPCSTATUS);
		assertEquals(20, player().nStatusPoint);
		final int attack = player().nShortData[7], defence = player().nShortData[8];
		key(KeyEvent.KEYCODE_5);
		await("attack", () -> player().nShortData[7] == attack + 1);
		tap(110, 105);
		tap(110, 105);
		await("defence", () -> player().nShortData[8] == defence + 1);
		assertEquals(18, player().nStatusPoint);
		back(Games.GS_NPCMAIN);

		// Goods: equip the sword, use a potion, a quick item, a description, discard the stones
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_5);
		await("goods", () -> state() == Games.GS_NPCGOODS && game.nother.size() == 1);
		bagCell(0);
		action(0);
		answer("已装备：木剑", KeyEvent.KEYCODE_5);
		assertEquals(1, player().nByteData[14]);
		assertTrue(player().nGoods.isEmpty());
		bagCell(0);                                     // small HP potions: use
		action(0);
		await("used", () -> player().nArrayGoods[0][2] == 9);
		bagCell(1);                                     // medium HP potions: quick item
		action(1);
		await("quick", () -> player().nShortcut[4] == 1);
		bagCell(2);                                     // energy potions: description
		action(2);
		await("description", () -> this.<NpcGoods> screen().nSelDetailed == 2);
		host.pause(150);
		assertTrue(String.join("", this.<NpcGoods> screen().itemInfo).contains("恢复50点能量"));
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		bagCell(3);                                     // stones: discard, yes
		action(1);
		answer("确定丢弃该物品吗", KeyEvent.KEYCODE_5);
		assertEquals(0, player().nArrayGoods[33][2]);
		back(Games.GS_NPCMAIN);

		// Skills: a point for node 12, set to shortcut slot 2, its description; the paid reset answered unpaid
		openEntry(2);
		final NpcSkill skills = screen();
		assertEquals(12, skills.nGoodsSel);
		assertEquals(4, player().nSkillValue);
		key(KeyEvent.KEYCODE_5);
		action(0);
		await("point", () -> player().nSkill[12][1] == 1);
		assertEquals(3, player().nSkillValue);
		key(KeyEvent.KEYCODE_5);
		action(1);
		await("slots", () -> skills.nSelDetailed == 1);
		// the quick-item slot keeps its item, even when its number is the skill's
		final byte quick = player().nShortcut[4];
		player().nShortcut[4] = 12;
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_5);
		await("slot 2", () -> player().nShortcut[1] == 12);
		assertEquals(12, player().nShortcut[4]);
		player().nShortcut[4] = quick;
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		key(KeyEvent.KEYCODE_5);
		action(2);
		await("description", () -> skills.nSelDetailed == 2);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("tree", () -> skills.nSelDetailed == 0);
		key(KeyEvent.KEYCODE_0);
		answerUnpaid();
		assertEquals(1, player().nSkill[12][1]);
		assertEquals(3, player().nSkillValue);
		assertEquals(12, player().nShortcut[1]);
		back(Games.GS_NPCMAIN);

		// Tasks: none yet
		openEntry(3);
		assertNull(this.<NpcTask> screen().ItemStr);
		back(Games.GS_NPCMAIN);
		back(Games.GS_RUN);
	}

	@Test
	public void worldMapTitlesSystemAndThePaidShop() {
		toTown();
		train();
		// the menu by the held menu key, then by the corner button
		hold(KeyEvent.KEYCODE_MENU, "menu by key", () -> state() == Games.GS_NPCMAIN);
		back(Games.GS_RUN);
		tap(310, 12);
		await("menu", () -> state() == Games.GS_NPCMAIN);

		// World map: the town's room, scrolled with the arrows
		openEntry(4);
		final NpcMap map = screen();
		final int dx = map.dx;
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		await("scrolled", () -> map.dx == dx - 15);
		back(Games.GS_NPCMAIN);

		// Titles: the level title held since level 5, equipped
		openEntry(5);
		assertEquals(1, game.nTitle[6][0]);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_5);
		await("title equipped", () -> game.nTitle[6][1] == 1);
		back(Games.GS_NPCMAIN);

		// System: in the town Save opens the slots for free; Load; music on; Help
		openEntry(6);
		key(KeyEvent.KEYCODE_5);
		await("save slots", () -> CatDisp.nStatus == 5);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("system", () -> CatDisp.nStatus == 101);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_5);
		await("load slots", () -> CatDisp.nStatus == 5);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("system", () -> CatDisp.nStatus == 101);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(3, NpcSystem.selectSoundLevel);    // off, as chosen at the start
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_5);
		await("music", () -> disp.bSound && disp.soundLevel == 0);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_5);
		await("help", () -> CatDisp.nStatus == 3);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		await("system", () -> CatDisp.nStatus == 101 && state() == Games.GS_NPCSYSTEM);
		back(Games.GS_NPCMAIN);

		// the paid shop: every row ends on the purchase screen, answered unpaid
		openEntry(7);
		final NpcSMS sms = screen();
		for (int row = 0; row < 6; row++) {
			key(KeyEvent.KEYCODE_5);
			if (row < 3) {                             // energy, experience, gold: the second option
				await("options", () -> sms.nSelDetailed > 0);
				key(KeyEvent.KEYCODE_DPAD_DOWN);
				key(KeyEvent.KEYCODE_5);
				answerUnpaid();
				key(KeyEvent.KEYCODE_SOFT_RIGHT);
				await("rows", () -> sms.nSelDetailed == 0);
			} else {
				answerUnpaid();
			}
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertArrayEquals(new byte[8], disp.nSMSEver);
		assertEquals(200, player().nMoney);
		assertEquals(5, player().nByteData[5]);
		assertEquals(14, player().nGoodsTotal);
		back(Games.GS_NPCMAIN);
		back(Games.GS_RUN);

		// outside the town, Save is a purchase: answered unpaid, no slots
		hold(KeyEvent.KEYCODE_DPAD_DOWN, "road", () -> position()[1] >= 168);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, "outskirts", () -> game.TollGate == 2);
		awaitWalking();
		openMenu();
		openEntry(6);
		key(KeyEvent.KEYCODE_5);
		answerUnpaid();
		host.pause(300);
		assertEquals(101, CatDisp.nStatus);
		assertEquals(Games.GS_NPCSYSTEM, state());
		assertEquals(0, disp.nSMSEver[5]);

		// Quit to title: asked, then the title menu
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_5);
		answer("返回标题画面", KeyEvent.KEYCODE_5);
		awaitTitle();
		assertFalse(purchaseScreen());
	}

	@Test
	public void aScrollKeyMovesThePurchasePromptOnceAndASenderThatThrowsEndsItUnpaid() {
		toTown();
		openMenu();
		openEntry(7);
		for (int i = 0; i < 3; i++) {                    // the level-up row
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_5);
		await("purchase screen", this::purchaseScreen);
		host.pause(200);
		final SMSCanvas sms = SMSCanvas.getInstance(disp, game);
		// the prompt fits on its page: a scroll key leaves it on its first line
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < 50; i++) {
			assertEquals(0, sms.page_textsIndex);
			host.pause(5);
		}
		// the sender throws on the send: unpaid, and a key returns
		sms.sender = null;
		key(KeyEvent.KEYCODE_5);
		await("send", () -> "==申请发送==".equals(field(SMSCanvas.class, sms, "strStateInfor")));
		host.pause(200);
		key(KeyEvent.KEYCODE_5);
		await("back from the purchase screen", () -> !purchaseScreen());
		assertArrayEquals(new byte[8], disp.nSMSEver);
		assertEquals(1, player().nByteData[5]);
	}
}
