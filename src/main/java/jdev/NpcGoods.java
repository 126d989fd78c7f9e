/*
 * Draws and drives an equipment screen with six equipped slots, a paged grid of carried goods, and
 * popup modes for an action menu, a details text, sockets and enchanting. drawUI paints everything
 * from state shared through GameUI: nUIStatus picks the slot row (0) or the grid (1), nGoodsType
 * and nGoodsSel hold the cursors, and nSelDetailed picks the popup. doKey turns pointer taps into
 * key codes and then moves that same state. While a grid item is highlighted, compareItem fills
 * the Add* deltas against the piece now worn. doSelect, changeItem, setBaoShi and setFM change the
 * player's gear, stats and goods, then rebuild nTempGoods with getSetTempGoods(2).
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class NpcGoods extends GameUI {

	/**
	 * Scroll offset in lines for the details popup (mode 2), and index of the first visible row in
	 * the gem and scroll lists (modes 5 and 6); every path that opens one of those popups resets
	 * it to 0.
	 */
	int nOffset; // 每一种物品的移动概数
	/**
	 * Wrapped lines of the detail text, rebuilt on every frame of mode 2; doKey reads its length
	 * to bound scrolling, so it holds the last drawn text.
	 */
	String[] itemInfo = { "" };

	/**
	 * Stat differences that compareItem works out for the highlighted grid item; their sign picks
	 * the draw style, and doKey sets all four to 0 on every handled key.
	 */
	int AddHp, AddAtk, AddDef, AddCri;

	/**
	 * Sets up the grid layout and loads the temporary goods list, then copies the player's goods
	 * count, which bounds every grid cursor and page calculation.
	 */
	public NpcGoods(Games g) {
		super(g);
		disp = g.disp;
		// 每一行显示的项目数，每页的行数 间隔
		nByteDataWH[2] = 20;
		nByteDataWH[1] = 3;
		// Seven columns by three rows gives 21 cells per page; drawUI and doKey both build their
		// page bases from nLine * iCol with these values.
		nByteDataWH[0] = 7;

		getSetTempGoods(2);
		nGoodsTotal = game.player.nGoodsTotal;
	}

	/**
	 * Paints the whole screen in a fixed order: stats panel, portrait, slot row, money, goods
	 * grid, item name, then whichever popup nSelDetailed selects, and last the corner button.
	 * Later draws cover earlier ones, so the popups must stay after the grid.
	 */
	void drawUI(Graphics g, int ns) {

		drawRole(g, nDrawClass, 0x00);

		short[] np;
		int pointerX = -1;
		int pointerY = -1;
		byte offY = 5;
		// 武器属性
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 2);
		short tpx = np[0];
		short tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 3);

		disp.drawFrame(g, tpx, tpy, CatDisp.decWidth - tpx * 2, np[1] - tpy, 0xffe9bd, 16, 16, 0, 5, 3);
		// Points 6 and 7 bound the portrait box; np keeps point 7, and every stat label below is
		// placed relative to np[0] and tpy.
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 6);
		tpx = np[0];
		tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 7);
		disp.drawFrame(g, tpx, tpy, np[0] - tpx, np[1] - tpy, 0xfcf9f0, 16, 16, 0, 5, 2);

		// Comparison runs only for a grid item whose type is below 8, and only while nGoodsSel is
		// inside nTempGoods. It runs on every frame, so the deltas follow the cursor.
		if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length
				&& nTempGoods[nGoodsSel][3] < 8) {
			compareItem(nTempGoods[nGoodsSel]);
		}

		// hp
		disp.drawUI(g, disp.uiSTRole, np[0] + 23, tpy, 6, 16, null);

		// Drawing changes player state here: the value at index 3 is capped to the value at index
		// 5 before the index-5 value is shown.
		if (game.player.nShortData[3] > game.player.nShortData[5]) {
			game.player.nShortData[3] = game.player.nShortData[5];
		}
		// A nonzero delta shows the projected value (current plus delta) with a suffix, in style
		// 17 for a gain or 18 for a loss; with no delta the plain value is drawn in style 6.
		if (AddHp > 0) {
			game.disp.drawString(g, np[0] + 35, tpy + 2, (game.player.nShortData[5] + AddHp) + "$@", false, null, 17, 5);
		} else if (AddHp < 0) {
			game.disp.drawString(g, np[0] + 35, tpy + 2, (game.player.nShortData[5] + AddHp) + "$@", false, null, 18, 5);

		} else {
			game.disp.drawString(g, np[0] + 35, tpy + 2, game.player.nShortData[5] + "", false, null, 6, 5);
		}
		// 攻击力
		disp.drawUI(g, disp.uiSTRole, np[0] + 22, tpy + 15, 6, 17, null);
		if (AddAtk > 0) {
			// Shown attack is index 21 plus half of index 7 (integer division); for example 40 and
			// 15 give 40 + 7 = 47, before any delta.
			game.disp.drawString(g, np[0] + 35, tpy + 16, (game.player.nShortData[21] + game.player.nShortData[7] / 2 + AddAtk) + "$@", false,
					null, 17, 5);
		} else if (AddAtk < 0) {
			game.disp.drawString(g, np[0] + 35, tpy + 16, (game.player.nShortData[21] + game.player.nShortData[7] / 2 + AddAtk) + "$@", false,
					null, 18, 5);
		} else {
			game.disp.drawString(g, np[0] + 35, tpy + 16, (game.player.nShortData[21] + game.player.nShortData[7] / 2) + "", false, null,
					6, 5);
		}

		// 防御力
		disp.drawUI(g, disp.uiSTRole, np[0] + 22, tpy + 30, 6, 18, null);

		if (AddDef > 0) {
			// Shown defence is index 12 plus half of index 8 plus index 9, with the same gain,
			// loss or plain styling as attack.
			game.disp.drawString(g, np[0]
					+ 35, tpy + 31, (game.player.nShortData[12] + game.player.nShortData[8] / 2 + game.player.nShortData[9] + AddDef) + "$@", false,
					null, 17, 5);
		} else if (AddDef < 0) {
			game.disp.drawString(g, np[0]
					+ 35, tpy + 31, (game.player.nShortData[12] + game.player.nShortData[8] / 2 + game.player.nShortData[9] + AddDef) + "$@", false,
					null, 18, 5);
		} else {
			game.disp.drawString(g, np[0]
					+ 35, tpy + 31, (game.player.nShortData[12] + game.player.nShortData[8] / 2 + game.player.nShortData[9]) + "", false, null,
					6, 5);
		}

		// 暴击力
		disp.drawUI(g, disp.uiSTRole, np[0] + 22, tpy + 45, 6, 19, null);

		int ac = 0;

		// Enchant bonus to crit applies only when slot 0's enchant level is a positive multiple of
		// 3: level 3 gives (1 + 1) * 5 = 10 and level 6 gives 15. Other levels add nothing.
		if (game.player.nFurnishment[0][4] % 3 == 0 && game.player.nFurnishment[0][4] > 0) {
			ac = (game.player.nFurnishment[0][4] / 3 + 1) * 5;
		}

		if (AddCri > 0) {
			// Projected crit adds the base Critical value, index 8 divided by 20, nEspecial[0],
			// the enchant bonus and the delta; the sum is cast to short.
			short cri = (short) (game.player.Critical + game.player.nShortData[8] / 20 + game.player.nEspecial[0] + ac + AddCri);
			// A fill string of three, two or one characters is chosen by the number of digits (100
			// or more, 10 or more, otherwise) and drawn first; the coloured number is then drawn
			// at the same spot.
			if (cri / 100 > 0) {
				game.disp.drawString(g, np[0] + 35, tpy + 46, "$$$%", false, null, 6, 5);
			} else if (cri / 10 > 0) {
				game.disp.drawString(g, np[0] + 35, tpy + 46, "$$%", false, null, 6, 5);
			} else {
				game.disp.drawString(g, np[0] + 35, tpy + 46, "$%", false, null, 6, 5);
			}
			game.disp.drawString(g, np[0] + 35, tpy + 46, cri + "$$@", false, null, 17, 5);
		} else if (AddCri < 0) {
			short cri = (short) (game.player.Critical + game.player.nShortData[8] / 20 + game.player.nEspecial[0] + ac + AddCri);
			if (cri / 100 > 0) {
				game.disp.drawString(g, np[0] + 35, tpy + 46, "$$$%", false, null, 6, 5);
			} else if (cri / 10 > 0) {
				game.disp.drawString(g, np[0] + 35, tpy + 46, "$$%", false, null, 6, 5);
			} else {
				game.disp.drawString(g, np[0] + 35, tpy + 46, "$%", false, null, 6, 5);
			}
			game.disp.drawString(g, np[0] + 35, tpy + 46, cri + "$$@", false, null, 18, 5);
		} else {
			game.disp.drawString(g, np[0] + 35, tpy + 46,
					(game.player.Critical + game.player.nShortData[8] / 20 + game.player.nEspecial[0] + ac) + "%", false, null, 6, 5);
		}
		// 附魔特效
		int level;
		// The enchant effect shows only when slot 0 has an enchant level. The level folds into
		// 1..3 with 0 mapped to 3, so level 4 gives 1 and level 6 gives 3.
		if (game.player.nFurnishment[0][4] > 0) {
			short[] clipA = { (short) (tpx + 2), (short) (tpy + 3), (short) (np[0] - 2), (short) (np[1] - 3) };
			level = game.player.nFurnishment[0][4] % 3;
			if (level == 0)
				level = 3;
			int nFuMoID = 0;
			int idObj;
			int nSpeed;
			// 查找与附魔等级对应的特效对象
			for (int i = 0; i < game.nObjItem[1].length; i++) {
				idObj = game.nObjItem[1][i];
				nSpeed = game.disp.nObjSpeed[idObj];
				if (((nSpeed >> 4) & 0x3f) == level + 55 - 1) {
					nFuMoID = i;
					break;
				}
			}
			// The effect is clipped to the portrait box minus a small margin and animated at half
			// the frame counter's rate.
			game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nFuMoID]][0], np[0] - (np[0] - tpx)
					/ 2, np[1] - 16, game.nGameStatus[0] / 2, -1, clipA);
		}
		// Draws the player figure centred in the portrait box, 4 pixels right of the effect, using
		// the shared work clip.
		disp.drawFrame(g, game.player.nDrawPos[0], np[0] - (np[0] - tpx) / 2 + 4, np[1] - 16, game.nGameStatus[0] / 2, -1, game.nUiWorkClip);

		// 装备栏列表
		for (int i = 0; i < 6; i++) {
			np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 8 + i);
			disp.drawUI(g, disp.uiMenu, np[0], np[1], 4, 4, null);
			if (i == nGoodsType) {
				pointerX = np[0];
				pointerY = np[1];
			}
			// A slot with a positive value holds an item. Slot 0 uses icon 0 when its piece has
			// type field 1; otherwise slot i uses icon i + 1.
			if (game.player.nByteData[14 + i] > 0) {
				if (i == 0 && game.player.nFurnishment[0][3] == 1) {
					disp.drawUI(g, disp.uiSTRole, np[0] - 7, np[1] - 7, 9, i, null);
				} else {
					disp.drawUI(g, disp.uiSTRole, np[0] - 7, np[1] - 7, 9, i + 1, null);
				}
			}
		}

		// 指示PTR
		if (pointerX != -1 && pointerY != -1 && nUIStatus == 0) {
			int ddx = game.nGameStatus[0] / 4 % 2;
			disp.drawUI(g, disp.uiMenu, pointerX, pointerY, ddx + 11, -1, null);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 14);
		// 金钱:
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 9, 20, null);
		game.disp.drawString(g, np[0] + 18, np[1] + 2, "" + game.player.nMoney, false, null, 6, 6);

		// 物品方框
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 4);
		short tpx1 = np[0];
		short tpy1 = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 5);
		disp.drawFrame(g, tpx1, tpy1, CatDisp.decWidth - tpx1 * 2, np[1] - tpy1, 0xffe9bd, 16, 16, 0, 5, 3);
		// 每层物品图标的offset
		int dh = nByteDataWH[2];
		int iCol = nByteDataWH[0];
		// Centres the grid inside the goods box: the space left after (iCol - 1) pitches and one
		// 16-pixel cell is halved. The same is done vertically with the row count.
		int offx = (np[0] - tpx1 - (iCol - 1) * dh - 16) / 2;
		int offy = (np[1] - tpy1 - (nByteDataWH[1] - 1) * dh - 16) / 2;
		// 显示行数
		int total = nGoodsTotal / iCol + (nGoodsTotal % iCol + iCol - 1) / iCol;
		int nLine = total;
		if (nLine > nByteDataWH[1]) {
			nLine = nByteDataWH[1];
		}
		// First id on the page that holds the selection: with 3 rows of 7 and nGoodsSel 25, 25 /
		// 21 * 21 = 21.
		int iBase = nGoodsSel / (nLine * iCol) * (nLine * iCol);
		int by = tpy1 + offy - 12;
		int id = 0;
		for (int i = 0; i < nLine; i++) {
			for (int j = 0; j < iCol; j++) {
				id = i * iCol + j + iBase;
				int pex = j * dh + tpx1 + offx;
				// Stops the row at the first cell past nGoodsTotal; the check after the inner loop
				// then stops the remaining rows as well.
				if (id >= nGoodsTotal) {
					break;
				}
				disp.drawUI(g, disp.uiMenu, pex + 8, by + 8, 4, 4, null);

				// A cell beyond nTempGoods gets only its background. Otherwise the icon index is
				// type - 1, and a count above 9 is drawn 5 pixels further left so two digits fit.
				if (nTempGoods != null && id < nTempGoods.length) {
					disp.drawUI(g, disp.uiSTRole, pex + 1, by + 1, 9, nTempGoods[id][3] - 1, null);
					if (nTempGoods[id][2] > 9) {
						game.disp.drawString(g, pex + 6, by + 7, nTempGoods[id][2] + "", false, null, 6, 5);
					} else {
						game.disp.drawString(g, pex + 11, by + 7, nTempGoods[id][2] + "", false, null, 6, 5);
					}
				}
				if (id == nGoodsSel) {
					pointerX = pex + 8;
					pointerY = by + 8;
				}
			}
			if (id >= nGoodsTotal) {
				break;
			}
			by += dh;
		}

		// The grid cursor reuses pointerX and pointerY, which the grid loop overwrote, and draws
		// only while the grid has focus.
		if (pointerX != -1 && pointerY != -1 && nUIStatus == 1) {
			int ddx = game.nGameStatus[0] / 4 % 2;
			disp.drawUI(g, disp.uiMenu, pointerX, pointerY, ddx + 11, -1, null);
		}
		// 向上翻
		if (nGoodsSel >= nLine * iCol) {
			disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 4, tpy1 - 2, 4, 2, null);
		}

		// 向下翻
		if (nGoodsSel < (nGoodsTotal - 1) / (nLine * iCol) * (nLine * iCol)) {
			disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 4, np[1] - 8, 4, 3, null);
		}
		// 物品名称
		String itemName = getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType);
		// 按品质取名称颜色
		int color = 0;
		// Quality comes from field 15 of the furnishment data. Grid items of type 8 to 12 are
		// looked up at index + nGoodsOffset2; type 13 and up keep quality 0.
		if (nUIStatus == 0) {

			if (game.player.nByteData[nGoodsType +
					14] > 0) {
				color =
						disp.vecGetSetData(disp.nFurnishmentData, game.player.nByteData[nGoodsType +
								14] - 1, 15, 0, null, false);
			}
		} else if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length) {
			if (nTempGoods[nGoodsSel][3] < 13) {
				color = disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][3] <
						8 ? nTempGoods[nGoodsSel][0] : nTempGoods[nGoodsSel][0] + game.player.nGoodsOffset2, 15, 0, null, false);
			}
		}
		// Qualities 0 and 1 share one colour; values above 6 leave whatever colour the Graphics
		// already had.
		switch (color) {
			case 0:
			case 1:
				g.setColor(0x777777);
				break;
			case 2:
				g.setColor(0x06c919);
				break;
			case 3:
				g.setColor(0x1406c9);
				break;
			case 4:
				g.setColor(0xc100d8);
				break;
			case 5:
				g.setColor(0xf95217);
				break;
			case 6:
				g.setColor(0xff0000);
				break;
			default:
				break;
		}

		g.drawString(itemName, CatDisp.decWidth / 2, np[1] - 25, Graphics.HCENTER | Graphics.TOP);

		// 操作菜单

		if (nSelDetailed == 1) {
			int count = 3;
			byte wx = 18;
			byte lineH = 24;

			short wy = (short) ((Button.length + 1) * lineH);
			short nWidth = (short) (wx * (count + 1));

			disp.drawFrame(g, CatDisp.decWidth / 2 - nWidth / 2 - 5, CatDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xffe9bd, 16, 16, 0, 5, 3);

			// 底部确定
			drawButton(g, CatDisp.decWidth / 2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2, 3);

			// Each label comes from ButtonName indexed by the action code in Button; the row at
			// nGoodsSelY gets a pointer that bobs by counter / 2 % 3 + 1.
			for (int i = 0; i < Button.length; i++) {
				CatDisp.drawDString(ButtonName[Button[i]], CatDisp.decWidth / 2, CatDisp.decHeight / 2 - wy / 2 + offY + i * lineH, g, 0x5a362c,
						0xd09568, Graphics.HCENTER | Graphics.TOP);
				if (i == nGoodsSelY) {
					int ddx = game.nGameStatus[0] / 2 % 3 + 1;
					disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth / 2 + 6 + ddx,
							CatDisp.decHeight / 2 - wy / 2 + offY + i * lineH + ddx + 10, 5, 2, null);
				}
			}

		}
		// Mode 2 details popup: the name, the description and extra lines for enchant and sockets
		// are wrapped into itemInfo and drawn from line nOffset.
		if (nSelDetailed == 2) {
			byte wx = 28;
			byte wy = 120;
			int count = 4;

			short nWidth = (short) (wx * count);
			disp.drawFrame(g, CatDisp.decWidth / 2 - nWidth / 2 - 5, CatDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xffe9bd, 16, 16, 0, 5, 3);
			String temp = "";
			String[] temp1 = { "" };
			// Enchant text is added for equipped slot 0, or for grid items of type 1 or 2.
			if ((nUIStatus == 0 && nGoodsType == 0) || (nUIStatus == 1 && (nTempGoods[nGoodsSel][3] == 1 || nTempGoods[nGoodsSel][3] == 2))) {
				temp1[0] = "";
				if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0) {
					// Enchant name sits at level + nGoodsOffset2 + 23 in the furnishment data,
					// field 13; level 0 shows the "none" text.
					disp.vecGetSetData(disp.nFurnishmentData, (nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) + game.player.nGoodsOffset2 + 24 - 1, 13, 0, temp1, false);
				} else {
					temp1[0] = "无";
				}
				temp += "\n附魔：" + temp1[0];
			}

			// Socket count comes from checkHole on the item's data index; an equipped slot stores
			// index + 1, hence the - 1.
			byte HoleNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nByteData[nGoodsType + 14] - 1);

			if ((HoleNum > 0 && nUIStatus == 0) || (HoleNum > 0 && nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 8)) {
				for (int i = 0; i < HoleNum; i++) {
					temp1[0] = "";
					if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) > 0) {
						// Each filled socket names its gem from field 13 at gem value +
						// nGoodsOffset2 + 5.
						disp.vecGetSetData(disp.nFurnishmentData, (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) + game.player.nGoodsOffset2 + 6 - 1, 13, 0, temp1, false);
					} else {
						temp1[0] = "无";
					}
					temp += "\n孔" + (i + 1) + "：" + temp1[0];
				}
			}

			// Text is wrapped to nWidth - 10 = 102 pixels; doKey scrolls against the result.
			itemInfo = disp.splitString(getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType) + "：\n" + getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType) + temp, nWidth - 10, false, 0, true);
			Dialog.getInstance(game).drawMessage(g, CatDisp.decWidth / 2 - nWidth / 2 + 5, CatDisp.decHeight / 2 - wy / 2 + offY, nWidth + 10, wy - offY, itemInfo, nOffset, null, 0x5a362c, 0xd09568, false);

			// Visible lines are (120 - 10) / nLineH; the arrows show when text is hidden above
			// (nOffset > 0) or below.
			int Line = (wy - offY * 2) / disp.nLineH;
			if (nOffset > 0) {
				disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 10, CatDisp.decHeight / 2 + wy / 2 - 15, 4, 2, null);
			}
			if (nOffset + Line < itemInfo.length) {
				disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 + 2, CatDisp.decHeight / 2 + wy / 2 - 15, 4, 3, null);
			}

			drawButton(g, CatDisp.decWidth / 2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2, 2);
		}

		// Mode 3 socket editor: up to three sockets sit centred in a 84-pixel-wide box.
		if (nSelDetailed == 3) {
			byte wx = 28;
			byte wy = 72;
			short py;
			short px;

			byte HoleNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nByteData[nGoodsType + 14] - 1);
			int count = 3;
			short nWidth = (short) (wx * count);

			disp.drawFrame(g, CatDisp.decWidth / 2 - nWidth / 2 - 5, CatDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xffe9bd, 16, 16, 0, 5, 3);

			py = (short) (CatDisp.decHeight / 2 - wy / 2 + 8 + 10);
			// Three sockets start at +14 and step 28, two start at +28, and one sits at +42, so
			// each layout stays centred.
			for (int i = 0; i < HoleNum; i++) {
				if (HoleNum == 3) {
					px = (short) (CatDisp.decWidth / 2 - nWidth / 2 + 14 + i * wx);
				} else if (HoleNum == 2) {
					px = (short) (CatDisp.decWidth / 2 - nWidth / 2 + 28 + i * wx);
				} else {
					px = (short) (CatDisp.decWidth / 2 - nWidth / 2 + 42);
				}
				disp.drawUI(g, disp.uiSTRole, px, py, 8, 17, null);
				if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) > 0) {
					disp.drawUI(g, disp.uiSTRole, px - 7, py - 7, 9, 9, null);
				}

				// The caption shows the gem in the selected socket (nGoodsSelX), not socket i; it
				// is redrawn at the same spot on each pass.
				if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] : nTempGoods[nGoodsSel][nGoodsSelX + 5]) > 0) {
					String[] name = new String[1];
					name[0] = "";
					disp.vecGetSetData(disp.nFurnishmentData, (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] : nTempGoods[nGoodsSel][nGoodsSelX + 5]) + game.player.nGoodsOffset2 + 6 - 1, 13, 0, name, false);
					CatDisp.drawDString(name[0], CatDisp.decWidth / 2, py + 15, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);
				} else {
					CatDisp.drawDString("无", CatDisp.decWidth / 2, py + 15, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);
				}

				if (i == nGoodsSelX) {
					int ddx = game.nGameStatus[0] / 2 % 3 + 1;
					disp.drawUI(g, disp.uiSTRole, px + ddx, py + ddx, 5, 2, null);
				}
			}

			drawButton(g, CatDisp.decWidth / 2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2, 3);

		}

		// Mode 4 enchant editor: one socket tied to the enchant level of slot 0 or of the grid
		// item.
		if (nSelDetailed == 4) {
			byte wx = 28;
			byte wy = 72;
			short py;
			short px;

			int count = 3;
			short nWidth = (short) (wx * count);

			disp.drawFrame(g, CatDisp.decWidth / 2 - nWidth / 2 - 5, CatDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xffe9bd, 16, 16, 0, 5, 3);

			px = (short) (CatDisp.decWidth / 2 - nWidth / 2 + 42);
			py = (short) (CatDisp.decHeight / 2 - wy / 2 + 8 + 10);

			disp.drawUI(g, disp.uiSTRole, px, py, 8, 17, null);
			if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0) {
				disp.drawUI(g, disp.uiSTRole, px - 7, py - 7, 9, 10, null);

				String[] name = new String[1];
				name[0] = "";
				disp.vecGetSetData(disp.nFurnishmentData, (nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) + game.player.nGoodsOffset2 + 24 - 1, 13, 0, name, false);

				CatDisp.drawDString(name[0], CatDisp.decWidth / 2, py + 15, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);
			} else {
				CatDisp.drawDString("无", CatDisp.decWidth / 2, py + 15, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);
			}

			int ddx = game.nGameStatus[0] / 2 % 3 + 1;
			disp.drawUI(g, disp.uiSTRole, px + ddx, py + ddx, 5, 2, null);

			drawButton(g, CatDisp.decWidth / 2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2, 3);
		}

		// Mode 5 gem list: height is 24 * 6 = 144. Rows come from BaoShi starting at nOffset, and
		// the loop draws up to four of them (i <= 3).
		if (nSelDetailed == 5) {
			byte wx = 32;
			byte lineH = 24;
			int count = 3;
			short py;
			short px;
			short wy = (short) (lineH * (count + 3));
			short nWidth = (short) (wx * (count + 1));

			disp.drawFrame(g, CatDisp.decWidth / 2 - nWidth / 2 - 5, CatDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xffe9bd, 16, 16, 0, 5, 3);

			if (game.player.HadBaoShiNum != 0) {
				for (int i = 0; i < game.player.HadBaoShiNum; i++) {
					if (i <= count) {
						px = (short) (CatDisp.decWidth / 2);
						py = (short) (CatDisp.decHeight / 2 - wy / 2 + 8 + i * lineH);
						String[] name = new String[1];
						name[0] = "";
						// BaoShi row field 0 is the goods data index, which is shifted by
						// nGoodsOffset2 to read the name; field 1 is the count shown beside it.
						disp.vecGetSetData(disp.nFurnishmentData, game.player.BaoShi[nOffset + i][0] + game.player.nGoodsOffset2, 0, 0, name, false);

						CatDisp.drawDString(name[0] + "   " + game.player.BaoShi[nOffset + i][1], px, py, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);

						// The selected row also shows its field-13 description near the bottom of
						// the box, plus a bobbing pointer.
						if (nOffset + i == nGoodsSelY) {
							name = new String[1];
							name[0] = "";
							disp.vecGetSetData(disp.nFurnishmentData, game.player.BaoShi[nOffset + i][0] + game.player.nGoodsOffset2, 13, 0, name, false);
							CatDisp.drawDString(name[0], CatDisp.decWidth / 2, CatDisp.decHeight / 2 + wy / 2 - 35, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);

							int ddx = game.nGameStatus[0] / 2 % 3 + 1;
							disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth / 2 - 5 + ddx, py + 10 + ddx, 5, 2, null);
						}
					}
				}
				disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 10, CatDisp.decHeight / 2 + wy / 2 - 15, 4, 2, null);
				disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 + 2, CatDisp.decHeight / 2 + wy / 2 - 15, 4, 3, null);

				drawButton(g, CatDisp.decWidth / 2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2, 3);
			} else {
				// With no gems held, a message replaces the list and the bottom button uses style
				// 2 instead of 3.
				CatDisp.drawDString("没有材料", CatDisp.decWidth / 2, CatDisp.decHeight / 2 - disp.font.getHeight() / 2, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);
				drawButton(g, CatDisp.decWidth / 2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2, 2);
			}
		}

		// Mode 6 scroll list mirrors mode 5 over JuanZhou, except that the scroll arrows appear
		// only when more than one scroll is held.
		if (nSelDetailed == 6) {
			byte wx = 32;
			byte lineH = 24;
			int count = 3;
			short py;
			short px;
			short wy = (short) (lineH * (count + 3));
			short nWidth = (short) (wx * (count + 1));

			disp.drawFrame(g, CatDisp.decWidth / 2 - nWidth / 2 - 5, CatDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xffe9bd, 16, 16, 0, 5, 3);

			if (game.player.HadJuanZhouNum != 0) {
				for (int i = 0; i < game.player.HadJuanZhouNum; i++) {
					if (i <= count) {
						px = (short) (CatDisp.decWidth / 2);
						py = (short) (CatDisp.decHeight / 2 - wy / 2 + 8 + i * lineH);
						String[] name = new String[1];
						name[0] = "";
						disp.vecGetSetData(disp.nFurnishmentData, game.player.JuanZhou[nOffset + i][0] + game.player.nGoodsOffset2, 0, 0, name, false);

						CatDisp.drawDString(name[0] + "   " + game.player.JuanZhou[nOffset + i][1], px, py, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);

						if (nOffset + i == nGoodsSelY) {

							name = new String[1];
							name[0] = "";
							disp.vecGetSetData(disp.nFurnishmentData, game.player.JuanZhou[nOffset + i][0] + game.player.nGoodsOffset2, 13, 0, name, false);
							CatDisp.drawDString(name[0], CatDisp.decWidth / 2, CatDisp.decHeight / 2 + wy / 2 - 35, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);

							int ddx = game.nGameStatus[0] / 2 % 3 + 1;
							disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth / 2 - 5 + ddx, py + 10 + ddx, 5, 2, null);
						}
					}
				}
				if (game.player.HadJuanZhouNum > 1) {
					disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 10, CatDisp.decHeight / 2 + wy / 2 - 15, 4, 2, null);
					disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 + 2, CatDisp.decHeight / 2 + wy / 2 - 15, 4, 3, null);
				}
				drawButton(g, CatDisp.decWidth / 2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2, 3);
			} else {
				CatDisp.drawDString("没有材料", CatDisp.decWidth / 2, CatDisp.decHeight / 2 - disp.font.getHeight() / 2, g, 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);
				drawButton(g, CatDisp.decWidth / 2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2, 2);
			}
		}

		// Layout point 1, mirrored from the right edge, places the screen's corner button.
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 1);
		drawButton(g, CatDisp.decWidth - np[0], np[1], 3);

		// Clears the redraw flag after painting; doKey sets bit 1 to request the next paint.
		game.bUpdate = 0x00;
	}

	/**
	 * Turns pointer input into key codes, then runs one key switch over the current mode. Pointer
	 * handling is skipped while the player's FMGuide flag is set, but key codes still go through.
	 */
	void doKey(int nKey, int ns, int nPoint) {
		if (!game.player.FMGuide) {
			disp.ClearPointerRect();

			if (nPoint != 0) {
				// The pointer position arrives packed as x << 16 | y; for example (100 << 16) | 50
				// gives x 100 and y 50.
				int px = nPoint >> 16;
				int py = nPoint & 0xffff;

				disp.clearPointer();

				// Two fixed rectangles map taps to key -5 (confirm) and -7 (back); a result of 0
				// falls through to the hit tests for the current mode.
				disp.setPointerRect(0, 73, 208, 20, 20, -5);
				disp.setPointerRect(1, 227, 208, 20, 20, -7);

				nKey = disp.PointerArea(px, py);

				if (nSelDetailed == 0) {
					boolean hKey = false;
					if (nKey == 0) {

						int[] pt = new int[4];
						short[] np;
						// Each slot's hit box is 18 by 18 around its layout point. Tapping the
						// slot that already has focus becomes key 53, so a second tap opens its
						// menu.
						for (int i = 0; i < 6; i++) {
							np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, 1, i + 8);
							pt[0] = np[0] - 9;
							pt[1] = np[1] - 9;
							pt[2] = np[0] + 9;
							pt[3] = np[1] + 9;
							if (CatDisp.isInRect(pt, px, py)) {
								if (i == nGoodsType && nUIStatus == 0) {
									nKey = 53;
								}
								nUIStatus = 0;
								nGoodsType = (short) i;
								nGoodsSel = 0;

								hKey = true;
							}
						}
						if (!hKey) {
							np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, 1, 4);
							short tpx = np[0];
							short tpy = np[1];
							np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, 1, 5);
							// Outside the slots, the page arrows above and below the grid map to
							// keys 50 and 56.
							disp.setPointerRect(0, CatDisp.decWidth / 2 - 4, tpy - 2, 8, 10, 50);
							disp.setPointerRect(1, CatDisp.decWidth / 2 - 4, np[1] - 8, 8, 10, 56);
							nKey = disp.PointerArea(px, py);

							if (nKey == 0) {

								int iCol = nByteDataWH[0];
								int dh = nByteDataWH[2];
								int offx = (CatDisp.decWidth - tpx * 2 - 3 * 4) % dh / 2;
								int offy = (np[1] - tpy - 8) % dh / 2;

								int total = nGoodsTotal / iCol + (nGoodsTotal % iCol + iCol - 1) / iCol;
								int nLine = total;
								if (nLine > nByteDataWH[1]) {
									nLine = nByteDataWH[1];
								}
								int iBase = nGoodsSel / (nLine * iCol) * (nLine * iCol);
								// getPointerNum gives the tapped cell on the current page or -1;
								// adding iBase makes the index absolute. Re-tapping the selected
								// cell confirms it, and any cell past nGoodsTotal is ignored.
								int nc = disp.getPointerNum(px, py, nLine, iCol, tpx + 5 + offx, tpy + 4 + offy, dh, dh, 0, 0);
								if (nc != -1 && (nc + iBase < nGoodsTotal)) {
									if (nc + iBase == nGoodsSel && nUIStatus == 1) {
										nKey = 53;
									}
									nGoodsSel = (short) (nc + iBase);
									nUIStatus = 1;
									nGoodsType = 0;
								}
							}
						}
					}
				} else if (nSelDetailed == 1) {
					disp.clearPointer();
					byte lineH = 24;
					short wy = (short) ((Button.length + 1) * lineH);

					disp.setPointerRect(0, CatDisp.decWidth / 2 - 35, CatDisp.decHeight / 2 - wy / 2 + (wy - 19), 18, 18, -5);
					disp.setPointerRect(1, CatDisp.decWidth / 2 + 17, CatDisp.decHeight / 2 - wy / 2 + (wy - 19), 18, 18, -7);
					nKey = disp.PointerArea(px, py);

					// Menu rows are 73 by 25 pixels from the box top; tapping the highlighted row
					// confirms it.
					int nc = disp.getPointerNum(px, py, Button.length, 1, CatDisp.decWidth / 2 - 38, CatDisp.decHeight / 2 - wy / 2, 73, 25, 0, 0);
					if (nc != -1) {
						if (nc == nGoodsSelY) {
							nKey = 53;
						}
						nGoodsSelY = (short) nc;
					}

				} else if (nSelDetailed == 4) {
					disp.clearPointer();

					disp.setPointerRect(0, 115, 135, 25, 20, -5);
					disp.setPointerRect(1, 180, 135, 25, 20, -7);

					nKey = disp.PointerArea(px, py);
				} else if (nSelDetailed == 6) {
					disp.clearPointer();

					disp.setPointerRect(0, 147, 175, 11, 13, 50);
					disp.setPointerRect(1, 160, 175, 11, 13, 56);
					disp.setPointerRect(2, 97, 172, 18, 15, -5);
					disp.setPointerRect(3, 205, 172, 18, 15, -7);

					nKey = disp.PointerArea(px, py);

				} else if (nSelDetailed == 3) {
					disp.clearPointer();
					byte wx = 28;
					byte wy = 72;
					// Socket hit test: the loop keeps only the x from its last pass, and that x
					// becomes the origin of a one-row grid of 28-by-20 cells.
					byte HoleNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nByteData[nGoodsType + 14] - 1);

					int count = 3;
					short nWidth = (short) (wx * count);
					short px1 = 0;
					short py1 = (short) (CatDisp.decHeight / 2 - wy / 2 + 8 + 10 - 10);

					disp.setPointerRect(0, 119, 137, 18, 18, -5);
					disp.setPointerRect(1, 184, 137, 18, 18, -7);
					nKey = disp.PointerArea(px, py);

					for (int i = 0; i < HoleNum; i++) {
						if (HoleNum == 3) {
							px1 = (short) (CatDisp.decWidth / 2 - nWidth / 2 + 14 + i * wx - 67);
						} else if (HoleNum == 2) {
							px1 = (short) (CatDisp.decWidth / 2 - nWidth / 2 + 28 + i * wx - 38);
						} else {
							px1 = (short) (CatDisp.decWidth / 2 - nWidth / 2 + 42 - 19 + 10);
						}
					}
					int nc = disp.getPointerNum(px, py, 1, HoleNum, px1, py1, 28, 20, 0, 0);
					if (nc != -1) {
						if (nc == nGoodsSelX) {
							nKey = 53;
						}
						nGoodsSelX = (short) nc;
					}
				} else if (nSelDetailed == 5) {
					disp.clearPointer();

					disp.setPointerRect(0, 147, 175, 11, 13, 50);
					disp.setPointerRect(1, 160, 175, 11, 13, 56);
					disp.setPointerRect(2, 97, 172, 18, 15, -5);
					disp.setPointerRect(3, 205, 172, 18, 15, -7);

					nKey = disp.PointerArea(px, py);

				} else if (nSelDetailed == 2) {
					disp.clearPointer();

					disp.setPointerRect(0, 146, 164, 11, 11, 50);
					disp.setPointerRect(1, 161, 164, 11, 11, 56);
					disp.setPointerRect(2, 197, 164, 18, 15, -7);

					nKey = disp.PointerArea(px, py);

				}
			}
		}

		// Key dispatch: -7 goes back, -6, -5 and 53 confirm, and the arrows (50, 56, 52, 54 and -1
		// to -4) move. Each branch sets all four Add* deltas to 0, and compareItem refills them on
		// the next paint.
		switch (nKey) {
			case -7: // 返回
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddHp = 0;
				// Back climbs one level: modes 1 to 4 return to 0, gem list 5 returns to socket
				// mode 3, scroll list 6 returns to enchant mode 4. Mode 0 leaves the screen for
				// GS_NPCMAIN and empties game.nother.
				switch (nSelDetailed) {
					case 0: {
						nGoodsSel = 0;
						nGoodsType = 0;

						game.getSetStatus(0, Games.GS_NPCMAIN, true);
						game.nother.removeAllElements();
						game.nother.trimToSize();
						game.inUI = true;
					}
						break;
					case 1:
						nGoodsSelY = 0;
						resetButton();
						nSelDetailed = 0;
						break;
					case 2:
						nSelDetailed = 0;
						break;
					case 3:
						nGoodsSelX = 0;
						nSelDetailed = 0;
						break;
					case 4:
						nSelDetailed = 0;
						break;
					case 5:

						nGoodsSelY = 0;
						nSelDetailed = 3;
						break;
					case 6:
						nGoodsSelY = 0;
						nSelDetailed = 4;
						break;
				}
				disp.clearKey();
				break;
			case -6:
			case -5: // 使用
			case 53:
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddHp = 0;
				// Confirm at mode 0 opens the menu only for an occupied slot or a grid index
				// inside nTempGoods; checkButtonType builds Button first.
				if (nSelDetailed == 0) {
					if (nUIStatus == 0 && game.player.nByteData[14 + nGoodsType] > 0) {
						checkButtonType(nGoodsType);
						nSelDetailed = 1;
					}
					if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length) {
						checkButtonType(nGoodsSel);
						nSelDetailed = 1;
					}
				} else if (nSelDetailed == 1) {
					doSelect(nGoodsSelY);
				} else if (nSelDetailed == 3) {
					nOffset = 0;

					// Entering the gem list counts the type-10 goods, then copies each one's data
					// index, count and position in nTempGoods into BaoShi. setBaoShi uses that
					// position to remove the gem it consumes.
					game.player.HadBaoShiNum = getHadBaoShi();

					if (game.player.HadBaoShiNum > 0) {
						game.player.BaoShi = new byte[game.player.HadBaoShiNum][3];

						byte j = 0;
						for (int i = 0; i < nTempGoods.length; i++) {
							if (nTempGoods[i][3] == 10) {
								game.player.BaoShi[j][0] = nTempGoods[i][0];
								game.player.BaoShi[j][1] = nTempGoods[i][2];
								game.player.BaoShi[j][2] = (byte) i;
								j++;
							}
						}
					}
					nSelDetailed = 5;
				} else if (nSelDetailed == 4) {
					// The scroll list is built the same way from type-11 goods into JuanZhou.
					nOffset = 0;

					game.player.HadJuanZhouNum = getHadJuanZhou();

					if (game.player.HadJuanZhouNum > 0) {
						game.player.JuanZhou = new byte[game.player.HadJuanZhouNum][3];

						byte j = 0;
						for (int i = 0; i < nTempGoods.length; i++) {
							if (nTempGoods[i][3] == 11) {
								game.player.JuanZhou[j][0] = nTempGoods[i][0];
								game.player.JuanZhou[j][1] = nTempGoods[i][2];
								game.player.JuanZhou[j][2] = (byte) i;
								j++;
							}
						}
					}
					nSelDetailed = 6;
				} else if (nSelDetailed == 5) {
					// 宝石

					if (game.player.HadBaoShiNum > 0) {
						// The chosen gem's field 2 value is written into the socket, then control
						// returns to socket mode 3.
						setBaoShi(nGoodsSel, disp.vecGetSetData(disp.nFurnishmentData, game.player.BaoShi[nGoodsSelY][0] + game.player.nGoodsOffset2, 2, 0, null, false));

						nGoodsSelY = 0;
						nSelDetailed = 3;
					}

				} else if (nSelDetailed == 6) {
					// 附魔
					if (game.player.HadJuanZhouNum > 0) {
						// The chosen scroll's field 2 value becomes the enchant level, then
						// control returns to enchant mode 4.
						setFM(nGoodsSel, disp.vecGetSetData(disp.nFurnishmentData, game.player.JuanZhou[nGoodsSelY][0] + game.player.nGoodsOffset2, 2, 0, null, false));

						nGoodsSelY = 0;
						nSelDetailed = 4;
					}
				}
				disp.clearKey();
				break;
			case 50: // 上
			case 56: // 下
			case 52: // 左
			case 54: // 右

			case -1:
			case -2:
			case -3:
			case -4:
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddHp = 0;
				if (nSelDetailed == 0) {
					switch (nUIStatus) {
						case 0:
							// On the slot row, moving down from slot 4 or 5 drops focus into the
							// grid at item 0; otherwise NextSel moves over a 3-by-2 layout capped
							// at 5.
							if (nGoodsType >= 4 &&
									(nKey == -2 || nKey == 56)) {
								nUIStatus = 1;
								nGoodsType = 0;
								nGoodsSel = 0;
							} else {
								nGoodsType = (short) NextSel(nGoodsType, 3, 2, 5, nKey);
							}
							break;
						case 1: {
							// In the grid, moving up from the first row returns focus to slot 4;
							// otherwise NextSel moves within the ta rows, capped at the last item.
							if (nGoodsSel < nByteDataWH[0] && (nKey == -1 || nKey == 50)) {
								nUIStatus = 0;
								nGoodsType = 4;
								nGoodsSel = 0;
							} else {
								int ta = nGoodsTotal / nByteDataWH[0] + (nGoodsTotal % nByteDataWH[0] + nByteDataWH[0] - 1) / nByteDataWH[0];
								nGoodsSel = (short) NextSel(nGoodsSel, ta, nByteDataWH[0], nGoodsTotal - 1, nKey);
							}
						}
						break;
					}
				} else if (nSelDetailed == 1) {
					nGoodsSelY = (byte) CatDisp.runLRUD(nGoodsSelY, Button.length, nKey, 2);

				} else if (nSelDetailed == 2) {
					byte wy = 120;
					byte offY = 5;
					// Scroll range matches drawUI's visible line count; nOffset can move only when
					// the text is longer than the window.
					int Line = (wy - offY * 2) / disp.nLineH;
					if (itemInfo.length > Line) {
						nOffset = CatDisp.runLRUD(nOffset, itemInfo.length - Line + 1, nKey, 2);
					}
				} else if (nSelDetailed == 3) {
					byte HoleNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nByteData[nGoodsType + 14] - 1);
					nGoodsSelX = (byte) CatDisp.runLRUD(nGoodsSelX, HoleNum, nKey, 1);

				} else if (nSelDetailed == 5) {
					// 宝石
					if (game.player.HadBaoShiNum > 0) {
						nGoodsSelY = (byte) CatDisp.runLRUD(nGoodsSelY, game.player.HadBaoShiNum, nKey, 2);
						// Keeps the selection inside the four drawn rows: nGoodsSelY 4 sets
						// nOffset 1, so rows 1 to 4 are shown.
						if (nGoodsSelY > 2) {
							nOffset = (short) (nGoodsSelY - 3);
						}
					}
				} else if (nSelDetailed == 6) {
					// 附魔
					if (game.player.HadJuanZhouNum > 0) {
						nGoodsSelY = (byte) CatDisp.runLRUD(nGoodsSelY, game.player.HadJuanZhouNum, nKey, 2);
						if (nGoodsSelY > 2) {
							nOffset = (short) (nGoodsSelY - 3);
						}
					}

				}
				disp.clearKey();
				break;
		}

		// Every key forces nDrawClass to 1 and sets the redraw bit.
		nDrawClass = 1;
		game.bUpdate |= 1;
	}

	/**
	 * Works out how the stats would change if temp replaced the piece worn for its type. It sums
	 * the new and old piece's attack, defence, packed stats, set crit, enchant crit and socket
	 * gems, then stores the differences, converted the same way drawUI converts stats, in the Add*
	 * fields.
	 */
	void compareItem(byte[] temp) {

		AddCri = 0;
		AddDef = 0;
		AddAtk = 0;
		AddHp = 0;

		short oldHp = 0, oldAtk = 0, oldDef = 0;
		short oldStr = 0, oldAgi = 0, oldVit = 0;
		short oldCri = 0;

		short newHp = 0, newAtk = 0, newDef = 0;
		short newStr = 0, newAgi = 0, newVit = 0;
		short newCri = 0;
		byte nAdd = 0;
		short np;
		byte nWhichOne;
		byte nSave;
		
		int ac;//共享暴击提升 临时用
		// Types 3 to 6 belong to slots 1 to 4 (type - 2). Each case checks whether the other three
		// slots share the candidate's group; nAdd = 25 serves only as a flag that the set is
		// complete.
		if (temp[3] > 2 && temp[3] < 7) {

			switch (temp[3]) {
			case 3:
				if (game.isGroupItem((short) (temp[0] + 1)) > 0 && game.isGroupItem((short) (temp[0] + 1)) == game.isGroupItem(
						game.player.nByteData[14 + 2]) && game.isGroupItem((short) (temp[0] + 1)) ==
						game.isGroupItem(game.player.nByteData[14 + 3]) && game.isGroupItem((short) (temp[0] + 1)) ==
						game.isGroupItem(game.player.nByteData[14 + 4])) {
					nAdd = 25;
				}
				break;
			case 4:
				if (game.isGroupItem((short) (temp[0] + 1)) > 0 && game.isGroupItem((short) (temp[0] + 1)) == game.isGroupItem(
						game.player.nByteData[14 + 1]) && game.isGroupItem((short) (temp[0] + 1)) ==
						game.isGroupItem(game.player.nByteData[14 + 3]) && game.isGroupItem((short) (temp[0] + 1)) ==
						game.isGroupItem(game.player.nByteData[14 + 4])) {
					nAdd = 25;
				}
				break;
			case 5:
				if (game.isGroupItem((short) (temp[0] + 1)) > 0 && game.isGroupItem((short) (temp[0] + 1)) == game.isGroupItem(
						game.player.nByteData[14 + 1]) && game.isGroupItem((short) (temp[0] + 1)) ==
						game.isGroupItem(game.player.nByteData[14 + 2]) && game.isGroupItem((short) (temp[0] + 1)) ==
						game.isGroupItem(game.player.nByteData[14 + 4])) {
					nAdd = 25;
				}
				break;
			case 6:
				if (game.isGroupItem((short) (temp[0] + 1)) > 0 && game.isGroupItem((short) (temp[0] + 1)) == game.isGroupItem(
						game.player.nByteData[14 + 1]) && game.isGroupItem((short) (temp[0] + 1)) ==
						game.isGroupItem(game.player.nByteData[14 + 2]) && game.isGroupItem((short) (temp[0] + 1)) ==
						game.isGroupItem(game.player.nByteData[14 + 3])) {
					nAdd = 25;
				}
				break;
			}

			// Field 2 is a bitmask of which stat fields are present. Those values are packed from
			// field 3 in bit order: bit 0 HP, bit 2 strength-like, bit 3 agility-like, bit 4
			// vitality, which also adds 3 HP each. Mask 0b10101 reads fields 3, 4 and 5.
			nSave = (byte) game.disp.vecGetSetData(game.disp.
					nFurnishmentData, temp[0], 2, 0, null, false);

			np = (short)
					game.disp.vecGetSetData(game.disp.
					nFurnishmentData, temp[0], 7, 0, null, false);
			newDef += np;


			nWhichOne = 0;
			if (nSave > 0) {
				for (int z = 0; z < 5; z++) {
					// Bit 1 still uses up a packed field through nWhichOne but is not added to any
					// total.
					if (((nSave >> z) & 1) == 1) {
						np = (short)
								game.disp.vecGetSetData(
										game.disp.
										nFurnishmentData, temp[0], nWhichOne + 3, 0, null, false);

						switch (z) {
							case 0:
								newHp += np;
								break;
							case 2:
								newStr += np;
								break;
							case 3:
								newAgi += np;
								break;
							case 4:
								newVit += np;
								newHp += np * 3;
								break;
						}
						nWhichOne++;
					}
				}
			}
			// Set bonus for the candidate: for each of slots 1 to 4, field 8 is a mask over fields
			// from 9 onward, and only bit 0 (crit) is added. The candidate's own data stands in
			// for its slot.
			for (int w = 1; w < 5; w++) {
				if (nAdd > 0) {
					if (temp[3] - 2 == w) {
						nSave = (byte)
								game.disp.vecGetSetData(game.
								disp.nFurnishmentData, temp[0], 8, 0, null, false);
					} else {
						nSave = (byte)
								game.disp.vecGetSetData(game.
								disp.nFurnishmentData,
								game.player.nByteData[
								w +
								14] - 1, 8, 0, null, false);
					}

					if (nSave > 0 && nAdd > 0) {
						nWhichOne = 0;
						for (int b = 0; b < 8; b++) {
							if (((nSave >> b) & 1) == 1) {
								if (temp[3] - 2 == w) {
									np = (short)
											game.disp.vecGetSetData(
													game.disp.
													nFurnishmentData, temp[0], nWhichOne + 9, 0, null, false);
								} else {
									np = (short)
											game.disp.vecGetSetData(
													game.disp.
													nFurnishmentData,
													game.player.nByteData[
													w + 14] - 1, nWhichOne + 9, 0, null, false);
								}

								if (b == 0) {
									newCri += np;
								}
								nWhichOne++;
							}
						}
					}
				}
			}

			// The old-side set check uses the pieces now in slots 15 to 18, with the old piece in
			// place.
			nAdd = 0;
			if (game.player.nByteData[15] != 0 && game.isGroupItem(game.player.nByteData[15]) > 0 && game.isGroupItem(
					game.player.nByteData[15]) ==
					game.isGroupItem(game.player.nByteData[16]) &&
					game.isGroupItem(game.player.nByteData[15]) ==
					game.isGroupItem(game.player.nByteData[17]) &&
					game.isGroupItem(game.player.nByteData[15]) ==
					game.isGroupItem(game.player.nByteData[18])) {
				nAdd = 25;
			}

			// The piece being replaced is at nByteData[type + 12], which is slot 14 + (type - 2),
			// stored as index + 1.
			nSave = (byte)
					game.disp.vecGetSetData(game.disp.
					nFurnishmentData,
					game.player.nByteData[temp[3] +
					12] - 1, 2, 0, null, false);

			np = (short)
					game.disp.vecGetSetData(game.disp.
					nFurnishmentData,
					game.player.nByteData[temp[3] +
					12] - 1, 7, 0, null, false);
			oldDef += np;


			nWhichOne = 0;
			if (nSave > 0) {
				for (int z = 0; z < 5; z++) {
					if (((nSave >> z) & 1) == 1) {
						np = (short)
								game.disp.vecGetSetData(
										game.disp.
										nFurnishmentData,
										game.player.nByteData[
										temp[
										3] +
										12] - 1, nWhichOne + 3, 0, null, false);

						switch (z) {
							case 0:
								oldHp += np;
								break;
							case 2:
								oldStr += np;
								break;
							case 3:
								oldAgi += np;
								break;
							case 4:
								oldVit += np;
								oldHp += np * 3;
								break;
						}
						nWhichOne++;
					}
				}
			}

			for (int w = 1; w < 5; w++) {
				if (nAdd > 0) {
					nSave = (byte)
							game.disp.vecGetSetData(game.
							disp.nFurnishmentData,
							game.player.nByteData[
							w + 14] - 1, 8, 0, null, false);

					if (nSave > 0 && nAdd > 0) {
						nWhichOne = 0;
						for (int b = 0; b < 8; b++) {
							if (((nSave >> b) & 1) == 1) {
								np = (short)
										game.disp.vecGetSetData(
												game.disp.
												nFurnishmentData,
												game.player.nByteData[
												w + 14] - 1, nWhichOne + 9, 0, null, false);

								if (b == 0) {
									oldCri += np;
								}
								nWhichOne++;
							}
						}
					}
				}
			}

		} else
		{
			// Other types (weapons and anything outside 3 to 6) add field 6 as attack and field 7
			// as defence. Their field-8 crit counts directly, with no set condition.
			np = (short)
					game.disp.vecGetSetData(game.disp.
					nFurnishmentData, temp[0], 6, 0, null, false);
			newAtk += np;

			np = (short)
					game.disp.vecGetSetData(game.disp.
					nFurnishmentData, temp[0], 7, 0, null, false);
			newDef += np;

			nSave = (byte)
					game.disp.vecGetSetData(game.disp.
					nFurnishmentData, temp[0], 2, 0, null, false);

			nWhichOne = 0;
			if (nSave > 0) {
				for (int z = 0; z < 5; z++) {
					if (((nSave >> z) & 1) == 1) {
						np = (short)
								game.disp.vecGetSetData(
										game.disp.
										nFurnishmentData, temp[0], nWhichOne + 3, 0, null, false);

						switch (z) {
							case 0:
								newHp += np;
								break;
							case 2:
								newStr += np;
								break;
							case 3:
								newAgi += np;
								break;
							case 4:
								newVit += np;
								newHp += np * 3;
								break;
						}
						nWhichOne++;
					}
				}
			}

			nSave = (byte)
					game.disp.vecGetSetData(game.disp.
					nFurnishmentData, temp[0], 8, 0, null, false);
			if (nSave > 0) {
				nWhichOne = 0;
				for (int b = 0; b < 8; b++) {
					if (((nSave >> b) & 1) == 1) {
						np = (short)
								game.disp.vecGetSetData(
										game.disp.
										nFurnishmentData, temp[0], nWhichOne + 9, 0, null, false);

						if (b == 0) {
							newCri += np;
						}
						nWhichOne++;
					}
				}
			}
			
			// Candidate enchant crit uses its own level in temp[4], with the same multiple-of-3
			// rule as drawUI; type 7 gets none.
			ac = 0;
			if( temp[4]%3 == 0 && temp[4]>0 && temp[3] != 7)
				 ac =  ((temp[4]/3)+1)*5;
			newCri+=ac;

			// Types 0 to 2 compare against slot 0 (index 14); others use type + 12. A negative
			// stored index means an empty slot, so the old side stays at 0.
			if (game.player.nByteData[12 + (temp[3] > 1 ? temp[3] : 2)] - 1 >= 0) {
				np = (short)
						game.disp.vecGetSetData(game.disp.
						nFurnishmentData,
						game.player.nByteData[
						12 +
						(temp[3] > 1 ? temp[3] :
						2)] - 1, 6, 0, null, false);
				oldAtk += np;

				np = (short)
						game.disp.vecGetSetData(game.disp.
						nFurnishmentData,
						game.player.nByteData[
						12 +
						(temp[3] > 1 ? temp[3] :
						2)] - 1, 7, 0, null, false);
				oldDef += np;

				nSave = (byte)
						game.disp.vecGetSetData(game.disp.
						nFurnishmentData,
						game.player.nByteData[
						12 +
						(temp[3] > 1 ? temp[3] :
						2)] - 1, 2, 0, null, false);

				nWhichOne = 0;
				if (nSave > 0) {
					for (int z = 0; z < 5; z++) {
						if (((nSave >> z) & 1) == 1) {
							np = (short)
									game.disp.
									vecGetSetData(game.disp.
									nFurnishmentData,
									game.player.nByteData[
									12 +
									(temp[3] > 1 ? temp[3] : 2)] - 1, nWhichOne + 3, 0, null, false);

							switch (z) {
								case 0:
									oldHp += np;
									break;
								case 2:
									oldStr += np;
									break;
								case 3:
									oldAgi += np;
									break;
								case 4:
									oldVit += np;
									oldHp += np * 3;
									break;
							}
							nWhichOne++;
						}
					}
				}

				nSave = (byte)
						game.disp.vecGetSetData(game.disp.
						nFurnishmentData,
						game.player.nByteData[
						12 +
						(temp[3] > 1 ? temp[3] :
						2)] - 1, 8, 0, null, false);
				if (nSave > 0) {
					nWhichOne = 0;
					for (int b = 0; b < 8; b++) {
						if (((nSave >> b) & 1) == 1) {
							np = (short)
									game.disp.
									vecGetSetData(game.disp.
									nFurnishmentData,
									game.player.nByteData[
									12 +
									(temp[3] > 1 ? temp[3] : 2)] - 1, nWhichOne + 9, 0, null, false);

							if (b == 0) {
								oldCri += np;
							}
							nWhichOne++;
						}
					}
				}

			}
			
			 // The old side's enchant crit always uses slot 0's level, again skipped for type 7.
			 ac = 0;
			if( game.player.nFurnishment[0][4]%3 == 0 && game.player.nFurnishment[0][4]>0 && 
					temp[3] != 7)
				 ac =  ((game.player.nFurnishment[0][4]/3)+1)*5;
			oldCri+=ac;

		}

		// Adds the gems socketed in the currently worn piece, from nFurnishment row type - 2 (row
		// 0 for types up to 2). Gem fields 3 to 6 feed the strength-like, agility-like, vitality
		// (plus 3 HP each) and crit totals.
		if (game.player.nByteData[12 +
				(temp[3] > 1 ? temp[3] :
				2)] - 1 >= 0) {

			byte HoleNum = checkHole(game.player.nByteData[12 + (temp[3] > 1 ? temp[3] : 2)] - 1);

			if (HoleNum > 0) {

				for (int hole = 0; hole < HoleNum; hole++) {
					nSave = game.player.nFurnishment[(temp[3] > 1 ? temp[3] : 2) - 2][hole + 5];
					if (nSave > 0) {
						for (int j = 0; j < 4; j++) {
							byte nSave2 = (byte) game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nGoodsOffset2 + nSave + 6 - 1, j + 3, 0, null, false);
							if (nSave2 != 0) {
								switch (j) {
									case 0:
										oldStr += nSave2;
										break;
									case 1:
										oldAgi += nSave2;
										break;
									case 2:
										oldVit += nSave2;
										oldHp += nSave2 * 3;
										break;
									case 3:
										oldCri += nSave2;
										break;
								}
							}
						}
					}
				}
			}
		}

		// Adds the gems socketed in the candidate, read from temp[5] onward.
		byte HoleNum = checkHole(temp[0]);

		if (HoleNum > 0) {

			for (int hole = 0; hole < HoleNum; hole++) {
				nSave = temp[hole + 5];
				if (nSave > 0) {
					for (int j = 0; j < 4; j++) {
						byte nSave2 = (byte) game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nGoodsOffset2 + nSave + 6 - 1, j + 3, 0, null, false);
						if (nSave2 != 0) {
							switch (j) {
								case 0:
									newStr += nSave2;
									break;
								case 1:
									newAgi += nSave2;
									break;
								case 2:
									newVit += nSave2;
									newHp += nSave2 * 3;
									break;
								case 3:
									newCri += nSave2;
									break;
							}
						}
					}
				}
			}
		}
		// Attack and defence count the change in half of index 7 or 8 using integer division. With
		// index 7 at 11 and 3 more strength-like points, 14 / 2 - 11 / 2 = 7 - 5 = 2.
		AddHp = newHp - oldHp;
		AddAtk =
				(newAtk - oldAtk) + ((game.player.nShortData[7] + newStr - oldStr)
						/ 2 - game.player.nShortData[7] / 2);
		AddDef =
				(newDef - oldDef) + ((game.player.nShortData[8] + newAgi - oldAgi)
						/ 2 - game.player.nShortData[8] / 2) + newVit - oldVit;
		// Crit also counts the change in index 8 divided by 20, matching drawUI's crit formula.
		AddCri = 
				(newCri-oldCri) +(game.player.nShortData[8] +newAgi -oldAgi)/20- game.player.nShortData[8]/20;
	}

	/**
	 * Moves a piece between goods and slot id. Type 0 copies goods fields into the slot, storing
	 * index + 1, and adds its socketed gem stats. Type 1 pushes the slot piece back into goods
	 * with count 1 and removes those gem stats.
	 */
	void changeItem(byte[] temp, int type, int id) {

		switch (type) {
			case 0: // 从背包里取出来放到栏中
				
				
				game.player.nFurnishment[id][0] = (byte) (temp[0] + 1);
				game.player.nFurnishment[id][1] = temp[1];
				game.player.nFurnishment[id][2] = temp[2]; // num
				game.player.nFurnishment[id][3] = temp[3];
				game.player.nFurnishment[id][4] = temp[4];
				game.player.nFurnishment[id][5] = temp[5];
				game.player.nFurnishment[id][6] = temp[6];
				game.player.nFurnishment[id][7] = temp[7];
				
				// Mirrors index + 1 into nByteData[14 + id], which drawUI, getItemName and
				// compareItem read for equipped pieces.
				game.player.nByteData[id + 14]	= (byte) (temp[0] + 1);
				
				byte HoleNum = checkHole(temp[0]);
				
				if (HoleNum > 0) {
					for (int i = 0; i < HoleNum; i++) {
						byte nSave = game.player.nFurnishment[id][i + 5];
						if (nSave > 0) {
							for (int j = 0; j < 4; j++) {
								// Gem fields 3 to 5 go into nShortData 7 to 9, with vitality also
								// adding 3 per point to index 5; field 6 goes into nEspecial[0].
								byte nSave2 = (byte) game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nGoodsOffset2 + nSave + 6 - 1, j + 3, 0, null, false);
								if (nSave2 != 0) {
									if (j < 3) {
										game.player.nShortData[j + 7] += nSave2;
										if (j == 2) {
											game.player.nShortData[5] += nSave2 * 3;
										}
									} else {
										game.player.nEspecial[0] += nSave2;
									}
								}
							}
						}
					}
				}				
								
				// Removes the whole stack (-temp[2]) from the goods and rebuilds nTempGoods, so
				// indices into the old list no longer apply after this call.
				deleteItem(temp[0], temp[3], -temp[2], temp[1]);
				getSetTempGoods(2);
				break;
			case 1: // 从栏中取出来放到背包里
				// Only a filled slot (stored index + 1 above 0) is returned to the goods; an empty
				// slot adds nothing.
				byte[] C_Goods = { (byte) (temp[0] - 1), temp[1], 1, temp[3], temp[4], temp[5], temp[6], temp[7] };
				if (C_Goods[0] >= 0) {
					game.player.nGoods.addElement(C_Goods);
					game.gamesData.GoodsCounter(C_Goods[0], C_Goods[3], C_Goods[2], true);					
					
					HoleNum = checkHole(temp[0] - 1);
					
					if (HoleNum > 0) {
						for (int i = 0; i < HoleNum; i++) {
							byte nSave = game.player.nFurnishment[id][i+ 5];
							if (nSave > 0) {
								for (int j = 0; j < 4; j++) {
									byte nSave2 = (byte) game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nGoodsOffset2 + nSave + 6 - 1, j + 3, 0, null, false);
									if (nSave2 != 0) {
										if (j < 3) {
											game.player.nShortData[j + 7] -= nSave2;
											if (j == 2) {
												game.player.nShortData[5] -= nSave2 * 3;
											}
										} else {
											game.player.nEspecial[0] -= nSave2;
										}
									}
								}
							}
						}
					}					

				}
				break;
		}
	}

	/**
	 * Runs the action whose code sits at Button[id]; most actions close the menu, clear nGoodsSelY
	 * and reset the buttons.
	 */
	void doSelect(int id) {
		byte[] temp;
		switch (Button[id]) {
			case 0: // 装备
				String[] strTxtZA = { "" };

				disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 0, 0, strTxtZA, false);
				Dialog.getInstance(game).alert(game.StrWords[102] +
						strTxtZA[0], null, 2);

				// Types below 3 go into slot 0. The old piece must leave through changeItem type 1
				// before type 0 overwrites nFurnishment[0]. The last offloadItem reads
				// nFurnishment rather than nTempGoods, because type 0 has rebuilt the list.
				if (nTempGoods[nGoodsSel][3] < 3)
				{
					// 卸下武器
					offloadItem(game.player.nFurnishment[0][0] - 1, nTempGoods[nGoodsSel][3], -1, game.player.nFurnishment[0][1]);
					disp.replaceUI(CatDisp.UI_WEAPON_INDEX,
							nTempGoods[nGoodsSel][0] + CatDisp.UI_WEAPON_INDEX);
					
					changeItem(game.player.nFurnishment[0], 1, 0);
					changeItem(nTempGoods[nGoodsSel], 0, 0);
					
					offloadItem(game.player.nFurnishment[0][0] - 1, game.player.nFurnishment[0][3], 1, game.player.nFurnishment[0][1]);

				} else {
					offloadItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3]
							- 2][0] - 1, nTempGoods[nGoodsSel][3], -1, game.
							player.nFurnishment[nTempGoods[nGoodsSel][3] - 2][1]);

					if (nTempGoods[nGoodsSel][3] == 3) {

						// A head piece also swaps the head graphic, indexed (data index - 20) / 4
						// from UI_HEAD_INDEX.
						disp.replaceUI(CatDisp.UI_HEAD_INDEX, (nTempGoods[nGoodsSel][0] - 20) / 4 + CatDisp.UI_HEAD_INDEX);

					}

					changeItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3]
							- 2], 1, nTempGoods[nGoodsSel][3] - 2);

					// Copies the candidate's fields before changeItem rebuilds nTempGoods, so
					// offloadItem still gets the equipped item's values.
					temp = new byte[4];
					temp[0] = nTempGoods[nGoodsSel][0];
					temp[1] = nTempGoods[nGoodsSel][1];
					temp[2] = nTempGoods[nGoodsSel][2];
					temp[3] = nTempGoods[nGoodsSel][3];
					changeItem(nTempGoods[nGoodsSel], 0, nTempGoods[nGoodsSel][3] - 2);
					offloadItem(temp[0], temp[3], 1, temp[1]);

				}
				nSelDetailed = 0;
				nGoodsSelY = 0;
				resetButton();

				break;
			case 2: // 使用

				// Uses one unit. Shortcut slots 4 and 5 are cleared when the stack count read
				// before the rebuild was 1 or less.
				game.player.usedItem(nTempGoods[nGoodsSel][0]);

				deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3], -1, nTempGoods[nGoodsSel][1]);

				// 如果使用完的物体是快捷栏内的物体，则自动去除快捷键的判定
				if (nTempGoods[nGoodsSel][2] <= 1) {
					if (nTempGoods[nGoodsSel][0] == game.player.nShortcut[4])
					{
						game.player.nShortcut[4] = -1;
					}
					if (nTempGoods[nGoodsSel][0] == game.player.nShortcut[5]) {
						game.player.nShortcut[5] = -1;
					}
				}
				getSetTempGoods(2);

				nSelDetailed = 0;
				nGoodsSelY = 0;
				resetButton();

				break;
			case 3: // 快捷

				// Data indices below 3 go to shortcut slot 4 and others to slot 5; the shortcut
				// stores the data index.
				if (nTempGoods[nGoodsSel][0] < 3) {
					game.player.nShortcut[4] = nTempGoods[nGoodsSel][0];
				} else {
					game.player.nShortcut[5] = nTempGoods[nGoodsSel][0];
				}

				nSelDetailed = 0;
				nGoodsSelY = 0;
				resetButton();
				break;
			case 4: // 附魔
				nSelDetailed = 4;
				nGoodsSelY = 0;
				resetButton();
				break;
			case 5: // 镶嵌
				nSelDetailed = 3;
				nGoodsSelY = 0;
				resetButton();
				break;
			case 6: // 详细说明
				nOffset = 0;
				nSelDetailed = 2;
				nGoodsSelY = 0;
				resetButton();
				break;
			case 7: // 丢弃
				// Discards the whole stack only after the player confirms; a declined prompt
				// leaves the menu open.
				if (Dialog.getInstance(game).ask(game.StrWords[91], 0)) {
					deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3], -nTempGoods[nGoodsSel][2], nTempGoods[nGoodsSel][1]);
					// 如果丢弃的物体是快捷栏内的物体，则自动去除快捷键的判定

					if (nTempGoods[nGoodsSel][0] == game.player.nShortcut[4])
					{
						game.player.nShortcut[4] = -1;
					}
					if (nTempGoods[nGoodsSel][0] == game.player.nShortcut[5]) {
						game.player.nShortcut[5] = -1;
					}

					getSetTempGoods(2);

					nSelDetailed = 0;
					nGoodsSelY = 0;
					resetButton();
				}
				break;
		}
	}

	// 取名字
	String getItemName(int id) {
		String[] name = new String[1];
		name[0] = "";

		if (nUIStatus == 0) {
			if (game.player.nByteData[id + 14] > 0) {
				disp.vecGetSetData(disp.nFurnishmentData, game.player.nByteData[id + 14] - 1, 0, 0, name, false);
			}
		} else if (nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
			if (nTempGoods[id][3] >= 13) {
				disp.vecGetSetData(disp.nItemData, nTempGoods[id][1] - game.player.nGoodsOffset, 0, 0, name, false);
			} else if (nTempGoods[id][3] >= 8) {
				disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][1] + game.player.nGoodsOffset2, 0, 0, name, false);
			} else {
				disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 0, 0, name, false);
			}
		}
		return name[0];
	}

	// 取描述
	String getItemInfo(int id) {
		String[] Info = new String[1];
		Info[0] = "";

		if (nUIStatus == 0) {
			if (game.player.nByteData[id + 14] > 0) {
				disp.vecGetSetData(disp.nFurnishmentData, game.player.nByteData[id + 14] - 1, 13, 0, Info, false);
			}
		} else if (nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
			if (nTempGoods[id][3] >= 13) {
				disp.vecGetSetData(disp.nItemData, nTempGoods[id][1] - game.player.nGoodsOffset, 5, 0, Info, false);
			} else if (nTempGoods[id][3] >= 8) {
				disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][1] + game.player.nGoodsOffset2, 13, 0, Info, false);
			} else {
				disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 13, 0, Info, false);
			}
		}
		return Info[0];
	}

	/**
	 * Sets flags in ButtonType for the allowed actions, then packs the set indices into Button in
	 * ascending order. An equipped slot 0 with sockets sets 4, 5 and 6, giving Button {4, 5, 6}.
	 * This method only sets flags and never clears them.
	 */
	void checkButtonType(int id) {
		byte buttonNum = 0;
		if (nUIStatus == 0) {
			if (game.player.nByteData[id + 14] > 0) {
				ButtonType[6] = 1;

				if (checkHole(game.player.nByteData[id + 14] - 1) > 0) {
					ButtonType[5] = 1;
				}
				if (id == 0) {
					ButtonType[4] = 1;
				}

			}
		} else if (nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
			ButtonType[6] = 1;

			// Grid types 8 and 9 get use and shortcut; types below 8 get equip, socket when
			// checkHole is above 0, and enchant for types 1 and 2. Type 10 and up get only details
			// and discard.
			if (nTempGoods[id][3] < 10) {
				if (nTempGoods[id][3] >= 8) {
					ButtonType[2] = 1;
					ButtonType[3] = 1;
				} else {
					ButtonType[0] = 1;

					if (checkHole(nTempGoods[id][0]) > 0) {
						ButtonType[5] = 1;
					}

					if (nTempGoods[id][3] == 1 || nTempGoods[id][3] == 2) {
						ButtonType[4] = 1;
					}
				}
			}

			ButtonType[7] = 1;
		}
		for (int i = 0; i < ButtonType.length; i++) {
			if (ButtonType[i] == 1) {
				buttonNum++;
			}
		}

		Button = new byte[buttonNum];

		byte j = 0;
		for (int i = 0; i < ButtonType.length; i++) {
			if (ButtonType[i] == 1) {
				Button[j] = (byte) i;
				j++;
			}
		}
	}

	/**
	 * Counts type-11 goods in nTempGoods; the count is a byte and is 0 when the list is null.
	 */
	protected byte getHadJuanZhou() {
		if (nTempGoods != null) {
			byte count = 0;
			for (int i = 0; i < nTempGoods.length; i++) {
				if (nTempGoods[i][3] == 11) {
					count++;
				}
			}
			return count;
		} else {
			return 0;
		}
	}

	/**
	 * Counts type-10 goods the same way; doKey sizes BaoShi from this value.
	 */
	protected byte getHadBaoShi() {
		if (nTempGoods != null) {
			byte count = 0;
			for (int i = 0; i < nTempGoods.length; i++) {
				if (nTempGoods[i][3] == 10) {
					count++;
				}
			}
			return count;
		} else {
			return 0;
		}
	}

	/**
	 * Writes the enchant level to slot 0 or to the grid item. It also writes the nGoods element at
	 * the same index, which assumes nTempGoods and nGoods line up. It then removes one of the
	 * chosen scroll, found through the list position stored in JuanZhou, before rebuilding the
	 * list.
	 */
	public void setFM(int ItemNum, int JuanZhouValue) {
		byte[] C_Temp;
		if (nUIStatus == 0) {
			game.player.nFurnishment[0][4] = (byte) JuanZhouValue;
		} else if (nUIStatus == 1) {
			nTempGoods[ItemNum][4] = (byte) JuanZhouValue;
			for (int i = 0; i < game.player.nGoods.size(); i++) {
				if (ItemNum == i) {
					C_Temp = (byte[]) game.player.nGoods.elementAt(i);
					C_Temp[4] = (byte) JuanZhouValue;
				}
			}
		}
		deleteItem(nTempGoods[game.player.JuanZhou[nGoodsSelY][2]][0], nTempGoods[game.player.JuanZhou[nGoodsSelY][2]][3], -1, nTempGoods[game.player.JuanZhou[nGoodsSelY][2]][1]);
		getSetTempGoods(2);
	}

	/**
	 * For an equipped slot, the old gem's stats are removed, the socket is written, and the new
	 * gem's stats are added with the same field mapping as changeItem. A grid item only has its
	 * socket written in nTempGoods and nGoods, with no stat change. Either way one gem is then
	 * consumed through its stored BaoShi position.
	 */
	public void setBaoShi(int ItemNum, int BaoShiValue) {
		
		byte[] C_Temp;
		if (nUIStatus == 0) {
			if (game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] > 0) {
				for (int j = 0; j < 4; j++) {
					byte nSave2 = (byte) game.disp.vecGetSetData(
							game.disp.nFurnishmentData, game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] + game.player.nGoodsOffset2 + 6 - 1, j + 3, 0, null, false);
					if (nSave2 != 0) {
						if (j < 3) {
							game.player.nShortData[j + 7] -= nSave2;
							if (j == 2) {
								game.player.nShortData[5] -= nSave2 * 3;
							}
						} else {
							game.player.nEspecial[0] -= nSave2;
						}
					}
				}
			}
			

			game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] = (byte) BaoShiValue;		
			
						
			for (int j = 0; j < 4; j++) {
				byte nSave2 = (byte) game.disp.vecGetSetData(
						game.disp.nFurnishmentData, game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] + game.player.nGoodsOffset2 + 6 - 1, j + 3, 0, null, false);
				if (nSave2 != 0) {
					if (j < 3) {
						game.player.nShortData[j + 7] += nSave2;
						if (j == 2) {
							game.player.nShortData[5] += nSave2 * 3;
						}
					} else {
						game.player.nEspecial[0] += nSave2;
					}
				}
			}

		} else if (nUIStatus == 1) {
			nTempGoods[ItemNum][nGoodsSelX + 5] = (byte) BaoShiValue;
			for (int i = 0; i < game.player.nGoods.size(); i++) {
				if (ItemNum == i) {
					C_Temp = (byte[]) game.player.nGoods.elementAt(i);
					C_Temp[nGoodsSelX + 5] = (byte) BaoShiValue;
				}
			}
		}
		deleteItem(nTempGoods[game.player.BaoShi[nGoodsSelY][2]][0], nTempGoods[game.player.BaoShi[nGoodsSelY][2]][3], -1, nTempGoods[game.player.BaoShi[nGoodsSelY][2]][1]);
		getSetTempGoods(2);
	}
}
