/*
 * Runs packed 32-bit script words that drive map events, dialog, rewards and camera sequences, and
 * a per-object combat AI that moves objects around the player. trigger scans an int array whose
 * top nibble names the event and filters each word by a group value against the current status. It
 * then dispatches on a 4-bit command, and may call itself with the yes, no or select codes to run
 * follow-up words from the same array. triggerSystem chooses the map or global script and its
 * status before calling trigger, and Transport fires the leave words before loading another map.
 * The AI starts at aiMove, which keeps a mode in byte 29 of each object and hands off to
 * AttackMode, attacking, ExeAttackMode, moving, RestartAI and the path helpers, all sharing target
 * tiles in bytes 27 and 28 and an attack cooldown in byte 38.
 */
package jdev;

import java.util.Vector;

/**
 * Apart from the Rms field, the class keeps no state of its own, so every method works directly on
 * game, disp, the player and the XObj passed in.
 */
public class GameShare {

    /**
     * trigger matches TRI_ codes against bits 28 to 31 of each script word. Within this class
     * TRI_ASKYES, TRI_ASKNO and TRI_SELECT are raised only by trigger itself, to run the follow-up
     * words for an answer or a menu choice.
     */
    static final byte TRI_LOAD = 0x00;
    static final byte TRI_CREATE = 0x01;
    static final byte TRI_DEATH = 0x02;
    static final byte TRI_LEAVE = 0x03;
    static final byte TRI_ON = 0x04;
    static final byte TRI_NEAR = 0x05;
    static final byte TRI_ATTACK = 0x06;
    static final byte TRI_CMD = 0x07;
    static final byte TRI_TIMER = 0x08;
    /**
     * trigger compares against a nibble from 0 to 15, so passing this
     * code matches no entry.
     */
    static final byte TRI_NONE = -1;
    static final byte TRI_ASKYES = 0x09;
    static final byte TRI_SELECT = 0x0B;
    static final byte TRI_ASKNO = 0x0A;
    static final byte TRI_FAR = 0x0C;
    /**
     * trigger reads CMD_ codes from bits 20 to 23 of a matching word; the low 20 bits carry that
     * command's own arguments, unpacked separately in each case of trigger.
     */
    static final byte CMD_INFO = 0x00;
    static final byte CMD_GOMAP = 0x01;
    static final byte CMD_TIMER = 0x02;
    static final byte CMD_SET_GROUP = 0x03;
    static final byte CMD_SET_MARKET = 0x04;
    static final byte CMD_SET_LEVEL = 0x05;
    static final byte CMD_SET_OBJS = 0x06;
    static final byte CMD_SET_ATTR = 0x07;
    static final byte CMD_DESTORY = 0x08;
    static final byte CMD_EVENT_ACT = 0x09;
    static final byte CMD_SET_TASK = 0x0A;
    static final byte CMD_ASK = 0x0B;
    static final byte CMD_SELECT = 0x0C;
    static final byte CMD_SET_POS = 0x0D;
    static final byte CMD_SET_DATA = 0x0E;
    /**
     * disp is copied from the game once in the constructor, so it keeps the display object that g
     * held at that moment.
     */
    protected Games game;
    protected CatDisp disp;
    /**
     * Within this class Rms is created just before a saveSetting call and set back to null right
     * after it, so it holds no object between calls.
     */
    protected RMSMg Rms;

    /**
     * g.disp must already be set when this runs, or disp stays null for the life of this object.
     */
    public GameShare(Games g) {
        this.game = g;
        this.disp = g.disp;
    }

    /**
     * Runs, in array order, every word in codes whose top nibble equals nCode, and returns true
     * only when a TRI_ON word matched or a map change ran; other matches execute their command but
     * leave the result false. A null array or a status of 7 runs nothing. The answer and menu
     * commands call this again with the same array, so their follow-up words can sit anywhere in
     * it. strInfo supplies text for dialog, questions, menus and routes by index; obj is the
     * object the commands act on, and triggerSystem passes null.
     */
    boolean trigger(int[] codes, int nCode, int nStatus, int nParentStatus, String[] strInfo, XObj obj) {
        if (codes == null || nStatus == 7) {
            return false;
        } else {
            boolean bHit = false;
            for (int i = 0; i < codes.length; i++) {
                // Example: 0x41000000 has trigger 4 (TRI_ON), group 1, no parent bit and command 0
                // (CMD_INFO), so it runs only while nStatus is 1. Words with a trigger of 8 or
                // more are negative ints and sign-extend under >>, so the 0x0F mask keeps the
                // comparison correct.
                if (((codes[i] >> 28) & 0x0F) == nCode) {
                    // The group mask spans bits 24 to 27 and so includes the parent flag read
                    // below: a word with the parent bit set has a group from 8 to 15, and that
                    // whole value is compared with nParentStatus. A group of 0 lets the word run
                    // in any status.
                    int nGroup = (codes[i] >> 24) & 0x0F;
                    if (nGroup != 0) {
                        boolean bParent = ((codes[i] >> 27) & 1) != 0;
                        if (!bParent ? nGroup != nStatus : nGroup != nParentStatus) {
                            continue;
                        }
                    }
                    // A TRI_ON match first halts the player, but only when no path is queued and
                    // the player's byte 10 is not 2. With FlyCrossMap set it also plays action 11
                    // and locks the player through stop and cango. Either way pending keys are
                    // cleared and the result becomes true.
                    if (nCode == TRI_ON) {
                        if (this.game.player.npcPath.size() == 0) {
                            if (this.game.player.nByteData[10] != 2) {
                                if (GamesData.FlyCrossMap) {
                                    this.game.player.setAction(this.game.player.nByteData[9], this.game.player.nByteData[11], 11);
                                    this.game.player.stop = true;
                                    this.game.player.cango = false;
                                } else {
                                    this.game.player.setAction(this.game.player.nByteData[9], this.game.player.nByteData[11], 0);
                                }
                            }
                        }
                        this.disp.clearKey();
                        bHit = true;
                    }
                    switch ((codes[i] >> 20) & 0x0F) {
                        case CMD_INFO: {
                            // Bits 14 to 19 pick the text in strInfo and bits 10 to 13 the dialog
                            // style; the text is split on newlines and each line becomes its own
                            // dialog box.
                            int wordId = (codes[i] >> 14) & 0x3F;
                            int WordType = (codes[i] >> 10) & 0x0F;
                            int iArg1 = (codes[i] >> 4) & 0x3F;
                            int iArg2 = codes[i] & 0x0F;
                            String[] strMsg = CatDisp.splitString(strInfo[wordId], '\n');
                            // Styles 1, 2 and 6 parse the speaker markup below; style 3 shows each
                            // line plainly with alert style 4; any other style shows nothing,
                            // though freeDialog still runs after the switch.
                            switch (WordType) {
                                default:
                                    break;
                                case 1:
                                case 2:
                                case 6:
                                    // Only lines beginning with '@' or '^' are shown, and every
                                    // line must hold at least one character because charAt(0) is
                                    // read. For style 1 the loop stops once game.jumpDialog is
                                    // true; the flag is cleared after the loop for styles 1, 2 and
                                    // 6.
                                    for (int j = 0; j < strMsg.length && (!this.game.jumpDialog || WordType != 0x01); j++) {
                                        short[] idMsg = null;
                                        char c = strMsg[j].charAt(0);
                                        if (c == '@' || c == '^') {
                                            strMsg[j] = strMsg[j].substring(1);
                                            // '@' carries a two-digit head id and a one-digit face
                                            // before the rest: '@031Guard:Halt' gives head 3, face
                                            // 1, speaker 'Guard' and text 'Halt'.
                                            if (c == '@') {
                                                int NpcID = Integer.parseInt(strMsg[j].substring(0, 2));
                                                strMsg[j] = strMsg[j].substring(2);
                                                int nTempFace = Integer.parseInt(strMsg[j].substring(0, 1));
                                                Dialog.getInstance(this.game).imgHeadType = (byte) NpcID;
                                                strMsg[j] = strMsg[j].substring(1);
                                                // A face above 0 takes its picture data from entry
                                                // face - 1 of nObjPos for the item object whose
                                                // speed field, bits 4 to 9, equals 51; if no item
                                                // matches, the first object in nObjItem[1] is used
                                                // because nFaceID starts at 0.
                                                if (nTempFace > 0) {
                                                    int nFaceID = 0;
                                                    int ik = 0;
                                                    while (ik < this.game.nObjItem[1].length) {
                                                        int idObj = this.game.nObjItem[1][ik];
                                                        int nSpeed = this.disp.nObjSpeed[idObj];
                                                        if (((nSpeed >> 4) & 0x3F) == 51) {
                                                            nFaceID = ik;
                                                            break;
                                                        }
                                                        ik++;
                                                    }
                                                    idMsg = this.disp.nObjPos[this.game.nObjItem[1][nFaceID]][nTempFace - 1];
                                                }
                                            }
                                            // '$' pans the camera before the box opens. The next
                                            // two characters are read as a number, falling back to
                                            // one character when the pair does not parse, so
                                            // '$1Bob:Hi' yields 1 and '$12Bob:Hi' yields 12.
                                            if (strMsg[j].charAt(0) == '$') {
                                                strMsg[j] = strMsg[j].substring(1);
                                                byte nwho = -1;
                                                String nw = strMsg[j].substring(0, 2);
                                                try {
                                                    nwho = (byte) Integer.parseInt(nw);
                                                    strMsg[j] = strMsg[j].substring(2);
                                                } catch (Exception e) {
                                                    nwho = (byte) Integer.parseInt(strMsg[j].substring(0, 1));
                                                    strMsg[j] = strMsg[j].substring(1);
                                                }
                                                // Value 1 pans to the player; any other non-zero
                                                // value pans to the first NPC whose byte 13 equals
                                                // it, the byte that CMD_SET_LEVEL writes; 0 matches
                                                // no NPC and leaves the camera alone.
                                                if (nwho == 1) {
                                                    runMoveScreen(this.game.nTurn, this.game.nTurnY, this.game.player.nShortData[0], this.game.player.nShortData[1], 8);
                                                } else {
                                                    adjustViewApproachNpc:
                                                    for (int k = 0; k < this.game.npcs.size(); k++) {
                                                        XObj oSel = (XObj) this.game.npcs.elementAt(k);
                                                        if (nwho != 0 && oSel.nByteData[13] == nwho) {
                                                            runMoveScreen(this.game.nTurn, this.game.nTurnY, oSel.nShortData[0], oSel.nShortData[1], 8);
                                                            break adjustViewApproachNpc;
                                                        }
                                                    }
                                                }
                                            }
                                            // Text before the first ':' becomes the speaker name
                                            // on the Dialog instance; a line without a colon
                                            // leaves nName unchanged here.
                                            for (int k = 0; k < strMsg[j].length(); k++) {
                                                char ch = strMsg[j].charAt(k);
                                                if (ch == ':') {
                                                    Dialog.getInstance(this.game).nName = strMsg[j].substring(0, k);
                                                    strMsg[j] = strMsg[j].substring(k + 1);
                                                    break;
                                                }
                                            }
                                            this.game.isDialog = true;
                                            Dialog.getInstance(this.game).alert(strMsg[j], idMsg, WordType);
                                        }
                                    }
                                    this.game.jumpDialog = false;
                                    break;
                                case 3:
                                    for (int j = 0; j < strMsg.length; j++) {
                                        Dialog.getInstance(this.game).alert(strMsg[j], null, 4);
                                    }
                            }
                            // freeDialog runs after every CMD_INFO word, whatever its style.
                            Dialog.getInstance(this.game).freeDialog();
                            break;
                        }
                        case CMD_GOMAP: {
                            // Map in bits 14 to 19, target tile x in 8 to 13, y in 2 to 7 and
                            // facing in 0 to 1. Returning right after the move stops the scan, so
                            // words after a map change never run in this call.
                            int iMap = (codes[i] >> 14) & 0x3F;
                            int iPosX = (codes[i] >> 8) & 0x3F;
                            int iPosY = (codes[i] >> 2) & 0x3F;
                            int iDir = codes[i] & 3;
                            this.Transport(iMap, iPosX, iPosY, iDir);
                            return true;
                        }
                        case CMD_TIMER: {
                            // The low 20 bits are the timer value; storing it in a short keeps
                            // only 16 bits, so 70000 becomes 4464.
                            int nTimer = codes[i] & 0xFFFFF;
                            if (obj != null) {
                                obj.nShortData[2] = (short) nTimer;
                            } else if (this.game.nItemInfo != null && codes == this.game.nItemInfo[0]) {
                                this.game.getSetStatus(5, nTimer, true);
                            } else {
                                this.game.getSetStatus(4, nTimer, true);
                            }
                            break;
                        }
                        case CMD_SET_GROUP: {
                            // Map index in bits 12 to 19, object in 4 to 11 and new status in 0 to
                            // 3, passed to getSetNPCStatus in write mode.
                            int iMap = (codes[i] >> 12) & 0xFF;
                            int iObj = (codes[i] >> 4) & 0xFF;
                            int iStu = codes[i] & 0x0F;
                            this.game.getSetNPCStatus(iMap, iObj, iStu, true);
                            break;
                        }
                        case CMD_SET_MARKET: {
                            // Sub-command in bits 17 to 19, a 5-bit value in 12 to 16 and two
                            // 6-bit values in 6 to 11 and 0 to 5; each sub-command below reads
                            // only some of these fields.
                            int ID = (codes[i] >> 17) & 0x07;
                            int LoadData = (codes[i] >> 12) & 0x1F;
                            int PosX = (codes[i] >> 6) & 0x3F;
                            int PosY = codes[i] & 0x3F;
                            switch (ID) {
                                case 0:
                                    // Sub-command 0 gives obj, which must not be null, a route:
                                    // each line of the chosen text becomes one byte, later read in
                                    // x, y pairs, and byte 29 becomes 1 so aiMove treats obj as a
                                    // route walker. Text '3\n4\n10\n4' gives waypoints (3,4) and
                                    // (10,4).
                                    String[] strMsgData = CatDisp.splitString(strInfo[LoadData], '\n');
                                    obj.nAutoMove = new byte[strMsgData.length];
                                    for (int j = 0; j < obj.nAutoMove.length; j++) {
                                        obj.nAutoMove[j] = (byte) Integer.parseInt(strMsgData[j]);
                                    }
                                    obj.nByteData[29] = 1;
                                    break;
                                case 1:
                                    // Sub-command 1 opens the shop state with the shop kind from
                                    // PosX and the sale area from the 5-bit field, empties
                                    // game.nother and sets disp.nSaveStatus to 4.
                                    this.game.getSetStatus(0, Games.GS_NPCSHOPPING, true);
                                    this.game.shoppingType = (byte) PosX;
                                    this.game.nSaleArea = (byte) LoadData;
                                    this.game.nother.removeAllElements();
                                    this.game.nother.trimToSize();
                                    this.disp.nSaveStatus = 4;
                                    break;
                                case 2:
                                    // Sub-command 2 turns GrayScreen on only for a value of 1;
                                    // every other value turns it off.
                                    if (LoadData == 1) {
                                        this.disp.GrayScreen = true;
                                    } else {
                                        this.disp.GrayScreen = false;
                                    }
                                    break;
                                case 3:
                                    // Sub-command 3 shows a fixed message while nSMSEver[4] is 0.
                                    // The || means Fin_SMSSend is attempted only while that flag
                                    // is still 0. Once it is 1 the flag is saved with the settings
                                    // and the TRI_ASKYES words run, so a later visit skips both
                                    // the message and the send.
                                    if (this.disp.nSMSEver[4] == 0) {
                                        Dialog.getInstance(this.game).alert("\u5b9d\u7bb1\u5df2\u9501", null, 2);
                                    }
                                    if (this.disp.nSMSEver[4] == 1 || this.game.Fin_SMSSend(13, " IF14", 2, 9)) {
                                        this.disp.nSMSEver[4] = 1;
                                        this.Rms = new RMSMg(this.game);
                                        this.Rms.saveSetting();
                                        this.Rms = null;
                                        this.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                    }
                                    break;
                                case 4:
                                    if (LoadData == 0) {
                                        // Value 0 needs a level (byte 5) under 99, a send count in
                                        // slot 7 under 2 and a successful Fin_SMSSend; the send is
                                        // tried only when the first two pass, and the message
                                        // appears only at exactly level 99.
                                        if (this.game.player.nByteData[5] >= 99 || this.disp.nSMSSendNum[7] >= 2 || !this.game.Fin_SMSSend(7, " IF8", 2, 7)) {
                                            if (this.game.player.nByteData[5] == 99) {
                                                Dialog.getInstance(this.game).alert("\u7b49\u7ea7\u5df2\u7ecf\u6700\u9ad8", null, 2);
                                            }
                                            break;
                                        }
                                        // On success the send count resets and addExp runs
                                        // NCiFang(2, nSMSEver[2]) times, each time with
                                        // nLevelExp[1] - nLevelExp[0] read afresh after the
                                        // previous grant; nSMSEver[2] then goes up by one and the
                                        // settings are saved.
                                        this.disp.nSMSSendNum[7] = 0;
                                        int j = 0;
                                        while (j < NpcSMS.NCiFang(2, this.disp.nSMSEver[2])) {
                                            this.game.player.addExp(this.game.player.nLevelExp[1] - this.game.player.nLevelExp[0], true);
                                            j++;
                                        }
                                        this.disp.nSMSEver[2]++;
                                        this.Rms = new RMSMg(this.game);
                                        this.Rms.saveSetting();
                                        this.Rms = null;
                                    } else if (LoadData == 1) {
                                        // Value 1 only reports nSMSEver[6], running the TRI_ASKYES
                                        // words when it is set and the TRI_ASKNO words when it is
                                        // 0.
                                        if (this.disp.nSMSEver[6] > 0) {
                                            this.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                        } else {
                                            this.trigger(codes, TRI_ASKNO, nStatus, nParentStatus, strInfo, obj);
                                        }
                                    } else if (LoadData == 2) {
                                        // Values 2, 3 and 4 each succeed only while nSMSEver[6] is
                                        // 0 and their own send count, in slots 3, 4 and 5, is
                                        // under 2, 3 and 4. Success sets that flag, so once one of
                                        // them completes the other two are refused while the flag
                                        // stays set.
                                        if (this.disp.nSMSEver[6] == 0 && this.disp.nSMSSendNum[3] < 2 && this.game.Fin_SMSSend(6, " IF7", 2, 3)) {
                                            this.disp.nSMSEver[6] = 1;
                                            this.Rms = new RMSMg(this.game);
                                            this.Rms.saveSetting();
                                            this.Rms = null;
                                            this.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                        }
                                    } else if (LoadData == 3) {
                                        if (this.disp.nSMSEver[6] == 0 && this.disp.nSMSSendNum[4] < 3 && this.game.Fin_SMSSend(17, " IF18", 3, 4)) {
                                            this.disp.nSMSEver[6] = 1;
                                            // Money rises by 10000 and is then capped at 999999,
                                            // after CheckTitleLevel has run. Two of item 127, kind
                                            // 6, go to the bag; if addObj refuses them they are
                                            // dropped beside the player the same way CMD_SET_OBJS
                                            // drops items.
                                            this.game.player.nMoney += 10000;
                                            this.game.CheckTitleLevel(3, true);
                                            if (this.game.player.nMoney > 999999) {
                                                this.game.player.nMoney = 999999;
                                            }
                                            if (!this.game.player.addObj(127, 6, 2, true)) {
                                                short[] C_Goods = new short[5];
                                                short[] C_nTempShort = new short[2];
                                                byte total = 0;
                                                int px = this.game.player.nByteData[0] + this.game.gamesData.nGoodsXY[total][0];
                                                int py = this.game.player.nByteData[1] + this.game.gamesData.nGoodsXY[total][1];
                                                C_Goods[0] = 127;
                                                C_Goods[3] = 6;
                                                C_Goods[4] = 2;
                                                this.game.gridToPos(px, py, C_nTempShort);
                                                C_Goods[1] = C_nTempShort[0];
                                                C_Goods[2] = C_nTempShort[1];
                                                this.game.gamesData.downGoods.addElement(C_Goods);
                                            }
                                            this.Rms = new RMSMg(this.game);
                                            this.Rms.saveSetting();
                                            this.Rms = null;
                                            this.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                        }
                                    } else if (LoadData == 4) {
                                        if (this.disp.nSMSEver[6] == 0 && this.disp.nSMSSendNum[5] < 4 && this.game.Fin_SMSSend(18, " IF19", 4, 5)) {
                                            this.disp.nSMSEver[6] = 1;
                                            // Money rises by 15000 under the same cap, nGoodsTotal
                                            // grows by 14 and five item stacks are added through
                                            // addObj, whose results are not checked here.
                                            this.game.player.nMoney += 15000;
                                            this.game.CheckTitleLevel(3, true);
                                            if (this.game.player.nMoney > 999999) {
                                                this.game.player.nMoney = 999999;
                                            }
                                            this.game.player.nGoodsTotal += 14;
                                            this.game.player.addObj(127, 6, 5, true);
                                            this.game.player.addObj(40, 0, 1, true);
                                            this.game.player.addObj(41, 0, 1, true);
                                            this.game.player.addObj(42, 0, 1, true);
                                            this.game.player.addObj(43, 0, 1, true);
                                            this.Rms = new RMSMg(this.game);
                                            this.Rms.saveSetting();
                                            this.Rms = null;
                                            this.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                        }
                                    } else if (LoadData == 6) {
                                        // Values 6, 7 and 8 differ only in which guide flag they
                                        // set on the player; each then returns to the main NPC
                                        // state, empties nother, sets nSaveStatus to 4 and calls
                                        // GetsetGameTimer(true). Value 10 resets TryFlyTime, and
                                        // other values do nothing.
                                        this.game.player.SkillGuide = true;
                                        this.game.getSetStatus(0, Games.GS_NPCMAIN, true);
                                        this.game.nother.removeAllElements();
                                        this.game.nother.trimToSize();
                                        this.disp.nSaveStatus = 4;
                                        this.game.player.GetsetGameTimer(true);
                                    } else if (LoadData == 7) {
                                        this.game.player.TitleGuide = true;
                                        this.game.getSetStatus(0, Games.GS_NPCMAIN, true);
                                        this.game.nother.removeAllElements();
                                        this.game.nother.trimToSize();
                                        this.disp.nSaveStatus = 4;
                                        this.game.player.GetsetGameTimer(true);
                                    } else if (LoadData == 8) {
                                        this.game.player.FMGuide = true;
                                        this.game.getSetStatus(0, Games.GS_NPCMAIN, true);
                                        this.game.nother.removeAllElements();
                                        this.game.nother.trimToSize();
                                        this.disp.nSaveStatus = 4;
                                        this.game.player.GetsetGameTimer(true);
                                    } else if (LoadData == 10) {
                                        this.game.player.TryFlyTime = 0;
                                    }
                                    break;
                                case 5:
                                    // Sub-command 5 pans the camera to tile (PosX, PosY) in
                                    // pixels. bActivity is true only during the pan, and during
                                    // that time aiMove stops any NPC whose tag bit 0 is set.
                                    short[] C_nTempShort = new short[2];
                                    this.game.gridToPos(PosX, PosY, C_nTempShort);
                                    this.game.bActivity = true;
                                    this.runMoveScreen(this.game.nTurn, this.game.nTurnY, C_nTempShort[0], C_nTempShort[1], 8);
                                    this.game.bActivity = false;
                                    break;
                                case 6:
                                    // Value 2 blocks for PosX * 10 frames; each runDynamic call
                                    // sleeps 50 ms, so PosX 3 blocks for 30 frames, at least 1.5
                                    // seconds.
                                    if (LoadData == 2) {
                                        int itm = 0;
                                        while (itm < PosX * 10) {
                                            itm++;
                                            this.runDynamic(true, true);
                                        }
                                    } else if (LoadData == 1) {
                                        // Value 1 switches the bufferMap darkening on from a level
                                        // of 0, and any value other than 1 or 2 switches it off; a
                                        // non-zero PosX makes either one wait for the change to
                                        // finish.
                                        this.game.player.nByteData[21] = this.game.player.nByteData[31];
                                        this.game.player.nDrawUI = true;
                                        this.game.bufferMap.cntBswitch = true;
                                        this.game.bufferMap.cntBlackVaule = 0;
                                        this.game.bufferMap.cntShow = false;
                                        if (PosX != 0) {
                                            // These waits end only when cntBlackVaule or cntShow
                                            // change during the rendered frames; nothing inside
                                            // the loops writes them.
                                            while (this.game.bufferMap.cntBlackVaule < 40 && !this.game.bufferMap.cntShow) {
                                                this.runDynamic(true, true);
                                            }
                                        }
                                    } else {
                                        this.game.player.nDrawUI = false;
                                        this.game.bufferMap.cntBswitch = false;
                                        if (PosX != 0) {
                                            while (this.game.bufferMap.cntBlackVaule > 0) {
                                                this.runDynamic(true, true);
                                            }
                                        }
                                    }
                                    break;
                                case 7:
                                    // Sub-command 7 copies player shorts 5 and 6 into 3 and 4 and
                                    // sets byte 48 to 5, then asks the question in disp string (4,
                                    // 9) and saves the whole game only on a yes.
                                    this.game.player.nShortData[3] = this.game.player.nShortData[5];
                                    this.game.player.nShortData[4] = this.game.player.nShortData[6];
                                    this.game.player.nByteData[48] = 5;
                                    if (Dialog.getInstance(this.game).ask(this.disp.getString(4, 9), 0)) {
                                        this.disp.Rms = new RMSMg(this.game);
                                        this.disp.Rms.Fin_saveLoadGame(true);
                                        this.disp.Rms = null;
                                    }
                            }
                            break;
                        }
                        case CMD_SET_LEVEL: {
                            if (obj != null) {
                                // Needs obj; class in bits 14 to 19 goes into byte 13, the byte
                                // the '$' dialog marker searches, then level and bonus come from
                                // two 6-bit fields, and the 2-bit facing is used for both
                                // directions of the idle action.
                                int nClass = (codes[i] >> 14) & 0x3F;
                                int nLevel = (codes[i] >> 8) & 0x3F;
                                int nAdd = (codes[i] >> 2) & 0x3F;
                                int dir = codes[i] & 3;
                                obj.nByteData[13] = (byte) nClass;
                                obj.setLevel(nLevel, nAdd, 0, false);
                                obj.setAction(dir, dir, 0);
                            }
                            break;
                        }
                        case CMD_SET_OBJS: {
                            int iObj = (codes[i] >> 13) & 0x7F;
                            // Item id in bits 13 to 19, a count stored with an offset of 500 in
                            // bits 3 to 12, and the kind in bits 0 to 2, so a raw count of 510
                            // gives 10 and 490 gives -10, across a range of -500 to 523.
                            int iNum = ((codes[i] >> 3) & 0x3FF) - 500;
                            int iType = codes[i] & 0x07;
                            // For kind 4 the id field is ignored and replaced by ten times the
                            // count, so a count of 3 uses id 30.
                            if (iType == 4) {
                                iObj = iNum * 10;
                            }
                            // When the bag refuses, the item is dropped at the player's tile plus
                            // the first offset in nGoodsXY and stored in downGoods as {id, x, y,
                            // kind, count}, with x and y in pixels from gridToPos.
                            if (!this.game.player.addObj(iObj, iType, iNum, true)) {
                                short[] C_Goods = new short[5];
                                short[] C_nTempShort = new short[2];
                                byte total = 0;
                                int px = this.game.player.nByteData[0] + this.game.gamesData.nGoodsXY[total][0];
                                int py = this.game.player.nByteData[1] + this.game.gamesData.nGoodsXY[total][1];
                                C_Goods[0] = (short) iObj;
                                C_Goods[3] = (short) iType;
                                C_Goods[4] = (short) iNum;
                                this.game.gridToPos(px, py, C_nTempShort);
                                C_Goods[1] = C_nTempShort[0];
                                C_Goods[2] = C_nTempShort[1];
                                this.game.gamesData.downGoods.addElement(C_Goods);
                            }
                            break;
                        }
                        case CMD_SET_ATTR: {
                            int id = (codes[i] >> 14) & 0x3F;
                            // The value is the low 14 bits minus 8000, from -8000 to 8383: raw
                            // 8150 adds 150 and raw 7900 takes away 100. Id 0 feeds experience
                            // through addExp with false, id 1 adds to nSkillValue, and other ids
                            // do nothing.
                            int iNum = (codes[i] & 16383) - 8000;
                            if (id == 0) {
                                this.game.player.addExp(iNum, false);
                            } else if (id == 1) {
                                this.game.player.nSkillValue += iNum;
                            }
                            break;
                        }
                        case CMD_DESTORY: {
                            // Map index in bits 12 to 19, group in 8 to 11 and object in 0 to 7;
                            // nothing happens unless nNPCStatus holds a table for that map.
                            int iCurrent = this.game.getSetStatus(2, 0, false);
                            int iMap = (codes[i] >> 12) & 0xFF;
                            int iObj = codes[i] & 0xFF;
                            int iGroup = (codes[i] >> 8) & 0x0F;
                            // A group above 0 is written into the map's stored status. If that map
                            // is the current one, every NPC whose byte 8 equals the object gets
                            // byte 7 set to -1, and aiMove then skips it.
                            if (this.game.nNPCStatus[iMap] != null) {
                                if (iGroup > 0) {
                                    this.game.nNPCStatus[iMap][iObj] = (byte) iGroup;
                                }
                                if (iMap == iCurrent) {
                                    for (int j = 0; j < this.game.npcs.size(); j++) {
                                        XObj o = (XObj) this.game.npcs.elementAt(j);
                                        if (o.nByteData[8] == iObj) {
                                            o.nByteData[7] = -1;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case CMD_EVENT_ACT: {
                            // Event id in bits 15 to 19, type in 12 to 14 and a tile in 6 to 11
                            // and 0 to 5, passed on to EventTriggerAct.
                            int ID = (codes[i] >> 15) & 0x1F;
                            int Type = (codes[i] >> 12) & 0x07;
                            int PosX = (codes[i] >> 6) & 0x3F;
                            int PosY = codes[i] & 0x3F;
                            this.game.gamesData.EventTriggerAct(ID, Type, (byte) PosX, (byte) PosY);
                            break;
                        }
                        case CMD_SET_TASK: {
                            // Sub-type in bits 16 to 19, task index in 11 to 15, value in 3 to 10
                            // and check kind in 0 to 2; sub-types 2 and 4 answer by running the
                            // TRI_ASKYES or TRI_ASKNO words, and others go to EventTask.
                            int iType = (codes[i] >> 16) & 0x0F;
                            int iTask = (codes[i] >> 11) & 0x1F;
                            int iValue = (codes[i] >> 3) & 0xFF;
                            int icheck = codes[i] & 0x07;
                            switch (iType) {
                                case 2:
                                    if (iValue == 1) {
                                        // Sub-type 2 compares entry 0 of the task with the value;
                                        // asking for 1 also accepts 2, so a task at 2 passes a
                                        // check for 1 but not the reverse.
                                        if (this.game.nGameTask[iTask][0] == iValue || this.game.nGameTask[iTask][0] == 2) {
                                            this.game.gameshare.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                            break;
                                        }
                                        this.trigger(codes, TRI_ASKNO, nStatus, nParentStatus, strInfo, obj);
                                    } else if (this.game.nGameTask[iTask][0] == iValue) {
                                        this.game.gameshare.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                    } else {
                                        this.trigger(codes, TRI_ASKNO, nStatus, nParentStatus, strInfo, obj);
                                    }
                                    break;
                                case 4:
                                    // Sub-type 4 checks the bag through CheckObj when entry 1 of
                                    // the task is 1 or 3, using entry 3 as the count; otherwise it
                                    // passes when progress in entry 4 has reached entry 3.
                                    if (this.game.nGameTask[iTask][1] == 1 || this.game.nGameTask[iTask][1] == 3) {
                                        if (this.game.player.CheckObj(icheck, iValue, this.game.nGameTask[iTask][3])) {
                                            this.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                        } else {
                                            this.trigger(codes, TRI_ASKNO, nStatus, nParentStatus, strInfo, obj);
                                        }
                                    } else if (this.game.nGameTask[iTask][4] >= this.game.nGameTask[iTask][3]) {
                                        this.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                                    } else {
                                        this.trigger(codes, TRI_ASKNO, nStatus, nParentStatus, strInfo, obj);
                                    }
                                    break;
                                default:
                                    this.game.gamesData.EventTask(obj, iType, iTask, iValue, icheck);
                            }
                            break;
                        }
                        case CMD_ASK: {
                            // Text in bits 15 to 19, item kind in 12 to 14, item id in 5 to 11 and
                            // count in 0 to 4.
                            int iStr = (codes[i] >> 15) & 0x1F;
                            int iObjType = (codes[i] >> 12) & 0x07;
                            int iObj = (codes[i] >> 5) & 0x7F;
                            int iNum = codes[i] & 0x1F;
                            // With a count above 0 the question appears only if the player holds
                            // the items; lacking them or answering no both run the TRI_ASKNO
                            // words.
                            if ((iNum <= 0 || this.game.player.CheckObj(iObjType, iObj, iNum)) && Dialog.getInstance(this.game).ask(strInfo[iStr], 0)) {
                                this.trigger(codes, TRI_ASKYES, nStatus, nParentStatus, strInfo, obj);
                            } else {
                                this.trigger(codes, TRI_ASKNO, nStatus, nParentStatus, strInfo, obj);
                            }
                            break;
                        }
                        case CMD_SELECT: {
                            // Text in bits 14 to 19, item id in 8 to 13 and count in 0 to 7; a
                            // count above 0 must first be added to the bag as kind 0, otherwise no
                            // menu is shown.
                            int iStr = (codes[i] >> 14) & 0x3F;
                            int iObj = (codes[i] >> 8) & 0x3F;
                            int iNum = codes[i] & 0xFF;
                            if (iNum <= 0 || this.game.player.addObj(iObj, 0, iNum, true)) {
                                String[] strTemp = CatDisp.splitString(strInfo[iStr], '\n');
                                // The first line of the text is the title and each further line an
                                // option, so at least two lines are needed for a menu.
                                if (strTemp.length > 1) {
                                    String strTitle = strTemp[0];
                                    String[] strOpt = new String[strTemp.length - 1];
                                    for (int j = 0; j < strOpt.length; j++) {
                                        strOpt[j] = strTemp[j + 1];
                                    }
                                    int iOpt = Dialog.getInstance(this.game).select(strTitle, strOpt);
                                    // A chosen index runs the TRI_SELECT words with status index +
                                    // 2 and parent status index: picking the second option, index
                                    // 1, runs group 0 words and words with group 3 and no parent
                                    // bit. A negative result runs nothing.
                                    if (iOpt >= 0) {
                                        this.trigger(codes, TRI_SELECT, iOpt + 2, iOpt, strInfo, obj);
                                    }
                                }
                            }
                            break;
                        }
                        case CMD_SET_POS: {
                            int ID = (codes[i] >> 14) & 0x3F;
                            int Type = (codes[i] >> 12) & 0x03;
                            int PosX = (codes[i] >> 6) & 0x3F;
                            int PosY = codes[i] & 0x3F;
                            this.game.gamesData.EventTrigger(ID, Type, (byte) PosX, (byte) PosY);
                            break;
                        }
                        case CMD_SET_DATA: {
                            // Count in bits 17 to 19, range in 5 to 16 and a random value in 0 to
                            // 4; obj must not be null. A count of 7 deactivates obj through byte
                            // 7.
                            int icount = (codes[i] >> 17) & 0x07;
                            int iRange = (codes[i] >> 5) & 0x0FFF;
                            int iRandom = codes[i] & 0x1F;
                            if (icount == 7) {
                                obj.nByteData[7] = -1;
                            } else {
                                byte[] nDir = new byte[5];
                                this.game.player.getAutoDir(nDir, obj.nShortData[0], obj.nShortData[1]);
                                // Any other count turns the player toward obj, sets CollCount to
                                // getRand(count + 1) + 3, stores the range and random value, then
                                // starts player action 2.
                                this.game.player.CollCount = (byte) (this.game.getRand(icount + 1) + 3);
                                this.game.player.CollRange = (short) iRange;
                                this.game.player.CollRandom = (byte) iRandom;
                                this.game.player.setAction(nDir[0], nDir[0], 2);
                            }
                        }
                    }
                }
            }
            return bHit;
        }
    }

    /**
     * Feeds code tri to the current map's script or to the global script in disp, with no object.
     * For the map, the status is the map's NPC status read with getSetNPCStatus(-1, 0, 0, false)
     * and the parent status is game slot 1; the global script uses slot 1 for both. A map without
     * script data, nItemInfo null, runs nothing.
     */
    public void triggerSystem(int tri, boolean bMap) {
        int ns = this.game.getSetStatus(1, 0, false);
        if (bMap) {
            if (this.game.nItemInfo != null) {
                this.trigger(this.game.nItemInfo[0], tri, this.game.getSetNPCStatus(-1, 0, 0, false), ns, this.game.strItemInfo[0], null);
            }
        } else {
            this.trigger(this.disp.nGameData, tri, ns, ns, this.disp.strGameData, null);
        }
    }

    /**
     * Leave words fire first on the map script and on the NPCs, before the old map is replaced;
     * then the new map loads while bHide is set.
     */
    void Transport(int iMap, int iPosX, int iPosY, int iDir) {
        this.triggerSystem(TRI_LEAVE, true);
        this.game.runNPC(TRI_LEAVE, 0, 0);
        this.game.bHide = true;
        this.game.loadMap(iMap, iPosX, iPosY, iDir, false);
        short[] C_nTempShort = new short[2];
        // The camera target is placed one tile ahead of the player, using the player's facing in
        // byte 9 after loadMap, converted to pixels; the draw list is then rebuilt with the player
        // alone and bUpdate set to 127.
        this.game.gridToPos(iPosX + Games.nDirXY[this.game.player.nByteData[9]][0], iPosY + Games.nDirXY[this.game.player.nByteData[9]][1], C_nTempShort);
        this.game.nTurn = C_nTempShort[0];
        this.game.nTurnY = C_nTempShort[1];
        this.game.setCenter(this.game.nTurn, this.game.nTurnY, false, false);
        this.game.drawObjs.removeAllElements();
        this.game.insert(this.game.player);
        this.game.bUpdate = 127;
    }

    /**
     * Renders one blocking frame for scripted sequences: clears combo and hurt display, advances
     * the player and, only when stand is false, the NPCs and magic. bMove centres the camera on
     * nTurn and nTurnY; otherwise it follows the player unless ScreenCenter is set. It then
     * rebuilds drawObjs, ticks nGameStatus[0], draws and sleeps 50 ms. Every call in this class
     * passes true for both flags.
     */
    void runDynamic(boolean bMove, boolean stand) {
        this.game.player.Combo = 0;
        this.game.player.nHurtUi = 0;
        this.game.nDrawHurtUI = false;
        this.game.player.run(-1, 0, 0);
        if (!stand) {
            this.game.runNPC(-1, 0, 0);
            this.game.runMagic();
        }
        if (bMove) {
            this.game.setCenter(this.game.nTurn, this.game.nTurnY, false, false);
        } else if (!this.game.ScreenCenter) {
            this.game.bufferMap.PlayerCenter(this.game.player);
        }
        // The draw list is cleared and refilled every frame, player first and then every NPC, so
        // it matches the current object set.
        this.game.drawObjs.removeAllElements();
        this.game.insert(this.game.player);
        for (int n = 0; n < this.game.npcs.size(); n++) {
            this.game.insert((XObj) this.game.npcs.elementAt(n));
        }
        this.game.nGameStatus[0]++;
        this.disp.update();
        this.disp.sleep(50);
    }

    /**
     * Pans the camera target from start to end by nStep pixels per frame on each axis, rendering
     * every step through runDynamic, then draws once more and sleeps 200 ms. Equal start and end
     * render no stepping frames.
     */
    void runMoveScreen(short xStart, short yStart, short xEnd, short yEnd, int nStep) {
        int stepx = 0;
        if (Math.abs(xEnd - xStart) > 0) {
            // Each step is the sign of the gap times nStep, so a gap of -30 with step 8 gives -8.
            stepx = (xEnd - xStart) / Math.abs(xEnd - xStart) * nStep;
        }
        int stepy = 0;
        if (Math.abs(yEnd - yStart) > 0) {
            stepy = (yEnd - yStart) / Math.abs(yEnd - yStart) * nStep;
        }
        int bx = xStart;
        int by = yStart;
        // An axis snaps to its end only on a frame where the other axis still has a full step
        // left. From (100, 40) to (120, 40) with step 8, x goes to 108 and then 116, and the loop
        // ends there because the remaining 4 is below 8.
        while (Math.abs(bx - xEnd) >= Math.abs(stepx) && stepx != 0 || Math.abs(by - yEnd) >= Math.abs(stepy) && stepy != 0) {
            if (Math.abs(bx - xEnd) >= Math.abs(stepx)) {
                bx += stepx;
            } else {
                bx = xEnd;
            }
            if (Math.abs(by - yEnd) >= Math.abs(stepy)) {
                by += stepy;
            } else {
                by = yEnd;
            }
            this.game.nTurn = (short) bx;
            this.game.nTurnY = (short) by;
            this.runDynamic(true, true);
        }
        this.disp.update();
        this.disp.sleep(200);
    }

    /**
     * Runs one AI tick for o under status ns and tag bits ntag. Objects with no nDrawPos, class
     * 48, 49 or 50, or byte 7 below 0 do nothing, and class 0 only idles. During a scripted pan,
     * objects with tag bit 0 drop their target and path and idle while others are left alone.
     * Otherwise only objects with bScreen set and nEspecial[9] not above 0 act, through the mode
     * in byte 29: 0 roams near home, 1 walks a route, 2 waits at range, 3 attacks.
     */
    public void aiMove(XObj o, int ns, int ntag, int nClass) {
        if (o.nDrawPos != null && nClass != 50 && nClass != 49 && nClass != 48 && o.nByteData[7] >= 0) {
            byte[] nDir = new byte[5];
            switch (nClass) {
                case 0:
                    o.setAction(o.nByteData[9], o.nByteData[11], 0);
                    break;
                default:
                    if (this.game.bActivity) {
                        if ((ntag >> 0 & 1) != 0) {
                            o.nByteData[27] = -1;
                            o.nByteData[28] = -1;
                            o.npcPath.removeAllElements();
                            o.setAction(o.nByteData[9], o.nByteData[11], 0);
                            break;
                        }
                    } else if (o.bScreen && o.nEspecial[9] <= 0) {
                        // Distance is the sum of the x and y tile gaps to the player. While the
                        // player's byte 10 is 11 or unHitTime is above 0, it is treated as 50
                        // tiles.
                        int distance = Math.abs(Math.abs(o.nByteData[0] - this.game.player.nByteData[0]) + Math.abs(o.nByteData[1] - this.game.player.nByteData[1]));
                        if (this.game.player.nByteData[10] == 11 || this.game.player.unHitTime > 0) {
                            distance = 50;
                        }
                        // 攻击间隔未结束时只待机或靠近
                        if (o.nByteData[38] > 0) {
                            o.nByteData[38]--;
                            // A roll of 6 or more idles facing byte 11; otherwise the object
                            // closes in through moving when within range + 1.
                            if (this.game.getRand(10) >= 6) {
                                o.setAction(o.nByteData[11], o.nByteData[11], 0);
                                break;
                            }
                            if (distance < o.nByteData[20] + 1) {
                                this.moving(o, distance, 0);
                            }
                            break;
                        }
                        switch (o.nByteData[29]) {
                            case 0:
                                // Range is byte 20, and byte 39 must be at least 2 before any
                                // attack starts; RestartAI reloads it from byte 24. Inside range
                                // goes straight to mode 3; at exactly range tiles the object
                                // enters mode 2, takes byte 30 as its countdown in byte 4 and
                                // faces the player with action 4. With range 3, distance 2 attacks
                                // and distance 3 waits.
                                if (distance < o.nByteData[20] && o.nByteData[39] >= 2) {
                                    o.nByteData[29] = 3;
                                    this.changeMode(o);
                                } else if (distance < o.nByteData[20] + 1 && o.nByteData[39] >= 2) {
                                    o.nByteData[29] = 2;
                                    o.nByteData[4] = o.nByteData[30];
                                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                                    o.setAction(nDir[4], nDir[4], 4);
                                    this.changeMode(o);
                                } else if (o.nByteData[4] < 1 && (ns == 0 || ns == 7)) {
                                    if (o.nByteData[23] != 3) {
                                        // Unless byte 23 is 3, roaming uses byte 31 + 1 and byte
                                        // 32 - 1 in bytes 21 and 22; mode 2 and a route walker's
                                        // reset copy the plain values back.
                                        o.nByteData[21] = (byte) (o.nByteData[31] + 1);
                                        o.nByteData[22] = (byte) (o.nByteData[32] - 1);
                                    }
                                    o.nByteData[27] = (byte) (this.game.getRand(o.nByteData[20] * 2) + o.nByteData[2] - o.nByteData[20]);
                                    o.nByteData[28] = (byte) (this.game.getRand(o.nByteData[20] * 2) + o.nByteData[3] - o.nByteData[20]);
                                    // The tile must lie on the map, excluding its last column and
                                    // row; one off the map sets a wait of getRand(5) + 5 and idles
                                    // instead.
                                    if (o.nByteData[27] >= 0 && o.nByteData[27] < this.game.nMapData[0].length - 1 && o.nByteData[28] >= 0 && o.nByteData[28] < this.game.nMapData.length - 1) {
                                        // Only the longer axis is kept so the walk is a straight
                                        // line: from (5, 5) toward (9, 7) the target becomes (9,
                                        // 5).
                                        if (Math.abs(o.nByteData[27] - o.nByteData[0]) > Math.abs(o.nByteData[28] - o.nByteData[1])) {
                                            o.nByteData[28] = o.nByteData[1];
                                        } else {
                                            o.nByteData[27] = o.nByteData[0];
                                        }
                                        this.DirMove(o, o.nByteData[27], o.nByteData[28]);
                                    } else {
                                        o.nByteData[4] = (byte) (this.game.getRand(5) + 5);
                                        o.setAction(o.nByteData[9], o.nByteData[11], 0);
                                    }
                                } else if (ns == 0) {
                                    // With ns 0 and a roll of 2 or less, facing byte 11 turns one
                                    // step either way: +1, or +1 then -2 for a net -1 with -1
                                    // wrapped to 3, and % 4 turns a stored 4 into 0. From facing 0
                                    // the -1 path gives 3.
                                    if (this.game.getRand(10) <= 2 && o.nByteData[23] != 3) {
                                        o.nByteData[11]++;
                                        if (this.game.getRand(10) >= 5) {
                                            o.nByteData[11] -= 2;
                                            if (o.nByteData[11] == -1) {
                                                o.nByteData[11] = 3;
                                            }
                                        }
                                        o.setAction(o.nByteData[11] % 4, o.nByteData[11] % 4, 7);
                                    }
                                } else if (ns == 1 && (ntag >> 0 & 3) != 0) {
                                    o.nByteData[27] = -1;
                                    o.nByteData[28] = -1;
                                    o.nByteData[4] = (byte) (this.game.getRand(10) + 5);
                                    o.setAction(o.nByteData[11], o.nByteData[11], 0);
                                }
                                break;
                            case 1:
                                if (distance < o.nByteData[20] && o.nByteData[39] >= 2) {
                                    o.nByteData[29] = 3;
                                    this.changeMode(o);
                                } else if (distance < o.nByteData[20] + 1 && o.nByteData[39] >= 2) {
                                    o.nByteData[29] = 2;
                                    o.nByteData[4] = o.nByteData[30];
                                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                                    o.setAction(nDir[4], nDir[4], 4);
                                    this.changeMode(o);
                                } else if (o.nByteData[4] < 1 && (ns == 0 || ns == 7)) {
                                    if (o.nAutoMove != null) {
                                        // Byte 37 picks a random waypoint pair from nAutoMove;
                                        // pair k is nAutoMove[2k] and nAutoMove[2k + 1]. When byte
                                        // 36 holds a non-zero group id, the same index is copied
                                        // into byte 37 of every NPC in that group, o included.
                                        o.nByteData[37] = (byte) this.game.getRand(o.nAutoMove.length / 2);
                                        if (o.nByteData[36] != 0) {
                                            for (int i = 0; i < this.game.npcs.size(); i++) {
                                                XObj x = (XObj) this.game.npcs.elementAt(i);
                                                if (x.nByteData[36] == o.nByteData[36]) {
                                                    x.nByteData[37] = o.nByteData[37];
                                                }
                                            }
                                        }
                                        this.aiAutoMove(o, o.nAutoMove[o.nByteData[37] * 2], o.nAutoMove[o.nByteData[37] * 2 + 1]);
                                    }
                                } else if (ns == 0) {
                                    if (this.game.getRand(10) <= 2 && o.nByteData[23] != 3) {
                                        o.nByteData[11]++;
                                        if (this.game.getRand(10) >= 5) {
                                            o.nByteData[11] -= 2;
                                            if (o.nByteData[11] == -1) {
                                                o.nByteData[11] = 3;
                                            }
                                        }
                                        o.setAction(o.nByteData[11] % 4, o.nByteData[11] % 4, 7);
                                    }
                                } else if (ns == 1 && (ntag >> 0 & 3) != 0) {
                                    o.npcPath.removeAllElements();
                                    o.nByteData[4] = (byte) (this.game.getRand(10) + 5);
                                    o.setAction(o.nByteData[9], o.nByteData[11], 0);
                                }
                                break;
                            case 2:
                                // Mode 2 restores the plain values. Inside range it attacks at
                                // once; at exactly range, byte 4 counts down each tick and mode 3
                                // starts once it drops below 0; beyond range the AI resets.
                                o.nByteData[21] = o.nByteData[31];
                                o.nByteData[22] = o.nByteData[32];
                                // 有条件攻击
                                if (distance < o.nByteData[20]) {
                                    o.nByteData[29] = 3;
                                    this.changeMode(o);
                                } else if (distance < o.nByteData[20] + 1) {
                                    o.nByteData[4]--;
                                    if (o.nByteData[4] < 0) {
                                        o.nByteData[29] = 3;
                                        this.changeMode(o);
                                    }
                                } else {
                                    this.RestartAI(o);
                                }
                                break;
                            case 3:
                                // The next queued step runs first. Within range + 1, the two
                                // lowest tag bits clear byte 40 and a new pattern is chosen only
                                // once the queue is empty; leaving that range resets the AI.
                                this.ExeAttackMode(o);
                                if (distance < o.nByteData[20] + 1) {
                                    if ((ntag >> 0 & 3) != 0) {
                                        o.nByteData[40] = 0;
                                    }
                                    if (o.nAttackMode != null && o.nAttackMode.size() == 0) {
                                        this.AttackMode(o, ns, distance);
                                    }
                                } else {
                                    this.RestartAI(o);
                                }
                        }
                    }
            }
        }
    }

    /**
     * Drops the current path and marks both target bytes as -1 so that no tile is targeted.
     */
    void changeMode(XObj o) {
        o.npcPath.removeAllElements();
        o.nByteData[27] = -1;
        o.nByteData[28] = -1;
    }

    /**
     * Chooses o's next step in attack mode. Byte 40 set to 1 means a retreat or circling move from
     * moving is under way, and the object just keeps moving until it is cleared.
     */
    void AttackMode(XObj o, int ns, int distance) {
        short[] targetRect = new short[]{(short) (this.game.player.nShortData[0] + this.game.player.nDefRect[0]), (short) (this.game.player.nShortData[1] + this.game.player.nDefRect[1]), (short) (this.game.player.nShortData[0] + this.game.player.nDefRect[2]), (short) (this.game.player.nShortData[1] + this.game.player.nDefRect[3])};
        int score2 = 0;
        int which = -1;
        int nRand = this.game.getRand(10);
        int score1;
        if (o.nByteData[40] == 1) {
            this.moving(o, distance, 0);
        } else {
            int i;
            // The cooldown is checked again because ExeAttackMode, called just before this in
            // aiMove, may have set byte 38 from the step it removed; with cooldown left no pattern
            // is scored and the object only moves.
            if (o.nByteData[38] <= 0) {
                // Each pattern's entry 0 is a chance that nRand must not exceed and entry 1 a kind
                // that sets the allowed distance and a bonus; the score is the pattern length plus
                // the bonus, and the earlier pattern wins a tie. For {5, 3, 10, 0, 6}, kind 3
                // allows up to 4 tiles with bonus 3, so it scores 5 + 3 = 8. Kind 0 and unlisted
                // kinds never score.
                for (i = 0; i < o.nAttack.length; i++) {
                    score1 = 0;
                    switch (o.nAttack[i][1]) {
                        case 0:
                        default:
                            break;
                        case 1:
                            if (distance <= 3) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 1;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (distance <= 2) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 2;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 3:
                            if (distance <= 4) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 3;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Kinds 4, 12 and 15 also refuse when the pixel gaps to the player on
                            // both axes exceed 20, so they need the object roughly in line with
                            // the player.
                            if (!(Math.abs(o.nShortData[0] - this.game.player.nShortData[0]) > 20 && Math.abs(o.nShortData[1] - this.game.player.nShortData[1]) > 20) && distance >= 4 && distance <= 6 && nRand <= o.nAttack[i][0]) {
                                score1 = score1 + o.nAttack[i].length + 2;
                                if (score1 > score2) {
                                    which = i;
                                    score2 = score1;
                                }
                            }
                            break;
                        case 5:
                            if (distance <= 2) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 3;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 6:
                            if (distance <= 4) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 2;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 7:
                            if (distance <= 3) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 3;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 8:
                            if (distance >= 1 && distance <= 6) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 1;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 9:
                            if (distance <= 3) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 2;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 10:
                            if (distance <= 3) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 3;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 11:
                            if (distance <= 3) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 2;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 12:
                            if (!(Math.abs(o.nShortData[0] - this.game.player.nShortData[0]) > 20 && Math.abs(o.nShortData[1] - this.game.player.nShortData[1]) > 20) && distance >= 2 && distance <= 6 && nRand <= o.nAttack[i][0]) {
                                score1 = score1 + o.nAttack[i].length + 3;
                                if (score1 > score2) {
                                    which = i;
                                    score2 = score1;
                                }
                            }
                            break;
                        case 13:
                            if (distance <= 3) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 4;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 14:
                            if (distance <= 3) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 5;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 15:
                            if (!(Math.abs(o.nShortData[0] - this.game.player.nShortData[0]) > 20 && Math.abs(o.nShortData[1] - this.game.player.nShortData[1]) > 20) && distance >= 2 && distance <= 6 && nRand <= o.nAttack[i][0]) {
                                score1 = score1 + o.nAttack[i].length + 2;
                                if (score1 > score2) {
                                    which = i;
                                    score2 = score1;
                                }
                            }
                            break;
                        case 16:
                            if (distance <= 3) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 3;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                            break;
                        case 17:
                            if (distance >= 3 && distance <= 6) {
                                if (nRand <= o.nAttack[i][0]) {
                                    score1 = score1 + o.nAttack[i].length + 2;
                                    if (score1 > score2) {
                                        which = i;
                                        score2 = score1;
                                    }
                                }
                            }
                    }
                }
            }
            // score1 now becomes the attack threshold. Status 8 clears byte 40 and, when byte 25
            // is 2, gives 5 if byte 26 is 1, the distance itself within 2 tiles, else 7. Other
            // statuses give 9, or when byte 25 is 2: 9 if byte 26 is 1, 3 within 1 tile, else 8.
            // Otherwise the value is 9.
            switch (ns) {
                case 8:
                    score1 = 9;
                    o.nByteData[40] = 0;
                    if (o.nByteData[25] == 2) {
                        if (o.nByteData[26] == 1) {
                            score1 = 5;
                            break;
                        }
                        if (distance <= 2) {
                            score1 = distance;
                            break;
                        }
                        score1 = 7;
                    }
                    break;
                default:
                    score1 = 9;
                    if (o.nByteData[25] == 2) {
                        if (o.nByteData[26] == 1) {
                            score1 = 9;
                            break;
                        }
                        if (distance <= 1) {
                            score1 = 3;
                            break;
                        }
                        score1 = 8;
                    }
            }
            // A chosen pattern is used when getRand(10) does not exceed the threshold, otherwise
            // the object moves with nType 1; with no pattern it moves with nType 0, which also
            // allows circling.
            if (which >= 0) {
                if (this.game.getRand(10) <= score1) {
                    this.attacking(o, which);
                } else {
                    this.moving(o, distance, 1);
                }
            } else {
                this.moving(o, distance, 0);
            }
        }
    }

    /**
     * Offsets four edges from a point: (10, 20) with -2, -3, 2, 3 gives {8, 17, 12, 23}; each
     * value is cast to short and wraps past 32767.
     */
    short[] getRect(int px, int py, int nL, int nU, int nR, int nD) {
        return new short[]{(short) (px + nL), (short) (py + nU), (short) (px + nR), (short) (py + nD)};
    }

    /**
     * Expands pattern which into o's step queue from (action, cooldown) pairs at entries 1-2, 3-4
     * and so on, so the pattern length must be odd, or the last pair reads past the end. {5, 3,
     * 10, 0, 6} queues {3, 10} then {0, 6}, and entry 1 is both the scoring kind and the first
     * action. The first step runs at once.
     */
    void attacking(XObj o, int which) {
        for (int i = 0; i < o.nAttack[which].length / 2; i++) {
            byte[] attackEntry = new byte[]{o.nAttack[which][i * 2 + 1], o.nAttack[which][i * 2 + 1 + 1]};
            o.nAttackMode.addElement(attackEntry);
        }
        this.ExeAttackMode(o);
    }

    /**
     * Sets a target tile for o relative to the player; nothing happens when byte 23 is 4. Side
     * moves set byte 40 to 1, which keeps AttackMode moving until aiMove or RestartAI clears it.
     */
    void moving(XObj o, int distance, int nType) {
        byte[] nDir = new byte[5];
        if (o.nByteData[23] != 4) {
            // With bytes 25 and 26 both 2 and no side move active, the object backs off when
            // within 2 tiles on a roll of 8 or less, circles 2 tiles out on nType 0 and a roll
            // under 3, or chases on a roll under 7 when 2 or more tiles away.
            if (o.nByteData[25] == 2) {
                if (o.nByteData[26] == 2) {
                    if (o.nByteData[40] == 0) {
                        if (distance <= 2 && this.game.getRand(10) <= 8) {
                            o.nByteData[40] = 1;
                            this.StandBackAI(o);
                        } else if (nType == 0 && this.game.getRand(10) < 3) {
                            o.nByteData[40] = 1;
                            this.RoundObj(o, 2, true);
                        } else if (distance >= 2 && this.game.getRand(10) < 7) {
                            o.nByteData[27] = this.game.player.nByteData[0];
                            o.nByteData[28] = this.game.player.nByteData[1];
                            // A chase targets the player's tile and, unless o is already walking
                            // with byte 10 at 1, faces the player with action 1 and sets byte 7 to
                            // the direction plus 4.
                            if (o.nByteData[10] != 1) {
                                o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                                o.setAction(nDir[0], nDir[4], 1);
                                o.nByteData[7] = (byte) (nDir[4] + 4);
                            }
                        }
                    }
                } else if (o.npcPath.size() == 0 && o.nByteData[40] == 0) {
                    if (nType == 0 && this.game.getRand(10) < 2) {
                        o.nByteData[40] = 1;
                        this.RoundObj(o, 1, true);
                    } else if (this.game.getRand(10) < 7) {
                        o.nByteData[27] = this.game.player.nByteData[0];
                        o.nByteData[28] = this.game.player.nByteData[1];
                        if (o.nByteData[10] != 1) {
                            o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                            o.setAction(nDir[0], nDir[4], 1);
                            o.nByteData[7] = (byte) (nDir[4] + 4);
                        }
                    }
                }
            } else {
                // Any other byte 25 chases directly; a value of 3 changes to 2 once byte 3 drops
                // below a third of byte 5, so with byte 5 at 30 this happens at 9 or less.
                if (o.nByteData[25] == 3 && o.nByteData[3] < o.nByteData[5] / 3) {
                    o.nByteData[25] = 2;
                }
                o.nByteData[27] = this.game.player.nByteData[0];
                o.nByteData[28] = this.game.player.nByteData[1];
                if (o.nByteData[10] != 1) {
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[0], nDir[4], 1);
                    o.nByteData[7] = (byte) (nDir[4] + 4);
                }
            }
            // The target is cut to the longer axis for a straight walk: from (5, 5) toward (9, 6)
            // it becomes (9, 5), and toward (6, 9) it becomes (5, 9). Byte 10 then marks the
            // object as walking.
            if (Math.abs(o.nByteData[27] - o.nByteData[0]) > Math.abs(o.nByteData[28] - o.nByteData[1])) {
                o.nByteData[28] = o.nByteData[1];
            } else {
                o.nByteData[27] = o.nByteData[0];
            }
            if (o.nByteData[10] != 1) {
                o.nByteData[10] = 1;
            }
        }
    }

    /**
     * Picks a tile near the player for o to move to. x and y start at -1, 0 or 1, then both shift
     * together by 1 or 2 up or down. The direction from getAutoDir then fixes the sign of one axis
     * and makes it at least nd tiles: direction 0 with y at 1 and nd 2 gives y = -(getRand(2) +
     * 2). The tile is clamped to the map; mode true stores it as the target and marks walking, and
     * false pathfinds through aiAutoMove.
     */
    void RoundObj(XObj o, int nd, boolean mode) {
        byte x = (byte) (this.game.getRand(3) - 1);
        byte y = (byte) (this.game.getRand(3) - 1);
        if (this.game.getRand(2) == 1) {
            x = (byte) (this.game.getRand(2) + 1 + x);
            y = (byte) (this.game.getRand(2) + 1 + y);
        } else {
            x -= this.game.getRand(2) + 1;
            y -= this.game.getRand(2) + 1;
        }
        byte[] nDir = new byte[5];
        o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
        if (nDir[0] == 0) {
            if (y >= 0) {
                y = (byte) (-(this.game.getRand(2) + nd));
            }
        } else if (nDir[0] == 1) {
            if (x >= 0) {
                x = (byte) (-(this.game.getRand(2) + nd));
            }
        } else if (nDir[0] == 2) {
            if (y <= 0) {
                y = (byte) (this.game.getRand(2) + nd);
            }
        } else if (x <= 0) {
            x = (byte) (this.game.getRand(2) + nd);
        }
        // The offset is added to the player's tile and clamped to 0 up to the last column and row,
        // so a player at x 0 with offset -2 yields 0.
        x = (byte) (this.game.player.nByteData[0] + x);
        y = (byte) (this.game.player.nByteData[1] + y);
        if (x < 0) {
            x = 0;
        } else if (x > this.game.nMapData[0].length - 1) {
            x = (byte) (this.game.nMapData[0].length - 1);
        }
        if (y < 0) {
            y = 0;
        } else if (y > this.game.nMapData.length - 1) {
            y = (byte) (this.game.nMapData.length - 1);
        }
        if (mode) {
            o.nByteData[27] = x;
            o.nByteData[28] = y;
            if (o.nByteData[10] != 1) {
                o.nByteData[10] = 1;
            }
        } else {
            this.aiAutoMove(o, x, y);
        }
    }

    /**
     * Moves o one or two tiles in the direction opposite to its direction toward the player: the
     * index plus 2, taken mod 4 by the branch, so 1 becomes 3 and 3 becomes 1. The target is
     * clamped to the map and walking starts with that facing unless o already walks.
     */
    void StandBackAI(XObj o) {
        byte[] nDir = new byte[5];
        o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
        byte nr;
        if (nDir[0] % 4 + 2 > 3) {
            nr = (byte) (nDir[0] % 4 - 2);
        } else {
            nr = (byte) (nDir[0] % 4 + 2);
        }
        o.nByteData[27] = (byte) (o.nByteData[0] + Games.nDirXY[nr][0] * (this.game.getRand(2) + 1));
        o.nByteData[28] = (byte) (o.nByteData[1] + Games.nDirXY[nr][1] * (this.game.getRand(2) + 1));
        if (o.nByteData[27] < 0) {
            o.nByteData[27] = 0;
        } else if (o.nByteData[27] > this.game.nMapData[0].length - 1) {
            o.nByteData[27] = (byte) (this.game.nMapData[0].length - 1);
        }
        if (o.nByteData[28] < 0) {
            o.nByteData[28] = 0;
        } else if (o.nByteData[28] > this.game.nMapData.length - 1) {
            o.nByteData[28] = (byte) (this.game.nMapData.length - 1);
        }
        if (o.nByteData[10] != 1) {
            o.setAction(nr, nr, 1);
        }
    }

    /**
     * 执行攻击队列中的第一条命令
     */
    void ExeAttackMode(XObj o) {
        // Each entry is {action kind, cooldown}. Most kinds face the player, start a fixed action
        // and store the cooldown in byte 38, which aiMove counts down. The entry is removed
        // whether or not it took effect, so kind 9 while the player's jiaSuTime is not 0, or kind
        // 17 when Fin_UsedSkill refuses, is used up without a cooldown.
        if (o.nAttackMode != null && o.nAttackMode.size() > 0) {
            byte[] nDir = new byte[5];
            byte[] attackEntry = (byte[]) o.nAttackMode.firstElement();
            // Kind 0 idles; kind 1 also clears byte 12 before action 3; kinds 2 to 8 start actions
            // 27, 28, 29, 30, 35, 36 and 37; kind 10 starts 39, 13 starts 16 and 14 starts 22.
            // Unlisted kinds do nothing.
            switch (attackEntry[0]) {
                case 0:
                    o.setAction(o.nByteData[9], o.nByteData[11], 0);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 1:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.nByteData[12] = 0;
                    o.setAction(nDir[4], nDir[4], 3);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 2:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 27);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 3:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 28);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 4:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 29);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 5:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 30);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 6:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 35);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 7:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 36);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 8:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 37);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 9:
                    // Kind 9 starts no action; instead o gets jiaSuTime 150, byte 22 and its
                    // stored copy in byte 32 become 6, and nEspecial[12] is set to 1.
                    if (this.game.player.jiaSuTime == 0) {
                        o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                        o.jiaSuTime = 150;
                        o.nByteData[22] = 6;
                        o.nByteData[32] = o.nByteData[22];
                        o.nEspecial[12] = 1;
                        o.nByteData[38] = attackEntry[1];
                    }
                    break;
                case 10:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 39);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 11:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    // Kinds 11 and 12 also write the player's juQiTime, 50 and 20, alongside o's
                    // own action.
                    this.game.player.juQiTime = 50;
                    o.setAction(nDir[4], nDir[4], 24);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 12:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    this.game.player.juQiTime = 20;
                    o.setAction(nDir[4], nDir[4], 26);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 13:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 16);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 14:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.setAction(nDir[4], nDir[4], 22);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 15:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    // Kinds 15 and 16 set o's houTiaoNum to 2 or zhenJiNum to 5 before their
                    // actions.
                    o.houTiaoNum = 2;
                    o.setAction(nDir[4], nDir[4], 31);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 16:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    o.zhenJiNum = 5;
                    o.setAction(nDir[4], nDir[4], 33);
                    o.nByteData[38] = attackEntry[1];
                    break;
                case 17:
                    o.getAutoDir(nDir, this.game.player.nShortData[0], this.game.player.nShortData[1]);
                    // Kind 17 uses skill slot 18 toward direction nDir[0]; only success records 18
                    // in byte 44 and sets the cooldown.
                    if (this.game.gamesData.Fin_UsedSkill(o, o.nSkill[18], nDir[0])) {
                        o.nByteData[44] = 18;
                        o.nByteData[38] = attackEntry[1];
                    }
                    break;
                default:
                    break;
            }
            o.nAttackMode.removeElementAt(0);
        }
    }

    /**
     * Returns o to a quiet mode: clears cooldown, step queue, path, target and the side-move flag,
     * and reloads the attack gate byte 39 from byte 24. nAttackMode must not be null here.
     */
    void RestartAI(XObj o) {
        o.nByteData[38] = 0;
        o.nAttackMode.removeAllElements();
        o.npcPath.removeAllElements();
        o.nByteData[27] = -1;
        o.nByteData[28] = -1;
        o.nByteData[39] = o.nByteData[24];
        o.nByteData[40] = 0;
        // An object with a route returns to mode 1 with plain values in bytes 21 and 22; one
        // without returns to mode 0 with the roaming values unless byte 23 is 3.
        if (o.nAutoMove != null) {
            o.nByteData[29] = 1;
            o.nByteData[21] = o.nByteData[31];
            o.nByteData[22] = o.nByteData[32];
        } else {
            o.nByteData[29] = 0;
            if (o.nByteData[23] != 3) {
                o.nByteData[21] = (byte) (o.nByteData[31] + 1);
                o.nByteData[22] = (byte) (o.nByteData[32] - 1);
            }
        }
        o.setAction(o.nByteData[11], o.nByteData[11], 0);
    }

    /**
     * Counts in byte 33 the calls in a row where o's tile matches the one saved in bytes 34 and
     * 35. The first call on a new tile resets the count, and ten more calls on that tile reset the
     * AI and the count.
     */
    void MoveException(XObj o) {
        if (o.nByteData[34] == o.nByteData[0] && o.nByteData[35] == o.nByteData[1]) {
            o.nByteData[33] = (byte) (o.nByteData[33] + 1);
        } else {
            o.nByteData[33] = 0;
        }
        if (o.nByteData[33] >= 10) {
            this.RestartAI(o);
            o.nByteData[40] = 0;
            o.nByteData[33] = 0;
        }
        o.nByteData[34] = o.nByteData[0];
        o.nByteData[35] = o.nByteData[1];
    }

    /**
     * Faces o toward the pixel position of tile (x, y), starts action 1 and sets byte 7 to the
     * direction plus 4, the same encoding moving uses; byte 23 equal to 4 blocks it.
     */
    void DirMove(XObj o, byte x, byte y) {
        if (o.nByteData[23] != 4) {
            byte[] nDir = new byte[5];
            short[] C_nTempShort = new short[2];
            this.game.gridToPos(x, y, C_nTempShort);
            o.getAutoDir(nDir, C_nTempShort[0], C_nTempShort[1]);
            o.setAction(nDir[0], nDir[4], 1);
            o.nByteData[7] = (byte) (nDir[4] + 4);
        }
    }

    /**
     * Pathfinds o to tile (x, y) with game.NpcFindRound and starts toward the first step; nothing
     * happens when no finder exists.
     */
    void aiAutoMove(XObj o, byte x, byte y) {
        if (this.game.NpcFindRound != null) {
            int i;
            // Before the search the finder's map is marked at the player's tile when o is not the
            // player, or at every drawn NPC's tile when o is the player. The same tiles are
            // cleared with setClearMap afterwards, so the marks apply only to this search.
            if (o != this.game.player) {
                this.game.NpcFindRound.setMap(this.game.player.nByteData[0], this.game.player.nByteData[1]);
            } else {
                for (i = 0; i < this.game.npcs.size(); i++) {
                    XObj d = (XObj) this.game.npcs.elementAt(i);
                    if (d.nDrawPos != null) {
                        this.game.NpcFindRound.setMap(d.nByteData[0], d.nByteData[1]);
                    }
                }
            }
            this.game.NpcFindRound.startInit(o.nByteData[0], o.nByteData[1], x, y, Games.nDirXY);
            // The result is copied into a new Vector before release(false) runs on the finder.
            o.npcPath = new Vector();
            for (i = 0; i < this.game.NpcFindRound.Result.size(); i++) {
                o.npcPath.addElement(this.game.NpcFindRound.Result.elementAt(i));
            }
            this.game.NpcFindRound.release(false);
            if (o != this.game.player) {
                this.game.NpcFindRound.setClearMap(this.game.player.nByteData[0], this.game.player.nByteData[1]);
            } else {
                for (i = 0; i < this.game.npcs.size(); i++) {
                    XObj d = (XObj) this.game.npcs.elementAt(i);
                    if (d.nDrawPos != null) {
                        this.game.NpcFindRound.setClearMap(d.nByteData[0], d.nByteData[1]);
                    }
                }
            }
            // Each path element holds a tile as bytes 0 and 1; an empty result leaves o idle
            // facing byte 11.
            if (o.npcPath.size() != 0) {
                this.DirMove(o, ((byte[]) o.npcPath.firstElement())[0], ((byte[]) o.npcPath.firstElement())[1]);
            } else {
                o.setAction(o.nByteData[9], o.nByteData[11], 0);
            }
        }
    }
}
