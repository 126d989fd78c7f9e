/*
 * Shows a menu screen with eight labeled boxes in a two-column, four-row grid, and handles keys
 * and touches that move the selection or open an entry. drawUI gets every box corner from layout
 * frames of disp.uiSTStatus, indexed by nDrawClass. doKey updates nGoodsSel and its column and
 * row, sets nDrawClass to 8 and raises bit 1 of game.bUpdate. drawUI then uses that state to place
 * the pointer and clears the flag.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class NpcMain extends GameUI {
	/**
	 * Keeps the display helper from the game object in disp, which both drawing and input use.
	 */
	public NpcMain( Games g ){
		super(g);
		disp=g.disp;
	}

	@Override
	void drawUI(Graphics g, int ns) {
		// Frames 2 and 3 give the two corners of the background panel. Box k (0 to 7) uses frames
		// 2k+4 and 2k+5 as its corners, with its label centred between their x values.
		drawRole(g,nDrawClass ,0 );

		byte offY=3;
		short[] np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 2);
		short tpx=np[0];
		short tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 3);
		disp.drawFrame(g,tpx,tpy,CatDisp.decWidth-tpx*2,np[1]-tpy,0xFFE9BD,16,16,0,5,3);

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 4);
		tpx=np[0];
		tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 5);
		disp.drawFrame(g,tpx,tpy,np[0]-tpx,np[1]-tpy,0xFCF9F0,16,16,0,5,2);
		CatDisp.drawDString("属性",(np[0]+tpx)/2,tpy+offY,g,0x5A362C,0xD09568,17);

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 6);
		tpx=np[0];
		tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 7);
		disp.drawFrame(g,tpx,tpy,np[0]-tpx,np[1]-tpy,0xFCF9F0,16,16,0,5,2);
		CatDisp.drawDString("物品",(np[0]+tpx)/2,tpy+offY,g,0x5A362C,0xD09568,17);

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 8);
		tpx=np[0];
		tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 9);
		disp.drawFrame(g,tpx,tpy,np[0]-tpx,np[1]-tpy,0xFCF9F0,16,16,0,5,2);
		CatDisp.drawDString("技能",(np[0]+tpx)/2,tpy+offY,g,0x5A362C,0xD09568,17);

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 10);
		tpx=np[0];
		tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 11);
		disp.drawFrame(g,tpx,tpy,np[0]-tpx,np[1]-tpy,0xFCF9F0,16,16,0,5,2);
		CatDisp.drawDString("任务",(np[0]+tpx)/2,tpy+offY,g,0x5A362C,0xD09568,17);

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 12);
		tpx=np[0];
		tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 13);
		disp.drawFrame(g,tpx,tpy,np[0]-tpx,np[1]-tpy,0xFCF9F0,16,16,0,5,2);
		CatDisp.drawDString("地图",(np[0]+tpx)/2,tpy+offY,g,0x5A362C,0xD09568,17);

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 14);
		tpx=np[0];
		tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 15);
		disp.drawFrame(g,tpx,tpy,np[0]-tpx,np[1]-tpy,0xFCF9F0,16,16,0,5,2);
		CatDisp.drawDString("勋章",(np[0]+tpx)/2,tpy+offY,g,0x5A362C,0xD09568,17);

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 16);
		tpx=np[0];
		tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 17);
		disp.drawFrame(g,tpx,tpy,np[0]-tpx,np[1]-tpy,0xFCF9F0,16,16,0,5,2);
		CatDisp.drawDString("系统",(np[0]+tpx)/2,tpy+offY,g,0x5A362C,0xD09568,17);

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 18);
		tpx=np[0];
		tpy=np[1];
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 19);
		disp.drawFrame(g,tpx,tpy,np[0]-tpx,np[1]-tpy,0xFCF9F0,16,16,0,5,2);
		// This last label uses red text, while the other seven use 0x5A362C.
		CatDisp.drawDString("龙穴",(np[0]+tpx)/2,tpy+offY,g,0xFF0000,0xD09568,17);

		int pointerX;
		int pointerY;
		// Frame nGoodsSel*2+5 is the second corner of the selected box. For nGoodsSel 3 that is
		// frame 11, and the pointer sits 20 left of and 15 above that corner.
		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, nGoodsSel*2+5);
		pointerX=np[0]-20;
		pointerY=np[1]-15;
		if(pointerX!=-1&&pointerY!=-1){
			// pointer bobs with the frame counter
			int ddx=(game.nGameStatus[0]/2)%3+1;
			disp.drawUI(g,disp.uiSTRole,pointerX+ddx,pointerY+ddx,5, 2,null);
		}

		np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 1);
		// The button's x is frame 1's x measured back from the right edge of the screen.
		drawButton(g,CatDisp.decWidth-np[0],np[1],3);
		// The flag is cleared once the frame is drawn, and doKey sets it again after input.
		game.bUpdate=0;
	}

	void doKey(int nKey, int ns, int nPoint) {
		// Touch input is ignored while any of the three guide flags is set, but key codes still
		// reach the switch.
		if (!game.player.TitleGuide&&!game.player.SkillGuide&&!game.player.FMGuide) {
			disp.ClearPointerRect();
			if (nPoint != 0) {
				// The touch x is in the high 16 bits and y in the low 16: 0x00500030 gives px 80
				// and py 48.
				int px = (nPoint >> 16);
				int py = (nPoint & 0xFFFF);
				disp.clearPointer();
				// touch areas of the two soft buttons
				disp.setPointerRect(0,73, 208, 20, 20,-5);
				disp.setPointerRect(1,227, 208, 20, 20,-7);
				// A touch on either soft-button rectangle becomes key -5 or -7. Otherwise nKey
				// comes from PointerArea.
				nKey = disp.PointerArea(px, py);

				short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight / 2, nDrawClass, 2);
				// The grid's top edge is 22 pixels below the background panel's top from frame 2.
				int nc = disp.getPointerNum(px, py, 4, 2, CatDisp.decWidth / 2 - 70,  (np[1]+22), 74, 32, 0, 0);
				if (nc != -1) {
					// touching the already selected entry confirms it
					if (nc == nGoodsSel)
						nKey = '5';

					nGoodsSel = (short) nc;
					// Entries are numbered row by row with two per row, so entry 5 is column 1,
					// row 2.
					nGoodsSelX = (short) (nc % 2);
					nGoodsSelY = (short) (nc / 2);
				}
			}
		}
		switch (nKey) {
			case -7:
				// Returning here skips the nDrawClass and redraw updates below.
				game.inUI=false;
				ExitGameUI();
				return;
			case -6:
			case -5:
			case '5':
				// Entry k maps to status k+6, so the first box opens status 6.
				game.getSetStatus(0, nGoodsSel+6, true);
				game.nother.removeAllElements();
				game.nother.trimToSize();
				game.inUI=true;
				disp.clearKey();
				break;
			case -4:
			case -3:
			case -2:
			case -1:
			case '2':
			case '4':
			case '6':
			case '8':
				nGoodsSelX=(byte)CatDisp.runLRUD(nGoodsSelX,2,nKey,5);
				nGoodsSelY=(byte)CatDisp.runLRUD(nGoodsSelY,4,nKey,6);
				// The index is rebuilt from the moved column and row: row 2, column 1 gives 5.
				nGoodsSel=(byte)(nGoodsSelY*2+nGoodsSelX);
				disp.clearKey();
				break;
			default:
				break;
		}
		nDrawClass=8;
		game.bUpdate|=1;
	}


}
