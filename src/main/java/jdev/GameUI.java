/*
 * Base class for the game's menu screens. It holds screen state that every instance shares: the
 * static draw class, the current UI status and the previous UI status. It also holds per-screen
 * selection, scroll and button fields, and helpers that draw frames, soft-key labels, scrollbars
 * and button rows. Other helpers move a cursor through a grid, build the temporary goods list
 * `nTempGoods` from player inventory and data tables, and add or remove equipment stat bonuses on
 * the player. `doKey`, `drawUI` and `Fin_getStr` have empty bodies here, so a screen type must
 * override them to react to keys or draw.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class GameUI {
	protected static final int UIKEY_SOFTKEY1 = -6;
	protected static final int UIKEY_SOFTKEY2 = -7;
	
	/**
	 * Static, so it is shared by every GameUI instance; `ExitGameUI` sets it back to -1.
	 */
	protected static byte nDrawClass = -1;//当前界面绘制
	public static byte nUIStatus = 0;//当前界面逻辑
	protected static byte nUIOldStatus = 0;
	protected byte[] Button;
	/**
	 * Each row holds 8 bytes filled by `getSetTempGoods`: [0] id, [1] colour or variant, [2]
	 * count, [3] item type, and [4..7] either copied from a player goods entry or left 0.
	 */
	public byte[][] nTempGoods;//显示道具临时栏 道具id，道具临时编号，道具数量 当前栏
	protected short nGoodsType=0;//1道具栏2装备栏3寝室4宠物和亲5交易6数码宝7研究
	protected short nGoodsSel = 0,nGoodsSelX=0,nGoodsSelY=0;
	protected short nGoodsTotal = 0;
	protected byte nSelDetailed = 0;//详细选择
	String[] ButtonName = new String[]{"装备","加点","使用","快捷","附魔","镶嵌","说明","丢弃"};
	protected Games game;
	protected CatDisp disp;
	protected byte[] nByteDataWH;
	protected String[] ItemStr;
	protected String[] ItemStrVaule;
	protected byte nRoll;//text滚屏
	protected short nRollTotal;
	protected byte nButtonLR;
	protected short nRollSel;//水平滚动
	protected byte nButtonType;
	protected byte[] ButtonType;

	/**
	 * Besides its own fields, this also resets the static `nUIStatus` and `nUIOldStatus`, so
	 * building any screen clears the shared UI status.
	 */
	public GameUI(Games mod) {
		game = mod;
		disp = mod.disp;
		nGoodsSel = 0;
		nGoodsSelX=0;
		nGoodsSelY=0;
		nGoodsType=0;
		nUIStatus = 0;
		nGoodsTotal = 0;
		nUIOldStatus = 0;
		nByteDataWH = new byte[3];
		ItemStr=null;
		ItemStrVaule=null;
		nRoll = 0;
		nRollTotal = 0;
		nButtonLR=0;
		nSelDetailed=0;
		nRollSel = 0;
		nButtonType = 0;
		ButtonType = new byte[10];
	}
    void doKey(int nKey,int nOKey){}
    void drawUI(Graphics g,int nStep){}
    /**
     * Reads the positions of pictures 0 and 1 of frame `nFrame`, anchored at screen centre. It
     * draws a frame that is centred across the screen and runs from picture 0 down to picture 1.
     * For example, with decWidth 240 and tpx 20, the frame is 200 wide.
     */
    void drawRole(Graphics g,int nFrame,int h){//绘制SST_ROLE
		short[] np = this.disp.Fin_getFrame(null, this.disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight /2, nFrame, 0);
		int tpx = np[0];
		int tpy = np[1];
		np = this.disp.Fin_getFrame(null, this.disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight /2, nFrame, 1);
		this.disp.drawFrame(g, tpx, tpy, CatDisp.decWidth - tpx * 2, np[1] - tpy, 0x542323, 16, 16, 0, 7, 1);
    }
    /**
     * The left button is drawn at t1+3 and the right one is mirrored at decWidth-t1-17, both 19
     * pixels above t2. For example, t=3 draws both buttons.
     */
    void drawButton(Graphics g,int t1,int t2,int t){//SST_ROLE绘制按钮模块,t1为x偏移,t2为y,t位0=左键,位1=右键
    	if ((t & 0x1) != 0) {
			this.disp.drawUI(g, this.disp.uiSTRole, t1 + 3, t2 - 14 - 5, 5, 0, null);
		}
		if ((t & 0x2) != 0) {
			this.disp.drawUI(g, this.disp.uiSTRole, CatDisp.decWidth - t1 - 14 - 3, t2 - 14 - 5, 5, 1, null);
		}
    }
    //绘制软按钮,t1为左功能键,t2为右功能键
    void drawCommand(Graphics g,String t1,String t2){
    	g.setColor(0xffff00);
		// The clip is reset to the full screen so that a narrower clip left by earlier drawing
		// does not cut off the labels; a null label is simply skipped.
		g.setClip(0, 0, CatDisp.decWidth, CatDisp.decHeight);
		if(t1!=null){
			g.drawString(t1, 5, CatDisp.decHeight-2, Graphics.LEFT | Graphics.BOTTOM);
		}
		if(t2!=null){
			g.drawString(t2, CatDisp.decWidth-5, CatDisp.decHeight-2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
    /**
     * Static variant with its own colour and position; the right label is mirrored to decWidth-x,
     * so both labels sit the same distance from their screen edges.
     */
    static void drawCommand(Graphics g,String Left,String Right,int x,int y,int color){
		g.setColor(color);
		g.setClip(0, 0, CatDisp.decWidth, CatDisp.decHeight);
		if(Left!=null){
			g.drawString(Left, x, y-2, Graphics.LEFT | Graphics.BOTTOM);
		}
		if(Right!=null){
			g.drawString(Right, CatDisp.decWidth-x, y-2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
    //获取动画帧贴图高度或者宽度
	short getHeightOrWidth(int nFrameOne,int nPicOne,int nFrameTwo,int nPicTwo,boolean BType)//false为求width,true为求Height
	{
		// Both pictures are located from the same screen-centre anchor, so the difference between
		// their coordinates is a size independent of where the screen is; the result is cut to a
		// short.
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight /2, nFrameOne, nPicOne);
		short tpx = np[0];
		short tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth / 2, CatDisp.decHeight /2, nFrameTwo, nPicTwo);
		short nValue;
		if(BType) nValue = (short) (np[1] - tpy);
		else nValue = (short) (np[0] - tpx);
		return nValue;
	}
	void InterfaceSwitch(int nKey,int nSel){//菜单通用左右切换界面
		// The new index is added to `Games.GS_NPCSTATUS`, so the six switchable screens need
		// consecutive status codes starting there. The shared `nother` vector is emptied and
		// trimmed before the next screen uses it.
		byte b = (byte)CatDisp.runLRUD(nSel,6,nKey,5);
		game.getSetStatus(0, Games.GS_NPCSTATUS + b, true);
		game.nother.removeAllElements();
		game.nother.trimToSize();
	}
	//排列顺序Nkey为-3,-4其他为-1，-2
	int NextSel(int nCurSel,int nRow,int nCol,int nMax,int nkey)
	{
		// The linear index is split into a column and a row; nMax is the highest valid index. For
		// horizontal moves, the last row only has nMax%nCol+1 columns. For example, with nCol 4
		// and nMax 9, the last row has 2 columns. Keys '1' (49) and '3' act as the -3 and -4
		// horizontal keys.
		int x=nCurSel%nCol;
		int y=nCurSel/nCol;
		switch(nkey)
		{
		case -1:
		case -2:
		case '2':
		case '8':
			if(x<nMax%nCol+1)
			{
				y=CatDisp.runLRUD(y, nRow, nkey, 2);
			}
			else
			{
				y=CatDisp.runLRUD(y, nRow, nkey, 2);
			}
		break;
		case -3:
		case -4:
		case '6':
		case '4':
			if(y+1<nRow)
			{
				x=CatDisp.runLRUD(x, nCol, nkey, 5);
			}
			else
			{
				x=CatDisp.runLRUD(x, nMax%nCol+1, nkey, 5);
			}
		break;
		case '1':
		case '3':
			int i;
			if(nkey==49)i=-3;else i=-4;
			if(y+1<nRow)
			{
				x=CatDisp.runLRUD(x, nCol, i, 5);
			}
			else
			{
				x=CatDisp.runLRUD(x, nMax%nCol+1, i, 5);
			}
		
		}
		// Moves that land beyond the last item are clamped. For example, with nCol 4 and nMax 9,
		// moving down from index 7 (column 3, row 1) gives 11, which returns 9.
		return y*nCol+x>nMax?nMax:y*nCol+x;
	}
	//绘制轮轴
	//nall为总数，nCur为当前值
	void scroll(Graphics g,int x,int y,int x1,int y1,int nCur,int nall){
		g.setColor(0x4c4339);
		int wd=16;
		int hd=18;
		// The track runs between the two 18-pixel end caps, less another 11 pixels. With y 40 and
		// y1 200, ntotaly is 113.
		int ntotaly=y1-y-hd*2-11;
		g.setColor(0x130d0d);
		g.fillRect(x-wd,y,wd,y1-y);
		g.setColor(0x6b606b);
		g.drawRect(x-wd-2,y,hd,y1-y);
		g.setColor(0x383838);
		g.drawRect(x-wd-1,y+1,hd,y1-y-1);
		disp.drawUI(g, disp.uiMenu, x-wd, y, 1, 4, null);
		disp.drawUI(g, disp.uiMenu, x-wd+4, y+5, 1, 6, null);
		
		disp.drawUI(g, disp.uiMenu, x1-wd, y1-hd, 1, 4, null);
		disp.drawUI(g, disp.uiMenu, x1-wd+4, y1-hd+5, 1, 5, null);
		// With one item or none, the thumb stays at the top, which also avoids dividing by nall-1
		// = 0. Otherwise, with nCur 2 and nall 5, the offset is 113*2/4 = 56, placing the thumb at
		// 40+18+56 = 114.
		if(nall<=1){
			disp.drawUI(g, disp.uiMenu, x-wd+3, y+hd, 1, 7, null);
		}else{
			disp.drawUI(g, disp.uiMenu, x-wd+3, (ntotaly*(nCur)/(nall-1))+(y+hd), 1, 7, null);
		}
    }
    void ExitGameUI(){
    	// Restores the status saved in `disp.nSaveStatus`. It then clears the shared draw and old
    	// status, the `nother` vector, and key and pointer input, so nothing carries over to the
    	// restored screen.
    	game.getSetStatus(0, disp.nSaveStatus, true);
	    nDrawClass=-1;
	    nUIOldStatus=0;
	    game.nother.removeAllElements();
	    disp.clearKey();
		disp.clearPointer();
		disp.ClearPointerRect();
		// The game timer is only touched when a player exists.
		if (game.player != null) {
			game.player.GetsetGameTimer(false);
		}
	}
	/**
	 * Each branch counts matching entries in one pass, then allocates and fills in a second pass
	 * with the same test. `nTempGoods` stays null when nothing matches. nShop 1 lists furnishing
	 * records that are on sale in `game.nSaleArea`; nShop 2 lists the player's inventory; any
	 * other value lists gem-compound recipes.
	 */
	void getSetTempGoods(int nShop){
		int nNum=0;
		nTempGoods=null;
		if(nShop==1){
			for(int i=0;i<=game.disp.nFurnishmentData.size()/2-2;i++){
				int dc = disp.vecGetSetData(disp.nFurnishmentData, i, 12, 0, null, false);
				// Bit `nSaleArea` of field 12 decides whether the record is sold in the current
				// sale area.
				if((dc>>game.nSaleArea&1)==1){
					nNum++;
				}
			}
			if(nNum>0){
				nTempGoods=new byte[nNum][8];
				nNum=0;
				for(int i=0;i<=game.disp.nFurnishmentData.size()/2-2;i++){
					int dc = disp.vecGetSetData(disp.nFurnishmentData, i, 12, 0, null, false);
					if((dc>>game.nSaleArea&1)==1){
						int dec = disp.vecGetSetData(disp.nFurnishmentData, i, 1, 0, null, false);
						// Indexes at or above `nGoodsOffset2` are stored relative to that offset
						// and repeated in [1]; lower indexes keep their raw value with [1] set to
						// 0.
						if(i>=game.player.nGoodsOffset2){
							nTempGoods[nNum][0]=(byte)(i-game.player.nGoodsOffset2);
							nTempGoods[nNum][1]=nTempGoods[nNum][0];
						}else{
							nTempGoods[nNum][0]=(byte)i;
							nTempGoods[nNum][1]=0;
						}
						nTempGoods[nNum][2]=1;
						nTempGoods[nNum][3]=(byte)dec;
						nTempGoods[nNum][4]=0;
						nTempGoods[nNum][5]=0;
						nTempGoods[nNum][6]=0;
						nTempGoods[nNum][7]=0;
						nNum++;
					}
				}
			}
		}else if(nShop==2){
			for(int i=0;i<game.player.nArrayGoods.length;i++){
				if(game.player.nArrayGoods[i][2]>0){
					nNum++;
				}
			}
			nNum+=game.player.nGoods.size();
			if(nNum>0){
				nTempGoods=new byte[nNum][8];
				nNum=0;
				// Individual goods entries with a positive count are copied whole, all 8 bytes,
				// before the stacked items.
				for(int i=0;i<game.player.nGoods.size();i++){
					byte[] C_Temp = (byte[])game.player.nGoods.elementAt(i);
					if(C_Temp[2]>0){
						nTempGoods[nNum][0]=C_Temp[0];
						nTempGoods[nNum][1]=C_Temp[1];
						nTempGoods[nNum][2]=C_Temp[2];
						nTempGoods[nNum][3]=C_Temp[3];
						nTempGoods[nNum][4]=C_Temp[4];
						nTempGoods[nNum][5]=C_Temp[5];
						nTempGoods[nNum][6]=C_Temp[6];
						nTempGoods[nNum][7]=C_Temp[7];
						nNum++;
					}
				}
				for(int i=0;i<game.player.nArrayGoods.length;i++){
					if(game.player.nArrayGoods[i][2]>0){
						nTempGoods[nNum][0]=(byte)i;
						// Stacked items of type below 13 use their own index as [1]. Higher types
						// take field 1 of their `nItemData` record (index i-nGoodsOffset), shifted
						// back up by `nGoodsOffset`.
						if(game.player.nArrayGoods[i][3]<13){
							nTempGoods[nNum][1]=(byte)i;
						}else{
							nTempGoods[nNum][1]=(byte)(disp.vecGetSetData(disp.nItemData, i-game.player.nGoodsOffset, 1, 0, null, false) + game.player.nGoodsOffset);
						}
						nTempGoods[nNum][2]=game.player.nArrayGoods[i][2];
						nTempGoods[nNum][3]=game.player.nArrayGoods[i][3];
						nTempGoods[nNum][4]=0;
						nTempGoods[nNum][5]=0;
						nTempGoods[nNum][6]=0;
						nTempGoods[nNum][7]=0;
						nNum++;
					}
				}
			}
		}else{//宝石合成
			for(int i=0;i<game.player.nGoodsOff.length;i++){
				byte dec = (byte)disp.vecGetSetData(disp.nCompountData, i, 0, 0, null, false);
				// Field 0 of the compound record is the result id, and -1 means index i has no
				// recipe. The recipe is listed when either the source i or the result is flagged 1
				// in `nGoodsOff`.
				if(dec!=-1&&(game.player.nGoodsOff[i]==1||game.player.nGoodsOff[dec]==1)){
					nNum++;
				}
			}
			if(nNum>0){
				nTempGoods=new byte[nNum][8];
				nNum=0;
				for(int i=0;i<game.player.nGoodsOff.length;i++){
					byte dec = (byte)disp.vecGetSetData(disp.nCompountData, i, 0, 0, null, false);
					if(dec!=-1&&(game.player.nGoodsOff[i]==1||game.player.nGoodsOff[dec]==1)){
						nTempGoods[nNum][0]=(byte)i;
						byte col=0;
						// [1] becomes the highest colour the player owns of the result item,
						// searched in both the goods list and the six equipped slots, or 0 if none
						// is owned.
						for(int j=0;j<game.player.nGoods.size();j++){
							byte C_Temp[]=(byte[])game.player.nGoods.elementAt(j);
							if(dec==C_Temp[0]&&C_Temp[1]>col){
								col=C_Temp[1];
							}
						}
						for(int j=0;j<6;j++){
							// Equipped slots store id+1, hence the -1 before comparing with dec.
							if(dec==game.player.nFurnishment[j][0]-1&&game.player.nFurnishment[j][1]>col){
								col=game.player.nFurnishment[j][1];
							}
						}
						nTempGoods[nNum][1]=col;
						nTempGoods[nNum][2]=1;
						nTempGoods[nNum][3]=(byte)disp.vecGetSetData(disp.nFurnishmentData, i, 1, 0, null, false);
						nTempGoods[nNum][4]=0;
						nTempGoods[nNum][5]=0;
						nTempGoods[nNum][6]=0;
						nTempGoods[nNum][7]=0;
						nNum++;
					}
				}
			}
		}
	}
	void UIsetColor(Graphics g,int ns)
	{
		// Palette index 0 to 8; any other value falls back to white.
		int color = 0xffffff;
		switch(ns)
		{
		case 0:
			color = 0xffffff;
			break;
		case 1:
			color = 0x0096ff;
			break;
		case 2:
			color = 0xffd800;
			break;
		case 3:
			color = 0xffbbdb;
			break;
		case 4:
			color = 0x00ff2c;
			break;
		case 5:
			color = 0xffd87d;
			break;
		case 6:
			color = 0xff4a00;
			break;
		case 7:
			color = 0xe6cd43;
			break;
		case 8:
			color = 0x3bffff;
			break;
		}
		g.setColor(color);
	}
	short loadMoney(byte[] id,int ofx){
		short nValue;
		// The price source depends on type id[3]. Above 12, field 3 of `nItemData` is read at
		// id[0]-nGoodsOffset. From 8 to 12, field 11 of `nFurnishmentData` is read at
		// id[0]+nGoodsOffset2. At 7 or below, the same field is read at id[0]+ofx.
		if(id[3]>12){
			nValue=(short) disp.vecGetSetData(game.disp.nItemData, id[0]-game.player.nGoodsOffset, 3, 0, null, false);
		}else if(id[3]>7){
			nValue=(short) disp.vecGetSetData(game.disp.nFurnishmentData, id[0]+game.player.nGoodsOffset2, 11, 0, null, false);
		}else{
			nValue=(short) disp.vecGetSetData(game.disp.nFurnishmentData, id[0]+ofx, 11, 0, null, false);
		}
		return nValue;
	}
	
	void Fin_getStr(byte[] nSelGood,int ofn,int sale ){}
	void Fin_drawDetailed(Graphics g,int wx,int wy,String a,String b,int color,int colorA){
		// The first box is 16 pixels wider than text a and 24 high. The second box is drawn only
		// for non-empty b, joined to the first by a 6-pixel line, so b must not be null.
		int dw=disp.font.stringWidth(a)+16;
    	disp.drawFrame(g, wx, wy, dw, 24,0xa88850 , 0, 0, 1, 7, -1);
    	UIsetColor(g,color);
		g.drawString(a, wx+8, wy+12-disp.font.getHeight()/2, 0);
		if(b.length()>0){
			g.setColor(0x5c5c5c);
			g.drawLine(wx+dw,wy+12, wx+dw+6, wy+12);
			disp.drawFrame(g, wx+dw+6, wy, disp.font.stringWidth(b)+16, 24,0xa88850 , 0, 0, 1, 7, -1);
			UIsetColor(g,colorA);
			g.drawString(b, wx+dw+6+8, wy+12-disp.font.getHeight()/2, 0);
		}
    }
	
	void ItemButton(Graphics g,int x,int y,String str)
	{
		disp.drawUI(g, disp.uiSTStatus, x, y, 10, -1, null);
		// The label is centred on x+23, matching the 47-pixel spacing used for a second button.
		CatDisp.drawDString(str, x+23-disp.font.stringWidth(str)/2, y+11-disp.font.getHeight()/2, g,0xffe161,0x820c00);
	}
	void ItemDetailedButtom(Graphics g,int x,int y){
		switch(nButtonType){
			case 1:
				ItemButton(g, x, y, game.StrWords[49]);
			break;
			case 2:
				ItemButton(g, x, y, game.StrWords[50]);
				ItemButton(g, x+47, y, game.StrWords[49]);
			break;
			case 3:
				ItemButton(g, x, y, game.StrWords[51]);
				ItemButton(g, x+47, y, game.StrWords[49]);
			break;
			case 4:
				ItemButton(g, x, y, game.StrWords[51]);
				ItemButton(g, x+47, y, game.StrWords[49]);
			break;
			case 5:
				ItemButton(g, x, y, game.StrWords[3]);
			break;
			case 6:
				ItemButton(g, x, y, game.StrWords[4]);
			break;
			case 7:
				ItemButton(g, x, y, game.StrWords[6]);
			break;
			case 8:
				// Types 2, 3, 4 and 8 draw two buttons, the second 47 pixels to the right; the
				// other listed types draw one, and type 0 draws none.
				ItemButton(g, x, y, this.game.StrWords[54]);
				ItemButton(g, x+47, y, this.game.StrWords[52]);
			break;
		}
		if(nButtonType>0){
			int pointerX = x+2+24+nButtonLR*47;
			int pointerY = y+12;
			// The pointer sits over button `nButtonLR` and bobs through offsets 1 to 3, changing
			// every two ticks of `nGameStatus[0]`. For example, a tick of 7 gives 3%3+1 = 1.
			int dd=this.game.nGameStatus[0] / 2 % 3 + 1;
			this.disp.drawUI(g, this.disp.uiSTRole, pointerX + dd, pointerY + dd, 5, 2, null);
		}
	}
	void keyDirDetailed(int nKey){//单按钮固定为0，双按钮左右切换
		// Single-button types force the cursor to 0; two-button types move it between 0 and 1;
		// other types leave it unchanged.
		switch(nButtonType){
			case 1:
			case 5:
			case 6:
			case 7:
				nButtonLR=0;
			break;
			case 2:
				nButtonLR=(byte)CatDisp.runLRUD(nButtonLR,2,nKey,5);
			break;
			case 3:
				nButtonLR=(byte)CatDisp.runLRUD(nButtonLR,2,nKey,5);
			break;
			case 4:
				nButtonLR=(byte)CatDisp.runLRUD(nButtonLR,2,nKey,5);
			break;
			case 8:
				nButtonLR=(byte)CatDisp.runLRUD(nButtonLR,2,nKey,5);
			break;
		}
	}
	//ntype<=7时按id和颜色移除一件，否则按num增减数量
	void deleteItem(int id,int ntype,int num,int color){
		// Individual items are removed one entry per call: the first entry matching both id and
		// colour. If no entry matches, nothing happens.
		if(ntype<=7){
			for(int i=0;i<game.player.nGoods.size();i++){
				byte[] C_Temp = (byte[])game.player.nGoods.elementAt(i);
				if(C_Temp[0]==id&&C_Temp[1]==color){
					game.gamesData.GoodsCounter(id, ntype, -1, false);
					game.player.nGoods.removeElementAt(i);
					break;
				}
			}
		}else{
			// Stacked items ignore removals from an empty stack. Otherwise the count changes by
			// num and is floored at 0, while `GoodsCounter` still receives the full num. For
			// example, a count of 2 with num -5 becomes 0.
			if(num<0&&game.player.nArrayGoods[id][2]<=0){
			}else{
				game.gamesData.GoodsCounter(id, ntype, num, false);
				game.player.nArrayGoods[id][2]+=num;
				if(game.player.nArrayGoods[id][2]<=0){
					game.player.nArrayGoods[id][2]=0;
				}
			}
		}
	}
	// id标准id值，其他时间偏移id
	void offloadItem(int id,int ntype,int off,int quality){
		if(id<0){
			return;
		}
		byte nAdd=0;
		short np;
		if(ntype>2&&ntype<7){
			// When slot 15 is filled and slots 15 to 18 all belong to the same item group (above
			// 0), nAdd is set and the set bonuses below are applied.
			if((game.player.nByteData[15]!=0&&game.isGroupItem(game.player.nByteData[15])>0&&game.isGroupItem(game.player.nByteData[15])==game.isGroupItem(game.player.nByteData[16])&&game.isGroupItem(game.player.nByteData[15])==game.isGroupItem(game.player.nByteData[17])&&game.isGroupItem(game.player.nByteData[15])==game.isGroupItem(game.player.nByteData[18]))){
				nAdd=25;
			}
			// Field 2 is a bit mask of up to five stats. Each set bit takes the next value field,
			// starting at field 3. For example, mask 0b10010 adds field 3 to `nShortData[6]`, and
			// field 4 to `nShortData[9]` plus three times field 4 to `nShortData[5]`.
			byte nSave= (byte)game.disp.vecGetSetData(game.disp.nFurnishmentData, id, 2, 0, null, false);
			np=(short) game.disp.vecGetSetData(game.disp.nFurnishmentData, id, 7, 0, null, false);
			game.player.nShortData[12]+=np*off;
			byte nWhichOne = 0;
			if(nSave>0){
				for(int z=0;z<5;z++){
					if((nSave>>z&1)==1){
						np=(short) game.disp.vecGetSetData(game.disp.nFurnishmentData, id, nWhichOne+3, 0, null, false);
						game.player.nShortData[z+5]+=np*off;
						if(z==4) game.player.nShortData[5]+=np*off*3;
						nWhichOne++;
					}
				}
			}
			for(int w=1;w<5;w++){
				if(nAdd>0){
					// Equipped slots 15 to 18 hold id+1. Field 8 of each slotted item is a mask
					// over the 8 `nEspecial` entries, with values read from field 9 onward in the
					// same packed way.
					nSave = (byte)game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nByteData[w+14]-1, 8, 0, null, false);
					if(nSave>0&&nAdd>0){
						nWhichOne=0;
						for(int b=0;b<8;b++){
							if((nSave>>b&1)==1){
								np = (short)game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nByteData[w+14]-1, nWhichOne+9, 0, null, false);
								game.player.nEspecial[b]+=np*off;
								nWhichOne++;
							}
						}
					}
				}
			}
		}else{
			// Types outside 3 to 6 also apply field 6 to `nShortData[21]`, and they apply their
			// own special bonuses without needing a complete set.
			np=(short) game.disp.vecGetSetData(game.disp.nFurnishmentData, id, 6, 0, null, false);
			game.player.nShortData[21]+=np*off;
			np=(short) game.disp.vecGetSetData(game.disp.nFurnishmentData, id, 7, 0, null, false);
			game.player.nShortData[12]+=np*off;
			byte nSave= (byte)game.disp.vecGetSetData(game.disp.nFurnishmentData, id, 2, 0, null, false);
			byte nWhichOne = 0;
			if(nSave>0){
				for(int z=0;z<5;z++){
					if((nSave>>z&1)==1){
						np=(short) game.disp.vecGetSetData(game.disp.nFurnishmentData, id, nWhichOne+3, 0, null, false);
						game.player.nShortData[z+5]+=np*off;
						if(z==4) game.player.nShortData[5]+=np*off*3;
						nWhichOne++;
					}
				}
			}
			nSave = (byte)game.disp.vecGetSetData(game.disp.nFurnishmentData, id, 8, 0, null, false);
			if(nSave>0){
				nWhichOne=0;
				for(int b=0;b<8;b++){
					if((nSave>>b&1)==1){
						np = (short)game.disp.vecGetSetData(game.disp.nFurnishmentData, id, nWhichOne+9, 0, null, false);
						game.player.nEspecial[b]+=np*off;
						nWhichOne++;
					}
				}
			}
		}
	}
	byte checkHole(int id){
		return (byte)disp.vecGetSetData(disp.nFurnishmentData, id, 14, 0, null, false);
	}
	/**
	 * Returns null when the recipe has no result (field 0 is -1). Otherwise it returns three rows
	 * of {id, amount, [2], colour}. Row 0 is the result with amount 1 and [2] equal to its id.
	 * Rows 1 and 2 are materials, read from fields 1/2 and 3/4, with [2] taken from field 1 of the
	 * material's `nItemData` record.
	 */
	byte[][] NeedItemAmount(int ns,int color){
		byte[][] Amount=null;
		if((byte)disp.vecGetSetData(disp.nCompountData, ns, 0, 0, null, false)==-1){
			return Amount;
		}
		Amount = new byte[3][4];
		byte nValueA,nValueD;
		for(int j=0;j<Amount.length;j++){
			if(j==0){
				nValueA = (byte)disp.vecGetSetData(disp.nCompountData, ns, j, 0, null, false);
				Amount[j][0] = nValueA;
				Amount[j][1] = 1;
				Amount[j][2] = nValueA;
				Amount[j][3] = (byte)color;
			}else{
				nValueA = (byte)disp.vecGetSetData(disp.nCompountData, ns, 2*(j-1)+1, 0, null, false);
				nValueD = (byte)disp.vecGetSetData(disp.nCompountData, ns, 2*j, 0, null, false);
				Amount[j][0] = nValueA;
				Amount[j][1] = nValueD;
				Amount[j][2] = (byte)disp.vecGetSetData(disp.nItemData, nValueA, 1, 0, null, false);
				Amount[j][3] = (byte)color;
			}
		}
		return Amount;	
	}
	void resetButton(){
		// Clears all ten button-type entries created in the constructor.
		for(int i=0;i<ButtonType.length;i++){
			ButtonType[i]=0;
		}
	}
}
