/*
 * Draws a world map of rooms and corridors inside a UI frame and lets the player scroll it with
 * direction keys, digit keys or touch. The constructor centres the view on the current room
 * (game.TollGate) by setting offsets dx/dy. Every draw call adds these offsets to the fixed map
 * coordinates, and moveXY shifts them in 15-pixel steps within bounds. drawUI draws the frame,
 * calls drawMap and picks a button style by whether a task guide is active (nUIStatus other than
 * -1). doKey turns touches into key codes, then scrolls, exits or changes game state and asks for
 * a redraw.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class NpcMap extends GameUI
{
	/**
	 * Centre of each room in map coordinates, indexed by room number. Rooms are drawn as 80x80
	 * squares, so neighbours 100 apart leave a 20-pixel gap that a corridor in nMapLink bridges.
	 * Entries 26, 27 and 28 repeat room 24's point and 31 repeats room 30's. The points span x
	 * 50..550 and y 50..950, the limits used by moveXY and the scroll hints.
	 */
	protected short nMapAddress[][] = 
	{
            {150,50},{150,150},{150,250},	//0,1,2
            {250,250},{350,250},{450,250},	//3,4,5
            {350,150},{350,50},{450,50},	//6,7,8
            {450,150},{550,150},{250,350},	//9,10,11
            {250,450},{150,450},{150,350},	//12,13,14
            {150,550},{250,550},{350,550},	//15,16,17
            {450,550},{450,450},{550,450},	//18,19,20
            {350,650},{250,650},{150,650},	//21,22,23
            {50,650},{50,550},{50,650},		//24,25,26
            {50,650},{50,650},{50,450},		//27,28,29
            {50,350},{50,350},{50,750},		//30,31,32
            {50,850},{50,950},{150,950}		//33,34,35
    };
	/*
		开始区        ： 6
		第一壁垒      ： 11
		第一自由活动区： 15
		第二壁垒      ： 20
		巨大的支柱    ： 22
	 * */
    protected short nMapLink[][] = 
	{
            //四个角点 x0,y0,x1,y1,x2,y2,x3,y3

            //0
            {145,90,145,110,155,90,155,110},	//0->1
            {145,190,145,210,155,190,155,210},	//1->2
            {190,245,210,245,190,255,210,255},	//2->3
            {290,245,310,245,290,255,310,255},	//3->4
            {390,245,410,245,390,255,410,255},	//4->5
            {345,190,345,210,355,190,355,210},	//4->6
            {345,90,345,110,355,90,355,110},	//6->7
            {390,45,410,45,390,55,410,55},		//7->8
            {445,90,445,110,455,90,455,110},	//8->9
            {490,145,510,145,490,155,510,155},	//9->10
            //10
            {245,290,245,310,255,290,255,310},	//11->3
            {245,390,245,410,255,390,255,410},	//11->12
            {190,445,210,445,190,455,210,455},	//12->13
            {145,390,145,410,155,390,155,410},	//13->14
            {145,490,145,510,155,490,155,510},	//13->15
            {190,545,210,545,190,555,210,555},	//15->16
            {290,545,310,545,290,555,310,555},	//16->17
            {390,545,410,545,390,555,410,555},	//17->18
            //18
            {445,490,445,510,455,490,455,510},	//18->19
            {490,445,510,445,490,455,510,455},	//19->20
            //20
            {345,590,345,610,355,590,355,610},	//17->21	
            {290,645,310,645,290,655,310,655},	//21->22
            //巨大支柱
            {190,645,210,645,190,655,210,655},	//22->23
            {90,645,110,645,90,655,110,655},	//23->24
            {45,590,45,610,55,590,55,610},		//24->25
            {45,490,45,510,55,490,55,510},		//25->29
            {45,390,45,410,55,390,55,410},		//29->30
            {45,690,45,710,55,690,55,710},		//24->32
            {45,790,45,810,55,790,55,810},		//32->33
            {45,890,45,910,55,890,55,910},		//33->34
            {90,945,110,945,90,955,110,955},	//34->35
	};

	//每个任务的路线提示：成对的 (连线序号, 箭头方向)
    protected short nMapTaskGuide[][] = 
	{
        {}, {1,0}, {1,0,2,1}, {1,0,2,1}, {1,0,2,1,3,1}, {12,1,11,2,10,2,3,1,5,2,6,2,7,1},
        {12,1,11,2,10,2,3,1,5,2,6,2,7,1,8,0,9,1},
        {13,0,14,0}, {4,3,3,3,10,0}, {4,3}, {4,3,5,2}, {14,0}, {14,0}, {}, {}, {}, {}, 
        {0,2}, {0,2}, {}, {}, {}
	};
	//每个任务所在的地图序号，-1表示不显示
    protected short nMapTaskGuide2[] = 
	{
        1,2,3,3,4,8,10,15,11,4,6,15,
        15,-1,-1,13,5,0,0,-1,-1,-1
	};
    /**
     * View offsets added to every map coordinate to get screen coordinates; only the constructor
     * and moveXY change them.
     */
    short dx,dy;
    public NpcMap(Games g)
    {
        super(g);
        disp=g.disp;
        // Puts the current room at the screen centre: with a centre x of 120 and room 6 at x 350,
        // dx = 120 - 350 = -230, so room 6 draws at 350 - 230 = 120.
        dx=(short)(CatDisp.decWidth/2-nMapAddress[game.TollGate][0]);
        dy=(short)(CatDisp.decHeight/2-nMapAddress[game.TollGate][1]);
        // A task index here turns on task-guide mode (guide arrows, button style 3, select keys
        // exit); -1 means plain browsing.
        nUIStatus=game.nTaskMap;
    }
    void drawUI(Graphics g,int ns)
    {
        drawRole(g, nDrawClass, 0);
        // Fin_getFrame index 2 gives the frame's top-left corner and index 3 its bottom-right
        // corner; the frame width is the screen width minus twice the left inset, so it sits
        // centred.
        short np[]=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass , 2);
        short tpx= np[0],tpy=np[1];
        np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass , 3);
        disp.drawFrame(g, tpx, tpy,CatDisp.decWidth-tpx*2 ,np[1]-tpy ,0xffe9bd, 16, 16 , 0, 5, 3);
        drawMap(g);
        // The button is placed mirrored from the x given by frame index 1; only its style differs
        // between the two modes.
        if(nUIStatus!=-1)
        {
            np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass , 1);
            drawButton( g, CatDisp.decWidth-np[0], np[1], 3);
        }
        else
        {
            np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass , 1);
            drawButton( g, CatDisp.decWidth-np[0], np[1], 2);
        }
        // Clears the redraw request that doKey sets in bUpdate.
        game.bUpdate = 0;
    }
    void drawMap(Graphics g)
    {
        short np[]=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass , 2);
        short tpx= np[0],tpy=np[1];
        np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass , 3);
        // Clips to the frame interior so map content scrolled past the frame edge is cut off.
        g.setClip(tpx+4, tpy+4, np[0]-tpx-7, np[1]-tpy-8);
        // The same rectangle as left, top, right and bottom edges, not x, y, width and height, for
        // the icon calls that take a clip array.
        short clipA[]={(short)(tpx+4), (short)(tpy+4), (short)(np[0]-tpx-7+tpx+4), (short)(np[1]-tpy-8+tpy+4)};
        int i;
        for(i=0;i<nMapAddress.length;i++)
        {
            // These indices share coordinates with rooms 24 and 30, so drawing them would
            // overprint those squares and names.
            if(i==26||i==27||i==28||i==31) continue;
            drawRect(g, nMapAddress[i][0]+dx,nMapAddress[i][1]+dy);
            // The room name is the i-th substring of string table entry 7, centred on the room
            // point using the font's width and height.
            String MapName=disp.getSubString(disp.strGameData[7],i);
            disp.drawDString(""+MapName, nMapAddress[i][0]+dx-disp.font.stringWidth(MapName)/2, nMapAddress[i][1]+dy-disp.font.getHeight()/2, g, 0, 16771517);
        }
        // Each corridor row holds four corners, and pairs 0-1 and 2-3 are opposite walls. For row
        // 0 the corners are (145,90), (145,110), (155,90) and (155,110). The light lines cross y
        // 90 and y 110 from x 145 to 155 and paint over the black room borders to open doorways.
        // The black lines at x 145 and x 155 are the walls. This loop must follow the room loop
        // for the doorways to show.
        for(i=0;i<nMapLink.length;i++)
        {
            //边
            g.setColor(0xffe9bd);
            g.drawLine(nMapLink[i][0]+dx, nMapLink[i][1]+dy, nMapLink[i][4]+dx, nMapLink[i][5]+dy);
            g.drawLine(nMapLink[i][2]+dx, nMapLink[i][3]+dy, nMapLink[i][6]+dx, nMapLink[i][7]+dy);

            g.setColor(0);
            g.drawLine(nMapLink[i][0]+dx, nMapLink[i][1]+dy, nMapLink[i][2]+dx, nMapLink[i][3]+dy);
            g.drawLine(nMapLink[i][4]+dx, nMapLink[i][5]+dy, nMapLink[i][6]+dx, nMapLink[i][7]+dy);
        }
        // Icons come after the corridors so they draw on top, and each gets clipA to stay inside
        // the frame. The player sits above the room centre, task markers below it, vendors
        // below-left and bosses below-right, so several can share one room.
        drawPlayer(g, nMapAddress[game.TollGate][0]+dx, nMapAddress[game.TollGate][1]+dy,clipA);
        //摊贩
        drawJY(g, nMapAddress[6][0]+dx, nMapAddress[6][1]+dy,clipA);
        drawJY(g, nMapAddress[11][0]+dx, nMapAddress[11][1]+dy,clipA);
        drawJY(g, nMapAddress[15][0]+dx, nMapAddress[15][1]+dy,clipA);
        drawJY(g, nMapAddress[20][0]+dx, nMapAddress[20][1]+dy,clipA);
        drawJY(g, nMapAddress[22][0]+dx, nMapAddress[22][1]+dy,clipA);
        //boss
        drawBoss(g, nMapAddress[10][0]+dx, nMapAddress[10][1]+dy,clipA);
        drawBoss(g, nMapAddress[35][0]+dx, nMapAddress[35][1]+dy,clipA);

        if(nUIStatus!=-1)//当前任务地图提示
        {
            // Sets the frame clip again before the guide arrows, which use plain Graphics calls
            // and take no clip array.
            g.setClip(tpx+4, tpy+4, np[0]-tpx-7, np[1]-tpy-8);
            // nMapTaskGuide[nUIStatus] is a flat list of (corridor index, direction) pairs, so
            // half its length is the arrow count; task 5 has 14 values and draws 7 arrows.
            // nUIStatus must be a valid row index, 0..21.
            for(i=0;i<nMapTaskGuide[nUIStatus].length/2;i++)
            {
                drawArrow(g, nMapTaskGuide[nUIStatus][i*2],nMapTaskGuide[nUIStatus][i*2+1]);
            }
        }
        // Marks each task whose state nGameTask[i][0] is 1 or 2 at room nMapTaskGuide2[i], and
        // skips it where that entry is -1. The two arrays run in parallel, so nGameTask must not
        // have more than 22 rows.
        for(i=0;i<game.nGameTask.length;i++)//所有的可做的任务
        {
            if(game.nGameTask[i][0]!=1&&game.nGameTask[i][0]!=2) continue;
            if(nMapTaskGuide2[i]==-1) continue;
            drawMisson(g, nMapAddress[nMapTaskGuide2[i]][0]+dx, nMapAddress[nMapTaskGuide2[i]][1]+dy,clipA);
        }
        
        // dd cycles through 1, 2 and 3 as nGameStatus[0] rises, changing every two counts, to make
        // the scroll hints bob: a count of 7 gives 3%3+1 = 1, and 10 gives 5%3+1 = 3.
        int dd=(game.nGameStatus[0] /2)%3+1;
        // A hint shows only while the view can still scroll that way, using the same tests as
        // moveXY: down while the row at y 950 lies below the screen centre, up while y 50 lies
        // above it, and likewise right for x 550 and left for x 50.
        if(dy+950>CatDisp.decHeight/2)disp.drawUI(g, disp.uiMenu, CatDisp.decWidth/2-4, np[1]+dd, 4, 3, null);
        if(dy+50<CatDisp.decHeight/2)disp.drawUI(g, disp.uiMenu, CatDisp.decWidth/2-4, tpy-7-dd, 4, 2, null);
        if(dx+550>CatDisp.decWidth/2)disp.drawUI(g, disp.uiMenu, np[0]+dd-3,(np[1]+tpy)/2, 4, 1, null);
        if(dx+50<CatDisp.decWidth/2)disp.drawUI(g, disp.uiMenu, tpx-dd+4,(np[1]+tpy)/2, 4, 0, null);
    }

    void drawRect(Graphics g,int x,int y)
    {
        g.setColor(0);
        // Square of side 80 centred on the room point.
        g.drawRect(x-40, y-40, 80, 80);
    }
    void drawPlayer(Graphics g ,int x,int y,short[] clip)
    {
        disp.drawUI(g, disp.uiSTRole, x, y-25, 15, 0,clip);
    }
    void drawMisson(Graphics g ,int x,int y,short[] clip)
    {
        disp.drawUI(g, disp.uiSTRole, x, y+25, 15, 1,clip);
    }
    void drawJY(Graphics g ,int x,int y,short[] clip)
    {
        disp.drawUI(g, disp.uiSTRole, x-27, y+25, 15, 2,clip);
    }
    void drawBoss(Graphics g ,int x,int y,short[] clip)
    {
        disp.drawUI(g, disp.uiSTRole, x+27, y+25, 15, 3,clip);
    }
    void drawArrow(Graphics g,int index,int dir)//任务指引箭头
    {
        // The arrow sits at the corridor's midpoint, halfway between corner 0 and corner 3:
        // corridor 1 gives x (145+155)/2 = 150 and y (190+210)/2 = 200 before the offset.
        int x=(nMapLink[index][0]+nMapLink[index][6])/2+dx;
        int y=(nMapLink[index][1]+nMapLink[index][7])/2+dy;
        g.setColor(0xff0000);
        // Direction 0 points down, 1 right, 2 up and 3 left. Each draws a 3-pixel-wide shaft
        // behind the tip and a head that narrows from 7 pixels to 1. Any other value draws
        // nothing.
        switch(dir)
        {
            case 0:
                                g.fillRect(x-1,y-5, 3, 5);
                                g.drawLine(x-3,y, x+3, y);
                                g.drawLine(x-2,y+1, x+2, y+1);
                                g.drawLine(x-1,y+2,x+1,y+2);
                                g.drawLine(x,y+3,x,y+3);
                                break;
            case 1:
                                g.fillRect(x-5,y-1, 5, 3);
                                g.drawLine(x,y-3, x, y+3);
                                g.drawLine(x+1,y-2, x+1, y+2);
                                g.drawLine(x+2,y-1,x+2,y+1);
                                g.drawLine(x+3,y,x+3,y);
                                break;
            case 2:
                                g.fillRect(x-1,y, 3, 5);
                                g.drawLine(x-3,y, x+3, y);
                                g.drawLine(x-2,y-1, x+2, y-1);
                                g.drawLine(x-1,y-2,x+1,y-2);
                                g.drawLine(x,y-3,x,y-3);
                            break;
            case 3:
                                g.fillRect(x,y-1, 5, 3);
                                g.drawLine(x,y-3, x, y+3);
                                g.drawLine(x-1,y-2, x-1, y+2);
                                g.drawLine(x-2,y-1,x-2,y+1);
                                g.drawLine(x-3,y,x-3,y);
                            break;
        }
    }
    
    void moveXY(int nKey)
    {
	// -2 or '8' (56) scroll down by moving the map up 15 pixels, and -1/'2' scroll up; -4/'6'
	// scroll right and -3/'4' scroll left. The bound is tested before the step, so the last step
	// can carry the edge row up to 14 pixels past the centre.
	if((nKey==(-2)||nKey==56)&&dy+950>CatDisp.decHeight/2) dy-=15;
        if((nKey==(-1)||nKey==50)&&dy+50<CatDisp.decHeight/2) dy+=15;
        if((nKey==(-4)||nKey==54)&&dx+550>CatDisp.decWidth/2) dx-=15;
        if((nKey==(-3)||nKey==52)&&dx+50<CatDisp.decWidth/2) dx+=15;
    }
    void doKey(int nKey, int ns, int nPoint)
    {
        disp.ClearPointerRect();
        if(nPoint!=0)
        {
            // The touch point arrives packed, with x in the high 16 bits and y in the low 16. A
            // value of 0 means no touch and leaves nKey as passed in.
            int px=nPoint>>16,py=nPoint&0xffff;
            short np[]=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass , 2);
            short tpx= np[0],tpy=np[1];
            np=disp.Fin_getFrame(null, disp.uiSTStatus, CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass , 3);
            int dd=(game.nGameStatus[0] /2)%3+1;
            // The hit areas reuse the hint positions from drawMap, with the same dd, and map them
            // to digit keys: left 52, right 54, up 50, down 56. The two fixed areas at y 208 act
            // as -5 and -7. PointerArea returns the key of the area that was hit.
            disp.setPointerRect(0,tpx-dd+4-8,(np[1]+tpy)/2-10,20,17, 52);
            disp.setPointerRect(1,np[0]+dd-3,(np[1]+tpy)/2-10,20,17, 54);
            disp.setPointerRect(2,CatDisp.decWidth/2-4,tpy-7-dd,17,20, 50);
            disp.setPointerRect(3,CatDisp.decWidth/2-4,np[1]+dd,17,20, 56);
            disp.setPointerRect(4, 70, 208, 20, 20, -5);
            disp.setPointerRect(5, 227, 208, 20, 20, -7);
            nKey=disp.PointerArea(px, py);
        }
        if(nKey==-7) disp.clearPointer();
        switch (nKey)
        {
            case -7:
                                // In task-guide mode, resets game.nTaskMap and leaves the screen,
                                // returning before the redraw flags below. Otherwise it sets
                                // status (0, 14), empties and trims game.nother, and sets inUI.
                                if(nUIStatus!=-1)
                                {
                                    game.nTaskMap=-1;
                                    ExitGameUI();
                                    return;
                                }
                                game.getSetStatus(0, 14, true);
                                game.nother.removeAllElements();
                                game.nother.trimToSize();
                                game.inUI=true;
                                disp.clearKey();
                                break;
            case -6:
            case -5:
            case 53:
                                // -6, -5 and '5' (53) leave the screen only in task-guide mode;
                                // while browsing they just clear pending keys.
                                if(nUIStatus!=-1)
                                {
                                    game.nTaskMap=-1;
                                    ExitGameUI();
                                    return;
                                }
				disp.clearKey();
                                break;
            case -1:
            case -2:
            case -3:
            case -4:
            case 56:
            case 50:
            case 52:
            case 54:
                                moveXY(nKey);
                break;
        }
        // Each path that did not return ends here: bit 1 of bUpdate asks for a redraw, and drawUI
        // clears it.
        nDrawClass=4;
        game.bUpdate|=1;
    }
}
