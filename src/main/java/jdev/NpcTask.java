/*
 * Shows a quest text panel in one of two modes chosen by game.nTaskType when init runs. With -1
 * the player browses tasks whose state is 1 or 2, paging between them left and right. With a task
 * index the player is offered that one task and accepts or declines it. getTasks turns the task's
 * text into wrapped lines in ItemStr, drawUI paints them from the scroll offset nGoodsSel, and
 * doKey changes that offset, the task shown or the task state.
 */
package jdev;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class NpcTask extends GameUI
{
	public NpcTask(Games g)
	{
		super(g);
		
		disp = g.disp;
		
		// Visible line count is the frame height between points 2 and 3, less 8 pixels of padding,
		// divided by the line height; e.g. 120 pixels with 14-pixel lines gives (120-8)/14 = 8
		// lines.
		nRollTotal = (short)((getHeightOrWidth(nDrawClass,2,nDrawClass,3,true)-8)/disp.nLineH);
		short[] np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,2);
		// Wrap width is the screen width minus both side margins of the frame and 10 pixels of
		// inner padding.
		nRollSel = (short)(CatDisp.decWidth-np[0]*2-10);
		
		// nRoll counts the tasks with state 1 or 2, which is the number of pages left and right
		// paging can reach.
		for(int i=0;i<game.nGameTask.length;i++) if(game.nGameTask[i][0]==1||game.nGameTask[i][0]==2) nRoll ++;

		init();
	}
	
	void init()
	{
		nUIStatus = game.nTaskType;
		// -1 means browse mode, which starts on the first task with state 1 or 2; if there is
		// none, ItemStr stays unset and drawUI shows StrWords[98] instead.
		if(nUIStatus==-1)
		{
			for(int a=0;a<game.nGameTask.length;a++) if(game.nGameTask[a][0]==1||game.nGameTask[a][0]==2)
			{
				nGoodsTotal = (short)a;
				getTasks(nGoodsTotal,nRollSel);
				break;
			}
		}
		else
		{
			// Offer mode works out the same line count and wrap width as the constructor before
			// loading the offered task's text.
			nRollTotal = (short)((getHeightOrWidth(nDrawClass,2,nDrawClass,3,true)-8)/disp.nLineH);
			short[] np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,2);
			nRollSel = (short)(CatDisp.decWidth-np[0]*2-10);
			getTasks(nUIStatus,nRollSel);
		}
	}

	void drawUI(Graphics g,int ns)
	{
		drawRole(g,nDrawClass,0);
		short tpx,tpy;
		int dh;
		
		short[] np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,2);
		tpx=np[0];tpy=np[1];
		{
		np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,3);
		disp.drawFrame(g,tpx,tpy,CatDisp.decWidth-tpx*2,np[1]-tpy,0xffe9bd,16,16,0,5,3);

		dh = disp.nLineH;int nLine=nRollTotal,by=tpy+4;
		
		if(ItemStr!=null)
		{
			for(int i=0;i<nLine;i++)
			{
				// nGoodsSel is the index of the first visible wrapped line, so the window covers
				// lines nGoodsSel to nGoodsSel+nRollTotal-1.
				int id = i+nGoodsSel;
				if(id>=ItemStr.length) break;
				
				CatDisp.drawDString(ItemStr[id],
						tpx+5,
						by,
						g, 0x5a362c,0xd09568,20);
				by+=dh;
			}
		}
		else
		{
			CatDisp.drawDString(game.StrWords[98],
					CatDisp.decWidth/2-disp.font.stringWidth(game.StrWords[98])/2,
					(np[1]-tpy)/2+by-disp.font.getHeight()/2,
					g, 0x5a362c,0xd09568,20);
		}

		if(nGoodsSel>0) disp.drawUI(g,disp.uiMenu,
				CatDisp.decWidth/2-4,
				tpy-7,
				4,
				2, null);
		// The down arrow only appears when some wrapped lines fall below the visible window.
		if(ItemStr!=null&&nGoodsSel+nLine<ItemStr.length) disp.drawUI(g,disp.uiMenu,
				CatDisp.decWidth/2-4,
				np[1],
				4,
				3, null);

		if(nUIStatus==-1)
		{
			// dd cycles through 1, 2 and 3 as the frame counter advances, so the side arrows bob
			// outward and back.
			int dd = game.nGameStatus[0]/2%3+1;
			disp.drawUI(g,disp.uiMenu,
					tpx-dd+4,
					(np[1]+tpy)/2,
					4,
					0, null);
			disp.drawUI(g,disp.uiMenu,
					CatDisp.decWidth-tpx+dd-3,
					(np[1]+tpy)/2,
					4,
					1, null);

			np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,1);//按钮
			drawButton(g,CatDisp.decWidth-np[0],np[1],2);
		}
		else
		{
			np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,1);//按钮
			drawButton(g,CatDisp.decWidth-np[0],np[1],3);
		}
		}

		game.bUpdate=0;
	}
	
    void doKey(int nKey,int ns,int nPoint)
	{
		disp.ClearPointerRect();
		if(nPoint!=0)
		{
			// The pointer position is packed with x in the high 16 bits and y in the low 16 bits.
			int px = nPoint>>16;//横
			int py = nPoint&0xffff;//竖
			disp.clearPointer();
			short tpx,tpy;

			short[] np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,2);
			tpx=np[0];tpy=np[1];
			np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2,CatDisp.decHeight/2,nDrawClass,3);

			int dd = game.nGameStatus[0]/2%3+1;
			// Each tap area gives a key code, so a tap takes the same path as a key press: 52 and
			// 54 are '4' and '6', 50 and 56 are '2' and '8'.
			disp.setPointerRect(0,tpx-dd+4-8,(np[1]+tpy)/2-10,12,12,52);
			disp.setPointerRect(1,CatDisp.decWidth-tpx+dd-3,(np[1]+tpy)/2-10,12,12,54);
			
			disp.setPointerRect(2,CatDisp.decWidth/2-4,tpy-7,12,12,50);
			disp.setPointerRect(3,CatDisp.decWidth/2-4,np[1],12,12,56);
			
			disp.setPointerRect(4,73,208,20,20,-5);
			disp.setPointerRect(5,227,208,20,20,-7);
			nKey = disp.PointerArea(px,py);
		}
		
		switch(nKey)
		{
			case -7:
				if(nUIStatus!=-1)
				{
					// Declining sets the task state back to 0 and clears the offer before the UI
					// closes.
					game.nGameTask[nUIStatus][0]=0;
					game.nTaskType=-1;
					ExitGameUI();
					Dialog.getInstance(game).alert("任务未接受！",null,2);
					return;
				}
				else
				{
					nGoodsSel=0;
					game.nTaskType=-1;
					game.getSetStatus(0,14,true);
					game.nother.removeAllElements();
					game.nother.trimToSize();

					game.inUI=true;
					disp.clearKey();
				}
				break;
				
			case '5':
			case -6:
			case -5:
			if(nUIStatus!=-1)
			{
				// Accepting sets the task state to 1, records the task in nTaskMap and pushes an
				// NpcMap screen onto game.nother.
				game.nGameTask[nUIStatus][0]=1;
				game.nTaskType=-1;
				ExitGameUI();
				
				game.nTaskMap = nUIStatus;
				game.nother.addElement(new NpcMap(game));
				return;
			}
			disp.clearKey();
			break;

			case '2':
			case '8':
			case -1:
			case -2:
			// The scroll limit is the line count minus the visible lines plus one, so the last
			// page still fills the window.
			if(ItemStr!=null) nGoodsSel = (byte) CatDisp.runLRUD(nGoodsSel,ItemStr.length-nRollTotal+1,nKey,2);
			disp.clearKey();
			break;

			case '4':
			case '6':
			case -3:
			case -4:
			if(nUIStatus==-1)
			{
				nGoodsSel=0;
				nGoodsType = (byte) CatDisp.runLRUD(nGoodsType,nRoll+1,nKey,1);
				//按下一步取任务
				byte count=0;
				// Finds the nGoodsType-th task, counting from zero, whose state is 1 or 2; with
				// states {0,1,2,1} and nGoodsType 1 it loads task 2.
				for(int a=0;a<game.nGameTask.length;a++)
				{
					if(game.nGameTask[a][0]==1||game.nGameTask[a][0]==2)
					{
						if(count==nGoodsType)
						{
							nGoodsTotal = (short)a;
							getTasks(nGoodsTotal,nRollSel);
							break;
						}
						else count++;
					}
				}
			}
			disp.clearKey();
			break;
		}	

		// Marks the screen for redraw, because drawUI resets bUpdate to 0 after painting.
		nDrawClass = 3;
		game.bUpdate|=1;
	}
	
	void getTasks(int id,int strWidth)
	{
		Vector v=new Vector();
		// A task's text is stored at strGameData index id+10, with one entry per line separated by
		// '\n'.
		ItemStrVaule = CatDisp.splitString(disp.strGameData[id+10],'\n');
		for(int i=0;i<ItemStrVaule.length;i++)
		{
			// The third line gets a progress count appended: for type 1 the amount held is capped
			// at the target, so 7 held against a target of 5 shows "5/5"; for type 3 ItemAmount is
			// read with both flags set; other types show the counter in column 4.
			if(i==2&&game.nGameTask[id][1]!=0)//任务类型
			{
				if(game.nGameTask[id][1]==1)
					ItemStrVaule[i]+="   "+Math.min(game.ItemAmount(game.nGameTask[id][2]+game.player.nGoodsOffset,false,false), game.nGameTask[id][3])+"/"+game.nGameTask[id][3];
				else if(game.nGameTask[id][1]==3)
					ItemStrVaule[i]+="   "+game.ItemAmount(game.nGameTask[id][2],true,true)+"/"+game.nGameTask[id][3];
				else ItemStrVaule[i]+="   "+game.nGameTask[id][4]+"/"+game.nGameTask[id][3];
			}
			// Each line is wrapped to strWidth, and the pieces are flattened in order into
			// ItemStr.
			String[] strInfo = game.disp.splitString(ItemStrVaule[i],strWidth,false,0,true);//分割字符串
			for(int j=0;j<strInfo.length;j++) v.addElement(strInfo[j]);
		}
		ItemStr = new String[v.size()];
		for(int i=0;i<v.size();i++) ItemStr[i] = (String) v.elementAt(i);
		v.removeAllElements();
	}
}
