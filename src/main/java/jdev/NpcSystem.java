/*
 * Shows a five-entry system menu whose third entry (index 2) picks the music volume from small,
 * medium, large or off. The constructor derives the row height and visible row count from panel
 * height. drawUI scrolls so the selected entry is the last visible row, and doKey uses the same
 * geometry and scroll base to map touches to entries. doKey hands confirmed entries to
 * disp.doSelect and leaves the menu when that returns true.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class NpcSystem extends GameUI {

    /**
     * Static, so the chosen volume outlives this menu instance. Values 0–2 are the levels and 3
     * means off.
     */
    public static short selectSoundLevel = 0;

//********************** 构造函数&&析构函数部分 ********************************************************************

    public NpcSystem(Games g) {
        super(g);
        disp = g.disp;
        // Sound off maps to 3. With sound on, a soundLevel outside 0–2 leaves the previous value
        // in place.
        if (disp.bSound) {
            if (disp.soundLevel == 0) {
                selectSoundLevel = 0;
            } else if (disp.soundLevel == 1) {
                selectSoundLevel = 1;
            } else if (disp.soundLevel == 2) {
                selectSoundLevel = 2;
            }
        } else {
            selectSoundLevel = 3;
        }
        // Rows are sized so five fit the panel, with at least 26 px each. If nh is 150, rows are
        // 30 px and all 5 show; if nh is 100, rows become 26 px and only 100/26 = 3 show.
        int nh = getHeightOrWidth(nDrawClass, 2, nDrawClass, 3, true) - 8;
        nGoodsTotal = 5;

        nByteDataWH[2] = (byte) (nh / nGoodsTotal);

        if (nByteDataWH[2] < 26) {
            nByteDataWH[2] = 26;
        }
        nByteDataWH[1] = (byte) (nh / nByteDataWH[2]);
        if (nByteDataWH[1] > nGoodsTotal) {
            nByteDataWH[1] = (byte) nGoodsTotal;
        }
    }

//********************** 循环函数部分 *******************************************************************************

    boolean cp = false;

    //绘制处理函数
    @Override
    void drawUI(Graphics g, int ns) {

        drawRole(g, nDrawClass, 0);

        short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 2);
        short tpx = np[0], tpy = np[1];

        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 3);
        disp.drawFrame(g, tpx, tpy, CatDisp.decWidth - tpx * 2, np[1] - tpy, 0xFFE9BD, 0x10, 0x10, 0, 5, 3);

        //游戏界面描绘
        int nRow = nByteDataWH[1];

        int pointerX = -1, pointerY = -1;
        int nLine = nRow;
        if (nLine > nRow) {
            nLine = nRow;
        }


        // The scroll base keeps the selected entry on the last visible row: with 3 visible rows
        // and entry 4 selected, entries 2, 3 and 4 are drawn.
        int iBase = nGoodsSelY - nLine + 1;
        if (iBase < 0) {
            iBase = 0;
        }

        int by = tpy + 8;
        int dh = nByteDataWH[2];
        for (int i = 0; i < nLine; i++) {

            int id = (i + iBase) % nGoodsTotal;
            disp.drawFrame(g, CatDisp.decWidth / 2 - 70, by, 140, 24, 0xFCF9F0, 0x10, 0x10, 0, 5, 2);

            // 第三项为音量设置
            if (id == 2) {
                // Any selectSoundLevel other than 0, 1 or 2 is drawn as "off".
                if (selectSoundLevel == 0) {
                    CatDisp.drawDString("音乐    小", CatDisp.decWidth / 2 - disp.font.stringWidth("音乐    小") / 2, by + 3, g, 0x5A362C, 0xD09568, 20);
                } else if (selectSoundLevel == 1) {
                    CatDisp.drawDString("音乐    中", CatDisp.decWidth / 2 - disp.font.stringWidth("音乐    中") / 2, by + 3, g, 0x5A362C, 0xD09568, 20);
                } else if (selectSoundLevel == 2) {
                    CatDisp.drawDString("音乐    大", CatDisp.decWidth / 2 - disp.font.stringWidth("音乐    大") / 2, by + 3, g, 0x5A362C, 0xD09568, 20);
                } else {
                    CatDisp.drawDString("音乐    关", CatDisp.decWidth / 2 - disp.font.stringWidth("音乐    关") / 2, by + 3, g, 0x5A362C, 0xD09568, 20);
                }
                // The two arrow icons sit 10 px either side of a point half the width of "音乐关"
                // right of centre.
                disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 + disp.font.stringWidth("音乐关") / 2 - 10, by + 13, 4, 0, null);
                disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 + disp.font.stringWidth("音乐关") / 2 + 10, by + 13, 4, 1, null);

            } else {
                // The other labels are the newline-separated lines of strGameData[1], indexed by
                // entry number, so that string needs at least five lines.
                String word = CatDisp.splitString(disp.strGameData[1], '\n')[id];
                CatDisp.drawDString(word, CatDisp.decWidth / 2 - disp.font.stringWidth(word) / 2, by + 3, g, 0x5A362C, 0xD09568, 20);

            }
            // The cursor is placed at the right end of the selected row.
            if (id == nGoodsSelY) {
                pointerX = CatDisp.decWidth / 2 + 30 + 10;
                pointerY = by + 10 + 2;
            }


            by += dh;
        }
        //指针光标
        if (pointerX != -1 && pointerY != -1) {
            int ddx = (game.nGameStatus[0] / 2) % 3 + 1;
            disp.drawUI(g, disp.uiSTRole, pointerX + ddx, pointerY + ddx, 5, 2, null);
        }


        // The scroll arrows show only when entries are hidden above or below. np still holds frame
        // 3 here, so the down arrow sits on the panel's bottom edge.
        if (iBase > 0) {
            //draw arrow
            disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 4, tpy, 1, 6, null);

        }
        if (iBase + nLine < nGoodsTotal) {
            //draw arrow
            disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 4, np[1], 1, 5, null);

        }


        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 1);
        drawButton(g, CatDisp.decWidth - np[0], np[1], 0x03);

        // Marks the menu as painted; doKey sets bit 1 to request the next repaint.
        game.bUpdate=0;


    }
//按键处理函数

    void doKey(int nKey, int ns, int nPoint) {

        disp.clearPointer();
        disp.ClearPointerRect();


        if (nPoint != 0) {
            int px = nPoint >> 16,
                    py = nPoint & 0x0000FFFF;


            disp.setPointerRect(0, 73, 208, 20, 20, -5);
            disp.setPointerRect(1, 227, 208, 20, 20, -7);

            nKey = disp.PointerArea(px, py);
            short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 2);
            // Touch rows use the same row count and height that the constructor computed for
            // drawing, and the same scroll base as drawUI.
            int nc = disp.getPointerNum(px, py, nByteDataWH[1], 1, CatDisp.decWidth / 2 - 76, np[1] + 4,
                    152, nByteDataWH[2], 0, 0);
            if (nc != -1) {
                // The row index is shifted by the same scroll base drawUI uses, so a tap on the
                // first visible row of a list scrolled by 2 selects entry 2.
                int iBase = nGoodsSelY - nByteDataWH[1] + 1;
                if (iBase > 0) {
                    nc += iBase;
                }
                // 再次点中已选中的项时视为确认
                if (nc == nGoodsSelY) {
                    nKey = 53;
                }
                nGoodsSelY = (short) nc;


            }
        }

        // 音量项的左右箭头触控区域
        if (nGoodsSelY == 2) {
            int px = nPoint >> 16,
                    py = nPoint & 0x0000FFFF;

            disp.getPointer(0);

            // While the volume entry is selected, taps on its left and right arrows map to keys -3
            // and -4. A non-zero hit replaces nKey so the key switch steps the volume.
            disp.setPointerRect(2, 153, 125, 15, 13, -3);
            disp.setPointerRect(3, 184, 127, 15, 13, -4);
            if (disp.PointerArea(px, py) != 0) {
                nKey = disp.PointerArea(px, py);
            }

        }




        switch (nKey) {

            case -7:
                game.getSetStatus(0, 14, true);
                game.nother.removeAllElements();
                game.nother.trimToSize();

                game.inUI = true;
                disp.clearKey();

                break;

            case -6:
            case -5:
            case 53:
                disp.clearKey();

                // When doSelect returns true the menu closes and the method returns at once,
                // skipping the redraw flags below.
                if (disp.doSelect(nGoodsSelY, 0)) {
                    ExitGameUI();
                    return;
                }
                disp.clearKey();

                break;

            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 54:
            case 56:
                // The selection moves within 5 entries. If it lands on entry 2, the same key also
                // steps selectSoundLevel through its 4 values.
                nGoodsSelY = (byte) CatDisp.runLRUD(nGoodsSelY, 5, nKey, 6);

                if (nGoodsSelY == 2) {
                    selectSoundLevel = (byte) CatDisp.runLRUD(selectSoundLevel, 4, nKey, 5);

                }

                disp.clearKey();

                break;
        }

        // nDrawClass is set to 6 and bit 1 of bUpdate requests a repaint.
        nDrawClass = 6;
        game.bUpdate |= 0x01;


    }
};
