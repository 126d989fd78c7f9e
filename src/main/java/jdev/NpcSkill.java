/*
 * Renders and drives a talent tree of 17 nodes. Node positions, link lines, icons and levels come
 * from frame data and the skill data table, and a scrolling hint line runs under the tree. The
 * shared field nSelDetailed picks the mode: 0 browses the tree, 3 shows the action menu built by
 * checkButtonType, 1 assigns the chosen skill to one of four shortcut slots, and 2 shows a
 * scrollable description. doKey turns taps into key codes and applies them to the player's skill
 * levels, talent points and shortcuts. It then sets bUpdate so drawUI repaints, and drawUI clears
 * bUpdate once it has drawn.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

//天赋
public class NpcSkill extends GameUI{
	
	/**
	 * Index of the first description line shown in mode 2; doSelect zeroes it when the description
	 * opens and doKey scrolls it.
	 */
	int nOffset;
	/**
	 * Pixels the hint line has scrolled left; drawUI advances it while browsing, and it is zeroed
	 * whenever the selected node changes or the screen closes.
	 */
	short MoveStr=0;
	
	public NpcSkill(Games g) {
		super(g);
		disp=g.disp;
		// The screen starts with node 12 selected.
		nGoodsSel=12;
	}
	

	void drawUI(Graphics g, int ns) {
		drawRole(g, nDrawClass, 0);
		byte offY=2;
		byte blank=0;
		byte offY2=58;
		// Frames 2 and 3 of the status layout give the top-left and bottom-right corners of the
		// tree panel; the clip below keeps node drawing inside it.
		short[] frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
				CatDisp.decHeight / 2, nDrawClass, 2);
		
		short sx_=frame[0];
		short sy_=frame[1];
		frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
				CatDisp.decHeight / 2, nDrawClass, 3);
		short ex_=frame[0];
		short ey_=frame[1];
		disp.drawFrame(g, sx_, sy_,
				CatDisp.decWidth-sx_*2, frame[1]-sy_, 0xFFE9BD,
				16, 16, 0, 5, 3);
		
		
		g.setClip(sx_+4, sy_+4+blank, frame[0]-sx_-7, frame[1]-sy_-8-blank);
		String[] txt=new String[1];
		txt[0]="";
		// Frames 6 to 22 hold the 17 node positions, so node n is frame n+6; this lookup places
		// the cursor.
		frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
				CatDisp.decHeight / 2, nDrawClass, nGoodsSel+6);
		int temp=1;
		int px=frame[0]-39;
		int py=frame[1]-offY2;

		
		
		frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
				CatDisp.decHeight / 2, nDrawClass, 18);/*背景图片基准点*/
		// orx/ory shift every node position by the same amount relative to frame 18, so lines,
		// icons and doKey's hit boxes stay aligned; doKey recomputes the same shift with the same
		// 39 and 58 offsets.
		short orx = (short) (frame[0]-CatDisp.decWidth/2+39);
		short ory = (short) (frame[1]-CatDisp.decHeight/2+offY2);
		// Link lines are drawn first so the icons drawn in the next loop cover their ends.
		for (int i = 0; i < 17; i++) {
			
			frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
					CatDisp.decHeight / 2, nDrawClass, i+6);
			short x=frame[0];
			short y=frame[1];
			// Column 5 of a node is either empty, meaning no links, or "a/b": a line is always
			// drawn to node a, and to node b unless b is 0.
			game.disp.vecGetSetData(disp.nSkillData, i, 5, 0, txt, false);
			if(!(txt[0].equals(""))){
				g.setColor(0x000000);
			txt=CatDisp.splitString(txt[0], '/');
			frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
					CatDisp.decHeight / 2, nDrawClass, Integer.parseInt(txt[0])+6);
				g.drawLine(x-orx, y-ory, frame[0]-orx, frame[1]-ory);
			
			if(Integer.parseInt(txt[1])!=0){
			frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
					CatDisp.decHeight / 2, nDrawClass, Integer.parseInt(txt[1])+6);
			g.drawLine(x-orx, y-ory, frame[0]-orx, frame[1]-ory);
			}
			}
			
		}
		for (int i = 0; i < 17; i++) {
			frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
					CatDisp.decHeight / 2, nDrawClass, i+6);
			short x=frame[0];
			short y=frame[1];
			
			short[] cxy={(short) (sx_+4), (short) (sy_+4+blank) , (short) (ex_-3), (short) (ey_-4)};
			// Slot icon 17 is the empty background, then the node's own icon i goes on top, then
			// its current level from nSkill[i][1].
			disp.drawUI(g, disp.uiSTRole, x-orx, y-ory, 8,17, cxy);
			disp.drawUI(g, disp.uiSTRole, x-orx, y-ory, 8,i, cxy);
			drawAttribute(g, x-orx-8, y-ory-8,"" + game.player.nSkill[i][1], cxy);
		}

		CatDisp.drawDString("重置", CatDisp.decWidth / 2 + 15+25, ey_- disp.font.getHeight()-offY-35, g,
				0x5A362C, 0xD09568, 20);
		CatDisp.drawDString("天赋:", CatDisp.decWidth / 2 + 15, ey_- disp.font.getHeight()-offY, g,
				0x5A362C, 0xD09568, 20);
		game.disp.drawString(g, CatDisp.decWidth / 2 + 15+disp.font.stringWidth("天赋:"),
				ey_ - disp.font.getHeight()-offY+5, "" + game.player.nSkillValue, false,null,6,5);

		frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
				CatDisp.decHeight / 2, nDrawClass, 23);
		short sx=frame[0];
		short sy=frame[1];
		frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
				CatDisp.decHeight / 2, nDrawClass, 24);
		disp.drawFrame(g, sx, sy,
				frame[0]-sx, frame[1]-sy, 0xFCF9F0,
				16, 16, 0, 5, 2);
		g.setClip(sx+2, sy, frame[0]-sx-4, frame[1]-sy);
		// The hint text is the skill name, its column-11 text and a fixed reset hint, drawn from
		// the box's right edge minus MoveStr so it slides leftwards.
		String s = "" + getSkillName(nGoodsSel) +"：";
		game.disp.vecGetSetData(disp.nSkillData,nGoodsSel, 11, 0, txt, false);
		s += txt[0];
		
		
		s+="重置键可以重置所有天赋点";
		short w = (short) disp.font.stringWidth(s);
		CatDisp.drawDString(s, frame[0] - MoveStr, sy+offY, g, 0x5A362C, 0xD09568, 20);
		// The cursor bobs by 1 to 3 pixels, stepping every two ticks of nGameStatus[0], only while
		// browsing; in other modes it stays at offset 1.
		if (px !=-1 && py !=-1) {
			if(nSelDetailed==0){
				temp=game.nGameStatus[0] / 2 % 3 + 1;
			}
		disp.drawUI(g, disp.uiSTRole, px + temp, py + temp, 5,
				2, null);
		}
		if(nSelDetailed==0){
			MoveStr += 2;
			// Once the offset exceeds right edge + text width - left edge, the text's end has left
			// the box and it restarts from the right.
			if (MoveStr > frame[0]+w-sx ){
				MoveStr=0;
			}
		}
		
		g.setClip(0, 0, CatDisp.decWidth,CatDisp.decHeight);
		
		// Shortcut picker: four slots 28 px apart, each showing its equipped skill icon if any,
		// with a label from StrWords[55..58].
		if(nSelDetailed==1){
			int sBtn=28;
			int temp_h=72;
			short dw = (short)(sBtn*4);
			short dh=(short) temp_h;
			disp.drawFrame(g, CatDisp.decWidth/2-dw/2-5, CatDisp.decHeight/2-dh/2, dw+10, dh, 0xFFE9BD, 16, 16, 0, 5, 3);
			for (int i = 0; i < 4; i++) {
				short x=(short) (CatDisp.decWidth/2-dw/2+14+i*sBtn);
				short y=(short) (CatDisp.decHeight/2-dh/2+8+10);
				disp.drawUI(g, disp.uiSTRole, x, y, 8,17, null);
			if (game.player.nShortcut[i] != -1) {
				game.disp.drawUI(g, game.disp.uiSTRole, x, y, 8,game.player.nShortcut[i], null);
			}		
			CatDisp.drawDString(game.StrWords[55+i], x-disp.font.stringWidth(game.StrWords[55+i])/2, y+15, g, 0x5A362C, 0xD09568, 20);
				if (i == nGoodsType) {
					temp=game.nGameStatus[0] / 2 % 3 + 1;
					disp.drawUI(g, disp.uiSTRole, x + temp, y + temp, 5,
						2, null);
				}
			}
			drawButton(g, CatDisp.decWidth/2-dw/2,CatDisp.decHeight/2+dh/2,3);
		}
		// Description popup: the skill name and column-7 text, wrapped to dw-10 pixels and drawn
		// from line nOffset; arrows appear when lines exist above or below the window.
		if(nSelDetailed==2){
			int sBtn=28;
			int temp_h=120;
			offY=4;
			short dw = (short)(sBtn*4);
			short dh=(short) temp_h;
			disp.drawFrame(g, CatDisp.decWidth/2-dw/2-5, CatDisp.decHeight/2-dh/2, dw+10, dh+20, 0xFFE9BD, 16, 16, 0, 5, 3);
			game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, txt, false);
			txt=disp.splitString(getSkillName(nGoodsSel)  + "：\n"
					+ txt[0], dw-10 , false, 0, true);
			Dialog.getInstance(game).drawMessage(
					g,
					CatDisp.decWidth/2-dw/2+5,
					CatDisp.decHeight/2-dh/2+offY,
					dw+10,
					dh-offY,
					txt,
					nOffset,
					null,
					0x5A362C,
					0xD09568,
					false);
			// With dh 120 and offY 4 this is 112 / nLineH rows, e.g. 5 rows at a line height of
			// 20.
			int nLine=(dh-offY*2)/disp.nLineH;/*可显示的行数*/
			if (nOffset > 0){ 
				disp.drawUI(g, disp.uiMenu, CatDisp.decWidth/2-10, CatDisp.decHeight / 2 + dh / 2-15+20, 4, 2, null);
			}
			if (nOffset +nLine < txt.length) {
				disp.drawUI(g, disp.uiMenu, CatDisp.decWidth/2+2, CatDisp.decHeight / 2 + dh / 2-15+20, 4, 3, null);
			}
			
			drawButton(g, CatDisp.decWidth/2-dw/2,CatDisp.decHeight/2+dh/2,2);
		}
		if(nSelDetailed==3){
			int sBtn=18;
			int temp_h=24;
			offY=5;
			// One 24 px row per menu entry plus one more for the buttons, so three entries give dh
			// 96; doKey repeats these sizes for its hit areas.
			short dh=(short) (temp_h* (Button.length+1));
			
			short dw = (short)(sBtn*4);
			disp.drawFrame(g, CatDisp.decWidth/2-dw/2-5, CatDisp.decHeight/2-dh/2, dw+10, dh, 0xFFE9BD, 16, 16, 0, 5, 3);
			drawButton(g, CatDisp.decWidth/2-dw/2,CatDisp.decHeight/2+dh/2, 3);
			for(int i=0;i<Button.length;i++){
				CatDisp.drawDString(ButtonName[Button[i]], CatDisp.decWidth/2, CatDisp.decHeight/2-dh/2+offY+i*temp_h, g,0x5A362C, 0xD09568, 17);
				// nGoodsSelY indexes Button, not ButtonType.
				if (i == nGoodsSelY) {
					temp=game.nGameStatus[0] / 2 % 3 + 1;
					disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth/2+6 + temp, CatDisp.decHeight/2-dh/2+offY+i*temp_h + temp+10, 5,
						2, null);
				}
			}
		}
		
		
		frame =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
				CatDisp.decHeight / 2, nDrawClass, 1);/*关闭键*/
		drawButton(g, CatDisp.decWidth-frame[0], frame[1], 3);
		// Marks the repaint as done; doKey sets bit 1 again after handling input.
		game.bUpdate = 0;
	}
	
	void doKey(int nKey, int ns,int nPoint) {
		// With SkillGuide set no tap is translated, but the incoming nKey still goes through the
		// switch below.
		if (game.player.SkillGuide) {
			
		} else {
			this.disp.ClearPointerRect();
			if (nPoint != 0) {
				// The tap arrives packed with x in the upper 16 bits and y in the lower 16.
				int px = (nPoint >> 16);
				int py = (nPoint & 0x0ffff);
				disp.clearPointer();
				if(nSelDetailed==0){
				
					/*确定 取消 重置 键*/
					disp.setPointerRect(0, 73, 208, 20, 20, -5);
					disp.setPointerRect(1, 227, 208, 20, 20, -7);
					disp.setPointerRect(2, 199, 147, 25, 15, 48);
					nKey = disp.PointerArea(px, py);
					int[] temp = new int[4];
					for (int i = 0; i < 17; i++) {
						short[] pp =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
								CatDisp.decHeight / 2, nDrawClass, 18);/*背景图片基准点*/
						short orx = (short) (pp[0]-CatDisp.decWidth/2+39);
						short ory = (short) (pp[1]-CatDisp.decHeight/2+58);
						pp =disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2,
								CatDisp.decHeight / 2, nDrawClass, i+6);
						// Each node's hit box is 20 by 20 around its drawn position. Tapping the
						// node already selected becomes confirm 53; tapping another node selects
						// it and restarts the hint line.
						temp[0]=pp[0]-orx-10;
						temp[1]=pp[1]-ory-10;
						temp[2]=pp[0]-orx+10;
						temp[3]=pp[1]-ory+10;
					
						if (CatDisp.isInRect(temp, px, py)) {
							if(i==nGoodsSel){
								nKey=53;
							}else {
								MoveStr=0;
							}
							nGoodsSel = (short) i;
						}
					}
				}else if (nSelDetailed==3){
					int sBtn=18;
					int temp_h=24;
					// Repeats drawUI's menu sizing, so the two buttons sit in the last 19 px of
					// the popup and rows are hit at 25 px spacing.
					short dh=(short) (temp_h* (Button.length+1));
					short dw = (short)(sBtn*4);
					disp.setPointerRect(0, CatDisp.decWidth / 2 -35,
							CatDisp.decHeight / 2 - dh / 2+(dh-19), 18, 18, -5);
					disp.setPointerRect(1, CatDisp.decWidth / 2 +17,
							CatDisp.decHeight / 2 - dh / 2+(dh-19), 18, 18, -7);
					nKey = disp.PointerArea(px, py);
					int nc = disp.getPointerNum(px, py, Button.length, 1, CatDisp.decWidth/2-dw/2-5, CatDisp.decHeight/2-dh/2, 73, 25, 0, 0);
					if (nc != -1 ) {
						if(nc==nGoodsSelY){
							nKey=53;
						}
						nGoodsSelY = (short) nc;
					}
				}else if(nSelDetailed==1){
					int sBtn=28;
					int temp_h=72;
					short dw = (short)(sBtn*4);
					short x=(short) (CatDisp.decWidth/2-dw/2+14+sBtn);
					short y=(short) (CatDisp.decHeight/2-temp_h/2+8+10);
					disp.clearPointer();
					disp.setPointerRect(0, 104, 137, 18, 18, -5);
					disp.setPointerRect(1, 196, 137, 18, 18, -7);
					nKey = disp.PointerArea(px, py);
					// One row of four 27 px cells; tapping the highlighted slot again confirms it.
					int nc = disp.getPointerNum(px, py, 1, 4, x-36, y-10, 27, 21, 0, 0);
					if (nc != -1 ) {
						if(nc==nGoodsType){
							nKey=53;
						}
						nGoodsType = (short) nc;
					}
				}else if(nSelDetailed==2){
					disp.clearPointer();
					// The scroll arrows map to 50 (up) and 56 (down), and the close button maps to
					// back -7.
					disp.setPointerRect(0, 146, 164, 11, 11, 50);
					disp.setPointerRect(1, 483/3, 494/3, 11, 11, 56);
					disp.setPointerRect(2, 197, 164, 18, 15, -7);
					nKey = disp.PointerArea(px, py);
				
				}
			}
				
			
				}
		
			switch (nKey) {
			case -6:
			case -5:
			case 53:
				if(nSelDetailed==0){
					// From the tree, confirm builds and opens the action menu for the selected
					// node.
					checkButtonType(nGoodsSel);
					nSelDetailed=3;
				}else if(nSelDetailed==1){
					// Unequips whatever skill the slot held, puts the selected skill in and equips
					// it, then empties any other slot holding the same skill, so a skill occupies
					// at most one slot.
					game.gamesData.EquipSkill(game.player,game.player.nShortcut[nGoodsType], -1);
					game.player.nShortcut[nGoodsType]=(byte) (nGoodsSel);
					game.gamesData.EquipSkill(game.player,game.player.nShortcut[nGoodsType], 1);
					for(int i=0;i<4;i++)
						if((i!=nGoodsType)&&(nGoodsSel==game.player.nShortcut[i])){
							game.gamesData.EquipSkill(game.player, game.player.nShortcut[i], -1);
							game.player.nShortcut[i]=-1;
						}
				}else if(nSelDetailed==3){
					doSelect(nGoodsSelY);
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

				if(nSelDetailed==0){
					MoveStr=0;
					byte n=0;
					String[] txt=new String[1];
					txt[0]="";
					// Column 6 lists the neighbour reached in each direction as
					// "down/right/up/left". With "3/7/1/5", pressing right (-4 or 54) picks index
					// 1 and selects node 7; the parsed value becomes the selection as it stands.
					game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 6, 0, txt, false);
					
					if(!(txt[0].equals(""))){
						txt=CatDisp.splitString(txt[0], '/');
						if(nKey ==-2||nKey ==56){
							n=0;
						}else if(nKey ==-4||nKey ==54){
							n=1;
						}else if(nKey ==-1||nKey ==50){
							n=2;
						}else{
							n=3;
						}
						nGoodsSel=(short) Integer.parseInt(txt[n]);
					}
					}else if(nSelDetailed==1){
					nGoodsType=(byte) CatDisp.runLRUD(nGoodsType, 4, nKey, 1);
				}else if (nSelDetailed==2){
					String[] txt={""};
					game.disp.vecGetSetData(this.disp.nSkillData,nGoodsSel, 7, 0, txt, false);
					txt=disp.splitString(getSkillName(nGoodsSel)  + "：\n"
							+ txt[0], 102 , false, 0, true);
					// 116 is the popup height 120 minus offY 4, and the width 102 equals dw-10,
					// matching drawUI's wrap. For example, 9 lines at nLineH 20 leave 9 - 5 = 4
					// hidden lines, so runLRUD gets a count of 5.
					int temp_h=116;
					 int nTextLen = txt.length- temp_h / disp.nLineH;
					 if (nTextLen>0) {
						 nOffset = CatDisp.runLRUD(nOffset, nTextLen+ 1, nKey, 2);
					 }
				}else if(nSelDetailed==3){
					nGoodsSelY=(byte) CatDisp.runLRUD(nGoodsSelY, Button.length, nKey, 2);
				}
				disp.clearKey();
				break;
			case -7:
				switch(nSelDetailed){
				// Back from the tree leaves for the GS_NPCMAIN status and empties game.nother.
				case 0:
					MoveStr=0;
					nGoodsSel=0;
					game.getSetStatus(0, Games.GS_NPCMAIN, true);
					game.nother.removeAllElements();
					game.nother.trimToSize();
					game.inUI = true;
					break;
				case 1:
					nGoodsType=0;
					nSelDetailed=0;
					break;
				case 2:
					nSelDetailed=0;
					break;
				case 3:
					nGoodsSelY=0;
					resetButton();
					nSelDetailed=0;
					break;
				default:
					break;
				}
				disp.clearKey();
				break;
			case 48://重置
				// The reset runs only when Fin_SMSSend returns true.
				if (game.Fin_SMSSend(12, " IF13", 1, -1)) {
					int tempSkillPoint=0;
					for(int a=0;a<game.player.nSkill.length;a++){
						tempSkillPoint+=game.player.nSkill[a][1];
					}
					// Node 16 stays at level 1 after a reset, so its point is not refunded: levels
					// summing to 7 return 6 points.
					tempSkillPoint-=1;
					game.player.nSkillValue+=tempSkillPoint;
					for(int a=0;a<game.player.nSkill.length;a++){
						game.player.nSkill[a][1]=0;
					}
					game.player.nSkill[16][1]=1;
					// Slots holding node 16 keep it and all others are emptied, without EquipSkill
					// calls.
					for(int a=0;a<4;a++){
						if(game.player.nShortcut[a]!=16){
							game.player.nShortcut[a]=-1;
						}
					}
					
					Dialog.getInstance(game).alert(game.StrWords[90],
							null, 2);
				}
				disp.clearKey();
				break;

			}
			
			// The next draw uses layout class 2, and bit 1 of bUpdate requests a repaint.
			nDrawClass = 2;
			/** 普通刷屏 */
			game.bUpdate |= 1;
			
		}
	
	
	
	/**
	 * Column 0 of the skill table holds the name.
	 */
	String getSkillName(int i){
		String[] ret={""};
		game.disp.vecGetSetData(disp.nSkillData,i, 0, 0, ret, false);
		return ret[0];
	}
	
	void drawAttribute(Graphics g, int x, int y, String Value, short[] clip) {
		game.disp.drawString(g, x, y, Value, false, clip, 6, 5);
	}
	
	void checkButtonType(int skillIndex){
		byte buttonNum=0;
		// Add-point and description are always offered; set-shortcut is added only when SkillType
		// is not 1.
		ButtonType[1]=1;/*加点*/
		byte ntype=game.gamesData.SkillType((byte) skillIndex);
		if(ntype!=1){
			ButtonType[3]=1;
		}
		ButtonType[6]=1;/*说明*/
		// Button receives the flagged ButtonType indices in ascending order, so flags at 1, 3 and
		// 6 give {1, 3, 6}.
		for(int i=0;i<ButtonType.length;i++){
			if(ButtonType[i]==1){
				buttonNum++;
			}
		}
		Button=new byte[buttonNum];
		for(int j=0,i=0;i<ButtonType.length;i++){
			if(ButtonType[i]==1){
				Button[j]=(byte) i;
				j++;
			}
		}
	}
	
	/**
	 * 按钮选择，参数i为Button数组下标 
	 * @param i
	 */
	void doSelect(int i){
		// Case values are ButtonType indices: 1 adds a point, 3 sets a shortcut and 6 shows the
		// description.
		switch (Button[i]) {
		case 1://加点
			boolean addSkill = true;
			String[] txt={""};
			 game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 10, 0, txt, false);
			 byte MaxLevel=(byte)game.disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 9, 0, null, false);/*最大等级*/
			 // Column 10 holds two prerequisites "s/l%s/l". Each requires the player's level in
			 // skill s to be at least l, and s = -1 means none; for "4/2%-1/0", skill 4 must be at
			 // level 2 or more.
			 txt=CatDisp.splitString(txt[0],'%');
			 String txt1[]=CatDisp.splitString(txt[0],'/');
			 String txt2[]=CatDisp.splitString(txt[1],'/');
			 if (Integer.parseInt(txt1[0]) != -1) {
					if (game.player.nSkill[Integer
							.parseInt(txt1[0])][1] < Integer
							.parseInt(txt1[1])) {
						addSkill = false;
					}
				}
				if (Integer.parseInt(txt2[0]) != -1) {
					if (game.player.nSkill[Integer
							.parseInt(txt2[0])][1] < Integer
							.parseInt(txt2[1])) {
						addSkill = false;
					}
				}
				if(addSkill){	
			 
				// Raising a level needs room under the column-9 maximum and at least one free
				// talent point.
				if(game.player.nSkill[nGoodsSel][1]<MaxLevel){
				if(game.player.nSkillValue>=1){				
						// If the skill sits in a shortcut, its equipped effect is removed before
						// the level rises and applied again after, so the effect tracks the new
						// level.
						for (int j = 0; j < 4; j++) 
							if (nGoodsSel == game.player.nShortcut[j]) {
								game.gamesData.EquipSkill(game.player,
										game.player.nShortcut[j], -1);
								break;
							}		
						game.player.nSkill[nGoodsSel][1]++;
						for (int j = 0; j < 4; j++) 
							if (nGoodsSel == game.player.nShortcut[j]) {
								game.gamesData.EquipSkill(game.player,
										game.player.nShortcut[j], +1);
								break;
							}
						game.player.nSkillValue-=1;
						// Columns 1 and 8 are copied into nSkill slots 3 and 5 on each level gain.
						game.player.nSkill[nGoodsSel][3]=(byte) game.disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 1, 0,
								null, false);
						game.player.nSkill[nGoodsSel][5]=(byte) disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 8, 0,
								null, false);
					} else 
						Dialog.getInstance(game).alert("" + game.StrWords[93] + 1, null,
								2);
				} else 
					Dialog.getInstance(game).alert(game.StrWords[94], null,
							2);
				}else{
					Dialog.getInstance(game).alert("未达到加点要求", null,
							2);
				}
			// Every outcome returns to browsing and clears the menu.
			nSelDetailed=0;
			resetButton();
			break;
		case 3://设置快捷键
				// Only a skill with at least one level can be put on a shortcut.
				if(game.player.nSkill[nGoodsSel][1]>0){
					nGoodsSelY=0;
					nSelDetailed=1;
					
				}else{
					Dialog.getInstance(game).alert(game.StrWords[96], null,
							2);
				}
				resetButton();
			break;
		case 6://说明
			// The description always opens scrolled to the top.
			nOffset=0;
			nGoodsSelY=0;
			nSelDetailed=2;
			resetButton();
			break;
		default:
			break;
		}
	}
	
}
