/*
 * Shows a six-row menu of paid SMS offers and an optional two-choice popup for the first three
 * rows, and handles key and touch input for both. The constructor sizes the rows to fit the frame,
 * and drawUI lays out rows with that pitch. doKey moves the row or popup cursor, sends the SMS
 * through game.Fin_SMSSend and applies the reward on success. State is shared through nGoodsSelY,
 * nGoodsSel and nSelDetailed, plus persistent flags in disp.nSMSEver and disp.nSMSSendNum that are
 * saved with RMSMg after most purchases.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class NpcSMS extends GameUI
{	
	public NpcSMS(Games g)
	{
		super(g);
		disp=g.disp;
		int	n;
		// n is the usable height between status frames 2 and 3, less an 8-pixel margin.
		n=getHeightOrWidth(nDrawClass,2,nDrawClass,3,true)-8;
		nGoodsTotal		    =6;
		// The row pitch is the height split over six rows, with a floor of 26. The visible row
		// count is the height over that pitch, capped at six. For n=200 the pitch is 33 and six
		// rows show; for n=120 the pitch rises from 20 to 26 and four rows show.
		nByteDataWH[2]		=(byte)(n/nGoodsTotal);
		if (nByteDataWH[2]<26)  nByteDataWH[2]=26;
		nByteDataWH[1]		=(byte)(n/nByteDataWH[2]);
		if (nByteDataWH[1]>nGoodsTotal) nByteDataWH[1]=(byte)nGoodsTotal;
		
	}
	void drawUI(Graphics g,int ns)
	{
		drawRole(g,nDrawClass,0);
		int		x1=-1,y1=-1;
		short	frame[];
		short	x,y;
		frame=disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,2);
		x=frame[0];y=frame[1];
		frame=disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,3);
		disp.drawFrame(g,x,y,CatDisp.decWidth-x*2,frame[1]-y,0xFFE9BD,16,16,0,5,3);
		int		i,j;
		int		lines=nByteDataWH[1];
		int		w;
		// Starts the list so the selected row is the last one visible. With 4 rows and selection
		// 5, indY is 2, so rows 2 to 5 are drawn.
		int   	indY=nGoodsSelY-lines+1;
		if (lines>nByteDataWH[1]) lines=nByteDataWH[1];
		if (indY<0) indY=0;
		int		by=y+8;
		String		tmpStr,str[];

		w=nByteDataWH[2];
		for (i=0,j=0;i<lines;i++)
		{
			j=(i+indY)%nGoodsTotal;
			disp.drawFrame(g,CatDisp.decWidth/2-70,by,140,24,0xFCF9F0,16,16,0,5,2);
			tmpStr=disp.strGameData[2];
			// Each row's label is line j of strGameData[2], one line per offer.
			str=CatDisp.splitString(tmpStr,'\n');
				//分割文字
			tmpStr=str[j];
			CatDisp.drawDString(tmpStr,CatDisp.decWidth/2-disp.font.stringWidth(tmpStr)/2,by+3,g,0x5A362C,0xD09568,20);	
			if (j==nGoodsSelY){
				x1=CatDisp.decWidth/2+30+10; 
				y1=by+10+2;
			}
			by+=w;
		}
		if (x1!=-1 && y1!=-1){
			// Gives the cursor a 1 to 3 pixel bob from the status counter; the bob stops at 0
			// while the popup is open.
			j=game.nGameStatus[0]/2%3+1;
			if (nSelDetailed!=0) j=0;
			disp.drawUI(g,disp.uiSTRole,x1+j,y1+j,5,2,null);
		}
		if (nSelDetailed>0){
			w=28;
			int		h=96;
			short	width=(short)(w*5);
			disp.drawFrame(g,CatDisp.decWidth/2-width/2-5,CatDisp.decHeight/2-h/2,width+10,h,0xFFE9BD,16,16,0,5,3);
			for (i=0;i<2;i++)
			{
				disp.drawFrame(g,CatDisp.decWidth/2-70,CatDisp.decHeight/2-h/2+i*30+15,140,24,0xFCF9F0,16,16,0,5,2);
				// Popup labels for choices 1 to 3 come from strGameData entries 33 to 35, with two
				// lines each.
				tmpStr=disp.strGameData[nSelDetailed+33-1];
				str=CatDisp.splitString(tmpStr,'\n');
					//分割文字
				tmpStr=str[i];
				CatDisp.drawDString(tmpStr,CatDisp.decWidth/2-disp.font.stringWidth(tmpStr)/2,CatDisp.decHeight/2-h/2+i*30+15+3,g,0x5A362C,0xD09568,20);	
				if (i==nGoodsSel){
					x1=CatDisp.decWidth/2+30+10; 
					y1=CatDisp.decHeight/2-h/2+i*30+15+10+2;
				}
			}
			if (x1!=-1 && y1!=-1){
				j=game.nGameStatus[0]/2%3+1;
				disp.drawUI(g,disp.uiSTRole,x1+j,y1+j,5,2,null);
			}
			drawButton(g,CatDisp.decWidth/2-width/2,CatDisp.decHeight/2+h/2,3);
		}
		// Up arrow when rows above are hidden, down arrow when rows below are.
		if (indY>0){
			disp.drawUI(g,disp.uiMenu,CatDisp.decWidth/2-4,y,1,6,null);
		}
		if (nGoodsSelY+lines<nGoodsTotal){
			disp.drawUI(g,disp.uiMenu,CatDisp.decWidth/2-4,frame[1],1,5,null);
		}	
		frame=disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,1);
		drawButton(g,CatDisp.decWidth-frame[0],frame[1],3);

		// Clears the redraw flag that doKey sets again after each key.
		game.bUpdate=0;
	}
	void doKey(int nKey,int ns,int nPoint)
	{
		int i,j;
		disp.clearPointer();
		disp.ClearPointerRect();
		if (nPoint!=0){
			// The pointer position is packed with x in the high 16 bits and y in the low 16 bits.
			i=nPoint>>16; j=nPoint&0xFFFF;
			disp.setPointerRect(0,70,208,20,20,-5);
			disp.setPointerRect(1,227,208,20,20,-7);
			nKey=disp.PointerArea(i,j);
			short	frame[];
			if (nSelDetailed==0){
				frame=disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,2);
				short	x=frame[0],y=frame[1];
				disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,3);
				i=disp.getPointerNum(i,j,nByteDataWH[1],1,CatDisp.decWidth/2-69,y+8,136,26,0,0);
				if (i!=-1) {
					// Tapping the row that is already selected acts as the confirm key 53.
					if (i==nGoodsSelY) nKey=53;
					nGoodsSelY=(short)i;
				}
			}
			else
			{
				disp.setPointerRect(0,84,143,32,27,-5);
				disp.setPointerRect(1,204,143,32,27,-7);
				nKey=disp.PointerArea(i,j);
				i=disp.getPointerNum(i,j,2,1,90,87,141,30,0,0);
				if (i!=-1){
					if (i==nGoodsSel) nKey=53;
					nGoodsSel	=(short)i;
				}
				
			}
		}
		switch (nKey)
		{
		case -6:
		case -5:
		case 53:	
			if (nSelDetailed==0){
			switch (nGoodsSelY)
			{
				case 0:
					nSelDetailed=1;		//能量
					break;
				case 1:
					nSelDetailed=2;		//经验
					break;
				case 2:
					nSelDetailed=3;		//金钱
					break;
				case 3:	//升级	
				// The top-up runs only while nByteData[5] is below 99; at exactly 99 an alert is
				// shown instead.
				if (game.player.nByteData[5]<99 && disp.nSMSSendNum[7]<2 && 
						(game.Fin_SMSSend(7," IF8",2,7)))
							{
								disp.nSMSSendNum[7]=0;
								// NCiFang returns 2*(count+1), so the first purchase adds the gap
								// nLevelExp[1]-nLevelExp[0] twice and the second adds it four
								// times.
								for(int n=0;n<NCiFang(2,disp.nSMSEver[2]);n++){								
									game.player.addExp(game.player.nLevelExp[1]-game.player.nLevelExp[0],true);
								}	
								disp.nSMSEver[2]++;	
								Rms=new RMSMg(game);
								Rms.saveSetting();
								Rms=null;
							}
							else if(game.player.nByteData[5]==99)
							{
								Dialog.getInstance(game).alert("等级已经最高",null,2);
							}
						break;
				case 4:
							// One-time offer guarded by nSMSEver[3]; a repeat shows an alert.
							if(disp.nSMSEver[3]==0 && disp.nSMSSendNum[10]<2 &&(game.Fin_SMSSend(15," IF16",2,10)))
							{
								disp.nSMSEver[3]=1;							
								Rms=new RMSMg(game);
								Rms.saveSetting();
								Rms=null;
							}
							else if(disp.nSMSEver[3]==1) 
							{
								Dialog.getInstance(game).alert("已经购买",null,2);
							}
						break;
				case 5:
				    if(game.Fin_SMSSend(4," IF5",1,-1))
				    {
				    	// Adds 14 to nGoodsTotal; no settings save follows on this path.
				    	game.player.nGoodsTotal+=14;
				    }
				    	
					break;
				default:
						break;
			}
			}
			else if (nSelDetailed==1){ //能量
				if (nGoodsSel==0){
					// nSMSEver[0] holds 0 for nothing bought, 1 after option 1 and 2 after option
					// 0. Option 0 can still be bought after option 1, but not the reverse.
					if(disp.nSMSEver[0]!=2 && disp.nSMSSendNum[2]<2 &&
						(game.Fin_SMSSend(0," IF1",2,2)))
					{
						disp.nSMSEver[0]=2;						
						Rms=new RMSMg(game);
						Rms.saveSetting();
						Rms=null;
					}
					else if(disp.nSMSEver[0]==2) 
					{
						Dialog.getInstance(game).alert("已经购买超级能量",null,2);
					}
				}else{

					if(disp.nSMSEver[0]<1 && 
						(game.Fin_SMSSend(1," IF2",1,-1)))
					{
						disp.nSMSEver[0]=1;
						Rms=new RMSMg(game);
						Rms.saveSetting();
						Rms=null;
						// When addObj fails, the item is placed on the ground instead. It goes at
						// the player's grid cell offset by nGoodsXY[0], converted to a position by
						// gridToPos, and is stored as {99,x,y,6,10} in downGoods.
						if (!game.player.addObj(99,6,10,true)){
							short[]	goods=new short[5];
							int x;
							int y;
							short[]	XY= new short[2];		
							i=0;
							x=(short)(game.player.nByteData[0])+game.gamesData.nGoodsXY[i][0];
							y=(short)(game.player.nByteData[1])+game.gamesData.nGoodsXY[i][1];
							goods[0]=99;goods[3]=6;goods[4]=10;
							game.gridToPos(x,y,XY);
							goods[1]=XY[0];goods[2]=XY[1];
							game.gamesData.downGoods.addElement(goods);
						
						}
						
					}
					else if(disp.nSMSEver[0]==1)
					 {
					 	Dialog.getInstance(game).alert("已经购买2倍能量槽",null,2);
					 }
					else if(disp.nSMSEver[0]==2)
					 {
					 	Dialog.getInstance(game).alert("已经购买超级能量",null,2);
					 }
				}
			}
			else if (nSelDetailed==2){ //经验
				if (nGoodsSel==0){
					// Here nSMSEver[1] set to 4 blocks both choices; set to 1 it blocks only the
					// second.
					if(disp.nSMSEver[1]!=4 && disp.nSMSSendNum[0]<2  &&
						(game.Fin_SMSSend(2," IF3",2,0)))
					{
						disp.nSMSEver[1]=4;
						Rms=new RMSMg(game);
						Rms.saveSetting();
						Rms=null;
					}
					else if(disp.nSMSEver[1]==4) 
					{
						Dialog.getInstance(game).alert("目前经验倍数已为5倍",null,2);
					}
				}else{ 
					if(disp.nSMSEver[1]<1  && 
						(game.Fin_SMSSend(3," IF4",1,-1)))
					{
						disp.nSMSEver[1]=1;
						Rms=new RMSMg(game);
						Rms.saveSetting();
						Rms=null;
					}
					else if(disp.nSMSEver[1]==1) 
					{
						Dialog.getInstance(game).alert("为您所想！5倍经验就在楼上！打怪练级的不二选择！",null,2);
					}
					else if(disp.nSMSEver[1]==4) 
					{
						Dialog.getInstance(game).alert("目前经验倍数已为5倍",null,2);
					}
				}
			}else if (nSelDetailed==3){ //金钱
				if (nGoodsSel==0){
					if(disp.nSMSSendNum[1]<2 &&
						(game.Fin_SMSSend(8," IF9",2,1)))
					{
						disp.nSMSSendNum[1]=0;
						Rms=new RMSMg(game);
						Rms.saveSetting();
						Rms=null;
						game.player.nMoney+=30000;
						game.CheckTitleLevel(3,true);
						// The cap is applied after CheckTitleLevel. For 980000+30000 the title
						// check sees 1010000, then the money drops to 999999.
						if(game.player.nMoney>999999) game.player.nMoney=999999;
					}
				}else{ 
					if (game.Fin_SMSSend(9," IF10",1,-1)){
						game.player.nMoney+=10000;
						game.CheckTitleLevel(3,true);
						if(game.player.nMoney>999999) game.player.nMoney=999999;
					}
				}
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
			if (nSelDetailed==0){
				// runLRUD wraps the cursor over six rows in the list and two choices in the popup.
				nGoodsSelY	=(byte)CatDisp.runLRUD(nGoodsSelY,6,nKey,6);
			}
			else{
				nGoodsSel	=(byte)CatDisp.runLRUD(nGoodsSel,2,nKey,6);
			}
			disp.clearKey();
		break;
		case -7:
			if(nSelDetailed==0)
			{
				// A nonzero static returnStatus leaves through ExitGameUI and is reset. Otherwise
				// the game switches to status 14, empties nother and sets inUI.
				if (returnStatus!=0)
				{
					ExitGameUI();	
					returnStatus=0;
					return;
				}
				game.getSetStatus(0,14,true);	
				game.nother.removeAllElements();
				game.nother.trimToSize();
				game.inUI=true;
			}
			else
			{
				// Back from the popup returns to the list with the popup cursor at its first
				// choice.
				nGoodsSel	=0;
				nSelDetailed=0;
			}
			disp.clearKey();
		break;	
		}
		// Every key keeps drawing class 7 and sets bit 1 of bUpdate to request a redraw.
		nDrawClass=7;
		game.bUpdate|=1;
	}
	public static int NCiFang(int n,int nLevels)
	{
		// The n argument is ignored; the result depends only on nLevels.
		return 2*(nLevels+1);
	}
	
	public static int returnStatus=0;
	/**
	 * Each save creates a fresh RMSMg here and drops it straight after saveSetting.
	 */
	protected  RMSMg   Rms;
}
