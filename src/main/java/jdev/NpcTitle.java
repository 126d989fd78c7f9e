/*
 * Shows the title screen, a grid of eight title icons in four columns and two rows above a text
 * box. The text box scrolls the selected title's name, details and next-level requirement. drawUI
 * paints the grid and the scrolling text from nGoodsSel and the static offset MoveStr. doKey moves
 * the grid cursor, taps on cells and the two buttons, and equips a title that the player owns.
 * Slot 7 alone has its effect added or removed through EquipSmsTitle.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class NpcTitle extends GameUI
{
	/**
	 * MoveStr is the vertical scroll offset of the description text in pixels; being static, it
	 * keeps its value across NpcTitle instances until a key resets it.
	 */
	public static short MoveStr = 0;

	public NpcTitle(Games g)
	{
		super(g);
		disp = g.disp;
	}
	
	void drawUI(Graphics g,int ns)
	{
		drawRole(g,nDrawClass,0);
		short tpx,tpy,tpx1,tpy1,tpx2,tpy2;
		
		short[] np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,2);
		tpx1=np[0];tpy1=np[1];
		tpx=tpx1;tpy=tpy1;
		np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,3);
		tpx2=np[0];tpy2=np[1];
		disp.drawFrame(g,tpx,tpy,CatDisp.decWidth-tpx*2,np[1]-tpy,0xffe9bd,16,16,0,5,3);

		np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,4);
		tpx=np[0];tpy=np[1];
		np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,5);
		disp.drawFrame(g,tpx,tpy,CatDisp.decWidth-tpx*2,np[1]-tpy,0xffe9bd,16,16,0,5,3);

		
		String str1;
		
		// Column 0 of nTitle is the owned level, where 0 means not owned; owned names get a colon
		// and are drawn in red.
		if(game.nTitle[nGoodsSel][0]==0)
			str1=game.GetTitleName(nGoodsSel);
		else
			str1=game.GetTitleName(nGoodsSel)+"：";
		
		String[] string1 = disp.splitString(str1,CatDisp.decWidth-(tpx+5)*2,false,0,true);
		// The clip keeps the scrolling text inside the inner box, whose corners are frame points 4
		// and 5.
		g.setClip(CatDisp.decWidth/2-(np[0]-tpx)/2+5,tpy+5,np[0]-tpx-10,np[1]-tpy-10);
		
		int nLines=np[1]-tpy;int by=tpy+5;
		for (int i=0;i<nLines;i++)
		{int id=i;if(id>=string1.length) break;

			if(game.nTitle[nGoodsSel][0]==0)
				CatDisp.drawDString(string1[id], CatDisp.decWidth/2-(np[0]-tpx)/2+5+1,
					np[1]-tpy-10+by-MoveStr, g, 0x5a362c,0xd09568,20);
			else
				CatDisp.drawDString(string1[id], CatDisp.decWidth/2-(np[0]-tpx)/2+5+1,
					np[1]-tpy-10+by-MoveStr, g, 0xff0000,0xd09568,20);
			by+=disp.nLineH;
		}
		
		String str3 ="";
		if(game.nTitle[nGoodsSel][0]!=0)
			str3 = game.GetTitleInfo(nGoodsSel);	
		String[] string3 = disp.splitString(str3,CatDisp.decWidth-(tpx+5)*2,false,0,true);	
		for (int i=0;i<nLines;i++)
		{int id=i;if(id>=string3.length) break;
			CatDisp.drawDString(string3[id], CatDisp.decWidth/2-(np[0]-tpx)/2+5+1,
					np[1]-tpy-10+by-MoveStr, g, 0x5a362c,0xd09568,20);
			by+=disp.nLineH;
		}	
		String str2;
		// Level 5 is treated as the top level, so no next title or requirement is shown for it.
		if(game.nTitle[nGoodsSel][0]==5)
			str2="已为最高级";
		else
			str2 = "下一级："+game.GetNextTitleName(nGoodsSel);

		String[] string2 = disp.splitString(str2,CatDisp.decWidth-(tpx+5)*2,false,0,true);
		g.setClip(CatDisp.decWidth/2-(np[0]-tpx)/2+5,tpy+5,np[0]-tpx-10,np[1]-tpy-10);

		for (int i=0;i<nLines;i++)
		{int id=i;if(id>=string2.length) break;

			CatDisp.drawDString(string2[id], CatDisp.decWidth/2-(np[0]-tpx)/2+5+1,
					np[1]-tpy-10+by-MoveStr, g, 0xff0000,0xd09568,20);
			by+=disp.nLineH;
		}
		String str4 ="";
		if(game.nTitle[nGoodsSel][0]!=5)
			str4 = "需要"+game.GetTitleCondition(nGoodsSel)+"\n"+game.GetNextTitleInfo(nGoodsSel);
		String[] string4 = disp.splitString(str4,CatDisp.decWidth-(tpx+5)*2,false,0,true);	
		for (int i=0;i<nLines;i++)
		{int id=i;if(id>=string4.length) break;
			
			CatDisp.drawDString(string4[id], CatDisp.decWidth/2-(np[0]-tpx)/2+5+1,
					np[1]-tpy-10+by-MoveStr, g, 0x5a362c,0xd09568,20);
			
			by+=disp.nLineH;
		}
		MoveStr+=2;
		
		// Once the whole text has scrolled past, MoveStr returns to 0; with 6 lines of 14 pixels
		// and a 60-pixel inner box it resets after exceeding 6*14+60 = 144.
		if(MoveStr>(string1.length+string2.length+string3.length+string4.length)*disp.nLineH+np[1]-tpy-10)
			MoveStr = 0;
		
		tpx1+=5;tpx2-=5;//右描边
		tpy1+=5;tpy2-=5;
		// Cell centers are placed across the frame inset by 5 pixels; with an inset width of 200
		// starting at x=10, columns sit at 35, 85, 135 and 185, and the two rows sit at a quarter
		// and three quarters of the height.
		for(int i1=0;i1<8;i1++)
		{
			short px=(short)((tpx2-tpx1)/8+tpx1+(i1>3?i1-4:i1)*(tpx2-tpx1)/4);
			short py=(short)((tpy2-tpy1)/4+tpy1+(i1>3?1:0)*(tpy2-tpy1)/2);
			// Owned titles show their own icon i1, while unowned ones show icon 8; column 1 of
			// nTitle marks the equipped title, which gets an extra overlay.
			if(game.nTitle[i1][0]!=0)
				disp.drawUI(g,disp.uiSTRole,px,py,10,i1,null);
			else
				disp.drawUI(g,disp.uiSTRole,px,py,10,8,null);//小图标
			if(game.nTitle[i1][1]!=0)
				disp.drawUI(g,disp.uiSTRole,px,py,5,3,null);//已装备
		}

		int pointerX=(short)((tpx2-tpx1)/8+tpx1+nGoodsSelX*(tpx2-tpx1)/4);
		int pointerY=(short)((tpy2-tpy1)/4+tpy1+nGoodsSelY*(tpy2-tpy1)/2);
		if(pointerX!=-1&&pointerY!=-1)
		{	int ddx = game.nGameStatus[0]/2%3+1;
		disp.drawUI(g,disp.uiSTRole,pointerX+ddx,pointerY+ddx,5,2,null);//光标
		}

		//按钮
		np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,1);
		drawButton(g,CatDisp.decWidth-np[0],np[1],3);
		
		game.bUpdate=0;
	}
	
    void doKey(int nKey,int ns,int nPoint)
    {
    	// While TitleGuide is set, taps are ignored and only the key code given is handled.
    	if(!game.player.TitleGuide)
    	{	
    		disp.ClearPointerRect();
    		
    		if(nPoint!=0)
    		{
    			int px = nPoint>>16;//横
    			int py = nPoint&0xffff;//竖
    			disp.clearPointer();
    			
    			disp.setPointerRect(0,73,208,20,20,-5);
    			disp.setPointerRect(1,227,208,20,20,-7);//确定，返回

    			nKey = disp.PointerArea(px,py);
    			
    			short tpx1,tpy1,tpx2,tpy2;
    			
    			short[] np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,2);
    			tpx1=np[0];tpy1=np[1];
    			np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,3);
    			tpx2=np[0];tpy2=np[1];

    			tpx1+=5;tpx2-=5;
    			tpy1+=5;tpy2-=5;
    			
    			// px1 and py1 are the center of the cell in column 1, row 1, and the hit test grid
    			// is offset from that point.
    			short px1=(short)((tpx2-tpx1)/8+tpx1+(tpx2-tpx1)*1/4);
    			short py1=(short)((tpy2-tpy1)/4+tpy1+(tpy2-tpy1)*1/2);

    			int nc = disp.getPointerNum(px,py,2,4,px1-47,py1-34,37,23,0,0);//点中的称号格子
    			
    			if(nc!=-1)
    			{
    				// Tapping the already selected cell acts as '5' and equips it; tapping another
    				// cell only selects it and restarts the text scroll.
    				if(nc==nGoodsSel)nKey = 53;
    				else MoveStr=0;//翻页重置
    				nGoodsSel=(short) nc;
    				nGoodsSelX=(short) ((nGoodsSel%4));
    				nGoodsSelY=(short) ((nGoodsSel/4));
    			}
    		}
    	}
    	
    	switch(nKey)
    	{	
    	case -7:
    		nGoodsSelX=0;
    		nGoodsSelY=0;
    		nGoodsSel=0;
    		MoveStr=0;
			game.getSetStatus(0,14,true);
			game.nother.removeAllElements();
			game.nother.trimToSize();
			game.inUI=true;
			disp.clearKey();
			break;

		case '5':
		case -6:
		case -5:
			if(game.nTitle[nGoodsSel][0]!=0)//设置称号
			{
				// The slot 7 effect has to be removed before the equipped flags are cleared, since
				// this check reads its flag; nShortData[3] is then capped at nShortData[5].
				if(game.nTitle[7][1]==1)//以装备称号 先撤销
				{
					game.EquipSmsTitle(game. nTitle[7][0], -1);
					if(game.player.nShortData[3]>game.player.nShortData[5]) game.player.nShortData[3]=game.player.nShortData[5];
				}

				// At most one title is equipped, because every flag is cleared before the selected
				// one is set.
				for(int i=0;i<8;i++)game.nTitle[i][1]=0;
				game.nTitle[nGoodsSel][1]=1;
				// The slot 7 effect is applied only when slot 7 is the title just equipped.
				if(game.nTitle[7][1]==1)//以装备称号
				{
					game.EquipSmsTitle(game. nTitle[7][0], 1);	
				}
            }
			disp.clearKey();
			break;

		case '2':
		case '4':
		case -1:
		case -3:
		case '8':
		case '6':
		case -2:
		case -4:
			
			// Column and row change separately, within 4 columns and 2 rows.
			nGoodsSelX = (byte) CatDisp.runLRUD(nGoodsSelX,4,nKey,5);//横
			nGoodsSelY = (byte) CatDisp.runLRUD(nGoodsSelY,2,nKey,6);//竖
			
			// The flat index is row*4+column; column 2 in row 1 gives title 6.
			nGoodsSel=(byte) (nGoodsSelY*4+nGoodsSelX);
			MoveStr=0;
			disp.clearKey();
			break;
    	}	
    	// Requests a redraw, since drawUI sets bUpdate back to 0 after painting.
    	nDrawClass=5;
        game.bUpdate|=1;
    }
}
