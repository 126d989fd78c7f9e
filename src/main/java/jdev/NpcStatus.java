/*
 * Shows the player's status sheet and lets the player spend status points on three stats. drawUI
 * reads player data and lays out every panel from numbered frames of the disp.uiSTStatus layout.
 * doKey turns touches into key codes, moves the selection (nGoodsSelY) over the three raisable
 * stats and applies point spending. The two methods share nGoodsSelY and game.bUpdate: doKey sets
 * bit 1 of bUpdate to ask for a redraw, and drawUI clears it after painting.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class NpcStatus extends GameUI {

//********************** 构造函数&&析构函数部分 ********************************************************************

    public NpcStatus(Games g) {
        super(g);
        disp = g.disp;
    }

//********************** 循环函数部分 *******************************************************************************

   //绘制处理函数
    @Override
    void drawUI(Graphics g, int ns) {
        drawRole(g, nDrawClass, 0);
        // Values are drawn 5 px below a row's top (offy) and label icons 3 px below it (offy2), so
        // text and icon sit on one baseline.
        int offy = 5;
        int offy2 = 3;
        // Panel corners come from frames of the uiSTStatus layout centred on the screen. Frame 2
        // is the outer panel's top-left and frame 3 its bottom, and the width mirrors the left
        // margin: tpx 20 on a 240-wide screen gives a 200-wide panel.
        short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 2);
        short tpx = np[0], tpy = np[1];

        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 3);
        disp.drawFrame(g, tpx, tpy, CatDisp.decWidth - tpx * 2, np[1] - tpy, 0xFFE9BD, 0x10, 0x10, 0, 5, 3);

        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 4);
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 5);
        disp.drawFrame(g, tpx, tpy, CatDisp.decWidth - tpx * 2, np[1] - tpy, 0xFFE9BD, 0x10, 0x10, 0, 5, 3);
//等级
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 6);
        disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + offy2, 0x10, 0, null);
        // The level value starts 32 px right of its label icon, the same offset the other
        // single-value rows use.
        drawAttribute(g, np[0] + 5 + 30 + 2, np[1] + offy, "" + game.player.nByteData[5]);
//称谓
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 7);
        disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + offy2, 0x10, 1, null);

        boolean haveTitle = false;
        // All 8 title slots are scanned, and every slot flagged 1 is drawn at one spot, so a later
        // one covers an earlier one. On the last pass, if no slot was flagged, placeholder icon 8
        // is drawn instead.
        for (int i = 0; i < 8; i++) {
            if (game.nTitle[i][1] == 1) {
                disp.drawUI(g, disp.uiSTRole, np[0] + 5 + 43, np[1] + 10, 10, i, null);
                haveTitle = true;
            }
            if (i == 7 && !haveTitle) {
                disp.drawUI(g, disp.uiSTRole, np[0] + 5 + 43, np[1] + 10, 10, 8, null);

            }
        }
//生命
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 8);
        disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + offy2, 0x10, 2, null);

        // Current life is clamped to its maximum before it is shown. The clamp writes back into
        // player data, so opening this screen also corrects an overflowed value.
        if (game.player.nShortData[3] > game.player.nShortData[5]) {
            game.player.nShortData[3] = game.player.nShortData[5];
        }
        drawAttribute(g, np[0] + 5 + 30 + 2, np[1] + offy, game.player.nShortData[3] + "/" + game.player.nShortData[5]);
//魔力
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 9);
        disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + offy2, 0x10, 3, null);
        // The shown magic cap is 100 or 200 depending on nSMSEver[0]; only the text changes, and
        // nShortData[20] itself is not clamped.
        if (game.disp.nSMSEver[0] == 0) {
            drawAttribute(g, np[0] + 5 + 30 + 2, np[1] + offy, game.player.nShortData[20] + "/100");

        } else {
            drawAttribute(g, np[0] + 5 + 30 + 2, np[1] + offy, game.player.nShortData[20] + "/200");
        }
//攻击力
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 10);
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 11);
        disp.drawFrame(g, tpx, tpy, np[0] - tpx, np[1] - tpy, 0xFCF9F0, 0x10, 0x10, 0, 5, 2);
        disp.drawUI(g, disp.uiSTRole, tpx + 5, tpy + offy2, 0x10, 4, null);

        // The display is capped at 255, the same limit doKey uses when raising the stat. The "+"
        // marker appears only while points remain and the stat can still grow.
        drawAttribute(g, tpx + 5 + 32, tpy + offy, "" + Math.min(game.player.nShortData[7], 255));
        if (game.player.nStatusPoint > 0 && game.player.nShortData[7] < 255) {
            disp.drawUI(g, disp.uiSTRole, tpx + 5 + 50, tpy + offy, 6, 12, null);
        }
//防御力
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 12);
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 13);
        disp.drawFrame(g, tpx, tpy, np[0] - tpx, np[1] - tpy, 0xFCF9F0, 0x10, 0x10, 0, 5, 2);
        disp.drawUI(g, disp.uiSTRole, tpx + 5, tpy + offy2, 0x10, 5, null);
        drawAttribute(g, tpx + 5 + 32, tpy + offy, "" + Math.min(game.player.nShortData[8], 255));
        if (game.player.nStatusPoint > 0 && game.player.nShortData[8] < 255) {
            disp.drawUI(g, disp.uiSTRole, tpx + 5 + 50, tpy + offy, 6, 12, null);
        }

//魔御力

        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 14);
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 15);
        disp.drawFrame(g, tpx, tpy, np[0] - tpx, np[1] - tpy, 0xFCF9F0, 0x10, 0x10, 0, 5, 2);
        disp.drawUI(g, disp.uiSTRole, tpx + 5, tpy + offy2, 0x10, 6, null);
        drawAttribute(g, tpx + 5 + 32, tpy + offy, "" + Math.min(game.player.nShortData[9], 255));
        if (game.player.nStatusPoint > 0 && game.player.nShortData[9] < 255) {
            disp.drawUI(g, disp.uiSTRole, tpx + 5 + 50, tpy + offy, 6, 12, null);
        }
//剩余属性点数
        disp.drawUI(g, disp.uiSTRole, tpx + 5, np[1] + offy2, 0x10, 7, null);
        drawAttribute(g, tpx + 5 + 32 + 10, np[1] + offy, "" + game.player.nStatusPoint);

//命中率
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 16);
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 17);
        disp.drawFrame(g, tpx, tpy, np[0] - tpx, np[1] - tpy, 0xFCF9F0, 0x10, 0x10, 0, 5, 2);
        disp.drawUI(g, disp.uiSTRole, tpx + 5, tpy + offy2, 0x10, 8, null);
        // Hit is nShortData[21] plus half the attack stat, using integer division: 10 + 25/2 = 22.
        drawAttribute(g, tpx + 5 + 32, tpy + offy, "" + (game.player.nShortData[21] + game.player.nShortData[7] / 2));
//闪避率
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 18);
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 19);
        disp.drawFrame(g, tpx, tpy, np[0] - tpx, np[1] - tpy, 0xFCF9F0, 0x10, 0x10, 0, 5, 2);
        disp.drawUI(g, disp.uiSTRole, tpx + 5, tpy + offy2, 0x10, 9, null);
        // Evasion adds nShortData[12], half of nShortData[8] and all of nShortData[9]: 5 + 15/2 +
        // 4 = 16.
        drawAttribute(g, tpx + 5 + 32, tpy + offy, "" + (game.player.nShortData[12] + game.player.nShortData[8] / 2 + game.player.nShortData[9]));
//暴击率
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 20);
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 21);
        disp.drawFrame(g, tpx, tpy, np[0] - tpx, np[1] - tpy, 0xFCF9F0, 0x10, 0x10, 0, 5, 2);
        disp.drawUI(g, disp.uiSTRole, tpx + 5, tpy + offy2, 0x10, 10, null);
        int ac = 0;
        // The equipment bonus applies only when nFurnishment[0][4] is a positive multiple of 3. A
        // value of 3 gives (1+1)*5 = 10, a value of 6 gives 15, and a value of 4 gives 0.
        if (game.player.nFurnishment[0][4] % 3 == 0 && game.player.nFurnishment[0][4] > 0) {
            ac = (game.player.nFurnishment[0][4] / 3 + 1) * 5;
        }

        drawAttribute(g, tpx + 5 + 32, tpy + offy, "" + (game.player.Critical + (game.player.nShortData[8] / 20) + game.player.nEspecial[0] + ac) + "%");

        //指针光标
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, nGoodsSelY * 2 + 11);
        int pointerX = np[0] - 12;
        int pointerY = np[1] - 12;
        if (pointerX != -1 && pointerY != -1) {
            // ddx cycles through 1, 2, 3 as nGameStatus[0] advances, stepping every 2 ticks, so
            // the cursor bobs diagonally.
            int ddx = (game.nGameStatus[0] / 2) % 3 + 1;
            disp.drawUI(g, disp.uiSTRole, pointerX + ddx, pointerY + ddx, 5, 2, null);
        }
        np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 1);
        drawButton(g, CatDisp.decWidth - np[0], np[1], 3);
        // Clearing bUpdate marks the screen as painted; doKey sets bit 1 again after handling
        // input.
        game.bUpdate =0;


    }
    //属性数字绘制

    void drawAttribute(Graphics g, int px, int py, String nValue) {
        // Every number on this sheet goes through this one call, so they all share one text style.
        game.disp.drawString(g, px, py, nValue, false, null, 6, 5);

    }
//按键处理函数

    void doKey(int nKey, int ns, int nPoint) {
        disp.ClearPointerRect();
        int nc = 0;

        // A non-zero nPoint packs the touch x into the high 16 bits and y into the low 16 bits.
        if (nPoint != 0) {
            int px = nPoint >> 16,
                    py = nPoint & 0x0000FFFF;
            disp.clearPointer();
            // These two rectangles map taps on the on-screen buttons to keys -5 and -7, so touches
            // take the same switch path as key presses.
            disp.setPointerRect(0, 73, 208, 20, 20, -5);
            disp.setPointerRect(1, 227, 208, 20, 20, -7);

            nKey = disp.PointerArea(px, py);

            short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 4);
            // The hit grid is 3 rows of 71x24 cells, starting 9 px below the frame-4 panel top. A
            // hit row becomes the new selection.
            nc = disp.getPointerNum(px, py, 3, 1, CatDisp.decWidth / 2 - 85, np[1] + 9,
                    71, 24, 0, 0);
            if (nc != -1) {
                // 再次点中已选中的属性时视为确认
                if (nc == nGoodsSelY) {
                    nKey = 53;
                }
                nGoodsSelY = (short) nc;
            }


        }
        switch (nKey) {
            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 54:
            case 56:
                // Direction keys and the digit keys '2', '4', '6', '8' move the selection within
                // the 3 stats.
                nGoodsSelY = (byte) CatDisp.runLRUD(nGoodsSelY, 3, nKey, 2);
                disp.clearKey();
                disp.clearPointer();
                break;
            case -7:
                // Key -7 leaves this screen: it sets game status 14, empties game.nother and sets
                // inUI.
                game.getSetStatus(0, 14, true);
                game.nother.removeAllElements();
                game.nother.trimToSize();

                game.inUI = true;
                disp.clearKey();
                disp.clearPointer();
                break;
            case -6:
            case -5:
            case 53:
                // Confirm spends one point on the selected stat only if that stat is below 255; at
                // 255 the point is kept.
                if (game.player.nStatusPoint > 0) {
                    switch (nGoodsSelY) {
                        case 0:
                            if (game.player.nShortData[7] < 255) {
                                game.player.nShortData[7]++;
                                game.player.nStatusPoint--;
                            }
                            break;
                        case 1:
                            if (game.player.nShortData[8] < 255) {
                                game.player.nShortData[8]++;
                                game.player.nStatusPoint--;
                            }
                            break;
                        case 2:
                            if (game.player.nShortData[9] < 255) {
                                game.player.nShortData[9]++;
                                game.player.nStatusPoint--;
                                // Raising nShortData[9] also adds 3 to nShortData[5], the maximum
                                // shown in the life row.
                                game.player.nShortData[5] += 3;
                            }
                            break;
                    }

                }

                disp.clearKey();
                disp.clearPointer();
                break;

        }
        // nDrawClass goes back to 0, and bit 1 of bUpdate requests a repaint on the next frame.
        nDrawClass =0;
        game.bUpdate |=1;
    }
};
