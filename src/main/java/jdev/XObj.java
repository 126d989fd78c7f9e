/*
 * XObj is one object on the tile map: either a drawn, animated character or a map item with no
 * animation (nDrawPos null), with nearly all of its state packed into nByteData and nShortData.
 * setData places it and reads its first key frame, and setLevel fills its combat numbers from the
 * character, attack, skill and equipment tables held by game.disp. run is the per-tick step: on
 * the tick path it advances the animation frame, then dispatches on the action code in
 * nByteData[10] to move, fight or chain into another action through setAction. Attack actions turn
 * the current key frame's attack area into a rectangle and pass it to RunAttack, which deals
 * damage to each overlapping object in game.drawObjs. saveGame and loadGame must keep the same
 * field order.
 */
package jdev;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class XObj {
	/**
	 * Action codes stored in nByteData[10]. setAction turns each one into an animation row in
	 * nByteData[7], and run dispatches on it once per tick.
	 */
	static final byte NPC_IDLE = 0x0,         
			NPC_MOVE = 0x1,          
			NPC_COLLECTION = 0x2, 
			NPC_ATTACK = 0x3,    
			NPC_FREEZ = 0x4,  	  
			NPC_DEATH = 0x5, 
			NPC_MAGIC = 0x6,
			NPC_WARILY = 0x7,
			NPC_HURT = 0x8,
			NPC_PRAYER = 0x9,
			NPC_XULI = 0xa,
			NPC_FLY=0xb,
			NPC_LIEHUN=0xc,
			NPC_LONGWEI = 0xd,
			NPC_LONGXIANG = 0xe,
			NPC_LONGXIAO = 0xf,
			NPC_LONGXUE = 0x10,
			NPC_LUANWU1 = 0x11,
			NPC_LUANWU2 = 0x12,
			NPC_LUANWU3 = 0x13,
			NPC_GEDANG1 = 0x14,
			NPC_GEDANG2 = 0x15,
			NPC_ZHENLONG1 = 0x16,
			NPC_ZHENLONG2 = 0x17,
			NPC_FANJI1 = 0x18,
			NPC_FANJI2 = 0x19,
			NPC_JUQI = 0x1a,
			NPC_DUNJI = 0x1b,
			NPC_LIEFENG = 0x1c,
			NPC_TUJI = 0x1d,
			NPC_HUIXUAN = 0X1E,
			NPC_HOUTIAO1 = 0x1f,
			NPC_CHONGZHUANG = 0x20,
			NPC_ZHENJI1 = 0x21,
			NPC_ZHENJI2 = 0x22, 
			NPC_WANDAO = 0x23,
			NPC_HOUTIAO2 = 0x24,
			NPC_HUOPING = 0x25,
			NPC_HEYAO = 0x26,
			NPC_DIUQIAN = 0x27,
			NPC_LONGYA = 0x28,
			NPC_SHOUHU = 0x29,
			NPC_SUILIE = 0x2a,
			NPC_DASHI = 0x2b;
	
	
	/**
	 * Static, so one flag is shared by every object. It is set true when a hurt object's health
	 * reaches zero and false when a death animation finishes.
	 */
	public static boolean death = true;
	
	/**
	 * Set by AddEnergy once the energy in nShortData[20] reaches its cap; nothing in this class
	 * clears it.
	 */
	protected boolean MaxEnergy = false;       
	/**
	 * Counts repeats of the NPC_LUANWU1 or NPC_LUANWU3 loop. A landed NPC_LONGXIANG hit resets it
	 * to 0, and it counts up to 3, so each loop plays four cycles in all.
	 */
	protected byte luanWuNumber = 0x0;        
	protected  byte attackType = 0x0;        
	/**
	 * Set to 1 or 2 by RunAttack. On the next advanced frame of NPC_HURT, either value pushes the
	 * object five steps of 8 pixels in hitBackDir, and the field is then cleared.
	 */
	protected byte hitBack = 0x0;              
	protected byte hitBackDir = 0x0;          
	/**
	 * Set when an NPC_LONGYA, NPC_LONGXIANG, NPC_TUJI or NPC_CHONGZHUANG hit lands. setAction
	 * clears it on full-size objects. If it is set during NPC_LONGXIANG, that action chains into a
	 * NPC_LUANWU sequence.
	 */
	protected boolean LongYaHit = false;
	protected boolean LieHunHit = false;
	protected boolean xuanyanggong=false;
	protected byte xygtime=0x0;
	
	
	/**
	 * Extra percent chance of a critical hit, read from character table column 24 and added to the
	 * roll in AttackProbability.
	 */
	protected byte Critical;
	/**
	 * biaoQingId is a 1-based row of the object whose class is 52, and biaoQingTime is the frame
	 * within that row. drawBiaoQing advances the frame and clears all three fields when the row
	 * runs out.
	 */
	protected	byte savebiaoQingId = 0x0;    
	protected	byte biaoQingId = 0x0;         
	protected	byte biaoQingTime = 0x0;      
	/**
	 * On game.player: while this is above zero, RunAttack skips every target for attackers whose
	 * class is not 1.
	 */
	protected byte unHitTime = 0x0;            
	protected byte zhenLongTime = 0x0;         
	protected byte juQiTime = 0x0;             
	protected byte xuLiTime = 0x0;             
	protected byte fanJiTime = 0x0;            
	/**
	 * Remaining NPC_HOUTIAO1 repeats. The action loops until this reaches 0, then switches to
	 * NPC_CHONGZHUANG.
	 */
	protected byte houTiaoNum = 0x0;          
	/**
	 * Remaining NPC_ZHENJI2 repeats. Each finished cycle takes one off, and the action returns to
	 * idle at 0.
	 */
	protected byte zhenJiNum = 0x0;            
	/**
	 * Counted down in run on even game ticks. When it reaches zero, the move step nByteData[22]
	 * and its base copy [32] are set to 3 and nEspecial[12] is cleared.
	 */
	protected short jiaSuTime = 0x0;          
	/**
	 * Uses left of NPC_HEYAO, which refills health. Class 10 objects get 1 in setLevel and again
	 * when they die.
	 */
	protected byte heYaoNum = 0x0;             
	/**
	 * Chooses which timer NPC_SHOUHU starts: 1, 2 or 3 selects kongLongTime, kuangLongTime or
	 * juLongTime.
	 */
	protected byte shouHuType = 0x0;          
	/**
	 * Timers set to 400 by NPC_SHOUHU and kept by saveGame. On game.player, kongLongTime raises
	 * the damage a class-1 attacker deals by 6/5, and juLongTime halves the damage dealt by other
	 * attackers. On a target, kuangLongTime suppresses the hurt reaction and lets the target be
	 * hit again at once.
	 */
	protected short kongLongTime = 0x0;         
	protected short kuangLongTime = 0x0;        
	protected short juLongTime = 0x0;           
	protected boolean reduceHurt = false;      
	protected short reduceNum = 0x0;           
	protected boolean miss = false;            
	/**
	 * GeDangTime keeps NPC_GEDANG1 looping while it is positive. GeDangCount is the number of
	 * blocks left; RunAttack spends one per block while inGedang is set.
	 */
	protected byte GeDangTime = 0x0;           
	protected byte GeDangCount = 0x0;          
	
	/**
	 * Start (X1,Y1) and target (X2,Y2) of a thrown projectile, in pixels. X1 and Y1 go back to -1
	 * when it lands.
	 */
	protected short HuoPingX1 = -1;            
	protected short HuoPingY1 = -1;            
	protected short HuoPingX2;                 
	protected short HuoPingY2;                 
	
	/**
	 * While true, run steps the projectile through runHuoPing and drawHuoPing draws it.
	 */
	protected boolean ThrowHuoPing = false;    
	/**
	 * Static, so it is shared by every object. NPC_GEDANG1 sets it true, and both block actions
	 * clear it when they return to idle.
	 */
	protected static boolean inGedang;         
	/**
	 * Chooses the flying movement rows (48 and up) instead of walking rows in NPC_MOVE.
	 */
	protected boolean isfly = false;
	
	protected Games game;

	/**
	 * Packed int. Bits 0-3 are the default frame delay and bits 4-9 are the object class, which
	 * most branches test. Bits 16-23 and 24-31 are passed to game.passAble.
	 */
	protected int nObjSpeed;
	protected short nObjW;
	protected short nObjH;
	/**
	 * Queue of byte[] {gridX, gridY} waypoints. NPC_MOVE walks toward the first one and removes it
	 * once it is within one step.
	 */
	protected Vector npcPath;
	/**
	 * Frame delay multiplier read from bits 26-29 of a key frame by fillKeyFrameData mode 0.
	 * setAction resets it to 1.
	 */
	protected byte nFreq;
	protected byte[] nAutoMove;
	/**
	 * Id of the drawn object, or -1 for an undrawn one.
	 */
	protected int nDrawData;
	/**
	 * Animation rows indexed by nByteData[7], each an array of frame ids indexed by nByteData[6].
	 * The last row is returned by getHeader. Null marks an undrawn map item, which many methods
	 * treat differently.
	 */
	protected short[][] nDrawPos;
	/**
	 * Optional overlay animation. When it is longer than the current row, it lengthens the frame
	 * cycle in run.
	 */
	protected short[] nMagicPos;
	/**
	 * Attack box offsets {left, top, right, bottom} relative to the object's pixel position.
	 * fillKeyFrameData zeroes it on every call and fills it only in mode 1.
	 */
	protected byte[] nAttRect;
	/**
	 * Hit box offsets in the same layout. It is filled by fillKeyFrameData mode 2 and kept when a
	 * frame has no area.
	 */
	protected byte[] nDefRect;
	/**
	 * One row per attack id: [0] comes from the second '%' part of the attack string, followed by
	 * pairs taken from attack table columns 0 and 1.
	 */
	protected byte[][] nAttack; 
	/**
	 * Indexed by skill id: [0] type, [1] level, [2] and [4] a value derived from the level, [3]
	 * skill table column 1, [5] column 8.
	 */
	protected byte[][] nSkill; 
	/**
	 * [0],[1] pixel position; [2] countdown to reset(); [3] health, refilled from [5]; [4]
	 * refilled from [6]; [5]-[9] stats grown by level; [10],[11] damage range; [12] defence
	 * percent; [13] last damage taken; [14] experience given on death; [20] energy; [21] bonus
	 * from equipment slot 0; [22],[23] position saved during NPC_LUANWU.
	 */
	protected short[] nShortData; 
	/**
	 * [0],[1] grid cell; [2],[3] spawn cell; [5] level; [6] frame; [7] row (-1 hidden); [8] item
	 * info id; [9] direction; [10] action; [11] row offset; [12] attack step; [13] side id;
	 * [14]-[19] equipment; [21] frame delay; [22] move step; [27],[28] AI target cell; [31],[32]
	 * base copies of [21],[22]; [41] side that last hit it; [43] hit flash countdown; [44] skill
	 * id.
	 */
	protected byte[] nByteData;   
	protected byte[] nEspecial;    
	protected Vector nAttackMode;  
	/**
	 * Floating damage numbers as short[3] {value, frames left, kind}; kind 20 marks a critical and
	 * picks the big digits.
	 */
	protected Vector nHurtNum;     

	/**
	 * True when init gave the full-size arrays. It is written first by saveGame so that loadGame
	 * can size the arrays before reading them.
	 */
	protected boolean nObjData;
	/**
	 * When set, and game.ScreenCenter is on, class above 1 objects recentre the camera on
	 * themselves while moving.
	 */
	protected boolean center;
	protected boolean nKeepAction;
	protected boolean stop;
	/**
	 * Result of the previous isOnScreen call; a change sets redraw bit 2.
	 */
	protected boolean bScreen;
	/**
	 * Tick counter kept below 126. Frames advance when it is a multiple of the frame delay, and it
	 * is reset to 0 on each advance.
	 */
	protected byte change;

	/**
	 * Row in nCharacterData; RunAttack uses it to look up the name shown on the enemy panel.
	 */
	protected short enemyID;
	protected String enemyName;
	protected GamesData gamedata;
	protected  GameShare gameshare;
	
	
	/**
	 * Trigger table that run passes to gameshare.trigger for objects whose item id nByteData[8] is
	 * 0.
	 */
	static int[] nAllTriggers = { 0x105001A1,0x29200320,0x89500192 };

	/**
	 * The arrays nByteData and nShortData stay null until init is called, so init must come before
	 * setData or any other use.
	 */
	public XObj(Games g) {
		game = g;
		gameshare = g.gameshare;
		gamedata = g.gamesData;
		npcPath = new Vector();
		nAttRect = new byte[4];
		nDefRect = new byte[4];
		// Frame delay multiplier starts at 1, so the delay is just nByteData[21].
		nFreq = 1;
	}

	/**
	 * Full-size arrays (49 bytes, 24 shorts, skill and effect tables) are for drawn characters;
	 * the 14-byte and 3-short arrays are for simple items. Many methods test nByteData.length > 14
	 * to tell the two apart.
	 */
	void init(boolean hasDraw) {
		if (hasDraw) {
			nSkill = new byte[22][6];
			nShortData = new short[24];
			nByteData = new byte[49];
			nAttackMode = new Vector();
			nHurtNum = new Vector();
			nEspecial = new byte[14];
		} else {
			nShortData = new short[3];
			nByteData = new byte[14];
		}

		// Row -1 keeps the object hidden and makes isDead true until setAction picks a row.
		nByteData[7] = -1; 
	}

	/**
	 * True when the object is hidden (row < 0), in NPC_DEATH, or, when bClass is set, of class 20
	 * or above. RunAttack passes true, so those classes are never hit.
	 */
	boolean isDead(boolean bClass) {
		return nByteData[7] < 0 ? true : nByteData[10] == NPC_DEATH ? true : bClass ? ((nObjSpeed >> 4) & 0x3f) >= 20 : false;
	}

	/**
	 * Tests whether rect overlaps this object's hit box, placed at its position as returned by
	 * posToGrid.
	 */
	boolean hitObj(short[] rect) {
		int dx = nDefRect[0], dy = nDefRect[1], dxx = nDefRect[2], dyy = nDefRect[3];
		if (nDrawPos == null) {
			// Undrawn items have no key-frame box, so a square from the map tile size is used. For
			// example, mapInfo[10] = 16 gives -10..10 on x.
			dx = -((game.mapInfo[10] >> 1) + 2);
			dy = -((game.mapInfo[11] >> 1) + 2);
			dxx = (game.mapInfo[10] >> 1) + 2;
			dyy = (game.mapInfo[11] >> 1) + 2;
		} else if (isDead(false))
			return false;

		short[] np = game.posToGrid(nShortData[0], nShortData[1], null, false);
		short[] clip = new short[4];
		clip[0] = (short) (np[0] + dx);
		clip[1] = (short) (np[1] + dy);
		clip[2] = (short) (np[0] + dxx);
		clip[3] = (short) (np[1] + dyy);
		return CatDisp.isUnionRect(rect, clip);
	}

	

	
	/**
	 * dr goes to direction [9], na to action [10] and st to offset [11]. The row [7] is then a
	 * per-action base plus st; for example NPC_MOVE with st 2 gives 1*4 + 2 = 6. Most cases
	 * restart the frame at 0, but NPC_FLY, NPC_GEDANG1 and NPC_FANJI1 keep the current frame, so
	 * their loops run on.
	 */
	void setAction(int dr, int st, int na) {
		nByteData[9] = (byte) dr;
		nByteData[10] = (byte) na;
		nByteData[11] = (byte) st;
		if (nByteData.length > 14) {
			// Clearing the last-hit side lets any side land a hit during the new action.
			nByteData[41] = -1;
			LongYaHit =false;   
		}
		nFreq = 1;
		// Undrawn items have no rows, so any action hides them.
		if (nDrawPos == null)
			nByteData[7] = -1;
		else {
			switch (nByteData[10]) {
			case NPC_IDLE:
			case NPC_WARILY: 
				nByteData[12] = 0;
				nByteData[6] = 0;
				nByteData[7] = (byte) st;
				break;
			case NPC_MOVE:
				nByteData[6] = 0;
				nByteData[7] = (byte) (nByteData[10] * 4 + st);
				break;
			case NPC_COLLECTION:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 44);
				break;
			case NPC_ATTACK:
				nByteData[6] = 0;
				// For side 1, the rows step by 4 per attack step [12]: st + 20 + step*4. Step 3
				// with st 1 gives row 33. Other sides use a base of 16.
				if (nByteData[13] == 1) {
					// This flag is cleared again in run when rows 32-35 finish, which controls
					// whether the combo continues.
					game.player.nActSwit = true;   
					nByteData[7] = (byte) (st + 20 + nByteData[12] * 4);
					if (game.TollGate != 39 && nByteData[12] != 0) 
						if (nByteData[12] == 1) 
							; 
				} else
					nByteData[7] = (byte) (st + 16 + nByteData[12] * 4);
				break;
			case NPC_DEATH:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 12);
				break;
			case NPC_MAGIC:
				nByteData[6] = 0;
				if (nByteData[13] == 1) 
					nByteData[7] = (byte) (st + 16);
				else
					nByteData[7] = (byte) (st + 20);
				break;
			case NPC_HURT:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 8);
				break;
			case NPC_PRAYER:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 12);
				break;
			case NPC_XULI:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 68);
				break;
			case NPC_FLY:
				nByteData[7] = (byte) (st + 48);
				break;
			case NPC_LIEHUN:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 16);
				break;
			case NPC_LONGWEI:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 52);
				break;
			case NPC_LONGXIANG:
				nByteData[6] = 0;
				if (nByteData[13] == 1) 
					nByteData[7] = (byte) (st + 60);
				else
					nByteData[7] = (byte) (st + 24);
				break;
			case NPC_LONGXIAO:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 56);
				break;
			// The row is fixed at 80 or 40 and does not depend on st.
			case NPC_LONGXUE:
				nByteData[6] = 0;
				if (nByteData[13] == 1) 
					nByteData[7] = 80;
				else
					nByteData[7] = 40;
				break;
			case NPC_LUANWU1:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 28);
				break;
			case NPC_LUANWU2:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 32);
				break;
			case NPC_LUANWU3:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 64);
				break;
			case NPC_GEDANG1:
				nByteData[7] = (byte) (st + 32);
				break;
			case NPC_GEDANG2:
				nByteData[6] = 0;
				if (nByteData[13] == 1) 
					nByteData[7] = (byte) (st + 36);
				else
					nByteData[7] = (byte) (st + 20);
				break;
			case NPC_ZHENLONG1:
				nByteData[6] = 0;
				nByteData[7] = 41;
				break;
			case NPC_ZHENLONG2:
				nByteData[6] = 0;
				nByteData[7] = 42;
				break;
			case NPC_FANJI1:
				if (nByteData[13] == 1) 
					nByteData[7] = (byte) (st + 32);
				else
					nByteData[7] = (byte) (st + 36);
				break;
			case NPC_FANJI2:
				nByteData[6] = 0;
				if (nByteData[13] == 1) 
					nByteData[7] = (byte) (st + 24);
				else
					nByteData[7] = (byte) (st + 16);
				break;
			case NPC_JUQI:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 20);
				break;
			case NPC_DUNJI:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 24);
				break;
			case NPC_LIEFENG:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 28);
				break;
			case NPC_TUJI:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 20);
				break;
			case NPC_HUIXUAN:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 24);
				break;
			case NPC_HOUTIAO1:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 20);
				break;
			case NPC_CHONGZHUANG:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 24);
				break;
			case NPC_ZHENJI1:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 28);
				break;
			case NPC_ZHENJI2:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 32);
				break;
			case NPC_WANDAO:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 24);
				break;
			case NPC_HOUTIAO2:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 28);
				break;
			case NPC_HUOPING:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 20);
				break;
			case NPC_HEYAO:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 16);
				break;
			case NPC_DIUQIAN:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 24);
				break;
			case NPC_LONGYA:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 40);
				break;
			case NPC_SHOUHU:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 76);
				break;
			case NPC_SUILIE:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 72);
				break;
			case NPC_DASHI:
				nByteData[6] = 0;
				nByteData[7] = (byte) (st + 81);
				break;
			// Unlisted actions, such as NPC_FREEZ, use the idle rows and reset the attack step.
			default:
				nByteData[12] = 0;
				nByteData[6] = 0;
				nByteData[7] = (byte) st;
			}
		}
	}

	

	
	/**
	 * With Upgrade false, nv is the level and na the character table row, and all stats are
	 * rebuilt from the tables. With Upgrade true, nByteData[5] is set to nv and then raised one
	 * step. Undrawn objects and class 50 are left unchanged.
	 */
	void setLevel(int nv, int na, int np, boolean Upgrade) {
		if (nDrawPos == null || ((nObjSpeed >> 4) & 0x3f) == 50)
			return;

		// Class 10 gets one NPC_HEYAO use at each level set.
		if (((nObjSpeed >> 4) & 0x3f) == 10) 
			heYaoNum = 1;

		nByteData[5] = (byte) nv; 
		if (!Upgrade) {
			// A level of 0 or less follows the player: the player's level plus getRand(5) - 1,
			// clamped to 1..99.
			if (nByteData[5] <= 0) {
				nByteData[5] = game.player.nByteData[5];
				nByteData[5] += game.getRand(5) - 1;
				if (nByteData[5] < 1)
					nByteData[5] = 1;
				else if (nByteData[5] > 99)
					nByteData[5] = 99;
			}

			enemyID = (short) na;
  
			// [21] and [22] get base copies in [31] and [32], so that timed effects in run can
			// change them and restore them later.
			nByteData[20] = (byte) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 10, 0, null, false));
   
			nByteData[21] = (byte) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 11, 0, null, false));
  
			nByteData[31] = nByteData[21];
			nByteData[22] = (byte) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 12, 0, null, false));
			nByteData[32] = nByteData[22];
 
			nByteData[30] = (byte) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 21, 0, null, false));
 
			int k;
			// Equipment slots [14]-[19] come from character columns 13-18.
			for (k = 0; k < 6; k++) 
				nByteData[k + 14] = (byte) (game.disp.vecGetSetData(game.disp.nCharacterData, na, k + 13, 0, null, false));
			
			// Splits the value into decimal digits in [23]-[26]; for example, 1234 gives 1, 2, 3,
			// 4.
			short nValue = (short) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 1, 0, null, false));
			int[] place = { 1000,100,10,1 }; 
			
			for (k = 0; k < 4; k++) 
			{
				nByteData[k + 23] = (byte) (nValue / place[k]);
				nValue -= nByteData[k + 23] * place[k];
			}
			// [39] keeps a copy of the hundreds digit. RunAttack changes it from 1 to 2 when the
			// object is hit.
			nByteData[39] = nByteData[24];
			
			// One-element arrays act as out-parameters for vecGetSetData's string results.
			String[] strTxtAttack = { "" }, strTxt1 = { "" }, strTxt2 = { "" };
		

			game.disp.vecGetSetData(game.disp.nCharacterData, na, 20, 0, strTxtAttack, false);
			String[] strTemp, strTemp1;
			int i;

			// The attack string has the form "ids%values": two '/' lists of the same length, one
			// entry per attack.
			if (!strTxtAttack[0].equals("")) 
			{
			 
				strTxtAttack = CatDisp.splitString(strTxtAttack[0], '%');
				
			
				strTemp = CatDisp.splitString(strTxtAttack[0], '/');
				strTemp1 = CatDisp.splitString(strTxtAttack[1], '/');
			
				nAttack = new byte[strTemp.length][];
				for (i = 0; i < strTemp.length; i++) 
				{
				
					game.disp.vecGetSetData(game.disp.nAttackData, Integer.parseInt(strTemp[i]), 0, 0, strTxt1, false);
				
					game.disp.vecGetSetData(game.disp.nAttackData, Integer.parseInt(strTemp[i]), 1, 0, strTxt2, false);
				
					strTxt1 = CatDisp.splitString(strTxt1[0], '/');
					strTxt2 = CatDisp.splitString(strTxt2[0], '/');
				
					// One leading byte plus one pair per entry of the two '/' lists, read from
					// attack table columns 0 and 1.
					nAttack[i] = new byte[strTxt1.length * 2 + 1];
					nAttack[i][0] = (byte) Integer.parseInt(strTemp1[i]);
					for (int j = 0; j < strTxt1.length; j++) 
					{
						nAttack[i][j * 2 + 1] = (byte) Integer.parseInt(strTxt1[j]);
						nAttack[i][(j * 2 + 1) + 1] = (byte) Integer.parseInt(strTxt2[j]);
					}
				}
			}
			// Cleared so that the emptiness check below sees the skill column on its own.
			strTxtAttack[0] = "";
		
			game.disp.vecGetSetData(game.disp.nCharacterData, na, 22, 0, strTxtAttack, false);
			if (!strTxtAttack[0].equals("")) 
			{
		
				strTxtAttack = CatDisp.splitString(strTxtAttack[0], '%');
				
			
				strTemp = CatDisp.splitString(strTxtAttack[0], '/');
				strTemp1 = CatDisp.splitString(strTxtAttack[1], '/');
			 
				// For each skill id, column 4 (kec) and the level give [2] = [4] =
				// (level-1)*kec*[5]/2/100 + kec. For example, level 3, kec 10 and [5] 50 give 5 +
				// 10 = 15.
				for (i = 0; i < strTemp.length; i++) 
				{
					byte id = (byte) (Integer.parseInt(strTemp[i]));
					nSkill[id][0] = gamedata.SkillType(id);
				
					nSkill[id][1] = (byte) (Integer.parseInt(strTemp1[i]));
					gamedata.AddEspecial(this, id, nSkill[id][1]);
				
					nSkill[id][3] = (byte) (game.disp.vecGetSetData(game.disp.nSkillData, id, 1, 0, null, false));
				
					nSkill[id][5] = (byte) (game.disp.vecGetSetData(game.disp.nSkillData, id, 8, 0, null, false));
					
					byte kec = (byte) (game.disp.vecGetSetData(game.disp.nSkillData, id, 4, 0, null, false));
					nSkill[id][4] = nSkill[id][2] = (byte) ((nSkill[id][1] - 1) * kec * nSkill[id][5] / 2 / 100 + kec);

					gamedata.EquipSkill(this, id, 1);
				}
			}

		
			// Growth percent per level: each stat becomes base + base*nl*level/100. For example,
			// base 100, nl 2 and level 10 give 120.
			byte nl = (byte) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 23, 0, null, false));
			for (k = 0; k < 5; k++) 
			{
			
				nShortData[k + 5] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, na, k + 2, 0, null, false);
				nShortData[k + 5] += nShortData[k + 5] * nl * nByteData[5] / 100;
			}

			
			nShortData[10] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, na, 7, 0, null, false);
			nShortData[10] += nShortData[10] * nl * nByteData[5] / 100;

			
			nShortData[12] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, na, 9, 0, null, false);
			nShortData[12] += nShortData[12] * nl * nByteData[5] / 100;
			
			// Side 1 rebuilds game.player.nFurnishment from the player's equipment bytes and adds
			// equipment bonuses. Other sides read [11] straight from the table.
			if (nByteData[13] == 1) 
			{
				for (int i1 = 0; i1 < game.player.nFurnishment.length; i1++) 
				{
				
					game.player.nFurnishment[i1][0] = game.player.nByteData[i1 + 14];
					game.player.nFurnishment[i1][1] = 0;
					game.player.nFurnishment[i1][2] = 1; 
				
					game.player.nFurnishment[i1][3] = (byte)game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nByteData[i1 + 14] - 1, 1, 0, null, false); 

					game.player.nFurnishment[i1][4] = 0;
					game.player.nFurnishment[i1][5] = 0;
					game.player.nFurnishment[i1][6] = 0;
					game.player.nFurnishment[i1][7] = 0;

					// Bounds check so that an empty slot (0) or an id past nGoodsOff does not
					// index outside the array.
					if (game.player.nByteData[i1 + 14] > 0 && game.player.nByteData[i1 + 14] - 1 < game.player.nGoodsOff.length) 
						game.player.nGoodsOff[game.player.nByteData[i1 + 14] - 1] = 1;
				}

				byte nAdd = 0;
				// If slots [15]-[18] all belong to the same positive group, nAdd is set to 25.
				// Only nAdd > 0 is tested below, where it lets every slot add its effect bonuses.
				if (nByteData[15] != 0 && game.isGroupItem(nByteData[15]) > 0 && game.isGroupItem(nByteData[15]) == game.isGroupItem(nByteData[16]) && game.isGroupItem(nByteData[15]) == game.isGroupItem(nByteData[17]) && game.isGroupItem(nByteData[15]) == game.isGroupItem(nByteData[18])) 
					nAdd = 25;
				for (int w = 0; w < 6; w++) 
				{
					// Slot value 0 means an empty slot, and filled slot ids are 1-based rows in
					// the equipment table.
					if (nByteData[w + 14] == 0)
						continue;

					// nSave is a bit mask over stats [5]-[9]. Each set bit takes the next column
					// from 3 onward; for example, mask 0b00101 adds column 3 to [5] and column 4
					// to [7].
					byte nSave = (byte) (game.disp.vecGetSetData(game.disp.nFurnishmentData, nByteData[w + 14] - 1, 2, 0, null, false));

					
					// The (byte) cast limits these table values to -128..127.
					short ne = (byte) (game.disp.vecGetSetData(game.disp.nFurnishmentData, nByteData[w + 14] - 1, 7, 0, null, false));
					nShortData[12] += ne;
					if (w == 0) 
					{
						short nu = (short) (game.disp.vecGetSetData(game.disp.nFurnishmentData, nByteData[w + 14] - 1, 6, 0, null, false));
						nShortData[21] += nu;
					}
	
					byte nWhichOne = 0;

					if (nSave > 0)
					{
						for (int z = 0; z < 5; z++) 
						{
							if (((nSave >> z) & 0x01) == 1) 
							{
								short nu = (byte) (game.disp.vecGetSetData(game.disp.nFurnishmentData, nByteData[w + 14] - 1, nWhichOne + 3, 0, null, false));
								nShortData[z + 5] += nu;
								nWhichOne++;
							}
						}
					}

				
					// Second mask over the eight nEspecial entries, read from columns 9 onward in
					// the same way. Only slots 0 and 5 use it, unless the set bonus applies.
					nSave = (byte) (game.disp.vecGetSetData(game.disp.nFurnishmentData, nByteData[w + 14] - 1, 8, 0, null, false));
					if (nSave > 0) 
					{
						if (w == 0 || w == 5 || nAdd > 0) 
						{
						
							nWhichOne = 0;
							for (int k1 = 0; k1 < 8; k1++) 
							{
								if (((nSave >> k1) & 0x01) == 1) 
								{
									short nu = (byte) (game.disp.vecGetSetData(game.disp.nFurnishmentData, nByteData[w + 14] - 1, nWhichOne + 9, 0, null, false));
									nEspecial[k1] += nu;
									nWhichOne++;
								}
							}
						}
					}
				}
		
			} 
			else
				nShortData[11] = (short) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 8, 0, null, false));
		
			nShortData[14] = (short) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 19, 0, null, false));
			
			Critical = (byte) (game.disp.vecGetSetData(game.disp.nCharacterData, na, 24, 0, null, false));
		
			// Health and the second pool start full, and energy starts at 0.
			nShortData[3] = nShortData[5]; 
			nShortData[4] = nShortData[6]; 
			
			nShortData[20] = 0; 
		} 
		else 
		{
	
			// Upgrade path: levels past 99 are clamped and give nothing. Otherwise max health
			// grows by 2, 3 or 4 by level band (for example, level 30 adds 3), both pools refill
			// and the player gets 5 status points.
			if (nByteData[5] > 99)
				nByteData[5] = 99;
			else 
			{
			
				game.CheckTitleLevel(6, true);
			
				if (nByteData[5] <= 21)
					nShortData[5] += 2; 
				else if (nByteData[5] <= 41)
					nShortData[5] += 3; 
				else
					nShortData[5] += 4; 
			
				nShortData[3] = nShortData[5];
				nShortData[4] = nShortData[6];
				game.player.nStatusPoint += 5; 
			}
		}
	}

	/**
	 * px and py are the grid cell, copied into the spawn cell [2],[3]. Row -1 leaves the object
	 * hidden until the first setAction. For drawn objects, nSpeed and nDraw are stored and the
	 * first frame of row 0 gives the hit box and the size nObjW by nObjH.
	 */
	void setData(int px, int py, short[][] nDraw, int nSpeed, int idData, int idObj) {
		nByteData[0] = (byte) px;
		nByteData[1] = (byte) py;
		nByteData[2] = (byte) px;
		nByteData[3] = (byte) py;
		if (nByteData.length > 14) 
		{
			// -1 marks no AI target cell; NPC_MOVE treats that as nothing to walk to.
			nByteData[27] = -1;
			nByteData[28] = -1;
			nObjData = true;
		} 
		else
			nObjData = false;
		bScreen = false;

		// Fills the pixel position nShortData[0],[1] from the grid cell.
		game.gridToPos(nByteData[2], nByteData[3], nShortData);
		nByteData[8] = (byte) idData;
		nByteData[7] = -1;
		nDrawData = -1;
		if (nDraw != null) 
		{
			nObjSpeed = nSpeed;
			nDrawPos = nDraw;
			nDrawData = idObj;
			// Mode 2 loads nDefRect so that hitObj works before any frame has advanced.
			fillKeyFrameData(0, 0, 2);

			short[] rect = new short[4], nd = nDrawPos[0];
			game.disp.getFrameRect(px, py, nd[0], rect, -1);
			nObjW = (short) (rect[2] - rect[0]);
			nObjH = (short) (rect[3] - rect[1]);
		}
		// Stops any pending reset() countdown.
		nShortData[2] = 0; 
		nKeepAction = false;
		center = false;
		stop = false;
	}

	/**
	 * Sort key for drawing. Types below 2 use pixel y. Otherwise the key is gridY*100 + 100 -
	 * gridX; for example, cell (3,5) gives 597, so lower rows sort later.
	 */
	int getInsertY(int nType) {
		return nType < 2 ? nShortData[1] : nByteData[1] * 100 + 100 - nByteData[0];
	}

	/**
	 * A hidden drawn object is off screen. An undrawn item is tested against the grid window
	 * nWorkData[2..5], widened by one cell. A drawn object's current frame bounds, shifted by the
	 * scroll offset nWorkData[6],[7], are tested against clip.
	 */
	boolean isOnScreen(short[] clip) {
		boolean bOn = (nByteData[7] < 0 && nDrawPos != null) ? false : true;
		if (bOn) {
			if (nDrawPos == null)
				bOn = (nByteData[0] >= game.nWorkData[2] - 1 && nByteData[0] < game.nWorkData[4] + 1 && nByteData[1] >= game.nWorkData[3] - 1 && nByteData[1] < game.nWorkData[5] + 1);
			else {
				short[] rect = new short[4];
				int px = nShortData[0] + game.nWorkData[6];
				int py = nShortData[1] + game.nWorkData[7];
				short[] nd = nDrawPos[nByteData[7]];
				// The frame index may run past this row while a longer nMagicPos sets the cycle,
				// so it is clamped to the last frame.
				int id = Math.min(nByteData[6], nd.length - 1);
				game.disp.getFrameRect(px, py, nd[id], rect, -1);
				bOn = CatDisp.isUnionRect(clip, rect);
			}
		}

		// Visibility changes set bit 2 in game.bUpdate, which requests a redraw.
		if (bScreen != bOn) {
			game.bUpdate |= 2;
			bScreen = bOn;
		}
		return bOn;
	}

	short[] getHeader() {
		return nDrawPos == null ? null : nDrawPos[nDrawPos.length - 1];
	}

	/**
	 * Draws the body frame, then (full-size objects only) the hit flash, the floating damage
	 * numbers, the [47] overlay and the overlay of the class 54 object.
	 */
	void draw(Graphics g, short[] clip) {
		if (nByteData[7] >= 0) {
			int px = nShortData[0] + game.nWorkData[6];
			int py = nShortData[1] + game.nWorkData[7];
			game.disp.drawFrame(g, nDrawPos[nByteData[7]], px, py, Math.min(nByteData[6], nDrawPos[nByteData[7]].length - 1), -1, clip);
			if (nByteData.length > 14) {
				// Hit flash: as [43] counts down, the frame index length - [43] moves forward
				// through the flash row. [45] chooses which row and item are used.
				if (nByteData[43] > 0) {
					byte nSel = 0, nd = 0;
					if (nByteData[45] == 4) {
						nSel = 1;
						nd = 0;
					} else if (nByteData[45] == 5) {
						nSel = 1;
						nd = 1;
					}
					game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][nSel]][nd], px, py - 5, game.disp.nObjPos[game.nObjItem[0][nSel]][nd].length - nByteData[43], -1, clip);
					if (nSel == 1 && this != game.player) {
						if (nByteData[43] == 5)
							game.player.drawJZXtime = 10;
					}
				}

				// te[1] is the frames left, so the draw index 8 - te[1] or 12 - te[1] moves
				// forward as it shrinks.
				if (nHurtNum != null) {
					for (int a = 0; a < nHurtNum.size(); a++) {
						short[] te = (short[]) (nHurtNum.elementAt(a));
						if (te[2] == 20)
							game.disp.Fin_drawDigits(g, game.disp.uiBigNumValue, px, py - nObjH, 8 - te[1], "" + te[0], clip);
						else
							game.disp.Fin_drawDigits(g, game.disp.uiNumValue, px, py - nObjH, 12 - te[1], "" + te[0], clip);
					}
				}

				if (nByteData[47] > 0) 
				{	
					game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][1]][1], px, py, 17 - nByteData[47], -1, clip);
				}

				if (nEspecial != null) {
					// While nEspecial[9] is positive, draws the object whose class is 54, using
					// the game tick as its frame. Index 0 is the fallback if no object matches.
					if (nEspecial[9] > 0) {
						int nXuanYunID = 0;
						for (int i = 0; i < game.nObjItem[1].length; i++) 
						{
							int idObj = game.nObjItem[1][i];
							int nSpeed = game.disp.nObjSpeed[idObj];
							if (((nSpeed >> 4) & 0x3f) == 54) 
							{
								nXuanYunID = i;
								break;
							}
						}
						game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nXuanYunID]][0], px, py - nObjH, game.nGameStatus[0], -1, clip);
					}
				}
			}
		}
	}

	/**
	 * The overlay is drawn above the body: nObjH up from the position plus half a grid cell.
	 */
	void drawMagic(Graphics g, short[] clip) {	
		if (nMagicPos != null)
			game.disp.drawFrame(g, nMagicPos, nShortData[0] + game.nWorkData[6], nShortData[1] + game.nWorkData[7] - nObjH + game.gridSize[1] / 2, Math.min(nByteData[6], nMagicPos.length - 1), -1, clip);
	}

	/**
	 * The frame advances once per call, so the animation speed follows the redraw rate. Index 0 in
	 * nObjItem[1] is used if no class 52 object is found.
	 */
	void drawBiaoQing(Graphics g, short[] clip) {
		if (biaoQingId > 0) 
		{
			int nBiaoQingID = 0;
			for (int i = 0; i < game.nObjItem[1].length; i++) 
			{
				int idObj = game.nObjItem[1][i];
				int nSpeed = game.disp.nObjSpeed[idObj];
				if (((nSpeed >> 4) & 0x3f) == 52)
				{
					nBiaoQingID = i;
					break;
				}
			}
			game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nBiaoQingID]][biaoQingId - 1], nShortData[0] + game.nWorkData[6], nShortData[1] + game.nWorkData[7] - nObjH, biaoQingTime, -1, null);
			biaoQingTime++;
			if (biaoQingTime > game.disp.nObjPos[game.nObjItem[1][nBiaoQingID]][biaoQingId - 1].length - 1) 
			{
				biaoQingTime = 0x0;
				biaoQingId = 0x0;
				savebiaoQingId = 0x0;
			}
		}
	}

	/**
	 * Draws an equipment aura at game.player's position for side 1 in the idle, move, hurt or fly
	 * actions. nFurnishment[0][4] mod 3, with 0 mapped to 3, chooses class 55-57; for example, 6
	 * gives 3 and so class 57.
	 */
	void drawFuMo(Graphics g, short[] clip) {
		if (game.player.nFurnishment[0][4] > 0 && nByteData[13] == 1 && (nByteData[10] == NPC_IDLE || nByteData[10] == NPC_MOVE || nByteData[10] == NPC_HURT ||  nByteData[10] == NPC_FLY)) 
		{
			int a = (game.player.nFurnishment[0][4] % 3);
			if (a == 0) 
				a = 3;
			int nFuMoID = 0;
			for (int i = 0; i < game.nObjItem[1].length; i++) 
			{
				int idObj = game.nObjItem[1][i];
				int nSpeed = game.disp.nObjSpeed[idObj];
				if (((nSpeed >> 4) & 0x3f) == (a+ 55)-1)
				{
					nFuMoID = i;
					break;
				}
			}
			int index=0;
			// Row = direction + index*4: rows 0-3 idle, 4-7 move, 8-11 hurt, 12-15 fly (also used
			// for moving while game.player.isfly).
			switch (nByteData[10]) 
			{
				case NPC_IDLE: index = 0;
							 break;
				case NPC_MOVE: if (game.player.isfly) {index = 3;} else {index = 1;}
							 break;
				case NPC_HURT: index = 2;
								 break;
				case NPC_FLY: index = 3;
							 break;
							 default:    
								 break;
			}
			game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nFuMoID]][nByteData[9] + index * 4], game.player.nShortData[0] + game.nWorkData[6], game.player.nShortData[1] + game.nWorkData[7], game.nGameStatus[0] / 2, -1, null);
			
		}
	}

	/**
	 * Called on even ticks from run. Each call closes a third of the remaining distance; for
	 * example, 90 pixels go to 60 and then 40. A gap of 3 or more always shrinks, so the
	 * projectile lands once both gaps are under 3.
	 */
	void runHuoPing() {
		if (ThrowHuoPing) {
			int x = HuoPingX2 - HuoPingX1;
			int y = HuoPingY2 - HuoPingY1;
			HuoPingX1 += (x / 3);
			HuoPingY1 += (y / 3);
			if (Math.abs(HuoPingX2 - HuoPingX1) < 3 && Math.abs(HuoPingY2 - HuoPingY1) < 3) {
				game.bufferMap.cntModel = 1;
				game.bufferMap.cntVibrate = 15;
				// Landing shakes the screen and creates the magic of skill 20 at the target point.
				nByteData[44] = 20;
				game.gamesData.Fin_CreatMagic(HuoPingX2, HuoPingY2, 0, nSkill[nByteData[44]][3], nByteData[44], this);
				HuoPingX1 = -1;
				HuoPingY1 = -1;
				ThrowHuoPing = false;
			}
		}
	}

	/**
	 * Uses the object whose class is 24, falling back to index 0, at half the game tick rate,
	 * clipped to game.nWorkClip.
	 */
	void drawHuoPing(Graphics g) {
		if (ThrowHuoPing) 
		{
			int nHuoPingID = 0;
			for (int i = 0; i < game.nObjItem[1].length; i++) 
			{
				int idObj = game.nObjItem[1][i];
				int nSpeed = game.disp.nObjSpeed[idObj];
				if (((nSpeed >> 4) & 0x3f) == 24)
				{
					nHuoPingID = i;
					break;
				}
			}
			int px = HuoPingX1 + game.nWorkData[6];
			int py = HuoPingY1 + game.nWorkData[7];
			game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nHuoPingID]][0], px, py, game.nGameStatus[0] / 2, -1, game.nWorkClip);
		}
	}

	 
	/**
	 * Empty here. run calls it every tick for side 1 outside activities, unless nEspecial[9] is
	 * positive.
	 */
	void doKey(int nKey, boolean bSet, int nPoint) {}

	/**
	 * Empty here; run calls it each tick during NPC_FLY.
	 */
	void WhirlwindMove(int nClass, byte ns) {}

	
	
	/**
	 * Objects with an item id fire the TRI_DEATH trigger first. setAction then picks the idle row,
	 * so the row has to be forced back to -1 afterwards to hide the object.
	 */
	void destory() {
		if (nByteData[8] > 0) 
		{
			game.gameshare.trigger(game.nItemInfo[nByteData[8]], GameShare.TRI_DEATH, game.getSetNPCStatus(-1,nByteData[8], 0, false), game.getSetNPCStatus(-1,0, 0, false), game.strItemInfo[nByteData[8]], this);
		}
		setAction(nByteData[9], nByteData[11], NPC_IDLE);
		nByteData[7] = -1;
	}

	/**
	 * Reads back exactly what saveGame wrote, in the same order. init runs first because nObjData
	 * decides the array sizes that the in.read calls below fill.
	 */
	void loadGame(DataInputStream in) throws Exception {
		nObjData = in.readBoolean();
		init(nObjData);

		// The loaded arrays replace the ones init allocated.
		nShortData = (short[]) game.disp.loadData(in, 0, 2);
		nMagicPos = (short[]) game.disp.loadData(in, 0, 2);
		in.read(nByteData);
		in.read(nAttRect);
		in.read(nDefRect);

		nObjH = in.readShort();
		nObjW = in.readShort();
		nDrawData = in.readInt();
		nObjSpeed = in.readInt();
		if (nByteData.length > 14) {
			enemyID = in.readShort();
			// Sides other than 1 come back with full health.
			if (nByteData[13] != 1) 
				nShortData[3] = nShortData[5]; 
			in.read(nEspecial);

			int i, n = in.readInt();
			nSkill = new byte[n][6];
			for (i = 0; i < n; i++)
				in.read(nSkill[i]);

			// Attack rows and their lengths are stored as single signed bytes, matching saveGame's
			// writeByte.
			n = in.readByte();
			if (n != 0) {
				nAttack = new byte[n][];
				for (i = 0; i < n; i++) {
					int m = in.readByte();
					nAttack[i] = new byte[m];
					in.read(nAttack[i]);
				}
			}

			kongLongTime = in.readShort();
			kuangLongTime = in.readShort();
			juLongTime = in.readShort();
		}
	}

	/**
	 * Field order must stay identical to loadGame. The effect, skill, attack and timer fields are
	 * written only for full-size objects.
	 */
	void saveGame(DataOutputStream out) throws Exception {
		out.writeBoolean(nObjData);

		game.disp.writeData(out, nShortData, 2);
		game.disp.writeData(out, nMagicPos, 2);

		out.write(nByteData);
		out.write(nAttRect);
		out.write(nDefRect);

		out.writeShort(nObjH);
		out.writeShort(nObjW);
		out.writeInt(nDrawData);
		out.writeInt(nObjSpeed);

		if (nByteData.length > 14) {
			out.writeShort(enemyID);
			out.write(nEspecial);

			out.writeInt(nSkill.length);
			for (int n = 0; n < nSkill.length; n++)
				out.write(nSkill[n]);

			// Count 0 stands for "no attack table", which loadGame turns back into a null table.
			if (nAttack == null)
				out.writeByte(0);
			else {
				out.writeByte(nAttack.length);
				for (int n = 0; n < nAttack.length; n++) {
					out.writeByte(nAttack[n].length);
					out.write(nAttack[n]);
				}
			}

			out.writeShort(kongLongTime);
			out.writeShort(kuangLongTime);
			out.writeShort(juLongTime);
		}
	}

	/**
	 * Fills nDir with directions toward (dx, dy): [0] main, [1] secondary, [2] opposite of [1],
	 * [3] opposite of [0], [4] the facing used for rows. Direction codes are 0 for +y, 1 for +x, 2
	 * for -y and 3 for -x. Equal deltas take the x branch.
	 */
	void getAutoDir(byte[] nDir, int dx, int dy) {
		
		// Scales the offset by 10 around the object, so that a short offset still lands in another
		// grid cell. For example, x 100 with target 104 becomes 140.
		dx = ((dx - nShortData[0]) * 10) + nShortData[0];
		dy = ((dy - nShortData[1]) * 10) + nShortData[1];
	
		short[] np = game.posToGrid(dx, dy, null, true);
	
		int dgx = np[0] - nByteData[0];
		int dgy = np[1] - nByteData[1];

		if (Math.abs(dgy) > Math.abs(dgx)) 
		{
			if (dgy > 0) 
			{
				nDir[0] = 0;
				nDir[4] = 0;
				nDir[3] = 2;
			} 
			else 
			{
				nDir[0] = 2;
				nDir[4] = 2;
				nDir[3] = 0;
			}

			if (dgx > 0) 
			{
				nDir[1] = 1;
				nDir[2] = 3;
			
				if (nByteData[23] == 2) 
				{
					if (nDir[0] == 2)
					{;}
				} 
				else if (nByteData[23] == 3 && nDir[0] == 2)
				{
					// When [23] is 3 and the main direction is 2, the facing turns to the side
					// direction.
					nDir[4] = 1;
				}
			} 
			else 
			{
				nDir[1] = 3;
				nDir[2] = 1;
				if (nByteData[23] == 2) 
				{
					if (nDir[0] == 0)
					{;}
				} 
				else if (nByteData[23] == 3 && nDir[0] == 0)
				{
					nDir[4] = 3;
				}
			}
		} 
		else 
		{
			if (dgx > 0) 
			{
				nDir[0] = 1;
				nDir[4] = 1;
				nDir[3] = 3;
			} 
			else 
			{
				nDir[0] = 3;
				nDir[4] = 3;
				nDir[3] = 1;
			}

			if (dgy > 0) 
			{
				nDir[1] = 0;
				nDir[2] = 2;
			} 
			else 
			{
				nDir[1] = 2;
				nDir[2] = 0;
			}
		}
	}

	/**
	 * Tests obj's offset against a shape around this object, with half width hr = 12 and reach i =
	 * nr*24. Mode 1 is a strip ahead in facing [9]; 2 a strip both ways along that axis; 4 a small
	 * diamond; 5 a diamond of radius i+12. For example, nr 2 facing 1 needs 0 <= dx <= 60 and |dy|
	 * <= 12.
	 */
	boolean isOnRange(XObj obj, int dr, int nr) {
		int dx = obj.nShortData[0] - nShortData[0], dy = obj.nShortData[1] - nShortData[1];
		int nDir = nByteData[9];
		int hr = 12;
		int i = nr * 24;
	
		switch (dr) 
		{
			case 1: 
						     switch (nDir) 
						     {
						     	case 0:
									if (dx < -hr || dx > hr || dy < 0 || dy > i + hr) 
										return false;
									break;
								case 1:
									if (dy < -hr || dy > hr || dx < 0 || dx > i + hr) 
										return false;
									break;
								case 2:
									if (dx < -hr || dx > hr || dy > 0 || dy < -i - hr) 
										return false;
									break;  
								case 3:
									if (dy < -hr || dy > hr || dx > 0 || dx < -i - hr) 
										return false;
						     }
						 break;
			case 2: 
								  switch (nDir) 
								  {
								  	case 0:
								  	case 2:
								  		if (dx < -hr || dx > hr || dy < -i - hr || dy > i + hr) 
											return false;
								  		break;
								  	case 1:							  	
								  	case 3:
								  		if (dy < -hr || dy > hr || dx > i + hr || dx < -i - hr) 
											return false;
								  }
								  break;
			case 4:
									// Mode 4 passes only within a Manhattan distance of 24, so the
									// box check after it narrows it no further.
									if (Math.abs(dx) + Math.abs(dy) > hr * 2) 
										return false;
									if ((Math.abs(dx) > i + hr) || (Math.abs(dy) > hr + hr)) 
										return false;	
									break;
			case 5: 
									if (Math.abs(dx) + Math.abs(dy) > i + hr) 
										return false;
									break;
			default: return false;
		}
		return true;
	}

	/**
	 * Classes 2-19 give 1 and all others give 0. RunAttack never lets an attacker hit a target
	 * with the same value.
	 */
	int getObjClass() {
		int nClass = (nObjSpeed >> 4) & 0x3f;
		return nClass > 1 && nClass < 20 ? 1 : 0;
	}

	/**
	 * With nTri >= 0, fires trigger nTri through gameshare.trigger for undrawn items or class
	 * above 0 and returns its result. Otherwise runs one tick and returns false, except that
	 * NPC_MOVE returns true when it is stopped by an undrawn object or a handled TRI_ON.
	 */
	boolean run(int nTri, int nKey, int nPoint) {
		int nClass = (nObjSpeed >> 4) & 0x3f;
		if (nTri >= 0) 
		{
			if (nClass > 0 || nDrawPos == null)
			{
				if (nByteData[8] > 0)
					return game.gameshare.trigger(game.nItemInfo[nByteData[8]], nTri, game.getSetNPCStatus(-1, nByteData[8], 0, false), game.getSetNPCStatus(-1, 0, 0, false), game.strItemInfo[nByteData[8]], this);
				else
					return game.gameshare.trigger(nAllTriggers, nTri, 1, game.getSetNPCStatus(-1,0, 0, false), game.strItemInfo[0], this);
			}
		} 
		else 
		{		
			boolean bSet = false, bOver = false;
			if (nByteData[7] >= 0 && nDrawPos != null) 
			{			
				// Kept below 126 so that the byte never overflows between frame advances.
				change++;
				change %= 126;

			
				// The default delay is the low nibble of nObjSpeed. Every class except 50 replaces
				// it with [21]*nFreq; for example, 2*3 advances a frame every 6 ticks.
				int nSpeed = nObjSpeed & 0xf;
				if (nClass != 50) 
				{
					// 玩家特效
					if (nByteData[43] > 0) 
					{
						// At the third flash frame, a critical flash ([45] == 4) shakes the screen
						// and clears game.nCritical.
						nByteData[43]--;
						if (nByteData[45] == 4) 
						{
							if (nByteData[43] == 3) 
							{
								game.bufferMap.cntVibrate = 3;
								game.bufferMap.cntModel = 0;
								game.nCritical = false;								
							}
						}
					}
					
					if (nByteData[47] > 0) {
						nByteData[47]--;
					}
					if (nByteData[48] > 0)
						nByteData[48]--;

				
					// Timed effects in nEspecial[8]-[10] count down on even ticks. [8] halves the
					// frame delay and [10] doubles it; [9] only counts. When one expires, [21] and
					// [22] return to their base copies.
					if (game.nGameStatus[0] % 2 == 0) 
					{						
						for (int i = 0; i < 3; i++) 
						{
							if (nEspecial[i + 8] > 0) 
							{ 
								if (i == 0) 
								{ 
									
									nByteData[21] = (byte) (nByteData[31] / 2); 
									nByteData[22] = nByteData[32];
								} 
								else if (i == 2) 
								{ 
									
									nByteData[21] = (byte) (nByteData[31] * 2); 
									nByteData[22] = nByteData[32];
								}

								nEspecial[i + 8]--;
								
								if (nEspecial[i + 8] <= 0) {
									nByteData[21] = nByteData[31];
									nByteData[22] = nByteData[32];
								}
							}
						}
						// 加速效果
						if (jiaSuTime > 0) 
						{
							// The step speed is restored to the fixed value 3 when the timer ends.
							jiaSuTime--;
						
							if (jiaSuTime <= 0) 
							{
								jiaSuTime = 0;
							
								nByteData[22] = 3;
								nByteData[32] = nByteData[22];
								nEspecial[12] = 0; 
							}
						}
					
						runHuoPing();
					}

					// Each damage number loses a frame, and finished ones are removed; a-- keeps
					// the loop from skipping the element that moves into the removed slot.
					if (nHurtNum != null && nHurtNum.size() != 0) 
					{
						int a;
						for (a = 0; a < nHurtNum.size(); a++) 
						{
							short[] te = (short[]) (nHurtNum.elementAt(a));
							if (te[1] > 0)
								te[1]--;
						}
						for (a = 0; a < nHurtNum.size(); a++) 
						{
							if (((short[]) (nHurtNum.elementAt(a)))[1] <= 0)
								nHurtNum.removeElementAt(a--);
						}
					}

				
					nSpeed = nByteData[21]*nFreq;
				}

				
				// A delay below 2 advances every tick. Resetting change makes each later test in
				// the same tick see 0, so the hit check in an attack action can pass only on the
				// tick its frame advanced.
				if (nSpeed < 2 || (change % nSpeed) == 0) 
				{
				
					change = 0;

					// The cycle runs for the longer of the body row and the overlay.
					int nMax = nDrawPos[nByteData[7]].length;
					if (nMagicPos != null && nMax < nMagicPos.length) 
						nMax = nMagicPos.length;

					if (nByteData[6] + 1 < nMax) 
					{
						nByteData[6]++;
						if (nMagicPos != null && nByteData[6] == nMagicPos.length * 2 / 3) 
						{
						}
					} 
					else 
					{
						// Wrapping to frame 0 sets bOver, the signal that most actions use to end
						// or chain.
						nByteData[6] = 0;
						bOver = true;
					}

					// Mode 0 refreshes nFreq only when the frame exists in the body row.
					if (nByteData[6] < nDrawPos[nByteData[7]].length) 
						fillKeyFrameData(nByteData[7], nByteData[6], 0);

					game.bUpdate |= 1;
					bSet = true;
				}
			}

		
			// Each case below that clears bSet reports to doKey that no frame was set this tick;
			// cases that leave it alone pass on the frame-advance result.
			switch (nByteData[10]) 
			{
				case NPC_IDLE:				 
							 // [4] is a countdown kept by both idle and wary actions.
							 if (nByteData[4] > 0) 
							 { nByteData[4]--; }
							 if (bOver) {
							 if (nClass > 1) {
							 // Class 10 with health under 30% of max, and a use left, drinks
							 // instead of asking the AI; for example, max 200 means below 60.
							 if (nClass == 10 && this.nShortData[3] < this.nShortData[5]*3/10 && heYaoNum > 0) 
							 {
							   setAction(nByteData[9], nByteData[11], NPC_HEYAO);
							 }
							 else
							   {gameshare.aiMove(this, NPC_IDLE, 0, nClass);}
							 }
							 nKeepAction = true;
							 }
							 break;
				case NPC_MOVE: if (nDrawPos != null) {
								byte nsts = 0;
								byte[] nDir = new byte[5];
								short[] C_nTempShort = new short[2];
								short nx, ny;
								boolean Exai = false;
							
								// Path following: within one step [22] of a waypoint it is
								// removed; otherwise the object faces it and takes movement row
								// 4+facing, or 48+facing when flying.
								if (npcPath != null && npcPath.size() > 0) 
								{
									byte[] nTempb = (byte[]) npcPath.firstElement();
									game.gridToPos(nTempb[0], nTempb[1], C_nTempShort);

									if (Math.abs((this.nShortData[0] - C_nTempShort[0])) <= nByteData[22] && Math.abs((this.nShortData[1] - C_nTempShort[1])) <= nByteData[22]) 
										npcPath.removeElement(nTempb);
									else 
									{
										getAutoDir(nDir, C_nTempShort[0], C_nTempShort[1]);
										nByteData[9] = nDir[0];
										if (isfly) 
											nByteData[7] = (byte) (nDir[4] + 48);
										else
											nByteData[7] = (byte) (nDir[4] + 4);
										nByteData[11] = (byte) (nByteData[7] % 4);
										game.gameshare.MoveException(this);
									}
									// An empty path ends the walk for class 1, landing into
									// NPC_FLY if flying. Bit 1 of nsts tells the AI that it has
									// arrived.
									if (npcPath.size() == 0) {
										if (nClass == 1) 
										{ 
											if (isfly) {
												isfly = false;
											setAction(nByteData[9], nByteData[11], NPC_FLY);
											}  
											else
												setAction(nByteData[9] % 4, nByteData[11], NPC_IDLE);
										}
										nsts |= 1; 
										nByteData[40] = 0;
									}
								} else if (nClass > 1) 
								{
									// Without a target cell, class above 1 goes idle, asks the AI
									// for a new move and ends the tick early.
									if (nByteData[27] == -1 || nByteData[28] == -1) 
									{
										nsts |= 1; 
										setAction(nByteData[9] % 4, nByteData[11], NPC_IDLE);
										
										gameshare.aiMove(this, NPC_MOVE, nsts, nClass);
										game.bUpdate |= 2;
										return false;
									}
							
									game.gridToPos(nByteData[27], nByteData[28], C_nTempShort);
								
									if (Math.abs((this.nShortData[0] - C_nTempShort[0])) <= nByteData[22] && Math.abs((this.nShortData[1] - C_nTempShort[1])) <= nByteData[22]) {
										if (nClass > 1) 
										{ 
											nByteData[27] = -1;
											nByteData[28] = -1;
											nsts |= 1; 
											nByteData[40] = 0;
										}
									} else {
										getAutoDir(nDir, C_nTempShort[0], C_nTempShort[1]);
										nByteData[9] = nDir[0];
										nByteData[7] = (byte) (nDir[4] + 4);
										nByteData[11] = (byte) (nByteData[7] % 4);
										game.gameshare.MoveException(this);
									}
								}

								// Candidate position one step along direction [9]; passAble
								// returns the blocking object, if any.
								short[] np = game.getNewPos(this.nShortData[0], this.nShortData[1], nByteData[22], nByteData[9]);
								nx = np[0];
								ny = np[1];
							
								XObj obj = game.passAble(nx, ny, (nObjSpeed >> 16) & 0xff, (nObjSpeed >> 24) & 0xff, this, true, null, 3);
								
								if (obj != null && obj != this) 
								{
									if (nClass == 1) 
									{
										// For class 1, an undrawn blocker stops the move with
										// true, and a drawn blocker gets TRI_ON; if that returns
										// true, the move also stops.
										if (obj.nDrawPos == null) return true;
										if (obj.run(GameShare.TRI_ON, 0, 0)) 
											return true; 
									} 
									else if (obj.nDrawPos != null)
									{	
										// Bit 2 of nsts tells the AI that the way was blocked;
										// Exai stops the second AI call below in this tick.
										nsts |= 2;
										Exai = true;
										gameshare.aiMove(this, NPC_MOVE, nsts, nClass);
									}
								
									// Other undrawn blockers do not stop the object, so it still
									// moves.
									if (obj.nDrawPos == null)
										obj = null;
								} 
								else if (obj != null)
								{
									if (nClass > 1) 
									{
										nsts |= 2;
										Exai = true;
										gameshare.aiMove(this, NPC_MOVE, nsts, nClass);
									} 
									else if (this.game.player.nAutoDir >= 0) 
									{
										// When passAble returns this object, class 1 sidesteps
										// half a step in game.player.nAutoDir, and that direction
										// is used up.
										offsetMove(nByteData[22] / 2, this.game.player.nAutoDir); 
										this.game.player.nAutoDir = -1;
									}
								}
								
								if (obj == null) 
								{
							
									this.nShortData[0] = nx;
									this.nShortData[1] = ny;
								
									np = this.game.posToGrid(this.nShortData[0], this.nShortData[1], null, true);
									nByteData[0] = (byte) np[0];
									nByteData[1] = (byte) np[1];
									game.bUpdate |= 2;
								}
								
							if (nClass>1) { 
											if(center && this.game.ScreenCenter)  
											    this.game.bufferMap.PlayerCenter(this);
								          // The AI is asked again on even frames only, and not if
								          // it already ran this tick.
								          if ((nByteData[6]%2) == 0 &&!Exai) 
								           {
								 
								            gameshare.aiMove(this, NPC_MOVE, nsts, nClass);
								           }      
								          }  
											}
											break;
				case NPC_COLLECTION: bSet = false;
					 if (bOver) {
						// Repeats the gather animation once per remaining game.player.CollCount,
						// then idles.
						if (game.player.CollCount > 0) {
							game.player.CollCount--;
							game.player.Collection();
							setAction(nByteData[9], nByteData[11], NPC_COLLECTION);      
						}
						else
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
					 }
					 break;
				case NPC_ATTACK: bSet = false;
						// Bit 1 of mode 1 means this frame has an attack area. Frame 0 is skipped,
						// and the delay test lets each frame strike only on the tick it was
						// reached.
						if (nByteData[6] != 0&&((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
						{
							short[] rect = new short[4];
							rect[0] = (short) (nAttRect[0] + nShortData[0]);
							rect[1] = (short) (nAttRect[1] + nShortData[1]);
							rect[2] = (short) (nAttRect[2] + nShortData[0]);
							rect[3] = (short) (nAttRect[3] + nShortData[1]);		
							int nSpeed = nByteData[21]*nFreq;
							if (nSpeed < 2 || (change % nSpeed) == 0)
								RunAttack(rect, NPC_ATTACK, attackType);
						}
						if (bOver) 
						{
							if (nClass > 1) {
									gameshare.aiMove(this, NPC_ATTACK, 0, nClass);
								}
							else
								{
							 // Rows 32-35 (side 1 at step 3) set step 4 and clear nActSwit, so one
							 // more NPC_ATTACK runs at rows 36-39. That setAction sets nActSwit
							 // again, so the following end goes to idle.
							 if (nByteData[7] >= 32 && nByteData[7] <= 35) 
							 {
								game.player.nActSwit = false;
								nByteData[12] = 4; 
							 }
							 if (nByteData[12] != 0&& !game.player.nActSwit) 
							 {
							 setAction(nByteData[9], nByteData[11], NPC_ATTACK);
							 }
							 else
							 setAction(nByteData[9], nByteData[11], NPC_IDLE);
								}
							nKeepAction = true;
						}	
					 break;
			case NPC_FREEZ: if (bOver) {	
									if (nClass > 1) {
										gameshare.aiMove(this, NPC_FREEZ, 0, nClass);
									}
								}	
				 break;
					
			case NPC_DEATH: bSet = false;
					 if (bOver) {
						// Side 1 is left at frame 4 of the death row; destory then hides the
						// object.
						if (nByteData[13] == 1)
					    nByteData[6] = 4;
						death = false;
						nEspecial[9] = 0; 
						destory();
						// Defeated sides other than 1 drop goods and give experience [14]*(100 +
						// skill 1 level)/100, for example 50 with level 10 gives 55. Outside
						// activities, they also raise the kill counters that CheckTitleLevel
						// checks.
						if (nByteData[13] != 1 && !game.bActivity) {
							gamedata.ObjDownGoods(this);
							int exp = (this.nShortData[14] + this.nShortData[14]*game.player.nSkill[1][1]/100);
							game.player.addExp(exp, false);
							if ( ((nObjSpeed >> 4) & 0x3f) == 10 || ((nObjSpeed >> 4) & 0x3f) == 13)
							{
								heYaoNum = 1;
								jiaSuTime = 0; 
					 			nByteData[22] = 3;
								nByteData[32] = nByteData[22];
								nEspecial[12] = 0; 
							}
							if (((nObjSpeed >> 4) & 0x3f) >= 4 && ((nObjSpeed >> 4) & 0x3f) <= 8 || ((nObjSpeed >> 4) & 0x3f) == 12) {
								game.killOrc++;
								game.CheckTitleLevel(0, true);
							}
							if (((nObjSpeed >> 4) & 0x3f) == 13 || ((nObjSpeed >> 4) & 0x3f) == 14 || ((nObjSpeed >> 4) & 0x3f) == 15){
								game.killChuanShuo++;
								game.CheckTitleLevel(1, true);
							}
							if (((nObjSpeed >> 4) & 0x3f) == 9 || ((nObjSpeed >> 4) & 0x3f) == 10)
							{
								game.killBandit++;
								game.CheckTitleLevel(2, true);
							}
							if (game.TollGate != 39) 
								game.killEnemy++;
							game.CheckTitleLevel(4, true);
						}
						nKeepAction = true;
					 }
					 break;
						
			case NPC_MAGIC: bSet = false;
					if (bOver) {
						// Creates the magic of the skill in [44] at the end of the cast; while
						// [42] is positive it moves to NPC_PRAYER.
						gamedata.Fin_CreatMagic(this.nShortData[0], this.nShortData[1], nByteData[9], nSkill[nByteData[44]][3], nByteData[44], this);
						if (nByteData[42] > 0)
							setAction(nByteData[9], nByteData[11], NPC_PRAYER);
						else
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
					}
					break;
						
			case NPC_WARILY: if (nByteData[4] > 0) {
								nByteData[4]--;
							}
							if (bOver) {
								if (nClass > 1) {
									gameshare.aiMove(this, NPC_WARILY, 0, nClass);
								}
							}
							break;
					 
			case NPC_HURT: 
							bSet = false;
							 // The knockback runs once, on the tick a nonzero frame advanced, and
							 // never on the final wrap.
							 if (nByteData[6] != 0 && !bOver && change == 0) 
							 {
								byte hitDir;
								if (nByteData[11] % 4 + 2 > 3) 
									hitDir = (byte) (nByteData[11] % 4 - 2);
								else
									hitDir = (byte) (nByteData[11] % 4 + 2);
							 
							 if (hitBack > 0)
							 {
									switch (hitBack) 
									{
										case 1: 
											 for (int i = 0; i < 5; i++)
												offsetMove(8, hitBackDir);		
											 break;
										case 2: 
											 for (int i = 0; i < 5; i++)
												offsetMove(8, hitBackDir);
					 						break;
									}
								 hitBack = 0x0;
							 }
							 }
							if (bOver) 
							{
								// At zero health the hurt ends in NPC_DEATH and the shared death
								// flag is set; otherwise it goes idle, and the AI is asked only if
								// nEspecial[9] is not active.
								if (this.nShortData[3] <= 0) 
								{
									nByteData[46] = 0x7;
									death = true;
									setAction(nByteData[9], nByteData[11], NPC_DEATH);
								} 
								else 
								{
							if (nEspecial[9] <= 0) 
								{
									setAction(nByteData[9], nByteData[11], NPC_IDLE);
									if (nClass > 1) 
									{
										gameshare.aiMove(this, NPC_HURT, 0, nClass);
									}
								}
							else setAction(nByteData[9], nByteData[11], NPC_IDLE);
								}
								nKeepAction = true;
							}
							break;
						
			case NPC_PRAYER:bSet = false;
							 if (bOver && nByteData[42] <= 0)
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							 break;
							 
			case NPC_XULI: bSet = false;
							// Waits for game.player.xuLiTime to reach 0, then releases NPC_LIEHUN.
							if (game.player.xuLiTime == 0) {
								setAction(nByteData[9], nByteData[11], NPC_LIEHUN);
							}
							break;
						
			case NPC_FLY: bSet = false;
						  WhirlwindMove(nClass,nByteData[10]);
						 break;
							
			case NPC_LIEHUN: 
							bSet = false;
							// This creates magic at game.player's position on every tick of the
							// action, not only at its end.
							gamedata.Fin_CreatMagic(game.player.nShortData[0], game.player.nShortData[1], nByteData[9], nSkill[nByteData[44]][3], nByteData[44], this);
							if (bOver) 
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;	
								
			case NPC_LONGWEI: bSet = false;
						if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
						{
							short[] rect = new short[4];
							rect[0] = (short) (nAttRect[0] + nShortData[0]);
							rect[1] = (short) (nAttRect[1] + nShortData[1]);
							rect[2] = (short) (nAttRect[2] + nShortData[0]);
							rect[3] = (short) (nAttRect[3] + nShortData[1]);		
							int nSpeed = nByteData[21]*nFreq;
							if (nSpeed < 2 || (change % nSpeed) == 0)
								RunAttack(rect, NPC_LONGWEI, attackType);
						}
						if (bOver) 
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
						break;
	
			case NPC_LONGXIANG: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];
								// Each hit frame lunges 10 pixels forward before the attack box is
								// placed.
								offsetMove( 10 , nByteData[9]);			
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);
								int nSpeed = nByteData[21]*nFreq; 
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_LONGXIANG, attackType);
							 	
							 if(nClass!=1)
					 		 {   
					 		 
					 		   game.bufferMap.cntModel = 1;
					 		   game.bufferMap.cntVibrate = 10;
					 		   
					 		 }
							 // A landed hit freezes the frame delay at 0 (every tick advances),
							 // darkens the screen, saves the position in nShortData[22],[23] and
							 // starts the four-cycle NPC_LUANWU1 (class other than 1) or
							 // NPC_LUANWU3 (class 1) loop.
							 if (LongYaHit&&nClass!=1) {
							 nByteData[21] = 0;	
							 game.bufferMap.cntBlackScreen = true;      
							 luanWuNumber = 0;
							 nShortData[22] = nShortData[0];
							 nShortData[23] = nShortData[1];
							 setAction(nByteData[9], nByteData[11], NPC_LUANWU1);
							 game.player.BeHitInLuanWu = true;
							 }
							 if (LongYaHit&&nClass==1) {
							 nByteData[21] = 0;	
							 game.bufferMap.cntBlackScreen = true;      
							 luanWuNumber = 0;
							 nShortData[22] = nShortData[0];
							 nShortData[23] = nShortData[1];
							 setAction(nByteData[9], nByteData[11], NPC_LUANWU3);
							  
							 }
							 
							}
							if (bOver) 
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;
	
			case NPC_LONGXIAO: bSet = false;
						if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
						{
							short[] rect = new short[4];
							rect[0] = (short) (nAttRect[0] + nShortData[0]);
							rect[1] = (short) (nAttRect[1] + nShortData[1]);
							rect[2] = (short) (nAttRect[2] + nShortData[0]);
							rect[3] = (short) (nAttRect[3] + nShortData[1]);		
							int nSpeed = nByteData[21] * nFreq;
							if (nSpeed < 2 || (change % nSpeed) == 0)
								RunAttack(rect, NPC_LONGXIAO, attackType);
						}
						if (bOver) 
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
						break;
							
			case NPC_LONGXUE: bSet = false;
					if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
					{
						short[] rect = new short[4];
						rect[0] = (short) (nAttRect[0] + nShortData[0]);
						rect[1] = (short) (nAttRect[1] + nShortData[1]);
						rect[2] = (short) (nAttRect[2] + nShortData[0]);
						rect[3] = (short) (nAttRect[3] + nShortData[1]);		
						int nSpeed = nByteData[21] * nFreq;
						if (nSpeed < 2 || (change % nSpeed) == 0)
							RunAttack(rect, NPC_LONGXUE, attackType);
					}
					// Frame 7 of this action shakes the screen.
					if (nByteData[6] == 7) {
						game.bufferMap.cntModel = 1;
						game.bufferMap.cntVibrate = 25;
					}
					if (bOver) 
						setAction(nByteData[9], nByteData[11], NPC_IDLE);
					break;
			case NPC_LUANWU1: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);		 
								int nSpeed = nByteData[21] * nFreq;
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_LUANWU1, attackType);
							}
							if (bOver) 
							{
								if (luanWuNumber < 3) 
								{
									luanWuNumber++;
									// Each cycle turns one direction further and stands 20 pixels
									// behind game.player along Games.nDirXY of that direction.
									// After the last cycle the delay and screen are restored and
									// NPC_LUANWU2 follows.
									nShortData[0] = (short) (game.player.nShortData[0] - Games.nDirXY[(nByteData[9] + 1) % 4][0] * 20);
									nShortData[1] = (short) (game.player.nShortData[1] - Games.nDirXY[(nByteData[9] + 1) % 4][1] * 20);
									setAction((nByteData[9] + 1) % 4, (nByteData[11] + 1) % 4, NPC_LUANWU1);
								}
								else 
								{
									nShortData[0] = (short) (game.player.nShortData[0] - Games.nDirXY[(nByteData[9] + 1) % 4][0] * 20);
									nShortData[1] = (short) (game.player.nShortData[1] - Games.nDirXY[(nByteData[9] + 1) % 4][1] * 20);
								 
									game.bufferMap.cntBlackScreen = false;
									nByteData[21] = nByteData[31];
									setAction((nByteData[9] + 1) % 4, (nByteData[11] + 1) % 4, NPC_LUANWU2);
								}
							}
							break;
			case NPC_LUANWU2: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);		
								int nSpeed = nByteData[21] * nFreq;
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_LUANWU2, attackType);
							}
							if (bOver) 
							{
								game.player.BeHitInLuanWu = false;
								nByteData[21] = nByteData[31];
							 	game.bufferMap.cntBlackScreen = false;   		
							 	// Class other than 1 returns to the position saved when the
							 	// sequence started.
							 	if (nClass != 1)
							 	{
							 		nShortData[0] = nShortData[22];
							 		nShortData[1] = nShortData[23];
							 	}
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							}
							break;
			case NPC_LUANWU3: bSet = false;
								// Frame 1 of each cycle creates a fixed magic at game.player's
								// position.
								if(nByteData[6] == 1) {
								 gamedata.Fin_CreatMagic(game.player.nShortData[0], game.player.nShortData[1] , 0, 26, 80, null);
								}
							 	
								if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
								{
									short[] rect = new short[4];
									rect[0] = (short) (nAttRect[0] + nShortData[0]);
									rect[1] = (short) (nAttRect[1] + nShortData[1]);
									rect[2] = (short) (nAttRect[2] + nShortData[0]);
									rect[3] = (short) (nAttRect[3] + nShortData[1]);		
									int nSpeed = nByteData[21] * nFreq;
									if (nSpeed < 2 || (change % nSpeed) == 0)
										RunAttack(rect, NPC_LUANWU3, attackType);
								}
								if (bOver) 
								{
								if (luanWuNumber < 3) 
								{
								 luanWuNumber++;
								 setAction(nByteData[9], nByteData[11], NPC_LUANWU3);
								}
								else 
								{
								 game.bufferMap.cntBlackScreen = false;
								 nByteData[21]= nByteData[31];
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
								}
									
								}	
						     break;  
			case NPC_GEDANG1: bSet = false;
						// Stays in the block pose while GeDangTime is positive.
						inGedang = true;				
								if (GeDangTime > 0) {
									setAction(nByteData[9], nByteData[11], NPC_GEDANG1);
								}
								else
								{
									inGedang = false;
									setAction(nByteData[9], nByteData[11], NPC_IDLE);
								}
								break;
			case NPC_GEDANG2: bSet = false;
						// Class 1 leaves at once when GeDangTime is 0; otherwise, at the end, it
						// returns to NPC_GEDANG1 while blocks remain.
						if (nClass == 1 && GeDangTime == 0) 
						{
							inGedang = false;
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
						
						}
				if(bOver){
				if (GeDangCount == 0)
				{
				  inGedang = false;
				  setAction(nByteData[9], nByteData[11], NPC_IDLE);
				}
				else
				  setAction(nByteData[9], nByteData[11], NPC_GEDANG1);
				}
									
								break;
			case NPC_ZHENLONG1: bSet = false;
						if(bOver){
						nKeepAction = true;
						// Starts a 100-count timer on game.player and chooses skill 17 for
						// NPC_ZHENLONG2.
						game.player.zhenLongTime = 100; 
					 	nByteData[44] = 17;
						setAction(nByteData[9], nByteData[11], NPC_ZHENLONG2);
						}			
							break;
			case NPC_ZHENLONG2:    
							bSet = false;
							if (game.player.zhenLongTime > 0) {
							// On every fifth value of the timer, creates three magics at random
							// offsets within 100 pixels of game.player and shakes the screen.
							if (game.player.zhenLongTime % 5 == 0) 
							{
								for (int i = 0; i < 3; i++)
								{
									gamedata.Fin_CreatMagic(game.player.nShortData[0] + game.getRand(200) - 100, game.player.nShortData[1] + game.getRand(200) - 100, nByteData[9], nSkill[nByteData[44]][3], nByteData[44], this);
								}
								game.bufferMap.cntModel = 1;
								game.bufferMap.cntVibrate = 20;
							}
							}
							else
							{
							  setAction(nByteData[9], nByteData[11], NPC_IDLE);
							}	
							break;
			case NPC_FANJI1: bSet = false;
						// Side 1 holds the counter pose while game.player.fanJiTime lasts, and
						// other sides while game.player.juQiTime lasts; RunAttack turns a hit
						// during it into NPC_FANJI2.
						if (game.player.fanJiTime > 0 && nClass == 1 || game.player.juQiTime > 0 && nClass != 1) 
						{
							if (nByteData[6] == 1 && nClass == 1) 
							{
								gamedata.Fin_CreatMagic(game.player.nShortData[0], game.player.nShortData[1], nByteData[9],28, 80, null);
							}
							setAction(nByteData[9], nByteData[11], NPC_FANJI1);
						} 
						else
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
						break;
			case NPC_FANJI2: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);		
								int nSpeed = nByteData[21] * nFreq;
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_FANJI2, attackType);
							}
							if (bOver) 
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;
	
			case NPC_JUQI:  bSet = false;
						   // Waits for game.player.juQiTime to reach 0, then releases
						   // NPC_LONGXIANG.
						   if (game.player.juQiTime == 0) 
						   {
								setAction(nByteData[9], nByteData[11], NPC_LONGXIANG);
						   }
						break;
			case NPC_DUNJI: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];		
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);
								int nSpeed = nByteData[21] * nFreq;
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_DUNJI, attackType);
							}
							if (bOver) 
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;
			case NPC_LIEFENG: bSet = false;
								if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) {
									short[] rect = new short[4];		
									rect[0] = (short) (nAttRect[0] + nShortData[0]);
									rect[1] = (short) (nAttRect[1] + nShortData[1]);
									rect[2] = (short) (nAttRect[2] + nShortData[0]);
									rect[3] = (short) (nAttRect[3] + nShortData[1]);
									int nSpeed = nByteData[21] * nFreq;
									if (nSpeed < 2 || (change % nSpeed) == 0)
										RunAttack(rect, NPC_LIEFENG, attackType);
								}
								if (bOver) 
									setAction(nByteData[9], nByteData[11], NPC_IDLE);
								break;
			case NPC_TUJI: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];
								// Each hit frame lunges 6 pixels forward.
								offsetMove(6 , nByteData[9]);
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);
								int nSpeed = nByteData[21] * nFreq;
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_TUJI, attackType);
							}
							if (bOver) 
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;	
			case NPC_HUIXUAN: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];		
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);	
								int nSpeed = nByteData[21] * nFreq;
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_HUIXUAN, attackType);
							}
							if (bOver) 
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;
			case NPC_HOUTIAO1: {bSet = false;
								byte nr;
								// nr is the opposite of facing [11] mod 4 (for example, 3 becomes
								// 1), so the object slides 1 pixel backward per tick.
								if (nByteData[11] % 4 + 2 > 3)
									nr = (byte) (nByteData[11] % 4 - 2);
								else
									nr = (byte) (nByteData[11] % 4 + 2);
								if (nByteData[6] != 0) 
									offsetMove(1, nr);
								if (bOver) 
								{
							houTiaoNum--;
					 	 	game.bufferMap.cntModel = 1;
					 	 	game.bufferMap.cntVibrate = 10;
							// Each jump also lowers game.player's move step by 5 from its base,
							// until NPC_CHONGZHUANG restores it.
							game.player.nByteData[22] = (byte) (game.player.nByteData[32] - 5); 
							if (houTiaoNum == 0)
							setAction(nByteData[9], nByteData[11], NPC_CHONGZHUANG);
							else
							setAction(nByteData[9], nByteData[11], NPC_HOUTIAO1);
								}
							}
							break;
			case NPC_CHONGZHUANG: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];
								// Each hit frame charges 15 pixels forward.
								offsetMove(15 , nByteData[9]);
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);	
								int nSpeed = nByteData[21] * nFreq;
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_CHONGZHUANG, attackType);
							}
							if (bOver) 
							{
							game.player.nByteData[22] = game.player.nByteData[32];
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
							}
							break;
			case NPC_ZHENJI1: bSet = false;
							if (bOver) 
							{
					    	// Chooses skill 19 for the magic that each NPC_ZHENJI2 cycle creates
					    	// at game.player.
					    	nByteData[44] = 19;
							setAction(nByteData[9], nByteData[11], NPC_ZHENJI2);
							}
							break;
			case NPC_ZHENJI2:    bSet = false;
					if (bOver) 
					{
					zhenJiNum--;
					game.bufferMap.cntModel = 1;
					game.bufferMap.cntVibrate = 20;
					gamedata.Fin_CreatMagic(game.player.nShortData[0], game.player.nShortData[1], nByteData[9], nSkill[nByteData[44]][3], nByteData[44], this);
					if (zhenJiNum == 0)
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
							else
							setAction(nByteData[9], nByteData[11], NPC_ZHENJI2);
					}
							break;
			case NPC_WANDAO: bSet = false;
							if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
								short[] rect = new short[4];
								rect[0] = (short) (nAttRect[0] + nShortData[0]);
								rect[1] = (short) (nAttRect[1] + nShortData[1]);
								rect[2] = (short) (nAttRect[2] + nShortData[0]);
								rect[3] = (short) (nAttRect[3] + nShortData[1]);
								int nSpeed = nByteData[21] * nFreq;
								if (nSpeed < 2 || (change % nSpeed) == 0)
									RunAttack(rect, NPC_WANDAO, attackType);
							}
							if (bOver) 
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;
			case NPC_HOUTIAO2: {bSet = false;
								byte nr;
								if(nByteData[11] % 4 + 2 > 3)
									nr = (byte) (nByteData[11] % 4 - 2);
								else
									nr = (byte) (nByteData[11] % 4 + 2);
								// Slides back 2 pixels per tick, then chains into NPC_WANDAO.
								if (nByteData[6] != 0) 
									offsetMove(2, nr);
								if (bOver) 
								{
									setAction(nByteData[9], nByteData[11], NPC_WANDAO);
								}
							}
							break;
			case NPC_HUOPING: bSet = false;
							if (bOver) 
							{
								// The projectile starts 5 pixels above this object and targets
								// game.player's position at the moment of the throw.
								HuoPingX1 = nShortData[0];
								HuoPingY1 = (short) (nShortData[1] - 5);
								HuoPingX2 = game.player.nShortData[0];
								HuoPingY2 = game.player.nShortData[1];
								
								ThrowHuoPing = true;
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							}
							break;
			case NPC_HEYAO: bSet = false;
							if (bOver)
							{
									nShortData[3] = nShortData[5];
									heYaoNum--;
									setAction(nByteData[9], nByteData[11], NPC_IDLE);
								}
								break;
			case NPC_DIUQIAN: bSet = false;
						if (bOver) 
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;
			case NPC_LONGYA: bSet = false;
						if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
						{
							short[] rect = new short[4];
							offsetMove(10 , nByteData[9]);
							rect[0] = (short) (nAttRect[0] + nShortData[0]);
							rect[1] = (short) (nAttRect[1] + nShortData[1]);
							rect[2] = (short) (nAttRect[2] + nShortData[0]);
							rect[3] = (short) (nAttRect[3] + nShortData[1]);
							int nSpeed = nByteData[21] * nFreq;
							if (nSpeed < 2 || (change % nSpeed) == 0)
								RunAttack(rect, NPC_LONGYA, attackType);
						}
						if (bOver) 
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							break;
			case NPC_SHOUHU: bSet = false;
						// Frame 1 starts the 400-count timer chosen by shouHuType; other values
						// start none.
						if (nByteData[6] == 1) 
						{
							switch (shouHuType) 
							{
								case 1:kongLongTime = 400; 
									break;
								case 2:kuangLongTime = 400; 
									break;
								case 3:juLongTime = 400; 
									break;
							}
						}
						if (bOver) {
							setAction(nByteData[9], nByteData[11], NPC_IDLE);
						}
						break;
			case NPC_SUILIE: bSet = false;
					if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
							{
							short[] rect = new short[4];		
						rect[0] = (short) (nAttRect[0] + nShortData[0]);
					rect[1] = (short) (nAttRect[1] + nShortData[1]);
					rect[2] = (short) (nAttRect[2] + nShortData[0]);
					rect[3] = (short) (nAttRect[3] + nShortData[1]);
							int nSpeed = nByteData[21] * nFreq;
							if (nSpeed < 2 || (change % nSpeed) == 0)
								RunAttack(rect, NPC_SUILIE, attackType);
							}
							if (bOver) {
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
							}
							break;
			case NPC_DASHI: bSet = false;
					if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 0x1) == 1) 
					{
						short[] rect = new short[4];		
						rect[0] = (short) (nAttRect[0] + nShortData[0]);
						rect[1] = (short) (nAttRect[1] + nShortData[1]);
						rect[2] = (short) (nAttRect[2] + nShortData[0]);
						rect[3] = (short) (nAttRect[3] + nShortData[1]);
						int nSpeed = nByteData[21] * nFreq;
						if (nSpeed < 2 || (change % nSpeed) == 0)
							RunAttack(rect, NPC_DASHI, attackType);
					}
					if (bOver) 
						setAction(nByteData[9], nByteData[11], NPC_IDLE);
					break;
			}
			// Key input is handled only for side 1 outside activities, and not while nEspecial[9]
			// is positive.
			if (nByteData[13] == 1&&game.bActivity == false) {
					if (nEspecial[9] <= 0) {
						doKey(nKey, bSet, nPoint);
					}
				}
			// A positive countdown in nShortData[2] ends in reset() when it reaches zero.
			if (this.nShortData[2] > 0) {
				this.nShortData[2]--;
				if (this.nShortData[2] <= 0)
					reset();
			}
		}
		return false;
	}

	
	/**
	 * Energy gain is hurt/40 - playerLevel/30 + 5; for example, 200 damage at level 30 gives 9.
	 * Skill 13 adds 1 with a level*10 percent chance, and nSMSEver[0] == 2 doubles the gain. The
	 * cap is 100 when nSMSEver[0] is 0 and 200 otherwise.
	 */
	void AddEnergy(short hurt) 
	{
		short ne = (short) ((hurt / 40) - (game.player.nByteData[5] / 30) + 5);
		if (game.player.nSkill[13][1] > 0) 
		{
			byte ab = (byte) (game.player.nSkill[13][1] * 10); 
			if (game.getRand(100) < ab) 
			{
				ne += 1;
			}
		}
	
		if (game.disp.nSMSEver[0] == 2)
			ne *= 2; 
		nShortData[20] += ne;
	
		if (game.disp.nSMSEver[0] == 0) 
		{ 
			if (nShortData[20] >= 100) 
			{
				nShortData[20] = 100;
				MaxEnergy = true;
			}
		} 
		else 
		{
			if (nShortData[20] >= 200) 
			{
				nShortData[20] = 200;
				MaxEnergy = true;
			}
		}
	}

	/**
	 * Deals damage from this object to every object in game.drawObjs that passes the filters and
	 * overlaps rect. Damage is stored in the target's nShortData[13], scaled by the action ns, and
	 * then subtracted from the target's health.
	 */
	void RunAttack(short[] rect, int ns, byte type) 
	{
		byte[] nDir = new byte[5];
		for (int i = 0; i < game.drawObjs.size(); i++) 
		{
			int nClass = (nObjSpeed >> 4) & 0x3f;
			XObj obj = (XObj) (game.drawObjs.elementAt(i));
	
			// Skips dead or class 20+ targets, targets on the same getObjClass side, all targets
			// while game.player.unHitTime runs for class other than 1, targets already hit by this
			// side in their current action, and targets in the listed special actions.
			if (obj.isDead(true) || getObjClass() == obj.getObjClass() || (nClass != 1 && game.player.unHitTime > 0) || obj.nByteData[41] == nByteData[13] || (LongYaHit&&obj.nByteData[41] == nByteData[13])
			|| obj.nByteData[10] == NPC_LUANWU1 || obj.nByteData[10] == NPC_LUANWU2 ||obj.nByteData[10] == NPC_LUANWU3 ||obj.nByteData[10] == NPC_LONGXUE || obj.nByteData[10] == NPC_ZHENLONG1 
			|| obj.nByteData[10] == NPC_ZHENLONG2 || obj.nByteData[10] == NPC_JUQI || (obj.nByteData[10] == NPC_LONGXIANG&&nClass == 1) || obj.nByteData[10] == NPC_HOUTIAO2 || obj.nByteData[10] == NPC_DASHI || obj.nByteData[10] == NPC_FLY ||
			(obj.nByteData[10] == NPC_ATTACK&&nClass!=1&&game.TollGate==39)|| !obj.hitObj(rect))
				continue;
			
			short prob = AttackProbability(obj);
			if (nClass == 1) 
			{
				// Class 1 damage range: min = [21]*[7]/400 + [21]/5 + [7]/2 and max = [21] +
				// [21]/5 + [7]/2. For example, [21] 100 and [7] 40 give 50..140. The target's [12]
				// then reduces it as a percent.
				nShortData[10] = (short) ((nShortData[21] * nShortData[7] / 400 + nShortData[21] / 5 + nShortData[7] / 2));
				nShortData[11] = (short) ((nShortData[21] + nShortData[21] / 5 + nShortData[7] / 2));
				short ab = (short) (nShortData[10] + game.getRand(nShortData[11] - nShortData[10] + 1));
				obj.nShortData[13] = (short) (ab - ab * obj.nShortData[12] / 100);
				obj.nShortData[13] = (short) (obj.nShortData[13] + obj.nShortData[13] * 1 * game.player.nSkill[4][1] / 100);
				if (game.player.kongLongTime > 0) 
				{
					obj.nShortData[13] = (short) (obj.nShortData[13] * 6 / 5); 
				}		
				// Equipment variant 1 (value mod 3 == 1) adds (value/3 + 2)*5 percent; for
				// example, 4 adds 15%.
				if ((game.player.nFurnishment[0][4] % 3 == 1)) 
				{
					int ac = (game.player.nFurnishment[0][4] / 3);
					obj.nShortData[13] += (short) (obj.nShortData[13] * (ac + 2) * 5 / 100);	
				}
				
				if (game.nTitle[0][1] == 1 && (((obj.nObjSpeed >> 4) & 0x3f) >= 4 && ((obj.nObjSpeed >> 4) & 0x3f) <= 8 || ((obj.nObjSpeed >> 4) & 0x3f) == 12)) {
					obj.nShortData[13] += (short) (obj.nShortData[13] * 2 * game.nTitle[0][0] / 100);
				}
				if (game.nTitle[1][1] == 1 && (((obj.nObjSpeed >> 4) & 0x3f) == 13 || ((obj.nObjSpeed >> 4) & 0x3f) == 14 || ((obj.nObjSpeed >> 4) & 0x3f) == 15)) {
					obj.nShortData[13] += (short) (obj.nShortData[13] * 2 * game.nTitle[1][0] / 100);
				}
				if (game.nTitle[2][1] == 1 && (((obj.nObjSpeed >> 4) & 0x3f) == 9 || ((obj.nObjSpeed >> 4) & 0x3f) == 10)) {
					obj.nShortData[13] += (short) (obj.nShortData[13] * 2 * game.nTitle[2][0] / 100);
				}		
				if (game.nTitle[4][1] == 1) {
					obj.nShortData[13] += (short) (obj.nShortData[13] * 2 * game.nTitle[4][0] / 100); 
				}
				if (game.TollGate == 39) 
				{
					obj.nShortData[13] = (short) (obj.nShortData[13] * 200);
				}
        // prob is 10 or 20, so prob/10 leaves the damage unchanged or doubles it on a critical.
        obj.nShortData[13] = (short) (obj.nShortData[13]*prob/10);				
				if (obj.nShortData[13] < 0) 
					obj.nShortData[13] = 0;
			} 
			else
			{
				short ab = (short) (nShortData[10] + game.getRand(nShortData[11] - nShortData[10] + 1));				
				// Other attackers: ab less a fifth of the target's [9], then minus ([8] + [12])
				// per mille. For example, ab 100 and [9] 50 give 90, and a sum of 100 gives 81.
				obj.nShortData[13] = (short) (ab - obj.nShortData[9] / 5 - (ab - obj.nShortData[9] / 5) * (obj.nShortData[8] + obj.nShortData[12]) / 1000);	
				obj.nShortData[13] = (short) (obj.nShortData[13] - obj.nShortData[13] * 1 * game.player.nSkill[0][1] / 100);
				if (game.player.juLongTime > 0) 
				{
				 obj.nShortData[13] = (short) (obj.nShortData[13] / 2); 
				}
				obj.nShortData[13] = (short) (obj.nShortData[13]*prob/10);
				if (obj.nShortData[13] < 0) 
					obj.nShortData[13] = 0;
			}

			if (ns == NPC_ATTACK) 
			{
				if (nClass == 1) 
				{
					// A side 1 strike on a target in NPC_FANJI1 while juQiTime lasts turns the
					// target into NPC_FANJI2 and ends RunAttack before any damage.
					if (game.player.juQiTime > 0 && obj.nByteData[10] == NPC_FANJI1) 
					{
						obj.getAutoDir(nDir, nShortData[0], nShortData[1]);
						obj.setAction(nDir[4], nDir[4], NPC_FANJI2);
						return;
					}if (game.TollGate != 39) 
					{
					AddEnergy(obj.nShortData[13]); 
					 // Normal attack rows 28-31 knock the target back in direction row - 28.
					 if (nByteData[7] >= 28 && nByteData[7] <= 31) {
								obj.hitBack = 1;
								obj.hitBackDir = (byte) (nByteData[7] - 28);
						} 
					}
				} 
				else 
				{
					if (game.player.fanJiTime > 0 && game.player.nByteData[10] == NPC_FANJI1) 
					{
						obj.getAutoDir(nDir, nShortData[0], nShortData[1]);
						obj.setAction(nDir[4], nDir[4], NPC_FANJI2);
						return;
					}
				}
			
			} 
			else if (ns == NPC_DASHI) 
			{
				// NPC_DASHI always deals a flat 500; setting prob here affects only the damage
				// number and flash below.
				obj.nShortData[13] = 500; 
				prob = 10; 
			} 
			else if (ns == NPC_SUILIE) 
			{
				obj.nShortData[13] = (short) (obj.nShortData[13] * game.player.nSkill[11][1] * 4 / 10);
				// Classes 8 and 11 are never given the nEspecial[9] effect, here or below.
				if (((obj.nObjSpeed >> 4) & 0x3f) != 8 && ((obj.nObjSpeed >> 4) & 0x3f) != 11)
					obj.nEspecial[9] = 10;
			
			} 
			else if (ns == NPC_LONGYA) 
			{
				LongYaHit =true;   
				obj.nShortData[13] = (short) (obj.nShortData[13] * (game.player.nSkill[5][1] + 10) / 20);
			
			} 
			else if (ns == NPC_LONGXIANG) 
			{
				LongYaHit =true;
				if (nClass == 1)
					obj.nShortData[13] = (short) (obj.nShortData[13] * (game.player.nSkill[7][1] + 10) / 10);
				else
					obj.nShortData[13] = (short) (obj.nShortData[13] * 6 / 10);
			
			} 
			else if (ns == NPC_LONGXIAO) 
			{
				obj.nShortData[13] = (short) (obj.nShortData[13] * game.player.nSkill[15][1] / 4);
				obj.hitBack = 2;
			
			} 
			else if (ns == NPC_LONGWEI) 
			{
				obj.nShortData[13] = (short) (obj.nShortData[13] / 5);
				if (((obj.nObjSpeed >> 4) & 0x3f) != 8 && ((obj.nObjSpeed >> 4) & 0x3f) != 11)
					obj.nEspecial[9] = (byte) (game.player.nSkill[12][1] * 5);		
			} 
			else if (ns == NPC_LONGXUE) 
			{
			  if (nClass == 1) 
				obj.nShortData[13] = (short) (obj.nShortData[13] * 2);
			  else
				obj.nShortData[13] = (short) (obj.nShortData[13]);
			} 
			else if (ns == NPC_LUANWU1) 
			{
				obj.nShortData[13] = (short) (obj.nShortData[13]*6/10);
		 
			}
			else if (ns == NPC_LUANWU2) 
			{
				obj.nShortData[13] = (short) (obj.nShortData[13]);
		 
			}
			else if (ns == NPC_LUANWU3) 
			{
				obj.nShortData[13] = (short) (obj.nShortData[13]*(game.player.nSkill[7][1] + 10) / 10);
		 
			}
			else if (ns == NPC_FANJI2) {
				if (nClass == 1) 
					obj.nShortData[13] = (short) (obj.nShortData[13] * game.player.nSkill[2][1] * 4 / 10);
				else
					obj.nShortData[13] = (short) (obj.nShortData[13] * 3 / 2); 
			} 
			else if (ns == NPC_DUNJI) {
				obj.hitBack = 0x2;
				obj.hitBackDir = (byte) (nByteData[7] - 24);
				obj.nEspecial[9] = 20;	
			} 
			else if (ns == NPC_LIEFENG) {
			
			}
			else if (ns == NPC_TUJI) {
				LongYaHit =true;   
			} 
			else if (ns == NPC_HUIXUAN) {
				
				  
			} 
			else if (ns == NPC_CHONGZHUANG) {
				LongYaHit =true;   
				obj.nShortData[13] = (short) (obj.nShortData[13] * 2);
			}
			
			// Blocking: targets holding block charges while inGedang is set always block and spend
			// one. Classes 2, 7, 9 and 15 block a normal attack with 40, 50, 30 or 50 percent
			// chance when the attacker's facing equals the opposite of their own. A block slides
			// the target back 10 pixels, starts NPC_GEDANG2 and ends RunAttack.
			if (XPlayer.inGedang&&obj.GeDangCount > 0 || ((obj.nObjSpeed >> 4) & 0x3f) == 2 || ((obj.nObjSpeed >> 4) & 0x3f) == 7 || ((obj.nObjSpeed >> 4) & 0x3f) == 9 || ((obj.nObjSpeed >> 4) & 0x3f) == 15) {
				byte nr;
				if (((obj.nObjSpeed >> 4) & 0x3f) != 2 && ((obj.nObjSpeed >> 4) & 0x3f) != 7 && ((obj.nObjSpeed >> 4) & 0x3f) != 9 && ((obj.nObjSpeed >> 4) & 0x3f) != 15) {
					obj.GeDangCount--;
					obj.getAutoDir(nDir, nShortData[0], nShortData[1]);
					if (obj.nByteData[11] % 4 + 2 > 3)
						nr = (byte) (obj.nByteData[11] % 4 - 2);
					else
						nr = (byte) (obj.nByteData[11] % 4 + 2);
					obj.offsetMove(10, nr);
					obj.setAction(nDir[4], nDir[4], NPC_GEDANG2);
					return;
				} else {
					byte value;
					if (((obj.nObjSpeed >> 4) & 0x3f) == 2)
						value = 40;
					else if (((obj.nObjSpeed >> 4) & 0x3f) == 7)
						value = 50;
					else if (((obj.nObjSpeed >> 4) & 0x3f) == 9)
						value = 30;
					else
						value = 50;
					if (obj.nByteData[11] % 4 + 2 > 3)
						nr = (byte) (obj.nByteData[11] % 4 - 2);
					else
						nr = (byte) (obj.nByteData[11] % 4 + 2);
					if (game.getRand(100) < value && ns == NPC_ATTACK && nByteData[9] == nr) {
						obj.getAutoDir(nDir, nShortData[0], nShortData[1]);
						obj.offsetMove(10, nr);
						obj.setAction(nDir[4], nDir[4], NPC_GEDANG2);
						return;
					}
				}
			}
		
			// Each landed side 1 hit raises game.player.Combo and restarts its 20-count timer.
			if(nClass == 1) {
				game.player.Combo++;
				game.player.ComboTime = 20;
			}
			
			// Equipment variant 2 heals game.player by (value/3 + 1)*2 percent of the damage (at
			// least 1), capped at max health; for example, 5 gives 4%.
			if (nClass == 1 && game.player.nFurnishment[0][4] % 3 == 2 && ns == NPC_ATTACK) {
				int ac = (game.player.nFurnishment[0][4] / 3 + 1) * 2;
				short addhp = (short) (obj.nShortData[13] * ac / 100);
				if (addhp < 1) addhp = 1;
				game.player.nShortData[3] += addhp;
				if (game.player.nShortData[3] > game.player.nShortData[5])
					game.player.nShortData[3] = game.player.nShortData[5];
			}
			if (obj.nShortData[13] < 0)
				obj.nShortData[13] = 0;
     		if (obj.nByteData[39] == 1) obj.nByteData[39] = 2;
			// Targets in these actions, or with kuangLongTime running, take damage without being
			// turned into NPC_HURT.
			if (obj.nByteData[10] != NPC_HOUTIAO1 && obj.nByteData[10] != NPC_CHONGZHUANG&&obj.nByteData[10] != NPC_ZHENJI1&&obj.nByteData[10] != NPC_ZHENJI2&&obj.kuangLongTime==0) {	
				obj.getAutoDir(nDir, nShortData[0], nShortData[1]);
				obj.setAction(nDir[4], nDir[4], NPC_HURT);
				if (nEspecial[2] > 0 && game.getRand(100) < nEspecial[2]
						&& ((obj.nObjSpeed >> 4) & 0x3f) != 8 && ((obj.nObjSpeed >> 4) & 0x3f) != 11) 
					obj.nEspecial[9] = game.addEspe[2];
				if (nEspecial[6] > 0 && game.getRand(100) < nEspecial[6])
					obj.nEspecial[10] = game.addEspe[0];
				obj.nByteData[42] = 0;
			}
			// A target with nEspecial[3] returns that percent of the damage to this attacker,
			// shown as a number; at zero health the attacker is pushed into NPC_HURT.
			if (obj.nEspecial[3] > 0) {
				nShortData[3] -= (obj.nShortData[13] * (obj.nEspecial[3]) / 100);
				short[] te2 = new short[3];
				te2[0] = (short) (obj.nShortData[13] * (obj.nEspecial[3]) / 100);
				te2[1] = (short)(((short[]) (game.disp.uiNumValue
						.elementAt(1))).length);
				te2[2] = 10;
				nHurtNum.addElement(te2);
				if (nShortData[3] <= 0) {
					nShortData[3] = 0;
					nByteData[42] = 0;
					setAction(nByteData[9], nByteData[9], NPC_HURT);
				}
			}
			// Health stops at 0, and the NPC_HURT action then turns into NPC_DEATH when it ends.
			obj.nShortData[3] -= obj.nShortData[13];
			if (obj.nShortData[3] <= 0) {
				obj.nShortData[3] = 0;
				obj.nByteData[42] = 0;
				obj.setAction(nDir[4], nDir[4], NPC_HURT);
			}
					
			// For side ids above 1, fills the enemy panel on the first hit, or refreshes its
			// health when the same side is hit again.
			if (obj.nByteData[13] > 1) 
			{
				if (!game.nDrawHurtUI) 
				{
					game.nDrawHurtUI = true;
					game.player.nHurtUi = 30;
					game.player.enemyUI[0] = obj.nShortData[5];
					game.player.enemyUI[1] = obj.nShortData[3];
					game.player.enemyUI[2] = obj.nByteData[5];
					game.player.enemyUI[3] = obj.nByteData[13];
					game.player.enemyUI[4] = obj.nByteData[24];
					String[] name = {""};
					game.disp.vecGetSetData(game.disp.nCharacterData, obj.enemyID, 0, 0, name, false);
					game.player.drawName = name[0];
				} 
				else 
				{
					if (obj.nByteData[13] == game.player.enemyUI[3]) 
					{
						game.player.nHurtUi = 30;
						game.player.enemyUI[1] = obj.nShortData[3];
					}
				}
			}
			// Marks the target as hit by this side, so later frames of the same action skip it
			// until setAction clears the mark.
			obj.nByteData[41] = nByteData[13]; 
			short[] te = new short[3];
			te[0] = obj.nShortData[13];
			if (prob > 10) 
			{
				// The lifetime of the number is the length of element 1 of the chosen digit set; a
				// critical uses the big digits and flash type 4.
				te[1] = (short)(((short[]) (game.disp.uiBigNumValue
						.elementAt(1))).length);
			} 
			else 
			{
				te[1] = (short)(((short[]) (game.disp.uiNumValue
						.elementAt(1))).length);
			}
			te[2] = prob;
			obj.nHurtNum.addElement(te);
			if (prob > 10) 
			{
				game.nCritical = true;
				obj.nByteData[43] = 6;
				obj.nByteData[45] = 4;
			} 
			else 
			{
				obj.nByteData[43] = 5;
				obj.nByteData[45] = 0;
			}
			
			// kuangLongTime clears the mark at once, so the target can be hit again on the next
			// attack frame.
			if(obj.kuangLongTime > 0)
			  obj.nByteData[41] = -1;
		}
	}

	/**
	 * Returns 20 (critical) or 10. The chance in percent is Critical + [8]/20 + nEspecial[0], plus
	 * (value/3 + 1)*5 from equipment variant 0 when the target is not game.player; for example,
	 * value 6 adds 15.
	 */
	short AttackProbability(XObj o) {
		short at = 10;
		int random = game.getRand(100);
		int ac = 0;
	
		if (o != game.player&&game.player.nFurnishment[0][4] % 3 == 0 && game.player.nFurnishment[0][4] > 0) 
		{ 
			ac = ((game.player.nFurnishment[0][4] / 3) + 1) * 5;
		}
		if (random < (Critical + (nShortData[8] / 20) + nEspecial[0] + ac)) 
			at = 20;
		return at;
	}

	/**
	 * Decodes the key frame of row nStatus, frame nFrame. Mode 0 sets nFreq from bits 26-29 and
	 * returns 1. Mode 1 reads attack area index bits 13-25 into nAttRect and returns 2 if found.
	 * Mode 2 reads defence index bits 0-12 into nDefRect and returns 4 if found. A missing key
	 * frame returns 0.
	 */
	int fillKeyFrameData(int nStatus, int nFrame, int ns) {
		int st = 0, nDefIdx, nAttIdx, nv;
		nAttRect[0] = nAttRect[1] = nAttRect[2] = nAttRect[3] = 0;

		nv = game.disp.getKeyFrameData(nDrawPos[nStatus][nFrame]);
		if (nv != -1) {
			switch (ns) {
			case 0: nFreq = (byte)((nv >> 26) & 0xf);
					st = 1;
			break;
			case 1: nAttIdx = (nv >> 13) & 0x1fff;
					nv = game.disp.getArea(nAttIdx);
					if (nv != 0) {
					// Each byte of the area holds an offset biased by 128, so byte 120 gives -8
					// and byte 136 gives 8 after the byte wrap.
					nAttRect[0] = (byte) ((byte)((nv >> 24) & 0xff) - 128);
					nAttRect[1] = (byte) ((byte)((nv >> 16) & 0xff) - 128);
					nAttRect[2] = (byte) ((byte)((nv >> 8) & 0xff) - 128);
					nAttRect[3] = (byte) ((byte)(nv & 0xff) - 128);
					st |= 1 << 1;
					}
			break;
			case 2: nDefIdx = nv & 0x1fff;
					nv = game.disp.getArea(nDefIdx);
					if (nv != 0)
					{
					nDefRect[0] = (byte) ((byte)((nv >> 24) & 0xff) - 128);
					nDefRect[1] = (byte) ((byte)((nv >> 16) & 0xff) - 128);
					nDefRect[2] = (byte) ((byte)((nv >> 8) & 0xff) - 128);
					nDefRect[3] = (byte) ((byte)(nv & 0xff) - 128);
					st |= 1 << 2;
					}
			break;
			}
		}
	return st;
	}

	/**
	 * Moves step pixels in direction ndir only when passAble reports nothing at the new spot, then
	 * updates the grid cell; a blocked move does nothing.
	 */
	void offsetMove(int step, int ndir) { 
		short[] np = game.getNewPos(nShortData[0], nShortData[1], step, ndir);
		short nx = np[0];
		short ny = np[1];
		XObj blocker = game.passAble(nx, ny, (nObjSpeed >> 16) & 0xff, (nObjSpeed >> 24) & 0xff, this, true, null, 3);
		if (blocker == null) 
		{	
			nShortData[0] = nx;
			nShortData[1] = ny;
		
			short[] ps = game.posToGrid(nShortData[0], nShortData[1], null, true);
			nByteData[0] = (byte) ps[0];
			nByteData[1] = (byte) ps[1];
		}
	}

	/**
	 * Needs the full-size arrays: it refills both pools, clears the path, the damage numbers and
	 * the effects nEspecial[8]-[13], restores the base frame delay and step, and returns to idle
	 * with a redraw.
	 */
	void reset() {
		nShortData[3] = nShortData[5]; 
		nShortData[4] = nShortData[6]; 
		center = false;
		npcPath.removeAllElements();
		nAttackMode.removeAllElements();
		nHurtNum.removeAllElements();
		for (int i = 0; i < 6; i++)
			nEspecial[i + 8] = 0;
		nByteData[43] = 0;
		nByteData[21] = nByteData[31];
		nByteData[22] = nByteData[32];
		setAction(nByteData[9], nByteData[11], NPC_IDLE);
		game.bUpdate |= 2;
	}
}
