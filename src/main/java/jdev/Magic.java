/*
 * Runs one spell or projectile effect: setBullet loads its animation rows, packed speed and base
 * damage, run advances it each tick, draw renders the current frame, and hurt with OperationHurt
 * applies damage to what it touches. Each cast runs in one of two modes picked by nPelsPos[2].
 * Zero keeps it in place and tests each key frame's attack box against on-screen objects. A
 * positive value moves it one step per tick for that many ticks and stops it on what passAble
 * reports. Setting nPos[3] to -1 ends the cast; the next run drops the owner and sets redraw flag
 * 2.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

// 开场游戏攻击类

public class Magic {
	private Games game;
	/**
	 * Index 0 and 1 hold the grid cell, 2 the move step, 3 the animation row (-1 means ended), 4
	 * the type, 5 the frame, 8 the direction, 12 the caster's side, 13 the hit stamp and 14
	 * whether frames are tested for hits.
	 */
	protected byte[] nPos; // 大类，大类帧，小类帧之类的参数
	private XObj Ob; // 攻击对象
	/**
	 * Packed: the low 4 bits are the frame delay, bits 10 to 15 the move step, and bits 16 to 23
	 * and 24 to 31 the half width and half height of the collision box.
	 */
	protected int nSpeed; // 攻击速度
	/**
	 * Loaded per frame by fillKeyFrameData from bits 26 to 29 of the key frame value, and reset to
	 * 1 on every fill.
	 */
	protected byte nFreq; // 根据攻击频率判断攻击频率实现慢放效果
	/**
	 * Offsets from nPelsPos[0..1], zeroed at the start of every fillKeyFrameData.
	 */
	protected byte[] nAttRect; // 攻击方框
	protected byte[] nDefRect; // 防守方框
	/**
	 * Index 0 and 1 are the pixel position, 2 the travel tick limit (0 for a stationary cast), 3
	 * the ticks travelled and 4 the base damage.
	 */
	protected short[] nPelsPos; // 像素坐标,0 x y 1 2 etime3
	/**
	 * Wrapped below 126 so the byte never overflows.
	 */
	protected byte change; // 帧切换计数
	/**
	 * One row of frame ids per animation status; nPos[3] picks the row and nPos[5] the frame in
	 * it.
	 */
	protected short[][] nMagic; // 攻击数据

	// 攻击对象
	public Magic(Games g) {
		game = g;
		nPos = new byte[15];
		// Starting at -1 makes a fresh object count as ended, so run frees it and draw skips it.
		nPos[3] = -1;
		nFreq = 1;
		nAttRect = new byte[4];
		nDefRect = new byte[4];
		nPelsPos = new short[5];
	}
	/**
	 * Resets the per-cast fields and places the cast at pixel x,y. nSpeedE follows the nSpeed
	 * packing, and id stamps victims so this cast hits each target once.
	 */
	void setBullet(int x, int y, short[][] nDraw, int nSpeedE, int type, int dir, int nID, XObj obj, int id) {
		nSpeed = nSpeedE;
		nMagic = nDraw;
		Ob = obj;
		nPelsPos[3] = 0;
		nPelsPos[0] = (short) x;
		nPelsPos[1] = (short) y;
		if (Ob != null) {
			nPos[10] = Ob.nSkill[nID][1];
		}
		nPos[2] = (byte) ((nSpeed >> 10) & 0x3f); // 移动步长
		// The row starts as the direction, so rows are per direction unless a type below resets it
		// to 0.
		nPos[8] = nPos[3] = (byte) dir;

		// Skill 80 overrides the type so it takes the charge branch below.
		if(nID ==80){
			nPos[4] = 80;
		}else{
			nPos[4] = (byte)type;
		}

		nPos[5] = 0;
		nPos[6] = 0;
		nPos[9] = 1;
		nPos[7] = 0;
		nPos[11] = 0;
		nPos[12] = 0;
		change = 0;
		nFreq = 1;
		nDefRect[0] = nDefRect[1] = nDefRect[2] = nDefRect[3] = 0;
		nPos[13] = (byte) id;
		nPos[14] = 1;
		nPelsPos[4] = 0;
		// Reads the defence box of row 0, frame 0, before the switch may change the row.
		fillKeyFrameData(0, 0, 2);
		// A caster whose nByteData[13] is 1 marks the cast as side 1; getState maps targets the
		// same way, so run hits only the other side.
		if (Ob != null && Ob.nByteData[13] == 1) {
			nPos[12] = 1;
		}
		byte b = (byte) game.disp.vecGetSetData(game.disp.nSkillData, nID, 2, 0, null, false);

		switch (nPos[4]) {
		case 21: // 取消大类跟着动作
		case 23:
			nPelsPos[2] = 0; // 带攻击对象滚动动作，
			nPos[7] = 0;
			nPos[3] = 0;
			nPos[11] = 0;
			// Rolls from the caster's range in nShortData[10..11] and adds half: with 10 and 20
			// and a roll of 4, (10 + 4) * 3 / 2 = 21. Types 21, 22, 23 and 25 read Ob, so they
			// need an owner.
			nPelsPos[4] = (short) ((Ob.nShortData[10] + game.getRand((Ob.nShortData[11] - Ob.nShortData[10]) + 1)) * 3 / 2);
			break;
		case 22:
		   nPelsPos[4] = (short) (Ob.nShortData[10] + game.getRand((Ob.nShortData[11] - Ob.nShortData[10]) + 1)); // 在自身前方
		   nPelsPos[2] = 72; // 带攻击对象定点位置
		   nPos[7] = 0;
		   // Starts half the caster's size ahead along nDirXY for the facing, lifted by a third of
		   // its height in odd directions, then travels up to 72 ticks.
		   if (nPos[8] % 2 != 0) {
		         nPelsPos[1] -= Ob.nObjH / 3;
		   }
		   nPelsPos[0] += (short) (Games.nDirXY[nPos[8]][0] * Ob.nObjW / 2);
		   if (nPos[8] != 0) {
		      nPelsPos[1] += (short) (Games.nDirXY[nPos[8]][1] * Ob.nObjH / 2);
		   }
		   nPos[3] = 0;
		   nPos[11] = 1;
		   break;
		case 25:
			nPelsPos[4] = (short) (Ob.nShortData[10] + game.getRand((Ob.nShortData[11] - Ob.nShortData[10]) + 1));
			nPelsPos[2] = 0; // 带攻击对象滚动动作，
			nPos[7] = 0;
			nPos[3] = 0;
			nPos[11] = 0;
			break;
		case 27: // 左右目标
			nPelsPos[2] = 0;
			nPos[7] = 0;
			nPos[11] = 0;
			// Player skill 9 level 2 with nShortData[20] 10 gives 80 + 300 + 50 = 430; the row
			// stays the direction.
			nPelsPos[4] = (short) ((game.player.nSkill[9][1] * 40) + 300 + (game.player.nShortData[20] * 5));
			break;
		case 80:
			nPelsPos[2] = 0; // 冲锋流
			nPos[7] = 0;
			// With nPos[14] cleared and type 80, run never tests attack frames for this cast.
			nPos[14] = 0;
			break;
		}
		// Grid cell of the final position, after case 22's offset.
		short[] ps = game.posToGrid(nPelsPos[0], nPelsPos[1], null, true);
		nPos[0] = (byte) ps[0];
		nPos[1] = (byte) ps[1];
	}
	/**
	 * Any value other than 1 counts as side 0, matching how setBullet sets nPos[12].
	 */
	byte getState(int s) {
		// 返回源地址对应的玩家类型
		if (s != 1) {
			return 0;
		} else {
			return 1;
		}
	}
	/**
	 * Tests rect against a box centred on the posToGrid position with half sizes from nSpeed bits
	 * 16 to 31; bytes 8 and 6 give x-8..x+8 and y-6..y+6. Without animation data it uses half of
	 * mapInfo[10] and [11] plus 2.
	 */
	boolean hitObj(short[] rect, int gx, int gy) {
		int dx = ((nSpeed >> 16) & 0xff);
		int dy = ((nSpeed >> 24) & 0xff);

		if (nMagic == null) {
			dx = (game.mapInfo[10] >> 1) + 2;
			dy = (game.mapInfo[11] >> 1) + 2;
		}
		short[] np = game.posToGrid(nPelsPos[0], nPelsPos[1], null, false);
		short[] clip = { (short) (np[0] - dx), (short) (np[1] - dy), (short) (np[0] + dx), (short) (np[1] + dy) };
		return CatDisp.isUnionRect(rect, clip);
	}

	/**
	 * run and draw read nPos, so neither may be called after this.
	 */
	void release() {
		Ob = null;
		nPos = null;
		nPelsPos = null;
		nMagic = null;
	}
	void run() {
		if (nPos[3] == -1) {
			Ob = null;
			game.bUpdate |= 2;
		} else {
			boolean bOver = false;
			if (nPos[3] >= 0 && nMagic != null) {
				change++;
				change %= 126;
				int nTempSpeed = (nSpeed & 0xf);
				// A frame advances every nFreq*delay ticks, or every tick when the delay is 0 or
				// 1 or the key frame's nFreq is 0; nFreq 1 with delay 3 advances on every third tick.
				if ((nTempSpeed < 2) || (nFreq == 0) || ((change % (nFreq * nTempSpeed)) == 0)) {
					change = 0;
					int nMax = nMagic[nPos[3]].length;
					// At the row's end the frame wraps to 0 and bOver marks a finished loop;
					// fillKeyFrameData then loads the new frame's delay.
					if ((nPos[5] + 1) < nMax) {
						++nPos[5];
					} else {
						nPos[5] = 0;
						bOver = true;
					}
					fillKeyFrameData(nPos[3], nPos[5], 0);
					game.bUpdate |= 1;
				}
			}

			// A cast flagged with nPos[7] 1 ends once its last row finishes a loop.
			if (nPos[3] == nMagic.length - 1 && nPos[7] == 1) {
				if (bOver) {
					game.bUpdate |= 2;
					nPos[3] = -1;
				}
			} else {
				if (nPelsPos[2] == 0) {
					if (bOver) {
						// A caster with repeats left in nByteData[42] spends one and recasts its
						// skill chosen by nByteData[44] from its own position.
						if (Ob != null && Ob.nByteData[42] > 0) {
							Ob.nByteData[42]--;
							game.gamesData.Fin_CreatMagic(Ob.nShortData[0], Ob.nShortData[1], Ob.nByteData[9],
									Ob.nSkill[Ob.nByteData[44]][3], 1, Ob);
						}

						// Clearing LieHunHit lets type 27 casts hit these objects again.
						for (int i = 0; i < game.drawObjs.size(); i++) {
							XObj o = (XObj) game.drawObjs.elementAt(i);
							o.LieHunHit = false;
						}
						game.bUpdate |= 2;
						nPos[3] = -1;
						return;
					} else {
						// Screen shake at fixed frames of types 13 and 11.
						if ((nPos[4] == 13) && (nPos[5] == 7)) {
							game.bufferMap.cntModel = 1;
							game.bufferMap.cntVibrate = 4;
						} else if ((nPos[4] == 11) && (nPos[5] == 1)) {
							game.bufferMap.cntModel = 1;
							game.bufferMap.cntVibrate = 6;
						}
					}
					if (nPos[4] != 80) {
						// 判断攻击帧
						if (nPos[14] == 1) {
							// Result bit 0x2 means the frame has a non-zero attack box, which is
							// then shifted by the pixel position into world coordinates.
							if (((fillKeyFrameData(nPos[3], nPos[5], 1) >> 1) & 1) == 1) {
								short[] rect1 = new short[4];
								rect1[0] = (short) (nAttRect[0] + nPelsPos[0]);
								rect1[1] = (short) (nAttRect[1] + nPelsPos[1]);
								rect1[2] = (short) (nAttRect[2] + nPelsPos[0]);
								rect1[3] = (short) (nAttRect[3] + nPelsPos[1]);
								for (int i = 0; i < game.drawObjs.size(); i++) {
									XObj o = (XObj) game.drawObjs.elementAt(i);
									if (!o.bScreen) {
										continue;
									}
									if (o.isDead(true)) {
										continue;
									}
									// 判断是否是敌对阵营
									if (getState(o.nByteData[13]) != nPos[12]) {
										// 是否是最近攻击过了
										if (o.nByteData[41] != nPos[13]) {
											if (o.hitObj(rect1)) {
												if (o.nDrawPos != null) {
													hurt(o, Ob);
													// This stamp replaces the one OperationHurt writes,
													// so this cast skips the target from now on.
													o.nByteData[41] = nPos[13];
												}
											}
										}
									}
								}
								// A cast that a hit ended clears the flags, as the end of its loop does.
								if (nPos[3] == -1) {
									for (int i = 0; i < game.drawObjs.size(); i++) {
										((XObj) game.drawObjs.elementAt(i)).LieHunHit = false;
									}
								}
							}
						}
					}
					return;
				}
				// 带攻击对象滚动动作
				// nPelsPos[3] counts the ticks of travel; the magic ends after nPelsPos[2] of them.
				if (nPelsPos[3] >= nPelsPos[2]) {
					nPos[3] = -1;
					return;
				}
				// Steps nPos[2] pixels along nPos[8]; passAble checks the new spot with the
				// collision half sizes.
				nPelsPos[3]++;
				int nx, ny;
				short[] np = game.getNewPos(nPelsPos[0], nPelsPos[1], nPos[2], nPos[8]);
				nx = np[0];
				ny = np[1];
				XObj obj = game.passAble(nx, ny, ((nSpeed >> 16) & 0xff), ((nSpeed >> 24) & 0xff), Ob, true, this, 3);

				// Hitting another object damages it and keeps the position, so the next tick tries
				// the same step; hitting the caster ends the cast. Only a free spot moves the cast
				// and updates its cell.
				if (obj != null && obj != Ob) {
					hurt(obj, Ob);
				} else if (obj != null) {
					nPos[3] = -1;
				}
				if (obj == null) {
					nPelsPos[0] = (short) nx;
					nPelsPos[1] = (short) ny;
					short[] ps = game.posToGrid(nPelsPos[0], nPelsPos[1], null, true);
					nPos[0] = (byte) ps[0];
					nPos[1] = (byte) ps[1];

					game.bUpdate |= 2;
				}
			}
		}
	}
	/**
	 * Returns the damage multiplier in tenths: 10, or 20 on a critical. ob crits when getRand(100)
	 * falls below Critical + nShortData[8]/20 + nEspecial[0] + a bonus against non-player targets;
	 * for a furnishment value of 6 that bonus is (6/3 + 1) * 5 = 15.
	 */
	short AttackProbability(XObj o, XObj ob) {
		short at = 10;
		int random = game.getRand(100);
		int ac = 0;
		if (o != game.player) {
			if ((game.player.nFurnishment[0][4] % 3 == 0) && (game.player.nFurnishment[0][4] > 0)) {
				ac = ((game.player.nFurnishment[0][4] / 3) + 1) * 5;
			}
		}
		if (random < ob.Critical + ob.nShortData[8] / 20 + ob.nEspecial[0] + ac) {
			at = 20;
		}
		return at;
	}
	/**
	 * Skips the player during unHitTime, the listed NPC kinds, NPC_LONGXIANG unless it is the
	 * player, and targets with LieHunHit set. The hurt direction comes from getAutoDir toward the
	 * caster.
	 */
	void hurt(XObj obj, XObj attacker) {
		if (obj == null) {
			return;
		}
		if (game.player.unHitTime > 0) {
			if (obj == game.player) {
				return;
			}
		}
		if (obj.nByteData[10] == XObj.NPC_LONGXUE || obj.nByteData[10] == XObj.NPC_LUANWU1 || obj.nByteData[10] == XObj.NPC_LUANWU3 || obj.nByteData[10] == XObj.NPC_LUANWU2
				|| obj.nByteData[10] == XObj.NPC_ZHENLONG1 || obj.nByteData[10] == XObj.NPC_ZHENLONG2 || obj.nByteData[10] == XObj.NPC_JUQI) {
			return;
		}
		if (obj.nByteData[10] == XObj.NPC_LONGXIANG && obj != game.player) {
			return;
		}
		if (obj.nByteData[10] == XObj.NPC_FLY || obj.nByteData[10] == XObj.NPC_HOUTIAO2 || obj.nByteData[10] == XObj.NPC_DASHI) {
			return;
		}

		if (obj.LieHunHit) {
			return;
		}
		short Reco = 0; // 是否无视防御
		byte ns = 0;
		byte nDir[] = new byte[5];
		obj.getAutoDir(nDir, Ob.nShortData[0], Ob.nShortData[1]);

		// Types 21 and 23 go on after a hit; 22, 25 and 27 end on the first; 80 ends without
		// damage; other types deal none. Type 27 ignores defence and sets LieHunHit.
		switch (nPos[4]) {
		case 21:
		case 23:
			ns = nDir[4];
			OperationHurt(obj, ns, Reco, attacker);
			break;
		case 22:
		case 25:
			ns = nDir[4];
			OperationHurt(obj, ns, Reco, attacker);
			nPos[3] = -1;
			break;
		case 27:
			Reco = 1;
			obj.LieHunHit = true;
			ns = nDir[4];
			OperationHurt(obj, ns, Reco, attacker);
			nPos[3] = -1;
			break;
		case 80:
			nPos[3] = -1;
			break;

		}
		if (obj.nDrawPos == null)
			return;

	}

	/**
	 * Adds the view offset in nWorkData[6..7] and clamps the frame to the row length.
	 */
	void draw(Graphics g, short[] clip) {
		if (nPos[3] >= 0) {
			int px = nPelsPos[0] + game.nWorkData[6]; // 零点位置为玩家相对位置
			int py = nPelsPos[1] + game.nWorkData[7];

			game.disp.drawFrame(g, nMagic[nPos[3]], px, py, Math.min(nPos[5], nMagic[nPos[3]].length - 1), -1, clip);
		}
	}

	/**
	 * Resets nAttRect and nFreq, then decodes one part of the frame's key value: ns 0 the delay, 1
	 * the attack box, 2 the defence box, returning 1, 2 or 4. A missing key frame (-1), an empty
	 * area or another ns gives 0. nDefRect is not reset here.
	 */
	int fillKeyFrameData(int nStatus, int nFrame, int ns) {
		nAttRect[0] = nAttRect[1] = nAttRect[2] = nAttRect[3] = 0;
		nFreq = 1;
		int nv = game.disp.getKeyFrameData(nMagic[nStatus][nFrame]);
		byte st = 0;
		if (nv == -1) {
			return 0;
		}
		switch (ns) {
		case 0: /// within-->flash
			nFreq = (byte) ((nv >> 26) & 0xf);
			st = 1;
			break;
		case 1: /// attack
			// The attack area index is bits 13 to 25; the defence index is the low 13 bits.
			int nAttIdx = (nv >> 13) & 0x1fff;
			nv = game.disp.getArea(nAttIdx);
			if (nv != 0) {
				// Each byte is biased by 128: 0x78 decodes to -8 and 0x88 to 8, so 0x78788888
				// gives the box -8,-8,8,8.
				nAttRect[0] = (byte) ((byte) ((nv >> 24) & 0xff) - 128);
				nAttRect[1] = (byte) ((byte) ((nv >> 16) & 0xff) - 128);
				nAttRect[2] = (byte) ((byte) ((nv >> 8) & 0xff) - 128);
				nAttRect[3] = (byte) ((byte) (nv & 0xff) - 128);
				st |= 0x2;
			}
			break;
		case 2: /// defence
			int nDefIdx = (nv & 0x1fff);
			nv = game.disp.getArea(nDefIdx);
			if (nv != 0) {
				nDefRect[0] = (byte) ((byte) ((nv >> 24) & 0xff) - 128);
				nDefRect[1] = (byte) ((byte) ((nv >> 16) & 0xff) - 128);
				nDefRect[2] = (byte) ((byte) ((nv >> 8) & 0xff) - 128);
				nDefRect[3] = (byte) ((byte) (nv & 0xff) - 128);
				st |= 0x4;
			}
			break;
		default:
			return 0;
		}
		return st;
	}
	/**
	 * Writes damage to obj.nShortData[13], queues it for display, applies hurt state and HP loss,
	 * and updates the enemy HUD.
	 */
	void OperationHurt(XObj obj, byte ns, short Reco, XObj attacker) {
		obj.nByteData[41] = Ob.nByteData[13];
		short prob = AttackProbability(obj, attacker);

		if (attacker != game.player) {
			// Base 200 against nShortData[9] 100 gives 180; resistances [8]+[12] of 100 per
			// thousand leave 162; player skill 0 at 10 percent leaves 146; juLongTime halves it to
			// 73.
			obj.nShortData[13] = (short) (nPelsPos[4] - obj.nShortData[9] / 5 - ((nPelsPos[4] - obj.nShortData[9] / 5)
					* (obj.nShortData[8] + obj.nShortData[12]) / 1000));
			obj.nShortData[13] = (short) (obj.nShortData[13] - obj.nShortData[13] * 1 * game.player.nSkill[0][1] / 100);
			if (game.player.juLongTime > 0) // 咒龙
			{
				obj.nShortData[13] = (short) (obj.nShortData[13] / 2);
			}
		} else {
			// Player casts take off nShortData[12] percent unless defence is ignored, then add
			// skill 4 percent and the buffs below.
			if (Reco != 1) {
				obj.nShortData[13] = (short) (nPelsPos[4] - nPelsPos[4] * obj.nShortData[12] / 100);
			} else {
				obj.nShortData[13] = nPelsPos[4];
			}
			obj.nShortData[13] = (short) (obj.nShortData[13] + obj.nShortData[13] * 1 * game.player.nSkill[4][1] / 100);
			if (game.player.kongLongTime > 0) // 困龙
			{
				obj.nShortData[13] = (short) (obj.nShortData[13] * 6 / 5);
			}

			// A value of 4 gives (4/3 + 2) * 5 = 15 percent more.
			if (game.player.nFurnishment[0][4] % 3 == 1) // 大乱斗祭品
			{
				int ac = (game.player.nFurnishment[0][4] / 3);
				obj.nShortData[13] += (short) ((obj.nShortData[13] * (ac + 2) * 5) / 100);
			}
			// Title bonuses depend on the target kind in bits 4 to 9 of nObjSpeed and add twice
			// the title level as a percent.
			if ((game.nTitle[0][1] == 1) && (((obj.nObjSpeed >> 4) & 0x3f) >= 4
					&& ((obj.nObjSpeed >> 4) & 0x3f) <= 8 || ((obj.nObjSpeed >> 4) & 0x3f) == 12)) // 怪物进入,引怪抵抗 攻击增加
			{
				obj.nShortData[13] += (short) (obj.nShortData[13] * 2 * game.nTitle[0][0] / 100);
			}
			if ((game.nTitle[1][1] == 1)
					&& (((obj.nObjSpeed >> 4) & 0x3f) == 13 || ((obj.nObjSpeed >> 4) & 0x3f) == 14
							|| ((obj.nObjSpeed >> 4) & 0x3f) == 15)) // 怪物进入,重装抵抗 攻击增加
			{
				obj.nShortData[13] += (short) (obj.nShortData[13] * 2 * game.nTitle[1][0] / 100);
			}
			if ((game.nTitle[2][1] == 1)
					&& (((obj.nObjSpeed >> 4) & 0x3f) == 9 || ((obj.nObjSpeed >> 4) & 0x3f) == 10)) // 怪物进入,忍者抵抗
																									// 攻击增加
			{
				obj.nShortData[13] += (short) (obj.nShortData[13] * 2 * game.nTitle[2][0] / 100);
			}
			if (game.nTitle[4][1] == 1) // 怪物进入,怪物物理抵抗 攻击增加
			{
				obj.nShortData[13] += (short) (obj.nShortData[13] * 2 * game.nTitle[4][0] / 100);
			}
		}
		// A critical, prob 20, doubles the damage.
		obj.nShortData[13] = (short) ((obj.nShortData[13] * prob) / 10);
		short te[] = new short[3]; // 攻击值，攻击值显示宽度，攻击类型，
		te[0] = obj.nShortData[13];
		if (prob > 10) {
			// Criticals take their digit width from the big number set.
			te[1] = (short) ((short[]) game.disp.uiBigNumValue.elementAt(1)).length;
		} else {
			te[1] = (short) ((short[]) game.disp.uiNumValue.elementAt(1)).length;
		}
		te[2] = prob;
		obj.nHurtNum.addElement(te);
		if (obj.nByteData[10] == XObj.NPC_FLY) {
			obj.nByteData[21] = obj.nByteData[31];
			obj.nByteData[22] = obj.nByteData[32];
		}
		if (obj != game.player) {
			game.player.Combo++;
			game.player.ComboTime = 20;
		}
		if (obj.nByteData[10] != XObj.NPC_HOUTIAO1 && obj.nByteData[10] != XObj.NPC_CHONGZHUANG && obj.nByteData[10] != XObj.NPC_ZHENJI1
				&& obj.nByteData[10] != XObj.NPC_ZHENJI2) {
			obj.setAction(ns, ns, XObj.NPC_HURT);
			obj.nByteData[42] = 0;
		}
		if (obj.nByteData[39] == 1) {
			obj.nByteData[39] = 2;
		}
		obj.nShortData[3] -= obj.nShortData[13];
		// HP clamps at 0 and forces the hurt action even for kinds skipped above.
		if (obj.nShortData[3] <= 0) {
			obj.nShortData[3] = 0;
			obj.nByteData[42] = 0;
			obj.setAction(ns, ns, XObj.NPC_HURT);
		}
		if (prob > 10) {
			game.nCritical = true;
			obj.nByteData[43] = 6;
			obj.nByteData[45] = 4;
		} else {
			obj.nByteData[43] = 5;
			obj.nByteData[45] = 0;
		}
		// The first hit fills the HUD and looks up the name; later hits refresh HP and the 30-tick
		// timer only if the side matches the stored one.
		if (obj.nByteData[13] > 1) // 打中的是敌方目标
		{
			if (game.nDrawHurtUI == false) {
				game.nDrawHurtUI = true;
				game.player.nHurtUi = 30;
				game.player.enemyUI[0] = obj.nShortData[5];
				game.player.enemyUI[1] = obj.nShortData[3];
				game.player.enemyUI[2] = obj.nByteData[5];
				game.player.enemyUI[3] = obj.nByteData[13];
				game.player.enemyUI[4] = obj.nByteData[24];
				String[] name = { "" };
				game.disp.vecGetSetData(game.disp.nCharacterData, obj.enemyID, 0, 0, name, false);
				game.player.drawName = name[0];
			} else {
				if (obj.nByteData[13] == game.player.enemyUI[3]) {
					game.player.nHurtUi = 30;
					game.player.enemyUI[1] = obj.nShortData[3];
				}
			}
		}
	}
}
