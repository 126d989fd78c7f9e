/*
 * Moves and draws one falling particle over the game screen. The constructor and each respawn pick
 * a random column, height, fall speed and sideways offset from the shared static Random. run() is
 * called per frame and moves the particle only on every nbFrameMax-th call. draw() paints it in
 * one of three styles chosen by type.
 */
package jdev;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Snow {
	public static Random random = new Random();
	private boolean direc = true; // 风向
	private int nbFrameMax = 0; // 每一帧数量
	private int currentFrame = 0; // 当前帧
	int GAME_WIDTH = CatDisp.decWidth;
	int GAME_HEIGHT = CatDisp.decHeight;
	int XOFFSET = 0;
	int YOFFSET = 0;
	int XINIT = 0;
	int YINIT = 0;
	protected Games game = null;

	public Snow(int speed, int nbFrameForRun, Games g) {
		this.game = g;
		this.nbFrameMax = nbFrameForRun;
		speed_param = speed;
		this.x = getRandom(GAME_WIDTH * 2);
		// The speed range is speed_param/2 to twice that, e.g. speed 10 gives 5 to 10.
		this.speed = getRandom(speed_param / 2) + speed_param / 2;
		balance = getRandom(speed_param) + speed_param + 10;
		moveX = getRandom(speed_param) + speed_param + 10;
		// The start y ranges from -H/2 to H, e.g. H 320 gives -160 to 320, so some particles start
		// mid-screen.
		this.y = -getRandom(GAME_HEIGHT + (GAME_HEIGHT / 2)) + GAME_HEIGHT;
		direc = false;

	}

	/**
	 * Returns 0..bound inclusive: the remainder's magnitude is at most bound, and abs makes it
	 * non-negative.
	 */
	public static int getRandom(int bound) {
		return Math.abs(random.nextInt() % (bound + 1));
	}

	public int speed_param;// 雪的速度参数
	private int x;
	private int speed;
	private int balance;
	private int moveX;
	private int y;

	public void run() {
		currentFrame++;

		// With nbFrameMax 3, the particle moves on every third call.
		if (currentFrame == nbFrameMax) {
			currentFrame = 0;
			y += speed;
			// Respawns above the top, with y from -H/2 to 0.
			if (y > GAME_HEIGHT - 3) {
				x = getRandom(GAME_WIDTH * 2);
				y = -getRandom(GAME_HEIGHT / 2);
				speed = getRandom(speed_param / 2) + speed_param / 2;
				balance = getRandom(speed_param) + speed_param + 10;
				moveX = getRandom(speed_param) + speed_param + 10;
				if (getRandom(1) == 0) {
					direc = false;
				} else {
					direc = true;
				}
				// direc ends false on every path, so each step moves moveX 8 pixels left.
				direc = false;
			}
			if (direc) {
				moveX++;
			} else {
				moveX -= 8;
			}
		}
	}

	public void draw(Graphics g, int type) {
		g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);

		switch (type) {
		case 1:
			g.setColor(0xffffff);
			// Faster particles draw as 2x2 dots, slower ones as single pixels.
			if (this.speed > this.speed_param / 2) {
				g.fillRect(XOFFSET + this.x + moveX, YOFFSET + y, 2, 2);
			} else {
				g.fillRect(XOFFSET + this.x + moveX, YOFFSET + y, 1, 1);
			}
			break;
		case 2:
			g.setColor(0xb9b9b5);
			g.drawLine(XOFFSET + this.x + moveX, YOFFSET + y, XOFFSET + this.x
					+ moveX - 4, YOFFSET + y + 8);
			break;
		case 3: {
			// 显示区域
			int nYangGuangID = 0;
			// Uses the first entry of nObjItem[1] whose nObjSpeed bits 4 to 9 equal 58, or index 0
			// if there is none.
			for ( int i = 0; i < this.game.nObjItem[1].length; i++ ) {
				int idObj = this.game.nObjItem[1][i];
				int nSpeed = this.game.disp.nObjSpeed[idObj];
				if( ( ( nSpeed >> 4 ) & 63 ) == 58 ) {
					nYangGuangID = i;
					break;
				}
			}
			this.game.disp.drawFrame( g, 
					this.game.disp.nObjPos[ this.game.nObjItem[1][nYangGuangID] ][ 0 ]
					, CatDisp.decWidth - 132, 0, this.game.nGameStatus[0], -1, this.game.nWorkClip );
		}
			break;
		default: 
			break;
		}
	}
}
